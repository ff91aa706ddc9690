package evriro.gsqlparser;

/**
 * Stand-in for the SQL parser engine's vendor list: only the vendors this library names.
 */
public enum EDbVendor {
	dbvansi, dbvbigquery, dbvdb2, dbvgreenplum, dbvhive, dbvmssql, dbvmysql, dbvnetezza,
	dbvoracle, dbvpostgresql, dbvredshift, dbvsnowflake, dbvsparksql, dbvsybase, dbvteradata
}
