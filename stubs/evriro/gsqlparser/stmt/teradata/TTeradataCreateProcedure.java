package evriro.gsqlparser.stmt.teradata;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.nodes.TObjectName;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: Teradata's CREATE PROCEDURE, with its name and the
 * statements of its body.
 */
public class TTeradataCreateProcedure extends TCustomSqlStatement {

	private TObjectName procedureName;

	public TTeradataCreateProcedure(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		int kind = find(0, "PROCEDURE", "PROC");
		if (kind >= 0 && kind + 1 < words.size()) {
			procedureName = readName(kind + 1);
		}
		parseBody();
	}

	public TObjectName getProcedureName() {
		return procedureName;
	}
}
