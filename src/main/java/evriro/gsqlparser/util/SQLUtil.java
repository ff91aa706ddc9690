package evriro.gsqlparser.util;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.sqlenv.ESQLDataObjectType;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text and identifier helpers shared by the SQL env and the lineage code.
 */
public class SQLUtil {

	public static boolean isEmpty(String value) {
		// Whitespace-only text counts as empty.
		return value == null || value.trim().length() == 0;
	}

	public static String getFileContent(String fileName) {
		return getFileContent(new File(fileName));
	}

	/**
	 * The whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String getFileContent(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The stack trace is printed; the caller gets only null.
			e.printStackTrace();
			return null;
		}
	}

	private static boolean isQuoted(String name) {
		// Anything under two characters is never quoted. The text "\"\"" is quoted and trims to
		// "".
		if (name == null || name.length() < 2) {
			return false;
		}
		char first = name.charAt(0);
		char last = name.charAt(name.length() - 1);
		// Only matching pairs count; "[a\"" is not quoted.
		return (first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`');
	}

	/**
	 * Removes one surrounding pair of "", [] or ``.
	 */
	public static String trimColumnStringQuote(String name) {
		if (isQuoted(name)) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/**
	 * The key under which the vendor sees two names as one object: quotes trimmed, and case folded
	 * for unquoted names (to upper case where the vendor folds them so) and for quoted ones where
	 * the vendor ignores case. The kind does not change the key.
	 */
	public static String getIdentifierNormalName(EDbVendor vendor, String name, ESQLDataObjectType type) {
		if (name == null) {
			return null;
		}
		String trimmed = name.trim();
		// Unquoted names fold to upper case for Oracle, DB2, Snowflake and Netezza, and to lower
		// case elsewhere. "Emp" gives "EMP" under Oracle and "emp" under MySQL.
		if (!isQuoted(trimmed)) {
			switch (vendor) {
			case dbvoracle:
			case dbvdb2:
			case dbvsnowflake:
			case dbvnetezza:
				return trimmed.toUpperCase();
			default:
				return trimmed.toLowerCase();
			}
		}
		String unquoted = trimColumnStringQuote(trimmed);
		// Quoted names fold to lower case only for these vendors. Oracle "\"Emp\"" stays "Emp",
		// while mssql "[Emp]" gives "emp".
		switch (vendor) {
		case dbvmssql:
		case dbvsybase:
		case dbvmysql:
		case dbvhive:
		case dbvsparksql:
		case dbvbigquery:
		case dbvteradata:
			return unquoted.toLowerCase();
		default:
			return unquoted;
		}
	}

	/**
	 * Each dotted part of the name normalized as by getIdentifierNormalName; dots inside quotes do
	 * not split.
	 */
	public static String getIdentifierNormalTableName(EDbVendor vendor, String name) {
		if (name == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String part : parseNames(name)) {
			if (builder.length() > 0) {
				builder.append(".");
			}
			// Under mssql, "[My.Db].Dbo.T" gives "my.db.dbo.t", and the quoted dot can no longer
			// be told apart from the separators.
			builder.append(getIdentifierNormalName(vendor, part, ESQLDataObjectType.dotTable));
		}
		return builder.toString();
	}

	/**
	 * Splits a dotted name at the dots that are outside "", [] and `` quotes.
	 */
	public static List<String> parseNames(String name) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		char closing = 0;
		// Quote characters stay inside the parts, so "a.\"b.c\"" gives a and "b.c" with its
		// quotes. An unclosed quote runs to the end of the text. "" gives one empty part, and
		// "a..b" gives an empty middle part.
		for (char c : name.toCharArray()) {
			if (closing != 0) {
				if (c == closing) {
					closing = 0;
				}
			} else if (c == '"' || c == '`') {
				closing = c;
			} else if (c == '[') {
				closing = ']';
			} else if (c == '.') {
				parts.add(part.toString());
				part.setLength(0);
				continue;
			}
			part.append(c);
		}
		parts.add(part.toString());
		return parts;
	}

	public static String stringToMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// %032x pads with zeros to 32 lower-case hex digits, restoring leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
