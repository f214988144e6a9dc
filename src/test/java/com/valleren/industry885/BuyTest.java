/*
 * Drives the app's buy-request screens and its forms for publishing supply and buy requests
 * through the UI against the stub server. Some tests browse a demand category as a guest from the
 * home grid, and others log in or open the user centre first. The tests check lists, paging,
 * refresh and failure pages, then submit forms and read the records the server stored through
 * last() and server.store.find. Validation is checked in the order in which the forms refuse
 * missing fields.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valleren.industry885.activity.BuyInfoDetail;
import com.valleren.industry885.activity.CreateSupplyInfo;
import com.valleren.industry885.activity.FullScreenTextViewActivity;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.ModifyBuyInfoActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.stub.Handler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Buy requests, and publishing supply and buy requests. */
@Config(qualifiers = "w360dp-h2400dp")
public class BuyTest extends AppTesting {

	@Test
	public void demandCategoryListsItsBuyRequestsNewestFirst() {
		MainActivity main = demand("泵阀");
		View newer = waitForText(root(main), "求购离心水泵");
		assertTrue(y(newer) < y(findText(root(main), "采购不锈钢阀门")));
		assertNoText(root(main), "求购数控车床两台");
		click(newer);
		Activity detail = next();
		assertTrue(detail instanceof BuyInfoDetail);
		// Opened from the public list, a detail page gets isMyself false. The default of true
		// makes sure the extra is really sent.
		assertFalse(detail.getIntent().getBooleanExtra("isMyself", true));
		waitForText(root(detail), "流量50立方米/小时");
	}

	@Test
	public void demandListLoadsMoreRefreshesAndShowsNoneOrFailure() throws Exception {
		// Twenty requests in the category's code push the older samples off the first page.
		// Loading more then reaches the oldest one, and the link disappears.
		for (int i = 1; i <= 20; i++)
			server.store.insert("buyInfos", new JSONObject().put("subject", "批量求购" + i)
					.put("cataCode", "001002001").put("goodsNumber", 1).put("memberID", "2"));
		MainActivity main = demand("泵阀");
		View list = main.findViewById(R.id.list);
		waitForText(list, "批量求购20");
		assertNoText(list, "求购离心水泵");
		clickText(list, "查看更多");
		waitForText(list, "采购不锈钢阀门");
		assertNoText(list, "查看更多");

		server.store.insert("buyInfos", new JSONObject().put("subject", "刚发布的求购")
				.put("cataCode", "001002002").put("goodsNumber", 1).put("memberID", "2"));
		// A pull reloads the list and picks up the record inserted after the first load.
		pull(list);
		waitForText(list, "刚发布的求购");

		// a category without requests, then a server failure and its retry
		click(main.findViewById(R.id.f_topbar_button1));
		// Removing buy record 1 leaves the category "机床" with no requests, so it shows the empty
		// text.
		server.store.list("buyInfos").remove(server.store.find("buyInfos", 1));
		clickText(root(main), "机床");
		waitForText(root(main), "暂无数据");
		click(main.findViewById(R.id.f_topbar_button1));
		// While getBuyList fails, the category shows the failure page. The real handler is
		// restored before the retry button reloads it.
		Handler real = swap("getBuyList", down());
		clickText(root(main), "泵阀");
		waitForText(root(main), "网络连接失败");
		swap("getBuyList", real);
		clickText(root(main), "重新加载");
		waitForText(root(main), "刚发布的求购");
	}

