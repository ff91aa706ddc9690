package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.nodes.TObjectName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: a routine (procedure, function or trigger) with its name,
 * the types of its parameters and the statements of its body.
 */
public class TStoredProcedureSqlStatement extends TCustomSqlStatement {

	private TObjectName storedProcedureName;
	private List<String> parameterTypes = new ArrayList<String>();

	public TStoredProcedureSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		int kind = find(0, "PROCEDURE", "PROC", "FUNCTION", "TRIGGER");
		if (kind >= 0 && kind + 1 < words.size()) {
			storedProcedureName = readName(kind + 1);
			int next = skipName(kind + 1);
			List<List<TSourceToken>> parameters = new ArrayList<List<TSourceToken>>();
			if (next < words.size() && words.get(next).is("(")) {
				parameters = items(next, closing(next));
			} else if (next < words.size() && words.get(next).astext.startsWith("@")) {
				int stop = find(next, "AS", "RETURNS", "WITH", "BEGIN");
				parameters = items(next - 1, stop < 0 ? words.size() : stop);
			}
			for (List<TSourceToken> parameter : parameters) {
				int k = 1;
				while (k < parameter.size() && in(parameter.get(k), "IN", "OUT", "INOUT", "NOCOPY", "AS")) {
					k++;
				}
				if (k < parameter.size()) {
					parameterTypes.add(parameter.get(k).astext);
				}
			}
		}
		parseBody();
	}

	public TObjectName getStoredProcedureName() {
		return storedProcedureName;
	}

	public List<String> getParameterTypes() {
		return parameterTypes;
	}
}
