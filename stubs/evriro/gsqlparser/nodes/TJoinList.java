package evriro.gsqlparser.nodes;

import evriro.gsqlparser.TSourceToken;

/**
 * Stand-in for the SQL parser engine: the FROM list of a query, from the token after FROM to its
 * last token; its size is the number of comma-separated items.
 */
public class TJoinList extends TParseTreeNode {

	private int size;

	public TJoinList(TSourceToken startToken, TSourceToken endToken, int size) {
		super(startToken, endToken);
		this.size = size;
	}

	public int size() {
		return size;
	}
}
