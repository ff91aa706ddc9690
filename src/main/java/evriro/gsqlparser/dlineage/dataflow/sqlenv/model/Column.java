package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a column: only its name, as a required attribute.
 */
@XmlType(propOrder = {
		"name"
})
public class Column {

	private String name;

	public Column() {
	}

	// required only marks the generated schema; nothing here checks that name is set.
	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
