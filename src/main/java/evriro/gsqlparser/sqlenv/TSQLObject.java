package evriro.gsqlparser.sqlenv;

/**
 * Base of every object in a SQL env: a name, its kind and the env it belongs to.
 */
public class TSQLObject {

	protected TSQLEnv sqlEnv;
	protected String name;
	private ESQLDataObjectType dataObjectType;

	public TSQLObject (TSQLEnv pSQLEnv, String pName, ESQLDataObjectType pType){
		sqlEnv = pSQLEnv;
		name = pName;
		dataObjectType = pType;
	}

	public String getName() {
		return name;
	}

	public TSQLEnv getSqlEnv() {
		return sqlEnv;
	}

	public ESQLDataObjectType getDataObjectType() {
		return dataObjectType;
	}

	/**
	 * Here this is just the name; schema objects put their schema's qualified name in front.
	 */
	public String getQualifiedName() {
		return name;
	}
}
