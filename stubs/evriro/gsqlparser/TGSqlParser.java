package evriro.gsqlparser;

import evriro.gsqlparser.stmt.TAlterTableStatement;
import evriro.gsqlparser.stmt.TCreateDatabaseSqlStatement;
import evriro.gsqlparser.stmt.TCreateFunctionStmt;
import evriro.gsqlparser.stmt.TCreateProcedureStmt;
import evriro.gsqlparser.stmt.TCreateSchemaSqlStatement;
import evriro.gsqlparser.stmt.TCreateTableSqlStatement;
import evriro.gsqlparser.stmt.TCreateTriggerStmt;
import evriro.gsqlparser.stmt.TCreateViewSqlStatement;
import evriro.gsqlparser.stmt.TInsertSqlStatement;
import evriro.gsqlparser.stmt.TMergeSqlStatement;
import evriro.gsqlparser.stmt.TSelectSqlStatement;
import evriro.gsqlparser.stmt.TUpdateSqlStatement;
import evriro.gsqlparser.stmt.hive.THiveLoad;
import evriro.gsqlparser.stmt.mssql.TCreateExternalDataSourceStmt;
import evriro.gsqlparser.stmt.mssql.TMssqlCreateFunction;
import evriro.gsqlparser.stmt.mssql.TMssqlDeclare;
import evriro.gsqlparser.stmt.snowflake.TCreateStageStmt;
import evriro.gsqlparser.stmt.snowflake.TCreateStreamStmt;
import evriro.gsqlparser.stmt.snowflake.TSnowlflakeCopyIntoStmt;
import evriro.gsqlparser.stmt.teradata.TTeradataCreateProcedure;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser engine: a small parser that splits a SQL text into statements at
 * ';' (a routine runs to the END that closes its own BEGIN) and tells their kinds by their
 * leading words. It reads only the parts this library uses.
 */
public class TGSqlParser {

	private static final String[] STATEMENT_WORDS = {"CREATE", "REPLACE", "ALTER", "DROP", "INSERT", "UPDATE",
			"DELETE", "MERGE", "SELECT", "WITH", "(", "LOAD", "COPY", "DECLARE", "SET", "USE", "GRANT", "REVOKE",
			"TRUNCATE", "COMMENT", "EXEC", "EXECUTE", "CALL", "BEGIN", "COMMIT", "ROLLBACK", "EXPLAIN", "SHOW",
			"DESCRIBE", "ANALYZE", "VALUES", "UPSERT", "REFRESH", "PRINT", "GO"};
	private static final String[] QUERY_WORDS = {"SELECT", "INSERT", "UPDATE", "DELETE", "MERGE", "WITH",
			"CREATE", "ALTER", "DROP", "TRUNCATE"};
	private static final String[] MODIFIERS = {"GLOBAL", "LOCAL", "TEMPORARY", "TEMP", "VOLATILE", "MULTISET",
			"SECURE", "MATERIALIZED", "FORCE", "TRANSIENT", "EXTERNAL"};

	public String sqltext;
	public TStatementList sqlstatements = new TStatementList();
	private EDbVendor vendor;

	public TGSqlParser(EDbVendor vendor) {
		this.vendor = vendor;
	}

	/**
	 * Parses sqltext into sqlstatements and returns the number of errors: unbalanced parentheses,
	 * an unterminated quote or comment, a statement that starts with a word it does not know.
	 */
	public int parse() {
		// Only unbalanced parentheses, unterminated quotes or comments and unknown leading words
		// count as errors here, so malformed SQL that passes these checks returns 0, where the
		// engine's check against the vendor grammar would report it.
		sqlstatements = new TStatementList();
		TSourceTokenList tokens = new TSourceTokenList();
		int errors = tokenize(sqltext == null ? "" : sqltext, tokens);
		List<TSourceToken> words = new ArrayList<TSourceToken>();
		int depth = 0;
		for (TSourceToken token : tokens) {
			if (token.isSignificant()) {
				words.add(token);
				depth += token.is("(") ? 1 : token.is(")") ? -1 : 0;
				if (depth < 0) {
					errors++;
					depth = 0;
				}
			}
		}
		if (depth != 0) {
			errors++;
		}
		int i = 0;
		while (i < words.size()) {
			if (words.get(i).is(";") || words.get(i).is("/")) {
				i++;
				continue;
			}
			// A statement runs to the next ';' outside parentheses, so statements split only by
			// line breaks or by GO stay one statement here, while the engine splits SQL Server
			// batches at GO.
			int end = find(words, isRoutine(words, i) ? blockEnd(words, find(words, i, "BEGIN")) : i, ";");
			if (end < 0) {
				end = words.size();
			}
			if (TCustomSqlStatement.in(words.get(i), STATEMENT_WORDS)) {
				sqlstatements.add(createStatement(vendor, words.subList(i, end), null));
			} else {
				errors++;
			}
			i = end + 1;
		}
		return errors;
	}

