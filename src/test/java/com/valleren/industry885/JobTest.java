/*
 * Drives the resume, application, job list and recruitment screens under Robolectric against the
 * test server, whose store each test seeds and later reads to check what the app sent. Screens are
 * reached by clicking visible text, and each asynchronous load is awaited with a waitFor-style
 * helper before asserting. Server handlers are replaced with swap, which returns the handler it
 * replaced so the test can put it back later. The private helpers at the end drive long presses
 * and picker dialogs and wait for dialogs to appear or close.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.industry885.activity.CreateOrUpdateResume;
import com.valleren.industry885.activity.CreateRecruitInfoActivity;
import com.valleren.industry885.activity.FullScreenTextViewActivity;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.RecruitDetailAct;
import com.valleren.stub.Handler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resumes, applications, the job list and recruitment. */
@Config(qualifiers = "w360dp-h1600dp")
public class JobTest extends AppTesting {

	@Test
	public void myResumesAndApplications() throws Exception {
		// The list must show only this member's resumes, so "王五" must be absent.
		MainActivity main = userCentre("test");
		clickText(root(main), "求职管理");
		View root = root(main);
		// The ListView belongs to the open page, so it is looked up again each time the page is
		// reopened.
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "张三（销售方向）");
		assertNotNull(findText(list, "男  28岁  本科"));
		assertNull(findText(list, "王五"));

		clickText(root, "添加");
		// The intent from "添加" carries the modular name that titles the new form.
		assertEquals("添加简历", started(CreateOrUpdateResume.class).getStringExtra("modularName"));
		clickText(list, "张三（销售方向）");
		Activity form = next();
		assertTrue(form instanceof CreateOrUpdateResume);
		waitForText(root(form), "修改简历");
		assertEquals("两年机械设备销售经验。", text(form, R.id.experience));

