/*
 * A procedure-type routine that can record the Oracle package it belongs to. TSQLSchema uses that
 * link to separate schema-level routines from package routines when it builds its lists.
 */
package evriro.gsqlparser.sqlenv;

public class TSQLProcedure 
extends TSQLRoutine {

	public TSQLProcedure (
			TSQLSchema pSchema,
			String pName,
			ESQLDataObjectType ptype){
		super(pSchema, pName, ptype);
	}

	public TSQLProcedure (
			TSQLSchema pSchema,
			String pName){
		this(pSchema, pName, ESQLDataObjectType.dotProcedure);
	}

	/**
	 * Only the package's schema is passed upward, and the package link is left unset here.
	 * TSQLOraclePackage.createSchemaObject sets the link afterwards through setOraclePackage.
	 */
	public TSQLProcedure (
			TSQLOraclePackage pOraclePackage,
			String pName,
			ESQLDataObjectType ptype){
		this(pOraclePackage.getSchema(), pName, ptype);
	}

	public TSQLProcedure (
			TSQLOraclePackage pOraclePackage,
			String pName){
		this(pOraclePackage, pName, ESQLDataObjectType.dotProcedure);
		oraclePackage = pOraclePackage;
	}

	private TSQLOraclePackage oraclePackage;

	public TSQLOraclePackage getOraclePackage() {
		return oraclePackage;
	}

	public boolean isOraclePackageProcedure() {
		return (oraclePackage != null);
	}

	public void setOraclePackage(TSQLOraclePackage pOraclePackage) {
		oraclePackage = pOraclePackage;
	}
}
