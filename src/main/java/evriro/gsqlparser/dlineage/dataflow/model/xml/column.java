/*
 * JAXB bean of one column of a dataflow node, written as four optional string attributes in the
 * order id, name, source, coordinate.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A column of a dataflow node.
 */
@XmlType(propOrder = {
		"id",
		"name",
		"source",
		"coordinate"
})
public class column {

	private String id;
	private String name;
	private String source;
	private String coordinate;

	// The annotations sit on the getters, so JAXB reads and writes through each getter and setter
	// pair; a field whose value is null leaves its attribute out.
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
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@XmlAttribute(required = false)
	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

}
