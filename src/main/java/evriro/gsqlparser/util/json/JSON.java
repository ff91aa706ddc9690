package evriro.gsqlparser.util.json;

import com.google.gson.Gson;

/**
 * JSON reading and writing, handed to Gson.
 */
public class JSON {

	/**
	 * Parses JSON text into a tree of Maps, Lists, Strings, Doubles and Booleans.
	 */
	public static Object parseObject(String text) {
		// Each call uses a new Gson. Null or empty text gives null.
		return new Gson().fromJson(text, Object.class);
	}

	/**
	 * The JSON of an object's fields; null fields are left out.
	 */
	public static String toJSONString(Object object) {
		return new Gson().toJson(object);
	}
}
