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
		tableName = parseCreate("TABLE", columnNames, "CONSTRAINT", "PRIMARY", "FOREIGN", "UNIQUE", "CHECK", "KEY", "INDEX", "LIKE");
	}

	public TObjectName getTableName() {
		return tableName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}
}
