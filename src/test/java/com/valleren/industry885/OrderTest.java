/*
 * Exercises ordering against the test server's store: the supply detail opens CreateOrder after
 * login, the form is validated and submitted, and the stored order is checked field by field.
 * Other tests open the user centre's order list, the order detail with its payment plugin prompt,
 * and the list's error, empty and broadcast states. paidButTheUpdateFails reads the private
 * handler field of a page by reflection and posts a payment-result message to it, so the payment
 * SDK itself is never run. createOrder logs in first so that the order button goes straight to the
 * form.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valleren.industry885.activity.CreateOrder;
import com.valleren.industry885.activity.CreateOrderSuccess;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.OrderDetail;
import com.valleren.industry885.activity.OrderListFragment;
import com.valleren.stub.Handler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Placing an order from a supply detail, my orders and the order detail. */
@Config(qualifiers = "w360dp-h1600dp")
public class OrderTest extends AppTesting {

	@Test
	public void orderFromASupplyDetailIsStoredForTheMember() throws Exception {
		MainActivity main = launch();
		tab(main, "供应");
		clickText(root(main), "YJV电力电缆3×95");
		Activity detail = next();
		// not logged in: ordering asks for the login first, then the detail can order
		clickText(root(detail), "立即订购");
		Activity login = next();
		assertEquals(LoginActivity.class, login.getClass());
		signIn(login, "test", "123456");
		// finishing(login) is the condition waited on, so the order button is clicked again only
		// after login has closed.
		waitFor("login", finishing(login));
		clickText(root(detail), "立即订购");
		Activity order = next();
		assertEquals(CreateOrder.class, order.getClass());
		View page = root(order);
		assertNotNull(findText(page, "YJV电力电缆3×95"));
		assertNotNull(findText(page, "186.50"));
		assertEquals("13800000006", text(order, R.id.phone));

		clickText(page, "线下支付");
		AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
		// The payment choices are a dialog list; item 1 is the second choice, and clicking it must
		// write that choice into payType.
		assertEquals("支付宝", pay.getListView().getAdapter().getItem(1));
		shadowOf(pay).clickOnItem(1);
		assertEquals("支付宝", text(order, R.id.payType));
		type(order, R.id.num, "3");
		type(order, R.id.desc, "请开发票");
		// The count taken before submitting lets the new order be found as the last entry.
		int before = server.store.list("orders").size();
		clickText(page, "确认提交");
		waitForToast("生成订单成功");
		assertTrue(order.isFinishing());
		// online payment is off: no payment screen
		assertNull(started());

		List<JSONObject> orders = server.store.list("orders");
		assertEquals(before + 1, orders.size());
		JSONObject o = orders.get(orders.size() - 1);
		// Worked example: totalPrice is 3 × 186.50 = 559.5; goodsIDAndNumber joins the goods id
		// and the quantity 3 as "6,3"; invoice carries the phone; payType 1 is the index of the
		// second choice.
		assertEquals(1, o.getLong("memberID"));
		assertEquals(559.5, o.getDouble("totalPrice"), 0.001);
		assertEquals("6,3", o.getString("goodsIDAndNumber"));
		assertEquals("13800000006", o.getString("invoice"));
		assertEquals("请开发票", o.getString("orderDesc"));
		assertEquals(1, o.getInt("payType"));
	}

	@Test
	public void invalidOrdersAreRefused() throws Exception {
		Activity order = createOrder();
		View page = root(order);
		// Each case gives quantity, phone and description and the toast expected; both 0 and 1.5
		// fail as not a positive integer.
		String[][] cases = { { "", "13800000006", "desc", "请填写数量" },
				{ "0", "13800000006", "desc", "数量必须为正整数" },
				{ "2", "", "desc", "请填写联系电话" },
				{ "1.5", "13800000006", "desc", "数量必须为正整数" },
				{ "2", "13800000006", "", "请填写订单描述" } };
		int before = server.store.list("orders").size();
		for (String[] c : cases) {
			type(order, R.id.num, c[0]);
			type(order, R.id.phone, c[1]);
			type(order, R.id.desc, c[2]);
			clickText(page, "确认提交");
			waitForToast(c[3]);
		}
		// The last case left the description empty, so it is refilled to make the form valid and
		// reach createOrder, which now fails.
		swap("createOrder", down());
		type(order, R.id.desc, "desc");
		clickText(page, "确认提交");
		waitForToast("生成订单失败，请重试");
		assertFalse(order.isFinishing());
		// The failed call stores nothing, so the count still equals the one taken before the loop.
		assertEquals(before, server.store.list("orders").size());
	}

