/*
 * Checks how SQLEnvParser builds TSQLEnv objects, one per server, from DDL text, DDL files and
 * sqlflow metadata JSON. Input goes in as SqlInfo entries made by info; an entry with empty SQL
 * and a file name gets its DDL from that file. The constructor's server, database and schema
 * become the env defaults that unqualified DDL names fall under. Results are read through columns,
 * which sorts a table's column names ignoring case, or through SQLEnvTest.describe.
 */
package evriro.gsqlparser.dlineage.dataflow.sqlenv;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.model.SqlInfo;
import evriro.gsqlparser.sqlenv.TSQLColumn;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.sqlenv.TSQLSchema;
import evriro.gsqlparser.sqlenv.TSQLTable;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static evriro.gsqlparser.sqlenv.SQLEnvTest.describe;
import static evriro.gsqlparser.sqlenv.SQLEnvTest.emptyEnv;
import static org.junit.Assert.*;

public class SQLEnvParserTest {

    /**
     * Covers a key clause, a three-part name, views with a column list, with aliases and with a
     * star, a procedure and a function.
     */
    static final String DDL = "CREATE TABLE orders (id int, customer varchar(10), amount decimal(10,2), PRIMARY KEY (id));\n"
            + "CREATE TABLE Sales.dbo.customers (cid int, name varchar(50));\n"
            + "CREATE VIEW v_cols (a, b) AS SELECT id, amount FROM orders;\n"
            + "CREATE VIEW v_alias AS SELECT o.id AS order_id, o.amount total, count(*) AS cnt FROM orders o;\n"
            + "CREATE VIEW v_star AS SELECT * FROM customers;\n"
            + "CREATE PROCEDURE p_load @a int, @b varchar(10) AS BEGIN INSERT INTO orders SELECT * FROM customers; END;\n"
            + "CREATE FUNCTION f_total (@x int) RETURNS int AS BEGIN RETURN 1; END;\n";

    /**
     * Metadata for server srv1 naming table Orders with columns RelationRows and ID, cased unlike
     * the DDL, so merging it with the DDL needs case-insensitive matching.
     */
    static final String JSON = "{\"createdBy\":\"sqlflow\",\"servers\":[{\"name\":\"srv1\",\"dbVendor\":\"dbvmssql\","
            + "\"databases\":[{\"name\":\"Sales\",\"schemas\":[{\"name\":\"dbo\",\"tables\":[{\"name\":\"Orders\","
            + "\"columns\":[{\"name\":\"RelationRows\"},{\"name\":\"ID\"}]}]}]}]}]}";

    static SqlInfo info(String sql, String fileName) {
        SqlInfo info = new SqlInfo();
        info.setSql(sql);
        info.setFileName(fileName);
        return info;
    }

