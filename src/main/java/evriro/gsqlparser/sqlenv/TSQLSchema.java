/*
 * A schema inside a catalog that owns a map of its tables, packages, routines and synonyms, keyed
 * by vendor-normalized names. Each create method looks in that map first and builds a new object
 * only when nothing is found, so repeated calls return the same instance. Package routines are
 * told apart from the schema's own routines only by their package link, when the lists are built.
 */
package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.util.SQLUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TSQLSchema extends TSQLObject {

	/**
	 * For example, schema "sales" in catalog "db1" gives "db1.sales".
	 */
	@Override
	public String getQualifiedName() {
		return catalog.name + "." + name;
	}

	private TSQLCatalog catalog;

	public TSQLCatalog getCatalog() {
		return catalog;
	}

	/**
	 * The schema registers itself with its catalog during construction, so the catalog holds it as
	 * soon as it exists.
	 */
	public TSQLSchema (TSQLCatalog pCatalog, String pName){
		super(pCatalog.getSqlEnv(), pName, ESQLDataObjectType.dotSchema);
		catalog = pCatalog;
		catalog.addSchema(this);
	}

	/**
	 * Returns a new list, in insertion order, that leaves out any procedure, function or trigger
	 * linked to an Oracle package.
	 */
	public List<TSQLSchemaObject> getSchemaObjectList() {
		List<TSQLSchemaObject> list = new LinkedList<TSQLSchemaObject>();
		for (String key: schemaObjects.keySet()) {
			TSQLSchemaObject tSQLSchemaObject = schemaObjects.get(key);
			if ((tSQLSchemaObject instanceof TSQLProcedure)
					&& ((TSQLProcedure)tSQLSchemaObject).isOraclePackageProcedure()
					) {
				continue;
			}
			list.add(tSQLSchemaObject);
		}
		return list;
	}

	/**
	 * Keeps only the routines whose package link is this exact instance, compared by reference.
	 */
	public List<TSQLSchemaObject> getPackageObjectList(TSQLOraclePackage pPackage) {
		List<TSQLSchemaObject> list = new LinkedList<TSQLSchemaObject>();
		for (String key : schemaObjects.keySet()) {
			final TSQLSchemaObject tSQLSchemaObject = schemaObjects.get(key);
			if ((tSQLSchemaObject instanceof TSQLProcedure) 
					 && ((TSQLProcedure) tSQLSchemaObject).isOraclePackageProcedure()
					 && ((TSQLProcedure)tSQLSchemaObject).getOraclePackage() == pPackage
					) {
				list.add(tSQLSchemaObject);
			}
		}
		return list;
	}


	// LinkedHashMap keeps the schema objects in the order they were added
	private Map<String, TSQLSchemaObject> schemaObjects = Collections.synchronizedMap(new LinkedHashMap<String, TSQLSchemaObject>());

	/**
	 * The map key is the vendor's normalization of name and type, so a later object with the same
	 * key replaces the earlier one. The object is also registered with the environment under its
	 * qualified name.
	 */
	protected void addSchemaObject(TSQLSchemaObject pSchemaObject) {
		schemaObjects.put(SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pSchemaObject.name, pSchemaObject.getDataObjectType()), pSchemaObject);
		catalog.getSqlEnv().putSchemaObject(pSchemaObject.getQualifiedName(), pSchemaObject);
	}

	TSQLSchemaObject findSchemaObject(ESQLDataObjectType pType, String pName) {
		return schemaObjects.get(SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pName, pType));
	}

	public TSQLOraclePackage createOraclePackage(String pName) {
		return (TSQLOraclePackage)createSchemaObject(pName, ESQLDataObjectType.dotOraclePackage);
	}

	public TSQLProcedure createProcedure(String pName) {
		return (TSQLProcedure)createSchemaObject(pName, ESQLDataObjectType.dotProcedure);
	}

	public TSQLFunction createFunction(String pName) {
		return (TSQLFunction)createSchemaObject(pName, ESQLDataObjectType.dotFunction);
	}

	public TSQLTrigger createTrigger(String pName) {
		return (TSQLTrigger)createSchemaObject(pName, ESQLDataObjectType.dotTrigger);
	}

	public TSQLSynonyms createSynonyms(String pName) {
		return (TSQLSynonyms)createSchemaObject(pName, ESQLDataObjectType.dotSynonyms);
	}

	public TSQLTable createTable(String pName) {
		return (TSQLTable)createSchemaObject(pName, ESQLDataObjectType.dotTable);
	}
	
	public TSQLTable createTable(String pName, int pPriority) {
		return (TSQLTable)createSchemaObject(pName, ESQLDataObjectType.dotTable, pPriority);
	}
	
	public boolean containsTable(String pName) {
		return findTable(pName) != null;
	}

	/**
	 * Returns null both when the name is absent and when the entry under that key is not a table.
	 */
	public TSQLTable findTable(String pName) {
		TSQLSchemaObject t = schemaObjects.get(SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pName, ESQLDataObjectType.dotTable));
		return t instanceof TSQLTable ? (TSQLTable) t : null;
	}

	protected TSQLSchemaObject createSchemaObject(String pName, ESQLDataObjectType pType) {
		return createSchemaObject(pName, pType, 0);
	}

	/**
	 * Returns null when the found entry has another type, or when nothing is found and the type is
	 * not one handled here. Priority only rises: createTable("T", 3) on an existing table of
	 * priority 5 leaves it at 5, and a second createTable("T", 3) after a first one changes
	 * nothing.
	 */
	protected TSQLSchemaObject createSchemaObject(String pName, ESQLDataObjectType pType, int pPriority) {
		TSQLSchemaObject obj = null;
		TSQLSchemaObject obj1 = findSchemaObject(pType, pName);
		if (obj1 == null){
			switch (pType){
			case dotTable:
				obj = new TSQLTable(this, pName);
				break;
			case dotOraclePackage:
				obj = new TSQLOraclePackage(this, pName);
				break;
			case dotProcedure:
				obj = new TSQLProcedure(this, pName);
				break;
			case dotFunction:
				obj = new TSQLFunction(this, pName);
				break;
			case dotTrigger:
				obj = new TSQLTrigger(this, pName);
				break;
			case dotSynonyms:
				obj = new TSQLSynonyms(this, pName);
				break;
			default:
				break;
			}
		}
		else if (pType == obj1.getDataObjectType()){
			obj = obj1;
		}

		if ((obj != null) && (pPriority > obj.getPriority())) {
			obj.setPriority(pPriority);
		}
		return obj;
	}

}
