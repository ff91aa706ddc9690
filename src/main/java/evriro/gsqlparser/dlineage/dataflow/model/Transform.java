package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.TSourceToken;

/**
 * A part of a statement that shapes its data: a CTE, one side of a set operation, or a FROM list.
 */
public class Transform {

    /**
     * A plain holder: every field is null until set, and nothing checks that the two tokens belong
     * to one statement or come in order.
     */
    private String type;
    private String codeString;
    private TSourceToken startToken;
    private TSourceToken endToken;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCodeString() {
        return codeString;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    public TSourceToken getStartToken() {
        return startToken;
    }

    public void setStartToken(TSourceToken startToken) {
        this.startToken = startToken;
    }

    public TSourceToken getEndToken() {
        return endToken;
    }

    public void setEndToken(TSourceToken endToken) {
        this.endToken = endToken;
    }
}
