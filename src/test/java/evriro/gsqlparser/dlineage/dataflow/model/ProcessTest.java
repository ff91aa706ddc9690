/*
 * Checks how a Process describes one parsed statement: its type label, the routine it sits in,
 * server, database and schema, start and end positions, query hash and transforms. Each test first
 * calls parse, which installs a fresh ModelBindingManager, a global Option carrying the vendor and
 * an empty statement stack. Then process pushes the top-level statement for the length of the
 * Process constructor and pops it afterwards. After every test clearGlobals resets the manager,
 * global SQL env and global hash, so one test's settings are not seen by the next.
 */
package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TGSqlParser;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import static evriro.gsqlparser.sqlenv.SQLEnvTest.emptyEnv;
import static org.junit.Assert.*;

public class ProcessTest {

    /**
     * Runs after each test; without it the env and hash set in processDescribesEachStatement would
     * still sit in the manager's static globals for later tests.
     */
    @After
    public void clearGlobals() {
        ModelBindingManager.set(null);
        ModelBindingManager.setGlobalSQLEnv(null);
        ModelBindingManager.setGlobalHash(null);
    }

    /** Parses the script and sets the globals of a run as the analyzer does. */
    static List<TCustomSqlStatement> parse(EDbVendor vendor, String script) {
        // Each call replaces the manager, option and stack, so a second parse in one test starts
        // from fresh globals.
        ModelBindingManager.set(new ModelBindingManager());
        Option option = new Option();
        option.setVendor(vendor);
        ModelBindingManager.setGlobalOption(option);
        ModelBindingManager.setGlobalStmtStack(new Stack<TCustomSqlStatement>());
        TGSqlParser parser = new TGSqlParser(vendor);
        parser.sqltext = script;
        // parse() returns 0 only when the whole script parsed, so a syntax error fails here
        // instead of yielding a partial statement list.
        assertEquals(0, parser.parse());
        return parser.sqlstatements;
    }

    /** The process of stmt, made while top is the statement on top of the stack. */
    static Process process(TCustomSqlStatement top, TCustomSqlStatement stmt) {
        // The pop sits in finally, so the stack returns to its earlier depth even when the
        // constructor throws; top and stmt differ only for statements nested in a routine body.
        ModelBindingManager.getGlobalStmtStack().push(top);
        try {
            return new Process(stmt);
        } finally {
            ModelBindingManager.getGlobalStmtStack().pop();
        }
    }

    /**
     * Treats every statement as its own top and returns their labels in script order, so a whole
     * list of types is checked in one assertion.
     */
    static List<String> types(EDbVendor vendor, String script) {
        List<String> types = new ArrayList<String>();
        for (TCustomSqlStatement stmt : parse(vendor, script)) {
            types.add(process(stmt, stmt).getType());
        }
        return types;
    }

    @Test
    public void processDescribesEachStatement() {
        // The env's defaults are what the Process reports as server, catalog and schema, as the
        // srv|Sales|dbo assertion shows.
        TSQLEnv env = emptyEnv(EDbVendor.dbvmssql);
        env.setDefaultServerName("srv");
        env.setDefaultCatalogName("Sales");
        env.setDefaultSchemaName("dbo");
        List<TCustomSqlStatement> stmts = parse(EDbVendor.dbvmssql, "CREATE TABLE t1 (a int);\n  INSERT INTO t1\n  SELECT a FROM t2;");
        // Set after parse, which leaves these two globals alone; the hash h then shows up as the
        // third field of every position.
        ModelBindingManager.setGlobalSQLEnv(env);
        ModelBindingManager.setGlobalHash("h");
        Process process = process(stmts.get(1), stmts.get(1));
        assertEquals("Insert", process.getType());
        // A statement outside any routine gets the procedure name batchQueries.
        assertEquals("batchQueries", process.getProcedureName());
        assertEquals("srv|Sales|dbo", process.getServer() + "|" + process.getDatabase() + "|" + process.getSchema());
        assertEquals("[2,3,h]", process.getStartPosition().toString());
        assertEquals("[3,19,h]", process.getEndPosition().toString());
        assertEquals("[1,1,h]", process(stmts.get(0), stmts.get(0)).getStartPosition().toString());
        assertTrue(process.getId() > 0);
    }

