/*
 * Drives the app's account screens through Robolectric against the test server: each test launches
 * MainActivity or the login screen, types into fields and clicks views by their text, then waits
 * for a toast, a finishing activity or a change in server.store, where members, messages and
 * uploads are kept. Server answers are replaced per endpoint with swap, whose return value is kept
 * and swapped back in to restore the earlier handler, and offline()/online() switch connectivity
 * off and on around single cases. Later tests check the PollingService start and stop and the
 * logininfo provider rows that login and logout leave behind. The helpers at the end script the
 * avatar dialog, the camera or gallery result and the crop.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.MessageActivity;
import com.valleren.industry885.activity.UserActivity;
import com.valleren.industry885.service.PollingService;
import com.valleren.stub.Handler;
import com.valleren.stub.StubServer;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, password, the user centre, avatar, logout, business-chat login. */
public class UserTest extends AppTesting {
	/**
	 * Provider table for the business-chat login: logout must leave it with no rows, and a company
	 * login must leave a row with current=1.
	 */
	private static final Uri LOGININFO = Uri.parse("content://com.valleren.industry885/logininfo");

	@Test
	public void loginOpensTheAskedTabAndIsRestoredAtTheNextStart() {
		MainActivity main = launch();
		// Opening 消息 while signed out leads to the login screen, which next() returns; after
		// signing in, that tab (index 2) must be current with MessageActivity on top.
		tab(main, "消息");
		Activity login = next();
		signIn(login, "test", "123456");
		waitFor("login", finishing(login));
		assertEquals(2, MainActivity.tabHost.getCurrentTab());
		assertTrue(top(main) instanceof MessageActivity);

		// a new start of the process: the member comes back from what the login kept
		IndustryApplication.getInstance().setMemberUser(null);
		// Clearing the member only simulates the restart; the second launch must read the kept
		// login back, otherwise 消息 would open the login screen again instead of MessageActivity.
		MainActivity again = launch();
		tab(again, "消息");
		assertTrue(top(again) instanceof MessageActivity);
	}

