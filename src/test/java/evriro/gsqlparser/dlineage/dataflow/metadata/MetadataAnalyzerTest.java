/*
 * Checks two metadata analyzers: SQLEnvMetadataAnalyzer builds a dataflow from a SqlflowSQLEnv or
 * a hand-built env, and SqlflowMetadataAnalyzer builds one from sqlflow metadata JSON. describe
 * flattens a dataflow into one line per node, so each test compares a single string, and along the
 * way it asserts that every id is unique. The analyzers read ModelBindingManager globals, so
 * clearGlobals resets them after each test; of the tests, only coordinatesOnlyWithSqlInfo sets
 * them. The last two tests round-trip a dataflow through XML2Model and capture what main prints.
 */
package evriro.gsqlparser.dlineage.dataflow.metadata;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.metadata.sqlenv.SQLEnvMetadataAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.metadata.sqlflow.SqlflowMetadataAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.ModelBindingManager;
import evriro.gsqlparser.dlineage.dataflow.model.SqlInfo;
import evriro.gsqlparser.dlineage.dataflow.model.SqlInfos;
import evriro.gsqlparser.dlineage.dataflow.model.xml.column;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.oraclePackage;
import evriro.gsqlparser.dlineage.dataflow.model.xml.procedure;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.util.XML2Model;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLTable;
import evriro.gsqlparser.sqlenv.parser.sqlflow.SqlflowSQLEnv;
import evriro.gsqlparser.util.SQLUtil;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static evriro.gsqlparser.sqlenv.SQLEnvTest.emptyEnv;
import static evriro.gsqlparser.sqlenv.SQLEnvTest.server;
import static org.junit.Assert.*;

public class MetadataAnalyzerTest {

    /**
     * Read once, when the class loads; getFileContent gives null when the file cannot be read.
     */
    static final String METADATA = SQLUtil.getFileContent("src/test/resources/metadata.json");

    /**
     * Runs after every test, so the SqlInfo and hash set by one test cannot change the coordinates
     * another test expects.
     */
    @After
    public void clearGlobals() {
        ModelBindingManager.set(null);
        ModelBindingManager.setGlobalSqlInfo(null);
        ModelBindingManager.setGlobalHash(null);
    }

    /** Every node of the dataflow as "kind name [columns]", and checks that ids are unique. */
    static List<String> describe(dataflow df) {
        List<String> lines = new ArrayList<String>();
        // One set is shared by tables, views, columns, packages and procedures, so an id repeated
        // anywhere in the dataflow fails the assertion.
        Set<String> ids = new HashSet<String>();
        // Tables come before views, so in the output all tables precede all views, even across
        // servers.
        List<table> nodes = new ArrayList<table>(df.getTables());
        nodes.addAll(df.getViews());
        for (table t : nodes) {
            // Each line is "type server|database|schema|name" followed by the column names, where
            // a missing part prints as null.
            String line = t.getType() + " " + t.getServer() + "|" + t.getDatabase() + "|" + t.getSchema() + "|" + t.getName();
            assertTrue(ids.add(t.getId()));
            for (column c : t.getColumns()) {
                line += " " + c.getName();
                assertTrue(ids.add(c.getId()));
            }
            lines.add(line);
        }
        for (oraclePackage p : df.getPackages()) {
            // Package lines carry no database part.
            String line = "package " + p.getServer() + "|" + p.getSchema() + "|" + p.getName();
            assertTrue(ids.add(p.getId()));
            for (procedure member : p.getProcedures()) {
                // Each member is written as "name:type", for example "hr.hire:procedure".
                line += " " + member.getName() + ":" + member.getType();
                assertTrue(ids.add(member.getId()));
            }
            lines.add(line);
        }
        for (procedure p : df.getProcedures()) {
            lines.add(p.getType() + " " + p.getServer() + "|" + p.getDatabase() + "|" + p.getSchema() + "|" + p.getName());
            assertTrue(ids.add(p.getId()));
        }
        return lines;
    }

