/*
 * JAXB bean of one flow: six string attributes first, then a target element and a source element
 * for each source. getSimpleDataflow keys the fdd relationships by their target, and replaces the
 * sources of the others.
 */
package evriro.gsqlparser.dlineage.dataflow.model.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A flow from source columns into one target column, made by a process.
 */
@XmlType(propOrder = {
		"id",
		"type",
		"effectType",
		"processId",
		"timestampMin",
		"timestampMax",
		"target",
		"sources"
})
public class relationship implements Cloneable {

	private String id;
	// getSimpleDataflow matches this type against "fdd" exactly, case included; other types are
	// not followed through result sets.
	private String type;
	private String effectType;
	private String processId;
	private String timestampMin;
	private String timestampMax;
	// May be null; getSimpleDataflow drops a relationship without a target and never indexes it as
	// a feed.
	private targetColumn target;
	// Starts empty, and an empty list writes no source elements.
	private List<sourceColumn> sources = new ArrayList<sourceColumn>();

	@XmlAttribute(required = false)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute(required = false)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlAttribute(required = false)
	public String getEffectType() {
		return effectType;
	}

	public void setEffectType(String effectType) {
		this.effectType = effectType;
	}

	@XmlAttribute(required = false)
	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	@XmlAttribute(required = false)
	public String getTimestampMin() {
		return timestampMin;
	}

	public void setTimestampMin(String timestampMin) {
		this.timestampMin = timestampMin;
	}

	@XmlAttribute(required = false)
	public String getTimestampMax() {
		return timestampMax;
	}

	public void setTimestampMax(String timestampMax) {
		this.timestampMax = timestampMax;
	}

	@XmlElement(name = "target", required = false)
	public targetColumn getTarget() {
		return target;
	}

	public void setTarget(targetColumn target) {
		this.target = target;
	}

	@XmlElement(name = "source", required = false)
	public List<sourceColumn> getSources() {
		return sources;
	}

	// This replaces the list object; after a clone, setting new sources on the copy leaves the
	// original's list alone, while adding to getSources changes both.
	public void setSources(List<sourceColumn> sources) {
		this.sources = sources;
	}

	/**
	 * A shallow copy: the target and the sources list are shared with this relationship.
	 */
	@Override
	public Object clone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here; the catch only
			// satisfies the checked exception.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
