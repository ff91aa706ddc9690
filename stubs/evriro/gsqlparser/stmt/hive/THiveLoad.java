package evriro.gsqlparser.stmt.hive;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: Hive's LOAD DATA.
 */
public class THiveLoad extends TCustomSqlStatement {

	public THiveLoad(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}
}
