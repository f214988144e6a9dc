package com.valleren.stub;

/** Endpoints of the stand-in for the More page. */
class MoreApi {

	static void register(StubServer s, final Store store) {
		// customer service: keep the message
		s.api("leaveMessage", new Handler() {
			public String handle(Req r) throws Exception {
				if (r.str("content").trim().isEmpty())
					return StubServer.json().put("success", 0).toString();
				store.insert("leaveMessages", StubServer.json().put("memberID",
						r.lng("memberID", 0)).put("content", r.str("content")).put("createTime",
						System.currentTimeMillis()));
				return StubServer.json().put("success", 1).toString();
			}
		});
	}
}
