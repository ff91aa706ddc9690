/*
 * Copies a parsed TSQLEnv into the SQLEnv model tree. The public entry copies the three defaults,
 * then walks catalogs, schemas, schema objects and columns. At each level it creates a model node,
 * attaches it to its parent and recurses. A null list at any level ends that branch, and the nodes
 * built above it are kept. Only names, the view flag, the table priority and the routine kind are
 * carried over, and schema objects that are not tables, Oracle packages or procedures are dropped.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv;

import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Catalog;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Column;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.OraclePackage;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.SQLEnv;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Schema;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Table;
import evriro.gsqlparser.sqlenv.TSQLCatalog;
import evriro.gsqlparser.sqlenv.TSQLColumn;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLOraclePackage;
import evriro.gsqlparser.sqlenv.TSQLProcedure;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLSchemaObject;
import evriro.gsqlparser.sqlenv.TSQLTable;

import java.util.List;

public class SQLEnvExporter {
    public static SQLEnv exportSQLEnv(TSQLEnv tsqlEnv){
        SQLEnv sqlEnv = new SQLEnv();
        sqlEnv.setDefaultServer(tsqlEnv.getDefaultServerName());
        sqlEnv.setDefaultDatabase(tsqlEnv.getDefaultCatalogName());
        sqlEnv.setDefaultSchema(tsqlEnv.getDefaultSchemaName());
        // With no catalog list, the result still carries the defaults but has no catalogs.
        if(tsqlEnv.getCatalogList() == null) return sqlEnv;
        for(TSQLCatalog tCatalog:tsqlEnv.getCatalogList()){
            exportCatalog(sqlEnv, tCatalog);
        }
        return sqlEnv;
    }

    private static void exportCatalog(SQLEnv sqlEnv, TSQLCatalog tCatalog) {
        Catalog catalog = new Catalog();
        sqlEnv.appendCatalog(catalog);
        catalog.setName(tCatalog.getName());
        List<TSQLSchema> tSchemas = tCatalog.getSchemaList();
        if(tSchemas == null) return;
        for(TSQLSchema tSchema: tSchemas){
            exportSchema(catalog, tSchema);
        }
    }

    private static void exportSchema(Catalog catalog, TSQLSchema tSchema) {
        Schema schema = new Schema();
        schema.setName(tSchema.getName());
        catalog.appendSchema(schema);
        List<TSQLSchemaObject> objects = tSchema.getSchemaObjectList();
        if(objects == null) return;
        for(TSQLSchemaObject object: objects){
            // Each type check stands alone rather than as else-if, and an object matching none of
            // the three is skipped.
            if(object instanceof TSQLTable) exportTable(schema, (TSQLTable)object);
            if(object instanceof TSQLOraclePackage) exportOraclePackage(schema,(TSQLOraclePackage)object);
            if(object instanceof TSQLProcedure) exportProcedure(schema, (TSQLProcedure) object);
        }
    }

    private static void exportProcedure(Schema schema, TSQLProcedure procedure){
        evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Procedure modelProcedure = new evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Procedure();
        schema.appendProcedure(modelProcedure);
        modelProcedure.setName(procedure.getName());
        // The kind is the enum constant name with every "dot" removed, then lowercased; a constant
        // named dotFunction becomes "function", which is the spelling the importer matches
        // case-insensitively.
        modelProcedure.setType(procedure.getDataObjectType().name().replace("dot","").toLowerCase());
    }

    private static void exportOraclePackage(Schema schema, TSQLOraclePackage tsqlOraclePackage) {
        OraclePackage oraclePackage = new OraclePackage();
        schema.appendOraclePackage(oraclePackage);
        oraclePackage.setName(tsqlOraclePackage.getName());
        // Package members come back as generic schema objects, and each one is written as a
        // Procedure with its name and kind, whatever its concrete type.
        List<TSQLSchemaObject> procedures = tsqlOraclePackage.getSchemaObjectList();
        if(procedures == null) return;
        for(TSQLSchemaObject procedure: procedures){
            evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Procedure oprocedure = new evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Procedure();
            oraclePackage.appendProcedure(oprocedure);
            oprocedure.setName(procedure.getName());
            oprocedure.setType(procedure.getDataObjectType().name().replace("dot","").toLowerCase());
        }
    }

    private static void exportTable(Schema schema, TSQLTable tSQLTable){
        Table table = new Table();
        schema.appendTable(table);
        table.setName(tSQLTable.getName());
        // The flag is stored as the text "true" or "false", and the importer turns it back with
        // Boolean.valueOf.
        table.setIsView(String.valueOf(tSQLTable.isView()));
        table.setPriority(tSQLTable.getPriority());
        List<TSQLColumn> tcolumns = tSQLTable.getColumnList();
        if(tcolumns == null) return;
        for(TSQLColumn tcolumn: tcolumns){
            exportColumn(table, tcolumn);
        }
    }

    /**
     * Only the column name is kept; no type or other attribute is exported.
     */
    private static void exportColumn(Table table, TSQLColumn tcolumn){
        Column column = new Column();
        table.appendColumn(column);
        column.setName(tcolumn.getName());
    }
}
