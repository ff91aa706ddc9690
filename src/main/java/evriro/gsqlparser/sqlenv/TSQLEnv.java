package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.util.SQLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database environment a SQL text runs in: catalogs, their schemas and schema objects, and the
 * default server, catalog and schema names. Subclasses fill it in initSQLEnv, which the
 * constructor does not call.
 */
public abstract class TSQLEnv {

	private EDbVendor dbVendor;
	/**
	 * These defaults apply until the setters change them. TDDLSQLEnv keeps them for blank names.
	 */
	private String defaultServerName = "DEFAULT_SERVER";
	private String defaultCatalogName = "DEFAULT";
	private String defaultSchemaName = "DEFAULT";
	private Map<String, TSQLCatalog> catalogs = Collections.synchronizedMap(new LinkedHashMap<String, TSQLCatalog>());
	// qualified names of all schema objects, normalized for the vendor
	private Map<String, TSQLSchemaObject> schemaObjects = Collections.synchronizedMap(new LinkedHashMap<String, TSQLSchemaObject>());

	public TSQLEnv (EDbVendor pDBVendor){
		dbVendor = pDBVendor;
	}

	public abstract void initSQLEnv();

	public EDbVendor getDBVendor() {
		return dbVendor;
	}

	public String getDefaultServerName() {
		return defaultServerName;
	}

	public void setDefaultServerName(String pName) {
		defaultServerName = pName;
	}

	public String getDefaultCatalogName() {
		return defaultCatalogName;
	}

	public void setDefaultCatalogName(String pName) {
		defaultCatalogName = pName;
	}

	public String getDefaultSchemaName() {
		return defaultSchemaName;
	}

	public void setDefaultSchemaName(String pName) {
		defaultSchemaName = pName;
	}

	private String catalogKey(String pName) {
		return SQLUtil.getIdentifierNormalName(dbVendor, pName, ESQLDataObjectType.dotCatalog);
	}

	void addCatalog(TSQLCatalog pCatalog) {
		// A catalog whose normalized name matches an existing one replaces it.
		catalogs.put(catalogKey(pCatalog.getName()), pCatalog);
	}

	public List<TSQLCatalog> getCatalogList() {
		// This is a copy, so changing the list does not change the env.
		return new ArrayList<TSQLCatalog>(catalogs.values());
	}

	/**
	 * Returns the catalog of that name, creating it when create is true; otherwise null when missing.
	 */
	public TSQLCatalog getSQLCatalog(String pName, boolean create) {
		TSQLCatalog catalog = catalogs.get(catalogKey(pName));
		if (catalog == null && create) {
			// The TSQLCatalog constructor calls addCatalog, so the new catalog is stored before it
			// is returned.
			catalog = new TSQLCatalog(this, pName);
		}
		return catalog;
	}

	public TSQLCatalog createSQLCatalog(String pName) {
		return getSQLCatalog(pName, true);
	}

	public void putSchemaObject(String pQualifiedName, TSQLSchemaObject pSchemaObject) {
		// The key is normalized part by part, so "[Dbo].T" and "dbo.t" give the same key under
		// mssql.
		schemaObjects.put(SQLUtil.getIdentifierNormalTableName(dbVendor, pQualifiedName), pSchemaObject);
	}

	/**
	 * Finds a table by catalog.schema.table; a shorter name is completed from the default catalog
	 * and schema. Returns null when no table has that name.
	 */
	public TSQLTable searchTable(String pQualifiedName) {
		// With defaults DEFAULT and dbo, "t" becomes "DEFAULT.dbo.t" and "s.t" becomes
		// "DEFAULT.s.t". Names of three or more parts are used as given.
		List<String> parts = SQLUtil.parseNames(pQualifiedName);
		String name = pQualifiedName;
		if (parts.size() == 1) {
			name = defaultCatalogName + "." + defaultSchemaName + "." + name;
		} else if (parts.size() == 2) {
			name = defaultCatalogName + "." + name;
		}
		TSQLSchemaObject object = schemaObjects.get(SQLUtil.getIdentifierNormalTableName(dbVendor, name));
		// A routine or synonym registered under the same name gives null here.
		return object instanceof TSQLTable ? (TSQLTable) object : null;
	}

	public static boolean supportCatalog(EDbVendor pDBVendor) {
		// Only Oracle is treated as having no catalogs.
		return pDBVendor != EDbVendor.dbvoracle;
	}

	public static boolean supportSchema(EDbVendor pDBVendor) {
		// MySQL, Hive and Spark SQL are treated as having no schemas.
		return pDBVendor != EDbVendor.dbvmysql && pDBVendor != EDbVendor.dbvhive && pDBVendor != EDbVendor.dbvsparksql;
	}

	public static String delimitedChar(EDbVendor pDBVendor) {
		switch (pDBVendor) {
		case dbvmysql:
		case dbvhive:
		case dbvsparksql:
		case dbvbigquery:
			// Backticks delimit names for these vendors; all others use double quotes.
			return "`";
		default:
			return "\"";
		}
	}
}
