package evriro.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser engine: the common table expressions of a query.
 */
public class TCTEList extends ArrayList<TCTE> {

	public TCTE getCTE(int index) {
		return get(index);
	}
}
