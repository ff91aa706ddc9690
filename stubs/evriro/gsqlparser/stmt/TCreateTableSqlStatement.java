package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.nodes.TObjectName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: CREATE TABLE, with its name, the names of its column
 * definitions and, for CREATE TABLE .. AS, its query.
 */
public class TCreateTableSqlStatement extends TCustomSqlStatement {

	private TObjectName tableName;
	private List<String> columnNames = new ArrayList<String>();

	public TCreateTableSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		int i = find(0, "TABLE") + 1;
		if (i < words.size() && words.get(i).is("IF")) {
			i += 3;
		}
		if (i >= words.size()) {
			return;
		}
		tableName = readName(i);
		i = skipName(i);
		if (i < words.size() && words.get(i).is("(")) {
			columnNames = firstWords(i, "CONSTRAINT", "PRIMARY", "FOREIGN", "UNIQUE", "CHECK", "KEY", "INDEX", "LIKE");
			i = closing(i) + 1;
		}
		int as = find(i, "AS");
		if (as >= 0) {
			addQuery(as + 1);
		}
	}

	public TObjectName getTableName() {
		return tableName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}
}
