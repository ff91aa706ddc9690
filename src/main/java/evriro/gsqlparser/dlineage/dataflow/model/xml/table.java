/*
 * JAXB bean used for every kind of node in a dataflow; the list that holds it decides its element
 * name, and type is a separate attribute. Eight string attributes come first, then a column
 * element for each column. Two helpers derive values from the fields without changing them: isFile
 * tests type, and getTableNameOnly strips the prefixes from name.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A node of the dataflow: a table, view, result set, path, stage, data source, stream,
 * database, schema or variable, with its columns.
 */
@XmlType(propOrder = {
		"id",
		"server",
		"database",
		"schema",
		"name",
		"type",
		"userName",
		"coordinate",
		"columns"
})
public class table {

	// Relationship targets and sources refer to this node through their parent_id, which must
	// equal this id.
	private String id;
	private String server;
	private String database;
	private String schema;
	private String name;
	private String type;
	private String userName;
	private String coordinate;
	// Starts empty; setColumns replaces the list object, which can also be set to null.
	private List<column> columns = new ArrayList<column>();

	@XmlAttribute(required = false)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute(required = false)
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	@XmlAttribute(required = false)
	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	@XmlAttribute(required = false)
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@XmlAttribute(required = false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(required = false)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlAttribute(required = false)
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@XmlAttribute(required = false)
	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	@XmlElement(name = "column", required = false)
	public List<column> getColumns() {
		return columns;
	}

	public void setColumns(List<column> columns) {
		this.columns = columns;
	}

	/**
	 * True for a path node, whose type is "path".
	 */
	public boolean isFile() {
		// equalsIgnoreCase also accepts "PATH", and a null type gives false without an exception.
		return "path".equalsIgnoreCase(type);
	}

	/**
	 * The name without this node's database and schema prefixes: "sales.dbo.orders" with database
	 * "sales" and schema "dbo" gives "orders".
	 */
	public String getTableNameOnly() {
		// The database prefix is stripped first and then the schema prefix, each at most once.
		// Matching ignores case, but the substring keeps the name's own case: "SALES.DBO.Orders"
		// with database "sales" and schema "dbo" gives "Orders", and "dbo.orders" gives "orders".
		// "x.dbo.orders" with database "sales" keeps its full name, because the schema must be the
		// leading part. A null name returns null.
		String tableName = name;
		if (tableName != null && database != null && tableName.toLowerCase().startsWith(database.toLowerCase() + ".")) {
			// Adding one to the length also removes the dot after the prefix.
			tableName = tableName.substring(database.length() + 1);
		}
		if (tableName != null && schema != null && tableName.toLowerCase().startsWith(schema.toLowerCase() + ".")) {
			tableName = tableName.substring(schema.length() + 1);
		}
		return tableName;
	}

}
