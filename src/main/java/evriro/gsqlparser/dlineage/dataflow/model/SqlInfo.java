package evriro.gsqlparser.dlineage.dataflow.model;

/**
 * One SQL input: its text, or the name of the file that holds it.
 */
public class SqlInfo {

    /**
     * SqlInfos matches inputs by this text only; an input with just a file name is never found by
     * hash.
     */
    private String sql;
    private String fileName;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
