/*
 * Tests the supply tab's list and the goods detail against the test server: refresh and load-more
 * paging, failure and cache behaviour, zone and category filters, the screen each item opens, and
 * the detail's tabs, bottom bar, comments, picture zoom and map. Touch mode is turned on before
 * each test. The helpers build state: addGoods clones goods 1 in the store, openDetail launches
 * the app and opens a named item from the supply list, openComments switches that detail to its
 * second tab, and scroll moves a ListView by repeated scrollListBy calls.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.industry885.activity.CreateComment;
import com.valleren.industry885.activity.CreateOrder;
import com.valleren.industry885.activity.LocationActivity;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.industry885.activity.SupplySamuluDetailFragment;
import com.valleren.industry885.model.Goods;
import com.valleren.stub.Handler;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Supply listings and the supply detail. */
@Config(qualifiers = "w360dp-h1600dp")
public class SupplyTest extends AppTesting {

	@Before
	public void inTouchMode() {
		// Set before the test creates any view, so that views act as they would under a finger for
		// the clicks and drags below.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void supplyTabListsNewestFirstWithBannerAndRefreshes() throws Exception {
		MainActivity main = launch();
		tab(main, "供应");
		View list = main.findViewById(R.id.list);
		TextView newest = waitForText(list, "YJV电力电缆3×95");
		// Comparing screen y positions checks the order: the newest goods must sit above the older
		// one.
		assertTrue(y(newest) < y(findText(list, "CK6140数控车床")));
		assertNotNull(findText(list, "优质供应商推荐"));
		// The clone gets the next id, 7, so its name is 新品7, and it is only expected after a
		// refresh.
		addGoods(1);
		pull(list);
		waitForText(list, "新品7");
		// no connection: the refresh ends with a toast
		offline();
		pull(list);
		waitForToast("网络故障");
		// The refresh header must go away even when the refresh fails.
		waitForNo(list, "正在刷新");
		online();
	}

	@Test
	public void loadMorePagesFromTheLastItemUntilTheEnd() throws Exception {
		// 14 clones plus the six sample goods make 20, the newest being 新品20.
		addGoods(14);
		MainActivity main = launch();
		tab(main, "供应");
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "新品20");
		// no connection: load-more ends with a toast and can be tapped again
		scroll(list, 1000);
		offline();
		clickText(list, "查看更多");
		waitForToast("网络故障");
		waitForText(list, "查看更多");
		online();
		addGoods(14); // the stand-in restarts with the sample data
		// 20 goods: a full page, then an empty one
		scroll(list, 1000);
		clickText(list, "查看更多");
		waitForToast("没有更多信息");
		scroll(list, 1000);
		// After the empty page the footer is no longer shown.
		assertNoText(list, "查看更多");

