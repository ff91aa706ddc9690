/*
 * JAXB root bean of an exported SQL env. The catalog list is null until setCatalogs or
 * appendCatalog gives it one, and appendCatalog creates a LinkedList on its first call. Catalogs
 * appear in the XML in the order they were appended.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv.model;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB root bean of an exported SQL env: the three default names as attributes, then the catalogs.
 */
@XmlRootElement(name = "sqlenv")
@XmlType(propOrder = {
		"defaultServer",
		"defaultDatabase",
		"defaultSchema",
		"catalogs"
})
public class SQLEnv {

	private String defaultServer;
	private String defaultDatabase;
	private String defaultSchema;
	// getCatalogs returns null, not an empty list, until a catalog is added or a list is set.
	private List<Catalog> catalogs;

	// JAXB uses this no-argument constructor to create the bean when it loads XML.
	public SQLEnv() {
	}

	@XmlAttribute(required = false)
	public String getDefaultServer() {
		return defaultServer;
	}

	public void setDefaultServer(String defaultServer) {
		this.defaultServer = defaultServer;
	}

	@XmlAttribute(required = false)
	public String getDefaultDatabase() {
		return defaultDatabase;
	}

	public void setDefaultDatabase(String defaultDatabase) {
		this.defaultDatabase = defaultDatabase;
	}

	@XmlAttribute(required = false)
	public String getDefaultSchema() {
		return defaultSchema;
	}

	public void setDefaultSchema(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}

	@XmlElement(name = "catalog", required = false)
	public List<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	// After setCatalogs, catalogs are added to the list passed in, so that list must accept add.
	public void appendCatalog(Catalog catalog){
		if (catalogs == null){
			catalogs = new LinkedList<Catalog>();
		}
		catalogs.add(catalog);
	}

}