    /**
     * CASE_INSENSITIVE_ORDER makes expected lists independent of insertion order and of which
     * source a name came from.
     */
    static List<String> columns(TSQLTable table) {
        List<String> names = new ArrayList<String>();
        for (TSQLColumn column : table.getColumnList()) {
            names.add(column.getName());
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    @Test
    public void parsesDdlFilesAndMetadataIntoOneEnvPerServer() throws Exception {
        File file = File.createTempFile("ddl", ".sql");
        file.deleteOnExit();
        // A second definition of orders on disk adds note and repeats id.
        Files.write(file.toPath(), "CREATE TABLE orders (note varchar(5), id int);".getBytes("UTF-8"));
        SqlInfo json = info(JSON, null);
        SQLEnvParser parser = new SQLEnvParser("srv1", "Sales", "dbo");
        // The middle entry has empty SQL and only a path, so its DDL comes from the temp file.
        TSQLEnv[] envs = parser.parseSQLEnv(EDbVendor.dbvmssql, new SqlInfo[]{info(DDL, null), info("", file.getPath()), json});
        assertEquals(1, envs.length);
        assertEquals("srv1", envs[0].getDefaultServerName());
        // Only the JSON entry is reported back as metadata; the two DDL entries are not.
        assertEquals(Collections.singletonList(json), parser.getMetadataInfos());
        TSQLSchema dbo = envs[0].getSQLCatalog("Sales", false).getSchema("dbo", false);
        TSQLTable orders = dbo.findTable("orders");
        // Priority 3 comes with the JSON source; objects known only from DDL show p0 in describe.
        assertEquals(3, orders.getPriority());
        // Five names from three sources: id, customer and amount from DDL, note from the file,
        // RelationRows from JSON; the file's id and the JSON's ID merge into the existing id.
        assertEquals(Arrays.asList("amount", "customer", "id", "note", "RelationRows"), columns(orders));
        assertEquals(Arrays.asList("cid", "name"), columns(dbo.findTable("customers")));
        assertTrue(dbo.findTable("v_cols").isView());
        assertFalse(orders.isView());
    }

    @Test
    public void ddlAloneMakesTablesViewsAndRoutines() {
        // With no metadata one env holds everything; view columns come from the column list (a,
        // b), from aliases such as total and cnt for count(*), and for v_star from customers,
        // defined earlier.
        TSQLEnv env = new SQLEnvParser("srv1", "Sales", "dbo").parseSQLEnv(EDbVendor.dbvmssql, DDL)[0];
        assertEquals(Arrays.asList(
                "Sales.dbo",
                "Sales.dbo.customers dotTable p0 view=false cid name",
                "Sales.dbo.f_total dotFunction p0",
                "Sales.dbo.orders dotTable p0 view=false id customer amount",
                "Sales.dbo.p_load dotProcedure p0",
                "Sales.dbo.v_alias dotTable p0 view=true order_id total cnt",
                "Sales.dbo.v_cols dotTable p0 view=true a b",
                "Sales.dbo.v_star dotTable p0 view=true cid name",
                "srv1|Sales|dbo"), describe(env));
    }

    @Test
    public void rejectedOrMissingInputAddsNoEnv() {
        SQLEnvParser parser = new SQLEnvParser(null, null, null);
        // The four entries fail on an unclosed parenthesis, a misspelt keyword, an unterminated
        // string and an unterminated comment; the result is an empty array, not null.
        assertEquals(0, parser.parseSQLEnv(EDbVendor.dbvmssql, new SqlInfo[]{info("CREATE TABLE t (a int", null),
                info("SELEC a FROM t", null), info("SELECT 'a FROM t", null), info("/* a", null)}).length);
        // An empty or null array returns null, unlike the empty array for input that fails.
        assertNull(parser.parseSQLEnv(EDbVendor.dbvmssql, new SqlInfo[0]));
        assertNull(parser.parseSQLEnv(EDbVendor.dbvmssql, (SqlInfo[]) null));
        assertTrue(parser.getMetadataInfos().isEmpty());
    }

    @Test
    public void envsAreMergedPerServer() {
        // The DDL lands in an env for server other while the JSON names srv1, so two envs come
        // back.
        TSQLEnv[] envs = new SQLEnvParser("other", null, null).parseSQLEnv(EDbVendor.dbvmssql,
                new SqlInfo[]{info("CREATE TABLE t (a int);", null), info(JSON, null)});
        assertEquals(2, envs.length);
    }

    @Test
    public void namesLandWhereTheVendorsLayoutPutsThem() {
        String ddl = "CREATE TABLE shop.items (sku int); CREATE TABLE t (a int); CREATE TABLE db.s.x (b int);";
        // MySQL puts every object in catalog DEFAULT with the database acting as schema: the
        // default database shop2 holds t, and db.s.x drops db and lands in schema s.
        assertEquals(Arrays.asList("DEFAULT.s", "DEFAULT.s.x dotTable p0 view=false b", "DEFAULT.shop",
                "DEFAULT.shop.items dotTable p0 view=false sku", "DEFAULT.shop2", "DEFAULT.shop2.t dotTable p0 view=false a",
                "DEFAULT_SERVER|shop2|DEFAULT"),
                describe(new SQLEnvParser(null, "shop2", null).parseSQLEnv(EDbVendor.dbvmysql, ddl)[0]));
        // Oracle also uses catalog DEFAULT; unqualified t goes to the default schema scott.
        assertEquals(Arrays.asList("DEFAULT.s", "DEFAULT.s.x dotTable p0 view=false b", "DEFAULT.scott",
                "DEFAULT.scott.t dotTable p0 view=false a", "DEFAULT.shop", "DEFAULT.shop.items dotTable p0 view=false sku",
                "DEFAULT_SERVER|DEFAULT|scott"),
                describe(new SQLEnvParser(null, null, "scott").parseSQLEnv(EDbVendor.dbvoracle, ddl)[0]));
        // Only MSSQL keeps the first part of db.s.x as the catalog; with no server given the
        // default stays DEFAULT_SERVER, which sorts before the uppercase-first object lines.
        assertEquals(Arrays.asList("DEFAULT_SERVER|Sales|dbo", "Sales.dbo", "Sales.dbo.t dotTable p0 view=false a",
                "Sales.shop", "Sales.shop.items dotTable p0 view=false sku", "db.s", "db.s.x dotTable p0 view=false b"),
                describe(new SQLEnvParser(null, "Sales", "dbo").parseSQLEnv(EDbVendor.dbvmssql, ddl)[0]));
    }

    @Test
    public void viewStarTakesItsTableFromTheGivenEnv() {
        TSQLEnv given = emptyEnv(EDbVendor.dbvoracle);
        // The given env already holds DEFAULT.hr.ext with two columns, which lets SELECT * in v
        // expand.
        TSQLTable ext = given.createSQLCatalog("DEFAULT").createSchema("hr").createTable("ext");
        ext.addColumn("e1");
        ext.addColumn("e2");
        TSQLEnv env = new SQLEnvParser(given, null, null, "hr").parseSQLEnv(EDbVendor.dbvoracle,
                "CREATE OR REPLACE VIEW v AS SELECT * FROM ext; CREATE VIEW w AS SELECT * FROM ext JOIN t2 ON 1 = 1, t3;")[0];
        assertEquals(Arrays.asList("e1", "e2"), columns(env.searchTable("DEFAULT.hr.v")));
        // w also reads t2 and t3, which the env doesn't know, so its star is left unexpanded and w
        // has no columns.
        assertTrue(columns(env.searchTable("DEFAULT.hr.w")).isEmpty());
    }
}