    @Test
    public void typeFollowsTheKindOfStatement() {
        // Only the fifteen top-level statements are listed, not those inside the procedure,
        // function or trigger bodies; DELETE, the last one, gets the label TCustomSqlStatement
        // rather than a name of its own.
        assertEquals("[Create Table, Insert, Update, Merge, Select Into, Create View, Create Procedure, Create Function,"
                + " Create Trigger, Alter Table, Create Database, Create Schema, Mssql Declare, Create Datasource, TCustomSqlStatement]",
                types(EDbVendor.dbvmssql, "CREATE TABLE t1 (a int); INSERT INTO t1 VALUES (1); UPDATE t1 SET a = 1;"
                        + " MERGE INTO t1 USING t2 ON t1.a = t2.a WHEN MATCHED THEN UPDATE SET a = 1; SELECT a INTO t3 FROM t1;"
                        + " CREATE VIEW v AS SELECT a FROM t1; CREATE PROCEDURE p @x int AS BEGIN SELECT 1; END;"
                        + " CREATE FUNCTION f (@x int) RETURNS int AS BEGIN RETURN 1; END;"
                        + " CREATE TRIGGER trg ON t1 AFTER INSERT AS BEGIN IF 1 = 1 BEGIN SELECT 1; END; END;"
                        + " ALTER TABLE t1 ADD b int; CREATE DATABASE d; CREATE SCHEMA s; DECLARE @v int;"
                        + " CREATE EXTERNAL DATA SOURCE ds WITH (LOCATION = 'x'); DELETE FROM t1;").toString());
        // Hive and Snowflake statements get vendor-specific labels such as Hive Load and Copy
        // Into.
        assertEquals("[Hive Load]", types(EDbVendor.dbvhive, "LOAD DATA INPATH '/x' INTO TABLE t1").toString());
        assertEquals("[Copy Into, Create Stage, Create Stream]", types(EDbVendor.dbvsnowflake,
                "COPY INTO t1 FROM @st; CREATE STAGE st; CREATE OR REPLACE STREAM sm ON TABLE t1;").toString());
        // An Oracle procedure with a declaration section and a CASE statement in its body still
        // maps to Create Procedure.
        assertEquals("[Create Function, Create Procedure]", types(EDbVendor.dbvoracle,
                "CREATE OR REPLACE FUNCTION f RETURN NUMBER IS BEGIN RETURN 1; END;"
                        + " CREATE PROCEDURE p (a IN NUMBER) IS x NUMBER; BEGIN CASE WHEN a > 1 THEN x := 1; END CASE; END;").toString());
    }

    @Test
    public void commentsBeforeTheTopStatementSetDatabaseSchemaAndLabel() {
        // The key=value comments above the INSERT set database, schema and label; the process=
        // comment above the UPDATE gives only a label.
        List<TCustomSqlStatement> stmts = parse(EDbVendor.dbvmssql,
                "-- db=my.db, schema=dbo\n-- process_label=etl\nINSERT INTO t VALUES (1);\n-- process=load\nUPDATE t SET a = 1;");
        Process insert = process(stmts.get(0), stmts.get(0));
        // The database name containing a dot comes back wrapped in double quotes; server stays
        // null because neither a comment nor an env supplies it.
        assertEquals("\"my.db\"|dbo|etl", insert.getDatabase() + "|" + insert.getSchema() + "|" + insert.getCustomType());
        assertNull(insert.getServer());
        Process update = process(stmts.get(1), stmts.get(1));
        // Settings do not carry forward: the UPDATE's comment gives no db or schema, so both are
        // null even though the INSERT had them.
        assertEquals("null|null|load", update.getDatabase() + "|" + update.getSchema() + "|" + update.getCustomType());

        // For Oracle the db key has no effect and only schema is applied, giving null|hr.
        stmts = parse(EDbVendor.dbvoracle, "-- db=sales, schema=hr\nINSERT INTO t VALUES (1);");
        Process oracle = process(stmts.get(0), stmts.get(0));
        assertEquals("null|hr", oracle.getDatabase() + "|" + oracle.getSchema());

        // Non-ASCII values parse, and the label may come before db within one comment.
        stmts = parse(EDbVendor.dbvmysql, "-- process_label=日终加载, db=销售\nINSERT INTO t VALUES (1);");
        Process labelled = process(stmts.get(0), stmts.get(0));
        assertEquals("销售|日终加载", labelled.getDatabase() + "|" + labelled.getCustomType());
    }

