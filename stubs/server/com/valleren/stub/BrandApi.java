package com.valleren.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** Endpoints of the stand-in for brands, second-hand goods, shake, photo album. */
class BrandApi {

	static void register(StubServer s, final Store store) {
		// 品牌墙
		s.api("getBrandList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("brandList", Store.page(r, store.list("brands")));
			}
		});
		// 品牌下的商品（showType "1"），或出售这些商品的企业（showType "0"）
		s.api("getBrandDetail", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> goods = Store.newestFirst(store.where("goods", "brandID",
						r.str("brandID")));
				List<JSONObject> items = goods;
				if (r.str("showType").equals("0")) {
					items = new ArrayList<JSONObject>();
					for (JSONObject e : Store.newestFirst(store.list("enterMembers")))
						for (JSONObject g : goods)
							if (g.optString("memberID").equals(e.optString("userMemberID"))) {
								items.add(new JSONObject().put("id", e.optLong("id"))
										.put("name", e.optString("name"))
										.put("logo", e.optString("logo"))
										.put("userMemberID", e.optLong("userMemberID")));
								break;
							}
				}
				return Store.listOrNone("GoodsListOrMemberList", Store.page(items,
						r.integer("number", 40), r.integer("direct", 0), r.lng("lastID", 0)));
			}
		});
		// 二手信息，最新的在前
		s.api("getAllSecondHandList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("usedList", Store.page(r, store.list("secondHands")));
			}
		});
		// 二手信息详情页（列表点击后在网页中打开）
		s.route("clientInterface/html5/used/usedDetail.jsp", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject o = store.find("secondHands", r.lng("id", 0));
				if (o == null)
					return "<html><head><meta charset=\"UTF-8\"><title>二手信息</title></head>"
							+ "<body><p>该信息不存在</p></body></html>";
				String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(o
						.optLong("createTime")));
				String img = o.optString("imgPath").isEmpty() ? "" : "<img src=\"/"
						+ o.optString("imgPath") + "\"/>";
				return "<html><head><meta charset=\"UTF-8\"><title>" + o.optString("name")
						+ "</title></head><body><h1>" + o.optString("name") + "</h1>" + img
						+ "<p>价格：￥" + o.optString("price") + "</p><p>发布时间：" + time
						+ "</p><p>" + o.optString("content") + "</p></body></html>";
			}
		});
		// 摇一摇：随机挑几件商品
		s.api("yaoyao", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> goods = new ArrayList<JSONObject>(store.list("goods"));
				Collections.shuffle(goods);
				return Store.listOrNone("yaoList", goods.subList(0, Math.min(3, goods.size())));
			}
		});
		// 相册图片：direct 0 首页，-1 比lastID新的，1 比lastID旧的
		s.api("getAlbumsByID", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("photoList", Store.page(r, store.where("photos", "albumID",
						r.str("albumID"))));
			}
		});
	}
}
