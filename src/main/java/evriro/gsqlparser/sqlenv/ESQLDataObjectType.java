package evriro.gsqlparser.sqlenv;

/**
 * Kinds of objects in a SQL env. Callers derive a type text from the name with "dot" removed,
 * lower-cased, so dotFunction gives "function".
 */
public enum ESQLDataObjectType {
	/**
	 * Constant names keep the "dot" prefix; renaming one changes the type text derived from it.
	 */
	dotCatalog, dotSchema, dotTable, dotColumn, dotOraclePackage, dotProcedure, dotFunction, dotTrigger, dotSynonyms
}
