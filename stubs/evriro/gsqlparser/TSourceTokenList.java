package evriro.gsqlparser;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser engine: all tokens of a SQL text, white space and comments included.
 */
public class TSourceTokenList extends ArrayList<TSourceToken> {
}
