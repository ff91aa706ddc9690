package evriro.gsqlparser.sqlenv;

/**
 * Base of packages and procedures.
 */
public class TSQLRoutine extends TSQLSchemaObject {

	/**
	 * Adds nothing to TSQLSchemaObject; pType sets the kind.
	 */
	public TSQLRoutine (TSQLSchema pSchema, String pName, ESQLDataObjectType pType){
		super(pSchema, pName, pType);
	}
}
