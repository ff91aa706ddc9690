/*
 * Turns a dataflow lineage model into table-level views. It can produce a rebuilt dataflow whose
 * relationships run table to process to table, CSV text with one row per table pair and process,
 * or CSV text with one row per column-level source and target. The table-level paths first
 * simplify the model through DataFlowAnalyzer.getSimpleDataflow unless told to use it as given,
 * keep only fdd relationships, and fold them by source table, target table and process id. Every
 * path gathers tables, paths, stages, datasources, streams, databases, schemas, variables and
 * views (plus resultsets for the column CSV) into an id lookup used to fill the output. Exceptions
 * are caught and printed to standard error, not thrown.
 */
package evriro.gsqlparser.dlineage.util;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.DataFlowAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.process;
import evriro.gsqlparser.dlineage.dataflow.model.xml.relationship;
import evriro.gsqlparser.dlineage.dataflow.model.xml.sourceColumn;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.dataflow.model.xml.targetColumn;
import evriro.gsqlparser.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ProcessUtility {

    /**
     * Defaults to dropping flows from a table into itself and to simplifying the model first.
     */
    public static dataflow generateTableLevelLineage(DataFlowAnalyzer dataFlowAnalyzer, dataflow df){
        return generateTableLevelLineage(dataFlowAnalyzer, df, true, false);
    }

    /**
     * Comma-separated variant. It returns null, not a header, when the model has no tables or no
     * relationships.
     */
    public static String generateTableLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df){
        return buildTableLevelLineageCsv(dataFlowAnalyzer, df, true, false, ",");
    }

    public static String generateTableLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df, String separator){
        return buildTableLevelLineageCsv(dataFlowAnalyzer, df, true, false, separator);
    }

    /**
     * Builds one row per distinct source table, target table and process id, listing every column
     * that flowed between them. The header is written first. Rows are collected in a sorted set
     * and appended only at the end, so any exception inside the try leaves just the header, for
     * example an id missing from the table or process lookups.
     */
    private static String buildTableLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df, boolean clearSelfFlow, boolean original, String separator) {
        StringBuilder sb = new StringBuilder();

        // Twelve fields; each row built below must append its values in this same order with the
        // same separator.
        sb.append("source_db"+separator+"source_schema"+separator+"source_table"+separator+"source_column"+separator+"target_db"+separator+"target_schema"+separator+"target_table"+separator+"target_column"+separator+"process_type"+separator+"process_hashid"+separator+"coordinate"+separator+"procedure_names\n");
        try {
            dataflow df1 = df;
            // With original true the caller's dataflow is used directly, and its relationship list
            // is pruned in place below.
            if (!original) {
                df1 = dataFlowAnalyzer.getSimpleDataflow(df, true);
            }

            List<table> tables = df1.getTables();
            if (tables == null) {
                return null;
            }

            // The id base is read from the input model's relationships, not from the simplified
            // ones.
            List<relationship> rs = df.getRelationships();
            if (rs == null || rs.size() == 0) {
                return null;
            }
            // Takes the text before the first hyphen of the last relationship's id, strips
            // underscores, and scales it by 100 so new ids sit above it. For example, a last id of
            // 12 gives 1200, and the first folded relationship then takes 1201, 1202 and 1203 for
            // its target, source and itself. A non-numeric prefix throws and ends in the catch.
            long maxId = Long.parseLong(rs.get(rs.size() - 1).getId().split("\\-")[0].replace("_", ""));
            maxId = maxId * 100;

            // Only fdd relationships are folded; every other type is removed from df1's own list.
            Iterator<relationship> it = df1.getRelationships().iterator();
            while (it.hasNext()) {
                if (!"fdd".equals(it.next().getType())) {
                    it.remove();
                }
            }

            // Keys are (source table id, target table id, process id) in first-seen order. Each
            // value collects the column-level relationships folded into that key, and these later
            // supply the row's column lists.
            Map<Pair3<String, String, String>, Set<relationship>> existsMap = new LinkedHashMap<Pair3<String, String, String>, Set<relationship>>();
            List<relationship> newRs = new ArrayList<relationship>();

            for (relationship r : df1.getRelationships()) {
                // A relationship lacking sources, a target or a process id, or whose target has no
                // parent table id, gives no key.
                if (r.getSources() != null && r.getTarget() != null && r.getProcessId() != null) {
                    String tgt = r.getTarget().getParent_id();
                    if (!SQLUtil.isEmpty(tgt)) {
                        for (sourceColumn source : r.getSources()) {
                            String src = source.getParent_id();
                            // With clearSelfFlow, a source whose table equals the target table
                            // gives no key, so self-loops never become rows.
                            if (!SQLUtil.isEmpty(src) && (!clearSelfFlow || !src.equals(tgt))) {

                                Pair3<String, String, String> key = new Pair3<String, String, String>(src, tgt, r.getProcessId());
                                if (!existsMap.containsKey(key)) {
                                    relationship nr = new relationship();

                                    targetColumn ntgt = new targetColumn();
                                    ntgt.setId(String.valueOf(maxId += 1));
                                    ntgt.setTarget_id(tgt);
                                    ntgt.setTarget_name(r.getTarget().getParent_name());
                                    nr.setTarget(ntgt);

                                    sourceColumn nsrc = new sourceColumn();
                                    nsrc.setId(String.valueOf(maxId += 1));
                                    nsrc.setSource_id(src);
                                    nsrc.setSource_name(source.getParent_name());
                                    nr.setSources(Arrays.asList(nsrc));

                                    nr.setType("fdd");
                                    nr.setId(String.valueOf(maxId += 1));
                                    nr.setProcessId(r.getProcessId());
                                    newRs.add(nr);

                                    existsMap.put(key, new LinkedHashSet<relationship>());
                                }

                                // Runs for new and existing keys alike. A relationship with
                                // several source columns from one table therefore lands in the set
                                // once.
                                existsMap.get(key).add(r);
                            }
                        }
                    }
                }
            }

            List<table> allTables = new ArrayList<table>();
            if (df1.getTables() != null) {
                allTables.addAll(df1.getTables());
            }

            if (df1.getPaths() != null) {
                allTables.addAll(df1.getPaths());
            }
            if (df1.getStages() != null) {
                allTables.addAll(df1.getStages());
            }
            if (df1.getDatasources() != null) {
                allTables.addAll(df1.getDatasources());
            }
            if (df1.getStreams() != null) {
                allTables.addAll(df1.getStreams());
            }
            if (df1.getDatabases() != null) {
                allTables.addAll(df1.getDatabases());
            }
            if (df1.getSchemas() != null) {
                allTables.addAll(df1.getSchemas());
            }
            if (df1.getVariables() != null) {
                allTables.addAll(df1.getVariables());
            }
            if (df1.getViews() != null) {
                allTables.addAll(df1.getViews());
            }

            // tables that already exists in data flow
            Map<String, table> exist_tables = new HashMap<String, table>();
            // A later entry with the same id replaces an earlier one, so for shared ids the last
            // collection in the order above wins.
            for (table t : allTables) {
                exist_tables.put(t.getId(), t);
            }

            Map<String, process> exist_processes = new HashMap<String, process>();
            for (process p : df1.getProcesses()) {
                exist_processes.put(p.getId(), p);
            }

            // Sorting ignores case, and two rows equal apart from case count as one, so only the
            // first of them is kept.
            Set<String> outputs = new TreeSet<String>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return (o1.toLowerCase()).compareTo(o2.toLowerCase());
                }
            });
            for (Pair3<String, String, String> p3 : existsMap.keySet()) {
                String srcId = p3.first;
                String tgtId = p3.second;
                String processId = p3.third;

                // The source and target are found by parent table id, and the process by its id. A
                // lookup that returns null makes the next call throw, which leaves only the
                // header.
                table src_table = exist_tables.get(srcId);
                table target_table = exist_tables.get(tgtId);
                process pro = exist_processes.get(processId);

                String source_db = "default";
                // A null or empty database or schema prints as default.
                if (!SQLUtil.isEmpty(src_table.getDatabase())) {
                    source_db = src_table.getDatabase();
                }

                String source_schema = "default";
                if (!SQLUtil.isEmpty(src_table.getSchema())) {
                    source_schema = src_table.getSchema();
                }

                String source_table = src_table.getTableNameOnly();

                Set<relationship> rs2 = existsMap.get(p3);

                Set<String> sourceColumns = new LinkedHashSet<String>();
                Set<String> targetColumns = new LinkedHashSet<String>();
                // Column names of all folded relationships are joined with ";", in first-seen
                // order and without duplicates; only the source columns of this row's source table.
                for (relationship r : rs2) {
                    for (sourceColumn sc : r.getSources()) {
                        if (srcId.equals(sc.getParent_id())) {
                            sourceColumns.add(sc.getColumn());
                        }
                    }

                    targetColumns.add(r.getTarget().getColumn());
                }

                String target_db = "default";
                if (!SQLUtil.isEmpty(target_table.getDatabase())) {
                    target_db = target_table.getDatabase();
                }

                String target_schema = "default";
                if (!SQLUtil.isEmpty(target_table.getSchema())) {
                    target_schema = target_table.getSchema();
                }

                String target_table_name = target_table.getTableNameOnly();

                // Process type, hash id and coordinate are appended as returned, so a null one
                // prints as the text null.
                String process_type = pro.getType();
                String process_hashid = pro.getQueryHashId();
                String coordinate = pro.getCoordinate();
                String procedures = pro.getProcedureName();
                // A procedure name of batchQueries is written as an empty field.
                if ("batchQueries".equals(procedures)) {
                    procedures = "";
                }

                StringBuilder sb2 = new StringBuilder();
                // Only the coordinate is wrapped in double quotes; the other fields go out as they
                // are.
                sb2.append(source_db).append(separator)
                        .append(source_schema).append(separator)
                        .append(source_table).append(separator)
                        .append(String.join(";", sourceColumns))
                        .append(separator)
                        .append(target_db).append(separator)
                        .append(target_schema).append(separator)
                        .append(target_table_name).append(separator)
                        .append(String.join(";", targetColumns))
                        .append(separator)
                        .append(process_type).append(separator)
                        .append(process_hashid).append(separator)
                        .append("\"").append(coordinate).append("\"").append(separator)
                        .append(procedures).append("\n");

                outputs.add(sb2.toString());
            }

            // Rows follow the header in the set's case-insensitive order.
            for (String o : outputs) {
                sb.append(o);
            }
        } catch (Exception e) {
            System.err.println("Generate table level csv failed.");
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Rebuilds the model at table level in two passes. First, fdd relationships are folded into
     * one relationship per source table, target table and process, and all table columns are
     * cleared. Then each folded relationship is split into a table-to-process and a
     * process-to-table relationship, deduplicated by a text key, and these replace the list.
     * Returns df1 early when there are no tables, relationships or processes. On an exception it
     * returns the df argument, which is df1 itself when original is true.
     */
    public static dataflow generateTableLevelLineage(DataFlowAnalyzer dataFlowAnalyzer, dataflow df, boolean clearSelfFlow, boolean original){
        try {
            dataflow df1 = df;
            if (!original) {
                df1 = dataFlowAnalyzer.getSimpleDataflow(df, true);
            }

            List<table> tables = df1.getTables();
            if (tables == null) {
                return df1;
            }

            List<relationship> rs = df.getRelationships();
            if (rs == null || rs.size() == 0) {
                return df1;
            }
            // Same id base as the CSV builder: the text before the first hyphen of the last input
            // relationship id, with underscores removed. For example, id 7 gives base 700 and new
            // ids from 701.
            String _id = rs.get(rs.size() - 1).getId().split("\\-")[0].replace("_", "");
            if (_id.trim().length() == 0){
                System.out.println(rs.get(rs.size() - 1).getId());
            }
            // An empty prefix makes parseLong throw, so the method returns df.
            long maxId = Long.parseLong(_id);
            maxId = maxId * 100;

            Iterator<relationship> it = df1.getRelationships().iterator();
            while (it.hasNext()){
                // As in the CSV path, non-fdd relationships are deleted from df1's own list.
                if (!"fdd".equals(it.next().getType())){
                    it.remove();
                }
            }

            // Only the first relationship per key is turned into a folded one; later matches are
            // skipped, so their column detail is not carried over.
            Map<Pair3<String, String, String>, relationship> existsMap = new LinkedHashMap<Pair3<String, String, String>, relationship>();
            List<relationship> newRs = new ArrayList<relationship>();
            for (relationship r : df1.getRelationships()){
                if (r.getSources() == null || r.getTarget() == null || r.getProcessId() == null){
                    continue;
                }
                String tgt = r.getTarget().getParent_id();
                if (SQLUtil.isEmpty(tgt)) {
                    continue;
                }

                for (sourceColumn source : r.getSources()){
                    String src = source.getParent_id();
                    if (SQLUtil.isEmpty(src) || (clearSelfFlow && src.equals(tgt))){
                        continue;
                    }

                    Pair3<String, String, String> key = new Pair3<String, String, String>(src, tgt, r.getProcessId());
                    if(existsMap.containsKey(key)){
                        continue;
                    }

                    relationship nr = new relationship();

                    targetColumn ntgt = new targetColumn();
                    // Each folded relationship takes three ids in target, source, relationship
                    // order. From base 700 the first one gets 701, 702 and 703.
                    ntgt.setId(String.valueOf(maxId += 1));
                    ntgt.setTarget_id(tgt);
                    ntgt.setTarget_name(r.getTarget().getParent_name());
                    nr.setTarget(ntgt);

                    sourceColumn nsrc = new sourceColumn();
                    nsrc.setId(String.valueOf(maxId += 1));
                    nsrc.setSource_id(src);
                    nsrc.setSource_name(source.getParent_name());
                    nr.setSources(Arrays.asList(nsrc));

                    nr.setType("fdd");
                    nr.setId(String.valueOf(maxId += 1));
                    nr.setProcessId(r.getProcessId());
                    newRs.add(nr);

                    existsMap.put(key, nr);
                }
            }

            // Clearing before addAll swaps the column-level relationships for the folded ones
            // inside the same list object.
            df1.getRelationships().clear();
            df1.getRelationships().addAll(newRs);

            List<table> allTables = new ArrayList<table>();
            if (df1.getTables() != null) {
                allTables.addAll(df1.getTables());
            }
            if (df1.getPaths() != null) {
                allTables.addAll(df1.getPaths());
            }
            if (df1.getStages() != null) {
                allTables.addAll(df1.getStages());
            }
            if (df1.getDatasources() != null) {
                allTables.addAll(df1.getDatasources());
            }
            if (df1.getStreams() != null) {
                allTables.addAll(df1.getStreams());
            }
            if (df1.getDatabases() != null) {
                allTables.addAll(df1.getDatabases());
            }
            if (df1.getSchemas() != null) {
                allTables.addAll(df1.getSchemas());
            }
            if (df1.getVariables() != null){
                allTables.addAll(df1.getVariables());
            }
            if (df1.getViews() != null){
                allTables.addAll(df1.getViews());
            }

            // Columns are removed from every collected table, so the result carries table nodes
            // only.
            for (table t : allTables){
                t.getColumns().clear();
            }

            // A null process list stops here, leaving folded table-to-table relationships with no
            // process step.
            if (df1.getProcesses() == null){
                return df1;
            }

            // tables that already exists in data flow
            Map<String, table> exist_tables = new HashMap<String,table>();
            for (table t : allTables){
                exist_tables.put(t.getId(), t);
            }

            Map<String, process> exist_processes = new HashMap<String,process>();
            for (process p : df1.getProcesses()){
                exist_processes.put(p.getId(), p);
            }

            // Maps a text key to a relationship in insertion order. The first relationship stored
            // under a key wins, and later duplicates are dropped.
            Map<String,relationship> r2 = new LinkedHashMap<String, relationship>();
            Iterator<relationship> it2 = df1.getRelationships().iterator();
            while (it2.hasNext()){
                relationship r = it2.next();
                // First half, table to process. The new relationship shares the folded
                // relationship's source list, so the id rewrite below also changes those
                // sourceColumn objects.
                relationship nr = new relationship();
                nr.setSources(r.getSources());
                nr.setType("fdd");
                nr.setId(String.valueOf(maxId += 1));

                targetColumn ntgt = new targetColumn();
                ntgt.setId(String.valueOf(maxId += 1));
                ntgt.setTarget_id(r.getProcessId());
                // A process id missing from the lookup throws here, which ends in the catch and
                // returns df.
                ntgt.setTarget_name(exist_processes.get(r.getProcessId()).getName());
                nr.setTarget(ntgt);

                // The key is the process id followed by source id and process id for each source.
                // Process p1 fed by table t1 gives p1:t1:p1.
                String existId = ntgt.getTarget_id();
                if (nr.getSources() != null){
                    for (sourceColumn s : nr.getSources()){
                        existId += (":"+s.getSource_id() +":"+r.getProcessId());
                    }
                }
                if (!r2.containsKey(existId)){
                    // Only stored relationships get their endpoint ids reset to the table or
                    // process id they point at, replacing the sequence ids.
                    nr.getTarget().setId(nr.getTarget().getTarget_id());
                    if (nr.getSources() != null){
                        for (sourceColumn s : nr.getSources()){
                            s.setId(s.getSource_id());
                        }
                    }
                    r2.put(existId, nr);
                }

                // Second half, process to table, reusing the folded relationship's target object.
                // Its key is target id, process id and process id, for example t2:p1:p1. Sequence
                // ids are drawn even when a key already exists, so the numbering has gaps.
                relationship nr2 = new relationship();
                nr2.setTarget(r.getTarget());
                nr2.setType("fdd");
                nr2.setId(String.valueOf(maxId += 1));

                sourceColumn s2 = new sourceColumn();
                s2.setId(String.valueOf(maxId += 1));
                s2.setSource_id(r.getProcessId());
                s2.setSource_name(exist_processes.get(r.getProcessId()).getName());
                nr2.setSources(Arrays.asList(s2));

                String existId2 = r.getTarget().getTarget_id();
                existId2 += (":"+s2.getSource_id() +":"+r.getProcessId());
                if(!r2.containsKey(existId2)){
                    // Because the target object is shared, this also changes the id on r's target.
                    nr2.getTarget().setId(nr2.getTarget().getTarget_id());
                    s2.setId(s2.getSource_id());
                    r2.put(existId2, nr2);
                }

                // Removing each folded relationship as it is handled empties the list, so the
                // addAll below leaves only the split relationships.
                it2.remove();
            }

            df1.getRelationships().addAll(r2.values());

            return df1;
        } catch (Exception e) {
            System.err.println("Generate table level process failed.");
            e.printStackTrace();
        }

        return df;
    }

    /**
     * Loads a dataflow from a file through XML2Model, rebuilds it at table level with the default
     * settings and an analyzer for the Oracle vendor, and saves the result back through XML2Model.
     */
    public static void main(String[] args){
        dataflow df = XML2Model.loadXML(dataflow.class, new File("C:/Users/user/Desktop/e091bfbe0f4178ffbcff4711751a119ec06087c9723be51a26c3a1b6b120acf8.dataflow.zip"));
        df = generateTableLevelLineage(new DataFlowAnalyzer("", EDbVendor.dbvoracle, true), df);
        XML2Model.saveXML(df, new File("D:\\1.zip"));
    }

    /**
     * Comma-separated column-level CSV that keeps self flows.
     */
    public static String generateColumnLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df){
        return generateColumnLevelLineageCsv(dataFlowAnalyzer, df, false, ",");
    }

    /**
     * Keeps self flows; only the separator is chosen by the caller.
     */
    public static String generateColumnLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df, String separator){
        return generateColumnLevelLineageCsv(dataFlowAnalyzer, df, false, separator);
    }

    /**
     * Writes one row per source column of every relationship, of any type; with clearSelfFlow, a
     * source in the target's own table gives no row. Relationships without sources or a target are
     * skipped. With no relationships only the header is returned. On an
     * exception only the header is returned, since rows are appended after the loop.
     */
    public static String generateColumnLevelLineageCsv(DataFlowAnalyzer dataFlowAnalyzer, dataflow df, boolean clearSelfFlow, String separator){
        StringBuilder sb = new StringBuilder();

        sb.append("SOURCE_DB"+separator+"SOURCE_SCHEMA"+separator+"SOURCE_TABLE_ID"+separator+"SOURCE_TABLE"+separator+"SOURCE_COLUMN_ID"+separator+"SOURCE_COLUMN"+separator+"TARGET_DB"+separator+"TARGET_SCHEMA"+separator+"TARGET_TABLE_ID"+separator+"TARGET_TABLE"+separator+"TARGET_COLUMN_ID"+separator+"TARGET_COLUMN"+separator+"RELATION_TYPE"+separator+"EFFECTTYPE\n");
        try
        {
            // Uses the given model directly, with no simplification and no filtering by
            // relationship type.
            dataflow df1 = df;

            List<relationship> rs = df1.getRelationships();
            if (rs == null || rs.size() == 0){
                return sb.toString();
            }

            List<table> allTables = new ArrayList<table>();
            if (df1.getTables() != null) {
                allTables.addAll(df1.getTables());
            }
            if (df1.getPaths() != null) {
                allTables.addAll(df1.getPaths());
            }
            if (df1.getStages() != null) {
                allTables.addAll(df1.getStages());
            }
            if (df1.getDatasources() != null) {
                allTables.addAll(df1.getDatasources());
            }
            if (df1.getStreams() != null) {
                allTables.addAll(df1.getStreams());
            }
            if (df1.getDatabases() != null) {
                allTables.addAll(df1.getDatabases());
            }
            if (df1.getSchemas() != null) {
                allTables.addAll(df1.getSchemas());
            }
            if (df1.getVariables() != null) {
                allTables.addAll(df1.getVariables());
            }
            if (df1.getViews() != null) {
                allTables.addAll(df1.getViews());
            }
            // Resultsets are included here, unlike in the table-level paths, so relationships that
            // start or end at them can be resolved.
            if (df1.getResultsets() != null) {
                allTables.addAll(df1.getResultsets());
            }

            // tables that already exists in data flow
            Map<String, table> exist_tables = new HashMap<String, table>();
            for (table t : allTables) {
                exist_tables.put(t.getId(), t);
            }

            // Same case-insensitive ordering and merging of rows as the table-level CSV.
            Set<String> outputs = new TreeSet<String>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return (o1.toLowerCase()).compareTo(o2.toLowerCase());
                }
            });
            for (relationship r : rs){
                if (r.getSources() == null || r.getTarget() == null){
                    continue;
                }

                String relationType = r.getType();
                // fdd maps to direct, and fdr, frd and fddi map to indirect. Any other type is
                // written unchanged.
                if ("fdd".equals(relationType)){
                    relationType = "direct";
                } else if ("fdr".equals(relationType) || "frd".equals(relationType) || "fddi".equals(relationType)){
                    relationType = "indirect";
                }

                String effectType = r.getEffectType();

                targetColumn trgt = r.getTarget();

                // Database and schema fall back to default only when null, so an empty string is
                // written as it is. The table-level CSV also replaces empty values.
                table target_table = exist_tables.get(trgt.getParent_id());
                String target_db = target_table.getDatabase();
                if (target_db == null){
                    target_db = "default";
                }
                String target_schema = target_table.getSchema();
                if (target_schema == null){
                    target_schema = "default";
                }
                // The full table name is written here, where the table-level CSV uses
                // getTableNameOnly.
                String target_table_full = target_table.getName();
                String target_table_id = target_table.getId();
                String target_column = trgt.getColumn();
                String target_column_id = trgt.getId();

                for (sourceColumn sc : r.getSources()){
                    // The null check lets every source through when the target has no parent id.
                    if (clearSelfFlow && trgt.getParent_id() != null && trgt.getParent_id().equals(sc.getParent_id())){
                        continue;
                    }

                    StringBuilder sb4 = new StringBuilder();

                    table source_table = exist_tables.get(sc.getParent_id());

                    String source_db = source_table.getDatabase();
                    if (source_db == null){
                        source_db = "default";
                    }
                    String source_schema = source_table.getSchema();
                    if (source_schema == null){
                        source_schema = "default";
                    }
                    String source_table_full = source_table.getName();
                    String source_table_id = source_table.getId();
                    String source_column = sc.getColumn();
                    String source_column_id = sc.getId();

                    sb4.append(source_db).append(separator)
                            .append(source_schema).append(separator)
                            .append(source_table_id).append(separator)
                            .append(source_table_full).append(separator)
                            .append(source_column_id).append(separator)
                            .append(source_column).append(separator)
                            .append(target_db).append(separator)
                            .append(target_schema).append(separator)
                            .append(target_table_id).append(separator)
                            .append(target_table_full).append(separator)
                            .append(target_column_id).append(separator)
                            .append(target_column).append(separator)
                            .append(relationType).append(separator)
                            .append(effectType).append("\n");

                    // Identical rows coming from different relationships collapse into one.
                    outputs.add(sb4.toString());
                }
            }

            for (String o : outputs){
                sb.append(o);
            }
        } catch (Exception e) {
            System.err.println("Generate column level csv failed.");
            e.printStackTrace();
        }

        return sb.toString();
    }

}
