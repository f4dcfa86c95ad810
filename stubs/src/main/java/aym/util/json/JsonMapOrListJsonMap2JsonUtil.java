package aym.util.json;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the aym library's JSON writer: writes a map, or a list of maps, as JSON text with
 * Gson.
 */
public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	public String map2Json(Map<K, V> map) {
		return new Gson().toJson(map);
	}

	public String listJsonMap2Json(List<? extends Map<K, V>> list) {
		return new Gson().toJson(list);
	}
}