	@Test
	public void myOrdersFromTheUserCentreNewestFirst() {
		MainActivity main = userCentre("test");
		clickText(root(main), "订单管理");
		assertTrue(top(main) instanceof OrderListFragment);
		View page = top(main).getView();
		waitForText(page, "IS80-65-160离心水泵");
		ListView list = (ListView) page.findViewById(R.id.list);
		// Rows are taken from the end of the list's children, as n-1, n-2 and n-3, so rows above
		// them do not shift the indexes.
		int n = list.getChildCount();
		View last = list.getChildAt(n - 1), second = list.getChildAt(n - 2), third = list
				.getChildAt(n - 3);
		assertNotNull(findText(last, "IS80-65-160离心水泵"));
		assertNotNull(findText(last, "￥4600.0"));
		assertNotNull(findText(last, "未支付"));
		assertNotNull(findText(second, "YJV电力电缆3×95"));
		assertNotNull(findText(second, "已支付"));
		assertNotNull(findText(third, "不锈钢闸阀DN50"));
		click(findText(second, "YJV电力电缆3×95"));
		Activity detail = next();
		assertEquals(OrderDetail.class, detail.getClass());
		// The detail must show the order number of the clicked row.
		assertNotNull(findText(root(detail), "20140516000002"));
	}

	@Test
	public void orderDetailShowsTheOrderWithoutOnlinePayment() throws Exception {
		JSONObject o = server.store.insert("orders", new JSONObject()
				.put("products", new JSONArray().put(new JSONObject().put("goodsName", "X6132万能铣床")
						.put("goodsNumber", 2))).put("orderDesc", "月底前交货")
				.put("totalPrice", 112000.0).put("createTime", 1500000000000L)
				.put("invoice", "13800000001").put("paymentStatus", 0).put("payType", 1)
				.put("memberID", 1).put("orderNum", "20170714000099"));
		// The id the store assigned is copied into orderID, so the order carries both keys.
		o.put("orderID", o.getLong("id"));
		MainActivity main = userCentre("test");
		clickText(root(main), "订单管理");
		clickText(top(main).getView(), "X6132万能铣床");
		Activity detail = next();
		// the payment plugin is offered on opening
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("安装提示", shadowOf(dialog).getTitle());
		View page = root(detail);
		for (String s : new String[] { "X6132万能铣床", "112000.0", "20170714000099", "月底前交货",
				"13800000001", "未支付", "支付宝",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1500000000000L)) })
			assertNotNull(s, findText(page, s));
		assertEquals("2", text(detail, R.id.num));
		// The pay button is hidden, since online payment is off.
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());

		// after a paid answer of the payment SDK, a failed status update closes its dialog once
		paidButTheUpdateFails(detail);
		// The same order object goes to CreateOrderSuccess as the "order" extra, so that page's
		// handler is checked in the same way.
		Intent order = new Intent().putExtra("order", detail.getIntent().getSerializableExtra("order"));
		paidButTheUpdateFails(Robolectric.buildActivity(CreateOrderSuccess.class, order).setup().get());
	}

	/** Hands the page a paid answer with no connection, then with the order unknown to the server. */
	private static void paidButTheUpdateFails(Activity page) throws Exception {
		// getDeclaredField finds the field only on the page's own class; setAccessible lets the
		// test read it whatever its access.
		Field f = page.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		android.os.Handler handler = (android.os.Handler) f.get(page);
		for (int i = 0; i < 2; i++) {
			if (i == 0)
				offline();
			// Clearing earlier toasts makes sure the toast waited for belongs to this pass.
			ShadowToast.reset();
			// The message goes through the handler's Looper; the idle call lets it run before the
			// dialog is taken.
			handler.obtainMessage(1016, "resultStatus={9000};memo={};result={}").sendToTarget();
			idle(100);
			Dialog dialog = ShadowDialog.getLatestDialog();
			waitForToast("网络故障");
			idle(300);
			// The dialog must be closed and no new one opened, so the latest dialog is still the
			// same object.
			assertFalse(dialog.isShowing());
			assertSame(dialog, ShadowDialog.getLatestDialog());
			assertFalse(page.isFinishing());
			if (i == 0)
				online();
		}
	}

	@Test
	public void noOrdersServerErrorsAndThePaidOrderBroadcast() throws Exception {
		login("company", "123456");
		MainActivity main = launch();
		clickText(root(main), "个人中心");
		// swap returns the handler it replaces, kept here to put getMyOrders back before the
		// retry.
		Handler real = swap("getMyOrders", down());
		clickText(root(main), "订单管理");
		View page = top(main).getView();
		waitForText(page, "网络连接失败");
		swap("getMyOrders", real);
		clickText(page, "重新加载");
		waitForText(page, "暂无订单");

		// after a payment the app shows the orders
		main.sendBroadcast(new Intent("com.valleren.action.payOrderSuccessAction"));
		idle(300);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(shown instanceof OrderListFragment);
		waitForText(shown.getView(), "暂无订单");
	}

	/** Logs in and opens the order form of a supply detail. */
	private Activity createOrder() {
		login("test", "123456");
		MainActivity main = launch();
		tab(main, "供应");
		clickText(root(main), "YJV电力电缆3×95");
		Activity detail = next();
		clickText(root(detail), "立即订购");
		return next();
	}
}
