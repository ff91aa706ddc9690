package evriro.gsqlparser.dlineage.util;

import evriro.gsqlparser.TCustomSqlStatement;
import evriro.gsqlparser.dlineage.dataflow.model.ModelBindingManager;
import evriro.gsqlparser.stmt.TStoredProcedureSqlStatement;
import evriro.gsqlparser.util.SQLUtil;

/**
 * Statement and name helpers of the lineage analysis.
 */
public class DlineageUtil {

    /**
     * The outermost statement: up the parents to the root.
     */
    public static TCustomSqlStatement getTopStmt(TCustomSqlStatement stmt) {
        // A null statement gives null, and a statement without a parent is its own top.
        TCustomSqlStatement top = stmt;
        while (top != null && top.getParentStmt() != null) {
            top = top.getParentStmt();
        }
        return top;
    }

    /**
     * The name normalized for the vendor of the global option; null stays null.
     */
    public static String getIdentifierNormalTableName(String name) {
        if (name == null) {
            return null;
        }
        return SQLUtil.getIdentifierNormalTableName(ModelBindingManager.getGlobalOption().getVendor(), name);
    }

    /**
     * The routine's name with its parameter types: "p(int,varchar)".
     */
    public static String getProcedureNameWithArgs(TStoredProcedureSqlStatement stmt) {
        if (stmt == null) {
            return null;
        }
        // Types are joined by commas without spaces, so a routine with no parameters gives "p()".
        return stmt.getStoredProcedureName() + "(" + String.join(",", stmt.getParameterTypes()) + ")";
    }

    /**
     * The routine's name with its parameter count: "p(2)".
     */
    public static String getProcedureNameWithArgNum(TStoredProcedureSqlStatement stmt) {
        if (stmt == null) {
            return null;
        }
        // Only the count is kept, so overloads with the same number of parameters give the same
        // text.
        return stmt.getStoredProcedureName() + "(" + stmt.getParameterTypes().size() + ")";
    }
}
