package evriro.gsqlparser.nodes;

import evriro.gsqlparser.TSourceToken;

/**
 * Stand-in for the SQL parser engine: one common table expression, from its name to its closing
 * parenthesis.
 */
public class TCTE extends TParseTreeNode {

	public TCTE(TSourceToken startToken, TSourceToken endToken) {
		super(startToken, endToken);
	}
}
