/*
 * Tests the company screens reached from home-page modulars: the yellow-pages, child-type and
 * showcase lists with their filter menus, paging footer, cache and failure views; the company
 * detail with its map, products and location; the nearby map driven by a device position set
 * through a system property; and applying for or editing an enterprise account. The private
 * helpers open a modular, pick a filter from its dropdown, fill form fields, find the load-more
 * footer, and poll until a list reaches a row count or name order. Server handlers are swapped and
 * restored around failure cases, and offline and online bracket each no-connection case.
 */
package com.valleren.industry885;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valleren.industry885.activity.CompanyDetailActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.industry885.db.MessageManager;
import com.valleren.industry885.model.EnterMember;
import com.valleren.industry885.model.Goods;
import com.valleren.stub.Handler;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Companies, company detail, nearby map, enterprise account, the device location. */
@Config(qualifiers = "w360dp-h1600dp")
public class CompanyTest extends AppTesting {
	/**
	 * Names of the stored companies, used to check which rows a list shows and in what order.
	 */
	private static final String HG = "北京华工机械有限公司", JC = "京城泵阀制造厂", SD = "顺达五金工具商行",
			ZGC = "中关村电缆科技有限公司";

	@Test
	public void companyListFiltersAndOpensDetail() {
		View page = open(launch(), "企业黄页");
		ListView list = (ListView) page.findViewById(R.id.list);
		// The default order; "人气最高" reorders the same four, and each further filter narrows the
		// rows already picked.
		waitForNames(list, ZGC, SD, JC, HG);
		assertNotNull(findText(list, "优质供应商推荐"));
		pickFilter(page, R.id.three, "人气最高");
		waitForNames(list, HG, JC, ZGC, SD);
		pickFilter(page, R.id.two, "机械制造");
		waitForNames(list, HG, JC);
		pickFilter(page, R.id.one, "西城区");
		waitForNames(list, JC);
		clickText(list, JC);
		Intent detail = started(CompanyDetailActivity.class);
		// The detail gets the member id as a string and the whole company as a serializable extra.
		assertEquals("4", detail.getStringExtra("userMemberID"));
		assertEquals(JC, ((EnterMember) detail.getSerializableExtra("company")).getName());
	}

	@Test
	public void companyListPagesCachesAndReportsFailures() throws Exception {
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 0; i < 20; i++) {
			JSONObject e = server.store.insert("enterMembers", new JSONObject().put("name", "新企业" + i)
					.put("userMemberID", 100 + i).put("zoneCode", "110101"));
			// Each inserted company's memberID is set to the id the store assigned it.
			added.add(e.put("memberID", e.getLong("id")));
		}
		MainActivity main = launch();
		ListView list = (ListView) open(main, "企业黄页").findViewById(R.id.list);
		waitForRows(list, 20);
		// Twenty new plus the four stored make 24: the first page holds 20, the second only 4, and
		// a page shorter than 20 hides the footer.
		click(more(list)); // continues after the last row; a short page ends it
		waitForRows(list, 24);
		assertNull(more(list));
		// Removing four of the new ones leaves exactly 20, a full first page; the next request
		// then comes back empty.
		server.store.list("enterMembers").removeAll(added.subList(0, 4));
		pull(list); // a full page leaves load-more on; an empty next one says so
		waitForRows(list, 20);
		click(more(list));
		waitForToast("没有更多信息");
		assertNull(more(list));

		// the next open shows the cached page without asking; a refresh brings the change
		added.get(19).put("name", "改名企业");
		main.onBackPressed();
		View page = open(main, "企业黄页");
		list = (ListView) page.findViewById(R.id.list);
		idle(300);
		assertNotNull(findText(list, "新企业19"));
		pull(list);
		waitForText(list, "改名企业");
		pickFilter(page, R.id.one, "丰台区"); // "none"
		waitForText(page, "暂无数据");

