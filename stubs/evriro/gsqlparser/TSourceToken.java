package evriro.gsqlparser;

/**
 * Stand-in for the SQL parser engine: one token of the SQL text, with its 1-based line and column
 * and its place in the token list.
 */
public class TSourceToken {

	public static final int WHITESPACE = 0, COMMENT = 1, WORD = 2, QUOTED = 3, STRING = 4, NUMBER = 5, SYMBOL = 6;

	public int tokentype;
	public long lineNo;
	public long columnNo;
	public String astext;
	public int posinlist;
	public TSourceTokenList container;

	public TSourceToken(int tokentype, String astext, long lineNo, long columnNo) {
		this.tokentype = tokentype;
		this.astext = astext;
		this.lineNo = lineNo;
		this.columnNo = columnNo;
	}

	/**
	 * True when the token is neither white space nor a comment.
	 */
	public boolean isSignificant() {
		return tokentype != WHITESPACE && tokentype != COMMENT;
	}

	/**
	 * True for a word or symbol with this text, ignoring case.
	 */
	public boolean is(String text) {
		return (tokentype == WORD || tokentype == SYMBOL) && astext.equalsIgnoreCase(text);
	}

	@Override
	public String toString() {
		return astext;
	}
}
