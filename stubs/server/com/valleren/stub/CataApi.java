package com.valleren.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Endpoints of the stand-in for category browsers. */
class CataApi {

	static void register(StubServer s, final Store store) {
		// children of cataCode, and the goods (type 1) or buy requests (type 2) of it and below
		s.api("getThirdGoodsCata", new Handler() {
			public String handle(Req r) throws Exception {
				String code = r.str("cataCode");
				List<JSONObject> children = store.where("goodsCatas", "parentCode", code);
				boolean buy = r.integer("type", 1) == 2;
				List<JSONObject> items = Store.page(
						Store.newestFirst(under(store, buy ? "buyInfos" : "goods", code)),
						r.integer("number", 20), r.integer("direct", 0), r.lng("firstID", 0));
				return StubServer.json()
						.put("goodsCataChildList", children.isEmpty() ? "none" : Store.array(children))
						.put(buy ? "buyList" : "goodsList", Store.array(withCataName(store, items)))
						.toString();
			}
		});
		// children of the comma-separated parent codes, in that order; "" gives the top level
		s.api("getGoodsCataByParent", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (String code : r.str("cataCode").split(",", -1))
					out.addAll(store.where("goodsCatas", "parentCode", code.trim()));
				return Store.listOrNone("goodsCataList", out);
			}
		});
	}

	/** Items of a collection in category code or below it ("" or "0": all). */
	static List<JSONObject> under(Store store, String name, String code) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.list(name))
			if (all(code) || o.optString("cataCode").startsWith(code))
				out.add(o);
		return out;
	}

	/** A category or zone code that filters nothing: "" or "0". */
	static boolean all(String code) {
		return code.isEmpty() || code.equals("0");
	}

	/** Copies with the category's name under "cataName". */
	static List<JSONObject> withCataName(Store store, List<JSONObject> items) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : items)
			out.add(withCataName(store, o));
		return out;
	}

	static JSONObject withCataName(Store store, JSONObject o) throws Exception {
		JSONObject cata = cata(store, o.optString("cataCode"));
		return new JSONObject(o.toString()).put("cataName",
				cata == null ? "" : cata.optString("cataName"));
	}

	/** The category, or null when the code is unknown. */
	static JSONObject cata(Store store, String code) {
		return store.first("goodsCatas", "cataCode", code);
	}
}
