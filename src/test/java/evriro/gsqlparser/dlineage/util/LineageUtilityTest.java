/*
 * Exercises the utilities that reshape a dataflow model read from src/test/resources/lineage.xml:
 * the simplified flow without result sets, table-level lineage and its CSV, column-level CSV and
 * left-most source flows as models, JSON and CSV. load reads a new copy each time, so tests that
 * edit the model affect no other test, and edges renders relationships as strings that one
 * assertion can compare. An analyzer built for MSSQL over empty SQL text is passed to every
 * utility along with the model.
 */
package evriro.gsqlparser.dlineage.util;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.DataFlowAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.relationship;
import evriro.gsqlparser.dlineage.dataflow.model.xml.sourceColumn;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;

public class LineageUtilityTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own analyzer.
     */
    private final DataFlowAnalyzer analyzer = new DataFlowAnalyzer("", EDbVendor.dbvmssql, true);

    /**
     * A new model per call; tests that change it or hand it to a utility never share it.
     */
    static dataflow load() {
        return XML2Model.loadXML(dataflow.class, new File("src/test/resources/lineage.xml"));
    }

    /** Each relationship as "id type processId sources->target", sources as parent_id.id. */
    static List<String> edges(dataflow df) {
        List<String> edges = new ArrayList<String>();
        for (relationship r : df.getRelationships()) {
            // A TreeSet orders the sources, so their order in the XML doesn't change the string;
            // relationships keep list order. For example "104 fdd 50 [1.3, 11.12]->4.6" is
            // relationship 104 of process 50 from columns 1.3 and 11.12 into 4.6.
            TreeSet<String> sources = new TreeSet<String>();
            for (sourceColumn s : r.getSources()) {
                sources.add(s.getParent_id() + "." + s.getId());
            }
            edges.add(r.getId() + " " + r.getType() + " " + r.getProcessId() + " " + sources + "->"
                    + r.getTarget().getParent_id() + "." + r.getTarget().getId());
        }
        return edges;
    }

    @Test
    public void simpleDataflowBypassesResultSets() {
        dataflow df = load();
        // Saving before and after shows getSimpleDataflow leaves its input model unchanged.
        String before = XML2Model.saveXML(df);
        dataflow simple = analyzer.getSimpleDataflow(df, true);
        assertEquals(before, XML2Model.saveXML(df));
        assertTrue(simple.getResultsets().isEmpty());
        // No result-set object appears on either side of any edge, and every edge keeps its
        // process id 50, 51 or 52.
        assertEquals("[103 fdd 50 [1.2]->4.5, 104 fdd 50 [1.3, 11.12]->4.6, 105 fdr 50 [1.2]->4.5,"
                + " 106 fdd 51 [4.5]->7.8, 107 fdd 51 [7.8]->7.8, 108 fdd 52 [7.8]->9.10, 109 join 50 [1.2]->4.5,"
                + " 110 fdd 51 [7.8]->4.5, 111 fdr 50 [11.12]->4.6]", edges(simple).toString());
    }

    @Test
    public void simpleDataflowStopsAtCycles() {
        dataflow df = load();
        // r1 of the result set feeds itself through r2 and back
        df.getRelationships().get(0).getSources().get(0).setParent_id("13");
        df.getRelationships().get(0).getSources().get(0).setId("15");
        df.getRelationships().get(1).getSources().get(0).setParent_id("13");
        df.getRelationships().get(1).getSources().get(0).setId("14");
        assertFalse(edges(analyzer.getSimpleDataflow(df, true)).toString().contains("103"));
    }

    @Test
    public void tableLevelLineageRunsThroughProcesses() {
        dataflow df = load();
        // Table-level edges run from a source table to a process or from a process to a target
        // table, so process ids appear on both sides.
        dataflow tableLevel = ProcessUtility.generateTableLevelLineage(analyzer, df);
        TreeSet<String> flows = new TreeSet<String>();
        for (relationship r : tableLevel.getRelationships()) {
            flows.add(r.getSources().get(0).getSource_id() + "->" + r.getTarget().getTarget_id());
        }
        // Process 51 has tables 4 and 7 on both sides, giving 4->51, 51->4, 7->51 and 51->7.
        assertEquals("[1->50, 11->50, 4->51, 50->4, 51->4, 51->7, 52->9, 7->51, 7->52]", flows.toString());
        for (table t : tableLevel.getTables()) {
            assertTrue(t.getColumns().isEmpty());
        }
        // The input's first table still has its two columns, so only the returned model loses
        // them.
        assertEquals(2, df.getTables().get(0).getColumns().size());
    }

    @Test
    public void tableLevelCsvHasOneRowPerTablesAndProcess() {
        String csv = ProcessUtility.generateTableLevelLineageCsv(analyzer, load());
        // One row per source table, target table and process: columns of one table are joined with
        // ';' as in c1;c2, coordinate holds the start and end [line,column,hash] in quotes because
        // it contains the separator, and procedure_names is empty outside a routine.
        assertEquals("source_db,source_schema,source_table,source_column,target_db,target_schema,target_table,target_column,process_type,process_hashid,coordinate,procedure_names\n"
                + "db1,dbo,t1,c1;c2,default,default,t2,a;b,Insert,h50,\"[1,1,0],[2,5,0]\",\n"
                + "default,default,/data/in.csv,f,default,default,t2,b,Insert,h50,\"[1,1,0],[2,5,0]\",\n"
                + "default,default,t2,a,default,default,t3,x,Update,h51,\"[4,1,0],[4,30,0]\",p_load\n"
                + "default,default,t3,x,default,default,t2,a,Update,h51,\"[4,1,0],[4,30,0]\",p_load\n"
                + "default,default,t3,x,default,default,v,vx,Create View,h52,\"[6,1,0],[6,40,0]\",\n", csv);
        // The extra argument replaces the comma as field separator.
        assertTrue(ProcessUtility.generateTableLevelLineageCsv(analyzer, load(), ";").startsWith("source_db;source_schema;"));
    }

    @Test
    public void columnLevelCsvHasOneRowPerSourceColumn() {
        String csv = ProcessUtility.generateColumnLevelLineageCsv(analyzer, load());
        String[] rows = csv.split("\n");
        // Thirteen lines; unlike the table-level output, result set RS-1 appears here as a source.
        assertEquals(13, rows.length);
        // Rows carry id and name for each side, then indirect or direct, then a last field that is
        // null on the indirect row and insert on the direct row from RS-1.
        assertTrue(csv.contains("db1,dbo,1,db1.dbo.t1,2,c1,default,default,4,t2,5,a,indirect,null\n"));
        assertTrue(csv.contains("default,default,13,RS-1,14,r1,default,default,4,t2,5,a,direct,insert\n"));
    }

    @Test
    public void leftMostTableFlowKeepsTheFirstSources() {
        // Asking for t3 follows its inputs back to column 1.2 and returns one new edge, 11101,
        // with only the two end tables; views, paths and processes are left out.
        dataflow flow = TableFlowUtility.generateLeftMostTableFlow(analyzer, load(), "t3", null, false);
        assertEquals("[11101 fdd 51 [1.2]->7.8]", edges(flow).toString());
        assertEquals(2, flow.getTables().size());
        assertTrue(flow.getViews().isEmpty() && flow.getPaths().isEmpty() && flow.getProcesses().isEmpty());

        // The column filter narrows the flow to t2.b, whose left-most source is 1.3.
        dataflow column = TableFlowUtility.generateLeftMostTableFlow(analyzer, load(), "t2", "b", false);
        assertEquals("[11101 fdd 50 [1.3]->4.6]", edges(column).toString());
        // a bracket-quoted table with a column is compared by its normalized name
        assertEquals("[11101 fdd 50 [1.3]->4.6]",
                edges(TableFlowUtility.generateLeftMostTableFlow(analyzer, load(), "[t2]", "b", false)).toString());

        // result sets kept: the walk runs through them to the same left-most sources
        assertEquals("[11101 fdd 51 [1.2]->7.8]",
                edges(TableFlowUtility.generateLeftMostTableFlow(analyzer, load(), "t3", null, true)).toString());
        assertEquals("[11101 fdd 50 [1.3]->4.6]",
                edges(TableFlowUtility.generateLeftMostTableFlow(analyzer, load(), "t2", "b", true)).toString());

        // a path column that feeds itself is dropped once, and the flow stays
        dataflow selfFed = load();
        relationship r = selfFed.getRelationships().get(3);
        // Retargeting relationship 3 onto 11.12 makes that column both a source and a target of
        // the walk; the result must match the unchanged case.
        r.getTarget().setParent_id("11");
        r.getTarget().setId("12");
        assertEquals("[11101 fdd 51 [1.2]->7.8]",
                edges(TableFlowUtility.generateLeftMostTableFlow(analyzer, selfFed, "t3", null, false)).toString());
    }

    @Test
    public void leftMostTableAsJsonAndCsv() {
        // T3 finds t3, as the targetTables entry shows, so the table name is matched without
        // regard to case.
        String json = TableFlowUtility.generateLeftMostTable(analyzer, load(), "T3", null, false);
        assertTrue(json, json.contains("\"relationName\":\"t1\",\"attributeName\":\"c1\""));
        assertTrue(json, json.contains("\"targetTables\":[{\"relationName\":\"t3\",\"upstreamAttributesIndirect\""));
        // Each row pairs a left-most source column with the requested table's column; the source
        // keeps its db.dbo prefix.
        assertEquals("SOURCE_TABLE,SOURCE_COLUMN,TARGET_TABLE,TARGET_COLUMN\ndb1.dbo.t1,c1,t3,x\n",
                TableFlowUtility.generateLeftMostTable(analyzer, load(), "t3", null, false, "csv", ","));
        assertEquals("SOURCE_TABLE,SOURCE_COLUMN,TARGET_TABLE,TARGET_COLUMN\ndb1.dbo.t1,c1,t3,x\n",
                TableFlowUtility.generateLeftMostTable(analyzer, load(), "t3", null, true, "csv", ","));
        // Keeping result sets gives the same JSON as dropping them.
        assertEquals(json, TableFlowUtility.generateLeftMostTable(analyzer, load(), "T3", null, true));
        try {
            // The format xml is rejected with UnsupportedOperationException.
            TableFlowUtility.generateLeftMostTable(analyzer, load(), "t3", null, false, "xml", ",");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void mainWritesTheTableLevelZip() throws Exception {
        // Fixed files that ProcessUtility.main, run with no arguments, is expected to read from
        // and write to.
        File input = new File("C:/Users/user/Desktop/e091bfbe0f4178ffbcff4711751a119ec06087c9723be51a26c3a1b6b120acf8.dataflow.zip");
        File output = new File("D:\\1.zip");
        // Creates the folders above the input so saveXML can write there.
        input.getParentFile().mkdirs();
        try {
            XML2Model.saveXML(load(), input);
            ProcessUtility.main(new String[0]);
            // The written zip holds nine table-level relationships, as many as
            // tableLevelLineageRunsThroughProcesses finds.
            assertEquals(9, XML2Model.loadXML(dataflow.class, output).getRelationships().size());
        } finally {
            input.delete();
            output.delete();
            // Walks up from the input's folder deleting each one; File.delete removes only empty
            // directories, so folders holding other files stay.
            for (File dir = input.getParentFile(); dir != null; dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }
}
