package evriro.gsqlparser.stmt.mssql;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: SQL Server's CREATE FUNCTION.
 */
public class TMssqlCreateFunction extends TStoredProcedureSqlStatement {

	public TMssqlCreateFunction(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}
}
