/*
 * Wraps the server's client interface. Each public method turns its arguments into alternating
 * name and value pairs and passes them to post, or to upload for files. post and upload start a
 * new thread, build the request and POST it to clientInterface/ plus the method name under
 * Constants.server(). The listener callbacks run on that worker thread, not the main thread, so
 * callers post back to the UI themselves. A 200 reply goes to onComplete as a UTF-8 string, any
 * other status goes to onError, and I/O failures go to onIOException.
 */
package com.valleren.industry885.api;

import android.content.Context;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.EnterpriseUser;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.model.Resume;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器接口：每个方法在新线程中向 clientInterface/方法名 POST 表单参数，结果在该线程回调
 */
public class HttpApi {
	/**
	 * The separator written between multipart parts; it must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----industry885boundary";
	/**
	 * Sent as the first field of every request, both form and multipart.
	 */
	private String appID;

	public HttpApi(String appID) {
		this.appID = appID;
	}

	// ---- 首页、版本 ----

	public void checkVersion(RequestListener listener) {
		// Sends no fields beyond appID.
		post("checkVersion", listener);
	}

	// ---- 用户 ----

	public void login(String account, String pwd, String checkCode, Context context,
			RequestListener listener) {
		// The field names are the server's: login sends the password as pwd, while register and
		// retrievePassword use other names.
		post("login", listener, "account", account, "pwd", pwd, "checkCode", checkCode);
	}

	public void updatePassword(String memberID, String snsID, String oldPassword,
			String newPassword, RequestListener listener) {
		post("updatePassword", listener, "memberID", memberID, "snsID", snsID, "oldPassword",
				oldPassword, "newPassword", newPassword);
	}

	public void uploadLogo(String memberID, String path, RequestListener listener) {
		// Sends the file at path as a multipart upload, with memberID as a text part.
		upload("uploadLogo", path, listener, "memberID", memberID);
	}

	public void register(String account, String password, String mobile,
			RequestListener listener) {
		post("register", listener, "account", account, "password", password, "mobile", mobile);
	}

	public void retrievePassword(String account, String mobile, String newPassword,
			RequestListener listener) {
		post("retrievePassword", listener, "account", account, "mobile", mobile, "newPassword",
				newPassword);
	}

	// ---- 供应 ----

	public void getAllSells(int number, int direct, int lastID, int type, String childType,
			String cataCode, String zoneCode, RequestListener listener) {
		// number, direct, lastID and type are ints sent as decimal text, as every numeric argument
		// is; null strings such as childType are sent as empty values.
		post("getAllSells", listener, "number", number, "direct", direct, "lastID", lastID,
				"type", type, "childType", childType, "cataCode", cataCode, "zoneCode", zoneCode);
	}

	public void getGoodsCata(int number, int direct, int lastID, RequestListener listener) {
		post("getGoodsCata", listener, "number", number, "direct", direct, "lastID", lastID);
	}

	public void getThirdGoodsCata(String cataCode, int type, int number, int direct, int firstID,
			RequestListener listener) {
		// This call pages with firstID, where the other list calls use lastID.
		post("getThirdGoodsCata", listener, "cataCode", cataCode, "type", type, "number", number,
				"direct", direct, "firstID", firstID);
	}

	public void getSysZone(RequestListener listener) {
		post("getSysZone", listener);
	}

	public void buysellComment(int type, String itemID, String memberID, int score, String price,
			String content, String itemMemberID, RequestListener listener) {
		// score is an int and price a String; both reach the body as text.
		post("buysellComment", listener, "type", type, "itemID", itemID, "memberID", memberID,
				"score", score, "price", price, "content", content, "itemMemberID", itemMemberID);
	}

	/** 收藏：{"collect":1}成功，{"collect":0}已收藏过 */
	public void collect(String itemID, String memberID, int type, RequestListener listener) {
		post("collect", listener, "itemID", itemID, "memberID", memberID, "type", type);
	}

	/** 一条信息的评论，新的在前：{"commentList":[...]}或"none" */
	public void getCommentList(int type, String itemID, RequestListener listener) {
		post("getCommentList", listener, "type", type, "itemID", itemID);
	}

