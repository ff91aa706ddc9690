/*
 * JAXB bean of the statement that produced some relationships, with six optional string attributes
 * in the order id, name, type, procedureName, queryHashId, coordinate.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The statement that made a set of relationships.
 */
@XmlType(propOrder = {
		"id",
		"name",
		"type",
		"procedureName",
		"queryHashId",
		"coordinate"
})
public class process {

	// A relationship's processId holds this id; getSimpleDataflow keeps processId on the
	// relationships it keeps and leaves the process list untouched.
	private String id;
	private String name;
	private String type;
	private String procedureName;
	private String queryHashId;
	private String coordinate;

	// Each attribute goes through its getter and setter pair; a null value is left out of the XML.
	@XmlAttribute(required = false)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	@XmlAttribute(required = false)
	public String getQueryHashId() {
		return queryHashId;
	}

	public void setQueryHashId(String queryHashId) {
		this.queryHashId = queryHashId;
	}

	@XmlAttribute(required = false)
	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

}
