/*
 * Turns a JSON metadata export whose "createdBy" mentions sqlflow into a dataflow model of tables,
 * views, columns, procedures and packages. analyzeMetadata walks servers, then databases and/or
 * schemas depending on what the server's vendor supports, and hands each object to addTableColumn,
 * addProcedure or getOrCreatePackage. Those helpers share four instance maps keyed by dotted
 * names, so each object is created once per run, and they draw ids from the counter on the current
 * ModelBindingManager. resetState must run before a walk to empty the maps, and sortColumns runs
 * after it to reorder columns.
 */
package evriro.gsqlparser.dlineage.dataflow.metadata.sqlflow;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.metadata.MetadataAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.ModelBindingManager;
import evriro.gsqlparser.dlineage.dataflow.model.xml.column;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.oraclePackage;
import evriro.gsqlparser.dlineage.dataflow.model.xml.procedure;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.util.Pair3;
import evriro.gsqlparser.dlineage.util.XML2Model;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.util.SQLUtil;
import evriro.gsqlparser.util.json.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-run state in its fields, so one instance builds one dataflow at a time;
 * analyzeMetadata is synchronized for that reason.
 */
public class SqlflowMetadataAnalyzer implements MetadataAnalyzer<String> {

    /**
     * Procedures, functions and triggers already created in this run, keyed by joinKey(server,
     * database, schema, name); the key has no package part, so a same-named routine in two
     * packages of one schema is added only once.
     */
    private Map<String, procedure> procedures = new LinkedHashMap<String, procedure>();
    /**
     * Tables and views created in this run, keyed the same way; a view and a table with the same
     * key share one entry, and the first one seen decides its type.
     */
    private Map<String, table> tables = new LinkedHashMap<String, table>();
    /**
     * Packages created in this run, keyed by joinKey(server, database, schema, name); reused for
     * every procedure, function and trigger listed under that package.
     */
    private Map<String, oraclePackage> packages = new LinkedHashMap<String, oraclePackage>();
    /**
     * Columns created in this run, keyed by joinKey(server, database, schema, table, column), so a
     * column repeated under one table is added once.
     */
    private Map<String, column> columns = new LinkedHashMap<String, column>();

    private EDbVendor dbVendor;
    /**
     * Supplies default server, catalog and schema names when the metadata gives none or gives a
     * DEFAULT placeholder; when null, no defaults are applied.
     */
    private TSQLEnv sqlEnv;
    public SqlflowMetadataAnalyzer() {
    }

    /**
     * Use this constructor when names missing from the metadata should fall back to the
     * environment's defaults.
     */
    public SqlflowMetadataAnalyzer(TSQLEnv sqlEnv) {
        this.sqlEnv = sqlEnv;
    }