	// ---- 求购、分类 ----

	public void getBuyList(String cataCode, int number, int direct, int lastID,
			RequestListener listener) {
		post("getBuyList", listener, "cataCode", cataCode, "number", number, "direct", direct,
				"lastID", lastID);
	}

	public void getMyGoods(String memberID, int number, int direct, int lastID,
			RequestListener listener) {
		post("getMyGoods", listener, "memberID", memberID, "number", number, "direct", direct,
				"lastID", lastID);
	}

	public void getMyBuyList(String memberID, int number, int direct, int lastID,
			RequestListener listener) {
		post("getMyBuyList", listener, "memberID", memberID, "number", number, "direct",
				direct, "lastID", lastID);
	}

	public void createGoods(String memberID, Goods good, RequestListener listener) {
		// createGoods and modifyGoods send the same field list from goodsParams, id included.
		post("createGoods", listener, goodsParams(memberID, good));
	}

	public void modifyGoods(String memberID, Goods good, RequestListener listener) {
		post("modifyGoods", listener, goodsParams(memberID, good));
	}

	private Object[] goodsParams(String memberID, Goods g) {
		// Null fields become empty values, so an unset id is sent as id= rather than left out.
		return new Object[] { "memberID", memberID, "id", g.getId(), "goodsName",
				g.getGoodsName(), "goodsPrice", g.getGoodsPrice(), "goodsBrief",
				g.getGoodsBrief(), "goodsDescStr", g.getGoodsDescStr(), "cataCode",
				g.getCataCode(), "mobile", g.getMobile(), "tel", g.getTel() };
	}

	public void createBuyInfo(String memberID, BuyInfo info, RequestListener listener) {
		// createBuyInfo and modifyBuyInfo share buyParams, just as the goods calls share
		// goodsParams.
		post("createBuyInfo", listener, buyParams(memberID, info));
	}

	public void modifyBuyInfo(String memberID, BuyInfo info, RequestListener listener) {
		post("modifyBuyInfo", listener, buyParams(memberID, info));
	}

	private Object[] buyParams(String memberID, BuyInfo b) {
		return new Object[] { "memberID", memberID, "id", b.getId(), "subject", b.getSubject(),
				"goodsPrice", b.getGoodsPrice(), "goodsNumber", b.getGoodsNumber(),
				"goodsStandard", b.getGoodsStandard(), "packList", b.getPackList(), "cataCode",
				b.getCataCode(), "contact", b.getContact(), "mobile", b.getMobile(), "tel",
				b.getTel() };
	}

	/** cataCode为逗号分隔的上级分类码，空为顶级分类 */
	public void getGoodsCataByParent(String cataCode, RequestListener listener) {
		post("getGoodsCataByParent", listener, "cataCode", cataCode);
	}

	// ---- 订单、留言 ----

	public void createOrder(OrderInfo order, RequestListener listener) {
		// Each field comes straight from OrderInfo through String.valueOf, so non-String values
		// are sent in their toString form.
		post("createOrder", listener, "memberID", order.getMemberID(), "totalPrice",
				order.getTotalPrice(), "itemType", order.getItemType(), "itemID",
				order.getItemID(), "orderDesc", order.getOrderDesc(), "payType",
				order.getPayType(), "invoice", order.getInvoice(), "goodsIDAndNumber",
				order.getGoodsIDAndNumber());
	}

	public void updateOrderStatus(String orderID, int status, RequestListener listener) {
		post("updateOrderStatus", listener, "orderID", orderID, "status", status);
	}

	public void getMyOrders(String memberID, RequestListener listener) {
		post("getMyOrders", listener, "memberID", memberID);
	}

	public void leaveMessage(String memberID, String content, RequestListener listener) {
		post("leaveMessage", listener, "memberID", memberID, "content", content);
	}

	// ---- 企业 ----

	public void searchEnterprise(String cataCode, String keyword, String zoneCode,
			String orderType, int number, int direct, int lastID, int lastClickCount,
			RequestListener listener) {
		// All eight filters are always sent, and a null string becomes an empty value.
		post("searchEnterprise", listener, "cataCode", cataCode, "keyword", keyword, "zoneCode",
				zoneCode, "orderType", orderType, "number", number, "direct", direct, "lastID",
				lastID, "lastClickCount", lastClickCount);
	}

