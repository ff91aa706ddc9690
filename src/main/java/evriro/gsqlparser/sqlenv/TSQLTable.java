package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.util.SQLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A table or, when flagged, a view, with its columns in the order they were added.
 */
public class TSQLTable extends TSQLSchemaObject {

	private boolean view;
	private List<TSQLColumn> columns = new ArrayList<TSQLColumn>();

	public TSQLTable (TSQLSchema pSchema, String pName){
		super(pSchema, pName, ESQLDataObjectType.dotTable);
	}

	public boolean isView() {
		return view;
	}

	public void setView(boolean pView) {
		view = pView;
	}

	/**
	 * This is the live list. Adding to it directly bypasses addColumn's duplicate check.
	 */
	public List<TSQLColumn> getColumnList() {
		return columns;
	}

	/**
	 * A name the table already has, once normalized for the vendor, is not added again.
	 */
	public void addColumn(String pName) {
		// Under Oracle, "a" and "A" both give the key "A", so the second is dropped. The quoted
		// "\"a\"" gives "a" and is kept.
		String key = SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), pName, ESQLDataObjectType.dotColumn);
		for (TSQLColumn column : columns) {
			if (Objects.equals(SQLUtil.getIdentifierNormalName(sqlEnv.getDBVendor(), column.getName(), ESQLDataObjectType.dotColumn), key)) {
				return;
			}
		}
		// The first spelling added is the one stored.
		columns.add(new TSQLColumn(this, pName));
	}
}
