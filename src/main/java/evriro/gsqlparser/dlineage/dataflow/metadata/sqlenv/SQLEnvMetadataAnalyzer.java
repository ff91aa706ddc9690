/*
 * Turns a TSQLEnv catalog tree into a dataflow model of tables, views, Oracle packages, procedures
 * and their columns. analyzeMetadata walks catalogs, then schemas, then schema objects. Each table
 * column, package, nested package member and standalone procedure goes to an add helper. Each
 * helper builds a dotted key with joinNames and checks a per-call LinkedHashMap so an entity is
 * created only once, taking its id from the shared ModelBindingManager counter. reset clears those
 * maps first, and sortColumns moves RelationRows columns to the end last.
 */
package evriro.gsqlparser.dlineage.dataflow.metadata.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.metadata.MetadataAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.ModelBindingManager;
import evriro.gsqlparser.dlineage.dataflow.model.xml.column;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.oraclePackage;
import evriro.gsqlparser.dlineage.dataflow.model.xml.procedure;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.util.Pair3;
import evriro.gsqlparser.sqlenv.TSQLCatalog;
import evriro.gsqlparser.sqlenv.TSQLColumn;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLOraclePackage;
import evriro.gsqlparser.sqlenv.TSQLProcedure;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLSchemaObject;
import evriro.gsqlparser.sqlenv.TSQLTable;
import evriro.gsqlparser.util.SQLUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analyzer instance whose lookup maps live across one analyzeMetadata call; the method is
 * synchronized because every call clears and refills the same maps.
 */
public class SQLEnvMetadataAnalyzer implements MetadataAnalyzer<TSQLEnv> {

    //key的生成规则是 server[optional].database[optional].schema[optional].tableName
    private Map<String/*key*/, procedure> procedureMap = new LinkedHashMap<>();
    /**
     * Tables and views keyed by joinNames(server, database, schema, table); a later object with
     * the same key reuses the first entry.
     */
    private Map<String/*key*/, table> tableMap = new LinkedHashMap<>();
    /**
     * Packages keyed the same four-part way as tables, so a second package with an equal key
     * returns the first instance.
     */
    private Map<String/*key*/, oraclePackage> packageMap = new LinkedHashMap<>();
    /**
     * Columns keyed by the table key plus the column name, so a repeated column under the same
     * table is added once.
     */
    private Map<String/*key*/, column> columnMap = new LinkedHashMap<>();
    private EDbVendor vendor;
    /**
     * When true, database, schema, table, package and procedure names are stripped of quotes and
     * lowercased; column names are always stored as given.
     */
    private boolean normalizeNames=false;

    /**
     * The normalization choice is fixed per instance and applies to every later analyzeMetadata
     * call.
     */
    public SQLEnvMetadataAnalyzer(boolean normalizeNames){
        this.normalizeNames=normalizeNames;
    }

