package evriro.gsqlparser.nodes;

import evriro.gsqlparser.TSourceToken;

/**
 * Stand-in for the SQL parser engine: a part of the SQL text from its start token to its end token.
 */
public class TParseTreeNode {

	private TSourceToken startToken;
	private TSourceToken endToken;

	public TParseTreeNode(TSourceToken startToken, TSourceToken endToken) {
		this.startToken = startToken;
		this.endToken = endToken;
	}

	public TSourceToken getStartToken() {
		return startToken;
	}

	public TSourceToken getEndToken() {
		return endToken;
	}

	/**
	 * The text from the start token to the end token, as written.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = startToken.posinlist; i <= endToken.posinlist; i++) {
			builder.append(startToken.container.get(i).astext);
		}
		return builder.toString();
	}
}
