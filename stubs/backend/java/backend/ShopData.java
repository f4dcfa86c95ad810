package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop service's in-memory state: the tree of stubs/backend/data/shop.json (or the file named by
 * the system property goodfood.data) plus what the calls add (carts, orders, ...), each a list under
 * its own key.
 */
public class ShopData {
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private Map<String, Object> root;
	private int seq;

	ShopData() {
		reset();
	}

	/** Throws away all changes and reloads the data file. */
	public synchronized void reset() {
		try {
			String json = new String(Files.readAllBytes(Paths.get(System.getProperty("goodfood.data",
					"stubs/backend/data/shop.json"))), StandardCharsets.UTF_8);
			root = GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		seq = 10000;
	}

	public Map<String, Object> root() {
		return root;
	}

	/** The list under key, created empty when missing. */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String key) {
		Object v = root.get(key);
		if (v == null) {
			v = new ArrayList<Map<String, Object>>();
			root.put(key, v);
		}
		return (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> map(String key) {
		return (Map<String, Object>) root.get(key);
	}

	/** The first entry of list key whose field equals value (compared as text), or null. */
	public synchronized Map<String, Object> find(String key, String field, Object value) {
		for (Map<String, Object> m : list(key)) {
			if (ShopBackend.str(m, field).equals(ShopBackend.str(value))) {
				return m;
			}
		}
		return null;
	}

	public Map<String, Object> user(String userName) {
		return find("users", "userName", userName);
	}

	public Map<String, Object> product(String id) {
		return find("products", "Id", id);
	}

	/** A new id, unique within this state. */
	public synchronized String newId() {
		return String.valueOf(++seq);
	}
}
