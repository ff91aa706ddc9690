/*
 * JAXB bean of one source of a relationship. The pair of parent_id and id locates the column, and
 * getSimpleDataflow joins them as parent_id + ":" + id, so parent "7" and id "9" give the key
 * "7:9". The attribute names with underscores are set in the annotations.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One source of a relationship: the column and the node it belongs to.
 */
@XmlType(propOrder = {
		"id",
		"column",
		"parent_id",
		"parent_name",
		"source_id",
		"source_name"
})
public class sourceColumn {

	private String id;
	private String column;
	// Compared with node ids; a source whose parent is a result set is replaced during
	// simplification by the sources that feed that column.
	private String parent_id;
	private String parent_name;
	private String source_id;
	private String source_name;

	// Each attribute goes through its getter and setter pair, and a null value leaves it out.
	@XmlAttribute(required = false)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute(required = false)
	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	// The XML name comes from the annotation, so renaming this accessor in Java does not change
	// the attribute.
	@XmlAttribute(name = "parent_id", required = false)
	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	@XmlAttribute(name = "parent_name", required = false)
	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	@XmlAttribute(name = "source_id", required = false)
	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	@XmlAttribute(name = "source_name", required = false)
	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

}
