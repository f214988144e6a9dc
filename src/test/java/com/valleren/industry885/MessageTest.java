/*
 * Tests messages and their unread badge, paging and refresh of lists, the polling service with its
 * notifications and alarm, and the news, exhibition, favourite and comment screens. Each test
 * seeds the server store, drives the app through visible text, and waits for asynchronous loads
 * before asserting. Server handlers are swapped to simulate empty, failing or offline answers,
 * then restored. The private helpers build stored messages, wait for a single notification, and
 * find or pull the list of the page on top.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.framework.widget.zoomImageView.activity.ZoomImagesActivity;
import com.valleren.industry885.activity.BuyInfoDetail;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.MessageActivity;
import com.valleren.industry885.activity.MessageDetailFragment;
import com.valleren.industry885.activity.NewsDetailActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.industry885.activity.TradeDetailAct;
import com.valleren.industry885.config.IntentConstants;
import com.valleren.industry885.service.PollingService;
import com.valleren.stub.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Messages, polling, news, exhibitions, favourites and my comments. */
@Config(qualifiers = "w360dp-h1600dp")
public class MessageTest extends AppTesting {

	@Test
	public void messagesAreFetchedReadAndDeleted() {
		MainActivity main = launch();
		login("test", "123456");
		tab(main, "消息");
		assertTrue(top(main) instanceof MessageActivity);
		ListView list = list(main);
		// Before the first pull the list shows the no-data text; messages arrive only with a
		// refresh.
		waitForText(list.getRootView(), "暂无数据");
		refresh(list);
		waitForText(list, "订单已确认");
		assertNotNull(findText(list, "欢迎注册"));
		View tabs = main.findViewById(android.R.id.tabs);
		// The message tab's badge shows the unread count, 3 after the first fetch.
		waitForText(tabs, "3");

		// reading an unread message lowers the count
		clickText(list, "订单已确认");
		assertTrue(top(main) instanceof MessageDetailFragment);
		waitForText(root(main), "您的订单20140515000001已确认");
		// Opening an unread message marks it read, lowering the badge from 3 to 2.
		waitForText(tabs, "2");
		main.onBackPressed();
		idle(100);
		list = list(main);
		assertNotNull(findText(row(list, "订单已确认"), "已读"));
		assertNotNull(findText(row(list, "欢迎注册"), "未读"));

		// a long press deletes after asking
		longPress(list, "欢迎注册");
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		waitForText(tabs, "1");
		assertNull(findText(list, "欢迎注册"));
		assertNotNull(findText(list, "订单已确认"));

		// no unread message left: no badge, no mark on the user centre's row
		clickText(list, "您的求购有新报价");
		idle(100);
		assertNoText(tabs, "1");
		tab(main, "首页");
		clickText(root(main), "个人中心");
		waitForText(root(main), "消息管理");
		assertNoText(main.findViewById(R.id.tableView), "new");
	}

	@Test
	public void messageListPagesKeepsSystemMessagesAndToldOfErrors() throws Exception {
		// This message gets id -1 and the newest time; the long press below shows it cannot be
		// deleted.
		server.store.list("messages").add(message(-1, "系统公告", 1500000000000L));
		MainActivity main = launch();
		login("test", "123456");
		clickText(root(main), "个人中心");
		assertNoText(main.findViewById(R.id.tableView), "new");
		clickText(root(main), "消息管理");
		ListView list = list(main);
		refresh(list);
		waitForText(list, "系统公告");
		// 4 stored and 17 new: 20 shown, then all
		for (int i = 1; i <= 17; i++)
			server.store.insert("messages", message(0, "旧消息" + (100 + i), 1300000000000L + i));
		refresh(list);
		// Opening a message and going back rebuilds the page, so the list is looked up anew.
		clickText(list, "旧消息117");
		main.onBackPressed();
		idle(100);
		list = list(main);
		showLast(list);
		assertNull(findText(list, "旧消息101"));
		clickText(list, "查看更多");
		showLast(list);
		waitForText(list, "旧消息101");
		assertNoText(list, "查看更多");

		// a system message stays
		list.setSelection(0);
		idle(100);
		longPress(list, "系统公告");
		waitForToast("系统消息，不能删除");
		assertNotNull(findText(list, "系统公告"));

		// nothing new, then a failing server: the list stays
		refresh(list);
		idle(300);
		assertNotNull(findText(list, "系统公告"));
		swap("getMessage", reply("{\"data\":[]}"));
		refresh(list);
		idle(300);
		assertNotNull(findText(list, "系统公告"));
		offline();
		refresh(list);
		waitForToast("网络故障，请检查您的网络连接");
		online();
		swap("getMessage", down());
		refresh(list);
		waitForToast("网络故障，请检查您的网络连接");
		assertNotNull(findText(list, "系统公告"));

		// the user centre marks the message row while messages are unread
		main.onBackPressed();
		idle(100);
		// Child 12 of the table view is the "消息管理" row, as the next assertion checks.
		View row6 = ((ViewGroup) main.findViewById(R.id.tableView)).getChildAt(12);
		assertNotNull(findText(row6, "消息管理"));
		assertNotNull(findText(row6, "new"));
	}

