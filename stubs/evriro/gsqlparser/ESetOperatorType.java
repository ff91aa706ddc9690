package evriro.gsqlparser;

/**
 * Stand-in for the SQL parser engine: the set operator that joins two queries.
 */
public enum ESetOperatorType {
	none, union, unionall, intersect, except, minus
}
