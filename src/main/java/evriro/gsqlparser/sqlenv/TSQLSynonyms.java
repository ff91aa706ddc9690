/*
 * A schema's synonym; the base constructor registers it there.
 */
package evriro.gsqlparser.sqlenv;

public class TSQLSynonyms extends TSQLSchemaObject {

	public TSQLSynonyms (TSQLSchema pSchema, String pName){
		super(pSchema, pName, ESQLDataObjectType.dotSynonyms);
	}
}
