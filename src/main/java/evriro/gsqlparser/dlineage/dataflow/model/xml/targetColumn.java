/*
 * JAXB bean of the target of a relationship, the counterpart of sourceColumn with target_id and
 * target_name in place of source_id and source_name. getSimpleDataflow keys its feeds by parent_id
 * + ":" + id of this target, so a sourceColumn with the same pair matches the relationships that
 * feed it.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The target of a relationship: the column and the node it belongs to.
 */
@XmlType(propOrder = {
		"id",
		"column",
		"parent_id",
		"parent_name",
		"target_id",
		"target_name"
})
public class targetColumn {

	private String id;
	private String column;
	// If this names a result set, getSimpleDataflow drops the relationship and its flow reaches
	// other relationships only through the feeds index.
	private String parent_id;
	private String parent_name;
	private String target_id;
	private String target_name;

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

	@XmlAttribute(name = "target_id", required = false)
	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	@XmlAttribute(name = "target_name", required = false)
	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

}
