package evriro.gsqlparser;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser engine: a list of statements.
 */
public class TStatementList extends ArrayList<TCustomSqlStatement> {
}
