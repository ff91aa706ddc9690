/*
 * Holds the per-thread context of a lineage run: the current manager, and the run's hash, schema,
 * database, option, statement stack, SQL env and inputs, each in its own ThreadLocal. A manager
 * carries one id counter and a table of procedures by name. Procedure reads the current manager in
 * its constructor to take an id and bind itself, so set must be called on that thread first. These
 * values stay on the thread until they are set again.
 */
package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.sqlenv.TSQLEnv;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The state of one analysis: the id counter and the procedures by name. The current manager and
 * the globals of a run belong to the thread that runs it; the caller sets them.
 */
public class ModelBindingManager {

    /**
     * On a thread where set was never called, get returns null, as a fresh ThreadLocal does.
     */
    private static final ThreadLocal<ModelBindingManager> current = new ThreadLocal<ModelBindingManager>();
    /**
     * The globals are independent of the current manager: setting a new manager leaves them as
     * they were, and the reverse.
     */
    private static final ThreadLocal<String> globalHash = new ThreadLocal<String>();
    private static final ThreadLocal<String> globalSchema = new ThreadLocal<String>();
    private static final ThreadLocal<String> globalDatabase = new ThreadLocal<String>();
    private static final ThreadLocal<Option> globalOption = new ThreadLocal<Option>();
    private static final ThreadLocal<Stack<TCustomSqlStatement>> globalStmtStack = new ThreadLocal<Stack<TCustomSqlStatement>>();
    private static final ThreadLocal<TSQLEnv> globalSQLEnv = new ThreadLocal<TSQLEnv>();
    private static final ThreadLocal<SqlInfos> globalSqlInfo = new ThreadLocal<SqlInfos>();

    /**
     * The one id counter of every node, column, relationship and process of this manager.
     */
    public long TABLE_COLUMN_ID = 0;

    /**
     * Lookups match the exact key string, so a name is found only if it was normalized the same
     * way as the keys Procedure binds.
     */
    private Map<String, Procedure> procedures = new HashMap<String, Procedure>();

    public static ModelBindingManager get() {
        return current.get();
    }

    public static void set(ModelBindingManager manager) {
        current.set(manager);
    }

    public Procedure getProcedureByName(String name) {
        return procedures.get(name);
    }

    /**
     * A later procedure bound under the same key replaces the earlier one.
     */
    void bindProcedure(String name, Procedure procedure) {
        procedures.put(name, procedure);
    }

    public static String getGlobalHash() {
        return globalHash.get();
    }

    public static void setGlobalHash(String hash) {
        globalHash.set(hash);
    }

    public static String getGlobalSchema() {
        return globalSchema.get();
    }

    public static void setGlobalSchema(String schema) {
        globalSchema.set(schema);
    }

    public static String getGlobalDatabase() {
        return globalDatabase.get();
    }

    public static void setGlobalDatabase(String database) {
        globalDatabase.set(database);
    }

    public static Option getGlobalOption() {
        return globalOption.get();
    }

    public static void setGlobalOption(Option option) {
        globalOption.set(option);
    }

    public static Stack<TCustomSqlStatement> getGlobalStmtStack() {
        return globalStmtStack.get();
    }

    public static void setGlobalStmtStack(Stack<TCustomSqlStatement> stack) {
        globalStmtStack.set(stack);
    }

    public static TSQLEnv getGlobalSQLEnv() {
        return globalSQLEnv.get();
    }

    public static void setGlobalSQLEnv(TSQLEnv sqlEnv) {
        globalSQLEnv.set(sqlEnv);
    }

    public static SqlInfos getGlobalSqlInfo() {
        return globalSqlInfo.get();
    }

    public static void setGlobalSqlInfo(SqlInfos sqlInfos) {
        globalSqlInfo.set(sqlInfos);
    }
}
