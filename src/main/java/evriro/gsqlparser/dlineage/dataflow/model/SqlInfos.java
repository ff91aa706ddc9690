package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.util.SQLUtil;

/**
 * The SQL inputs of one analysis run, each known by the MD5 hash of its text.
 */
public class SqlInfos {

    private SqlInfo[] sqlInfos;

    public SqlInfos(SqlInfo[] sqlInfos) {
        this.sqlInfos = sqlInfos;
    }

    /**
     * The index of the input whose text has this hash, or -1.
     */
    public int getIndexOf(String hash) {
        // Inputs with null text are skipped, and of equal texts the first index wins.
        for (int i = 0; i < sqlInfos.length; i++) {
            if (sqlInfos[i].getSql() != null && SQLUtil.stringToMD5(sqlInfos[i].getSql()).equals(hash)) {
                return i;
            }
        }
        return -1;
    }
}