		// a server error: a toast while rows are shown, else the retry view
		Handler search = swap("searchEnterprise", down());
		pickFilter(page, R.id.one, "东城区");
		waitForToast("网络故障，请检查您的网络连接");
		main.onBackPressed();
		deleteCache();
		page = open(main, "企业黄页");
		waitForText(page, "网络连接失败");
		swap("searchEnterprise", search);
		clickText(page, "重新加载");
		waitForText(page, "改名企业");
		main.onBackPressed(); // no connection: the same retry view
		deleteCache();
		offline();
		page = open(main, "企业黄页");
		waitForText(page, "网络连接失败");
		online();
	}

	@Test
	public void companiesOfAChildTypeRefreshFilterAndOpenDetail() throws Exception {
		MainActivity main = launch();
		ListView list = (ListView) open(main, "行业企业").findViewById(R.id.list);
		// Only companies with child type 1 appear here.
		waitForNames(list, SD, JC, HG);
		// a refresh puts a new company above the rows shown, also in the next open's cache
		JSONObject e = server.store.insert("enterMembers", new JSONObject().put("name", "新企业")
				.put("userMemberID", 99).put("childType", "1").put("cataCode", "102"));
		e.put("memberID", e.getLong("id"));
		pull(list);
		waitForNames(list, "新企业", SD, JC, HG);
		main.onBackPressed();
		View page = open(main, "行业企业");
		list = (ListView) page.findViewById(R.id.list);
		waitForNames(list, "新企业", SD, JC, HG);
		click(page.findViewById(R.id.two)); // the categories of this child type only
		// The category dropdown lacks 电子电器 anywhere in the window.
		assertNull(findText(waitForText(page, "五金建材").getRootView(), "电子电器"));
		clickText(page.findViewById(R.id.dark_bg), "机械制造");
		waitForNames(list, JC, HG);
		pickFilter(page, R.id.three, "人气最高");
		waitForNames(list, HG, JC);
		clickText(list, HG);
		assertEquals("2", started(CompanyDetailActivity.class).getStringExtra("userMemberID"));

		// a full page after a short one can load more; without connection a toast stops each
		for (int i = 0; i < 20; i++) {
			e = server.store.insert("enterMembers", new JSONObject().put("name", "机械" + i)
					.put("userMemberID", 100 + i).put("childType", "1").put("cataCode", "101"));
			e.put("memberID", e.getLong("id"));
		}
		pickFilter(page, R.id.three, "默认排序");
		waitForRows(list, 20);
		offline();
		click(more(list));
		waitForToast("网络故障，请检查您的网络连接");
		// A failed load-more keeps the footer so it can be tried again.
		assertNotNull(more(list));
		// Clears recorded toasts so the next wait must see a new toast from the pull.
		ShadowToast.reset();
		pull(list);
		waitForToast("网络故障，请检查您的网络连接");
		online();
	}

	@Test
	public void showcaseCompaniesFilterByGoodsCategoryAndOpenDetail() {
		View page = open(launch(), "企业橱窗");
		ListView list = (ListView) page.findViewById(R.id.list);
		// Only the stored company with a showcase appears before any filter.
		waitForNames(list, SD);
		pickFilter(page, R.id.two, "机械设备");
		waitForText(page, "暂无数据");
		pickFilter(page, R.id.two, "五金工具");
		waitForRows(list, 1);
		assertNoText(page, "暂无数据");
		clickText(list, SD);
		assertEquals("5", started(CompanyDetailActivity.class).getStringExtra("userMemberID"));
	}

	@Test
	public void showcaseCompaniesPageFromTheLastRow() throws Exception {
		// These 43 plus the stored showcase company make 44, paged as 20, 20 and 4; only the short
		// last page hides the footer.
		for (int i = 0; i < 43; i++) {
			JSONObject e = server.store.insert("enterMembers", new JSONObject().put("name", "橱窗" + i)
					.put("userMemberID", 100 + i).put("caseID", "2"));
			e.put("memberID", e.getLong("id"));
		}
		ListView list = (ListView) open(launch(), "企业橱窗").findViewById(R.id.list);
		waitForRows(list, 20);
		click(more(list));
		waitForRows(list, 40);
		click(more(list)); // the footer is ready again after a full page
		waitForRows(list, 44);
		assertNull(more(list));
		offline(); // no connection: a toast, the rows stay
		pull(list);
		waitForToast("网络故障，请检查您的网络连接");
		online();
	}

	@Test
	public void companyDetailShowsTheCompanyItsProductsAndLocation() {
		View list = open(launch(), "企业黄页").findViewById(R.id.list);
		// The first swap yields the installed handler so it can be wrapped by late before the
		// click.
		Handler real = swap("getCompanyDetail", null);
		swap("getCompanyDetail", late(real));
		clickText(list, JC); // left before the reply: the reply changes nothing
		// The started detail is built and destroyed at once; after the delayed reply its map must
		// not show the user's position.
		Activity gone = Robolectric.buildActivity(CompanyDetailActivity.class, started()).setup()
				.pause().stop().destroy().get();
		idle(1500);
		assertFalse(gone.findViewById(R.id.mapView1).getContentDescription().toString()
				.contains("我的位置"));
		swap("getCompanyDetail", real);
		clickText(list, JC);
		Activity detail = next();
		View d = root(detail);
		for (String s : new String[] { JC, "机械制造", "水泵、阀门", "三十年泵阀制造经验。", "赵厂长",
				"13800000004", "010-66000002", "info@jcbf.example", "http://jcbf.example",
				"北京市西城区西直门南大街8号" })
			waitForText(d, s);
		// The map's content description gives centre, zoom level and the user's position, here at
		// the company's coordinates.
		assertEquals("地图 39.9402,116.3551 级别14 我的位置39.9402,116.3551",
				detail.findViewById(R.id.mapView1).getContentDescription());
		clickText(d, "产品");
		clickText(root(next()), "不锈钢闸阀DN50");
		assertEquals("不锈钢闸阀DN50", ((Goods) started(SellInfoActivity.class)
				.getSerializableExtra("good")).getGoodsName());
		clickText(d, "位置");
		Activity location = next();
		waitForText(root(location), "商家定位");
		// The location screen centres on the company at level 15 with a single marker.
		assertEquals("地图 39.9402,116.3551 级别15 标记1个",
				location.findViewById(R.id.mapView).getContentDescription());
	}

	@Test
	public void companyDetailWithoutRecordPlaceOrGoodsAndOnFailure() throws Exception {
		// A company with no category, place or goods: its detail hides the map and both tabs only
		// toast.
		JSONObject bare = server.store.insert("enterMembers",
				new JSONObject().put("name", "无名企业").put("userMemberID", 99));
		View list = open(launch(), "企业黄页").findViewById(R.id.list);
		clickText(list, "无名企业");
		Activity a = next();
		waitForText(root(a), "无名企业");
		assertEquals(View.GONE, a.findViewById(R.id.mapView1).getVisibility());
		clickText(root(a), "产品");
		assertEquals("没有商家产品", latestToast());
		clickText(root(a), "位置");
		assertEquals("没有商家位置信息", latestToast());
		assertNull(started());

		// With the detail request failing, both tabs toast because nothing is loaded; after the
		// handler is restored the retry loads the company.
		Handler detail = swap("getCompanyDetail", down());
		clickText(list, "无名企业");
		a = next();
		clickText(root(a), "产品"); // nothing loaded
		assertEquals("没有商家产品", latestToast());
		clickText(root(a), "位置");
		assertEquals("没有商家位置信息", latestToast());
		swap("getCompanyDetail", detail);
		clickText(root(a), "重新加载");
		waitForText(root(a), "无名企业");

		// The list still shows the row while the store's id changes, so the detail request finds
		// no company and shows "暂无数据".
		bare.put("userMemberID", 98); // the company is gone meanwhile
		clickText(list, "无名企业");
		waitForText(root(next()), "暂无数据");

		offline(); // no connection: the retry view too
		clickText(list, "无名企业");
		waitForText(root(next()), "网络连接失败");
		online();
	}

	@Test
	public void nearbyMapLocatesShowsCompaniesAndOpensOne() {
		// The map's own position comes from this property; finally clears it so later tests start
		// without a position.
		System.setProperty("baidu.location", "39.92,116.4");
		try {
			final MapView map = (MapView) open(launch(), "附近").findViewById(R.id.mapView);
			// within 10 km: all but the one in Zhongguancun (10.04 km)
			waitFor("markers", new Callable<Boolean>() {
				public Boolean call() {
					return map.getContentDescription().toString().contains("标记");
				}
			});
			// Three of the four stored companies are within range of the set position.
			assertEquals("地图 39.92,116.4 级别14 我的位置39.92,116.4 标记3个",
					map.getContentDescription());
			// the nearest company's marker, then its popup just above it
			Point p = map.getProjection().toPixels(new GeoPoint(39928800, 116410300), null);
			// A tap 5 px above the point hits the marker and opens its popup.
			drag(map, p.x, p.y - 5, p.x, p.y - 5);
			assertTrue(map.getContentDescription().toString().endsWith("泡泡"));
			// A tap 34 px above the point hits the popup, which opens company 2's detail.
			drag(map, p.x, p.y - 34, p.x, p.y - 34);
			assertEquals("2", started(CompanyDetailActivity.class).getStringExtra("userMemberID"));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void nearbyWithNothingAroundSaysSo() throws Exception {
		System.setProperty("baidu.location", "31.23,121.47"); // far away: "none"
		try {
			MainActivity main = launch();
			open(main, "附近");
			waitForToast("没有数据");
			// An empty array reply also toasts, and the map gets no markers.
			swap("getNearBy", reply("[]"));
			ShadowToast.reset();
			main.onBackPressed();
			View page = open(main, "附近");
			waitForToast("没有数据");
			assertFalse(page.findViewById(R.id.mapView).getContentDescription().toString()
					.contains("标记"));

			// a company without coordinates gets no marker
			swap("getNearBy", reply("[{\"memberEnter\":{\"name\":\"无坐标\"}},{\"memberEnter\":"
					+ "{\"name\":\"近处\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}}]"));
			main.onBackPressed();
			final MapView map = (MapView) open(main, "附近").findViewById(R.id.mapView);
			waitFor("marker", new Callable<Boolean>() {
				public Boolean call() {
					return map.getContentDescription().toString().endsWith("标记1个");
				}
			});

			// leaving before a fix closes the locating dialog and stops locating
			System.clearProperty("baidu.location");
			main.onBackPressed();
			MapView left = (MapView) open(main, "附近").findViewById(R.id.mapView);
			// With no position set the locating dialog stays open.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			main.onBackPressed();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			System.setProperty("baidu.location", "31.23,121.47");
			// Even once a position appears and 6 seconds pass, the map left behind never shows the
			// user's position.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertFalse(left.getContentDescription().toString().contains("我的位置"));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void applyingForAnEnterpriseAccountUpgradesTheMember() throws Exception {
		MainActivity main = launch();
		login("test", "123456");
		clickText(open(main, "个人中心"), "申请企业账户");
		Activity form = next();
		offline(); // no connection: each request's dialog closes and says so
		click(form.findViewById(R.id.industry));
		waitForToast("网络故障，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		click(form.findViewById(R.id.area));
		waitForToast("网络故障，请稍后再试");
		online();
		click(form.findViewById(R.id.industry));
		choose("机械制造");
		click(form.findViewById(R.id.area));
		choose("朝阳区");
		// The text fields of the application; industry and area come from the choosers above.
		fill(form, R.id.name, "测试科技", R.id.corporation, "张三", R.id.businessCode, "1101",
				R.id.runScope, "测试仪器", R.id.address, "朝阳区1号", R.id.mobile, "13800000001",
				R.id.contact, "张三");
		click(form.findViewById(R.id.productAndService)); // written full screen
		Activity input = next();
		fill(input, R.id.comment, "各类测试仪器");
		clickText(root(input), "确定");
		// The result of the full-screen input is handed back to the form by hand.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		offline(); // without a logo the application itself fails
		ShadowToast.reset();
		clickText(root(form), "提交");
		waitForToast("网络故障，请稍后再试");
		online();
		click(form.findViewById(R.id.image)); // the logo from the gallery, cropped
		choose("手机相册");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// The crop request names an output file Uri; a 300×300 PNG written there before the OK
		// result stands in for the cropped logo.
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
				100, out);
		out.close();
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
		offline(); // the logo's upload fails
		ShadowToast.reset();
		clickText(root(form), "提交");
		waitForToast("网络故障，请稍后再试");
		online();

		// Member 1 is the logged-in "test" account.
		JSONObject member = server.store.find("members", 1);
		clickText(root(form), "提交");
		waitFor("upgrade", finishing(form));
		assertEquals(1, member.getInt("typeID"));
		JSONObject user = member.getJSONObject("user");
		// Category and zone are stored as code and name joined by a comma, for example "101,机械制造".
		assertEquals("测试科技 101,机械制造 110105,朝阳区 各类测试仪器", user.getString("name") + " "
				+ user.getString("cataCode") + " " + user.getString("zoneCode") + " "
				+ user.getString("productAndService"));
		// The logo saved on the account is the name of the first stored upload.
		assertEquals(server.store.list("uploads").get(0).getString("name"), user.getString("logo"));
		// The upgrade also stores a message titled "温馨提示" and posts exactly one notification.
		assertEquals("温馨提示", new MessageManager(form).getMessages().get(0).getTitle());
		assertEquals(1, shadowOf((NotificationManager) form.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		waitForText(root(main), "企业管理"); // the user centre's enterprise rows
		waitForText(root(main), "企业会员");
	}

	@Test
	public void pendingApplicationWaitsAndAnEnterpriseEditsItsAccount() throws Exception {
		JSONObject test = server.store.find("members", 1), cable = server.store.find("members", 6),
				company = server.store.find("enterMembers", 4);
		// An enterpriseMemberID on the user marks an application that is pending.
		test.put("user", new JSONObject().put("enterpriseMemberID", 9)); // applied, not approved
		MainActivity main = launch();
		login("test", "123456");
		clickText(open(main, "个人中心"), "申请企业账户");
		Activity form = next();
		assertEquals("正在审核中，请等待审核", latestToast());
		ShadowToast.reset();
		clickText(root(form), "提交");
		assertEquals("正在审核中，请等待审核", latestToast());
		// While pending, submitting only repeats the toast and keeps the form open.
		assertFalse(form.isFinishing());

		// an enterprise member edits its filled-in account; a missing field is refused
		login("cable", "123456");
		clickText(open(launch(), "个人中心"), "企业管理");
		form = next();
		for (String s : new String[] { ZGC, "电子电器", "海淀区", "周工" })
			assertNotNull(s, findText(root(form), s));
		// Clearing a required field makes the submit refuse with a toast naming it.
		fill(form, R.id.corporation, "");
		clickText(root(form), "提交");
		assertEquals("请填写法人代表", latestToast());
		fill(form, R.id.corporation, "周工", R.id.runScope, "电力电缆、光缆");
		offline(); // no connection: the dialog closes and says so
		clickText(root(form), "提交");
		waitForToast("网络故障，请稍后再试");
		online();
		cable = server.store.find("members", 6);
		company = server.store.find("enterMembers", 4);
		clickText(root(form), "提交");
		waitFor("edit", finishing(form));
		assertEquals("电力电缆、光缆", company.getString("runScope"));
		assertEquals("电力电缆、光缆", cable.getJSONObject("user").getString("runScope"));
		assertEquals(1, cable.getInt("typeID"));
		// Editing an existing account stores no message, unlike the upgrade.
		assertTrue(new MessageManager(form).getMessages().isEmpty());
	}

	/** Taps the home modular (in a window titled with its name: its cell or first picture). */
	private static View open(MainActivity main, String name) {
		TextView t = waitForText(root(main), name);
		ViewGroup w = (ViewGroup) ((View) t.getParent()).findViewById(R.id.winContainer);
		// Inside a window container the cell with the same name is clicked, falling back to the
		// container's first child; outside one the label itself is tapped.
		click(w == null ? t : findText(w, name) != null ? findText(w, name) : w.getChildAt(0));
		return top(main).getView();
	}

	private static void pickFilter(View page, int menu, String item) {
		click(page.findViewById(menu));
		// Menu items appear in the dark_bg overlay once the menu is tapped.
		clickText(page.findViewById(R.id.dark_bg), item);
	}

	private static void fill(Activity a, Object... idsAndTexts) {
		// Arguments alternate a view id and its text, so their count must be even.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	/** The footer's "查看更多", or null while hidden. */
	private static TextView more(ListView list) {
		// The footer's hint comes from the framework library's resources.
		TextView hint = (TextView) list.findViewById(com.valleren.framework.R.id.f_list_footer_hint);
		// A null result means the footer is hidden and no more pages can be loaded.
		return hint.getVisibility() == View.VISIBLE ? hint : null;
	}

	private static void waitForRows(final ListView list, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// getCount includes header and footer views; for example 22 items with one header
				// and one footer give 20 rows.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	private static void waitForNames(final ListView list, final String... expected) {
		waitFor("rows " + asList(expected), new Callable<Boolean>() {
			public Boolean call() {
				List<String> names = new ArrayList<String>();
				// Only rows currently laid out are read, in on-screen order; children without a
				// name view are skipped.
				for (int i = 0; i < list.getChildCount(); i++) {
					View name = list.getChildAt(i).findViewById(R.id.name);
					if (name != null)
						names.add(((TextView) name).getText().toString());
				}
				return names.equals(asList(expected));
			}
		});
	}
}
