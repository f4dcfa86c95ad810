package aym.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the aym library's JSON parser: turns JSON text (parsed with Gson) into JsonMap
 * objects and lists of them.
 */
public class JsonParseHelper {

	/** The top-level object; an empty map when the text is not a JSON object. */
	@SuppressWarnings("unchecked")
	public static JsonMap<String, Object> getJsonMap(String json) {
		Object value = parse(json);
		return value instanceof JsonMap ? (JsonMap<String, Object>) value : new JsonMap<String, Object>();
	}

	/** The array of objects under key in the top-level object; never null. */
	@SuppressWarnings("unchecked")
	public static List<JsonMap<String, Object>> getJsonMap_List_JsonMap(String json, String key) {
		Object value = getJsonMap(json).get(key);
		return value instanceof List ? (List<JsonMap<String, Object>>) value : new ArrayList<JsonMap<String, Object>>();
	}

	/** The object under key in the top-level object, null when missing. */
	public static JsonMap<String, Object> getJsonMap_JsonMap(String json, String key) {
		return getJsonMap(json).getJsonMap(key);
	}

	/** A top-level array of objects; never null. */
	@SuppressWarnings("unchecked")
	public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
		Object value = parse(json);
		return value instanceof List ? (List<JsonMap<String, Object>>) value : new ArrayList<JsonMap<String, Object>>();
	}

	/** Follows the keys through nested objects and gives the last one's text ("" when missing). */
	public static String getAttribute(String json, String... keys) {
		JsonMap<String, Object> map = getJsonMap(json);
		for (int i = 0; i < keys.length - 1 && map != null; i++) {
			map = map.getJsonMap(keys[i]);
		}
		return map == null ? "" : map.getStringNoNull(keys[keys.length - 1]);
	}

	private static Object parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return toValue(JsonParser.parseString(json));
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static Object toValue(JsonElement element) {
		if (element.isJsonObject()) {
			JsonMap<String, Object> map = new JsonMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
				map.put(entry.getKey(), toValue(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : (JsonArray) element) {
				list.add(toValue(item));
			}
			return list;
		}
		if (element.isJsonNull()) {
			return null;
		}
		JsonPrimitive primitive = (JsonPrimitive) element;
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		String text = primitive.getAsString();
		if (!primitive.isNumber()) {
			return text;
		}
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			long l = Long.parseLong(text);
			return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
		}
		return Double.valueOf(text);
	}
}
