/*
 * Narrows a data flow model to the column relationships whose final target is one chosen table,
 * and optionally one column, and follows each back through the chain of relationships to the
 * source columns that nothing else feeds. It then reshapes the result into target columns with
 * their source columns, plus target tables with their source tables, and renders that as JSON or
 * CSV. generateLeftMostTable drives the path: generateLeftMostTableFlow prunes and rewrites the
 * model's lists, buildLeftMostSourceTable builds and sorts a LeftMostSourceTable from it, and
 * JSON.toJSONString or toCsv serialises it. The nested Table, TableColumn and ColumnUpstream
 * classes carry the layout, and their equals and compareTo decide what counts as a duplicate.
 */
package evriro.gsqlparser.dlineage.util;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.DataFlowAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.xml.column;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.relationship;
import evriro.gsqlparser.dlineage.dataflow.model.xml.sourceColumn;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.dataflow.model.xml.targetColumn;
import evriro.gsqlparser.util.SQLUtil;
import evriro.gsqlparser.util.json.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds only static methods and nested layout types; nothing here keeps state between calls.
 */
public class TableFlowUtility {

    /**
     * Result layout built by buildLeftMostSourceTable: target columns that have at least one
     * source, and the tables those columns belong to.
     */
    public static class LeftMostSourceTable
    {
        /**
         * One entry per distinct parent id of a kept target column, sorted by database, schema and
         * relation at the end of buildLeftMostSourceTable, each carrying its source tables.
         */
        private Table[] targetTables;

        /**
         * Target columns with at least one upstream source column, sorted by qualified relation
         * and then by attribute name.
         */
        private TableColumn[] attributes;

        public TableFlowUtility.TableColumn[] getAttributes() {
            return attributes;
        }

        public void setAttributes(TableFlowUtility.TableColumn[] attributes) {
            this.attributes = attributes;
        }

        public TableFlowUtility.Table[] getTargetTables() {
            return targetTables;
        }

        public void setTargetTables(TableFlowUtility.Table[] targetTables) {
            this.targetTables = targetTables;
        }

        /**
         * Null is ignored and duplicates are not checked. Each call copies the whole array into
         * one a slot longer, so n appends copy O(n²) elements in total.
         */
        public void appendAttribute(TableFlowUtility.TableColumn tableColumn)
        {
            if ( null == tableColumn )
            {
                return;
            }
            if ( null == this.attributes )
            {
                this.attributes = new TableColumn[1];
                this.attributes[0] = tableColumn;
            }
            else
            {
                TableFlowUtility.TableColumn[] arr = new TableFlowUtility.TableColumn[this.attributes.length + 1];

                System.arraycopy(attributes,0,arr,0,attributes.length);
                arr[this.attributes.length] = tableColumn;
                this.attributes = arr;
            }
        }

        /**
         * Same growth rule as appendAttribute: null is ignored, there is no duplicate check, and
         * each call copies into an array one slot longer.
         */
        public void appendTargetTable(TableFlowUtility.Table table)
        {
            if ( null == table )
            {
                return;
            }
            if ( null == this.targetTables  )
            {
                this.targetTables = new Table[1];
                this.targetTables[0] = table;
            }
            else
            {
                TableFlowUtility.Table[] arr = new TableFlowUtility.Table[this.targetTables.length+1];
                System.arraycopy(targetTables,0,arr,0,targetTables.length);
                arr[this.targetTables.length] = table;
                this.targetTables = arr;
            }
        }
    }

    /**
     * Ordered upstream list for a target column or target table, with duplicates judged by
     * TableColumn.equals.
     */
    public static class ColumnUpstream
    {
        private List<TableColumn> nodes;

        public List<TableFlowUtility.TableColumn> getNodes() {
            return nodes;
        }

        public void setNodes(List<TableFlowUtility.TableColumn> nodes) {
            this.nodes = nodes;
        }

        /**
         * The contains check uses TableColumn.equals, which compares every field, timestamps
         * included. So the same source column reached through relationships with different
         * timestamps is stored twice.
         */
        public void appendNode(TableFlowUtility.TableColumn node)
        {
            if ( null == node )
            {
                return;
            }
            if ( null == this.nodes )
            {
                this.nodes = new LinkedList<TableColumn>();
                this.nodes.add(node);

            }
            else
            {
                if ( !this.nodes.contains(node) )
                {
                    this.nodes.add(node);
                }
            }
        }