	@Test
	public void loginAnswersAreTold() throws Exception {
		Activity login = loginScreen();
		// The cases run in order on one screen and each toast must appear before the next attempt:
		// an empty account, an unknown account, newbie (not activated) and tools with a wrong
		// password.
		signIn(login, "", "123456");
		waitForToast("用户名和密码不能为空");
		signIn(login, "nobody", "123456");
		waitForToast("用户名错误");
		signIn(login, "newbie", "123456");
		waitForToast("账户未激活");
		signIn(login, "tools", "wrong");
		waitForToast("密码错误");
		// The swapped handlers stay in place for the rest of this test: a reply of "error" gives
		// the generic failure, then down() gives the network message, and the screen must still be
		// open after both.
		swap("login", reply("error"));
		signIn(login, "test", "123456");
		waitForToast("登录失败，请稍后再试");
		swap("login", down());
		signIn(login, "test", "123456");
		waitForToast("请检查您的网络连接");
		assertFalse(login.isFinishing());
		// no connection: the same message, and the dialog closes
		offline();
		// The same text was just shown by the down() case and ShadowToast keeps shown toasts, so
		// the log is cleared to make this wait need a new toast.
		ShadowToast.reset();
		signIn(login, "test", "123456");
		waitForToast("请检查您的网络连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online();
	}

	@Test
	public void repeatedFailuresAskForTheCaptchaShownFromTheServer() throws Exception {
		final Activity login = loginScreen();
		// Three wrong passwords for pump; the captcha row is still hidden after them and must
		// appear only on the next attempt, with an image 80 px wide.
		for (int i = 0; i < 3; i++) {
			// Each round waits for the same toast text, so the log is cleared first.
			ShadowToast.reset();
			signIn(login, "pump", "wrong" + i);
			waitForToast("密码错误");
		}
		final View frame = login.findViewById(R.id.checkCodeFrame);
		assertEquals(View.GONE, frame.getVisibility());
		signIn(login, "pump", "123456");
		final ImageView image = (ImageView) login.findViewById(R.id.myimage);
		// the row shows the stand-in's 80 px captcha
		waitFor("captcha", new Callable<Boolean>() {
			public Boolean call() {
				return frame.getVisibility() == View.VISIBLE
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80;
			}
		});
		// The expected code is read from pump's record in server.store; with it typed in, a wrong
		// password gives 用户名或密码错误 instead of 密码错误, and the right one logs in.
		String code = member("pump").getString("checkCode");
		type(login, R.id.checkCode, code);
		signIn(login, "pump", "wrong");
		waitForToast("用户名或密码错误");
		signIn(login, "pump", "123456");
		waitFor("login", finishing(login));
	}

	@Test
	public void registerChecksTheFormAndCreatesTheMember() throws Exception {
		MainActivity main = launch();
		tab(main, "供应");
		tab(main, "消息");
		Activity login = next();
		clickText(root(login), "注册");
		assertTrue(login.isFinishing());
		Activity reg = next();
		// Each row is account, password, confirmation, mobile and the expected toast; all rows use
		// the same form, which must stay open until the last, successful row, and the test account
		// must already exist so that only newcomer is created.
		String[][] cases = { { "", "abcdef", "abcdef", "13900000009", "用户名不能为空" },
				{ "newcomer", "abc", "abc", "13900000009", "密码长度最少为6位" },
				{ "newcomer", "abcdef", "abcdeg", "13900000009", "密码和确认密码不一致" },
				{ "newcomer", "abcdef", "abcdef", "139", "手机号码格式不正确" },
				{ "test", "abcdef", "abcdef", "13900000009", "用户名已存在" },
				{ "newcomer", "abcdef", "abcdef", "13900000009", "注册成功,请重新登录" } };
		for (String[] c : cases) {
			assertFalse(reg.isFinishing());
			type(reg, R.id.account, c[0]);
			type(reg, R.id.password, c[1]);
			type(reg, R.id.password_con, c[2]);
			type(reg, R.id.mobile, c[3]);
			clickText(root(reg), "提交");
			waitForToast(c[4]);
		}
		assertTrue(reg.isFinishing());
		// The new member is read back from server.store to check what the form sent.
		JSONObject m = member("newcomer");
		assertEquals("abcdef", m.getString("password"));
		assertEquals("13900000009", m.getString("mobile"));
		// the app shows 首页 and stays there after a login from it
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		login("newcomer", "abcdef");
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void forgottenPasswordIsSetWhenTheMobileMatches() throws Exception {
		Activity login = loginScreen();
		clickText(root(login), "忘记密码");
		Activity retrieve = next();
		// Rows are account, mobile, new password, confirmation and expected toast; tools gets its
		// password set only when the mobile is 13800000005, as the 13800000001 row shows.
		String[][] cases = { { "", "13800000005", "abcdef", "abcdef", "用户名不能为空" },
				{ "tools", "13800000005", "abcdef", "abcdeg", "新密码和确认密码不一致" },
				{ "nobody", "13800000005", "abcdef", "abcdef", "用户名不存在" },
				{ "tools", "13800000001", "abcdef", "abcdef", "手机号码与账户不符" },
				{ "tools", "13800000005", "abcdef", "abcdef", "密码已重置，请重新登录" } };
		for (String[] c : cases) {
			type(retrieve, R.id.account, c[0]);
			type(retrieve, R.id.mobile, c[1]);
			type(retrieve, R.id.newPass, c[2]);
			type(retrieve, R.id.newPass_con, c[3]);
			clickText(root(retrieve), "提交");
			waitForToast(c[4]);
		}
		assertTrue(retrieve.isFinishing());
		assertEquals("abcdef", member("tools").getString("password"));
	}

	@Test
	public void changePasswordFromTheUserCentreOfMore() throws Exception {
		MainActivity main = launch();
		tab(main, "更多");
		// 个人中心 under 更多 needs a member, so the login screen opens; once cable signs in,
		// UserActivity must be on top of the tab.
		clickText(root(main), "个人中心");
		Activity login = next();
		signIn(login, "cable", "123456");
		waitFor("login", finishing(login));
		assertTrue(top(main) instanceof UserActivity);
		clickText(root(main), "账户管理");
		Activity update = next();
		// no connection: a message, and the dialog closes
		offline();
		type(update, R.id.oldPass, "123456");
		type(update, R.id.newPass, "abcdef");
		type(update, R.id.newPass_con, "abcdef");
		clickText(root(update), "提交");
		// Offline, this form's message is 网络故障，请稍后再试, not the login screen's text, and the latest
		// dialog must be closed.
		waitForToast("网络故障，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online();
		// Rows are old password, new password, confirmation and expected toast; only the fifth row
		// ends with 请稍后再试, so only that row gets the {"success":-2} reply and the last row reaches
		// the restored handler and succeeds.
		String[][] cases = { { "", "abcdef", "abcdef", "旧密码不能为空" },
				{ "123456", "abc", "abc", "新密码长度最少为6位" },
				{ "123456", "abcdef", "abcdeg", "新密码和确认密码不一致" },
				{ "654321", "abcdef", "abcdef", "修改密码失败，输入的旧密码错误" },
				{ "123456", "abcdef", "abcdef", "修改密码失败，请稍后再试" },
				{ "123456", "abcdef", "abcdef", "修改密码成功" } };
		for (String[] c : cases) {
			type(update, R.id.oldPass, c[0]);
			type(update, R.id.newPass, c[1]);
			type(update, R.id.newPass_con, c[2]);
			// the server's -2 (another failure)
			Handler real = c[3].endsWith("请稍后再试") ? swap("updatePassword",
					reply("{\"success\":-2}")) : null;
			clickText(root(update), "提交");
			waitForToast(c[3]);
			// The expected message is the assert's label, so a dialog left open names its case.
			assertFalse(c[3], ShadowDialog.getLatestDialog().isShowing());
			// Restoring the saved handler keeps the following row, the success case, on the
			// server's usual handler.
			if (real != null)
				swap("updatePassword", real);
		}
		assertTrue(update.isFinishing());
		// The form finishes and cable's stored password changes only after the success row.
		assertEquals("abcdef", member("cable").getString("password"));
	}

	@Test
	public void userCentreShowsTheMemberAndItsRows() throws Exception {
		// One unread message (readStatus 0) for memberID 1 is stored before the user centre opens;
		// the new marker must appear only after the polling service runs.
		server.store.insert("messages", new JSONObject().put("memberID", 1).put("title", "新报价")
				.put("content", "有新报价").put("createTime", 1500000000000L).put("readStatus", 0));
		MainActivity main = userCentre("test");
		View root = root(main);
		waitForText(root, "张三");
		assertNotNull(findText(root, "普通会员"));
		ViewGroup table = (ViewGroup) main.findViewById(R.id.tableView);
		String[] rows = { "申请企业账户", "订单管理", "求购管理", "供货管理", "求职管理", "评论管理", "消息管理",
				"我的收藏", "账户管理" };
		// rows with a divider between them
		assertEquals(2 * rows.length - 1, table.getChildCount());
		// Row i sits at child 2*i because dividers fill the odd indices: 9 rows give 17 children,
		// and 消息管理, row 6, is child 12.
		for (int i = 0; i < rows.length; i++)
			assertNotNull(rows[i], findText(table.getChildAt(2 * i), rows[i]));
		assertNoText(table, "new");

		// the message polling the login started finds the new message: row 6 is marked
		Application app = RuntimeEnvironment.getApplication();
		// The login must have started PollingService; Robolectric only records started services,
		// so the test builds it from that intent and runs one start command itself.
		Intent polling = shadowOf(app).getNextStartedService();
		assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());
		Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 1);
		waitForText(table, "new");
		View row6 = table.getChildAt(2 * 6);
		assertEquals(View.VISIBLE, row6.findViewById(R.id.f_row_new).getVisibility());
		assertNotNull(findText(row6, "消息管理"));

		// each row opens its screen
		String[] screens = { "CreateEnterpriseActivity", "OrderListFragment", "MyBuyInfosActivity",
				"MySellInfosActivity", "MyResumeList", "MyCommentList", "MessageActivity",
				"MyCollectList", "UpdatePasswordActivity" };
		// A row either starts an activity, whose intent started() returns, or changes the tab's
		// content in place; in that case the class of the top screen is checked and back is
		// pressed to return to the user centre before the next row.
		for (int i = 0; i < screens.length; i++) {
			clickText(root, rows[i]);
			idle(200);
			Intent opened = started();
			if (opened != null) {
				assertTrue(opened.getComponent().getClassName().endsWith("." + screens[i]));
			} else {
				assertEquals(screens[i], top(main).getClass().getSimpleName());
				main.onBackPressed();
				idle(200);
			}
		}
	}

	@Test
	public void newPhotoFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		// Calls to the media store authority now reach MediaStoreStandIn.call(), which always
		// answers with the same image URI.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MainActivity main = userCentre("test");
		String before = member("test").getString("photo");
		// the camera's photo goes to the crop; an empty crop is refused by the server
		IntentForResult crop = newPhoto(main, 1, null);
		assertTrue(crop.intent.getData().getPath().contains("/camera_"));
		// An empty file as the crop output; the member's photo on record must stay unchanged after
		// the refusal.
		cropTo(main, crop, new byte[0]);
		waitForToast("上传头像失败，请重试");
		assertEquals(before, member("test").getString("photo"));
		// a server error, then no connection: the same message, and the dialog closes
		swap("uploadLogo", down());
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			cropTo(main, newPhoto(main, 1, null), new byte[0]);
			waitForToast("上传头像失败，请重试");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The first round runs with the down() handler and the second also offline; both must
			// give the same toast and close the dialog.
			if (i == 0)
				offline();
		}
		online();

