package com.valleren.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the stand-in for companies, nearby, enterprise account. A company is an
 * "enterMembers" record (its id is also its "memberID", the list cursor; "userMemberID" is its
 * member), and the member's enterprise data is the member's "user" object.
 */
class CompanyApi {
	/** enterprise fields the form sends and the member's "user" keeps as they are */
	private static final String[] USER_FIELDS = { "name", "runScope", "productAndService",
			"microBlog", "homePage", "microMessage", "corporation", "businessCode", "tel", "mobile",
			"masterName", "email", "address", "logo" };

	static void register(StubServer s, final Store store) {
		// companies of a member category and zone whose name holds the keyword
		s.api("searchEnterprise", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject e : store.list("enterMembers"))
					if (e.optString("name").contains(r.str("keyword")) && matches(store, e, r))
						out.add(e);
				return page(out, r, r.lng("lastID", 0));
			}
		});
		// companies of a group of member categories (childType)
		s.api("getMemberEnterByChildType", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject e : store.where("enterMembers", "childType", r.str("childType")))
					if (matches(store, e, r))
						out.add(e);
				return page(out, r, r.lng("id", 0));
			}
		});
		// showcase companies (caseID); the category may be a goods category of their goods
		s.api("getEnterpriseByCaseId", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject e : store.where("enterMembers", "caseID", r.str("memberCaseID")))
					if (matches(store, e, r))
						out.add(e);
				return page(out, r, r.lng("id", 0));
			}
		});
		// the member's company with its goods; each view counts as a click
		s.api("getCompanyDetail", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject e = store.first("enterMembers", "userMemberID", r.str("userMemberID"));
				if (e == null)
					return StubServer.json().put("memberEnter", "none").toString();
				e.put("clickCount", e.optInt("clickCount") + 1);
				JSONObject out = new JSONObject(e.toString()).put("goodsList", Store.array(
						Store.newestFirst(store.where("goods", "memberID", r.str("userMemberID")))));
				return StubServer.json().put("memberEnter", out).toString();
			}
		});
		// companies with coordinates within distance km, nearest first, page pageNo of maxItem
		s.api("getNearBy", new Handler() {
			public String handle(Req r) throws Exception {
				double lat = r.dbl("lat", 0), lng = r.dbl("lng", 0);
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (JSONObject e : store.list("enterMembers")) {
					if (e.optDouble("lati", 0) == 0 || e.optDouble("longi", 0) == 0)
						continue;
					double km = km(lat, lng, e.optDouble("lati"), e.optDouble("longi"));
					if (km <= r.dbl("distance", 10))
						near.add(new JSONObject(e.toString()).put("distance", Math.round(km * 1000)));
				}
				Collections.sort(near, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("distance"), b.optLong("distance"));
					}
				});
				int max = r.integer("maxItem", 20), from = (r.integer("pageNo", 1) - 1) * max;
				JSONArray out = new JSONArray();
				for (int i = Math.max(0, from); i < near.size() && i < from + max; i++)
					out.put(StubServer.json().put("memberEnter", near.get(i)));
				return out.length() == 0 ? "none" : out.toString();
			}
		});
		s.api("getMemberCatas", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("memberCataList", store.list("memberCatas"));
			}
		});
		s.api("getMemberCataByChild", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("memberCataList",
						store.where("memberCatas", "childType", r.str("childType")));
			}
		});
		// keeps the picture; a picture that replaces one keeps the old name
		s.api("uploadImage", new Handler() {
			public String handle(Req r) throws Exception {
				if (r.file() == null || r.file().length == 0)
					return StubServer.json().toString();
				JSONObject up = StubServer.upload(store, r.file(), "images/enter_")
						.put("kind", r.integer("kind", 1));
				if (r.integer("hasOld", 0) == 1 && !r.str("oldPicName").isEmpty())
					up.put("name", r.str("oldPicName"));
				return StubServer.json().put("PICUpLoad", up.optString("name")).toString();
			}
		});
		// a member applies for an enterprise account: the stand-in approves at once (typeID 1)
		s.api("user2enter", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = store.find("members", r.lng("memberID", 0));
				if (m == null)
					return StubServer.json().toString();
				if (company(store, m) == null) {
					JSONObject e = store.insert("enterMembers", StubServer.json()
							.put("userMemberID", m.optLong("id")).put("clickCount", 0)
							.put("caseID", ""));
					e.put("memberID", e.optLong("id"));
					m.put("user", StubServer.json().put("enterpriseMemberID", e.optLong("id")));
				}
				save(store, m, r);
				m.put("typeID", 1);
				return StubServer.json().put("memberUser", UserApi.view(m)).toString();
			}
		});
		s.api("modifyEnter", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = store.find("members", r.lng("memberID", 0));
				if (m == null || company(store, m) == null)
					return StubServer.json().toString();
				save(store, m, r);
				return StubServer.json().put("memberUser", UserApi.view(m)).toString();
			}
		});
	}

	/** zone and category filters; "0" or empty = all */
	private static boolean matches(Store store, JSONObject e, Req r) {
		String zone = r.str("zoneCode"), cata = r.str("cataCode");
		if (!CataApi.all(zone) && !e.optString("zoneCode").startsWith(zone))
			return false;
		if (CataApi.all(cata) || e.optString("cataCode").equals(cata))
			return true;
		for (JSONObject g : store.where("goods", "memberID", e.optString("userMemberID")))
			if (g.optString("cataCode").startsWith(cata))
				return true;
		return false;
	}

	/**
	 * {"MemberEnterList":[...]} in the order asked ("1" most clicks first, otherwise newest
	 * first), one page from the anchor company, or "none"
	 */
	private static String page(List<JSONObject> list, Req r, long anchor) throws Exception {
		List<JSONObject> out = Store.newestFirst(list);
		if (r.str("orderType").equals("1"))
			Collections.sort(out, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("clickCount") - a.optInt("clickCount");
				}
			});
		return Store.listOrNone("MemberEnterList",
				Store.page(out, r.integer("number", 20), r.integer("direct", -1), anchor));
	}

	/** the member's company, or null */
	private static JSONObject company(Store store, JSONObject m) {
		JSONObject user = m.optJSONObject("user");
		return user == null ? null : store.find("enterMembers", user.optLong("enterpriseMemberID"));
	}

	/** writes the form into the member's "user" and into the company */
	private static void save(Store store, JSONObject m, Req r) throws Exception {
		JSONObject user = m.getJSONObject("user");
		for (String k : USER_FIELDS)
			user.put(k, r.str(k));
		JSONObject cata = store.first("memberCatas", "cataCode", r.str("cataCode"));
		JSONObject zone = store.first("zones", "zoneCode", r.str("zoneCode"));
		if (cata == null)
			cata = new JSONObject();
		if (zone == null)
			zone = new JSONObject();
		String cataCode = r.str("cataCode") + "," + cata.optString("cataName");
		user.put("memberID", m.optString("id")).put("appId", r.str("appID"))
				.put("cataCode", cataCode).put("goodsCataCode", cataCode)
				.put("zoneCode", r.str("zoneCode") + "," + zone.optString("zoneName"));
		company(store, m).put("name", r.str("name")).put("logo", r.str("logo"))
				.put("cataCode", r.str("cataCode")).put("goodsCataCode", cataCode)
				.put("childType", cata.optString("childType")).put("zoneCode", r.str("zoneCode"))
				.put("runScope", r.str("runScope")).put("des", r.str("productAndService"))
				.put("linkMan", r.str("masterName")).put("mobile", r.str("mobile"))
				.put("telphone", r.str("tel")).put("email", r.str("email"))
				.put("officialWeb", r.str("homePage")).put("address", r.str("address"));
	}

	/** great-circle distance in km */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