    @Override
    public synchronized dataflow analyzeMetadata(EDbVendor vendor, TSQLEnv sqlEnv) {
        // Must run first: stale keys from an earlier call would otherwise make the helpers skip
        // entities and leave this new dataflow empty of them.
        reset(this.vendor);

        dataflow dataflow = new dataflow();

        String defaultServerName = sqlEnv.getDefaultServerName();

        // The vendor reported by the environment wins over the argument; the argument is used only
        // when the environment reports none.
        EDbVendor dbVendor = vendor;

        if (sqlEnv.getDBVendor() != null) {
            dbVendor = sqlEnv.getDBVendor();
        }

        // These two flags decide where catalog and schema names land on each output object and how
        // its name is qualified in the helpers.
        boolean supportCatalog = TSQLEnv.supportCatalog(dbVendor);
        boolean supportSchema = TSQLEnv.supportSchema(dbVendor);

        List<TSQLCatalog> catalogList = sqlEnv.getCatalogList();
        if (catalogList != null) {
            for (int i = 0; i < catalogList.size(); i++) {
                TSQLCatalog catalog = catalogList.get(i);
                String databaseName = catalog.getName();
                List<TSQLSchema> schemaList = catalog.getSchemaList();
                if (schemaList != null) {
                    for (int j = 0; j < schemaList.size(); j++) {
                        TSQLSchema schema = schemaList.get(j);
                        String schemaName = schema.getName();
                        List<TSQLSchemaObject> schemaObjectList = schema.getSchemaObjectList();
                        if (schemaObjectList != null) {
                            for (int k = 0; k < schemaObjectList.size(); k++) {
                                TSQLSchemaObject schemaObject = schemaObjectList.get(k);
                                if (schemaObject instanceof TSQLTable) {
                                    TSQLTable table = (TSQLTable) schemaObject;
                                    String tableName = table.getName();
                                    boolean isView = table.isView();
                                    List<TSQLColumn> columnList = table.getColumnList();
                                    if (columnList != null) {
                                        for (int l = 0; l < columnList.size(); l++) {
                                            TSQLColumn column = columnList.get(l);
                                            String columnName = column.getName();
                                            // Columns without a name are skipped, so a table whose
                                            // columns are all unnamed, or that has none, never
                                            // appears in the output.
                                            if(SQLUtil.isEmpty(columnName)){
                                                continue;
                                            }
                                            // A table entry is created lazily on its first named
                                            // column, then every column is attached to that entry.
                                            addTableColumn(dbVendor,
                                                    supportCatalog,
                                                    supportSchema,
                                                    dataflow,
                                                    defaultServerName,
                                                    databaseName,
                                                    schemaName,
                                                    tableName,
                                                    isView,
                                                    columnName);
                                        }
                                    }
                                }
                                // Separate if checks rather than else-if, so an object matching
                                // more than one type is handled by each matching branch.
                                if (schemaObject instanceof TSQLOraclePackage) {
                                    TSQLOraclePackage pack = (TSQLOraclePackage) schemaObject;
                                    // Returns either a new package or the one already stored under
                                    // the same key, so nested members below attach to the first
                                    // instance.
                                    oraclePackage pkg = addOraclePackage(
                                            dbVendor,
                                            supportCatalog,
                                            supportSchema,
                                            dataflow,
                                            defaultServerName,
                                            databaseName,
                                            schemaName,
                                            pack
                                    );

                                    if (pack.getSchemaObjectList() != null) {
                                        for (TSQLSchemaObject schemaObject2 : pack.getSchemaObjectList()) {
                                            // Members are added with the package as parent, so
                                            // they go into the package's procedure list rather
                                            // than the dataflow's top-level list.
                                            addProcedure(dbVendor
                                                    , supportCatalog
                                                    , supportSchema
                                                    , dataflow
                                                    , defaultServerName
                                                    , databaseName
                                                    , schemaName
                                                    , schemaObject2
                                                    , pkg
                                            );
                                        }
                                    }
                                }
                                if (schemaObject instanceof TSQLProcedure) {
                                    // A null package makes addProcedure put this procedure in the
                                    // dataflow's top-level procedure list.
                                    addProcedure(dbVendor
                                            , supportCatalog
                                            , supportSchema
                                            , dataflow
                                            , defaultServerName
                                            , databaseName
                                            , schemaName
                                            , schemaObject, null);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 对表中的列对象进行排序
        sortColumns(dataflow);

        // Returned after sorting, so within each table and resultset the RelationRows columns come
        // after all others.
        return dataflow;
    }

    /**
     * Creates one procedure entry per key and attaches it either to the given package or to the
     * dataflow; a repeated key is ignored, so the first object seen wins, even if it belongs to a
     * different package.
     */
    private void addProcedure(EDbVendor vendor,
                              boolean supportCatalog,
                              boolean supportSchema,
                              dataflow dataflow,
                              String defaultServerName,
                              String databaseName,
                              String schemaName, TSQLSchemaObject schemaObject, oraclePackage pkg) {
        String procedureName = schemaObject.getName();
        // Example: server srv, database sales, schema dbo, name p1 gives srv.sales.dbo.p1; a null
        // part is appended by StringBuilder as the text null.
        String key = joinNames(defaultServerName, databaseName, schemaName, procedureName);
        if (!procedureMap.containsKey(key)) {
            procedure procedure = new procedure();
            // DEFAULT_SERVER is treated as a placeholder, so only a real server name is copied
            // onto the output.
            if (defaultServerName != null && !"DEFAULT_SERVER".equalsIgnoreCase(defaultServerName)) {
                procedure.setServer(defaultServerName);
            }

            // key = serverName.databaseName.schemaName.tableName
            if (supportCatalog && supportSchema) {
                if (databaseName != null && !"DEFAULT".equalsIgnoreCase(databaseName)) {
                    if(normalizeNames){
                        procedure.setDatabase(SQLUtil.trimColumnStringQuote(databaseName).toLowerCase());
                    }else{
                        procedure.setDatabase(databaseName);
                    }
                 }
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        procedure.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        procedure.setSchema(schemaName);
                    }
                }
            } else if (supportCatalog) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        procedure.setDatabase(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        procedure.setDatabase(schemaName);
                    }
                }
            } else if (supportSchema) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        procedure.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        procedure.setSchema(schemaName);
                    }
                }
            }

            if(normalizeNames){
                procedure.setName(SQLUtil.trimColumnStringQuote(procedureName).toLowerCase());
            }else{
                procedure.setName(procedureName);
            }

            // Qualification runs schema first, then database, so the final name reads
            // database.schema.name; for example sales, dbo and p1 give sales.dbo.p1.
            if (supportSchema) {
                if (!SQLUtil.isEmpty(procedure.getSchema())) {
                    if (!"DEFAULT".equalsIgnoreCase(procedure.getSchema())) {
                        procedure.setName(procedure.getSchema() + "." + procedure.getName());
                    }
                }
            }
            // In the catalog-only case the database field holds the schema name, so schema dbo and
            // name p1 yield dbo.p1.
            if (supportCatalog) {
                if (!SQLUtil.isEmpty(procedure.getDatabase())) {
                    if (!"DEFAULT".equalsIgnoreCase(procedure.getDatabase())) {
                        procedure.setName(procedure.getDatabase() + "." + procedure.getName());
                    }
                }
            }

            // The counter is shared with packages, tables and columns, so ids are unique across
            // all entity kinds but not consecutive per kind.
            procedure.setId(String.valueOf(++ModelBindingManager.get().TABLE_COLUMN_ID));
            // Both halves of the coordinate are the same triple: -1, -1 and the index of the
            // global hash in the global SQL info; nothing is set when there is no global SQL info.
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                procedure.setCoordinate(
                        new Pair3<>(
                                -1L,
                                -1L,
                                ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                                + "," +
                                new Pair3<>(
                                        -1L,
                                        -1L,
                                        ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                );
            }
            // The type string is the enum constant name with every dot substring removed and then
            // lowercased.
            procedure.setType(schemaObject.getDataObjectType().name().replace("dot","").toLowerCase());
            if (pkg != null) {
                pkg.getProcedures().add(procedure);
            } else {
                dataflow.getProcedures().add(procedure);
            }
            // Stored only after being attached, so the map holds exactly the procedures already
            // placed in the model.
            procedureMap.put(key, procedure);
        }
    }

    /**
     * Mirrors addProcedure's naming and id rules for a package, but always returns the stored
     * instance so callers can attach members to it.
     */
    private oraclePackage addOraclePackage(EDbVendor vendor
            , boolean supportCatalog
            , boolean supportSchema
            , dataflow dataflow
            , String defaultServerName
            , String databaseName
            , String schemaName, TSQLOraclePackage pack) {
        String name = pack.getName();
        String key = joinNames(defaultServerName, databaseName, schemaName, name);
        if (!packageMap.containsKey(key)) {
            oraclePackage pkg = new oraclePackage();
            if (defaultServerName != null && !"DEFAULT_SERVER".equalsIgnoreCase(defaultServerName)) {
                pkg.setServer(defaultServerName);
            }

            // key = serverName.databaseName.schemaName.tableName
            if (supportCatalog && supportSchema) {
                if (databaseName != null && !"DEFAULT".equalsIgnoreCase(databaseName)) {
                    if(normalizeNames){
                        pkg.setDatabase(SQLUtil.trimColumnStringQuote(databaseName).toLowerCase());
                    }else{
                        pkg.setDatabase(databaseName);
                    }
                 }
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        pkg.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        pkg.setSchema(schemaName);
                    }
                }
            } else if (supportCatalog) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        pkg.setDatabase(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        pkg.setDatabase(schemaName);
                    }
                }
            } else if (supportSchema) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        pkg.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        pkg.setSchema(schemaName);
                    }
                }
            }

            if(normalizeNames){
                pkg.setName(SQLUtil.trimColumnStringQuote(name).toLowerCase());
            }else{
                pkg.setName(name);
            }

            if (supportSchema) {
                if (!SQLUtil.isEmpty(pkg.getSchema())) {
                    if (!"DEFAULT".equalsIgnoreCase(pkg.getSchema())) {
                        pkg.setName(pkg.getSchema() + "." + pkg.getName());
                    }
                }
            }
            if (supportCatalog) {
                if (!SQLUtil.isEmpty(pkg.getDatabase())) {
                    if (!"DEFAULT".equalsIgnoreCase(pkg.getDatabase())) {
                        // As with procedures, the database prefix is applied after the schema
                        // prefix, giving database.schema.name.
                        pkg.setName(pkg.getDatabase() + "." + pkg.getName());
                    }
                }
            }

            pkg.setId(String.valueOf(++ModelBindingManager.get().TABLE_COLUMN_ID));
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                pkg.setCoordinate(
                        new Pair3<>(
                                -1L,
                                -1L,
                                ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                                + "," +
                                new Pair3<>(
                                        -1L,
                                        -1L,
                                        ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                );
            }
            // Packages are always top-level in the dataflow; only their procedures nest under
            // them.
            dataflow.getPackages().add(pkg);
            packageMap.put(key, pkg);
        }

        // Looking up again covers both paths: the entry just added or the one created by an
        // earlier call with the same key.
        return packageMap.get(key);
    }

    /**
     * Clears all four lookup maps but not the id counter, so ids continue from whatever value the
     * binding manager already holds.
     */
    private void reset(EDbVendor vendor) {
        this.vendor = vendor;
        this.procedureMap.clear();
        this.tableMap.clear();
        this.packageMap.clear();
        this.columnMap.clear();
        // Creates a binding manager only when none is set, so the id increments in the helpers
        // always have an object to work on.
        if (ModelBindingManager.get() == null) {
            ModelBindingManager.set(new ModelBindingManager());
        }
    }

    /**
     * Collections.sort is stable and the comparator returns 0 for ordinary pairs, so ordinary
     * columns keep insertion order while RelationRows columns move behind them; views are not
     * sorted.
     */
    private void sortColumns(dataflow dataflow) {
        if (dataflow.getTables() != null) {
            for (table table : dataflow.getTables()) {
                Collections.sort(table.getColumns(), new Comparator<column>() {
                    @Override
                    public int compare(column first, column second) {
                        // A RelationRows column on the left compares as larger, which pushes it
                        // toward the end of the list.
                        if (first.getName().equalsIgnoreCase("RelationRows")) {
                            return 1;
                        }
                        // A RelationRows column on the right makes the left one smaller, keeping
                        // ordinary columns ahead of it.
                        if (second.getName().equalsIgnoreCase("RelationRows")) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }
        if (dataflow.getResultsets() != null) {
            // Resultsets get the same reordering as tables.
            for (table table : dataflow.getResultsets()) {
                Collections.sort(table.getColumns(), new Comparator<column>() {
                    @Override
                    public int compare(column first, column second) {
                        if (first.getName().equalsIgnoreCase("RelationRows")) {
                            return 1;
                        }
                        if (second.getName().equalsIgnoreCase("RelationRows")) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }
    }

    /**
     * Ensures the table or view entry for the four-part key exists, then adds the column under it
     * once per five-part key.
     */
    private void addTableColumn(EDbVendor vendor,
                                boolean supportCatalog,
                                boolean supportSchema,
                                dataflow dataflow,
                                String defaultServerName,
                                String databaseName,
                                String schemaName,
                                String tableName,
                                boolean isView,
                                String columnName) {
        // 添加表对象
        String tableKey = joinNames(defaultServerName, databaseName, schemaName, tableName);
        // First column of a table builds the entry; later columns of the same table find it in the
        // map and skip this block.
        if (!tableMap.containsKey(tableKey)) {
            table table = new table();
            // The same DEFAULT_SERVER and DEFAULT placeholder rules as for procedures decide which
            // name fields are filled.
            if (defaultServerName != null && !"DEFAULT_SERVER".equalsIgnoreCase(defaultServerName)) {
                table.setServer(defaultServerName);
            }
            // key = serverName.databaseName.schemaName.tableName
            if (supportCatalog && supportSchema) {
                if (databaseName != null && !"DEFAULT".equalsIgnoreCase(databaseName)) {
                    if(normalizeNames){
                        table.setDatabase(SQLUtil.trimColumnStringQuote(databaseName).toLowerCase());
                    }else{
                        table.setDatabase(databaseName);
                    }
                 }
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        table.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        table.setSchema(schemaName);
                    }
                }
            } else if (supportCatalog) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        table.setDatabase(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        table.setDatabase(schemaName);
                    }
                }
            } else if (supportSchema) {
                if (schemaName != null && !"DEFAULT".equalsIgnoreCase(schemaName)) {
                    if(normalizeNames){
                        table.setSchema(SQLUtil.trimColumnStringQuote(schemaName).toLowerCase());
                    }else{
                        table.setSchema(schemaName);
                    }
                }
             }

            if(normalizeNames){
                table.setName(SQLUtil.trimColumnStringQuote(tableName).toLowerCase());
            }else{
                table.setName(tableName);
            }
            // Schema then database prefixes give the table a qualified name such as
            // sales.dbo.orders when both levels are supported.
            if (supportSchema) {
                if (!SQLUtil.isEmpty(table.getSchema())) {
                    if (!"DEFAULT".equalsIgnoreCase(table.getSchema())) {
                        table.setName(table.getSchema() + "." + table.getName());
                    }
                }
            }
            if (supportCatalog) {
                if (!SQLUtil.isEmpty(table.getDatabase())) {
                    if (!"DEFAULT".equalsIgnoreCase(table.getDatabase())) {
                        table.setName(table.getDatabase() + "." + table.getName());
                    }
                }
            }

            // The table takes its id before any of its columns, because the entry is created on
            // the first column's call.
            table.setId(String.valueOf(++ModelBindingManager.get().TABLE_COLUMN_ID));
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                table.setCoordinate(
                        new Pair3<>(
                                -1L,
                                -1L,
                                ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                                + "," +
                                new Pair3<>(
                                        -1L,
                                        -1L,
                                        ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                );
            }
            // The view flag picks both the type text and the list the entry goes into; a key seen
            // first as a view stays a view.
            if (isView) {
                table.setType("view");
                dataflow.getViews().add(table);
            } else {
                table.setType("table");
                dataflow.getTables().add(table);
            }
            tableMap.put(tableKey, table);
        }
        // Fetched again so this works whether the table was just created or made by an earlier
        // column.
        table table = tableMap.get(tableKey);

        // 添加列对象
        String columnKey = joinNames(defaultServerName, databaseName, schemaName, tableName, columnName);
        if (!columnMap.containsKey(columnKey)) {
            column column = new column();
            column.setId(String.valueOf(++ModelBindingManager.get().TABLE_COLUMN_ID));
            column.setName(columnName);
            // RelationRows columns are marked as system-sourced, and sortColumns later moves them
            // behind the table's other columns.
            if ("RelationRows".equalsIgnoreCase(columnName)) {
                column.setSource("system");
            }
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                column.setCoordinate(
                        new Pair3<>(
                                -1L,
                                -1L,
                                ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                                + "," +
                                new Pair3<>(
                                        -1L,
                                        -1L,
                                        ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash())).toString()
                );
            }


            // Columns are appended in the order the environment lists them, which sortColumns
            // keeps apart from moving RelationRows to the end.
            table.getColumns().add(column);
            columnMap.put(columnKey, column);
        }
    }

    /**
     * Joins the parts with dots and no quoting or escaping; for example a, null and c give
     * a.null.c, and a single part comes back unchanged.
     */
    private String joinNames(String...names) {
        StringBuilder keyBuilder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            keyBuilder.append(names[i]);
            if (i < names.length - 1) {
                keyBuilder.append(".");
            }
        }
        return keyBuilder.toString();
    }
}
