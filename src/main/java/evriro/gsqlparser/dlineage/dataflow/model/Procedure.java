package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.dlineage.util.DlineageUtil;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;

/**
 * A routine of the analyzed SQL. It takes its id from the current manager's counter and is bound
 * there under its name with argument types and with argument count, so processes of the statements
 * in its body find it.
 */
public class Procedure {

    private long id;

    public Procedure(TStoredProcedureSqlStatement stmt) {
        // Needs a current manager on this thread; without one, the next line throws
        // NullPointerException.
        ModelBindingManager manager = ModelBindingManager.get();
        // Pre-increment, so the first id taken from a fresh manager is 1.
        id = ++manager.TABLE_COLUMN_ID;
        manager.bindProcedure(DlineageUtil.getIdentifierNormalTableName(DlineageUtil.getProcedureNameWithArgs(stmt)), this);
        manager.bindProcedure(DlineageUtil.getIdentifierNormalTableName(DlineageUtil.getProcedureNameWithArgNum(stmt)), this);
    }

    public long getId() {
        return id;
    }
}