	@Test
	public void pollingStoresNotifiesAndStopsOnLogout() throws Exception {
		// The controller is kept so the notification's intent can later be delivered through
		// newIntent.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		login("test", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// Login starts the polling service; the test builds it from that intent and runs it with
		// start ids 1, 2 and 3.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PollingService.class.getName(), start.getComponent().getClassName());
		ServiceController<PollingService> service = Robolectric
				.buildService(PollingService.class, start).create().startCommand(0, 1);
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = notification(notes);
		assertEquals("您有3条新消息", shadowOf(n).getContentTitle());
		View tabs = main.findViewById(android.R.id.tabs);
		waitForText(tabs, "3");

		// the alarm asks again at the interval
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE));
		// The repeating alarm's saved intent is replayed below as each polling tick.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(PollingService.POLL_INTERVAL, alarm.getIntervalMs());
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(IntentConstants.ACTION_ALARM, tick.getAction());

		// while the message screen is open: no notification, the list shows the new one
		tab(main, "消息");
		// Opening the message tab clears the notification.
		assertEquals(0, notes.size());
		server.store.insert("messages", message(0, "新报价到了", 1500000000000L));
		// With the message screen open, a tick adds the row and raises the badge to 4 without
		// notifying.
		service.withIntent(tick).startCommand(0, 2);
		waitForText(list(main), "新报价到了");
		waitForText(tabs, "4");
		assertEquals(0, notes.size());

		// elsewhere the notification opens the message tab
		tab(main, "更多");
		server.store.insert("messages", message(0, "订单已发货", 1500000000001L));
		// On another tab, one new message gives a notification counting 1 and showing its text.
		service.withIntent(tick).startCommand(0, 3);
		n = notification(notes);
		assertEquals("您有1条新消息", shadowOf(n).getContentTitle());
		assertEquals("订单已发货", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		c.newIntent(open);
		idle(100);
		assertTrue(top(main) instanceof MessageActivity);

		// logout stops polling
		tab(main, "首页");
		clickText(root(main), "个人中心");
		clickText(root(main), "注销");
		// Logout stops the service; once destroyed, no notification or alarm is left.
		assertEquals(PollingService.class.getName(), shadowOf(app).getNextStoppedService()
				.getComponent().getClassName());
		service.destroy();
		assertEquals(0, notes.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void newsListOpensTheArticleWithItsBottomBar() throws Exception {
		MainActivity main = launch();
		clickText(root(main), "新闻");
		// Going offline before opening the article makes the detail show the network error, and
		// the retry loads it once online.
		offline();
		clickText(root(main), "2014中国国际机床展览会在京开幕");
		Activity news = next();
		assertTrue(news instanceof NewsDetailActivity);
		View root = root(news);
		waitForText(root, "网络连接失败");
		online();
		clickText(root, "重新加载");
		waitForText(root, "本届展会展出面积达12万平方米");
		assertNotNull(findText(root, "本站记者"));
		final View header = news.findViewById(R.id.interviewDetails_Images);
		final View banner = news.findViewById(R.id.banner);
		waitFor("pictures", new Callable<Boolean>() {
			public Boolean call() {
				return header.isShown() && banner.isShown();
			}
		});
		// Clicking the picture header opens the zoomable image viewer.
		click(header);
		started(ZoomImagesActivity.class);

		// share: the title and the app's download address
		clickText(root, "分享");
		// The started intent wraps the share intent in EXTRA_INTENT; its text is the title, a
		// space, then the app's download address on the server.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("2014中国国际机床展览会在京开幕 " + server.baseUrl() + "images/industry885.apk",
				share.getStringExtra(Intent.EXTRA_TEXT));
		TextView detail = (TextView) news.findViewById(R.id.detail);
		float size = detail.getTextSize();
		clickText(root, "字号+");
		// getTextSize returns pixels, so "字号+" adds 2 pixels.
		assertEquals(size + 2, detail.getTextSize(), 0.01);
		// a visitor is asked to log in before collecting
		clickText(root, "收藏");
		started(LoginActivity.class);
	}

	@Test
	public void exhibitionListOpensTheExhibition() {
		MainActivity main = launch();
		clickText(root(main), "展会");
		clickText(root(main), "北京五金工具博览会");
		Activity trade = next();
		assertTrue(trade instanceof TradeDetailAct);
		View root = root(trade);
		// Dates are formatted in the default time zone, matching how the screen shows them.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (String s : new String[] { "北京五金工具博览会", "北京展览馆", "北京五金商会", "汇集国内外知名五金品牌。",
				"http://hardware.example", "每年一届", "30000", "500", "50000",
				day.format(new Date(1405184000000L)), day.format(new Date(1405443200000L)) })
			assertNotNull(s, findText(root, s));
	}

	@Test
	public void favouritesShowWhatWasCollectedAndOpenIt() throws Exception {
		// Member 1 has collected item 2 of type 1, the machine listed first as the newest.
		server.store.insert("collects", new JSONObject().put("memberID", 1).put("type", 1)
				.put("itemID", 2));
		MainActivity main = launch();
		login("test", "123456");
		clickText(root(main), "个人中心");
		clickText(root(main), "我的收藏");
		View list = main.findViewById(R.id.list);
		TextView newest = waitForText(list, "X6132万能铣床");
		assertTrue(y(newest) < y(findText(list, "2014中国国际机床展览会在京开幕")));
		clickText(list, "X6132万能铣床");
		started(SellInfoActivity.class);
		clickText(list, "长期求购电动工具");
		started(BuyInfoDetail.class);
		clickText(list, "2014中国国际机床展览会在京开幕");
		started(NewsDetailActivity.class);
	}

	@Test
	public void myCommentsShowNewestFirstWithTheirItem() {
		MainActivity main = launch();
		login("test", "123456");
		clickText(root(main), "个人中心");
		clickText(root(main), "评论管理");
		View list = main.findViewById(R.id.list);
		TextView newest = waitForText(list, "期待参观展会。");
		assertNotNull(findText(list, "新闻：2014中国国际机床展览会在京开幕"));
		assertNotNull(findText(list, "供应：CK6140数控车床"));
		assertTrue(y(newest) < y(findText(list, "质量不错，价格能再优惠吗？")));
		// This comment must not appear in the member's list.
		assertNoText(list, "我们厂用过，很稳定。");
	}

	@Test
	public void listsPageRetryAndTellWhenEmpty() throws Exception {
		// These 18 plus the seeded articles make the 22 paged below; the failing handler is
		// swapped in before launch so the first load fails.
		for (int i = 1; i <= 18; i++)
			server.store.insert("articles", new JSONObject().put("title", "快讯" + (100 + i)));
		Handler real = swap("getArticleList", down());
		MainActivity main = launch();
		clickText(root(main), "新闻");
		waitForText(root(main), "网络连接失败，请检查网络");
		swap("getArticleList", real);
		clickText(root(main), "重新加载");
		ListView list = list(main);
		waitForText(list, "快讯118");
		// 22 articles: a page of 20, then the last 2
		showLast(list);
		assertNoText(list, "泵阀行业一季度运行平稳");
		clickText(list, "查看更多");
		showLast(list);
		waitForText(list, "泵阀行业一季度运行平稳");
		assertNoText(list, "查看更多");

		// a member without favourites or comments
		login("tools", "123456");
		tab(main, "首页");
		clickText(root(main), "个人中心");
		clickText(root(main), "我的收藏");
		waitForText(root(main), "还没有收藏");
		main.onBackPressed();
		clickText(root(main), "评论管理");
		waitForText(root(main), "还没有发表过评论");
	}

	private static JSONObject message(long id, String title, long time) throws Exception {
		// Each message belongs to member 1 with readStatus 0, and it counts as unread in the
		// badge.
		return new JSONObject().put("id", id).put("memberID", 1).put("title", title)
				.put("content", title).put("createTime", time).put("readStatus", 0);
	}

	private static Notification notification(final ShadowNotificationManager notes) {
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly one notification and returns it.
				return notes.size() == 1;
			}
		});
		return notes.getAllNotifications().get(0);
	}

	private static ListView list(MainActivity main) {
		// Finds the list in the view of the page on top.
		return (ListView) top(main).getView().findViewById(R.id.list);
	}

	/** Pulls the list down, on the frame that also holds the LoadView. */
	private static void refresh(ListView list) {
		pull((View) list.getParent());
	}
}