    /**
     * The vendor argument is only used for servers that carry no "dbVendor" field. Input that
     * lacks a "createdBy" containing "sqlflow" (case-insensitive) yields an empty dataflow, after
     * sortColumns has still run.
     */
    @Override
    public synchronized dataflow analyzeMetadata(EDbVendor vendor, String metadata) {
        // Clears the four maps before parsing so objects from an earlier call are neither reused
        // nor deduplicated against.
        this.resetState(dbVendor);
        dataflow dataflow = new dataflow();
        // Trimming first lets input with leading or trailing whitespace parse; the result is
        // treated as a map of the top-level fields.
        Map object = (Map) JSON.parseObject(metadata.trim());
        if (object.containsKey("createdBy") && ((String) object.get("createdBy")).toLowerCase().indexOf("sqlflow") != -1) {
            List servers = (List) object.get("servers");
            for (int i = 0; i < servers.size(); i++) {
                Map server = (Map) servers.get(i);
                String serverName = (String) server.get("name");
                String serverVendorName = (String) server.get("dbVendor");
                // A server-level "dbVendor" overrides the caller's vendor for that server only;
                // EDbVendor.valueOf needs the exact enum constant name and throws
                // IllegalArgumentException for any other string.
                EDbVendor serverVendor = vendor;
                if (serverVendorName != null) {
                    serverVendor = EDbVendor.valueOf(serverVendorName);
                }
                // These two flags choose the nesting the JSON is read with: servers → databases →
                // schemas, servers → databases, or servers → schemas. A vendor that supports
                // neither level reads nothing from that server.
                boolean containsDatabase = TSQLEnv.supportCatalog(serverVendor);
                boolean containsSchema = TSQLEnv.supportSchema(serverVendor);
                // Missing "databases", "schemas" or "columns" lists are skipped.
                if (containsDatabase && containsSchema) {
                    List databases = (List) server.get("databases");
                    if (databases != null) {
                        for (int j = 0; j < databases.size(); j++) {
                            Map database = (Map) databases.get(j);
                            String databaseName = (String) database.get("name");
                            List schemas = (List) database.get("schemas");
                            if (schemas != null) {
                                for (int k = 0; k < schemas.size(); k++) {
                                    Map schema = (Map) schemas.get(k);
                                    String schemaName = (String) schema.get("name");
                                    List tables = (List) schema.get("tables");
                                    List views = (List) schema.get("views");
                                    // Tables and views are merged into one list; each entry is
                                    // later classified by its own "type" field, not by which list
                                    // it came from, so a "views" entry with no type is stored as a
                                    // table.
                                    List tableObjects = new ArrayList();
                                    if (tables != null) {
                                        tableObjects.addAll(tables);
                                    }
                                    if (views != null) {
                                        tableObjects.addAll(views);
                                    }
                                    for (int m = 0; m < tableObjects.size(); m++) {
                                        Map table = (Map) tableObjects.get(m);
                                        String tableName = (String) table.get("name");
                                        String type = (String) table.get("type");
                                        boolean isView = false;
                                        // The match is case-insensitive and partial; for example
                                        // "VIEW" and "materialized view" both contain "view" and
                                        // become views, while "TABLE" or a missing type becomes a
                                        // table.
                                        if (type != null && type.toLowerCase().indexOf("view") != -1) {
                                            isView = true;
                                        }
                                        List columns = (List) table.get("columns");
                                        // A table with no "columns" list creates nothing at all,
                                        // because the table itself is only created inside
                                        // addTableColumn.
                                        for (int n = 0; columns != null && n < columns.size(); n++) {
                                            Map column = (Map) columns.get(n);
                                            String columnName = (String) column.get("name");
                                            this.addTableColumn(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, schemaName, tableName, isView, columnName);
                                        }
                                    }
                                    // Procedures, functions and triggers all go through
                                    // addProcedure; they differ only in the "type" value copied
                                    // from each entry.
                                    List procedures = (List) schema.get("procedures");
                                    if (procedures != null) {
                                        for (int l = 0; l < procedures.size(); l++) {
                                            Map procedure = (Map) procedures.get(l);
                                            this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, schemaName, procedure, null);
                                        }
                                    }
                                    List functions = (List) schema.get("functions");
                                    if (functions != null) {
                                        for (int l = 0; l < functions.size(); l++) {
                                            Map procedure = (Map) functions.get(l);
                                            this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, schemaName, procedure, null);
                                        }
                                    }
                                    List triggers = (List) schema.get("triggers");
                                    if (triggers != null) {
                                        for (int l = 0; l < triggers.size(); l++) {
                                            Map procedure = (Map) triggers.get(l);
                                            this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, schemaName, procedure, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (containsDatabase) {
                    // Catalog-only branch: tables and routines sit directly under each database,
                    // and the schema argument is passed as null.
                    List databases = (List) server.get("databases");
                    for (int j = 0; databases != null && j < databases.size(); j++) {
                        Map database = (Map) databases.get(j);
                        String databaseName = (String) database.get("name");
                        List tables = (List) database.get("tables");
                        List views = (List) database.get("views");
                        List tableObjects = new ArrayList();
                        if (tables != null) {
                            tableObjects.addAll(tables);
                        }
                        if (views != null) {
                            tableObjects.addAll(views);
                        }
                        for (int k = 0; k < tableObjects.size(); k++) {
                            Map table = (Map) tableObjects.get(k);
                            String tableName = (String) table.get("name");
                            String type = (String) table.get("type");
                            boolean isView = false;
                            if (type != null && type.toLowerCase().indexOf("view") != -1) {
                                isView = true;
                            }
                            List columns = (List) table.get("columns");
                            for (int m = 0; columns != null && m < columns.size(); m++) {
                                Map column = (Map) columns.get(m);
                                String columnName = (String) column.get("name");
                                // With a null schema the key looks like "srv.SALES.null.orders",
                                // because joinKey appends null as the text "null".
                                this.addTableColumn(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, null, tableName, isView, columnName);
                            }
                        }
                        List procedures = (List) database.get("procedures");
                        if (procedures != null) {
                            for (int l = 0; l < procedures.size(); l++) {
                                Map procedure = (Map) procedures.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, null, procedure, null);
                            }
                        }
                        List functions = (List) database.get("functions");
                        if (functions != null) {
                            for (int l = 0; l < functions.size(); l++) {
                                Map procedure = (Map) functions.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, null, procedure, null);
                            }
                        }
                        List triggers = (List) database.get("triggers");
                        if (triggers != null) {
                            for (int l = 0; l < triggers.size(); l++) {
                                Map procedure = (Map) triggers.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, databaseName, null, procedure, null);
                            }
                        }
                    }
                } else if (containsSchema) {
                    // Schema-only branch: the database argument is null, and this is the only
                    // branch that reads "packages".
                    List schemas = (List) server.get("schemas");
                    for (int j = 0; schemas != null && j < schemas.size(); j++) {
                        Map schema = (Map) schemas.get(j);
                        String schemaName = (String) schema.get("name");
                        List tables = (List) schema.get("tables");
                        List views = (List) schema.get("views");
                        List tableObjects = new ArrayList();
                        if (tables != null) {
                            tableObjects.addAll(tables);
                        }
                        if (views != null) {
                            tableObjects.addAll(views);
                        }
                        for (int k = 0; k < tableObjects.size(); k++) {
                            Map table = (Map) tableObjects.get(k);
                            String tableName = (String) table.get("name");
                            String type = (String) table.get("type");
                            boolean isView = false;
                            if (type != null && type.toLowerCase().indexOf("view") != -1) {
                                isView = true;
                            }
                            List columns = (List) table.get("columns");
                            for (int m = 0; columns != null && m < columns.size(); m++) {
                                Map column = (Map) columns.get(m);
                                String columnName = (String) column.get("name");
                                this.addTableColumn(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, tableName, isView, columnName);
                            }
                        }
                        List packages = (List) schema.get("packages");
                        if (packages != null) {
                            for (int l = 0; l < packages.size(); l++) {
                                Map packageMap = (Map) packages.get(l);
                                // The package is created or fetched before its members, so each of
                                // its procedures, functions and triggers can be attached to it.
                                oraclePackage aPackage = this.getOrCreatePackage(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, (String) packageMap.get("name"));
                                List procedures = (List) packageMap.get("procedures");
                                if (procedures != null) {
                                    for (int m = 0; m < procedures.size(); m++) {
                                        Map procedure = (Map) procedures.get(m);
                                        // Passing the package makes addProcedure add the routine
                                        // to that package's list instead of the dataflow's
                                        // top-level procedure list.
                                        this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, aPackage);
                                    }
                                }
                                List functions = (List) packageMap.get("functions");
                                if (functions != null) {
                                    for (int m = 0; m < functions.size(); m++) {
                                        Map procedure = (Map) functions.get(m);
                                        this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, aPackage);
                                    }
                                }
                                List triggers = (List) packageMap.get("triggers");
                                if (triggers != null) {
                                    for (int m = 0; m < triggers.size(); m++) {
                                        Map procedure = (Map) triggers.get(m);
                                        this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, aPackage);
                                    }
                                }
                            }
                        }
                        List procedures = (List) schema.get("procedures");
                        if (procedures != null) {
                            for (int l = 0; l < procedures.size(); l++) {
                                Map procedure = (Map) procedures.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, null);
                            }
                        }
                        List functions = (List) schema.get("functions");
                        if (functions != null) {
                            for (int l = 0; l < functions.size(); l++) {
                                Map procedure = (Map) functions.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, null);
                            }
                        }
                        List triggers = (List) schema.get("triggers");
                        if (triggers != null) {
                            for (int l = 0; l < triggers.size(); l++) {
                                Map procedure = (Map) triggers.get(l);
                                this.addProcedure(serverVendor, containsDatabase, containsSchema, dataflow, serverName, null, schemaName, procedure, null);
                            }
                        }
                    }
                }
            }
        }
        // Runs after every column is added, so "RelationRows" ends up last no matter where it
        // appeared in the JSON.
        this.sortColumns(dataflow);
        return dataflow;
    }

    /**
     * Only the maps and dbVendor are reset; this class never resets the id counter on
     * ModelBindingManager, so ids keep counting up from the manager's current value across calls.
     */
    private void resetState(EDbVendor dbVendor) {
        this.dbVendor = dbVendor;
        this.procedures.clear();
        this.tables.clear();
        this.packages.clear();
        this.columns.clear();
        // Creates a manager only when none is set, because every helper below reads
        // ModelBindingManager.get().TABLE_COLUMN_ID and would fail without one.
        if (ModelBindingManager.get() == null) {
            ModelBindingManager.set(new ModelBindingManager());
        }
    }

    // Moves "RelationRows" columns to the end of each table's column list.
    private void sortColumns(dataflow dataflow) {
        if (dataflow.getTables() != null) {
            for (table table : dataflow.getTables()) {
                // Collections.sort is stable and this comparator returns 0 for two ordinary
                // columns, so those keep their JSON order; for example [RelationRows, id, name]
                // becomes [id, name, RelationRows].
                Collections.sort(table.getColumns(), new Comparator<column>() {
                    @Override
                    public int compare(column o1, column o2) {
                        if (o1.getName().equalsIgnoreCase("RelationRows")) {
                            return 1;
                        } else if (o2.getName().equalsIgnoreCase("RelationRows")) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }

        // The same reordering is applied to result sets held by the dataflow.
        if (dataflow.getResultsets() != null) {
            for (table table : dataflow.getResultsets()) {
                Collections.sort(table.getColumns(), new Comparator<column>() {
                    @Override
                    public int compare(column o1, column o2) {
                        if (o1.getName().equalsIgnoreCase("RelationRows")) {
                            return 1;
                        } else if (o2.getName().equalsIgnoreCase("RelationRows")) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }
    }

    /**
     * Returns the package for the given dotted key, building and registering it on the first
     * request. It fills server, database and schema with the same fallback rules that addProcedure
     * and addTableColumn use.
     */
    private oraclePackage getOrCreatePackage(EDbVendor dbVendor, boolean containsDatabase, boolean containsSchema, dataflow dataflow, String server, String database, String schema, String name) {
        String packageFullName = this.joinKey(server, database, schema, name);
        if (!this.packages.containsKey(packageFullName)) {
            oraclePackage package1 = new oraclePackage();
            // "DEFAULT_SERVER" is treated as no name; the environment's default server is used
            // instead, unless it is missing or is itself that placeholder.
            if (server != null && !"DEFAULT_SERVER".equalsIgnoreCase(server)) {
                package1.setServer(server);
            } else if (this.sqlEnv != null && this.sqlEnv.getDefaultServerName() != null && !"DEFAULT_SERVER".equalsIgnoreCase(this.sqlEnv.getDefaultServerName())) {
                package1.setServer(this.sqlEnv.getDefaultServerName());
            }

            // The database is recorded only when the vendor supports catalogs; "DEFAULT" in the
            // metadata falls back to the environment's default catalog.
            if (containsDatabase && database != null && !"DEFAULT".equalsIgnoreCase(database)) {
                package1.setDatabase(database);
            } else if (containsDatabase && this.sqlEnv != null && this.sqlEnv.getDefaultCatalogName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultCatalogName())) {
                package1.setDatabase(this.sqlEnv.getDefaultCatalogName());
            }

            if (containsSchema && schema != null && !"DEFAULT".equalsIgnoreCase(schema)) {
                package1.setSchema(schema);
            } else if (containsSchema && this.sqlEnv != null && this.sqlEnv.getDefaultSchemaName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultSchemaName())) {
                package1.setSchema(this.sqlEnv.getDefaultSchemaName());
            }

            // The display name is qualified from the inside out. Schema "HR", database "SALES" and
            // name "PKG" give "HR.PKG" and then "SALES.HR.PKG"; with a schema only, the result is
            // "HR.PKG".
            package1.setName(name);
            if (containsSchema && !SQLUtil.isEmpty(package1.getSchema()) && !"DEFAULT".equalsIgnoreCase(package1.getSchema())) {
                package1.setName(package1.getSchema() + "." + package1.getName());
            }

            if (containsDatabase && !SQLUtil.isEmpty(package1.getDatabase()) && !"DEFAULT".equalsIgnoreCase(package1.getDatabase())) {
                package1.setName(package1.getDatabase() + "." + package1.getName());
            }

            // Pre-increments the shared counter, so the new id is one above the previous value;
            // tables, columns, procedures and packages all draw from this one sequence.
            package1.setId(String.valueOf(ModelBindingManager.get().TABLE_COLUMN_ID += 1L));
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                // Set only when global SQL info is present. The coordinate is the same Pair3
                // string, with -1 in its first two fields and the index of the global hash in the
                // third, written twice and joined by a comma.
                package1.setCoordinate((new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString() + "," + (new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString());
            }

            dataflow.getPackages().add(package1);
            this.packages.put(packageFullName, package1);
        }

        return this.packages.get(packageFullName);
    }

    /**
     * Creates a procedure, function or trigger once per dotted key and attaches it either to the
     * given package or to the dataflow; a later entry with the same key is ignored.
     */
    private void addProcedure(EDbVendor dbVendor, boolean containsDatabase, boolean containsSchema, dataflow dataflow, String server, String database, String schema, Map procedureMap, oraclePackage oraclePackage) {
        String procedureName = (String) procedureMap.get("name");
        // The key uses the raw server, database and schema arguments, not the defaulted values
        // stored on the object, so two entries differing only by a placeholder name get separate
        // keys.
        String procedureFullName = this.joinKey(server, database, schema, procedureName);
        if (!this.procedures.containsKey(procedureFullName)) {
            procedure procedure = new procedure();
            if (server != null && !"DEFAULT_SERVER".equalsIgnoreCase(server)) {
                procedure.setServer(server);
            } else if (this.sqlEnv != null && this.sqlEnv.getDefaultServerName() != null && !"DEFAULT_SERVER".equalsIgnoreCase(this.sqlEnv.getDefaultServerName())) {
                procedure.setServer(this.sqlEnv.getDefaultServerName());
            }

            if (containsDatabase && database != null && !"DEFAULT".equalsIgnoreCase(database)) {
                procedure.setDatabase(database);
            } else if (containsDatabase && this.sqlEnv != null && this.sqlEnv.getDefaultCatalogName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultCatalogName())) {
                procedure.setDatabase(this.sqlEnv.getDefaultCatalogName());
            }

            if (containsSchema && schema != null && !"DEFAULT".equalsIgnoreCase(schema)) {
                procedure.setSchema(schema);
            } else if (containsSchema && this.sqlEnv != null && this.sqlEnv.getDefaultSchemaName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultSchemaName())) {
                procedure.setSchema(this.sqlEnv.getDefaultSchemaName());
            }

            // Name qualification follows the same schema-then-database order as
            // getOrCreatePackage, e.g. "dbo.load" becomes "SALES.dbo.load".
            procedure.setName(procedureName);
            if (containsSchema && !SQLUtil.isEmpty(procedure.getSchema()) && !"DEFAULT".equalsIgnoreCase(procedure.getSchema())) {
                procedure.setName(procedure.getSchema() + "." + procedure.getName());
            }

            if (containsDatabase && !SQLUtil.isEmpty(procedure.getDatabase()) && !"DEFAULT".equalsIgnoreCase(procedure.getDatabase())) {
                procedure.setName(procedure.getDatabase() + "." + procedure.getName());
            }

            procedure.setId(String.valueOf(ModelBindingManager.get().TABLE_COLUMN_ID += 1L));
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                procedure.setCoordinate((new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString() + "," + (new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString());
            }

            // The "type" value is copied as given, which is what tells procedures, functions and
            // triggers apart in the output.
            procedure.setType((String) procedureMap.get("type"));
            if (oraclePackage != null) {
                oraclePackage.getProcedures().add(procedure);
            } else {
                dataflow.getProcedures().add(procedure);
            }

            this.procedures.put(procedureFullName, procedure);
        }

    }

    /**
     * Ensures the table exists, then adds one column to it; each call contributes a single column,
     * and the table is built on the first call for its key.
     */
    private void addTableColumn(EDbVendor dbVendor, boolean containsDatabase, boolean containsSchema, dataflow dataflow, String server, String database, String schema, String table, boolean isView, String column) {
        String tableFullName = this.joinKey(server, database, schema, table);
        // Table creation mirrors addProcedure: defaulted server, database and schema, a qualified
        // name, a fresh id and an optional coordinate.
        if (!this.tables.containsKey(tableFullName)) {
            table table1 = new table();
            if (server != null && !"DEFAULT_SERVER".equalsIgnoreCase(server)) {
                table1.setServer(server);
            } else if (this.sqlEnv != null && this.sqlEnv.getDefaultServerName() != null && !"DEFAULT_SERVER".equalsIgnoreCase(this.sqlEnv.getDefaultServerName())) {
                table1.setServer(this.sqlEnv.getDefaultServerName());
            }

            if (containsDatabase && database != null && !"DEFAULT".equalsIgnoreCase(database)) {
                table1.setDatabase(database);
            } else if (containsDatabase && this.sqlEnv != null && this.sqlEnv.getDefaultCatalogName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultCatalogName())) {
                table1.setDatabase(this.sqlEnv.getDefaultCatalogName());
            }

            if (containsSchema && schema != null && !"DEFAULT".equalsIgnoreCase(schema)) {
                table1.setSchema(schema);
            } else if (containsSchema && this.sqlEnv != null && this.sqlEnv.getDefaultSchemaName() != null && !"DEFAULT".equalsIgnoreCase(this.sqlEnv.getDefaultSchemaName())) {
                table1.setSchema(this.sqlEnv.getDefaultSchemaName());
            }

            table1.setName(table);
            if (containsSchema && !SQLUtil.isEmpty(table1.getSchema()) && !"DEFAULT".equalsIgnoreCase(table1.getSchema())) {
                table1.setName(table1.getSchema() + "." + table1.getName());
            }

            if (containsDatabase && !SQLUtil.isEmpty(table1.getDatabase()) && !"DEFAULT".equalsIgnoreCase(table1.getDatabase())) {
                table1.setName(table1.getDatabase() + "." + table1.getName());
            }

            table1.setId(String.valueOf(ModelBindingManager.get().TABLE_COLUMN_ID += 1L));
            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                table1.setCoordinate((new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString() + "," + (new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString());
            }

            // Views and tables go to separate dataflow lists, and the type string written here
            // matches that choice.
            if (isView) {
                table1.setType("view");
                dataflow.getViews().add(table1);
            } else {
                table1.setType("table");
                dataflow.getTables().add(table1);
            }

            this.tables.put(tableFullName, table1);
        }

        // Looked up again so that both a newly created table and an existing one get the column.
        table tableModel = this.tables.get(tableFullName);
        // The column key extends the table key; for example "srv.SALES.dbo.orders.id" keeps "id"
        // under different tables apart.
        String columnFullName = this.joinKey(server, database, schema, table, column);
        if (!this.columns.containsKey(columnFullName)) {
            column column1 = new column();
            // Columns draw from the same id counter as tables, so a table's columns get ids after
            // the table's own id.
            column1.setId(String.valueOf(ModelBindingManager.get().TABLE_COLUMN_ID += 1L));
            column1.setName(column);
            // A column named RelationRows, in any case, is marked with source "system";
            // sortColumns later moves it to the end of its table.
            if ("RelationRows".equalsIgnoreCase(column)) {
                column1.setSource("system");
            }

            if (ModelBindingManager.getGlobalSqlInfo() != null) {
                column1.setCoordinate((new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString() + "," + (new Pair3(-1L, -1L, ModelBindingManager.getGlobalSqlInfo().getIndexOf(ModelBindingManager.getGlobalHash()))).toString());
            }

            tableModel.getColumns().add(column1);
            this.columns.put(columnFullName, column1);
        }

    }

    /**
     * Joins the parts with "."; a null part appears as "null", so keys stay distinct by position,
     * e.g. ("a", null, "b") gives "a.null.b".
     */
    private String joinKey(String... key) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < key.length; i++) {
            builder.append(key[i]);
            if (i < key.length - 1) {
                builder.append(".");
            }
        }

        return builder.toString();
    }

    /**
     * Runs the analyzer with the Oracle vendor on a metadata JSON file read from disk, and prints
     * the resulting dataflow as XML through XML2Model.saveXML.
     */
    public static void main(String[] args) {
        dataflow dataflow = (new SqlflowMetadataAnalyzer()).analyzeMetadata(EDbVendor.dbvoracle, SQLUtil.getFileContent(new File("C:\\Users\\sampleuser\\Downloads\\metadata (9).json")));
        System.out.println(XML2Model.saveXML(dataflow));
    }
}
