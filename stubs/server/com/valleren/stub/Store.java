package com.valleren.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's in-memory data, loaded from stubs/server/data.json: one list per collection. */
public class Store {
	private final Map<String, List<JSONObject>> collections = new TreeMap<String, List<JSONObject>>();

	public Store(File dataFile) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8));
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			JSONArray array = data.optJSONArray(name);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; array != null && i < array.length(); i++)
				list.add(array.getJSONObject(i));
			collections.put(name, list);
		}
	}

	/** The mutable list of a collection (created empty when absent). */
	public synchronized List<JSONObject> list(String name) {
		List<JSONObject> list = collections.get(name);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			collections.put(name, list);
		}
		return list;
	}

	public synchronized JSONObject find(String name, long id) {
		for (JSONObject o : list(name))
			if (o.optLong("id") == id)
				return o;
		return null;
	}

	/** Adds an object with the next free id and returns it. */
	public synchronized JSONObject insert(String name, JSONObject o) throws Exception {
		long max = 0;
		for (JSONObject e : list(name))
			max = Math.max(max, e.optLong("id"));
		o.put("id", max + 1);
		list(name).add(o);
		return o;
	}

	/** The objects of a collection whose field equals the value (compared as text). */
	public synchronized List<JSONObject> where(String name, String field, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list(name))
			if (String.valueOf(value).equals(o.optString(field)))
				out.add(o);
		return out;
	}

	/** The first object of a collection whose field equals the value (as in where), or null. */
	public synchronized JSONObject first(String name, String field, Object value) {
		List<JSONObject> found = where(name, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Sorts newest first (highest id first). */
	public static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> out = new ArrayList<JSONObject>(list);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return out;
	}

	/**
	 * One page of a list ordered newest first: direct 1 gives the items after (older than)
	 * anchorId; direct -1 with an anchor gives the items before (newer than) it; otherwise the
	 * first page.
	 */
	public static List<JSONObject> page(List<JSONObject> list, int number, int direct, long anchorId) {
		int from = 0, to = list.size();
		if (anchorId > 0 && direct != 0) {
			int at = list.size();
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).optLong("id") == anchorId)
					at = i;
			if (direct == 1) {
				from = at + 1;
			} else {
				to = at;
				from = Math.max(0, at - number);
			}
		}
		from = Math.min(from, list.size());
		return list.subList(from, Math.min(Math.min(to, list.size()), from + number));
	}

	/** The page a list request asks for (number, direct, lastID), newest first. */
	public static List<JSONObject> page(Req r, List<JSONObject> list) {
		return page(newestFirst(list), r.integer("number", 20), r.integer("direct", 0),
				r.lng("lastID", 0));
	}

	public static JSONArray array(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list)
			a.put(o);
		return a;
	}

	/** {"key":[...]} or {"key":"none"} when the list is empty. */
	public static String listOrNone(String key, List<JSONObject> list) throws Exception {
		return new JSONObject().put(key, list.isEmpty() ? "none" : array(list)).toString();
	}
}
