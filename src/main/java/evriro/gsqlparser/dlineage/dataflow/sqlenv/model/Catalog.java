package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a catalog: the name as a required attribute, and each schema as a repeated schema
 * element.
 */
@XmlType(propOrder = {
		"name",
		"schemas"
})
public class Catalog {

	private String name;
	// Null until appendSchema or setSchemas is called; a catalog without schemas writes no schema
	// element.
	private List<Schema> schemas;

	public Catalog() {
	}

	// required only marks the generated schema; nothing here checks that name is set.
	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "schema", required = false)
	public List<Schema> getSchemas() {
		return schemas;
	}

	public void setSchemas(List<Schema> schemas) {
		this.schemas = schemas;
	}

	public void appendSchema(Schema schema){
		if (schemas == null){
			schemas = new LinkedList<Schema>();
		}
		schemas.add(schema);
	}

}
