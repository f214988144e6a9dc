/*
 * Drives the More tab of MainActivity through the AppTesting helpers: each test launches the app,
 * switches tabs by label and checks the page on top of the current tab's stack. The tests cover
 * login leading into the user centre, the version check and cache clearing, the three about pages,
 * the customer-service form with its server store, and the business chat screens. Rows for the
 * chat screens are written by insert through the app's content URI before the screens open, and
 * the test expects those screens to show them.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.valleren.industry885.activity.AboutActivity;
import com.valleren.industry885.activity.BusinessAreaActivity;
import com.valleren.industry885.activity.LeaveMessageAct;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.MoreActivity;
import com.valleren.industry885.activity.UserActivity;
import com.valleren.industry885.config.Constants;
import com.valleren.lx.record.RecordMainAct;
import com.valleren.lxcenter.contact.ContactDetail;
import com.valleren.lxcenter.message.IMConversationAct;
import com.valleren.lxcenter.shout.PureShoutListAct;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The More page, about/help, customer service and the business chat. */
public class MoreTest extends AppTesting {

	@Test
	public void loginOnAnotherTabOpensTheUserCentreOfMore() {
		MainActivity main = launch();
		// Visiting More first and then going back to the home tab sets up a login that starts from
		// another tab.
		tab(main, "更多");
		tab(main, "首页");
		clickText(root(main), "个人中心");
		started(LoginActivity.class);
		login("test", "123456");
		// Login leaves the current tab at index 0, the home tab; the user centre is expected only
		// once More is chosen again.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		tab(main, "更多");
		assertTrue(top(main) instanceof UserActivity);
	}