	public void getEnterpriseByCaseId(String memberCaseID, String cataCode, String zoneCode,
			String orderType, String lastClickCount, int number, int direct, int id,
			RequestListener listener) {
		// lastClickCount is a String here but an int in the other two enterprise searches; both
		// forms reach the body as text.
		post("getEnterpriseByCaseId", listener, "memberCaseID", memberCaseID, "cataCode",
				cataCode, "zoneCode", zoneCode, "orderType", orderType, "lastClickCount",
				lastClickCount, "number", number, "direct", direct, "id", id);
	}

	public void getMemberEnterByChildType(String cataCode, String childType, String zoneCode,
			String orderType, int number, int direct, int id, int lastClickCount,
			RequestListener listener) {
		post("getMemberEnterByChildType", listener, "cataCode", cataCode, "childType",
				childType, "zoneCode", zoneCode, "orderType", orderType, "number", number,
				"direct", direct, "id", id, "lastClickCount", lastClickCount);
	}

	public void getCompanyDetail(String userMemberID, RequestListener listener) {
		post("getCompanyDetail", listener, "userMemberID", userMemberID);
	}

	public void getNearBy(String distance, String lat, String lng, String pageNo,
			String maxItem, RequestListener listener) {
		// Every value here is a String passed as given, coordinates included.
		post("getNearBy", listener, "distance", distance, "lat", lat, "lng", lng, "pageNo",
				pageNo, "maxItem", maxItem);
	}

	public void getMemberCatas(RequestListener listener) {
		post("getMemberCatas", listener);
	}

	public void uploadImage(int kind, String path, int hasOld, String oldPicName,
			RequestListener listener) {
		// kind, hasOld and oldPicName go as text parts ahead of the file part.
		upload("uploadImage", path, listener, "kind", kind, "hasOld", hasOld, "oldPicName",
				oldPicName);
	}

	public void modifyEnter(EnterpriseUser user, RequestListener listener) {
		// modifyEnter and user2enter send the same fields, built by enterParams.
		post("modifyEnter", listener, enterParams(user));
	}

	public void user2enter(EnterpriseUser user, RequestListener listener) {
		post("user2enter", listener, enterParams(user));
	}

	private Object[] enterParams(EnterpriseUser u) {
		// Every field is sent, and each null becomes an empty value.
		return new Object[] { "memberID", u.getMemberID(), "enterpriseMemberID",
				u.getEnterpriseMemberID(), "name", u.getName(), "runScope", u.getRunScope(),
				"productAndService", u.getProductAndService(), "microBlog", u.getMicroBlog(),
				"homePage", u.getHomePage(), "microMessage", u.getMicroMessage(), "corporation",
				u.getCorporation(), "businessCode", u.getBusinessCode(), "tel", u.getTel(),
				"mobile", u.getMobile(), "masterName", u.getMasterName(), "email", u.getEmail(),
				"address", u.getAddress(), "logo", u.getLogo(), "cataCode", u.getCataCode(),
				"zoneCode", u.getZoneCode(), "goodsCataCode", u.getGoodsCataCode() };
	}

	/** childType下的会员分类 */
	public void getMemberCataByChild(String childType, RequestListener listener) {
		post("getMemberCataByChild", listener, "childType", childType);
	}

	// ---- 品牌、二手、摇一摇、相册 ----

	public void getBrandList(int number, int direct, int lastID, RequestListener listener) {
		post("getBrandList", listener, "number", number, "direct", direct, "lastID", lastID);
	}

	public void getBrandDetail(String brandID, String showType, int number, int direct,
			int lastID, RequestListener listener) {
		post("getBrandDetail", listener, "brandID", brandID, "showType", showType, "number",
				number, "direct", direct, "lastID", lastID);
	}

	public void getAllSecondHandList(int number, int direct, int lastID, RequestListener listener) {
		post("getAllSecondHandList", listener, "number", number, "direct", direct, "lastID",
				lastID);
	}

	public void yaoyao(RequestListener listener) {
		post("yaoyao", listener);
	}

