package evriro.gsqlparser;

import evriro.gsqlparser.nodes.TObjectName;
import evriro.gsqlparser.nodes.TParseTreeNode;
import evriro.gsqlparser.stmt.TSelectSqlStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: a statement, from its first to its last significant token,
 * with the statements it nests. Subclasses read their parts from the tokens in parse().
 */
public class TCustomSqlStatement extends TParseTreeNode {

	protected EDbVendor dbvendor;
	protected List<TSourceToken> words;
	private TCustomSqlStatement parentStmt;
	private TStatementList statements = new TStatementList();

	public TCustomSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(words.get(0), words.get(words.size() - 1));
		this.dbvendor = vendor;
		this.words = words;
		this.parentStmt = parentStmt;
	}

	protected void parse() {
	}

	public TCustomSqlStatement getParentStmt() {
		return parentStmt;
	}

	public TStatementList getStatements() {
		return statements;
	}

	/**
	 * The significant tokens, one space between: the same for texts that differ only in spacing
	 * and comments.
	 */
	public String asCanonical() {
		StringBuilder builder = new StringBuilder();
		for (TSourceToken word : words) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(word.astext);
		}
		return builder.toString();
	}

	/**
	 * The comments between the previous statement and this one, in order; null when none.
	 */
	public String getCommentBeforeNode() {
		List<String> comments = new ArrayList<String>();
		TSourceToken start = getStartToken();
		for (int i = start.posinlist - 1; i >= 0 && !start.container.get(i).isSignificant(); i--) {
			if (start.container.get(i).tokentype == TSourceToken.COMMENT) {
				comments.add(0, start.container.get(i).astext);
			}
		}
		return comments.isEmpty() ? null : String.join("\n", comments);
	}

	/**
	 * The index of the first word at or after from, outside parentheses opened after from, that is
	 * one of keywords; -1 when there is none before the end or an unopened ')'.
	 */
	protected int find(int from, String... keywords) {
		return TGSqlParser.find(words, from, keywords);
	}

	/**
	 * The index of the ')' that closes the '(' at open.
	 */
	protected int closing(int open) {
		int close = find(open + 1, ")");
		return close < 0 ? words.size() - 1 : close;
	}

	/**
	 * The dotted name that starts at index i.
	 */
	protected TObjectName readName(int i) {
		List<String> parts = new ArrayList<String>();
		parts.add(words.get(i).astext);
		while (i + 2 < words.size() && words.get(i + 1).is(".")) {
			i += 2;
			parts.add(words.get(i).astext);
		}
		return new TObjectName(parts);
	}

	/**
	 * The index just past the dotted name that starts at index i.
	 */
	protected int skipName(int i) {
		return i + readName(i).getParts().size() * 2 - 1;
	}

	/**
	 * The comma-separated items between the '(' at open and its ')'.
	 */
	protected List<List<TSourceToken>> items(int open, int end) {
		List<List<TSourceToken>> items = new ArrayList<List<TSourceToken>>();
		int start = open + 1;
		while (start < end) {
			int comma = find(start, ",");
			int stop = (comma < 0 || comma > end) ? end : comma;
			if (stop > start) {
				items.add(words.subList(start, stop));
			}
			start = stop + 1;
		}
		return items;
	}

	/**
	 * Reads CREATE .. keyword [IF NOT EXISTS] name [(items)] [AS query]: returns the name, adds the
	 * first word of each item that does not start with one of skip to columns, and nests the query.
	 */
	protected TObjectName parseCreate(String keyword, List<String> columns, String... skip) {
		int i = find(0, keyword) + 1;
		if (i < words.size() && words.get(i).is("IF")) {
			i += 3;
		}
		if (i >= words.size()) {
			return null;
		}
		TObjectName name = readName(i);
		i = skipName(i);
		if (i < words.size() && words.get(i).is("(")) {
			for (List<TSourceToken> item : items(i, closing(i))) {
				if (!in(item.get(0), skip)) {
					columns.add(item.get(0).astext);
				}
			}
			i = closing(i) + 1;
		}
		int as = find(i, "AS");
		if (as >= 0) {
			addQuery(as + 1);
		}
		return name;
	}

	/**
	 * Adds the query from index start to the end as a nested statement.
	 */
	protected void addQuery(int start) {
		if (start >= 0 && start < words.size() && in(words.get(start), "SELECT", "WITH", "(")) {
			TCustomSqlStatement query = new TSelectSqlStatement(dbvendor, words.subList(start, words.size()), this);
			query.parse();
			statements.add(query);
		}
	}

	/**
	 * Adds the statements of the body that runs from the first BEGIN to the END that closes it.
	 */
	protected void parseBody() {
		int begin = find(0, "BEGIN");
		if (begin < 0) {
			return;
		}
		int end = TGSqlParser.blockEnd(words, begin);
		int i = begin + 1;
		while (i < end) {
			TSourceToken previous = words.get(i - 1);
			boolean atStart = previous.is(";") || previous.is("BEGIN") || previous.is("THEN")
					|| previous.is("ELSE") || previous.is("LOOP") || previous.is("DO");
			if (atStart && TGSqlParser.isQueryWord(words.get(i))) {
				int stop = find(i, ";");
				if (stop < 0 || stop > end) {
					stop = end;
				}
				statements.add(TGSqlParser.createStatement(dbvendor, words.subList(i, stop), this));
				i = stop;
			}
			i++;
		}
	}

	protected static boolean in(TSourceToken word, String... texts) {
		return Arrays.stream(texts).anyMatch(word::is);
	}
}
