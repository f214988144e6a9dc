package com.valleren.stub;

import java.util.List;

import org.json.JSONObject;

/** Endpoints of the stand-in for buy requests and publishing. */
class BuyApi {

	private static final String[] GOODS_FIELDS = { "goodsName", "goodsPrice", "goodsBrief",
			"goodsDescStr", "cataCode", "mobile", "tel" };
	private static final String[] BUY_FIELDS = { "subject", "goodsPrice", "goodsStandard",
			"packList", "cataCode", "contact", "mobile", "tel" };

	static void register(StubServer s, final Store store) {
		// buy requests of a category and its descendants, newest first
		s.api("getBuyList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("buyList", page(store, r,
						CataApi.under(store, "buyInfos", r.str("cataCode"))));
			}
		});
		s.api("getMyGoods", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("goodsList", page(store, r,
						store.where("goods", "memberID", r.str("memberID"))));
			}
		});
		s.api("getMyBuyList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("buyList", page(store, r,
						store.where("buyInfos", "memberID", r.str("memberID"))));
			}
		});
		// {"goods":{...}} saved, or {"goods":"-1"}: unknown member, missing field, not the owner
		s.api("createGoods", new Handler() {
			public String handle(Req r) throws Exception {
				if (!valid(store, r, "goodsName", "goodsPrice", "mobile"))
					return StubServer.json().put("goods", "-1").toString();
				JSONObject g = store.insert("goods", fillGoods(store, r, StubServer.json()
						.put("searchType", 0).put("searchUrl", "").put("goodsCode", "")
						.put("goodsImg", "").put("goodsThumb", "").put("latitude", 0)
						.put("longitude", 0).put("zoneCode", "")
						.put("memberID", r.str("memberID"))
						.put("createTime", System.currentTimeMillis())));
				return StubServer.json().put("goods", CataApi.withCataName(store, g)).toString();
			}
		});
		s.api("modifyGoods", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject g = store.find("goods", r.lng("id", 0));
				if (!valid(store, r, "goodsName", "goodsPrice", "mobile") || g == null
						|| !g.optString("memberID").equals(r.str("memberID")))
					return StubServer.json().put("goods", "-1").toString();
				fillGoods(store, r, g);
				return StubServer.json().put("goods", CataApi.withCataName(store, g)).toString();
			}
		});
		s.api("createBuyInfo", new Handler() {
			public String handle(Req r) throws Exception {
				if (!valid(store, r, "subject", "goodsPrice", "contact", "mobile")
						|| r.integer("goodsNumber", 0) <= 0)
					return StubServer.json().put("buyInfo", "-1").toString();
				JSONObject b = store.insert("buyInfos", fillBuy(r, StubServer.json()
						.put("imagePath", "").put("memberID", r.str("memberID"))
						.put("createTime", System.currentTimeMillis())));
				return StubServer.json().put("buyInfo", CataApi.withCataName(store, b)).toString();
			}
		});
		s.api("modifyBuyInfo", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject b = store.find("buyInfos", r.lng("id", 0));
				if (!valid(store, r, "subject", "goodsPrice", "contact", "mobile")
						|| r.integer("goodsNumber", 0) <= 0 || b == null
						|| !b.optString("memberID").equals(r.str("memberID")))
					return StubServer.json().put("buyInfo", "-1").toString();
				fillBuy(r, b);
				return StubServer.json().put("buyInfo", CataApi.withCataName(store, b)).toString();
			}
		});
	}

	private static List<JSONObject> page(Store store, Req r, List<JSONObject> list)
			throws Exception {
		return CataApi.withCataName(store, Store.page(r, list));
	}

	/** A known member, a known category and the required fields filled in. */
	private static boolean valid(Store store, Req r, String... required) {
		if (store.find("members", r.lng("memberID", 0)) == null
				|| CataApi.cata(store, r.str("cataCode")) == null)
			return false;
		for (String k : required)
			if (r.str(k).trim().length() == 0)
				return false;
		return true;
	}

	/** Copies the goods form into g, with its top category ("code,name") and phone. */
	private static JSONObject fillGoods(Store store, Req r, JSONObject g) throws Exception {
		for (String k : GOODS_FIELDS)
			g.put(k, r.str(k).trim());
		JSONObject top = CataApi.cata(store, r.str("cataCode"));
		while (top.optString("parentCode").length() > 0)
			top = CataApi.cata(store, top.optString("parentCode"));
		return g.put("excataCode", top.optString("cataCode") + "," + top.optString("cataName"))
				.put("phone", r.str("mobile").trim());
	}

	private static JSONObject fillBuy(Req r, JSONObject b) throws Exception {
		for (String k : BUY_FIELDS)
			b.put(k, r.str(k).trim());
		return b.put("goodsNumber", r.integer("goodsNumber", 0));
	}
}
