/*
 * A function-type routine that also keeps a list of named return columns, each added at most once;
 * through its package constructor it can belong to an Oracle package instead of directly to a
 * schema.
 */
package evriro.gsqlparser.sqlenv;

import java.util.ArrayList;
import java.util.List;

public class TSQLFunction 
extends TSQLProcedure {

	public TSQLFunction (
			TSQLSchema pSchema,
			String pName){
		super(pSchema, pName, ESQLDataObjectType.dotFunction);
	}

	public TSQLFunction (
			TSQLOraclePackage pOraclePackage,
			String pName){
		super(pOraclePackage, pName, ESQLDataObjectType.dotFunction);
	}

	public List<TFunctoinColumn> getReturnColumnList() {
		return returnColumns;
	}

	private List<TFunctoinColumn> returnColumns = new ArrayList<TFunctoinColumn>();

	/**
	 * The column is added only when searchColumn finds no existing one that compares equal to the
	 * name, so repeated calls with the same name leave a single entry.
	 */
	public void addReturnColumn(String name) {
		if (!searchColumn(name)) {
			returnColumns.add(new TFunctoinColumn(this, name));
		}
	}

	public boolean searchColumn(String name) {
		boolean result = false;
		for (TFunctoinColumn returnColumn : returnColumns) {
			if (returnColumn.compareTo(name) == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

}
