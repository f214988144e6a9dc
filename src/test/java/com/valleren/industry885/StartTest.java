/*
 * Covers MainActivity as a whole: the tab bar built from the app's modular map, tab switching with
 * a page stack per tab, the sliding menu, back handling with the exit prompt, the version check at
 * start and the crash handler reporting to the server store. Most tests start from launch() and
 * inspect the top page of the current tab.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.valleren.industry885.activity.BiteHomeActivity;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.MoreActivity;
import com.valleren.industry885.activity.SupplyActivity;
import com.valleren.lxcenter.CrashHandler;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, tabs, side menu, back, version check and crash report. */
public class StartTest extends AppTesting {

	@Test
	public void startShowsTabsFromIndexAndTheHomePage() {
		MainActivity main = launch();
		View tabs = main.findViewById(android.R.id.tabs);
		for (String label : new String[] { "首页", "供应", "消息", "更多" })
			assertNotNull(label, findText(tabs, label));
		assertTrue(top(main) instanceof BiteHomeActivity);
		waitForText(root(main), "企业黄页");
	}

	@Test
	public void tabsSwitchClearTheirStackAndAskForLogin() {
		MainActivity main = launch();
		tab(main, "供应");
		assertTrue(top(main) instanceof SupplyActivity);
		tab(main, "更多");
		assertTrue(top(main) instanceof MoreActivity);

		// a page opened inside the tab is cleared by tapping the tab again
		clickText(root(main), "关于软件");
		assertFalse(top(main) instanceof MoreActivity);
		tab(main, "更多");
		assertTrue(top(main) instanceof MoreActivity);

		// the message tab needs a member
		tab(main, "消息");
		Intent intent = started(LoginActivity.class);
		// position carries the message tab's index, 2 while all four tabs are present.
		assertEquals(2, intent.getIntExtra("position", -1));
		assertTrue(top(main) instanceof MoreActivity);

		// a nav modular without a config gets no tab; the later tabs keep their own clicks
		IndustryApplication.getInstance().getModularMap().remove(3);
		MainActivity again = launch();
		assertNull(findText(again.findViewById(android.R.id.tabs), "供应"));
		tab(again, "更多");
		assertTrue(top(again) instanceof MoreActivity);
		tab(again, "消息");
		assertEquals(1, started(LoginActivity.class).getIntExtra("position", -1));
	}

	@Test
	public void swipeOpensTheMenuAndAChoiceSwitchesTab() {
		MainActivity main = launch();
		View decor = root(main);
		// Drags from 20 px inside the left edge to 20 px short of the right one, at mid height, to
		// pull the menu open.
		drag(decor, 20, decor.getHeight() / 2f, decor.getWidth() - 20, decor.getHeight() / 2f);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		clickText(main.findViewById(R.id.menu), "更多");
		assertTrue(top(main) instanceof MoreActivity);
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void backPopsTheStackThenAsksBeforeExit() {
		MainActivity main = launch();
		tab(main, "更多");
		clickText(root(main), "关于软件");
		main.onBackPressed();
		idle(100);
		assertTrue(top(main) instanceof MoreActivity);

		// At the tab root the first back press only warns.
		main.onBackPressed();
		assertEquals("再按一次退出程序", latestToast());
		assertFalse(main.isFinishing());
		// a second press within 2 s finishes and ends the process
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but turns System.exit into an exception, so the test sees the
		// exit status without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run under the earlier manager.
			System.setSecurityManager(before);
		}
		// The activity is finishing even though exit was stopped, so finish runs before the exit
		// call.
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		// Raising versionCode to 2 in the store makes the server report a newer version than the
		// app's.
		server.store.list("versions").get(0).put("versionCode", 2);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("images/industry885.apk"));
	}

	@Test
	public void currentVersionShowsNothingAtStartButToastsWhenAsked() {
		MainActivity main = launch();
		// With matching versions no dialog appears at start.
		assertNull(ShadowDialog.getLatestDialog());
		tab(main, "更多");
		clickText(root(main), "版本更新");
		waitForToast("当前已是最新版本");
	}

	@Test
	public void uncaughtExceptionIsReportedToTheServer() throws Exception {
		launch();
		assertSame(CrashHandler.getInstance(), appCrashHandler);
		// handleException is called by reflection, so no real thread has to die.
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(CrashHandler.getInstance(), new IllegalStateException("boom"));
		// The report reaches the store some time later, so the test polls for exactly one entry.
		waitFor("crash report", new Callable<Boolean>() {
			public Boolean call() {
				return server.store.list("errors").size() == 1;
			}
		});
		JSONObject report = server.store.list("errors").get(0);
		assertTrue(report.getString("errorMsg").contains("IllegalStateException: boom"));
	}
}
