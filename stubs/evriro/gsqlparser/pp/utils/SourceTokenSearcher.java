package evriro.gsqlparser.pp.utils;

import evriro.gsqlparser.TSourceToken;

/**
 * Stand-in for the SQL parser engine's token search.
 */
public class SourceTokenSearcher {

	/**
	 * The nearest token at most count tokens before token whose text is word, ignoring case; else
	 * null.
	 */
	public static TSourceToken backforwardSearch(TSourceToken token, int count, String word) {
		for (int i = token.posinlist - 1; i >= 0 && i >= token.posinlist - count; i--) {
			TSourceToken candidate = token.container.get(i);
			if (candidate.astext.equalsIgnoreCase(word)) {
				return candidate;
			}
		}
		return null;
	}
}
