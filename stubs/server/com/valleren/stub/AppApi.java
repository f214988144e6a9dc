package com.valleren.stub;

import org.json.JSONObject;

/** Endpoints of the stand-in for the app's start: version check and crash reports. */
class AppApi {

	static void register(StubServer s, final Store store) {
		s.api("checkVersion", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject newest = null;
				for (JSONObject v : store.list("versions"))
					if (newest == null || v.optInt("versionCode") > newest.optInt("versionCode"))
						newest = v;
				return StubServer.json().put("version", newest).toString();
			}
		});
		s.route("standard/error.jsp", new Handler() {
			public String handle(Req r) throws Exception {
				store.insert("errors", StubServer.json().put("errorMsg", r.str("errorMsg"))
						.put("type", r.str("type")).put("createTime", System.currentTimeMillis()));
				return "ok";
			}
		});
	}
}
