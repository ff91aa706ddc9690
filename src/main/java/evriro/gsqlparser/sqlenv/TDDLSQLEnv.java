package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TGSqlParser;
import evriro.gsqlparser.nodes.TObjectName;
import evriro.gsqlparser.stmt.TCreateFunctionStmt;
import evriro.gsqlparser.stmt.TCreateTableSqlStatement;
import evriro.gsqlparser.stmt.TCreateTriggerStmt;
import evriro.gsqlparser.stmt.TCreateViewSqlStatement;
import evriro.gsqlparser.stmt.TSelectSqlStatement;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;
import evriro.gsqlparser.stmt.mssql.TMssqlCreateFunction;
import evriro.gsqlparser.stmt.teradata.TTeradataCreateProcedure;
import evriro.gsqlparser.util.SQLUtil;

import java.util.List;

/**
 * A SQL env read from DDL: the tables, views and routines that its CREATE statements make, each in
 * the catalog and schema its name gives, missing parts taken from the defaults.
 */
public class TDDLSQLEnv extends TSQLEnv {

	private TSQLEnv env;
	private String sql;
	private boolean init;

	/**
	 * env, which may be null, supplies the columns of tables that a view selects * from and that
	 * the DDL does not create. Empty or null names keep the defaults.
	 */
	public TDDLSQLEnv(String serverName, String catalogName, String schemaName, TSQLEnv env, EDbVendor pDBVendor, String sql) {
		super(pDBVendor);
		if (!SQLUtil.isEmpty(serverName)) setDefaultServerName(serverName);
		if (!SQLUtil.isEmpty(catalogName)) setDefaultCatalogName(catalogName);
		if (!SQLUtil.isEmpty(schemaName)) setDefaultSchemaName(schemaName);
		this.env = env;
		this.sql = sql;
	}

	@Override
	public void initSQLEnv() {
		// Blank text, or a parse failure, leaves the env empty and isInit false.
		if (SQLUtil.isEmpty(sql)) {
			return;
		}
		TGSqlParser parser = new TGSqlParser(getDBVendor());
		parser.sqltext = sql;
		// Any parse error drops the whole text; not even the statements that parsed are read.
		if (parser.parse() != 0) {
			return;
		}
		// Statements are handled in text order. A view's * can take columns from a table of this
		// text only when that table's CREATE comes first.
		for (TCustomSqlStatement stmt : parser.sqlstatements) {
			if (stmt instanceof TCreateTableSqlStatement && ((TCreateTableSqlStatement) stmt).getTableName() != null) {
				TSQLTable table = schemaOf(((TCreateTableSqlStatement) stmt).getTableName()).createTable(last(((TCreateTableSqlStatement) stmt).getTableName()));
				// A null table adds no columns.
				if (table != null) {
					addColumns(table, ((TCreateTableSqlStatement) stmt).getColumnNames());
				}
			} else if (stmt instanceof TCreateViewSqlStatement && ((TCreateViewSqlStatement) stmt).getViewName() != null) {
				createView((TCreateViewSqlStatement) stmt);
			} else if (stmt instanceof TStoredProcedureSqlStatement && ((TStoredProcedureSqlStatement) stmt).getStoredProcedureName() != null) {
				TObjectName name = ((TStoredProcedureSqlStatement) stmt).getStoredProcedureName();
				// Functions come from either statement class, and triggers come next. Any other
				// TStoredProcedureSqlStatement is counted as a procedure.
				if (stmt instanceof TCreateFunctionStmt || stmt instanceof TMssqlCreateFunction) {
					schemaOf(name).createFunction(last(name));
				} else if (stmt instanceof TCreateTriggerStmt) {
					schemaOf(name).createTrigger(last(name));
				} else {
					schemaOf(name).createProcedure(last(name));
				}
			} else if (stmt instanceof TTeradataCreateProcedure && ((TTeradataCreateProcedure) stmt).getProcedureName() != null) {
				TObjectName name = ((TTeradataCreateProcedure) stmt).getProcedureName();
				schemaOf(name).createProcedure(last(name));
			}
		}
		// Set only after a successful parse.
		init = true;
	}

	/**
	 * Columns of a view: its column list, else its select list's aliases or column names; a * takes
	 * the columns of its one FROM table, from this DDL or else from env.
	 */
	private void createView(TCreateViewSqlStatement stmt) {
		TSQLTable view = schemaOf(stmt.getViewName()).createTable(last(stmt.getViewName()));
		if (view == null) {
			return;
		}
		view.setView(true);
		// An explicit column list takes precedence. With no query at all, the view gets that list
		// even when it is empty.
		if (!stmt.getColumnNames().isEmpty() || stmt.getStatements().isEmpty()) {
			addColumns(view, stmt.getColumnNames());
			return;
		}
		// Only the first statement is used, and it is taken as a SELECT.
		TSelectSqlStatement query = (TSelectSqlStatement) stmt.getStatements().get(0);
		for (String column : query.getResultColumnNames()) {
			if (!"*".equals(column)) {
				view.addColumn(column);
			} else if (query.getFromTable() != null && query.getJoins().size() == 1) {
				// qualify always gives three parts, so the search name is a full
				// catalog.schema.table, e.g. "DEFAULT.dbo.t".
				String qualifiedName = String.join(".", qualify(query.getFromTable()));
				TSQLTable from = searchTable(qualifiedName);
				if (from == null && env != null) {
					from = env.searchTable(qualifiedName);
				}
				if (from != null) {
					// addColumn skips names the view already has, so a column both listed and
					// under * appears once.
					for (TSQLColumn fromColumn : from.getColumnList()) {
						view.addColumn(fromColumn.getName());
					}
				}
			}
		}
	}

	private void addColumns(TSQLTable table, List<String> columns) {
		for (String column : columns) {
			table.addColumn(column);
		}
	}

	/**
	 * Catalog, schema and object name of a dotted name, laid out as the vendor's metadata is: a
	 * database is a schema of catalog "DEFAULT" where the vendor has catalogs only, and a schema is
	 * in catalog "DEFAULT" where it has schemas only.
	 */
	private String[] qualify(TObjectName name) {
		// Parts are taken from the end. With catalogs and schemas, "a.b.c" gives catalog a, schema
		// b, name c, and a bare "c" takes both defaults.
		List<String> parts = name.getParts();
		int n = parts.size();
		if (supportCatalog(getDBVendor()) && supportSchema(getDBVendor())) {
			return new String[]{n >= 3 ? parts.get(n - 3) : getDefaultCatalogName(), n >= 2 ? parts.get(n - 2) : getDefaultSchemaName(), parts.get(n - 1)};
		}
		// For MySQL, which has no schemas, "shop.items" becomes DEFAULT, shop, items. For Oracle,
		// which has no catalogs, "hr.emp" becomes DEFAULT, hr, emp. A one-part name under a
		// catalog-only vendor uses the default catalog as its schema.
		String schema = supportCatalog(getDBVendor()) ? getDefaultCatalogName() : getDefaultSchemaName();
		return new String[]{"DEFAULT", n >= 2 ? parts.get(n - 2) : schema, parts.get(n - 1)};
	}

	private TSQLSchema schemaOf(TObjectName name) {
		String[] qualified = qualify(name);
		// The catalog and schema are created on demand when missing.
		return getSQLCatalog(qualified[0], true).getSchema(qualified[1], true);
	}

	private String last(TObjectName name) {
		return name.getParts().get(name.getParts().size() - 1);
	}

	/**
	 * True once initSQLEnv ran on a text the parser accepted.
	 */
	public boolean isInit() {
		return init;
	}
}
