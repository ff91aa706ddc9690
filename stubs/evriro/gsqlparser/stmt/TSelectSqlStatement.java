package evriro.gsqlparser.stmt;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.ESetOperatorType;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.nodes.TCTE;
import evriro.gsqlparser.nodes.TCTEList;
import evriro.gsqlparser.nodes.TJoinList;
import evriro.gsqlparser.nodes.TObjectName;
import evriro.gsqlparser.nodes.TParseTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: a query with its CTEs, its set operation (A UNION B UNION C
 * is (A UNION B) UNION C), or else its select list, INTO target and FROM list.
 */
public class TSelectSqlStatement extends TCustomSqlStatement {

	private static final String[] SET_OPERATORS = {"UNION", "INTERSECT", "EXCEPT", "MINUS"};

	private TCTEList cteList = new TCTEList();
	private ESetOperatorType setOperatorType = ESetOperatorType.none;
	private TSelectSqlStatement leftStmt;
	private TSelectSqlStatement rightStmt;
	private TObjectName intoClause;
	private TJoinList joins;
	private TObjectName fromTable;
	private List<String> resultColumnNames = new ArrayList<String>();

	public TSelectSqlStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parentStmt) {
		super(vendor, words, parentStmt);
	}

	@Override
	protected void parse() {
		int end = words.size();
		int i = 0;
		if (words.get(0).is("(") && closing(0) == end - 1) {
			i = 1;
			end--;
		}
		if (words.get(i).is("WITH")) {
			i = parseCtes(i + 1);
		}
		int operator = -1;
		for (int k = find(i, SET_OPERATORS); k >= 0 && k < end; k = find(k + 1, SET_OPERATORS)) {
			operator = k;
		}
		if (operator > i) {
			boolean all = operator + 1 < end && words.get(operator + 1).is("ALL");
			setOperatorType = ESetOperatorType.valueOf(words.get(operator).astext.toLowerCase() + (all ? "all" : ""));
			leftStmt = operand(i, operator);
			rightStmt = operand(operator + (all || words.get(operator + 1).is("DISTINCT") ? 2 : 1), end);
			return;
		}
		if (i >= end || !words.get(i).is("SELECT")) {
			return;
		}
		int from = find(i, "FROM");
		int into = find(i, "INTO");
		if (into >= 0 && (from < 0 || into < from)) {
			intoClause = readName(into + 1);
		} else {
			into = -1;
		}
		int k = i + 1;
		while (k < end && in(words.get(k), "DISTINCT", "ALL")) {
			k++;
		}
		if (k < end && words.get(k).is("TOP")) {
			k += 2;
		}
		for (List<TSourceToken> item : items(k - 1, into >= 0 ? into : from >= 0 ? from : end)) {
			TSourceToken last = item.get(item.size() - 1);
			boolean named = last.tokentype == TSourceToken.WORD || last.tokentype == TSourceToken.QUOTED || last.is("*");
			resultColumnNames.add(named ? last.astext : new TParseTreeNode(item.get(0), last).toString());
		}
		if (from >= 0 && from + 1 < end) {
			int fromEnd = find(from + 1, "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "QUALIFY", "WINDOW", "FETCH", "OFFSET", ";");
			if (fromEnd < 0 || fromEnd > end) {
				fromEnd = end;
			}
			joins = new TJoinList(words.get(from + 1), words.get(fromEnd - 1), items(from, fromEnd).size());
			TSourceToken first = words.get(from + 1);
			if (first.tokentype == TSourceToken.WORD || first.tokentype == TSourceToken.QUOTED) {
				fromTable = readName(from + 1);
			}
		}
	}

	private int parseCtes(int i) {
		if (i < words.size() && words.get(i).is("RECURSIVE")) {
			i++;
		}
		while (i < words.size()) {
			int name = i;
			i = skipName(i);
			if (i < words.size() && words.get(i).is("(")) {
				i = closing(i) + 1;
			}
			while (i < words.size() && !words.get(i).is("(")) {
				i++;
			}
			if (i >= words.size()) {
				break;
			}
			int close = closing(i);
			cteList.add(new TCTE(words.get(name), words.get(close)));
			i = close + 1;
			if (i >= words.size() || !words.get(i).is(",")) {
				break;
			}
			i++;
		}
		return i;
	}

	private TSelectSqlStatement operand(int start, int end) {
		TSelectSqlStatement operand = new TSelectSqlStatement(dbvendor, words.subList(start, end), this);
		operand.parse();
		return operand;
	}

	public TCTEList getCteList() {
		return cteList;
	}

	public ESetOperatorType getSetOperatorType() {
		return setOperatorType;
	}

	public TSelectSqlStatement getLeftStmt() {
		return leftStmt;
	}

	public TSelectSqlStatement getRightStmt() {
		return rightStmt;
	}

	/**
	 * The target of SELECT .. INTO; null for other queries.
	 */
	public TObjectName getIntoClause() {
		return intoClause;
	}

	public TJoinList getJoins() {
		return joins;
	}

	/**
	 * The name of the first FROM item when it is a table name; null otherwise.
	 */
	public TObjectName getFromTable() {
		return fromTable;
	}

	/**
	 * For each select list item: its alias, its column name, "*", or its text.
	 */
	public List<String> getResultColumnNames() {
		return resultColumnNames;
	}
}
