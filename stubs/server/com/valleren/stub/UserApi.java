package com.valleren.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Endpoints of the stand-in for login, registration, password, avatar. A member keeps
 * "account", "password", "mobile", "activated"; login adds "failCount" and, once a captcha is due,
 * "checkCode". Uploaded logos go to the "uploads" collection.
 */
class UserApi {
	/** Failed logins of one account after which every login needs the captcha. */
	static final int MAX_FAILS = 3;
	/** Seven-segment bits (a b c d e f g from bit 0) of the digits 0-9. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F,
			0x6F };
	private static final Random random = new Random();

	static void register(StubServer s, final Store store) {
		// memberUser: the member, or -1 no such account, -2 not activated, -3 wrong password,
		// -4 captcha missing or wrong, -10 wrong password while the captcha is asked
		s.api("login", new Handler() {
			public String handle(Req r) throws Exception {
				if (!r.has("account") || !r.has("pwd"))
					return "error";
				JSONObject m = member(store, r.str("account"));
				if (m == null)
					return state(-1);
				boolean captcha = m.optInt("failCount") >= MAX_FAILS;
				if (captcha && !r.str("checkCode").equals(checkCode(m)))
					return state(-4);
				if (!m.optString("password").equals(r.str("pwd"))) {
					m.put("failCount", m.optInt("failCount") + 1);
					return state(captcha ? -10 : -3);
				}
				if (!m.optBoolean("activated"))
					return state(-2);
				m.put("failCount", 0);
				return StubServer.json().put("memberUser", view(m)).toString();
			}
		});
		// the captcha of an account as a PNG; the code stays until it is answered
		s.routePng("clientInterface/user_member/getRandom.jsp", new StubServer.Png() {
			public byte[] handle(Req r) throws Exception {
				JSONObject m = member(store, r.str("username"));
				return captcha(m == null ? "" : checkCode(m));
			}
		});
		// success: 1 created, -1 account taken, -2 a field missing
		s.api("register", new Handler() {
			public String handle(Req r) throws Exception {
				String account = r.str("account").trim();
				if (account.isEmpty() || r.str("password").isEmpty() || r.str("mobile").isEmpty())
					return success(-2);
				if (member(store, account) != null)
					return success(-1);
				JSONObject m = store.insert("members", StubServer.json().put("account", account)
						.put("password", r.str("password")).put("mobile", r.str("mobile"))
						.put("activated", true).put("name", account).put("photo", "")
						.put("typeID", 0).put("lianXiMemberJson", ""));
				m.put("snsID", 1000 + m.optLong("id"));
				return success(1);
			}
		});
		// success: 1 set, -1 no such account, -2 mobile not the account's, -3 no new password
		s.api("retrievePassword", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = member(store, r.str("account"));
				if (m == null)
					return success(-1);
				if (!m.optString("mobile").equals(r.str("mobile")))
					return success(-2);
				if (r.str("newPassword").isEmpty())
					return success(-3);
				m.put("password", r.str("newPassword"));
				return success(1);
			}
		});
		// success: 1 changed, -1 wrong old password, -2 unknown member or no new password
		s.api("updatePassword", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = store.find("members", r.lng("memberID", 0));
				if (m == null || !String.valueOf(m.optLong("snsID")).equals(r.str("snsID"))
						|| r.str("newPassword").isEmpty())
					return success(-2);
				if (!m.optString("password").equals(r.str("oldPassword")))
					return success(-1);
				m.put("password", r.str("newPassword"));
				return success(1);
			}
		});
		// keeps the file under a new image name, which becomes the member's photo
		s.api("uploadLogo", new Handler() {
			public String handle(Req r) throws Exception {
				JSONObject m = store.find("members", r.lng("memberID", 0));
				if (m == null || r.file() == null || r.file().length == 0)
					return StubServer.json().put("UserMember", "none").toString();
				JSONObject up = StubServer.upload(store, r.file(), "images/logo_" + m.optLong("id")
						+ "_").put("memberID", m.optLong("id"));
				m.put("photo", up.optString("name"));
				return StubServer.json().put("UserMember", view(m)).toString();
			}
		});
	}

	static JSONObject member(Store store, String account) {
		return store.first("members", "account", account);
	}

	/** The member as the app sees it: without the password and login state. */
	static JSONObject view(JSONObject m) throws Exception {
		JSONObject v = new JSONObject(m.toString());
		v.remove("password");
		v.remove("failCount");
		v.remove("checkCode");
		return v;
	}

	private static String checkCode(JSONObject m) throws Exception {
		if (m.optString("checkCode").isEmpty())
			m.put("checkCode", String.format("%04d", random.nextInt(10000)));
		return m.optString("checkCode");
	}

	private static String state(int code) throws Exception {
		return StubServer.json().put("memberUser", String.valueOf(code)).toString();
	}

	private static String success(int code) throws Exception {
		return StubServer.json().put("success", code).toString();
	}

	/** The digits drawn as seven-segment figures, so no font is needed on a headless machine. */
	static byte[] captcha(String code) throws Exception {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xFFF8E1));
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(0x263238));
		for (int i = 0; i < code.length(); i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'];
			int x = 8 + i * 18, y = 5;
			int[][] seg = { { x, y, 12, 3 }, { x + 9, y, 3, 10 }, { x + 9, y + 10, 3, 10 },
					{ x, y + 17, 12, 3 }, { x, y + 10, 3, 10 }, { x, y, 3, 10 },
					{ x, y + 9, 12, 3 } };
			for (int k = 0; k < 7; k++)
				if ((bits >> k & 1) != 0)
					g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
