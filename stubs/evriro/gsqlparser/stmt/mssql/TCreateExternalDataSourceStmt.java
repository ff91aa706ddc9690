package evriro.gsqlparser.stmt.mssql;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: SQL Server's CREATE EXTERNAL DATA SOURCE.
 */
public class TCreateExternalDataSourceStmt extends TCustomSqlStatement {

	public TCreateExternalDataSourceStmt(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}
}
