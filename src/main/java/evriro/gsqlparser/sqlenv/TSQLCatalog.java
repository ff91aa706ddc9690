package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.util.SQLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A catalog (database) of a SQL env. Schemas are kept by vendor-normalized name in the order they
 * were added.
 */
public class TSQLCatalog extends TSQLObject {

	/**
	 * Insertion order is kept, and each single put or get is synchronized.
	 */
	private Map<String, TSQLSchema> schemas = Collections.synchronizedMap(new LinkedHashMap<String, TSQLSchema>());

	public TSQLCatalog (TSQLEnv pSQLEnv, String pName){
		super(pSQLEnv, pName, ESQLDataObjectType.dotCatalog);
		// The catalog registers itself, so it is in the env as soon as it is constructed.
		pSQLEnv.addCatalog(this);
	}

	private String schemaKey(String pName) {
		return SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pName, ESQLDataObjectType.dotSchema);
	}

	protected void addSchema(TSQLSchema pSchema) {
		// A schema whose normalized name matches an existing one replaces it.
		schemas.put(schemaKey(pSchema.getName()), pSchema);
	}

	public List<TSQLSchema> getSchemaList() {
		// This is a copy, so changing the list does not change the catalog.
		return new ArrayList<TSQLSchema>(schemas.values());
	}

	/**
	 * Returns the schema of that name, creating it when create is true; otherwise null when missing.
	 */
	public TSQLSchema getSchema(String pName, boolean create) {
		TSQLSchema schema = schemas.get(schemaKey(pName));
		if (schema == null && create) {
			// Nothing is stored here. The new schema is found again only through its own call to
			// addSchema.
			schema = new TSQLSchema(this, pName);
		}
		return schema;
	}

	public TSQLSchema createSchema(String pName) {
		return getSchema(pName, true);
	}
}
