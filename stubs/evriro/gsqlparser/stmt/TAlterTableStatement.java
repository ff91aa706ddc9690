/*
 * Reads no table name here, unlike the engine's class.
 */
package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: ALTER TABLE.
 */
public class TAlterTableStatement extends TCustomSqlStatement {

	public TAlterTableStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}
}