        /**
         * Wraps a table as a TableColumn with no attribute name, timestamps or upstream, so target
         * tables can list their source tables in the same node type.
         */
        public void appendNode(TableFlowUtility.Table tableUp)
        {
            if( null == tableUp )return;
            TableColumn node = new TableColumn(tableUp);

            if ( null == this.nodes )
            {
                this.nodes = new LinkedList<TableColumn>();
                this.nodes.add(node);

            }
            else
            {
                if ( !this.nodes.contains(node) )
                {
                    this.nodes.add(node);
                }
            }
        }
    }

    /**
     * Relation identity (server, user, database, schema, relation name) plus, for target tables,
     * the source tables that feed them.
     */
    public static class Table implements Comparable<Table>
    {
        public Table(){

        }

        public Table(String server
                , String userName
                , String databaseName
                , String schemaName
                , String relationName
        )
        {
            this.server = server;
            this.userName = userName;
            this.databaseName = databaseName;
            this.schemaName = schemaName;
            this.relationName = relationName;
        }

        private String server;

        private String userName;

        private String databaseName;

        private String schemaName;

        private String relationName;

        /**
         * Set only on target tables, after buildLeftMostSourceTable has used them as map keys; it
         * lists source tables in compareTo order.
         */
        private ColumnUpstream upstreamAttributesIndirect;


        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public void setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
        }

        public String getSchemaName() {
            return schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        public String getRelationName() {
            return relationName;
        }

        public void setRelationName(String relationName) {
            this.relationName = relationName;
        }

        public ColumnUpstream getUpstreamAttributesIndirect() {
            return upstreamAttributesIndirect;
        }

        public void setUpstreamAttributesIndirect(ColumnUpstream upstreamAttributesIndirect) {
            this.upstreamAttributesIndirect = upstreamAttributesIndirect;
        }

        /**
         * The upstream list takes part in equality and hashing, so a Table must be looked up in a
         * hash map before its upstream is set, or it will no longer match a key built by
         * TableColumn.parentTable.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Table table = (Table) o;
            return java.util.Objects.equals(server, table.server) && java.util.Objects.equals(userName, table.userName) && java.util.Objects.equals(databaseName, table.databaseName) && java.util.Objects.equals(schemaName, table.schemaName) && java.util.Objects.equals(relationName, table.relationName) && java.util.Objects.equals(upstreamAttributesIndirect, table.upstreamAttributesIndirect);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(server, userName, databaseName, schemaName, relationName, upstreamAttributesIndirect);
        }


        /**
         * Orders only by database, schema and relation joined with dots. Null parts turn into the
         * text "null", for example null database, schema dbo, relation orders gives
         * "null.dbo.orders". Server and user are ignored, so a TreeSet keeps one of two tables
         * that differ only in those.
         */
        @Override
        public int compareTo(Table arg0) {
            return (this.getDatabaseName()+"."+this.getSchemaName()+"."+this.getRelationName() ).compareTo(arg0.getDatabaseName()+"."+arg0.getSchemaName()+"."+arg0.getRelationName());
        }
    }

    /**
     * One column of a relation. As a target it carries its sources in upstreamAttributesIndirect;
     * as a source it carries the timestamps of the relationship it came from.
     */
    public static class TableColumn
    {
        public TableColumn(){

        }

        /**
         * Copies only the five identity fields; the attribute name, timestamps and upstream stay
         * null.
         */
        public TableColumn(TableFlowUtility.Table table)
        {
            this.server = table.getServer();
            this.userName = table.getUserName();
            this.databaseName = table.getDatabaseName();
            this.schemaName = table.getSchemaName();
            this.relationName = table.getRelationName();
        }

        private String server;

        private String userName;

        private String databaseName;

        private String schemaName;

        private String relationName;

        private String attributeName;

        /**
         * Copied from the relationship that produced this source node; they stay null on target
         * columns.
         */
        private String timestampMin;

        private String timestampMax;

        /**
         * Filled only on target columns; it holds that column's source columns.
         */
        private ColumnUpstream upstreamAttributesIndirect;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public void setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
        }