    @Test
    public void sqlEnvAnalyzerBuildsTheDataflowOfAnEnv() {
        // The true flag normalizes names for the vendor, so here the MSSQL names come out
        // lower-cased.
        dataflow mssql = new SQLEnvMetadataAnalyzer(true).analyzeMetadata(EDbVendor.dbvmssql,
                new SqlflowSQLEnv(null, null, null, EDbVendor.dbvmssql, server(0)));
        assertEquals("[table srv1|sales|dbo|sales.dbo.orders id amount RelationRows,"
                + " view srv1|sales|dbo|sales.dbo.v_orders id,"
                + " procedure srv1|sales|dbo|sales.dbo.p_load,"
                + " function srv1|sales|dbo|sales.dbo.f_total,"
                + " trigger srv1|sales|dbo|sales.dbo.trg_orders]", describe(mssql).toString());
        // The third column, RelationRows, is the only one checked for its source, which is
        // "system".
        assertEquals("system", mssql.getTables().get(0).getColumns().get(2).getSource());

        // MySQL has no schema level, so the schema prints as null and names have two parts.
        dataflow mysql = new SQLEnvMetadataAnalyzer(false).analyzeMetadata(EDbVendor.dbvmysql,
                new SqlflowSQLEnv(null, null, null, EDbVendor.dbvmysql, server(1)));
        assertEquals("[table srv2|shop|null|shop.items sku price, view srv2|shop|null|shop.v_items sku,"
                + " procedure srv2|shop|null|shop.p_price]", describe(mysql).toString());

        // Oracle has no catalog, so the database prints as null, and the package is listed with
        // its members.
        dataflow oracle = new SQLEnvMetadataAnalyzer(false).analyzeMetadata(EDbVendor.dbvoracle,
                new SqlflowSQLEnv(null, null, null, EDbVendor.dbvoracle, server(2)));
        assertEquals("[table srv3|null|hr|hr.emp empno sal, view srv3|null|hr|hr.v_emp empno,"
                + " package srv3|hr|hr.pkg_emp hr.hire:procedure hr.salary:function hr.trg_pkg:trigger,"
                + " procedure srv3|null|hr|hr.p_raise, function srv3|null|hr|hr.f_bonus,"
                + " trigger srv3|null|hr|hr.trg_emp]", describe(oracle).toString());
        // With no global SqlInfo set, nodes get no coordinate.
        assertNull(oracle.getTables().get(0).getCoordinate());
    }

    @Test
    public void sqlEnvAnalyzerLeavesOutPlaceholdersAndNormalizesNames() {
        TSQLEnv env = emptyEnv(EDbVendor.dbvmssql);
        // The bracketed names show how the flag treats quoting: the normalized run trims the
        // brackets and lower-cases them.
        TSQLSchema schema = env.createSQLCatalog("DEFAULT").createSchema("[Dbo]");
        TSQLTable table = schema.createTable("[My Table]");
        table.addColumn("A");
        // The empty column name is left out of both results.
        table.addColumn("");
        // A table without columns is left out of both results.
        schema.createTable("no_columns");
        assertEquals("[table null|null|dbo|dbo.my table A]",
                describe(new SQLEnvMetadataAnalyzer(true).analyzeMetadata(EDbVendor.dbvmssql, env)).toString());
        // Without normalizing, names keep their brackets and case; column A is unchanged in both
        // runs.
        assertEquals("[table null|null|[Dbo]|[Dbo].[My Table] A]",
                describe(new SQLEnvMetadataAnalyzer(false).analyzeMetadata(EDbVendor.dbvmssql, env)).toString());
    }

    @Test
    public void sqlflowAnalyzerReadsMetadataJson() {
        // All three servers are read, whatever the vendor argument, and names keep the case given
        // in the JSON ("Sales.dbo.Orders").
        dataflow df = new SqlflowMetadataAnalyzer().analyzeMetadata(EDbVendor.dbvoracle, METADATA);
        assertEquals("[table srv1|Sales|dbo|Sales.dbo.Orders id amount RelationRows,"
                + " table srv2|shop|null|shop.items sku price,"
                + " table srv3|null|hr|hr.emp empno sal,"
                + " view srv1|Sales|dbo|Sales.dbo.v_orders id,"
                + " view srv2|shop|null|shop.v_items sku,"
                + " view srv3|null|hr|hr.v_emp empno,"
                + " package srv3|hr|hr.pkg_emp hr.hire:procedure hr.salary:function hr.trg_pkg:trigger,"
                + " procedure srv1|Sales|dbo|Sales.dbo.p_load, function srv1|Sales|dbo|Sales.dbo.f_total,"
                + " trigger srv1|Sales|dbo|Sales.dbo.trg_orders, procedure srv2|shop|null|shop.p_price,"
                + " procedure srv3|null|hr|hr.p_raise, function srv3|null|hr|hr.f_bonus,"
                + " trigger srv3|null|hr|hr.trg_emp]", describe(df).toString());
        // A "createdBy" without "sqlflow" gives an empty dataflow, not null.
        dataflow other = new SqlflowMetadataAnalyzer().analyzeMetadata(EDbVendor.dbvoracle, "{\"createdBy\":\"other\",\"servers\":[]}");
        assertTrue(other.getTables().isEmpty() && other.getProcedures().isEmpty());
    }