		// Worked example: six more gives 26 goods; the refresh loads the newest 20, ids 26 down to
		// 7, leaving ids 1 to 6 for the next page.
		addGoods(6);
		scroll(list, -1000);
		pull(list);
		waitForText(list, "新品26");
		scroll(list, 1000);
		// Clearing toasts lets the final check prove that this load showed none.
		ShadowToast.reset();
		clickText(list, "查看更多");
		// the next page holds the 6 older goods: a short page ends load-more without a toast
		waitForNo(list, "正在加载");
		scroll(list, 1000);
		assertNotNull(findText(list, "CK6140数控车床"));
		assertNoText(list, "查看更多");
		assertNull(latestToast());
	}

	@Test
	public void failureOffersRetryOrToastsOverRowsOrCacheAndNoneShowsNoData() throws Exception {
		// The handler is swapped before launch, so the very first load fails and the full-page
		// error appears.
		Handler real = swap("getAllSells", down());
		MainActivity main = launch();
		tab(main, "供应");
		waitForText(root(main), "网络连接失败");
		swap("getAllSells", real);
		// With the real handler back, the retry button reloads the list.
		clickText(root(main), "重新加载");
		View list = main.findViewById(R.id.list);
		waitForText(list, "CK6140数控车床");

		// with rows shown a failure only toasts
		swap("getAllSells", down());
		pull(list);
		waitForToast("网络故障");
		assertNotNull(findText(list, "CK6140数控车床"));
		assertNoText(root(main), "网络连接失败");
		// the next open shows the cached list
		main.finish();
		main = launch();
		tab(main, "供应");
		list = main.findViewById(R.id.list);
		waitForText(list, "CK6140数控车床");
		assertNoText(root(main), "网络连接失败");

		swap("getAllSells", real);
		// An empty goods table gives an empty answer, which replaces the rows with the no-data
		// text.
		server.store.list("goods").clear();
		pull(list);
		waitForText(root(main), "暂无数据");
		assertNoText(list, "CK6140数控车床");
	}

	@Test
	public void zoneAndCategoryFiltersReloadTheList() {
		MainActivity main = launch();
		tab(main, "供应");
		// dark_bg holds the dropdown choices for both filters; the one and two views open the zone
		// and category menus.
		View list = main.findViewById(R.id.list), menu = main.findViewById(R.id.dark_bg);
		waitForText(list, "CK6140数控车床");
		click(main.findViewById(R.id.one));
		clickText(menu, "西城区");
		waitForNo(list, "CK6140数控车床");
		waitForText(list, "IS80-65-160离心水泵");
		assertNotNull(findText(list, "不锈钢闸阀DN50"));
		assertNoText(list, "活动扳手12寸");
		// the cache keeps the unfiltered list for the next start
		main.finish();
		main = launch();
		tab(main, "供应");
		list = main.findViewById(R.id.list);
		menu = main.findViewById(R.id.dark_bg);
		waitForText(list, "活动扳手12寸");

		click(main.findViewById(R.id.one));
		// The zone is set back to all zones first, so that only the category limits the list.
		clickText(menu, "全部地区");
		click(main.findViewById(R.id.two));
		clickText(menu, "五金工具");
		waitForNo(list, "IS80-65-160离心水泵");
		waitForText(list, "活动扳手12寸");
		assertNoText(list, "YJV电力电缆3×95");
		// The category selector shows the chosen name.
		assertNotNull(findText(main.findViewById(R.id.two), "五金工具"));
		// a zone without goods, answered with an empty list
		swap("getAllSells", reply("{\"goodsAllList\":[]}"));
		click(main.findViewById(R.id.one));
		clickText(menu, "东城区");
		waitForText(root(main), "暂无数据");
		assertNoText(list, "活动扳手12寸");
	}

	@Test
	public void itemsOpenByTheirSearchType() {
		MainActivity main = launch();
		tab(main, "供应");
		View list = main.findViewById(R.id.list);
		clickText(list, "CK6140数控车床");
		// Goods 1 opens SellInfoActivity, with the Goods object passed as the "good" extra.
		assertEquals(1, ((Goods) started(SellInfoActivity.class).getSerializableExtra("good")).getId());

		clickText(list, "不锈钢闸阀DN50");
		View page = top(main).getView();
		// This goods opens as a page inside the tab instead of a new activity.
		assertTrue(top(main) instanceof SupplySamuluDetailFragment);
		waitForText(page, "公称压力1.6MPa");
		assertNotNull(findText(page, "380.00"));
		// Back pops that page; the idle call lets the list come back before it is clicked.
		main.onBackPressed();
		idle(300);
		clickText(main.findViewById(R.id.list), "活动扳手12寸");
		WebView web = (WebView) top(main).getView().findViewById(R.id.web);
		// A third kind loads a page under the server base URL in a WebView.
		assertEquals(server.baseUrl() + "clientInterface/page/goods.html",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void detailShowsTheGoodsAndOpensItsTextPlaceAndOrder() {
		SellInfoActivity detail = openDetail("CK6140数控车床");
		View page = root(detail);
		waitForText(page, "128000.00");
		assertFalse(detail.findViewById(R.id.f_topbar_button3).isShown()); // 编辑: owner only

		// recreated (e.g. turned) on either tab, it shows that tab's one page
		ActivityController<SellInfoActivity> turned = Robolectric.buildActivity(
				SellInfoActivity.class, detail.getIntent()).setup();
		turned.recreate();
		idle(300);
		ViewGroup frags = (ViewGroup) turned.get().findViewById(R.id.frags);
		waitForText(frags, "128000.00");
		// Exactly one child: after recreation only the current tab's page may be attached.
		assertEquals(1, frags.getChildCount());
		click(turned.get().findViewById(R.id.button_two));
		turned.recreate();
		idle(300);
		frags = (ViewGroup) turned.get().findViewById(R.id.frags);
		// After switching to the second tab and recreating, the comments page must be the one
		// shown.
		waitForText(frags, "我们厂用过，很稳定。");
		assertEquals(1, frags.getChildCount());
		click(turned.get().findViewById(R.id.button_one));
		waitForText(frags, "128000.00");

		clickText(page, "床身最大回转直径400mm");
		Activity text = next();
		assertNotNull(findText(root(text), "商品简介"));
		assertNotNull(findText(root(text), "床身最大回转直径400mm，木箱包装"));

		clickText(page, "立即订购");
		// Ordering without a member opens LoginActivity with type 1.
		assertEquals(1, started(LoginActivity.class).getIntExtra("type", 0));
		login("test", "123456");
		detail = openDetail("X6132万能铣床");
		// no place is known for this one
		clickText(root(detail), "查看商家位置");
		assertNull(started());
		clickText(root(detail), "立即订购");
		// X6132万能铣床 is goods 2, and with a member the order button opens CreateOrder for it.
		assertEquals(2, ((Goods) started(CreateOrder.class).getSerializableExtra("good")).getId());
	}

	@Test
	public void bottomBarCallsCollectsAndComments() throws Exception {
		SellInfoActivity detail = openDetail("CK6140数控车床");
		View bar = detail.findViewById(R.id.bottombar);
		clickText(bar, "电话");
		Intent dial = started();
		// The dial intent is checked as one string joining action and tel URI.
		assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());
		clickText(bar, "收藏");
		// Collecting also needs a member and opens login with type 1.
		assertEquals(1, started(LoginActivity.class).getIntExtra("type", 0));
		// on the supply detail the comment button turns to the comments tab
		clickText(bar, "评论");
		waitForText(root(detail), "我们厂用过，很稳定。");

		login("company", "123456");
		// As company, member 2, collecting goods 3 must store one row with itemID 3.
		bar = openDetail("IS80-65-160离心水泵").findViewById(R.id.bottombar);
		clickText(bar, "收藏");
		waitForToast("收藏成功");
		assertEquals(3, server.store.where("collects", "memberID", 2).get(0).getLong("itemID"));
		// A second collect is refused and the table still holds one row for member 2.
		clickText(bar, "收藏");
		waitForToast("您已收藏过该信息");
		assertEquals(1, server.store.where("collects", "memberID", 2).size());

		// the news detail's comment button writes a comment
		MainActivity main = launch();
		clickText(root(main), "新闻");
		clickText(top(main).getView(), "电线电缆新国标解读");
		bar = next().findViewById(R.id.bottombar);
		clickText(bar, "评论");
		Intent comment = started(CreateComment.class);
		// On a news item the comment button opens CreateComment with type 3 and the itemID "3" as
		// a string extra.
		assertEquals("3 3", comment.getIntExtra("type", 0) + " " + comment.getStringExtra("itemID"));
	}

	@Test
	public void commentsTabListsNewestFirstAndShowsASentComment() throws Exception {
		View page = root(openComments());
		TextView newer = waitForText(page, "我们厂用过，很稳定。");
		// The newer comment must sit above the older one on screen.
		assertTrue(y(newer) < y(findText(page, "质量不错，价格能再优惠吗？")));
		assertNoText(page, "我司可以供货"); // a comment on the buy request 1
		clickText(page, "发表评论");
		assertEquals(1, started(LoginActivity.class).getIntExtra("type", 0));

		login("test", "123456");
		page = root(openComments());
		waitForText(page, "我们厂用过，很稳定。");
		clickText(page, "发表评论");
		Activity write = next();
		type(write, R.id.comment, " 请问有现货吗 ");
		clickText(root(write), "发送");
		waitForToast("评论成功");
		assertTrue(write.isFinishing());
		// Four comments exist beforehand, the count the next test asserts, so the new one gets id
		// 5.
		JSONObject sent = server.store.find("comments", 5);
		// The typed text had a space at each end and is stored trimmed; memberID, itemID and type
		// are all 1 for member test, goods 1 and the supply type.
		assertEquals("请问有现货吗 1 1 1", sent.getString("content") + " " + sent.get("memberID") + " "
				+ sent.get("itemID") + " " + sent.get("type"));
		// The sent comment must appear above the older ones without reopening the page.
		assertTrue(y(waitForText(page, "请问有现货吗")) < y(findText(page, "我们厂用过")));
	}

	@Test
	public void writingRefusesBlankTextKeepsItOnFailureAndAsksBeforeLeaving() {
		login("test", "123456");
		View page = root(openComments());
		clickText(page, "发表评论");
		Activity write = next();
		// Text made only of spaces counts as blank, and the prompt toast is read at once without
		// waiting.
		type(write, R.id.comment, "  ");
		clickText(root(write), "发送");
		assertEquals("请输入评论", latestToast());
		type(write, R.id.comment, "请问有现货吗");
		swap("buysellComment", down());
		clickText(root(write), "发送");
		waitForToast("网络故障");
		assertFalse(write.isFinishing());

		click(write.findViewById(R.id.f_topbar_button1));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(write.isFinishing());
		click(write.findViewById(R.id.f_topbar_button1));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(write.isFinishing());
		// Still four comments, so the failed send stored nothing.
		assertEquals(4, server.store.list("comments").size());
	}

	@Test
	public void zoomSwipesCountsAndSavesThePicture() throws Exception {
		SellInfoActivity detail = openDetail("CK6140数控车床");
		// the second of the two pictures
		click(((ViewGroup) ((ViewGroup) detail.findViewById(R.id.images)).getChildAt(0))
				.getChildAt(1));
		Activity zoom = next();
		TextView at = (TextView) zoom.findViewById(R.id.position);
		// position and sum show the 1-based index and the total, 2 and 2 for the second of two
		// pictures.
		assertEquals("2", at.getText().toString());
		assertEquals("2", ((TextView) zoom.findViewById(R.id.sum)).getText().toString());
		((ViewPager) zoom.findViewById(R.id.pager)).setCurrentItem(0, true);
		idle(300);
		assertEquals("1", at.getText().toString());

		// saved once loaded
		final View save = zoom.findViewById(R.id.save);
		// Save is clicked on every poll until the picture has loaded and the toast reports
		// success.
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				click(save);
				return latestToast().startsWith("保存成功");
			}
		});
		// The saved file's path is the toast text from its first slash on.
		File saved = new File(latestToast().substring(latestToast().indexOf('/')));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void locationShowsTheMapCentredOnTheGoodsWithAMarker() {
		SellInfoActivity detail = openDetail("CK6140数控车床");
		clickText(root(detail), "查看商家位置");
		Activity place = next();
		assertTrue(place instanceof LocationActivity);
		assertNotNull(findText(root(place), "商家定位"));
		// The map view's content description is expected to hold the centre coordinates and the
		// marker count checked below.
		String map = place.findViewById(R.id.mapView).getContentDescription().toString();
		assertTrue(map, map.startsWith("地图 39.9288,116.4103 "));
		assertTrue(map, map.contains("标记1个"));
	}

	/** The comments tab of goods 1, from the supply tab of a newly launched app. */
	private Activity openComments() {
		SellInfoActivity detail = openDetail("CK6140数控车床");
		click(detail.findViewById(R.id.button_two));
		return detail;
	}

	/** Opens the goods from the supply tab of a newly launched app. */
	private SellInfoActivity openDetail(String name) {
		MainActivity main = launch();
		tab(main, "供应");
		clickText(main.findViewById(R.id.list), name);
		return (SellInfoActivity) next();
	}

	/** Drags the list through its rows as a finger does. */
	private static void scroll(ListView list, int dy) {
		// Ten scrollListBy calls move the list further than one call, and the idle call lets it
		// lay out the rows for the new position.
		for (int i = 0; i < 10; i++)
			list.scrollListBy(dy);
		idle(100);
	}

	/** Adds n copies of goods 1 named "新品<id>". */
	private static void addGoods(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each clone is parsed from goods 1's JSON text; insert assigns it a new id, which
			// then names it 新品 followed by that id.
			JSONObject g = server.store.insert("goods", new JSONObject(server.store.find("goods",
					1).toString()));
			g.put("goodsName", "新品" + g.getLong("id"));
		}
	}
}
