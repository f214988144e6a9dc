package com.valleren.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Endpoints of the stand-in for supply listings, zones, goods categories, collect, comments. */
class SupplyApi {

	static void register(StubServer s, final Store store) {
		// goods of a category (code prefix) and zone, newest first; "0" or empty = all
		s.api("getAllSells", new Handler() {
			public String handle(Req r) throws Exception {
				String zone = r.str("zoneCode");
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject g : CataApi.under(store, "goods", r.str("cataCode")))
					if (CataApi.all(zone) || g.optString("zoneCode").startsWith(zone))
						out.add(g);
				return Store.listOrNone("goodsAllList", Store.page(r, out));
			}
		});
		// top-level goods categories, in code order
		s.api("getGoodsCata", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("goodsCataList", Store.page(store.where("goodsCatas",
						"parentCode", ""), r.integer("number", 100), 0, 0));
			}
		});
		s.api("getSysZone", new Handler() {
			public String handle(Req r) throws Exception {
				return StubServer.json().put("zone", Store.array(store.list("zones"))).toString();
			}
		});
		// {"collect":1} recorded, {"collect":0} already a favourite, {"collect":-1} unknown member
		s.api("collect", new Handler() {
			public String handle(Req r) throws Exception {
				if (store.find("members", r.lng("memberID", 0)) == null)
					return StubServer.json().put("collect", -1).toString();
				for (JSONObject c : store.where("collects", "memberID", r.str("memberID")))
					if (c.optString("type").equals(r.str("type"))
							&& c.optString("itemID").equals(r.str("itemID")))
						return StubServer.json().put("collect", 0).toString();
				store.insert("collects", StubServer.json().put("memberID", r.lng("memberID", 0))
						.put("type", r.integer("type", 1)).put("itemID", r.lng("itemID", 0))
						.put("createTime", System.currentTimeMillis()));
				return StubServer.json().put("collect", 1).toString();
			}
		});
		// the comments on one item, newest first
		s.api("getCommentList", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject c : store.where("comments", "itemID", r.str("itemID")))
					if (c.optString("type").equals(r.str("type")))
						out.add(c);
				return Store.listOrNone("commentList", Store.newestFirst(out));
			}
		});
		// {"buySellComment":{...}} saved; {} for an unknown member or an empty text
		s.api("buysellComment", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject member = store.find("members", r.lng("memberID", 0));
				if (member == null || r.str("content").trim().isEmpty())
					return StubServer.json().toString();
				JSONObject c = store.insert("comments", StubServer.json()
						.put("type", r.integer("type", 1)).put("itemID", r.lng("itemID", 0))
						.put("itemMemberID", r.lng("itemMemberID", 0))
						.put("memberID", member.optLong("id"))
						.put("memberName", member.optString("name"))
						.put("content", r.str("content").trim())
						.put("createTime", System.currentTimeMillis()));
				return StubServer.json().put("buySellComment", c).toString();
			}
		});
	}
}
