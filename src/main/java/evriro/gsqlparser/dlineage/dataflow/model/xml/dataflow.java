/*
 * JAXB root that XML2Model saves to XML and loads back, as getSimpleDataflow does to copy a model.
 * propOrder fixes the order of the element groups, and each list is written as repeated elements
 * with a singular name. All ten node kinds share the table class and are told apart only by the
 * list, and so the element name, that holds them. Only relationships has a setter, so JAXB fills
 * the other lists through the lists their getters return.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB root of a lineage model: its nodes by kind, relationships, processes, procedures, packages
 * and error messages. Every list exists from the start.
 */
@XmlRootElement(name = "dataflow")
@XmlType(propOrder = {
		"tables",
		"views",
		"resultsets",
		"paths",
		"stages",
		"datasources",
		"streams",
		"databases",
		"schemas",
		"variables",
		"relationships",
		"processes",
		"procedures",
		"packages",
		"errors"
})
public class dataflow {

	// Every list starts empty, so the getters return a list to add to; relationships alone can be
	// replaced, and it can be set to null.
	private List<table> tables = new ArrayList<table>();
	private List<table> views = new ArrayList<table>();
	// getSimpleDataflow empties this list in its copy after it has moved the flows that went
	// through these nodes onto other relationships.
	private List<table> resultsets = new ArrayList<table>();
	private List<table> paths = new ArrayList<table>();
	private List<table> stages = new ArrayList<table>();
	private List<table> datasources = new ArrayList<table>();
	private List<table> streams = new ArrayList<table>();
	private List<table> databases = new ArrayList<table>();
	private List<table> schemas = new ArrayList<table>();
	private List<table> variables = new ArrayList<table>();
	// Relationships point at nodes by id strings, so the parent_id of each target and source must
	// equal the id of a node in one of the lists above for the lineage to connect.
	private List<relationship> relationships = new ArrayList<relationship>();
	private List<process> processes = new ArrayList<process>();
	private List<procedure> procedures = new ArrayList<procedure>();
	private List<oraclePackage> packages = new ArrayList<oraclePackage>();
	// Each error is written as an error element whose text is the string.
	private List<String> errors = new ArrayList<String>();

	@XmlElement(name = "table", required = false)
	public List<table> getTables() {
		return tables;
	}

	@XmlElement(name = "view", required = false)
	public List<table> getViews() {
		return views;
	}

	@XmlElement(name = "resultset", required = false)
	public List<table> getResultsets() {
		return resultsets;
	}

	@XmlElement(name = "path", required = false)
	public List<table> getPaths() {
		return paths;
	}

	@XmlElement(name = "stage", required = false)
	public List<table> getStages() {
		return stages;
	}

	@XmlElement(name = "datasource", required = false)
	public List<table> getDatasources() {
		return datasources;
	}

	@XmlElement(name = "stream", required = false)
	public List<table> getStreams() {
		return streams;
	}

	@XmlElement(name = "database", required = false)
	public List<table> getDatabases() {
		return databases;
	}

	@XmlElement(name = "schema", required = false)
	public List<table> getSchemas() {
		return schemas;
	}

	@XmlElement(name = "variable", required = false)
	public List<table> getVariables() {
		return variables;
	}

	@XmlElement(name = "relationship", required = false)
	public List<relationship> getRelationships() {
		return relationships;
	}

	// The list passed in is used as it is, so later changes to it change this model.
	public void setRelationships(List<relationship> relationships) {
		this.relationships = relationships;
	}

	@XmlElement(name = "process", required = false)
	public List<process> getProcesses() {
		return processes;
	}

	@XmlElement(name = "procedure", required = false)
	public List<procedure> getProcedures() {
		return procedures;
	}

	@XmlElement(name = "package", required = false)
	public List<oraclePackage> getPackages() {
		return packages;
	}

	@XmlElement(name = "error", required = false)
	public List<String> getErrors() {
		return errors;
	}

}
