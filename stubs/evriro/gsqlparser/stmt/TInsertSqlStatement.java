package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: INSERT, nesting its query when it has one.
 */
public class TInsertSqlStatement extends TCustomSqlStatement {

	public TInsertSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		addQuery(find(1, "SELECT", "WITH"));
	}
}
