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
		viewName = parseCreate("VIEW", columnNames);
	}

	public TObjectName getViewName() {
		return viewName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}
}
