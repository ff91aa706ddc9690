/*
 * JAXB-bound model of a named package that holds procedures. The name is a required XML attribute,
 * and each procedure is written as a repeated procedure element. The list stays null until it is
 * set or first appended to.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {
		"name",
		"procedures"
})
public class OraclePackage {

	private String name;
	private List<Procedure> procedures;

	public OraclePackage() {
	}

	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "procedure", required = false)
	public List<Procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<Procedure> procedures) {
		this.procedures = procedures;
	}

	// Creates the list on first use, so getProcedures returns null when nothing was appended or
	// set.
	public void appendProcedure(Procedure procedure){
		if (procedures == null){
			procedures = new LinkedList<Procedure>();
		}
		procedures.add(procedure);
	}

}
