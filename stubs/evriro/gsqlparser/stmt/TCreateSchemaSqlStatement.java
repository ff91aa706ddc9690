/*
 * Reads no schema name here, unlike the engine's class.
 */
package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: CREATE SCHEMA.
 */
public class TCreateSchemaSqlStatement extends TCustomSqlStatement {

	public TCreateSchemaSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}
}
