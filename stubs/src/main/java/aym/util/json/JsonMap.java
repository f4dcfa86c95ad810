package aym.util.json;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the aym library's JSON map: a HashMap holding a parsed JSON object (nested objects
 * as JsonMap, arrays as lists, whole numbers as Integer/Long, others as Double), with getters that
 * read numbers and booleans held either as values or as text.
 */
public class JsonMap<K, V> extends HashMap<K, V> {

	/** The value as text, null when missing; whole Double/Float values print without ".0". */
	public String getString(String key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return value.toString();
	}

	public String getStringNoNull(String key) {
		return getStringNoNull(key, "");
	}

	/** defaultValue when the key is missing, null or empty. */
	public String getStringNoNull(String key, String defaultValue) {
		String value = getString(key);
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return (int) getDouble(key, defaultValue);
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(getStringNoNull(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/** The nested array of objects under key, null when missing. */
	@SuppressWarnings("unchecked")
	public List<JsonMap<String, Object>> getList_JsonMap(String key) {
		return (List<JsonMap<String, Object>>) get(key);
	}

	/** The nested object under key, null when missing. */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(String key) {
		return (JsonMap<String, Object>) get(key);
	}
}
