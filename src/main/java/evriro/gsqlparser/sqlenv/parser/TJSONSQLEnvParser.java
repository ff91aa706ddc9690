/*
 * Turns sqlflow metadata JSON into SQL envs, one SqlflowSQLEnv per element of its "servers" array.
 * Text that fails to parse, or whose "createdBy" lacks "sqlflow" in any case, yields null, so
 * callers can try another parser.
 */
package evriro.gsqlparser.sqlenv.parser;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.parser.sqlflow.SqlflowSQLEnv;
import evriro.gsqlparser.util.json.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads sqlflow metadata JSON: one SqlflowSQLEnv per entry of its "servers".
 */
public class TJSONSQLEnvParser implements TSQLEnvParser {

	/**
	 * The server, database and schema names are passed unchanged to every env this parser makes.
	 */
	private String serverName;
	private String databaseName;
	private String schemaName;

	public TJSONSQLEnvParser(String serverName, String databaseName, String schemaName) {
		this.serverName = serverName;
		this.databaseName = databaseName;
		this.schemaName = schemaName;
	}

	/**
	 * Null when the text is not a JSON object whose "createdBy" contains "sqlflow".
	 */
	@Override
	public TSQLEnv[] parseSQLEnv(EDbVendor vendor, String sql) {
		Object json;
		try {
			// A null text gives a null tree, which fails the Map check below and so returns null.
			json = sql == null ? null : JSON.parseObject(sql.trim());
		} catch (RuntimeException e) {
			return null;
		}
		if (!(json instanceof Map) || !(((Map) json).get("createdBy") instanceof String)
				|| ((String) ((Map) json).get("createdBy")).toLowerCase().indexOf("sqlflow") == -1) {
			return null;
		}
		List<TSQLEnv> envs = new ArrayList<TSQLEnv>();
		List servers = (List) ((Map) json).get("servers");
		// A missing "servers" gives an empty array, not null, so an accepted file with no servers
		// is told apart from a rejected one.
		if (servers != null) {
			for (Object server : servers) {
				envs.add(new SqlflowSQLEnv(serverName, databaseName, schemaName, vendor, (Map) server));
			}
		}
		return envs.toArray(new TSQLEnv[0]);
	}
}
