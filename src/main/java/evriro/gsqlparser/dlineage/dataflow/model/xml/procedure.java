/*
 * JAXB bean of a routine in a dataflow, with seven optional string attributes in the order id,
 * server, database, schema, name, type, coordinate. oraclePackage extends it, so a package element
 * carries these same attributes, with its member procedure elements after them.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A procedure, function or trigger of the dataflow.
 */
@XmlType(propOrder = {
		"id",
		"server",
		"database",
		"schema",
		"name",
		"type",
		"coordinate"
})
public class procedure {

	private String id;
	private String server;
	private String database;
	private String schema;
	private String name;
	private String type;
	private String coordinate;

	// JAXB reads and writes each attribute through its getter and setter pair; a null value leaves
	// the attribute out.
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
	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

}