    @Test
    public void duplicatesAreDroppedByKey() {
        // The JSON repeats keys: column a twice, a view named like table t, and a function named
        // like procedure p.
        String json = "{\"createdBy\":\"sqlflow\",\"servers\":[{\"name\":\"s\",\"dbVendor\":\"dbvoracle\",\"schemas\":[{\"name\":\"hr\","
                + "\"tables\":[{\"name\":\"t\",\"columns\":[{\"name\":\"a\"},{\"name\":\"a\"}]},{\"name\":\"no_columns\"}],"
                + "\"views\":[{\"name\":\"t\",\"type\":\"view\",\"columns\":[{\"name\":\"b\"}]}],"
                + "\"procedures\":[{\"name\":\"p\",\"type\":\"procedure\"}],\"functions\":[{\"name\":\"p\",\"type\":\"function\"}]}]}]}";
        dataflow df = new SqlflowMetadataAnalyzer().analyzeMetadata(EDbVendor.dbvoracle, json);
        // Column a is kept once, the view's column b merges into table t, function p gives way to
        // procedure p, and the column-less table is dropped.
        assertEquals("[table s|null|hr|hr.t a b, procedure s|null|hr|hr.p]", describe(df).toString());
    }

    @Test
    public void coordinatesOnlyWithSqlInfo() {
        SqlInfo info = new SqlInfo();
        info.setSql("select 1");
        SqlInfo other = new SqlInfo();
        other.setSql("select 2");
        // info is the second element, and the global hash matches its text.
        ModelBindingManager.setGlobalSqlInfo(new SqlInfos(new SqlInfo[]{other, info}));
        ModelBindingManager.setGlobalHash(SQLUtil.stringToMD5("select 1"));
        dataflow df = new SqlflowMetadataAnalyzer().analyzeMetadata(EDbVendor.dbvoracle, METADATA);
        dataflow env = new SQLEnvMetadataAnalyzer(false).analyzeMetadata(EDbVendor.dbvoracle,
                new SqlflowSQLEnv(null, null, null, EDbVendor.dbvoracle, server(2)));
        // Both analyzers must give the same coordinate to the first table, its first column, the
        // first package member and the first procedure.
        for (dataflow d : new dataflow[]{df, env}) {
            assertEquals("[-1,-1,1],[-1,-1,1]", d.getTables().get(0).getCoordinate());
            assertEquals("[-1,-1,1],[-1,-1,1]", d.getTables().get(0).getColumns().get(0).getCoordinate());
            assertEquals("[-1,-1,1],[-1,-1,1]", d.getPackages().get(0).getProcedures().get(0).getCoordinate());
            assertEquals("[-1,-1,1],[-1,-1,1]", d.getProcedures().get(0).getCoordinate());
        }
    }

    @Test
    public void dataflowXmlReadsBack() throws Exception {
        dataflow df = new SqlflowMetadataAnalyzer().analyzeMetadata(EDbVendor.dbvoracle, METADATA);
        // The ".xml" suffix keeps the file plain XML rather than zipped.
        File file = File.createTempFile("dataflow", ".xml");
        file.deleteOnExit();
        XML2Model.saveXML(df, file);
        dataflow copy = XML2Model.loadXML(dataflow.class, file);
        // The round trip must keep every node and id and give byte-equal XML text.
        assertEquals(describe(df), describe(copy));
        assertEquals(XML2Model.saveXML(df), XML2Model.saveXML(copy));
    }

    @Test
    public void mainPrintsTheXmlOfItsFile() throws Exception {
        File input = new File("C:\\Users\\sampleuser\\Downloads\\metadata (9).json");
        // The input is written before main runs and deleted in the finally block.
        Files.write(input.toPath(), METADATA.getBytes("UTF-8"));
        // System.out is saved so it can be restored even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            SqlflowMetadataAnalyzer.main(new String[0]);
        } finally {
            System.setOut(out);
            input.delete();
        }
        // The printed XML must name the package as an attribute.
        assertTrue(printed.toString("UTF-8").contains("name=\"hr.pkg_emp\""));
    }
}
