package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.nodes.TObjectName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: CREATE VIEW, with its name, its column list (empty when it
 * has none) and its query.
 */
public class TCreateViewSqlStatement extends TCustomSqlStatement {

	private TObjectName viewName;
	private List<String> columnNames = new ArrayList<String>();

	public TCreateViewSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		int i = find(0, "VIEW") + 1;
		if (i < words.size() && words.get(i).is("IF")) {
			i += 3;
		}
		if (i >= words.size()) {
			return;
		}
		viewName = readName(i);
		i = skipName(i);
		if (i < words.size() && words.get(i).is("(")) {
			columnNames = firstWords(i);
			i = closing(i) + 1;
		}
		int as = find(i, "AS");
		if (as >= 0) {
			addQuery(as + 1);
		}
	}

	public TObjectName getViewName() {
		return viewName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}
}
