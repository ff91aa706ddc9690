/*
 * JAXB-bound model of a procedure entry with two required XML attributes, name and type, written
 * in that order and filled through setters after the no-argument constructor.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {
		"name",
		"type"
})
public class Procedure {

	private String name;
	private String type;

	public Procedure() {
	}

	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(required = true)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