		// a long press deletes, and lifting the finger opens nothing
		hold(list, "张三（销售方向）");
		// After the long press has fired, lifting the finger must not also start the detail
		// screen.
		assertNull(started());
		// Item 0 of the long-press dialog is the delete choice; the wait that follows checks the
		// store, not the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return server.store.find("resumes", 2) == null;
			}
		});
		// Both waits are needed: the first sees the refreshed list, and the second confirms the
		// deleted title is gone from it.
		waitForText(list, "张三");
		waitForNo(list, "张三（销售方向）");
		// shown again from the device without the server
		Handler real = swap("getResumeList", reply(""));
		main.onBackPressed();
		clickText(root, "求职管理");
		list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "张三");
		assertNoText(list, "张三（销售方向）");
		// a failed refresh answered after the page was closed
		swap("getResumeList", late(down()));
		pull(list);
		main.onBackPressed();
		idle(1500);
		clickText(root, "求职管理");
		list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "张三");

		// the applications, while a refresh of the resumes is still running
		swap("getResumeList", late(real));
		pull(list);
		clickText(root, "我的申请");
		TextView newest = waitForText(list, "销售经理  2人");
		idle(1500);
		assertNoText(list, "张三");
		// y is the vertical position, so a smaller value means the newer application is listed
		// first.
		assertTrue(y(newest) < y(findText(list, "数控车工  5人")));
		clickText(list, "数控车工  5人");
		Activity detail = next();
		assertTrue(detail instanceof RecruitDetailAct);
		waitForText(root(detail), "数控车工");
		// A posting opened from the member's own applications offers no apply button.
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());

		// 20 resumes show "see more", which fetches no applications into them
		for (int i = 1; i <= 19; i++)
			server.store.insert("resumes", new JSONObject().put("memberID", 1)
					.put("talentName", "简历" + i));
		clickText(root, "我的简历");
		pull(list);
		waitForText(list, "简历1");
		// Scrolls to the end so the footer row is laid out and can be clicked.
		showLast(list);
		clickText(list, "查看更多");
		idle(300);
		// Application rows end in "人", so no such text means no applications were merged into the
		// resume rows.
		assertNoText(list, "人");
	}

	@Test
	public void resumeFormRefusesMissingFieldsThenCreatesAndUpdates() throws Exception {
		MainActivity main = userCentre("test");
		clickText(root(main), "求职管理");
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "张三（销售方向）");
		clickText(root(main), "添加");
		Activity form = next();
		// Each row holds the name, age, education, phone and expected toast, with exactly one
		// field left empty, so its toast is the only refusal possible.
		String[][] cases = { { "", "30", "大专", "13900000000", "请填写姓名" },
				{ "李四", "", "大专", "13900000000", "请填写年龄" },
				{ "李四", "30", "", "13900000000", "请填写学历" },
				{ "李四", "30", "大专", "", "请填写联系电话" } };
		for (String[] c : cases) {
			type(form, R.id.talentName, c[0]);
			type(form, R.id.age, c[1]);
			type(form, R.id.education, c[2]);
			type(form, R.id.phone, c[3]);
			clickText(root(form), "保存");
			waitForToast(c[4]);
		}
		// A refused save keeps the form open.
		assertFalse(form.isFinishing());
		// The last case left the phone empty, so it is filled again, making every required field
		// valid.
		type(form, R.id.phone, "13900000000");
		click(form.findViewById(R.id.sex_female));
		type(form, R.id.experience, "三年质检经验。");
		// A reply whose resume id is "-1" counts as a failed save and keeps the form open.
		Handler real = swap("createResume", reply("{\"resume\":\"-1\"}"));
		clickText(root(form), "保存");
		waitForToast("保存失败，请检查填写的内容");
		swap("createResume", real);
		clickText(root(form), "保存");
		waitForToast("保存成功");
		assertTrue(form.isFinishing());
		// The sex_female choice is stored as "女", the typed age as the number 30, and the member
		// as 1.
		JSONObject saved = last("resumes");
		assertEquals("李四", saved.getString("talentName"));
		assertEquals("女", saved.getString("sex"));
		assertEquals(30, saved.getInt("age"));
		assertEquals(1, saved.getInt("memberID"));
		waitForText(list, "李四");

		// the same form updates
		clickText(list, "李四");
		form = next();
		assertEquals("30", text(form, R.id.age));
		type(form, R.id.talentName, "李四（质检）");
		clickText(root(form), "保存");
		waitForToast("保存成功");
		assertEquals("李四（质检）", last("resumes").getString("talentName"));
		waitForText(list, "李四（质检）");
	}

	@Test
	public void jobListOpensThePostingAndItsRequirements() {
		MainActivity main = launch();
		clickText(root(main), "招聘");
		View list = main.findViewById(R.id.list);
		TextView newest = waitForText(list, "电气工程师  3人");
		assertTrue(y(newest) < y(findText(list, "数控车工  5人")));
		clickText(list, "数控车工  5人");
		Activity detail = next();
		assertTrue(detail instanceof RecruitDetailAct);
		View root = root(detail);
		// The posting's date is built from the same millisecond value in the default time zone, so
		// the expected day matches wherever the test runs.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1400086400000L));
		for (String s : new String[] { "北京华工机械有限公司", day, "机械制造", "3000-5000元", "东城区",
				"5", "李经理", "13800000002", "sales@huagong.example" })
			assertNotNull(s, findText(root, s));
		clickText(root, "三年以上数控车床操作经验");
		// The full-screen view receives the complete requirement text.
		Intent full = started(FullScreenTextViewActivity.class);
		assertEquals("三年以上数控车床操作经验，能看懂图纸。", full.getStringExtra("data"));
	}

	@Test
	public void applyingAsksForLoginThenSendsAChosenResume() throws Exception {
		MainActivity main = launch();
		clickText(root(main), "招聘");
		clickText(main.findViewById(R.id.list), "质检员  1人");
		Activity detail = next();
		clickText(root(detail), "投递简历");
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		// The detail screen passes type 5 to the login screen it opens.
		assertEquals(5, login.getIntent().getIntExtra("type", 0));
		signIn(login, "test", "123456");
		// Lets the sign-in finish before applying again.
		idle(300);

		clickText(root(detail), "投递简历");
		AlertDialog choose = waitForDialog();
		// The dialog lists the member's two resumes; item 1 is resume 2, as the stored application
		// shows.
		assertEquals(2, choose.getListView().getCount());
		shadowOf(choose).clickOnItem(1);
		waitForToast("投简历成功");
		JSONObject sent = last("delivers");
		assertEquals(3, sent.getInt("recruitID"));
		assertEquals(2, sent.getInt("resumeID"));

		// A second application to the same posting is refused with its own toast.
		clickText(root(detail), "投递简历");
		shadowOf(waitForDialog()).clickOnItem(0);
		waitForToast("该职位已经投过了，去试试其他的职位吧");
		// A DeliverID of -1 in the reply is treated as a failed application.
		swap("sendResume", reply("{\"DeliverID\":-1}"));
		clickText(root(detail), "投递简历");
		shadowOf(waitForDialog()).clickOnItem(0);
		waitForToast("投简历失败，请稍候再试");
		// Clears earlier toasts so the next wait must see a new toast with the same text.
		ShadowToast.reset();
		swap("sendResume", down());
		clickText(root(detail), "投递简历");
		shadowOf(waitForDialog()).clickOnItem(0);
		waitForToast("投简历失败，请稍候再试");
		// After a failed send, the resume dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		clickText(root(detail), "投递简历");
		AlertDialog items = waitForDialog();
		// The connection drops while the dialog is open, so picking a resume fails.
		offline();
		shadowOf(items).clickOnItem(0);
		waitForToast("投简历失败，请稍候再试");
		// While offline, applying shows no dialog at all.
		clickText(root(detail), "投递简历");
		waitForNoDialog();
		online();
		// A resume list of "none" makes the screen ask the member to create a resume first.
		swap("getResumeList", reply("{\"TalentEssentialInfoList\":\"none\"}"));
		clickText(root(detail), "投递简历");
		waitForToast("您还没有创建简历，请先创建简历");
	}

	@Test
	public void recruitmentPublishesAndModifiesPostings() throws Exception {
		MainActivity main = userCentre("company");
		clickText(root(main), "人才管理");
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "销售经理  2人");
		assertNull(findText(list, "质检员"));
		clickText(root(main), "发布");
		Activity form = next();
		assertTrue(form instanceof CreateRecruitInfoActivity);
		// Each refusal names the first required field still empty; from the second pass on, the
		// loop fills one more field before submitting, so the first pass submits an empty form.
		String[] refusals = { "请选择行业", "请选择地区", "请填写招聘人数", "请填写职位", "请填写联系人",
				"请填写联系电话" };
		for (int i = 0; i < refusals.length; i++) {
			if (i == 1)
				choose(form, R.id.industry, 1);
			else if (i == 2)
				choose(form, R.id.zone, 3);
			else if (i == 3)
				type(form, R.id.needNum, "2");
			else if (i == 4)
				type(form, R.id.position, "装配钳工");
			else if (i == 5)
				type(form, R.id.linkMan, "李经理");
			clickText(root(form), "提交");
			waitForToast(refusals[i]);
		}
		// Salary, phone and requirements are not checked in this order; item 3 of the salary
		// picker is stored as "4".
		choose(form, R.id.salary, 3);
		type(form, R.id.linkTel, "13800000002");
		type(form, R.id.jobRequire, "能独立装配。");
		clickText(root(form), "提交");
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		JSONObject saved = last("recruits");
		// The picked industry and zone are each stored as their code and name joined by a comma,
		// while the company name comes from the account rather than the form.
		assertEquals("102,五金建材", saved.getString("catalogueCode"));
		assertEquals("110108,海淀区", saved.getString("zoneCode"));
		assertEquals("4", saved.getString("salary"));
		assertEquals("北京华工机械有限公司", saved.getString("hiringCompany"));
		waitForText(list, "装配钳工  2人");

		// the detail of an own posting is modified, not applied to
		clickText(list, "装配钳工  2人");
		Activity detail = next();
		// The member's own posting hides the apply button and offers "修改" instead.
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
		assertNotNull(findText(root(detail), "5000-8000元"));
		clickText(root(detail), "修改");
		form = next();
		assertEquals("装配钳工", text(form, R.id.position));
		type(form, R.id.position, "高级装配钳工");
		clickText(root(form), "提交");
		waitForToast("修改成功");
		// The position is stored under positionCode, and the detail and list both refresh to show
		// it.
		assertEquals("高级装配钳工", last("recruits").getString("positionCode"));
		waitForText(root(detail), "高级装配钳工");
		waitForText(list, "高级装配钳工  2人");
	}

	@Test
	public void noResumeOffersAddingAndApplicationsPageAfterAnError() throws Exception {
		// No resumes gives the empty prompt; the 20 inserted applications plus the seeded ones
		// make the 22 paged below.
		server.store.list("resumes").clear();
		for (int i = 1; i <= 20; i++)
			server.store.insert("delivers", new JSONObject().put("memberID", 1)
					.put("resumeID", 1).put("recruitID", 4).put("createTime", 1400345600000L));
		MainActivity main = userCentre("test");
		clickText(root(main), "求职管理");
		waitForText(root(main), "暂时没有简历，您可以添加新简历");
		// The empty prompt's own button opens the add form.
		click(main.findViewById(R.id.load_button));
		assertEquals("添加简历", started(CreateOrUpdateResume.class).getStringExtra("modularName"));

		// The first load fails and shows the network error; the real handler is put back before
		// "重新加载" is pressed.
		Handler real = swap("getDeliverList", down());
		clickText(root(main), "我的申请");
		waitForText(root(main), "网络连接失败，请检查网络");
		swap("getDeliverList", real);
		clickText(root(main), "重新加载");
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForText(list, "电气工程师  3人");
		// 22 applications: a page of 20, then 2, then none (the stand-in unreachable first)
		showLast(list);
		assertNull(findText(list, "数控车工  5人"));
		clickText(list, "查看更多");
		showLast(list);
		waitForText(list, "数控车工  5人");
		// An offline "查看更多" shows a toast and keeps the footer, so the page can be asked for
		// again.
		offline();
		clickText(list, "查看更多");
		waitForToast("网络故障，请检查您的网络连接");
		waitForText(list, "查看更多");
		online();
		clickText(list, "查看更多");
		idle(300);
		// Back online, the last page is empty and the footer is removed.
		assertNoText(list, "查看更多");
	}

	/** Holds a finger on the list's row that shows the text past the long-press time, then lifts it. */
	private static void hold(ListView list, String text) {
		View row = row(list, text);
		// The row's top is relative to the list, so x and y are the row's centre in list
		// coordinates.
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.getViewRootImpl().windowFocusChanged(true); // the screen has the focus, as on a device
		idle(10);
		// Both events share the down time t, so the up event ends the same gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds of main-looper time pass the long-press timeout, so the long click fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	private static void waitForNoDialog() {
		waitFor("no dialog", new Callable<Boolean>() {
			public Boolean call() {
				// Assumes a dialog has already been shown in this test.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Opens the picker of the form field and picks an item. */
	private static void choose(Activity form, int field, int item) {
		click(form.findViewById(field));
		// Waits for the picker dialog and clicks the item at that index; the idle lets the pick
		// reach the form.
		shadowOf(waitForDialog()).clickOnItem(item);
		idle(100);
	}

	private static AlertDialog waitForDialog() {
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the newest alert dialog exists and is showing, then reads it again
				// to return it.
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
