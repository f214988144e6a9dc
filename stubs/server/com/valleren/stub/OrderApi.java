package com.valleren.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/** Endpoints of the stand-in for orders. */
class OrderApi {

	static void register(StubServer s, final Store store) {
		// a member orders goods: total = goods price x quantity, from goodsIDAndNumber "id,qty"
		s.api("createOrder", new Handler() {
			public String handle(Req r) throws Exception {
				String[] idAndNumber = r.str("goodsIDAndNumber").split(",");
				long memberID = r.lng("memberID", 0);
				JSONObject goods = store.find("goods", Long.parseLong(idAndNumber[0].trim()));
				int number = idAndNumber.length == 2 ? Integer.parseInt(idAndNumber[1].trim()) : 0;
				if (goods == null || number <= 0 || store.find("members", memberID) == null)
					return "{}";
				long now = System.currentTimeMillis();
				double total = Math.round(Double.parseDouble(goods.getString("goodsPrice")) * number
						* 100) / 100.0;
				JSONObject order = StubServer.json().put("products", new JSONArray().put(
						StubServer.json().put("goodsName", goods.getString("goodsName"))
								.put("goodsNumber", number)))
						.put("orderDesc", r.str("orderDesc")).put("totalPrice", total)
						.put("createTime", now).put("invoice", r.str("invoice"))
						.put("paymentStatus", 0).put("payType", r.integer("payType", 0))
						.put("appID", r.lng("appID", 0)).put("memberID", memberID)
						.put("itemType", r.integer("itemType", 1)).put("itemID", goods.getLong("id"))
						.put("goodsIDAndNumber", goods.getLong("id") + "," + number);
				store.insert("orders", order);
				long id = order.getLong("id");
				order.put("orderID", id).put("orderNum",
						new SimpleDateFormat("yyyyMMdd").format(new Date(now))
								+ String.format("%06d", id));
				return StubServer.json().put("memberOrder", order).toString();
			}
		});
		// the member's orders, newest first
		s.api("getMyOrders", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("memberOrderList", Store.newestFirst(store.where("orders",
						"memberID", r.lng("memberID", 0))));
			}
		});
		s.api("updateOrderStatus", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject order = store.find("orders", r.lng("orderID", 0));
				if (order == null)
					return StubServer.json().put("payStatus", -1).toString();
				order.put("paymentStatus", r.integer("status", 0));
				return StubServer.json().put("payStatus", order.getInt("paymentStatus")).toString();
			}
		});
	}
}