	public void getAlbumsByID(String albumID, int number, int direct, int lastID,
			RequestListener listener) {
		post("getAlbumsByID", listener, "albumID", albumID, "number", number, "direct", direct,
				"lastID", lastID);
	}

	// ---- 消息、新闻 ----

	public void getMessage(String memberID, RequestListener listener) {
		post("getMessage", listener, "memberID", memberID);
	}

	public void getArticleDetail(String id, String originURL, int searchType, String title,
			RequestListener listener) {
		// originURL is URL-encoded like every form value, so its own & and = do not split the
		// body.
		post("getArticleDetail", listener, "id", id, "originURL", originURL, "searchType",
				searchType, "title", title);
	}

	public void getArticleList(int number, int direct, int lastID, RequestListener listener) {
		post("getArticleList", listener, "number", number, "direct", direct, "lastID", lastID);
	}

	public void getExhibitionList(int number, int direct, int lastID, RequestListener listener) {
		post("getExhibitionList", listener, "number", number, "direct", direct, "lastID",
				lastID);
	}

	public void getCollectList(String memberID, RequestListener listener) {
		post("getCollectList", listener, "memberID", memberID);
	}

	public void getMyComments(String memberID, RequestListener listener) {
		post("getMyComments", listener, "memberID", memberID);
	}

	// ---- 招聘 ----

	public void getResumeList(String memberID, RequestListener listener) {
		post("getResumeList", listener, "memberID", memberID);
	}

	public void getDeliverList(String memberID, int number, int direct, int lastID,
			RequestListener listener) {
		post("getDeliverList", listener, "memberID", memberID, "number", number, "direct",
				direct, "lastID", lastID);
	}

	public void deleteResume(String resumeID, RequestListener listener) {
		post("deleteResume", listener, "resumeID", resumeID);
	}

	public void sendResume(String resumeID, String recruitingInfoID, String recruiterMemberID,
			String memberID, RequestListener listener) {
		post("sendResume", listener, "resumeID", resumeID, "recruitingInfoID", recruitingInfoID,
				"recruiterMemberID", recruiterMemberID, "memberID", memberID);
	}

	/** {"resume":{...}}成功，{"resume":"-1"}失败 */
	public void createResume(String memberID, Resume resume, RequestListener listener) {
		// createResume and updateResume share resumeParams, and the recruit calls share
		// recruitParams in the same way.
		post("createResume", listener, resumeParams(memberID, resume));
	}

	public void updateResume(String memberID, Resume resume, RequestListener listener) {
		post("updateResume", listener, resumeParams(memberID, resume));
	}

	private Object[] resumeParams(String memberID, Resume r) {
		return new Object[] { "memberID", memberID, "id", r.getId(), "talentName",
				r.getTalentName(), "sex", r.getSex(), "age", r.getAge(), "education",
				r.getEducation(), "phone", r.getPhone(), "email", r.getEmail(), "experience",
				r.getExperience() };
	}

	/** 所有招聘，新的在前：{"recruitList":[...]}或"none" */
	public void getRecruitList(int number, int direct, int lastID, RequestListener listener) {
		post("getRecruitList", listener, "number", number, "direct", direct, "lastID", lastID);
	}

	public void getMyRecruitList(String memberID, int number, int direct, int lastID,
			RequestListener listener) {
		post("getMyRecruitList", listener, "memberID", memberID, "number", number, "direct",
				direct, "lastID", lastID);
	}

	/** {"recruitingInfo":{...}}成功，{"recruitingInfo":"-1"}失败 */
	public void createRecruit(String memberID, RecruitingInfo info, RequestListener listener) {
		post("createRecruit", listener, recruitParams(memberID, info));
	}

	public void modifyRecruit(String memberID, RecruitingInfo info, RequestListener listener) {
		post("modifyRecruit", listener, recruitParams(memberID, info));
	}

	private Object[] recruitParams(String memberID, RecruitingInfo r) {
		return new Object[] { "memberID", memberID, "id", r.getId(), "catalogueCode",
				r.getCatalogueCode(), "zoneCode", r.getZoneCode(), "needNumber",
				r.getNeedNumber(), "positionCode", r.getPositionCode(), "salary", r.getSalary(),
				"jobRequire", r.getJobRequire(), "linkMan", r.getLinkMan(), "linkTel",
				r.getLinkTel(), "linkEmail", r.getLinkEmail() };
	}