        public String getSchemaName() {
            return schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        public String getRelationName() {
            return relationName;
        }

        public void setRelationName(String relationName) {
            this.relationName = relationName;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public ColumnUpstream getUpstreamAttributesIndirect() {
            return upstreamAttributesIndirect;
        }

        public void setUpstreamAttributesIndirect(ColumnUpstream upstreamAttributesIndirect) {
            this.upstreamAttributesIndirect = upstreamAttributesIndirect;
        }

        public String getTimestampMin() {
            return timestampMin;
        }

        public void setTimestampMin(String timestampMin) {
            this.timestampMin = timestampMin;
        }

        public String getTimestampMax() {
            return timestampMax;
        }

        public void setTimestampMax(String timestampMax) {
            this.timestampMax = timestampMax;
        }

        /**
         * Every field counts, upstream included, so ColumnUpstream de-duplicates a source only
         * when its name parts, attribute and both timestamps all match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TableColumn that = (TableColumn) o;
            return java.util.Objects.equals(server, that.server) && java.util.Objects.equals(userName, that.userName) && java.util.Objects.equals(databaseName, that.databaseName) && java.util.Objects.equals(schemaName, that.schemaName) && java.util.Objects.equals(relationName, that.relationName) && java.util.Objects.equals(attributeName, that.attributeName) && java.util.Objects.equals(timestampMin, that.timestampMin) && java.util.Objects.equals(timestampMax, that.timestampMax) && java.util.Objects.equals(upstreamAttributesIndirect, that.upstreamAttributesIndirect);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(server, userName, databaseName, schemaName, relationName, attributeName, timestampMin, timestampMax, upstreamAttributesIndirect);
        }

        /**
         * Builds a Table with a null upstream, which makes it equal to, and hash like, the target
         * Table objects before their upstream is set.
         */
        public Table parentTable()
        {
            return new Table(this.server,this.userName,this.databaseName,this.schemaName,this.relationName);
        }
    }

    /**
     * Defaults to JSON output; the separator is unused in that case.
     */
    public static String generateLeftMostTable(DataFlowAnalyzer fl, dataflow flow2, String relationId, String columnNameCol, boolean incResultset){
        return generateLeftMostTable(fl,flow2,relationId,columnNameCol,incResultset,"json",null);
    }

    public static String generateLeftMostTable(DataFlowAnalyzer fl,
                                               dataflow flow2,
                                               String relationId,
                                               String columnNameCol,
                                               boolean incResultset,
                                               String outputType,
                                               String csvSeperator
    )
    {
        // The model passed in is reassigned to the pruned model, which may be the object returned
        // by getSimpleDataflow or, after a failure, a new empty dataflow.
        flow2 = generateLeftMostTableFlow(fl,flow2,relationId,columnNameCol,incResultset);
        LeftMostSourceTable layout = buildLeftMostSourceTable(flow2);

        // The output type is matched case-sensitively; any other value, null included, throws
        // UnsupportedOperationException.
        if ( "json".equals(outputType) )
        {
            return JSON.toJSONString(layout);
        }
        else if ( "csv".equals(outputType) )
        {
            // csv format
            return toCsv(layout,csvSeperator);
        }
        else
        {
            throw new UnsupportedOperationException("Unsupported output type: "+outputType);
        }
    }

    /**
     * Builds the layout from an already pruned model: it groups relationships by target column,
     * turns each target that has sources into a TableColumn with its source columns, and records
     * the owning tables. It then sorts the columns, derives table-to-table upstream sets and sorts
     * the tables.
     */
    static LeftMostSourceTable buildLeftMostSourceTable(dataflow flow2)
    {
        LeftMostSourceTable layout = new LeftMostSourceTable();

        // Key is target parent id, a colon, then target column id. Several relationships can share
        // one target column, so each key holds a set.
        Map<String,Set<relationship>> targetMap = new HashMap<String,Set<relationship>>();

        for(relationship r: flow2.getRelationships())
        {
            if ( r.getTarget() != null )
            {
                String relId = r.getTarget().getParent_id()+":"+r.getTarget().getId();
                if ( !targetMap.containsKey(relId))
                {
                    targetMap.put(relId,new HashSet<relationship>());
                }
                targetMap.get(relId).add(r);
            }
        }

        // Every relation-like list of the model is indexed together, so sources and targets
        // resolve by id whichever kind of relation they sit in; result sets are not included.
        List<table> tab = new ArrayList<table>();
        if ( flow2.getTables() != null )tab.addAll(flow2.getTables());
        if ( flow2.getPaths() != null )tab.addAll(flow2.getPaths());
        if ( flow2.getStages() != null )tab.addAll(flow2.getStages());
        if ( flow2.getDatasources() != null )tab.addAll(flow2.getDatasources());
        if ( flow2.getDatabases() != null )tab.addAll(flow2.getDatabases());
        if ( flow2.getSchemas() != null )tab.addAll(flow2.getSchemas());
        if ( flow2.getVariables() != null )tab.addAll(flow2.getVariables());
        if ( flow2.getViews() != null )tab.addAll(flow2.getViews());

        // Indexed by id; if two entries share an id, the one added later wins.
        Map<String,table> fileMap = new HashMap<String,table>();
        Map<String,List<table>> tableMap = new HashMap<String,List<table>>();

        for(table t:tab)
        {
            fileMap.put(t.getId(),t);
            String name = t.getName();
            if ( !tableMap.containsKey(name))
            {
                tableMap.put(name,new ArrayList<table>());

            }
            tableMap.get(name).add(t);
        }


        // TreeMaps make the iteration over keys and parent ids ordered, though the final order
        // comes from the sorts below.
        Map<String,TableColumn> tableColumMap = new TreeMap<String,TableColumn>();
        Map<String,Table> leftMostTargetTable = new TreeMap<String,Table>();

        // key: parent id + ":" + column id
        for(String t:targetMap.keySet())
        {
            boolean columnFound = false;

            // The key built above is split back into parent id and column id.
            String fileId = t.split(":")[0];
            String columnId = t.split(":")[1];

            // Each key of targetMap is visited once, so this entry is always new here.
            // columnFound becomes true only when the target column is found among its parent
            // table's columns.
            if ( !tableColumMap.containsKey(t))
            {
                // Finds the target column's name by matching its id among the parent's columns; if
                // no column has that id, the target is skipped below.
                table pTable = fileMap.get(fileId);
                for(column pCol:pTable.getColumns())
                {
                    if ( pCol.getId().equals(columnId) )
                    {
                        TableColumn column = new TableColumn();
                        column.setServer(pTable.getServer());
                        column.setUserName(pTable.getUserName());
                        column.setDatabaseName(pTable.getDatabase());
                        column.setSchemaName(pTable.getSchema());
                        column.setRelationName(pTable.getTableNameOnly());
                        column.setAttributeName(pCol.getName());
                        column.setUpstreamAttributesIndirect(new ColumnUpstream());

                        tableColumMap.put(t,column);
                        columnFound = true;
                        break;
                    }
                }
            }

            // Targets with no matching column, or with no known parent, produce nothing.
            if ( !columnFound )
            {
                continue;
            }

            ColumnUpstream indirect = tableColumMap.get(t).getUpstreamAttributesIndirect();

            // Every source of every relationship that feeds this target becomes a node; sources
            // whose parent is not an indexed relation, such as result-set columns, are left out.
            for(relationship r: targetMap.get(t))
            {
                for(sourceColumn s:r.getSources())
                {
                    table parent = fileMap.get(s.getParent_id());
                    if ( parent == null ) continue;
                    TableColumn column = new TableColumn();
                    column.setServer(parent.getServer());
                    column.setUserName(parent.getUserName());
                    column.setDatabaseName(parent.getDatabase());
                    column.setSchemaName(parent.getSchema());
                    column.setRelationName(parent.getTableNameOnly());
                    column.setAttributeName(s.getColumn());
                    // Each source node records the timestamp range of its own relationship, which
                    // is why the same column can appear once per distinct range.
                    column.setTimestampMax(r.getTimestampMax());
                    column.setTimestampMin(r.getTimestampMin());
                    indirect.appendNode(column);
                }
            }
            // A target is kept only when at least one source survived. For example, a column fed
            // only by result-set columns is dropped here.
            if ( indirect.getNodes() == null || indirect.getNodes().isEmpty() ) continue;
            layout.appendAttribute(tableColumMap.get(t));

            // One target Table per parent id, however many of its columns are kept.
            if ( !leftMostTargetTable.containsKey(fileId))
            {
                Table targetTable = new Table();
                table tmpTable = fileMap.get(fileId);
                targetTable.setServer(tmpTable.getServer());
                targetTable.setUserName(tmpTable.getUserName());
                targetTable.setDatabaseName(tmpTable.getDatabase());
                targetTable.setSchemaName(tmpTable.getSchema());
                targetTable.setRelationName(tmpTable.getTableNameOnly());
                layout.appendTargetTable(targetTable);
                leftMostTargetTable.put(fileId,targetTable);
            }
        }

        // sort
        if ( layout.getAttributes() != null )
        {
            // Sorting by the dotted database.schema.relation text and then by attribute name gives
            // a stable column order for the JSON output.
            Arrays.sort(layout.getAttributes(), new Comparator<TableColumn>(){

                @Override
                public int compare(TableColumn arg0, TableColumn arg1)
                {
                    int rst= (arg0.getDatabaseName()+"."+arg0.getSchemaName()+"."+arg0.getRelationName() ).compareTo(arg1.getDatabaseName()+"."+arg1.getSchemaName()+"."+arg1.getRelationName());
                    if ( rst == 0 )
                    {
                        // last compare attribute name
                        return arg0.getAttributeName().compareTo(arg1.getAttributeName());
                    }
                    else
                    {
                        return rst;
                    }
                }
            });

            // Maps each target table to the distinct tables feeding any of its columns. The
            // TreeSet uses Table.compareTo, so source tables come out in database.schema.relation
            // order.
            Map<Table,TreeSet<Table>> target2Source = new HashMap<Table,TreeSet<Table>>();

            // as Target TableColumn Attributes
            for(TableColumn tc: layout.getAttributes())
            {
                if ( tc.getUpstreamAttributesIndirect() != null && tc.getUpstreamAttributesIndirect().getNodes() != null )
                {
                    // Source nodes are sorted with the same key as the target columns before their
                    // parent tables are gathered.
                    Collections.sort(tc.getUpstreamAttributesIndirect().getNodes(), new Comparator<TableColumn>(){

                        @Override
                        public int compare(TableColumn arg0, TableColumn arg1)
                        {
                            int rst= (arg0.getDatabaseName()+"."+arg0.getSchemaName()+"."+arg0.getRelationName() ).compareTo(arg1.getDatabaseName()+"."+arg1.getSchemaName()+"."+arg1.getRelationName());
                            if ( rst == 0 )
                            {
                                // last compare attribute name
                                return arg0.getAttributeName().compareTo(arg1.getAttributeName());
                            }
                            else
                            {
                                return rst;
                            }
                        }

                    });

                    // parentTable has a null upstream, so this key equals the target Tables
                    // appended above, which do not have their upstream yet.
                    if ( !target2Source.containsKey(tc.parentTable()) )
                    {
                        target2Source.put(tc.parentTable(),new TreeSet<Table>());
                    }

                    for(TableColumn s: tc.getUpstreamAttributesIndirect().getNodes())
                    {
                        // A source table is added once per distinct database.schema.relation. For
                        // example, orders.total fed by raw.amount and raw.tax adds raw once.
                        target2Source.get(tc.parentTable()).add(s.parentTable());
                    }
                }
            }

            if ( layout.getTargetTables() != null )
            {
                for(Table tabTmp: layout.getTargetTables())
                {
                    // The lookup happens before setUpstreamAttributesIndirect changes this Table's
                    // hash. Only target tables with at least one kept column get an upstream.
                    TreeSet<Table> relSet = target2Source.get(tabTmp);
                    if ( relSet != null )
                    {
                        ColumnUpstream upstreamTmp = new ColumnUpstream();
                        tabTmp.setUpstreamAttributesIndirect(upstreamTmp);

                        for(Table t: relSet)
                        {
                            upstreamTmp.appendNode(t);
                        }
                    }
                }
            }
        }

        // tables
        if ( layout.getTargetTables() != null )
        {
            // Target tables are sorted last, after their upstream lists are attached, by the same
            // dotted-name key as Table.compareTo.
            Arrays.sort(layout.getTargetTables(), new Comparator<Table>(){

                @Override
                public int compare(Table arg0, Table arg1)
                {
                    return (arg0.getDatabaseName()+"."+arg0.getSchemaName()+"."+arg0.getRelationName() ).compareTo(arg1.getDatabaseName()+"."+arg1.getSchemaName()+"."+arg1.getRelationName());
                }
            });
        }

        return layout;
    }

    /**
     * Emits a fixed four-column header followed by one line per source/target column pair. If
     * building the lines throws, the error is printed and only the header is returned.
     */
    private static String toCsv(LeftMostSourceTable layout,String separator){
        StringBuilder rst = new StringBuilder();

        // header
        rst.append("SOURCE_TABLE"+separator+"SOURCE_COLUMN"+separator+"TARGET_TABLE"+separator+"TARGET_COLUMN\n");

        try {
            Set<String> lines = exportModelToLines(layout,separator);

            for(String line:lines)
            {
                rst.append(line);
            }
        } catch (Exception e) {
            System.err.println("Generate column level csv failed.");
            e.printStackTrace();
        }

        return rst.toString();
    }

    /**
     * Flattens the layout into source relation, source column, target relation and target column
     * lines, each ending in a newline. Target table upstreams are not used here.
     */
    public static Set<String> exportModelToLines(LeftMostSourceTable layout, String separator)
    {
        // Lines compare case-insensitively, so output is sorted ignoring case, and a line
        // differing from an earlier one only in letter case is dropped.
        Set<String> lines = new TreeSet<String>(new Comparator<String>(){

            @Override
            public int compare(String o1, String o2)
            {
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });

        if ( layout.getAttributes() != null )
        {
            for(TableColumn tc: layout.getAttributes())
            {
                if ( tc.getUpstreamAttributesIndirect() != null && tc.getUpstreamAttributesIndirect().getNodes() != null )
                {
                    String relationName = qualifiedRelationName(tc);
                    String attributeName = tc.getAttributeName();

                    for(TableColumn s: tc.getUpstreamAttributesIndirect().getNodes())
                    {
                        String sourceRelationName = qualifiedRelationName(s);
                        String sourceAttributeName = s.getAttributeName();

                        // For example, source sales.dbo.raw.amount feeding sales.dbo.orders.total
                        // with a comma gives "sales.dbo.raw,amount,sales.dbo.orders,total".
                        StringBuilder rst = new StringBuilder();
                        rst.append(sourceRelationName).append(separator).append(sourceAttributeName)
                                .append(separator).append(relationName).append(separator).append(attributeName).append("\n");
                        lines.add(rst.toString());
                    }
                }
            }
        }

        return lines;
    }


    /**
     * Prefixes the schema and then the database when each is present. For example, database sales,
     * schema dbo, relation orders gives "sales.dbo.orders"; an empty schema gives "sales.orders".
     */
    private static String qualifiedRelationName(TableColumn s) {
        String name = s.getRelationName();
        if (!SQLUtil.isEmpty(s.getSchemaName())) {
            name = s.getSchemaName() + "." + name;
        }
        if (!SQLUtil.isEmpty(s.getDatabaseName())) {
            name = s.getDatabaseName() + "." + name;
        }
        return name;
    }

    /**
     * Keep only the relations whose final target belongs to the given table if
     * columnNameCol is null or empty. Or, keep only the relations whose final
     * target belongs to the given table and column if columnNameCol is not null and
     * not empty. Then follows their source and chain of sources recursively to
     * keep the left-most sources. At last remove the unrelated tables, procedures,
     * processes, result sets and errors.
     *
     * @param fl
     *            the data flow analyzer instance.
     * @param flow2
     *            the target data flow bean instance.
     * @param relationId
     *            the target table name to focus.
     * @param columnNameCol
     *            the target column name to focus when the table name is also
     *            available. Null or empty means no focus, just focus on the table.
     * @param incResultset
     *            indicates if keeps the result set information.
     * @return the updated data flow bean instance.
     */
    public static dataflow generateLeftMostTableFlow(DataFlowAnalyzer fl,
                                               dataflow flow2,
                                               String relationId,
                                               String columnNameCol,
                                               boolean incResultset) {

        if ( relationId != null && SQLUtil.isEmpty(columnNameCol) )
        {
            // relationId is used as a regular expression in matchesTable only when no column is
            // given. Escaping the brackets keeps a quoted name such as [dbo].[orders] from being
            // read as character classes.
            relationId = relationId.replace("[","\\[").replace("]","\\]");
        }

        try {
            // When result sets are to be left out and some exist, the model is swapped for the one
            // fl.getSimpleDataflow returns, and every later step works on that model.
            if (!incResultset && flow2.getResultsets() != null
                    && flow2.getResultsets().size() > 0) {
                flow2 = fl.getSimpleDataflow(flow2, true);
            }

            // Without tables or views there is nothing to anchor a target on, so the model is
            // returned unchanged.
            if (flow2.getTables() == null && flow2.getViews() == null) {
                return flow2;
            }

            List<relationship> rels = flow2.getRelationships();
            if (rels == null || rels.size() == 0) {
                return flow2;
            }
            // New relationship ids are numbered above the last existing id. The part before the
            // first hyphen, with underscores removed, is parsed as a long and multiplied by 100;
            // for example "1_23-4" gives 12300, so new ids are 12301, 12302 and so on. A
            // non-numeric id throws, and the catch below then returns an empty dataflow.
            relationship lastRels = rels.get(rels.size() - 1);
            String lastId = lastRels.getId();
            long lastIdLong = Long.parseLong(lastId.split("\\-")[0].replace("_",""));
            lastIdLong = lastIdLong * 100;

            List<table> tab = new ArrayList<table>();
            if (flow2.getTables() != null)
                tab.addAll(flow2.getTables());
            if (flow2.getPaths() != null)
                tab.addAll(flow2.getPaths());
            if (flow2.getStages() != null)
                tab.addAll(flow2.getStages());
            if (flow2.getDatasources() != null)
                tab.addAll(flow2.getDatasources());
            if (flow2.getDatabases() != null)
                tab.addAll(flow2.getDatabases());
            if (flow2.getSchemas() != null)
                tab.addAll(flow2.getSchemas());

            if (flow2.getVariables() != null)
                tab.addAll(flow2.getVariables());
            if (flow2.getViews() != null)
                tab.addAll(flow2.getViews());

            // Result sets are not indexed, so their columns count as unknown parents in the checks
            // below.
            Map<String, table> fileMap = new HashMap<String, table>();
            for (table t : tab) {
                fileMap.put(t.getId(), t);
            }

            // drop non-fdd relations, sources pointing at the target column itself
            // and sources from files
            Iterator<relationship> it0 = flow2.getRelationships().iterator();
            while (it0.hasNext()) {
                relationship r0 = it0.next();
                if (!"fdd".equals(r0.getType())) {
                    it0.remove();
                    continue;
                }

                // Relationships with no sources are kept as they are; only a relationship whose
                // sources were all removed here is dropped.
                if (r0.getSources() != null && r0.getSources().size() > 0) {
                    Iterator<sourceColumn> it = r0.getSources().iterator();
                    while (it.hasNext()) {
                        sourceColumn s = it.next();
                        if (s.getId().equals(r0.getTarget().getId())) {
                            it.remove();
                            continue;
                        }

                        // remove file source relations; a result set is not in fileMap
                        table parent = fileMap.get(s.getParent_id());
                        if (parent != null && parent.isFile()) {
                            it.remove();
                        }
                    }
                    if (r0.getSources().isEmpty()) {
                        it0.remove();
                    }
                }
            }

            // This key joins parent id and column id with a dot, unlike the colon used in
            // buildLeftMostSourceTable. The recursive helper builds source keys the same way, and
            // the two must stay in step.
            Map<String, Set<relationship>> targetMap = new HashMap<String, Set<relationship>>();
            for (relationship r : rels) {
                if (r.getTarget() != null) {
                    String relId = r.getTarget().getParent_id() + "."
                            + r.getTarget().getId();
                    if (!targetMap.containsKey(relId)) {
                        targetMap.put(relId, new HashSet<relationship>());
                    }
                    targetMap.get(relId).add(r);
                }
            }

            List<relationship> newRels = new ArrayList<relationship>();
            Set<table> newTabs = new HashSet<>();
            // find target node, recursive all source nodes
            for (relationship r: flow2.getRelationships()) {
                targetColumn tc = r.getTarget();
                // Targets whose parent is not an indexed relation, such as result-set columns, can
                // never be a final target.
                table t = fileMap.get(tc.getParent_id());
                if (t == null) continue;
                // the final target belongs to the given table.
                if (matchesTable(relationId, t,SQLUtil.isEmpty(columnNameCol),fl.getOption().getVendor() )) {
                    // the final target belongs to the given column.
                    if (SQLUtil.isEmpty(columnNameCol)
                            || tc.getColumn().equalsIgnoreCase(columnNameCol)) {
                        // The target table is kept even when the walk below finds no source for
                        // it.
                        newTabs.add(t);
                        Set<sourceColumn> relationshipNodes = new HashSet<sourceColumn>();
                        Set<relationship> analyzed = new HashSet<relationship>();
                        // recursive back to source, till no relationship found or
                        // has been analyzed
                        dealLineageRelationshipToKeepLeftMostTable(targetMap,
                                r, relationshipNodes, analyzed, fileMap);
                        // An empty set means the walk produced nothing to keep for this target, so
                        // no relationship is written for it.
                        if (relationshipNodes.isEmpty()) {
                            // no source found.
                            continue;
                        }
                        // clone a new relationship with found source columns
                        relationship newR = (relationship) r.clone();
                        newR.setSources(new ArrayList<sourceColumn>(
                                relationshipNodes));
                        newR.setId("" + (lastIdLong += 1));
                        newRels.add(newR);

                        for (sourceColumn s : relationshipNodes) {
                            // Source columns whose parent is not indexed, such as result-set
                            // columns when result sets are kept, add no relation.
                            table t0 = fileMap.get(s.getParent_id());
                            // to add model table if exists.
                            if (t0 != null) {
                                newTabs.add(t0);
                            }
                        }
                    }
                }
            }
            // The model now holds only the rewritten relationships; the original ones, including
            // intermediate hops, are gone.
            flow2.setRelationships(newRels);
            // remove unrelated tables.
            if (flow2.getTables() != null)
                flow2.getTables().retainAll(newTabs);
            if (flow2.getPaths() != null)
                flow2.getPaths().retainAll(newTabs);
            if (flow2.getStages() != null)
                flow2.getStages().retainAll(newTabs);
            if (flow2.getDatasources() != null)
                flow2.getDatasources().retainAll(newTabs);
            if (flow2.getDatabases() != null)
                flow2.getDatabases().retainAll(newTabs);
            if (flow2.getSchemas() != null)
                flow2.getSchemas().retainAll(newTabs);
            if (flow2.getVariables() != null)
                flow2.getVariables().retainAll(newTabs);
            if (flow2.getViews() != null)
                flow2.getViews().retainAll(newTabs);
            // remove unnecessary processes
            flow2.getProcedures().clear();
            flow2.getProcesses().clear();
            flow2.getResultsets().clear();
            flow2.getErrors().clear();

            return flow2;
        } catch (Exception e) {
            System.err.println("Generate left most table flow failed.");
            e.printStackTrace();
        }

        return new dataflow();
    }

    /**
     * Follow from the current relationship to the associated source relationships
     * if any, and collect the left-most source columns reached along the way.
     *
     * @param targetMap
     *            for fast target to source
     * @param r
     *            current relationship
     * @param relationshipNodes
     *            source columns related
     * @param analyzed
     *            to avoid analyze a relation twice
     * @param fileMap
     *            tables by id
     */
    private static void dealLineageRelationshipToKeepLeftMostTable(
            Map<String, Set<relationship>> targetMap, relationship r,
            Set<sourceColumn> relationshipNodes, Set<relationship> analyzed,
            Map<String, table> fileMap) {
        // On a second visit the walk stops here, and at most one source, the first whose id equals
        // the target's id, is recorded. This also ends cycles in the relationship graph.
        if (analyzed.contains(r)) {
            // settle here, record to relationshipNodes
            // only one column {{o-->o}}}
            for (sourceColumn s : r.getSources()) {
                if (s.getId().equals(r.getTarget().getId())) {
                    relationshipNodes.add(s);
                    break;
                }
            }
            return;
        }
        // Marked before descending, so a cycle leading back to this relationship ends at the check
        // above.
        analyzed.add(r);
        for (sourceColumn s : r.getSources()) {
            // Same dot-joined key format as targetMap, so the lookup finds relationships whose
            // target is this source column.
            String relId = s.getParent_id() + "." + s.getId();
            // Source columns already collected are not walked again.
            if (relationshipNodes.contains(s)) {
                continue;
            }

            // A source that no relationship targets is left-most and is collected. Otherwise the
            // walk continues through every relationship feeding it. For example, with raw.x into
            // stage.y into orders.z, starting from orders.z collects raw.x and not stage.y.
            if (!targetMap.containsKey(relId)) {
                relationshipNodes.add(s);
            } else {
                for (relationship rTmp : targetMap.get(relId)) {
                    dealLineageRelationshipToKeepLeftMostTable(targetMap, rTmp,
                            relationshipNodes, analyzed, fileMap);
                }
            }
        }
    }

    /**
     * Returns false for a null or empty relation. The table-only name is normalized for the vendor
     * before comparison.
     */
    private static boolean matchesTable(String relation, table t, boolean isNullOrEmpty, EDbVendor vendor) {
        if ( SQLUtil.isEmpty(relation) )
        {
            return false;
        }
        String tableName = SQLUtil.getIdentifierNormalTableName(vendor,t.getTableNameOnly());

        // String.matches needs the whole name to match: "ord.*" matches orders, while "orders"
        // does not match orders_hist, and a dot in the pattern matches any character. The pattern
        // is tried against the table-only name and then against the full name.
        if (isNullOrEmpty) {
            relation = SQLUtil.trimColumnStringQuote(relation);
            String tName = SQLUtil.trimColumnStringQuote(tableName);
            if (tName.matches("(?i)" + relation)) {
                return true;
            }

            String fName = SQLUtil.trimColumnStringQuote(t.getName());
            if (fName.matches("(?i)" + relation)) {
                return true;
            }

            return false;
        } else {
            // compare normalized names against both the plain and the full table name
            return tableName.equalsIgnoreCase(SQLUtil.getIdentifierNormalTableName(vendor,relation)) || SQLUtil.getIdentifierNormalTableName(vendor,t.getName()).equalsIgnoreCase(SQLUtil.getIdentifierNormalTableName(vendor,relation));
        }
    }
}
