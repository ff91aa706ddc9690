/*
 * Builds TSQLEnv metadata from a batch of SQL or JSON inputs in parallel and merges the results.
 * Each SqlInfo is parsed on a worker thread, first as JSON metadata and, when that fails, as DDL
 * through the single-string parseSQLEnv. Results gather in a shared list, and the caller waits on
 * a latch before grouping them by default server name. Each group is folded into its first env by
 * mergeSQLEnv and the static merge helpers, which copy catalogs, schemas, tables and columns.
 * Inputs that parse as JSON are also recorded in metadataInfos for callers to read afterwards.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.model.SqlInfo;
import evriro.gsqlparser.sqlenv.TDDLSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLCatalog;
import evriro.gsqlparser.sqlenv.TSQLColumn;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLSchemaObject;
import evriro.gsqlparser.sqlenv.TSQLTable;
import evriro.gsqlparser.sqlenv.parser.TJSONSQLEnvParser;
import evriro.gsqlparser.sqlenv.parser.TSQLEnvParser;
import evriro.gsqlparser.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class SQLEnvParser implements TSQLEnvParser {
    /**
     * Optional base env handed to every DDL parse; the three-argument constructor leaves it null.
     */
    private TSQLEnv env;
    private String serverName;
    private String databaseName;
    private String schemaName;
    /**
     * A copy-on-write list, because worker threads append to it concurrently.
     */
    private List<SqlInfo> metadataInfos = new CopyOnWriteArrayList<>();

    public SQLEnvParser(TSQLEnv env, String serverName, String databaseName, String schemaName) {
        this.env = env;
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.schemaName = schemaName;
    }

    public SQLEnvParser(String serverName, String databaseName, String schemaName) {
        this.env = null;
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.schemaName = schemaName;
    }

    public TSQLEnv[] parseSQLEnv(EDbVendor vendor, SqlInfo[] sqlInfos) {
        // Null or empty input returns null rather than an empty array.
        if(sqlInfos == null || sqlInfos.length == 0) return null;
        //每条sqlInfo作为一个任务提交到线程池
        CountDownLatch latch = new CountDownLatch(sqlInfos.length);
        List<TSQLEnv> envList = new ArrayList<>();
        // The pool size is the smaller of cores/4 + 2 and the input count. With 16 cores and 10
        // inputs that is 6 threads; with 16 cores and 3 inputs it is 3. It is never below 1 here,
        // because the input is non-empty.
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() / 4 + 2 < sqlInfos.length? Runtime.getRuntime().availableProcessors() / 4 + 2 : sqlInfos.length);
        for(int i = 0; i < sqlInfos.length; i++){
            SqlInfo sqlInfo = sqlInfos[i];
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sql = sqlInfo.getSql();
                        // Inline SQL wins, and the file is read only when the SQL is empty and the
                        // named file exists.
                        if(SQLUtil.isEmpty(sql) && sqlInfo.getFileName() != null && new File(sqlInfo.getFileName()).exists()){
                            sql = SQLUtil.getFileContent(sqlInfo.getFileName());
                        }
                        TSQLEnv[] envs = new TJSONSQLEnvParser(serverName, databaseName, schemaName).parseSQLEnv(vendor, sql);
                        if(envs == null){
                            //json解析失败，改用DDL解析
                            envs = parseSQLEnv(vendor, sql);
                        }else{
                            // Only inputs that JSON parsing accepted are recorded as metadata;
                            // DDL-parsed inputs are not.
                            metadataInfos.add(sqlInfo);
                        }
                        // envList is a plain ArrayList, so appends from the workers are serialized
                        // on it.
                        synchronized (envList) {
                            if (envs != null)
                                envList.addAll(Arrays.asList(envs));
                        }
                    }finally {
                        // Counting down in finally lets the wait end even when a task throws; such
                        // an exception stays inside the task's Future, and that input adds no env.
                        latch.countDown();
                    }
                }
            });
        }
        try {
            // If interrupted, the stack trace is printed, the workers are stopped, the interrupt
            // is kept and null is returned, with nothing merged.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            threadPool.shutdownNow();
            Thread.currentThread().interrupt();
            return null;
        }
        // All tasks have counted down by this point, so shutdown only lets the idle threads end.
        threadPool.shutdown();

        //将env按defaultServerName进行分组，每组env进行合并，并添加到envlist中
        Map<String, List<TSQLEnv>> defaultServerNameEnvsMap = new HashMap<>();
        for(TSQLEnv env: envList){
            String serverName = env.getDefaultServerName();
            // Envs with no default server share the "DEFAULT_SERVER" group.
            if(serverName == null) serverName = "DEFAULT_SERVER";
            if(!defaultServerNameEnvsMap.containsKey(serverName)){
                defaultServerNameEnvsMap.put(serverName, new ArrayList<>());
            }
            defaultServerNameEnvsMap.get(serverName).add(env);
        }
        List<TSQLEnv> envs = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order of the returned envs is not fixed.
        // If no input produced an env, the result is an empty array.
        for(String serverName: defaultServerNameEnvsMap.keySet()){
            List<TSQLEnv> envList1 = defaultServerNameEnvsMap.get(serverName);
            TSQLEnv env = mergeSQLEnv(envList1);
            envs.add(env);
        }
        return envs.toArray(new TSQLEnv[0]);
    }

    /**
     * Merges by changing and returning the first env in the list; the later envs are only read. An
     * empty list gives null.
     */
    public static TSQLEnv mergeSQLEnv(List<TSQLEnv> envList){
        if(envList.size() == 0) return null;
        TSQLEnv env = envList.get(0);
        for(int i = 1; i < envList.size(); i++){
            TSQLEnv env1 = envList.get(i);
            // The first env takes a later env's server name only while its own is empty or the
            // "DEFAULT_SERVER" placeholder, so the first real name found wins.
            if((SQLUtil.isEmpty(env.getDefaultServerName()) || env.getDefaultServerName().equals("DEFAULT_SERVER")) && !SQLUtil.isEmpty(env1.getDefaultServerName()) && !env1.getDefaultServerName().equals("DEFAULT_SERVER"))
                env.setDefaultServerName(env1.getDefaultServerName());
            if(env1.getCatalogList() != null){
                for(int j = 0; j < env1.getCatalogList().size(); j++){
                    mergeCatalog(env, env1.getCatalogList().get(j));
                }
            }
        }
        return env;
    }

    private static void mergeCatalog(TSQLEnv env, TSQLCatalog catalog){
        // The catalog is looked up by name in the target env with the flag true, and every schema
        // of the incoming catalog is merged into that result.
        TSQLCatalog sqlCatalog = env.getSQLCatalog(catalog.getName(), true);
        if(catalog.getSchemaList() != null){
            List<TSQLSchema> schemaList = catalog.getSchemaList();
            for(int j = 0; j < schemaList.size(); j++){
                TSQLSchema schema = schemaList.get(j);
                mergeSchema(sqlCatalog, schema);
            }
        }
    }

    private static void mergeSchema(TSQLCatalog catalog, TSQLSchema schema){
        TSQLSchema tsqlSchema = catalog.getSchema(schema.getName(), true);
        if(schema.getSchemaObjectList() != null){
            List<TSQLSchemaObject> schemaObjectList = schema.getSchemaObjectList();
            for(int j = 0; j < schemaObjectList.size(); j++){
                TSQLSchemaObject schemaObject = schemaObjectList.get(j);
                mergeSchemaObject(tsqlSchema, schemaObject);
            }
        }
    }

    /**
     * Only tables are merged; packages, procedures and other schema objects from later envs are
     * not copied.
     */
    private static void mergeSchemaObject(TSQLSchema schema, TSQLSchemaObject schemaObject){
        if(schemaObject instanceof TSQLTable){
            TSQLTable table = (TSQLTable)schemaObject;
            // The match is by qualified name across the whole target env, not only within this
            // schema.
            TSQLTable sqlTable = schema.getSqlEnv().searchTable(schemaObject.getQualifiedName());
            if(sqlTable == null) {
                sqlTable = schema.createTable(schemaObject.getName(), schemaObject.getPriority());
                sqlTable.setView(table.isView());
            }else{
                // An existing table keeps the higher priority: existing 1 with incoming 3 gives 3,
                // while incoming 0 leaves 1. The view flag of an existing table is left unchanged.
                if(schemaObject.getPriority() > sqlTable.getPriority()){
                    sqlTable.setPriority(schemaObject.getPriority());
                }
            }
            List<TSQLColumn> columnList = table.getColumnList();
            if(columnList != null){
                for(int j = 0; j < columnList.size(); j++){
                    TSQLColumn column = columnList.get(j);
                    // Columns are added by name to both new and existing tables.
                    sqlTable.addColumn(column.getName());
                }
            }
        }
    }

    public List<SqlInfo> getMetadataInfos() {
        return metadataInfos;
    }

    public void setMetadataInfos(List<SqlInfo> metadataInfos) {
        this.metadataInfos = metadataInfos;
    }

    @Override
    public TSQLEnv[] parseSQLEnv(EDbVendor vendor, String sql) {
        TDDLSQLEnv sqlEnv = new TDDLSQLEnv(serverName, databaseName, schemaName, env, vendor, sql);
        sqlEnv.initSQLEnv();
        if(sqlEnv.isInit())
            return new TSQLEnv[]{sqlEnv};
        else
            return null;
    }
}
