/*
 * An Oracle package that creates procedures, functions and triggers on behalf of its schema and
 * links each of them to itself. Lookups go through the schema's object map, and the package's own
 * object list is that map filtered by the package link.
 */
package evriro.gsqlparser.sqlenv;

import java.util.List;

public class TSQLOraclePackage extends TSQLRoutine {

	public TSQLOraclePackage (
			TSQLSchema pSchema,
			String pName){
		super(pSchema, pName, ESQLDataObjectType.dotOraclePackage);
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

	protected TSQLSchemaObject createSchemaObject(String pName, ESQLDataObjectType pType) {
		return createSchemaObject(pName, pType, 0);
	}

	/**
	 * An object found under the same normalized name is reused when its type matches; when nothing
	 * is found, a new procedure, function or trigger is built and tied to this package. A found
	 * object of another type, or a type outside those three, yields null. Priority only ever
	 * rises. Every routine returned, whether reused or new, is relinked to this package, so a
	 * found object that was previously schema-level now lists under the package.
	 */
	protected TSQLSchemaObject createSchemaObject(String pName, ESQLDataObjectType pType, int pPriority) {
		TSQLSchemaObject obj = null;
		TSQLSchemaObject obj1 = findSchemaObject(pType, pName);
		if (obj1 == null){
			switch (pType){
			case dotProcedure:
				obj = new TSQLProcedure(this, pName);
				break;
			case dotFunction:
				obj = new TSQLFunction(this, pName);
				break;
			case dotTrigger:
				obj = new TSQLTrigger(this, pName);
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
		if (obj instanceof TSQLProcedure) {
			((TSQLProcedure)obj).setOraclePackage(this);
		}
		return obj;
	}

	private TSQLSchemaObject findSchemaObject(ESQLDataObjectType pType, String pName) {
		return getSchema().findSchemaObject(pType, pName);
	}

	public List<TSQLSchemaObject> getSchemaObjectList() {
		return getSchema().getPackageObjectList(this);
	}
}
