/*
 * JAXB-bound model of a named schema that groups tables, packages and standalone procedures. It is
 * written as repeated table, oraclePackage and procedure elements after the required name
 * attribute. Each list starts null. The append methods create a LinkedList on first use and add to
 * it, while the setters replace the list outright, so a later append adds to whatever list was set
 * last.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {
		"name",
		"tables",
		"oraclePackages",
		"procedures"
})
public class Schema {

	private String name;
	private List<Table> tables;
	private List<OraclePackage> oraclePackages;
	private List<Procedure> procedures;

	public Schema() {
	}

	@XmlAttribute(required = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "table", required = false)
	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	// After setTables, appending adds to the very list object that was passed in, because the
	// setter stores the reference as given.
	public void appendTable( Table table){
		if (tables == null){
			tables = new LinkedList<Table>();
		}
		tables.add(table);
	}

	@XmlElement(name = "oraclePackage", required = false)
	public List<OraclePackage> getOraclePackages() {
		return oraclePackages;
	}

	public void setOraclePackages(List<OraclePackage> oraclePackages) {
		this.oraclePackages = oraclePackages;
	}

	public void appendOraclePackage(OraclePackage op){
		if (oraclePackages == null){
			oraclePackages = new LinkedList<OraclePackage>();
		}
		oraclePackages.add(op);
	}

	@XmlElement(name = "procedure", required = false)
	public List<Procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<Procedure> procedures) {
		this.procedures = procedures;
	}

	public void appendProcedure(Procedure procedure){
		if (procedures == null){
			procedures = new LinkedList<Procedure>();
		}
		procedures.add(procedure);
	}

}
