/*
 * JAXB bean of a table or view in a SQL env. isView is a string and priority an Integer, so each
 * can be absent, and a null value leaves its attribute out. The column list starts null and
 * appendColumn creates it on first use.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a table or view: name, view flag ("true" or "false") and priority as attributes,
 * each column as a repeated column element.
 */
@XmlType(propOrder = {
		"name",
		"isView",
		"priority",
		"columns"
})
public class Table {

	private String name;
	// Any string is stored and written as it is; nothing here checks it against "true" or "false".
	private String isView;
	// An Integer rather than an int, so a missing priority stays null instead of becoming 0.
	private Integer priority;
	private List<Column> columns;

	public Table() {
	}

	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(required = false)
	public String getIsView() {
		return isView;
	}

	public void setIsView(String isView) {
		this.isView = isView;
	}

	@XmlAttribute(required = false)
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	@XmlElement(name = "column", required = false)
	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	// After setColumns(null) this starts a new list; after setColumns with a list, it adds to that
	// list.
	public void appendColumn(Column column){
		if (columns == null){
			columns = new LinkedList<Column>();
		}
		columns.add(column);
	}

}