	@Test
	public void moreTablesUserCentreVersionAndClearCache() throws Exception {
		MainActivity main = launch();
		tab(main, "更多");
		View more = top(main).getView();
		assertNotNull(findText(more, "当前版本：1.0"));
		// shown again after another tab
		tab(main, "首页");
		tab(main, "更多");
		more = top(main).getView();

		// logged out: the user centre asks for a login, then opens after it
		clickText(more, "个人中心");
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		signIn(login, "test", "123456");
		// The user centre opens some time after sign-in, so the test polls for it rather than
		// asserting at once.
		waitFor("user centre", new Callable<Boolean>() {
			public Boolean call() {
				return top(main) instanceof UserActivity;
			}
		});
		// one user centre: back returns to More
		main.onBackPressed();
		idle(200);
		assertTrue(top(main) instanceof MoreActivity);
		tab(main, "更多");

		clickText(top(main).getView(), "版本更新");
		waitForToast("当前已是最新版本");

		// clearing the cache asks first, then deletes the image and list caches
		File image = new File(Constants.IMG_DIR + "a.png");
		File list = new File(Constants.CACHE_DIR + "885/0/list.tx");
		for (File f : new File[] { image, list }) {
			// createNewFile throws IOException when the parent folder is absent, so the folders
			// are made first.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		clickText(top(main).getView(), "清除缓存");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels, so the image file must still be there.
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(image.exists());
		clickText(top(main).getView(), "清除缓存");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("清空成功", latestToast());
		assertFalse(image.exists());
		// The whole 885 folder under CACHE_DIR must be gone, not only the list.tx file inside it.
		assertFalse(new File(Constants.CACHE_DIR + "885").exists());
	}

	@Test
	public void aboutHelpAndAboutUsShowTheirTexts() {
		MainActivity main = launch();
		tab(main, "更多");
		// Each row pairs a More entry label with a line its AboutActivity must show; the same
		// label is expected as the top bar title.
		String[][] pages = { { "关于软件", "面向行业的移动商务客户端" },
				{ "使用帮助", "点击底部导航或首页的栏目" }, { "关于我们", "专注于行业信息化服务" } };
		for (String[] page : pages) {
			clickText(top(main).getView(), page[0]);
			assertTrue(top(main) instanceof AboutActivity);
			View about = top(main).getView();
			assertNotNull(findText(about.findViewById(R.id.topbar), page[0]));
			assertNotNull(page[0], findText(about, page[1]));
			// Returning through the top bar brings More back on top, which the next turn of the
			// loop clicks on again.
			clickText(about.findViewById(R.id.topbar), "返回");
			assertTrue(top(main) instanceof MoreActivity);
		}
	}

	@Test
	public void customerServiceRefusesEmptyTextAndStoresTheMessage() throws Exception {
		MainActivity main = launch();
		tab(main, "更多");
		clickText(top(main).getView(), "客服中心");
		Activity leave = next();
		assertTrue(leave instanceof LeaveMessageAct);
		click(leave.findViewById(R.id.submit));
		waitForToast("请填写留言内容");

		type(leave, R.id.content, "希望增加更多展会信息");
		click(leave.findViewById(R.id.submit));
		waitForToast("留言成功");
		assertTrue(leave.isFinishing());
		// The empty submit is expected to store nothing, so the typed message is the first stored
		// entry.
		JSONObject stored = server.store.list("leaveMessages").get(0);
		assertEquals("希望增加更多展会信息", stored.getString("content"));

		// a server error keeps the form open
		swap("leaveMessage", down());
		clickText(top(main).getView(), "客服中心");
		leave = next();
		type(leave, R.id.content, "再次留言");
		click(leave.findViewById(R.id.submit));
		waitForToast("留言失败");
		assertFalse(leave.isFinishing());
	}

	@Test
	public void businessChatScreensShowTheAccountsRows() {
		MainActivity main = launch();
		login("company", "123456");
		// t is a fixed millisecond time; the conversation list is expected to show its date
		// starting with the prefix checked below.
		long t = 1400000000000L;
		insert("t_im_conversation", "accountid", "2002", "groupname", "王经理", "msg", "报价单已发送",
				"latesttime", t, "newmsgcount", 2);
		// A second conversation under account 9999 must not appear, since only the rows of the
		// logged-in company account, 2002, are expected.
		insert("t_im_conversation", "accountid", "9999", "groupname", "别人的会话", "msg", "-",
				"latesttime", t, "newmsgcount", 0);
		insert("tnotification", "accountid", "2002", "saccountname", "系统管理员", "cntent",
				"展会报名开始", "createtime", t);
		insert("t_im", "accountid", "2002", "fromaccountid", "2003", "msg", "明天发货", "date", t);

		tab(main, "更多");
		clickText(top(main).getView(), "商信");
		assertTrue(top(main) instanceof BusinessAreaActivity);
		View area = top(main).getView();

		// btn1 to btn4 open the conversations, notices, chat records and contact card of the
		// account.
		click(area.findViewById(R.id.btn1));
		Activity conv = next();
		assertTrue(conv instanceof IMConversationAct);
		View root = root(conv);
		for (String s : new String[] { "会话", "王经理", "报价单已发送", "2014-05-1", "未读 2" })
			assertNotNull(s, findText(root, s));
		assertNoText(root, "别人的会话");
		// Returning finishes only the conversation screen; BusinessAreaActivity stays under it, so
		// area's buttons are still used below.
		clickText(conv.findViewById(R.id.topbar), "返回");
		assertTrue(conv.isFinishing());

		click(area.findViewById(R.id.btn2));
		Activity shout = next();
		assertTrue(shout instanceof PureShoutListAct);
		for (String s : new String[] { "系统管理员", "展会报名开始" })
			assertNotNull(s, findText(root(shout), s));

		click(area.findViewById(R.id.btn3));
		Activity record = next();
		assertTrue(record instanceof RecordMainAct);
		for (String s : new String[] { "2003", "明天发货" })
			assertNotNull(s, findText(root(record), s));

		click(area.findViewById(R.id.btn4));
		Activity card = next();
		assertTrue(card instanceof ContactDetail);
		// The card's name is not in any inserted row; only the account id 2002 links it to them.
		assertNotNull(findText(root(card), "李经理"));
		assertNotNull(findText(root(card), "2002"));

		click(area.findViewById(R.id.back));
		assertTrue(top(main) instanceof MoreActivity);
	}

	@Test
	public void businessChatNeedsAMemberAndShowsEmptyStates() {
		MainActivity main = launch();
		tab(main, "更多");
		clickText(top(main).getView(), "商信");
		// Without a member the business chat entry opens login, and More stays on top of the tab.
		assertTrue(next() instanceof LoginActivity);
		assertTrue(top(main) instanceof MoreActivity);

		login("company", "123456");
		idle(100);
		tab(main, "更多");
		clickText(top(main).getView(), "商信");
		View area = top(main).getView();
		// empty[i] is the text expected when buttons[i] opens a screen with no rows, as nothing is
		// inserted in this test.
		String[] empty = { "暂无会话", "暂无通知", "暂无聊天记录" };
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3 };
		for (int i = 0; i < buttons.length; i++) {
			click(area.findViewById(buttons[i]));
			assertNotNull(empty[i], findText(root(next()), empty[i]));
		}
	}

	private static void insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		// pairs alternates column name and value; an odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		RuntimeEnvironment.getApplication().getContentResolver().insert(
				Uri.parse("content://com.valleren.industry885/" + table), values);
	}
}
