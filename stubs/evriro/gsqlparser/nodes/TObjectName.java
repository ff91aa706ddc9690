package evriro.gsqlparser.nodes;

import java.util.List;

/**
 * Stand-in for the SQL parser engine: a dotted name such as db.schema.table, as written.
 */
public class TObjectName {

	private List<String> parts;

	public TObjectName(List<String> parts) {
		this.parts = parts;
	}

	public List<String> getParts() {
		return parts;
	}

	@Override
	public String toString() {
		return String.join(".", parts);
	}
}
