package evriro.gsqlparser.sqlenv.parser;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.sqlenv.TSQLEnv;

/**
 * Reads SQL envs from a text.
 */
public interface TSQLEnvParser {

	/**
	 * TJSONSQLEnvParser returns null for text it does not recognise.
	 */
	TSQLEnv[] parseSQLEnv(EDbVendor vendor, String sql);
}
