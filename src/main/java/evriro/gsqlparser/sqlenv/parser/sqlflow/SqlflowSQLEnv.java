/*
 * Builds a SQL environment from a nested configuration map, creating catalogs, schemas, tables
 * with columns, packages and routines. The constructor sets default names and stores the map, then
 * initSQLEnv walks the map once, guarded by a flag. Whether the vendor supports catalogs and
 * schemas decides how the databases and schemas lists map onto catalogs and schemas. For each
 * schema, createTables, createPackages and createRoutines run in that order.
 */
package evriro.gsqlparser.sqlenv.parser.sqlflow;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.sqlenv.TSQLCatalog;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLOraclePackage;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLTable;
import evriro.gsqlparser.sqlenv.parser.sqldep.MultipleSQLDepSQLEnv;
import evriro.gsqlparser.util.SQLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SqlflowSQLEnv extends TSQLEnv {

    /**
     * An untyped tree of maps and lists read by initSQLEnv, with top-level keys dbVendor, name,
     * databases and schemas.
     */
    private Map config;
    private Boolean initialized = false;

    public SqlflowSQLEnv(
            String serverName,
            String catalogName,
            String schemaName,
            EDbVendor pDBVendor,
            Map m) {
        super(pDBVendor);

        // Empty values, and the placeholders "DEFAULT_SERVER" and "DEFAULT", keep the inherited
        // defaults.
        if (!SQLUtil.isEmpty(serverName)
                && !serverName.equals("DEFAULT_SERVER"))
            setDefaultServerName(serverName);
        if (!SQLUtil.isEmpty(catalogName)
                && !catalogName.equals("DEFAULT"))
            setDefaultCatalogName(catalogName);
        if (!SQLUtil.isEmpty(schemaName)
                && !schemaName.equals("DEFAULT"))
            setDefaultSchemaName(schemaName);

        this.config = m;
        initSQLEnv();
    }

    @Override
    public void initSQLEnv() {
        synchronized (this.initialized) {
            // Returns at once on every call after the first.
            if (this.initialized) {
                return;
            }
            String dbVendor = (String)this.config.get("dbVendor");

            // A non-empty name in the config overrides any server name given to the constructor.
            if (!SQLUtil.isEmpty((String)this.config.get("name"))) {
                setDefaultServerName((String)this.config.get("name"));
            }

            EDbVendor vendor = getDBVendor();

            // valueOf throws IllegalArgumentException for an unknown name, and this happens before
            // the try block, so that exception leaves the method instead of being logged. The
            // vendor chosen here only picks the layout below; it is not stored.
            if (dbVendor != null) {
                vendor = EDbVendor.valueOf(dbVendor);
            }

            boolean bCatalogEnabled = supportCatalog(vendor);
            boolean bSchemaEnabled = supportSchema(vendor);

            try {
                // With both catalog and schema support, databases[i].name names the catalog and
                // its schemas list gives the schemas. A database without a schemas list creates
                // nothing, not even its catalog.
                if ((bCatalogEnabled) && (bSchemaEnabled)) {
                    List list = (List)this.config.get("databases");
                    if (list != null)
                        for (int i = 0; i < list.size(); ++i) {
                            Map m = (Map)list.get(i);
                            String dbName = (String)m.get("name");
                            List schemaList = (List)m.get("schemas");
                            if (schemaList != null) {
                                TSQLCatalog catalog = getSQLCatalog(dbName, true);
                                for (int j = 0; j < schemaList.size(); ++j) {
                                    Map schemaMap = (Map)schemaList.get(j);
                                    TSQLSchema schema = catalog.getSchema((String)schemaMap
                                            .get("name"), true);
                                    createTables(schemaMap, schema);
                                    createPackages(schemaMap, schema);
                                    createRoutines(schemaMap, schema, null);
                                }
                            }
                        }
                } else if (bCatalogEnabled) {
                    List list = (List)this.config.get("databases");
                    if (list != null)
                        for (int i = 0; i < list.size(); ++i) {
                            Map m = (Map)list.get(i);
                            String dbName = (String)m.get("name");
                            TSQLCatalog catalog = getSQLCatalog("DEFAULT", true);
                            TSQLSchema schema = catalog.getSchema(dbName, true);
                            createTables(m, schema);
                            createPackages(m, schema);
                            createRoutines(m, schema, null);
                        }
                } else if (bSchemaEnabled) {
                    List list = (List)this.config.get("schemas");
                    if (list != null) {
                        for (int i = 0; i < list.size(); ++i) {
                            Map m = (Map)list.get(i);
                            String schemaName = (String)m.get("name");
                            TSQLCatalog catalog = getSQLCatalog("DEFAULT", true);
                            TSQLSchema schema = catalog.getSchema(schemaName, true);
                            createTables(m, schema);
                            createPackages(m, schema);
                            createRoutines(m, schema, null);
                        }
                    }
                }

            }
            catch (Exception e)
            {
                // A runtime failure from an unexpected map shape, such as a ClassCastException, is
                // logged as a warning and ends the walk, keeping whatever was built so far.
                Logger.getLogger(MultipleSQLDepSQLEnv.class.getName()).log(Level.WARNING, "Parse json failed.", e);
            }
            // The flag is set even after a caught failure, so a later call never retries the load.
            this.initialized = true;
        }
    }

    /**
     * Tables and views are merged into one list and all created with priority 3. Only an entry's
     * type field containing "view", in any letter case, marks it as a view, whichever list the
     * entry came from.
     */
    private void createTables(Map m, TSQLSchema schema) {
        List list = (List)m.get("tables");
        List viewList = (List)m.get("views");
        List allList = new ArrayList();
        if (list != null) allList.addAll(list);
        if (viewList != null) allList.addAll(viewList);

        for (int j = 0; j < allList.size(); ++j)
        {
            Map tableMap = (Map)allList.get(j);
            TSQLTable table = schema.createTable((String)tableMap.get("name"), 3);
            String type = (String)tableMap.get("type");
            if ((type != null) && (type.toLowerCase().indexOf("view") != -1)) {
                table.setView(true);
            }
            List columnList = (List)tableMap.get("columns");
            if (columnList != null) {
                for (int k = 0; k < columnList.size(); ++k)
                    table.addColumn((String)((Map)columnList.get(k)).get("name"));
            }
        }
    }

    /**
     * Each listed package is created in the schema, and then its own procedures, functions and
     * triggers are created through it.
     */
    private void createPackages(Map m, TSQLSchema schema) {
        List packageList = (List)m.get("packages");
        List allPackageList = new ArrayList();
        if (packageList != null) allPackageList.addAll(packageList);

        for (int j = 0; j < allPackageList.size(); ++j)
        {
            Map packageMap = (Map)allPackageList.get(j);
            TSQLOraclePackage aPackage = schema.createOraclePackage((String)packageMap.get("name"));
            createRoutines(packageMap, schema, aPackage);
        }
    }

    /**
     * With a null package, routines are created at schema level; otherwise each is created through
     * the package and linked to it. Only the name of each entry is read.
     */
    private void createRoutines(Map m, TSQLSchema schema, TSQLOraclePackage aPackage) {
        if (m.containsKey("procedures")) {
            List procedureList = (List)m.get("procedures");
            for (Map routineMap : (List<Map>) procedureList) {
                String name = (String)routineMap.get("name");
                if (aPackage != null) {
                    aPackage.createProcedure(name);
                } else {
                    schema.createProcedure(name);
                }
            }
        }
        if (m.containsKey("functions")) {
            List functionList = (List)m.get("functions");
            for (Map routineMap : (List<Map>) functionList) {
                String name = (String)routineMap.get("name");
                if (aPackage != null) {
                    aPackage.createFunction(name);
                } else {
                    schema.createFunction(name);
                }
            }
        }
        if (m.containsKey("triggers")) {
            List triggerList = (List)m.get("triggers");
            for (Map routineMap : (List<Map>) triggerList) {
                String name = (String)routineMap.get("name");
                if (aPackage != null) {
                    aPackage.createTrigger(name);
                } else {
                    schema.createTrigger(name);
                }
            }
        }
    }
}
