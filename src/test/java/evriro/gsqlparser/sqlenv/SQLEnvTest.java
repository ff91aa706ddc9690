/*
 * Checks the in-memory catalog model, TSQLEnv with catalogs, schemas, tables, views, routines and
 * Oracle packages, built from sqlflow metadata JSON by SqlflowSQLEnv or by direct create calls. It
 * also holds helpers shared with the other env tests: server picks one server entry from the
 * metadata.json resource, emptyEnv gives an env whose initSQLEnv does nothing, and describe turns
 * an env into sorted lines so whole envs compare with one assertEquals. The tests cover per-vendor
 * name normalization, de-duplication of objects and columns, priority updates and export to XML or
 * zip and back.
 */
package evriro.gsqlparser.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.SQLEnvExporter;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.SQLEnvImporter;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.model.SQLEnv;
import evriro.gsqlparser.dlineage.util.XML2Model;
import evriro.gsqlparser.sqlenv.parser.sqlflow.SqlflowSQLEnv;
import evriro.gsqlparser.util.SQLUtil;
import evriro.gsqlparser.util.json.JSON;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class SQLEnvTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so exported files don't
     * outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The server entry of src/test/resources/metadata.json at that index. */
    public static Map server(int index) {
        // Reads and parses the whole file on every call; index follows the order of the servers
        // array, and an index past its end throws from List.get.
        Map json = (Map) JSON.parseObject(SQLUtil.getFileContent("src/test/resources/metadata.json"));
        return (Map) ((List) json.get("servers")).get(index);
    }

    public static TSQLEnv emptyEnv(EDbVendor vendor) {
        // The empty initSQLEnv leaves loading to the test's own create calls or imports.
        return new TSQLEnv(vendor) {
            @Override
            public void initSQLEnv() {
            }
        };
    }

    /** One sorted line per object: where it is, its kind, flags, priority, package and columns. */
    public static List<String> describe(TSQLEnv env) {
        List<String> lines = new ArrayList<String>();
        // The defaults line server|catalog|schema is sorted with the rest: srv1|Sales|dbo sorts
        // last because lowercase follows uppercase, while DEFAULT_SERVER|Sales|dbo sorts first.
        lines.add(env.getDefaultServerName() + "|" + env.getDefaultCatalogName() + "|" + env.getDefaultSchemaName());
        for (TSQLCatalog catalog : env.getCatalogList()) {
            for (TSQLSchema schema : catalog.getSchemaList()) {
                lines.add(schema.getQualifiedName());
                for (TSQLSchemaObject object : schema.getSchemaObjectList()) {
                    // For example "Sales.dbo.orders dotTable p0 view=false id customer amount";
                    // columns keep their stored order, and only the lines are sorted.
                    String line = object.getQualifiedName() + " " + object.getDataObjectType() + " p" + object.getPriority();
                    if (object instanceof TSQLTable) {
                        line += " view=" + ((TSQLTable) object).isView();
                        for (TSQLColumn column : ((TSQLTable) object).getColumnList()) {
                            line += " " + column.getName();
                        }
                    }
                    if (object instanceof TSQLOraclePackage) {
                        // Members are appended as name:type on the package's own line, since they
                        // are not in the schema's object list.
                        for (TSQLSchemaObject member : ((TSQLOraclePackage) object).getSchemaObjectList()) {
                            line += " " + member.getName() + ":" + member.getDataObjectType();
                        }
                    }
                    lines.add(line);
                }
            }
        }
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void sqlflowEnvLaysOutEachVendor() {
        // Server 0 is MSSQL; sales, DBO and SALES all find the objects, so lookups ignore case
        // here.
        TSQLEnv mssql = new SqlflowSQLEnv(null, null, null, EDbVendor.dbvmssql, server(0));
        assertEquals("srv1", mssql.getDefaultServerName());
        TSQLSchema dbo = mssql.getSQLCatalog("sales", false).getSchema("DBO", false);
        TSQLTable orders = dbo.findTable("orders");
        // Objects from sqlflow metadata get priority 3, and RelationRows is the first of the three
        // columns.
        assertEquals(3, orders.getPriority());
        assertFalse(orders.isView());
        assertEquals("RelationRows", orders.getColumnList().get(0).getName());
        assertEquals(3, orders.getColumnList().size());
        assertTrue(dbo.findTable("v_orders").isView());
        assertSame(orders, mssql.searchTable("SALES.dbo.orders"));
        assertEquals(5, dbo.getSchemaObjectList().size());

        TSQLEnv mysql = new SqlflowSQLEnv(null, null, null, EDbVendor.dbvmysql, server(1));
        // For MySQL the schema shop sits under catalog DEFAULT.
        TSQLSchema shop = mysql.getSQLCatalog("DEFAULT", false).getSchema("shop", false);
        assertTrue(shop.findTable("v_items").isView());
        assertEquals(2, shop.findTable("items").getColumnList().size());

        TSQLEnv oracle = new SqlflowSQLEnv(null, null, null, EDbVendor.dbvoracle, server(2));
        TSQLSchema hr = oracle.getSQLCatalog("DEFAULT", false).getSchema("HR", false);
        // The package is the third schema object; each of its three members points back to it and
        // is missing from the schema's own list.
        TSQLOraclePackage pkg = (TSQLOraclePackage) hr.getSchemaObjectList().get(2);
        assertEquals("pkg_emp", pkg.getName());
        assertEquals(3, pkg.getSchemaObjectList().size());
        for (TSQLSchemaObject member : pkg.getSchemaObjectList()) {
            assertSame(pkg, ((TSQLProcedure) member).getOraclePackage());
            assertFalse(hr.getSchemaObjectList().contains(member));
        }
        // tables, view, package, standalone procedure, function and trigger
        assertEquals(6, hr.getSchemaObjectList().size());
        assertTrue(hr.getSchemaObjectList().get(4) instanceof TSQLFunction);
    }

    @Test
    public void exportedEnvReadsBackFromXmlAndZip() throws Exception {
        TSQLEnv oracle = new SqlflowSQLEnv("srv", null, null, EDbVendor.dbvoracle, server(2));
        // Exports, saves, loads and imports twice, once with an .xml and once with a .zip file
        // name; the copy must describe line for line like the original.
        for (String name : new String[]{"env.xml", "env.zip"}) {
            File file = folder.newFile(name);
            XML2Model.saveXML(SQLEnvExporter.exportSQLEnv(oracle), file);
            // A fresh empty env receives the import, so every object seen afterwards came from the
            // file.
            TSQLEnv copy = emptyEnv(EDbVendor.dbvoracle);
            SQLEnvImporter.importTSQLEnv(copy, XML2Model.loadXML(SQLEnv.class, file));
            assertEquals(describe(oracle), describe(copy));
        }
        // Package procedure hire is written as an empty procedure element with type procedure.
        assertTrue(XML2Model.saveXML(SQLEnvExporter.exportSQLEnv(oracle)).contains("<procedure name=\"hire\" type=\"procedure\"/>"));
    }

    @Test
    public void createReturnsNullForAnotherKindUnderTheSameName() {
        TSQLSchema schema = emptyEnv(EDbVendor.dbvmssql).createSQLCatalog("db").createSchema("dbo");
        TSQLTable table = schema.createTable("T1");
        // A table T1 blocks a procedure named t1 in the same schema, so createProcedure returns
        // null; creating [t1] again returns the same table because MSSQL brackets and case are
        // normalized away.
        assertNull(schema.createProcedure("t1"));
        assertSame(table, schema.createTable("[t1]"));
        schema.createProcedure("p");
        // Lookups go by kind, so findTable does not see procedure p.
        assertNull(schema.findTable("p"));
    }

    @Test
    public void priorityOnlyRises() {
        TSQLSchema schema = emptyEnv(EDbVendor.dbvmssql).createSQLCatalog("db").createSchema("dbo");
        assertEquals(3, schema.createTable("t", 3).getPriority());
        // A lower priority keeps the old one: 3, then 1 stays 3, then 5 raises it to 5.
        assertEquals(3, schema.createTable("t", 1).getPriority());
        assertEquals(5, schema.createTable("t", 5).getPriority());
    }

    @Test
    public void packageRetagsAnExistingRoutine() {
        TSQLSchema schema = emptyEnv(EDbVendor.dbvoracle).createSQLCatalog("DEFAULT").createSchema("hr");
        TSQLProcedure procedure = schema.createProcedure("p");
        TSQLOraclePackage pkg = schema.createOraclePackage("pkg");
        // Creating P inside the package returns the existing standalone p, sets its package and
        // moves it out of the schema's list into the package's.
        assertSame(procedure, pkg.createProcedure("P"));
        assertSame(pkg, procedure.getOraclePackage());
        assertFalse(schema.getSchemaObjectList().contains(procedure));
        assertEquals(Collections.singletonList(procedure), pkg.getSchemaObjectList());
    }

    @Test
    public void columnsAndReturnColumnsAreAddedOnce() {
        TSQLSchema schema = emptyEnv(EDbVendor.dbvmssql).createSQLCatalog("db").createSchema("dbo");
        TSQLTable table = schema.createTable("t");
        table.addColumn("Id");
        table.addColumn("[ID]");
        table.addColumn("name");
        // Id, [ID] and name give two columns, because [ID] matches Id under MSSQL normalization.
        assertEquals(2, table.getColumnList().size());
        TSQLFunction function = schema.createFunction("f");
        function.addReturnColumn("a");
        function.addReturnColumn("A");
        // Return columns a and A count as one.
        assertEquals(1, function.getReturnColumnList().size());
    }

    @Test
    public void namesAreNormalizedPerVendor() {
        TSQLEnv oracle = emptyEnv(EDbVendor.dbvoracle);
        TSQLSchema hr = oracle.createSQLCatalog("DEFAULT").createSchema("HR");
        // Oracle folds unquoted names to upper case and keeps quoted ones as written: "Emp" is
        // found only when quoted, while EMP answers to emp and "EMP" but not to "emp".
        hr.createTable("\"Emp\"");
        assertNull(hr.findTable("EMP"));
        assertNotNull(hr.findTable("\"Emp\""));
        assertNotNull(oracle.searchTable("default.hr.\"Emp\""));
        TSQLTable emp = hr.createTable("EMP");
        assertSame(emp, hr.findTable("emp"));
        assertSame(emp, hr.findTable("\"EMP\""));
        assertNull(hr.findTable("\"emp\""));

        TSQLSchema pg = emptyEnv(EDbVendor.dbvpostgresql).createSQLCatalog("db").createSchema("public");
        // PostgreSQL folds to lower case, so emp equals "emp" but not "EMP".
        assertSame(pg.createTable("emp"), pg.findTable("\"emp\""));
        assertNull(pg.findTable("\"EMP\""));
        TSQLSchema mysql = emptyEnv(EDbVendor.dbvmysql).createSQLCatalog("db").createSchema("DEFAULT");
        // MySQL drops the backticks and ignores case.
        assertSame(mysql.createTable("`EMP`"), mysql.findTable("emp"));

        TSQLEnv mssql = emptyEnv(EDbVendor.dbvmssql);
        mssql.setDefaultCatalogName("Sales");
        mssql.setDefaultSchemaName("dbo");
        mssql.createSQLCatalog("sales").createSchema("DBO").createTable("[Emp]");
        // With defaults Sales and dbo, one- and two-part names are completed from them and match
        // despite case; a name with another catalog finds nothing.
        assertNotNull(mssql.searchTable("EMP"));
        assertNotNull(mssql.searchTable("dbo.emp"));
        assertNull(mssql.searchTable("other.dbo.emp"));
        // delimitedChar gives each vendor's quote character: double quote for Oracle, backtick for
        // Hive.
        assertEquals("\"", TSQLEnv.delimitedChar(EDbVendor.dbvoracle));
        assertEquals("`", TSQLEnv.delimitedChar(EDbVendor.dbvhive));
    }
}
