/*
 * A column of a table, made in its table's env.
 */
package evriro.gsqlparser.sqlenv;

public class TSQLColumn extends TSQLObject {

	public TSQLColumn (TSQLTable pTable, String pName){
		super(pTable.getSqlEnv(), pName, ESQLDataObjectType.dotColumn);
	}
}