	// ---- 传输 ----

	private void post(final String method, final RequestListener listener,
			final Object... params) {
		// Each request starts a new thread with no pool, queue or cancel, so replies may arrive in
		// any order.
		new Thread() {
			@Override
			public void run() {
				try {
					// For example, post("collect", l, "itemID", "9", "memberID", null, "type", 1)
					// builds appID=…&itemID=9&memberID=&type=1.
					StringBuilder body = new StringBuilder("appID=" + encode(value(appID)));
					// Pairs are read two at a time, and with an odd count the last name is
					// skipped. Names are appended without encoding, so they must not contain & or
					// =.
					for (int i = 0; i + 1 < params.length; i += 2) {
						body.append('&').append(params[i]).append('=')
								.append(encode(value(params[i + 1])));
					}
					HttpURLConnection conn = open(method,
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					// Closing the stream ends the body before finish reads the response.
					out.close();
					finish(conn, listener);
				} catch (IOException e) {
					// Any IOException from connecting, writing or reading reaches onIOException on
					// this thread; a non-200 status goes to onError instead.
					listener.onIOException(e);
				}
			}
		}.start();
	}

	/**
	 * multipart上传，文件字段名为file
	 */
	private void upload(final String method, final String path, final RequestListener listener,
			final Object... params) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The boundary in the header must match the one written between the parts
					// below.
					HttpURLConnection conn = open(method, "multipart/form-data; boundary="
							+ BOUNDARY);
					OutputStream out = conn.getOutputStream();
					StringBuilder head = new StringBuilder();
					// Text parts are written raw rather than URL-encoded, and each value ends with
					// CRLF before the next boundary line.
					head.append(part("appID")).append(appID).append("\r\n");
					for (int i = 0; i + 1 < params.length; i += 2) {
						head.append(part(String.valueOf(params[i]))).append(value(params[i + 1]))
								.append("\r\n");
					}
					// Only the file's name, not its directory, is sent as filename.
					File file = new File(path);
					head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; "
							+ "name=\"file\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					out.write(head.toString().getBytes("UTF-8"));
					// The whole file is read into memory before it is written. A missing file
					// throws FileNotFoundException, an IOException, which ends in onIOException.
					out.write(read(new FileInputStream(file)));
					// The boundary with two trailing dashes ends the multipart body.
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					finish(conn, listener);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	/**
	 * Builds a text part's boundary line and header; the caller appends the value and CRLF.
	 */
	private String part(String name) {
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\n\r\n";
	}

	private HttpURLConnection open(String method, String contentType) throws IOException {
		// The method name is appended after clientInterface/ to the base from Constants.server().
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.server()
				+ "clientInterface/" + method).openConnection();
		// Waits up to 15 s to connect and up to 30 s for each read. A timeout throws
		// SocketTimeoutException, which is reported through onIOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// Output must be enabled before getOutputStream can carry the body.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private void finish(HttpURLConnection conn, RequestListener listener) throws IOException {
		// Waits for the server's status line.
		int status = conn.getResponseCode();
		// Only 200 counts as success; for example, 201 or 500 goes to onError with the status
		// message and code.
		if (status == HttpURLConnection.HTTP_OK) {
			// The body is decoded as UTF-8 whatever charset the response declares.
			String result = new String(read(conn.getInputStream()), "UTF-8");
			listener.onComplete(result);
		} else {
			listener.onError(new TixaException(conn.getResponseMessage(), status));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			// read returns -1 at end of stream, which ends the loop; the finally block closes the
			// stream even if reading fails.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	private static String encode(String s) throws IOException {
		// Spaces become + and non-ASCII characters become UTF-8 %XX escapes; for example, "a b"
		// becomes a+b.
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String value(Object o) {
		// null becomes empty text, so the field is still sent with no value; other objects go
		// through String.valueOf, so 3 becomes "3".
		return o == null ? "" : String.valueOf(o);
	}
}