	private int tokenize(String text, TSourceTokenList tokens) {
		int errors = 0;
		int line = 1, column = 1, i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			int j = i + 1;
			int type = TSourceToken.SYMBOL;
			if (Character.isWhitespace(c)) {
				type = TSourceToken.WHITESPACE;
				while (j < text.length() && Character.isWhitespace(text.charAt(j))) j++;
			} else if (c == '-' && next == '-') {
				type = TSourceToken.COMMENT;
				while (j < text.length() && text.charAt(j) != '\n' && text.charAt(j) != '\r') j++;
			} else if (c == '/' && next == '*') {
				type = TSourceToken.COMMENT;
				j = text.indexOf("*/", i + 2) < 0 ? i : text.indexOf("*/", i + 2) + 2;
			} else if (c == '\'') {
				type = TSourceToken.STRING;
				j = text.indexOf('\'', i + 1) + 1;
				while (j > 0 && j < text.length() && text.charAt(j) == '\'') {
					j = text.indexOf('\'', j + 1) + 1;
				}
			} else if (c == '"' || c == '`' || (c == '[' && (vendor == EDbVendor.dbvmssql || vendor == EDbVendor.dbvsybase))) {
				type = TSourceToken.QUOTED;
				j = text.indexOf(c == '[' ? ']' : c, i + 1) + 1;
			} else if (Character.isDigit(c)) {
				type = TSourceToken.NUMBER;
				while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) j++;
			} else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$') {
				type = TSourceToken.WORD;
				while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || "_@#$".indexOf(text.charAt(j)) >= 0)) j++;
			} else if (c == ':' && next == '=') {
				j = i + 2;
			}
			if (j <= i) {
				// an unterminated quote or comment runs to the end of the text
				errors++;
				j = text.length();
			}
			TSourceToken token = new TSourceToken(type, text.substring(i, j), line, column);
			token.posinlist = tokens.size();
			token.container = tokens;
			tokens.add(token);
			for (int k = i; k < j; k++) {
				if (text.charAt(k) == '\n') {
					line++;
					column = 1;
				} else {
					column++;
				}
			}
			i = j;
		}
		return errors;
	}

	/**
	 * A routine whose BEGIN comes before any ';' that ends a statement; a ';' that closes a
	 * declaration after IS, AS or DECLARE ends none.
	 */
	private static boolean isRoutine(List<TSourceToken> words, int i) {
		int j = i + 1;
		if (j + 2 < words.size() && words.get(j).is("OR")) {
			j += 2;
		}
		int begin = find(words, i, "BEGIN");
		int end = find(words, i, ";");
		int declarations = find(words, i, "IS", "AS", "DECLARE");
		boolean ownBegin = end < 0 || begin < end || (declarations >= 0 && declarations < end
				&& !TCustomSqlStatement.in(words.get(declarations + 1), STATEMENT_WORDS));
		return (words.get(i).is("CREATE") || words.get(i).is("REPLACE")) && j < words.size()
				&& TCustomSqlStatement.in(words.get(j), "PROCEDURE", "PROC", "FUNCTION", "TRIGGER")
				&& begin >= 0 && ownBegin;
	}

	/**
	 * The index of the END that closes the BEGIN at begin; END IF, END LOOP and the like close no
	 * block, and CASE opens one.
	 */
	static int blockEnd(List<TSourceToken> words, int begin) {
		int depth = 0;
		for (int i = begin; i < words.size(); i++) {
			TSourceToken word = words.get(i);
			if (word.is("BEGIN") || word.is("CASE")) {
				depth++;
			} else if (word.is("END")) {
				TSourceToken next = i + 1 < words.size() ? words.get(i + 1) : word;
				if (TCustomSqlStatement.in(next, "IF", "LOOP", "WHILE", "REPEAT", "FOR")) {
					continue;
				}
				if (next.is("CASE")) {
					i++;
				}
				if (--depth == 0) {
					return i;
				}
			}
		}
		return words.size() - 1;
	}

	/**
	 * The index of the first word at or after from, outside parentheses opened after from, that is
	 * one of keywords; -1 when there is none before the end or an unopened ')'.
	 */
	static int find(List<TSourceToken> words, int from, String... keywords) {
		int depth = 0;
		for (int i = from; i < words.size(); i++) {
			TSourceToken word = words.get(i);
			if (depth == 0 && TCustomSqlStatement.in(word, keywords)) {
				return i;
			}
			if (word.is("(")) {
				depth++;
			} else if (word.is(")") && --depth < 0) {
				return -1;
			}
		}
		return -1;
	}

	static boolean isQueryWord(TSourceToken word) {
		return TCustomSqlStatement.in(word, QUERY_WORDS);
	}

	/**
	 * Makes the statement of the kind that its leading words give, for the vendor.
	 */
	static TCustomSqlStatement createStatement(EDbVendor vendor, List<TSourceToken> words, TCustomSqlStatement parent) {
		// Kinds not matched below, such as DELETE, DROP or ALTER VIEW, stay a plain
		// TCustomSqlStatement here, while the engine gives each its own statement class.
		TCustomSqlStatement stmt = new TCustomSqlStatement(vendor, words, parent);
		TSourceToken first = words.get(0);
		String second = words.size() > 1 ? words.get(1).astext.toUpperCase() : "";
		if (first.is("CREATE") || first.is("REPLACE")) {
			int j = 1;
			if (j + 2 < words.size() && words.get(j).is("OR")) {
				j += 2;
			}
			while (j + 1 < words.size() && TCustomSqlStatement.in(words.get(j), MODIFIERS)) {
				j++;
			}
			String kind = j < words.size() ? words.get(j).astext.toUpperCase() : "";
			if (kind.equals("TABLE")) {
				stmt = new TCreateTableSqlStatement(vendor, words, parent);
			} else if (kind.equals("VIEW")) {
				stmt = new TCreateViewSqlStatement(vendor, words, parent);
			} else if ((kind.equals("PROCEDURE") || kind.equals("PROC")) && vendor == EDbVendor.dbvteradata) {
				stmt = new TTeradataCreateProcedure(vendor, words, parent);
			} else if (kind.equals("PROCEDURE") || kind.equals("PROC")) {
				stmt = new TCreateProcedureStmt(vendor, words, parent);
			} else if (kind.equals("FUNCTION") && vendor == EDbVendor.dbvmssql) {
				stmt = new TMssqlCreateFunction(vendor, words, parent);
			} else if (kind.equals("FUNCTION")) {
				stmt = new TCreateFunctionStmt(vendor, words, parent);
			} else if (kind.equals("TRIGGER")) {
				stmt = new TCreateTriggerStmt(vendor, words, parent);
			} else if (kind.equals("DATABASE")) {
				stmt = new TCreateDatabaseSqlStatement(vendor, words, parent);
			} else if (kind.equals("SCHEMA")) {
				stmt = new TCreateSchemaSqlStatement(vendor, words, parent);
			} else if (kind.equals("STAGE") && vendor == EDbVendor.dbvsnowflake) {
				stmt = new TCreateStageStmt(vendor, words, parent);
			} else if (kind.equals("STREAM") && vendor == EDbVendor.dbvsnowflake) {
				stmt = new TCreateStreamStmt(vendor, words, parent);
			} else if (kind.equals("DATA") && vendor == EDbVendor.dbvmssql) {
				stmt = new TCreateExternalDataSourceStmt(vendor, words, parent);
			}
		} else if (first.is("ALTER") && second.equals("TABLE")) {
			stmt = new TAlterTableStatement(vendor, words, parent);
		} else if (first.is("INSERT")) {
			stmt = new TInsertSqlStatement(vendor, words, parent);
		} else if (first.is("UPDATE")) {
			stmt = new TUpdateSqlStatement(vendor, words, parent);
		} else if (first.is("MERGE")) {
			stmt = new TMergeSqlStatement(vendor, words, parent);
		} else if (first.is("SELECT") || first.is("WITH") || first.is("(")) {
			stmt = new TSelectSqlStatement(vendor, words, parent);
		} else if (first.is("LOAD") && vendor == EDbVendor.dbvhive) {
			stmt = new THiveLoad(vendor, words, parent);
		} else if (first.is("COPY") && vendor == EDbVendor.dbvsnowflake) {
			stmt = new TSnowlflakeCopyIntoStmt(vendor, words, parent);
		} else if (first.is("DECLARE") && vendor == EDbVendor.dbvmssql) {
			stmt = new TMssqlDeclare(vendor, words, parent);
		}
		stmt.parse();
		return stmt;
	}
}
