/*
 * Models one parsed SQL statement as a lineage process node whose state is filled almost entirely
 * by the constructor. The constructor pulls global context from ModelBindingManager: an id
 * counter, a hash, defaults, the vendor and the top of the statement stack. It then resolves
 * server, database and schema from a leading "--" comment, global values and SQL environment
 * defaults. After that it finds an enclosing procedure, labels the statement type and gathers
 * transforms from the top statement's nested selects. Afterwards callers add target columns
 * through appendColumn and read everything back through getters.
 */
package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.ESetOperatorType;
import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.TSourceToken;
import evriro.gsqlparser.dlineage.util.DlineageUtil;
import evriro.gsqlparser.dlineage.util.Pair3;
import evriro.gsqlparser.nodes.TCTE;
import evriro.gsqlparser.nodes.TJoinList;
import evriro.gsqlparser.pp.utils.SourceTokenSearcher;
import evriro.gsqlparser.sqlenv.TSQLEnv;
import evriro.gsqlparser.stmt.TAlterTableStatement;
import evriro.gsqlparser.stmt.TCreateDatabaseSqlStatement;
import evriro.gsqlparser.stmt.TCreateFunctionStmt;
import evriro.gsqlparser.stmt.TCreateProcedureStmt;
import evriro.gsqlparser.stmt.TCreateSchemaSqlStatement;
import evriro.gsqlparser.stmt.TCreateTableSqlStatement;
import evriro.gsqlparser.stmt.TCreateTriggerStmt;
import evriro.gsqlparser.stmt.TCreateViewSqlStatement;
import evriro.gsqlparser.stmt.TInsertSqlStatement;
import evriro.gsqlparser.stmt.TMergeSqlStatement;
import evriro.gsqlparser.stmt.TSelectSqlStatement;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;
import evriro.gsqlparser.stmt.TUpdateSqlStatement;
import evriro.gsqlparser.stmt.hive.THiveLoad;
import evriro.gsqlparser.stmt.mssql.TCreateExternalDataSourceStmt;
import evriro.gsqlparser.stmt.mssql.TMssqlCreateFunction;
import evriro.gsqlparser.stmt.mssql.TMssqlDeclare;
import evriro.gsqlparser.stmt.snowflake.TCreateStageStmt;
import evriro.gsqlparser.stmt.snowflake.TCreateStreamStmt;
import evriro.gsqlparser.stmt.snowflake.TSnowlflakeCopyIntoStmt;
import evriro.gsqlparser.stmt.teradata.TTeradataCreateProcedure;
import evriro.gsqlparser.util.SQLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Process{
    private long processId;
    protected String server;
    protected String schema;
    protected String database;
    private String processName;
    private String procedureName;
    private Long procedureId;
    private String queryHashId;
    private String type;
    private String customType;
    private TCustomSqlStatement gspObject;
    /**
     * Line and column of the statement's first token, paired with the global hash in force when
     * the process was built.
     */
    private Pair3<Long,Long,String> startPosition;
    /**
     * The column is the end token's column plus its text length, so it points just past the last
     * character; a final token "t1" at column 10 gives 12.
     */
    private Pair3<Long,Long,String> endPosition;
    /**
     * Holds objects of any type, kept in insertion order with equal duplicates dropped by
     * appendColumn.
     */
    private List<Object> targetColumns = new ArrayList<Object>();

    /**
     * Filled only by the constructor, through collectTransforms.
     */
    private List<Transform> transforms = new ArrayList<>();

    public Process(TCustomSqlStatement gspObject){
        if(gspObject == null){
            throw new IllegalArgumentException("Process arguments can't be null.");
        }
        // Pre-increments the counter held on the manager instance, so each new Process takes the
        // next value of a sequence that other objects may also draw from.
        processId = ++ModelBindingManager.get().TABLE_COLUMN_ID;
        this.gspObject = gspObject;
        TSourceToken startToken = gspObject.getStartToken();
        TSourceToken endToken = gspObject.getEndToken();
        if(startToken != null){
            startPosition = new Pair3<Long,Long, String>((long)startToken.lineNo,(long)startToken.columnNo, ModelBindingManager.getGlobalHash());
        }
        if(endToken != null){
            endPosition = new Pair3<Long,Long, String>((long)endToken.lineNo,(long)(endToken.columnNo + endToken.astext.length()),ModelBindingManager.getGlobalHash());
        }
        schema = ModelBindingManager.getGlobalSchema();
        database = ModelBindingManager.getGlobalDatabase();
        // Statements with the same canonical text get the same hash, so the hash groups equivalent
        // queries rather than identifying one process.
        queryHashId = SQLUtil.stringToMD5(gspObject.asCanonical());
        EDbVendor vendor = ModelBindingManager.getGlobalOption().getVendor();
        boolean supportCatalog = TSQLEnv.supportCatalog(vendor);
        boolean supportSchema = TSQLEnv.supportSchema(vendor);
        // This runs before the vendor checks below, so a db or schema taken from a comment is
        // still cleared when the vendor lacks catalogs or schemas. It only fills empty values, so
        // the global schema and database win over comment values.
        loadDbFromComment();

        if(!supportCatalog){
            database = null;
        }
        else if(database == null && !"DEFAULT".equals(getDefaultDatabase()))database = getDefaultDatabase();

        if(!supportSchema){
            schema = null;
        }
        else if(schema == null && !"DEFAULT".equals(getDefaultSchema())) schema = getDefaultSchema();

        // Only ancestors of the statement are searched, so a procedure statement itself gets no
        // procedure name from this call.
        String stmtProcName = findProcedureName(gspObject);
        if(stmtProcName!= null){
            procedureName = stmtProcName;
            Procedure procedureByName = ModelBindingManager.get()
                    .getProcedureByName(DlineageUtil.getIdentifierNormalTableName(DlineageUtil.getProcedureNameWithArgs(findProcedureStatement(gspObject))));
            if(procedureByName == null){
                //**** find procedure with arg num
                procedureByName = ModelBindingManager.get().getProcedureByName(DlineageUtil.getIdentifierNormalTableName(DlineageUtil.getProcedureNameWithArgNum(findProcedureStatement(gspObject))));
            }
            if(procedureByName != null) procedureId = procedureByName.getId();
        }
        else{
            // Statements with no enclosing named procedure all share this name.
            procedureName = "batchQueries";
        }
        // The comment is read from the outermost statement above whatever is on top of the global
        // stack, not from gspObject itself, so nested statements inherit their top statement's
        // comment.
        TCustomSqlStatement topStmt = DlineageUtil.getTopStmt(ModelBindingManager.getGlobalStmtStack().peek());
        String comment = null;
        try{
            // Any exception here leaves comment null, which skips the label parsing below.
            comment = topStmt.getCommentBeforeNode();
        }
        catch(Exception e){
        }
        if(!SQLUtil.isEmpty(comment) && comment.indexOf("process") != -1){
            Properties properties = new Properties();
            try {
                // The comment becomes properties text: "--" is removed, the text is trimmed and
                // commas become newlines so each key=value pair sits on its own line. For example
                // "-- process_label=ETL1, db=sales" yields keys process_label=ETL1 and db=sales,
                // because Properties drops leading whitespace on each line.
                properties.load(new StringReader(comment.replace("--","").trim().replace(",", "\n")));
                // process_label takes precedence over process when both are present.
                if(properties.containsKey("process_label")){
                    customType = properties.getProperty("process_label");
                }
                else if(properties.containsKey("process")){
                    customType = properties.getProperty("process");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Plain selects without an INTO clause, like any other unlisted statement class, fall
        // through to the class's simple name as the type.
        if(gspObject instanceof TCreateTableSqlStatement){
            type = "Create Table";
        }
        else if(gspObject instanceof TCreateViewSqlStatement){
            type =  "Create View";
        }
        else if (gspObject instanceof TUpdateSqlStatement) {
            type = "Update";
        }
        else if (gspObject instanceof TMergeSqlStatement) {
            type = "Merge";
        }
        else if (gspObject instanceof TInsertSqlStatement) {
            type = "Insert";
        }
        else if(gspObject instanceof TSelectSqlStatement && ((TSelectSqlStatement) gspObject).getIntoClause() != null ){
            type = "Select Into";
        }
        else if(gspObject instanceof TCreateTriggerStmt){
            type = "Create Trigger";
        }
        else if(gspObject instanceof TCreateFunctionStmt){
            type = "Create Function";
        }
        else if(gspObject instanceof TMssqlCreateFunction){
            type = "Create Function";
        }
        else if(gspObject instanceof TCreateProcedureStmt){
            type = "Create Procedure";
        }
        else if(gspObject instanceof THiveLoad){
            type = "Hive Load";
        }
        else if(gspObject instanceof TSnowlflakeCopyIntoStmt){
            type = "Copy Into";
        }
        else if(gspObject instanceof TAlterTableStatement){
            type = "Alter Table";
        }
        else if(gspObject instanceof TMssqlDeclare){
            type = "Mssql Declare";
        }
        else if(gspObject instanceof TCreateStageStmt){
            type = "Create Stage";
        }
        else if(gspObject instanceof TCreateExternalDataSourceStmt){
            type = "Create Datasource";
        }
        else if(gspObject instanceof TCreateStreamStmt){
            type = "Create Stream";
        }
        else if(gspObject instanceof TCreateDatabaseSqlStatement){
            type = "Create Database";
        }
        else if(gspObject instanceof TCreateSchemaSqlStatement){
            type = "Create Schema";
        }
        else{
            type = gspObject.getClass().getSimpleName();
        }
        // A server from the comment is kept; otherwise the environment default is used unless it
        // is the "DEFAULT_SERVER" sentinel. Unlike database and schema, no vendor check clears it.
        if(server == null && !"DEFAULT_SERVER".equals(getDefaultServer()))server=getDefaultServer();

        // Only direct children of the top statement that are selects are scanned, each starting
        // with no set operator.
        if(topStmt.getStatements() != null){
            for(int i=0;i<topStmt.getStatements().size();i++){
                TCustomSqlStatement statement = topStmt.getStatements().get(i);
                if(statement instanceof TSelectSqlStatement){
                    collectTransforms((TSelectSqlStatement)statement,ESetOperatorType.none);
                }
            }

        }
    }

    /**
     * With a set operator, records the given select as one transform typed by the operator's enum
     * name and looks no deeper. Without one, it records each CTE, then either descends into
     * set-operation branches or records the FROM/join span. For (A UNION B) UNION C, the left
     * branch yields A and the right yields C, so only A and C become UNION transforms.
     */
    private void collectTransforms(TSelectSqlStatement statement,ESetOperatorType operatorType){

        if(operatorType != ESetOperatorType.none){
            Transform transform = new Transform();
            transform.setType(operatorType.name());
            transform.setCodeString(statement.toString());
            transform.setStartToken(statement.getStartToken());
            transform.setEndToken(statement.getEndToken());
            transforms.add(transform);
        }
        else{
            if(statement.getCteList() != null && statement.getCteList().size()>0){
                for(int i=0;i<statement.getCteList().size();i++){
                    TCTE cte = statement.getCteList().getCTE(i);
                    Transform transform = new Transform();
                    transform.setType("cte");
                    transform.setCodeString(cte.toString());
                    transform.setStartToken(cte.getStartToken());
                    transform.setEndToken(cte.getEndToken());
                    transforms.add(transform);
                }
            }
            if(statement.getSetOperatorType() != ESetOperatorType.none){
                // The operator type passed down is this statement's own, so each branch select is
                // tagged with the operator that joins it.
                if(statement.getLeftStmt() != null) collectTransforms(getLeftmostSelect(statement.getLeftStmt()),statement.getSetOperatorType());
                if(statement.getRightStmt() != null) collectTransforms(getRightmostSelect(statement.getRightStmt()),statement.getSetOperatorType());
            }
            else if(statement.getJoins() != null && statement.getJoins().size()>0  ){
                TJoinList joins = statement.getJoins();
                TSourceToken startToken = joins.getStartToken();
                // Looks back up to 10 tokens from the first join token for the FROM keyword so the
                // recorded text starts with it; when none is found, the span starts at the join's
                // first token.
                TSourceToken token = SourceTokenSearcher.backforwardSearch(startToken,10,"from");
                if(token == null) token = startToken;
                StringBuilder builder = new StringBuilder();
                // Appends every token in the shared token container from the start token through
                // the last join token, inclusive, so the text follows the source span position by
                // position.
                for(int posinlist=token.posinlist;posinlist<=joins.getEndToken().posinlist;posinlist++){
                    builder.append(token.container.get(posinlist));
                }
                Transform transform = new Transform();
                transform.setType("from");
                transform.setCodeString(builder.toString());
                transform.setStartToken(token);
                transform.setEndToken(joins.getEndToken());
                transforms.add(transform);
            }
        }


    }

    /**
     * Follows left children until it reaches a select with no set operator; for ((A UNION B) UNION
     * C) it returns A.
     */
    private TSelectSqlStatement getLeftmostSelect(TSelectSqlStatement statement){
        if(statement.getSetOperatorType() != ESetOperatorType.none){
            return getLeftmostSelect(statement.getLeftStmt());
        }
        else{
            return statement;
        }
    }

    /**
     * Mirror of getLeftmostSelect on right children; for (A UNION (B UNION C)) it returns C.
     */
    private TSelectSqlStatement getRightmostSelect(TSelectSqlStatement statement){
        if(statement.getSetOperatorType() != ESetOperatorType.none){
            return getRightmostSelect(statement.getRightStmt());
        }
        else{
            return statement;
        }
    }

    /**
     * Reads db-instance, db and schema from the top statement's leading comment. Each one is
     * assigned only while its field is still empty, so values set earlier are kept.
     */
    private void loadDbFromComment(){
        TCustomSqlStatement topStmt = DlineageUtil.getTopStmt(ModelBindingManager.getGlobalStmtStack().peek());
        String comment = null;
        try{
            comment = topStmt.getCommentBeforeNode();
        }
        catch(Exception e){
        }
        // "db-instance" contains "db", so a comment naming only the server still passes this
        // check.
        if(!SQLUtil.isEmpty(comment) && (comment.indexOf("db") != -1 || comment.indexOf("schema") != -1)){
            Properties properties = new Properties();
            try {
                properties.load(new StringReader(comment.replace("--","").trim().replace(",", "\n")));
                if(SQLUtil.isEmpty(server) && properties.containsKey("db-instance")){
                    server = properties.getProperty("db-instance");
                }
                if(SQLUtil.isEmpty(database) && properties.containsKey("db")){
                    database = properties.getProperty("db");
                    // A dotted name is stripped of existing quotes and wrapped in the vendor's
                    // delimiter so it is kept as one identifier. For example, with a double-quote
                    // delimiter, my.db becomes "my.db".
                    if(database.indexOf(".") != -1){
                        String delimiter = TSQLEnv.delimitedChar(ModelBindingManager.getGlobalOption().getVendor());
                        database = delimiter + SQLUtil.trimColumnStringQuote(database) + delimiter;
                    }
                }
                if(SQLUtil.isEmpty(schema) && properties.containsKey("schema")){
                    schema = properties.getProperty("schema");
                    if(schema.indexOf(".") != -1){
                        String delimiter = TSQLEnv.delimitedChar(ModelBindingManager.getGlobalOption().getVendor());
                        schema = delimiter + SQLUtil.trimColumnStringQuote(schema) + delimiter;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the environment's default server name, or the "DEFAULT_SERVER" sentinel when no
     * environment is set or its name is empty; the constructor treats the sentinel as no default.
     */
    protected String getDefaultServer(){
        String name = null;
        if(ModelBindingManager.getGlobalSQLEnv() != null){
            name = ModelBindingManager.getGlobalSQLEnv().getDefaultServerName();
        }
        if (! SQLUtil.isEmpty(name)) {
            return name;
        }
        else{
            return "DEFAULT_SERVER";
        }
    }

    /**
     * Same pattern as getDefaultServer, with "DEFAULT" as the sentinel for no schema name.
     */
    protected String getDefaultSchema(){
        String name = null;
        if(ModelBindingManager.getGlobalSQLEnv() != null){
            name = ModelBindingManager.getGlobalSQLEnv().getDefaultSchemaName();
        }
        if (! SQLUtil.isEmpty(name)) {
            return name;
        }
        else{
            return "DEFAULT";
        }
    }

    /**
     * Same pattern for the catalog name, also with the "DEFAULT" sentinel.
     */
    protected String getDefaultDatabase(){
        String name = null;
        if(ModelBindingManager.getGlobalSQLEnv() != null){
            name = ModelBindingManager.getGlobalSQLEnv().getDefaultCatalogName();
        }
        if (! SQLUtil.isEmpty(name)) {
            return name;
        }
        else{
            return "DEFAULT";
        }
    }

    /**
     * Walks up the parent chain and returns the name of the first ancestor that is a named stored
     * procedure or a named Teradata create-procedure; it returns null at the root.
     */
    private String findProcedureName(TCustomSqlStatement statement){
        TCustomSqlStatement parentStmt = statement.getParentStmt();
        if(parentStmt == null){
            return null;
        }
        if(parentStmt instanceof TStoredProcedureSqlStatement && ((TStoredProcedureSqlStatement)parentStmt).getStoredProcedureName() != null){
            return ((TStoredProcedureSqlStatement)parentStmt).getStoredProcedureName().toString();
        }
        if(parentStmt instanceof TTeradataCreateProcedure && ((TTeradataCreateProcedure)parentStmt).getProcedureName() != null){
            return ((TTeradataCreateProcedure)parentStmt).getProcedureName().toString();
        }
        return findProcedureName(parentStmt);
    }

    /**
     * Same upward walk, but only a named TStoredProcedureSqlStatement ends it; the constructor
     * passes the result to the DlineageUtil name builders.
     */
    private TStoredProcedureSqlStatement findProcedureStatement(TCustomSqlStatement statement){
        TCustomSqlStatement parentStmt = statement.getParentStmt();
        if(parentStmt == null){
            return null;
        }
        if(parentStmt instanceof TStoredProcedureSqlStatement && ((TStoredProcedureSqlStatement)parentStmt).getStoredProcedureName() != null){
            return (TStoredProcedureSqlStatement)parentStmt ;
        }
        return findProcedureStatement(parentStmt);
    }

    public Pair3<Long,Long,String> getStartPosition() {
        return startPosition;
    }

    public Pair3<Long,Long,String> getEndPosition() {
        return endPosition;
    }

    public TCustomSqlStatement getGspObject() {
        return gspObject;
    }

    public long getId() {
        return processId;
    }

    public String getSchema() {
        return schema;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * No constructor step sets the name, so this returns null until setName is called.
     */
    public String getName() {
        return processName;
    }

    public String getType(){return type;}

    public void setName(String processName){
        this.processName = processName;
    }

    /**
     * Replaces the label chosen by the constructor's statement-class checks.
     */
    public void setType(String type){this.type = type;}

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getQueryHashId() {
        return queryHashId;
    }

    /**
     * Overwrites the MD5 of the canonical text computed in the constructor.
     */
    public void setQueryHashId(String queryHashId) {
        this.queryHashId = queryHashId;
    }

    /**
     * Ignores null and any object equal to one already present, keeping first-seen order; contains
     * is a linear scan, so each append costs time proportional to the list size.
     */
    public void appendColumn(Object o){
        if(o == null){
            return;
        }
        if(!targetColumns.contains(o)){
            targetColumns.add(o);
        }
    }

    /**
     * Returns the live list, so changes made by callers bypass appendColumn's duplicate check.
     */
    public List<Object> getTargetColumns(){
        return targetColumns;
    }

    public String getCustomType(){
        return customType;
    }

    public Long getProcedureId() {
        return procedureId;
    }

    public String getServer() {
        return server;
    }

    /**
     * Returns the live list built in the constructor, not a copy.
     */
    public List<Transform> getTransforms() {
        return transforms;
    }
}
