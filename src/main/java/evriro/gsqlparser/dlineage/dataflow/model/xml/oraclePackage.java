package evriro.gsqlparser.dlineage.dataflow.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A package of the dataflow: the attributes of a procedure, with its member procedures.
 */
@XmlType(propOrder = {
		"procedures"
})
public class oraclePackage extends procedure {

	// The members are written after the inherited procedure attributes, each as a nested procedure
	// element.
	private List<procedure> procedures = new ArrayList<procedure>();

	@XmlElement(name = "procedure", required = false)
	public List<procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<procedure> procedures) {
		this.procedures = procedures;
	}

}
