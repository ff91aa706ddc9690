package evriro.gsqlparser.sqlenv.parser.sqldep;

/**
 * Names the logger that SqlflowSQLEnv writes its load warnings to.
 */
public class MultipleSQLDepSQLEnv {
}
