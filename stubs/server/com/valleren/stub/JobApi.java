package com.valleren.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Endpoints of the stand-in for resumes, applications, recruitment. A resume and a
 * posting belong to a member ("memberID"); a delivery ("delivers") records that a member sent a
 * resume to a posting.
 */
class JobApi {

	private static final String[] RESUME_FIELDS = { "talentName", "sex", "education", "phone",
			"email", "experience" };
	private static final String[] RECRUIT_FIELDS = { "catalogueCode", "zoneCode",
			"positionCode", "salary", "jobRequire", "linkMan", "linkTel", "linkEmail" };

	static void register(StubServer s, final Store store) {
		// the member's resumes, oldest first
		s.api("getResumeList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("TalentEssentialInfoList",
						store.where("resumes", "memberID", r.str("memberID")));
			}
		});
		// {"resume":{...}} saved, or {"resume":"-1"}: unknown member, no name, not the owner
		s.api("createResume", new Handler() {
			public String handle(Req r) throws Exception {
				if (store.find("members", r.lng("memberID", 0)) == null
						|| r.str("talentName").trim().isEmpty())
					return StubServer.json().put("resume", "-1").toString();
				return StubServer.json().put("resume", store.insert("resumes", fillResume(r,
						StubServer.json().put("memberID", r.lng("memberID", 0))))).toString();
			}
		});
		s.api("updateResume", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject o = store.find("resumes", r.lng("id", 0));
				if (o == null || !o.optString("memberID").equals(r.str("memberID"))
						|| r.str("talentName").trim().isEmpty())
					return StubServer.json().put("resume", "-1").toString();
				return StubServer.json().put("resume", fillResume(r, o)).toString();
			}
		});
		s.api("deleteResume", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject o = store.find("resumes", r.lng("resumeID", 0));
				return StubServer.json().put("delete", o != null
						&& store.list("resumes").remove(o)).toString();
			}
		});
		// the member's deliveries, newest first: {"id","selfID","createTime","info":{posting}}
		s.api("getDeliverList", new Handler() {
			public String handle(Req r) throws Exception {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject d : Store.page(r, store.where("delivers", "memberID",
						r.str("memberID"))))
					out.add(StubServer.json().put("id", d.optLong("id"))
							.put("selfID", d.optLong("id"))
							.put("createTime", d.optLong("createTime"))
							.put("info", store.find("recruits", d.optLong("recruitID"))));
				return Store.listOrNone("deliverList", out);
			}
		});
		// DeliverID: the new delivery's id, 0 this posting had the member's resume already,
		// -1 the resume is not the member's or the posting is unknown
		s.api("sendResume", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject resume = store.find("resumes", r.lng("resumeID", 0));
				JSONObject recruit = store.find("recruits", r.lng("recruitingInfoID", 0));
				if (resume == null || recruit == null
						|| !resume.optString("memberID").equals(r.str("memberID")))
					return StubServer.json().put("DeliverID", -1).toString();
				for (JSONObject d : store.where("delivers", "memberID", r.str("memberID")))
					if (d.optLong("recruitID") == recruit.optLong("id"))
						return StubServer.json().put("DeliverID", 0).toString();
				JSONObject d = store.insert("delivers", StubServer.json()
						.put("memberID", r.lng("memberID", 0)).put("resumeID", resume.optLong("id"))
						.put("recruitID", recruit.optLong("id"))
						.put("createTime", System.currentTimeMillis()));
				return StubServer.json().put("DeliverID", d.optLong("id")).toString();
			}
		});
		// all postings, newest first
		s.api("getRecruitList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("recruitList", Store.page(r, store.list("recruits")));
			}
		});
		s.api("getMyRecruitList", new Handler() {
			public String handle(Req r) throws Exception {
				return Store.listOrNone("recruitList", Store.page(r, store.where("recruits",
						"memberID", r.str("memberID"))));
			}
		});
		// {"recruitingInfo":{...}} saved, or {"recruitingInfo":"-1"}: not an enterprise member,
		// a required field missing, not the owner; the company is the member's enterprise
		s.api("createRecruit", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = store.find("members", r.lng("memberID", 0));
				if (m == null || m.optJSONObject("user") == null || !valid(r))
					return StubServer.json().put("recruitingInfo", "-1").toString();
				return StubServer.json().put("recruitingInfo", store.insert("recruits",
						fillRecruit(r, StubServer.json().put("memberID", m.optLong("id"))
								.put("hiringCompany", m.optJSONObject("user").optString("name"))
								.put("createTime", System.currentTimeMillis())))).toString();
			}
		});
		s.api("modifyRecruit", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject o = store.find("recruits", r.lng("id", 0));
				if (o == null || !o.optString("memberID").equals(r.str("memberID")) || !valid(r))
					return StubServer.json().put("recruitingInfo", "-1").toString();
				return StubServer.json().put("recruitingInfo", fillRecruit(r, o)).toString();
			}
		});
	}

	private static JSONObject fillResume(Req r, JSONObject o) throws Exception {
		for (String k : RESUME_FIELDS)
			o.put(k, r.str(k).trim());
		return o.put("age", r.integer("age", 0));
	}

	/** Industry, zone, position, contact, phone filled in and at least one person wanted. */
	private static boolean valid(Req r) {
		for (String k : new String[] { "catalogueCode", "zoneCode", "positionCode", "linkMan",
				"linkTel" })
			if (r.str(k).trim().isEmpty())
				return false;
		return r.integer("needNumber", 0) > 0;
	}

	private static JSONObject fillRecruit(Req r, JSONObject o) throws Exception {
		for (String k : RECRUIT_FIELDS)
			o.put(k, r.str(k).trim());
		return o.put("needNumber", r.integer("needNumber", 0));
	}
}
