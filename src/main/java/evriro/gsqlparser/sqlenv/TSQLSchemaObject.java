package evriro.gsqlparser.sqlenv;

/**
 * An object held by a schema: a table, package, routine or synonym. It registers itself with its
 * schema when made.
 */
public class TSQLSchemaObject extends TSQLObject {

	private TSQLSchema schema;
	private int priority = 0;

	public TSQLSchemaObject (TSQLSchema pSchema, String pName, ESQLDataObjectType pType){
		super(pSchema.getSqlEnv(), pName, pType);
		schema = pSchema;
		// Registration happens inside the constructor, before any subclass field is initialized.
		schema.addSchemaObject(this);
	}

	public TSQLSchema getSchema() {
		return schema;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int pPriority) {
		priority = pPriority;
	}

	@Override
	public String getQualifiedName() {
		// The schema's qualified name, a dot, then this object's name.
		return schema.getQualifiedName() + "." + name;
	}
}
