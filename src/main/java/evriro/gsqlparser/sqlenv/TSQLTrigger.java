/*
 * A trigger-type routine; as a TSQLProcedure subclass, it counts as a package routine once its
 * package link is set.
 */
package evriro.gsqlparser.sqlenv;

public class TSQLTrigger
extends TSQLProcedure {

	public TSQLTrigger (
			TSQLSchema pSchema,
			String pName){
		super(pSchema, pName, ESQLDataObjectType.dotTrigger);
	}

	public TSQLTrigger (
			TSQLOraclePackage pOraclePackage,
			String pName){
		super(pOraclePackage, pName, ESQLDataObjectType.dotTrigger);
	}
}
