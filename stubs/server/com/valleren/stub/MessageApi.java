package com.valleren.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Endpoints of the stand-in for messages, news, exhibitions, favourites, my comments. */
class MessageApi {

	static void register(StubServer s, final Store store) {
		// the member's messages not delivered before, oldest first; each is delivered once
		s.api("getMessage", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> fresh = new ArrayList<JSONObject>();
				for (JSONObject m : store.where("messages", "memberID", r.str("memberID")))
					if (!m.optBoolean("delivered"))
						fresh.add(m);
				if (fresh.isEmpty())
					return "{}";
				String reply = StubServer.json().put("data", Store.array(fresh)).toString();
				for (JSONObject m : fresh)
					m.put("delivered", true);
				return reply;
			}
		});
		s.api("getArticleList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("articleList", Store.page(r, store.list("articles")));
			}
		});
		s.api("getArticleDetail", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject article = store.find("articles", r.lng("id", 0));
				return article == null ? "{}" : StubServer.json().put("article", article)
						.toString();
			}
		});
		s.api("getExhibitionList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("exhibitionList",
						Store.page(r, store.list("exhibitions")));
			}
		});
		// the favourite items themselves, newest favourite first
		s.api("getCollectList", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject c : Store.newestFirst(store.where("collects", "memberID",
						r.str("memberID")))) {
					int type = c.optInt("type");
					JSONObject item = store.find(collection(type), c.optLong("itemID"));
					if (item != null)
						out.add(StubServer.json().put("type", type)
								.put("createTime", c.optLong("createTime"))
								.put(type == 1 ? "goods" : type == 2 ? "buyInfo" : "article", item));
				}
				return Store.listOrNone("collectList", out);
			}
		});
		// the comments the member wrote, newest first, with the name of the item
		s.api("getMyComments", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject c : Store.newestFirst(store.where("comments", "memberID",
						r.str("memberID")))) {
					int type = c.optInt("type");
					JSONObject item = store.find(collection(type), c.optLong("itemID"));
					String name = item == null ? "" : item.optString(type == 1 ? "goodsName"
							: type == 2 ? "subject" : "title");
					out.add(new JSONObject(c.toString()).put("itemName", name));
				}
				return Store.listOrNone("commentList", out);
			}
		});
	}

	/** The collection of an item type: 1 goods, 2 buy requests, 3 articles. */
	private static String collection(int type) {
		return type == 1 ? "goods" : type == 2 ? "buyInfos" : "articles";
	}
}
