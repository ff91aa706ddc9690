package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.util.SQLUtil;

/**
 * A return column of a function.
 */
public class TFunctoinColumn extends TSQLObject {

	/**
	 * Only the function's env is kept; the function itself is not stored.
	 */
	public TFunctoinColumn (TSQLFunction pFunction, String pName){
		super(pFunction.getSqlEnv(), pName, ESQLDataObjectType.dotColumn);
	}

	/**
	 * 0 when pName is the same column name once normalized for the vendor, else the order of the
	 * normalized names.
	 */
	public int compareTo(String pName) {
		String key = SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), name, ESQLDataObjectType.dotColumn);
		String other = SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pName, ESQLDataObjectType.dotColumn);
		// String.valueOf makes a null key compare as the text "null" instead of throwing.
		return String.valueOf(key).compareTo(String.valueOf(other));
	}
}
