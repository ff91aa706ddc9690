/*
 * Rebuilds a TSQLEnv from the SQLEnv model, the reverse of the exporter. Defaults are copied onto
 * the target env first. Each catalog and schema is then created through the env's factory methods.
 * Each schema is filled with tables and their columns, then Oracle packages with their routines,
 * then standalone routines, in that order. Null lists end their branch, and a null result from
 * catalog, schema or table creation skips only that entry. The target env is changed in place and
 * nothing is returned.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv;

import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Catalog;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Column;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.OraclePackage;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Procedure;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.SQLEnv;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Schema;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.Table;
import evriro.gsqlparser.sqlenv.TSQLCatalog;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLOraclePackage;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLTable;

public class SQLEnvImporter {
    public static void importTSQLEnv(TSQLEnv tsqlEnv, SQLEnv sqlEnv){
        tsqlEnv.setDefaultServerName(sqlEnv.getDefaultServer());
        tsqlEnv.setDefaultCatalogName(sqlEnv.getDefaultDatabase());
        tsqlEnv.setDefaultSchemaName(sqlEnv.getDefaultSchema());
        if(sqlEnv.getCatalogs() == null) return;
        for(Catalog catalog:sqlEnv.getCatalogs()){
            TSQLCatalog tsqlCatalog = tsqlEnv.createSQLCatalog(catalog.getName());
            // A catalog the env declines to create is skipped along with all its schemas.
            if(tsqlCatalog == null) continue;
            importCatalog(tsqlCatalog, catalog);
        }
    }

    private static void importCatalog(TSQLCatalog tsqlCatalog, Catalog catalog) {
        if(catalog.getSchemas() == null) return;
        for(Schema schema:catalog.getSchemas()){
            TSQLSchema tsqlSchema = tsqlCatalog.createSchema(schema.getName());
            if(tsqlSchema == null) continue;
            importTables(tsqlSchema, schema);
            importOraclePackages(tsqlSchema, schema);
            importProcedures(tsqlSchema, schema);
        }
    }

    /**
     * Routines are created by kind, compared without regard to case: "procedure", "function" and
     * "trigger" each map to their own factory call. Any other kind, or a null kind, creates
     * nothing.
     */
    private static void importProcedures(TSQLSchema tsqlSchema, Schema schema){
        if(schema.getProcedures() == null) return;
        for(Procedure procedure:schema.getProcedures()){
            if("procedure".equalsIgnoreCase(procedure.getType())){
                tsqlSchema.createProcedure(procedure.getName());
            }else if("function".equalsIgnoreCase(procedure.getType())){
                tsqlSchema.createFunction(procedure.getName());
            }else if("trigger".equalsIgnoreCase(procedure.getType())){
                tsqlSchema.createTrigger(procedure.getName());
            }
        }
    }

    private static void importOraclePackages(TSQLSchema tsqlSchema, Schema schema){
        if(schema.getOraclePackages() == null) return;
        for(OraclePackage oraclePackage:schema.getOraclePackages()){
            TSQLOraclePackage tsqlOraclePackage = tsqlSchema.createOraclePackage(oraclePackage.getName());
            // A package with no routine list is still created, but left empty.
            if(oraclePackage.getProcedures() == null) continue;
            for(Procedure procedure:oraclePackage.getProcedures()){
                if("procedure".equalsIgnoreCase(procedure.getType())){
                    tsqlOraclePackage.createProcedure(procedure.getName());
                }else if("function".equalsIgnoreCase(procedure.getType())){
                    tsqlOraclePackage.createFunction(procedure.getName());
                }else if("trigger".equalsIgnoreCase(procedure.getType())){
                    tsqlOraclePackage.createTrigger(procedure.getName());
                }
            }
        }
    }

    private static void importTables(TSQLSchema tsqlSchema, Schema schema){
        if(schema.getTables() == null) return;
        for(Table table:schema.getTables()){
            TSQLTable tsqlTable = tsqlSchema.createTable(table.getName());
            if(tsqlTable == null) continue;
            // Boolean.valueOf gives true only for "true" in any case; a null or any other string
            // yields false, so a table with no flag is imported as a plain table.
            tsqlTable.setView(Boolean.valueOf(table.getIsView()));
            // A null priority leaves whatever priority createTable gave the table.
            if(table.getPriority() != null)
                tsqlTable.setPriority(table.getPriority());
            importColumns(tsqlTable, table);
        }
    }

    private static void importColumns(TSQLTable tsqlTable, Table table){
        if(table.getColumns() == null) return;
        for(Column column: table.getColumns()){
            // Columns are added by name only, in list order.
            tsqlTable.addColumn(column.getName());
        }
    }
}