	@Test
	public void buyDetailShowsTheRequestAndAsksAGuestToLogIn() {
		MainActivity main = demand("泵阀");
		clickText(root(main), "求购离心水泵");
		Activity detail = next();
		// The quantity is shown with a full-width space before its unit.
		for (String s : new String[] { "求购离心水泵", "2000.00", "10　件", "纸箱", "李经理" })
			waitForText(root(detail), s);
		clickText(root(detail), "流量50立方米/小时");
		Activity full = next();
		assertTrue(full instanceof FullScreenTextViewActivity);
		waitForText(root(full), "流量50立方米/小时");

		clickText(root(detail), "电话");
		assertEquals("tel:13800000002", started().getDataString());
		clickText(root(detail), "我要供货");
		// A guest who wants to supply is sent to login with type 2. The collect record and the
		// comment intent below use the same value for a buy request.
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("type", 0));
		assertNoText(detail.findViewById(R.id.topbar), "编辑");
	}

	@Test
	public void supplyingABuyRequestPublishesGoodsUnderItsSubject() throws Exception {
		login("test", "123456");
		MainActivity main = demand("泵阀");
		clickText(root(main), "求购离心水泵");
		Activity detail = next();
		clickText(root(detail), "收藏");
		waitForToast("收藏成功");
		JSONObject collect = last("collects");
		assertEquals(2, collect.getInt("type"));
		// itemID is the buy request's id. The user "test" is member 1, as the published goods
		// show.
		assertEquals(4, collect.getInt("itemID"));
		clickText(root(detail), "评论");
		assertEquals(2, started().getIntExtra("type", 0));
		clickText(root(detail), "我要供货");
		Activity form = next();
		assertTrue(form instanceof CreateSupplyInfo);
		// The supply form is filled in with the request's subject, and the published goods take
		// the request's category code.
		assertEquals("求购离心水泵", text(form, R.id.name));
		type(form, R.id.price, "1800");
		type(form, R.id.mobile, "13900000009");
		submit(form);
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		JSONObject g = last("goods");
		assertEquals("求购离心水泵", g.getString("goodsName"));
		assertEquals("001002001", g.getString("cataCode"));
		assertEquals("1", g.getString("memberID"));
	}

	@Test
	public void mySupplyListsTheMembersGoodsAndReloadsAfterPublishing() throws Exception {
		// The company member's list holds only its own goods, not those of other members.
		MainActivity main = userCentre("company");
		clickText(root(main), "供货管理");
		View list = main.findViewById(R.id.list);
		waitForText(list, "CK6140数控车床");
		waitForText(list, "X6132万能铣床");
		assertNoText(list, "离心水泵");

		clickText(main.findViewById(R.id.topbar), "发布");
		Activity form = next();
		assertTrue(form instanceof CreateSupplyInfo);
		type(form, R.id.name, "摇臂钻床Z3050");
		type(form, R.id.price, "56000");
		click(form.findViewById(R.id.cata));
		// The category dialog is chosen level by level. Its three levels give the code 001001002.
		choose("机械设备", "机床", "铣床");
		type(form, R.id.mobile, "13800000002");
		submit(form);
		waitForText(list, "摇臂钻床Z3050");
		assertEquals("001001002", last("goods").getString("cataCode"));

		clickText(list, "CK6140数控车床");
		Activity sell = next();
		assertTrue(sell instanceof SellInfoActivity);
		// Opened from the member's own list, the detail page gets isMyself true and shows the edit
		// button.
		assertTrue(sell.getIntent().getBooleanExtra("isMyself", false));
		waitForText(sell.findViewById(R.id.topbar), "编辑");
	}

	@Test
	public void editingGoodsFromTheirDetailUpdatesTheDetail() throws Exception {
		MainActivity main = userCentre("company");
		clickText(root(main), "供货管理");
		clickText(main.findViewById(R.id.list), "X6132万能铣床");
		Activity sell = next();
		clickText(sell.findViewById(R.id.topbar), "编辑");
		Activity form = next();
		assertEquals("X6132万能铣床", text(form, R.id.name));
		type(form, R.id.price, "31500");
		submit(form);
		// After the edit is saved, the detail page shows the new price, and the server's goods
		// record 2 holds it too.
		waitForText(root(sell), "31500");
		assertEquals("31500", server.store.find("goods", 2).getString("goodsPrice"));
	}

	@Test
	public void formsRefuseMissingFieldsAndReportServerFailures() throws Exception {
		MainActivity main = userCentre("company");
		clickText(root(main), "供货管理");
		clickText(main.findViewById(R.id.topbar), "发布");
		Activity form = next();
		// Each submit leaves only the next field empty, so the refusals must come in this order. A
		// field of 0 marks the category, which is picked through its dialog.
		String[] refusals = { "请填写产品名称", "请填写价格", "请选择分类", "请填写手机号码" };
		int[] fields = { R.id.name, R.id.price, 0, R.id.mobile };
		String[] values = { "台钻", "800", null, "13800000002" };
		for (int i = 0; i < refusals.length; i++) {
			submit(form);
			assertEquals(refusals[i], latestToast());
			if (fields[i] == 0) {
				click(form.findViewById(R.id.cata));
				choose("五金工具");
			} else {
				type(form, fields[i], values[i]);
			}
		}
		// A server failure shows a toast and keeps the form open, with nothing lost.
		Handler real = swap("createGoods", down());
		submit(form);
		waitForToast("网络故障");
		swap("createGoods", real);
		assertFalse(form.isFinishing());

		// the member's account is gone on the server: it refuses
		JSONObject member = server.store.find("members", 2);
		server.store.list("members").remove(member);
		submit(form);
		waitForToast("提交失败");
		server.store.list("members").add(member);
		assertFalse(form.isFinishing());
		// The form is finished by hand because a refused submit leaves it open.
		form.finish();

		click(main.findViewById(R.id.f_topbar_button1));
		clickText(root(main), "求购管理");
		clickText(main.findViewById(R.id.topbar), "发布");
		Activity buy = next();
		type(buy, R.id.title, "求购台钻");
		type(buy, R.id.price, "面议");
		// "面议" is accepted as a price, but a quantity of 0 is refused.
		type(buy, R.id.num, "0");
		submit(buy);
		assertEquals("请填写求购数量", latestToast());
	}

	@Test
	public void myBuyRequestsPublishAndEditFromTheirDetail() throws Exception {
		MainActivity main = userCentre("test");
		clickText(root(main), "求购管理");
		View list = main.findViewById(R.id.list);
		waitForText(list, "求购数控车床两台");
		assertNoText(list, "求购离心水泵");

		clickText(main.findViewById(R.id.topbar), "发布");
		Activity form = next();
		assertTrue(form instanceof ModifyBuyInfoActivity);
		type(form, R.id.title, "求购台式钻床");
		type(form, R.id.price, "面议");
		type(form, R.id.num, "3");
		click(form.findViewById(R.id.cata));
		choose("机械设备", "机床");
		type(form, R.id.contact, "张三");
		type(form, R.id.mobile, "13800000001");
		submit(form);
		waitForText(list, "求购台式钻床");
		JSONObject created = last("buyInfos");
		// The new request belongs to the logged-in member 1 and keeps the quantity as a number.
		assertEquals("1", created.getString("memberID"));
		assertEquals(3, created.getInt("goodsNumber"));

		clickText(list, "求购台式钻床");
		Activity detail = next();
		// A request of one's own opens with isMyself true and offers editing instead of supplying.
		assertTrue(detail.getIntent().getBooleanExtra("isMyself", false));
		assertNoText(root(detail), "我要供货");
		clickText(detail.findViewById(R.id.topbar), "编辑");
		Activity edit = next();
		assertEquals("求购台式钻床", text(edit, R.id.title));
		type(edit, R.id.num, "5");
		submit(edit);
		waitForText(detail.findViewById(R.id.num), "5");
		// created is read again after the edit, so this check relies on the server changing its
		// stored object in place.
		assertEquals(5, created.getInt("goodsNumber"));
	}

	/** From the home grid's demand category browser into one category's buy requests. */
	private MainActivity demand(String category) {
		MainActivity main = launch();
		clickText(root(main), "求购分类");
		clickText(root(main), category);
		return main;
	}

	/**
	 * Forms submit through the text button in their top bar.
	 */
	private static void submit(Activity form) {
		clickText(form.findViewById(R.id.topbar), "提交");
	}
}