    @Test
    public void statementsInARoutineFindItsProcedure() {
        List<TCustomSqlStatement> stmts = parse(EDbVendor.dbvmssql,
                "CREATE PROCEDURE dbo.p_load @a int, @b varchar(10) AS BEGIN INSERT INTO t SELECT a FROM s; UPDATE t SET a = 1; END;"
                        + " CREATE PROCEDURE p2 AS BEGIN DELETE FROM t; END;");
        TStoredProcedureSqlStatement routine = (TStoredProcedureSqlStatement) stmts.get(0);
        // Building the Procedure model gives it an id; a body statement of the same routine picks
        // that id up, while p2, which has no Procedure built, gets a name but a null id.
        Procedure procedure = new Procedure(routine);
        assertEquals(2, routine.getStatements().size());
        // The routine is the stack top, so the UPDATE at body index 1 is placed inside dbo.p_load,
        // and the name keeps its schema prefix as written.
        Process inBody = process(routine, routine.getStatements().get(1));
        assertEquals("dbo.p_load", inBody.getProcedureName());
        assertEquals(Long.valueOf(procedure.getId()), inBody.getProcedureId());
        Process other = process(stmts.get(1), stmts.get(1).getStatements().get(0));
        assertEquals("p2", other.getProcedureName());
        assertNull(other.getProcedureId());

        // A Teradata routine without parameters gives its name to the body statement, with a null
        // id since no Procedure was built.
        stmts = parse(EDbVendor.dbvteradata, "CREATE PROCEDURE tp () BEGIN INSERT INTO t SELECT 1; END;");
        Process teradata = process(stmts.get(0), stmts.get(0).getStatements().get(0));
        assertEquals("tp", teradata.getProcedureName());
        assertNull(teradata.getProcedureId());

        // a routine without BEGIN ends at its own ';'
        stmts = parse(EDbVendor.dbvmysql,
                "CREATE TRIGGER trg_stamp BEFORE INSERT ON orders FOR EACH ROW SET NEW.created = NOW();"
                        + " INSERT INTO audit SELECT id FROM orders;"
                        + " CREATE PROCEDURE purge_old() BEGIN DELETE FROM audit WHERE id < 0; END;");
        // Three statements prove the trigger ended at its first ';'; had it run on, the INSERT
        // would have been taken into its body.
        assertEquals(3, stmts.size());
        assertEquals("batchQueries", process(stmts.get(1), stmts.get(1)).getProcedureName());
        assertEquals("purge_old", process(stmts.get(2), stmts.get(2).getStatements().get(0)).getProcedureName());
    }

    @Test
    public void sameHashForTextsThatDifferInSpacingAndComments() {
        // The first two SELECTs differ only in spacing, a line comment and a block comment; the
        // third reads column b.
        List<TCustomSqlStatement> stmts = parse(EDbVendor.dbvmssql,
                "SELECT a  FROM t -- one\n;\nSELECT a\nFROM /* two */ t; SELECT b FROM t;");
        String hash = process(stmts.get(0), stmts.get(0)).getQueryHashId();
        assertEquals(hash, process(stmts.get(1), stmts.get(1)).getQueryHashId());
        // Changing the selected column changes the hash.
        assertNotEquals(hash, process(stmts.get(2), stmts.get(2)).getQueryHashId());
    }

    @Test
    public void transformsOfCtesSetOperationsAndJoins() {
        List<TCustomSqlStatement> stmts = parse(EDbVendor.dbvmssql,
                "INSERT INTO t WITH c1 AS (SELECT a FROM x), c2 (a) AS (SELECT a FROM y)"
                        + " SELECT a FROM c1 UNION SELECT a FROM c2 UNION ALL SELECT a FROM (SELECT a FROM z) q;"
                        + " INSERT INTO t SELECT a.x FROM a JOIN b ON a.id = b.id, c WHERE a.x > 1;");
        // Collects type:code pairs from both statements in order, so one string compares them all.
        List<String> transforms = new ArrayList<String>();
        for (TCustomSqlStatement stmt : stmts) {
            for (Transform transform : process(stmt, stmt).getTransforms()) {
                transforms.add(transform.getType() + ":" + transform.getCodeString());
            }
        }
        // The first INSERT yields one cte entry per CTE and unionall entries holding the first and
        // last branches of the set operation, not the middle one; the second yields one from entry
        // covering the join and the comma-listed table, without WHERE.
        assertEquals("[cte:c1 AS (SELECT a FROM x), cte:c2 (a) AS (SELECT a FROM y), unionall:SELECT a FROM c1,"
                + " unionall:SELECT a FROM (SELECT a FROM z) q, from:FROM a JOIN b ON a.id = b.id, c]", transforms.toString());
    }
}