		// back from one of its rows, one pick gives one crop and one upload
		clickText(root(main), "订单管理");
		// Returning from 订单管理 before picking is part of the case: exactly one crop request must
		// follow the gallery result, so the next started-for-result must be null.
		main.onBackPressed();
		idle(200);
		crop = newPhoto(main, 0, new Intent().setData(Uri.parse("content://media/images/7")));
		assertEquals("content://media/images/7", crop.intent.getDataString());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// An 8 by 8 PNG whose bytes must arrive unchanged, as Base64 data, in the single uploads
		// record.
		byte[] photo = StubServer.png("my-photo", 8, 8);
		cropTo(main, crop, photo);
		waitFor("upload", new Callable<Boolean>() {
			public Boolean call() {
				return server.store.list("uploads").size() == 1;
			}
		});
		JSONObject up = server.store.list("uploads").get(0);
		assertTrue(Arrays.equals(photo, Base64.getDecoder().decode(up.getString("data"))));
		// The upload's name becomes the member's photo, and the avatar view must come to show the
		// decoded photo's pixel at (0,0).
		assertEquals(up.getString("name"), member("test").getString("photo"));
		final ImageView image = (ImageView) main.findViewById(R.id.imageDetail);
		final int colour = BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0);
		waitFor("new photo", new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour;
			}
		});
		// Still one upload once the view has updated, so the pick did not upload twice.
		assertEquals(1, server.store.list("uploads").size());
	}

	@Test
	public void logoutGoesHomeAndForgetsTheMember() {
		MainActivity main = launch();
		login("company", "123456");
		tab(main, "更多");
		clickText(root(main), "个人中心");
		clickText(root(main), "注销");
		idle(100);
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		assertEquals(0, IndustryApplication.getInstance().getMemberID());
		assertEquals("", main.getSharedPreferences("userMessage", 0).getString("userMessage", ""));
		Application app = RuntimeEnvironment.getApplication();
		// The polling that the login started must be stopped by the logout.
		assertEquals(PollingService.class.getName(), shadowOf(app).getNextStoppedService()
				.getComponent().getClassName());
		// the business chat's login row is cleared
		Cursor c = main.getContentResolver().query(LOGININFO, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// With no member, 消息 opens LoginActivity again; logging in from there must leave the app
		// on 首页 and not move to the messages tab.
		tab(main, "消息");
		started(LoginActivity.class);
		login("test", "123456");
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void businessChatLoginWritesTheLoginRow() {
		// userCentre signs company in; the business-chat login must leave exactly the current row
		// read here, holding the username and a JSON info with accountId and mtName.
		MainActivity main = userCentre("company");
		Cursor c = main.getContentResolver().query(LOGININFO, null, "current=?",
				new String[] { "1" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("company", c.getString(c.getColumnIndex("username")));
		assertEquals("{\"accountId\":\"2002\",\"mtName\":\"李经理\"}",
				c.getString(c.getColumnIndex("info")));
		c.close();
	}

	/** The device's media store, into which the camera intent scans the file it names. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Gives the same URI in EXTRA_STREAM whatever the method, arg or extras; the other
		 * provider methods do nothing and return null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Chooses the photo source, which returns the result; gives the crop the app asks for. */
	private static IntentForResult newPhoto(MainActivity main, int source, Intent result) {
		clickText(root(main), "更换头像");
		// source is the index of the item clicked in the dialog's list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The source screen's result comes back with RESULT_OK; result is null for the camera,
		// which writes to the file it was given.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
		idle(100);
		// The next activity started for result is the crop request, or null if the app asked for
		// none.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The crop writes the image to the file it was given. */
	private static void cropTo(MainActivity main, IntentForResult crop, byte[] image)
			throws Exception {
		// The crop's "output" extra must be a file Uri, and the bytes are written straight to its
		// path.
		FileOutputStream f = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output"))
				.getPath());
		f.write(image);
		f.close();
		// An empty intent with RESULT_OK; the app has to read the image from the output file.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Reaches the login screen as a signed-out user does, through the 消息 tab.
	 */
	private Activity loginScreen() {
		tab(launch(), "消息");
		return next();
	}

	private static JSONObject member(String account) {
		// First members record whose account matches.
		return server.store.where("members", "account", account).get(0);
	}
}
