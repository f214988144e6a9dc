package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.framework.util.FileUtil;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.UserActivity;
import com.valleren.industry885.config.Constants;
import com.valleren.stub.Handler;
import com.valleren.stub.Req;
import com.valleren.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the tests: a fresh server stand-in per test, the app started from its
 * launcher, and waiting for the worker threads' replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class AppTesting {
	// Replaced before each test and on online(); helpers read this field, so they always reach the
	// current server.
	protected static StubServer server;
	/** The handler the app installed for uncaught exceptions (its CrashHandler). */
	protected Thread.UncaughtExceptionHandler appCrashHandler;
	private final List<Throwable> uncaught = new ArrayList<Throwable>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
		// Set before any test starts the app, which reads the setting once; every later server
		// must keep this base URL.
		System.setProperty("industry885.server", server.baseUrl());
	}

	/**
	 * A fresh install and a fresh stand-in for each test: no cached lists, the sample data. The
	 * stand-in keeps its port, since the app reads the setting once.
	 */
	@Before
	public void freshStart() throws Exception {
		// Otherwise cached lists from the previous test would show before any request is made.
		deleteCache();
		// Stopped first so the new server can take the same port.
		server.stop();
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void catchUncaught() {
		// The app's crash handler would end the JVM; here an uncaught exception fails the test.
		appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Worker threads report here, hence the lock; the test thread reads the list in
		// noUncaught.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				synchronized (uncaught) {
					uncaught.add(e);
				}
			}
		});
	}

	@After
	public void noUncaught() {
		synchronized (uncaught) {
			// Only the first exception is given as the cause; later ones are dropped.
			if (!uncaught.isEmpty())
				throw new AssertionError("uncaught exception", uncaught.get(0));
		}
	}

	/** Starts the launcher activity and waits until its first requests have been answered. */
	protected MainActivity launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(300);
		return c.get();
	}

	/**
	 * Logs in through LoginActivity as a user does (the member is kept by the app), and returns
	 * once the login screen has closed.
	 */
	protected static void login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, account, password);
		// Waits up to 10 s for the login screen to finish after the reply.
		waitFor("login", finishing(login));
	}

	/** Fills in the login screen's account and password and taps its login button. */
	protected static void signIn(Activity login, String account, String password) {
		type(login, R.id.username, account);
		type(login, R.id.password, password);
		click(login.findViewById(R.id.login));
	}

	/** Starts the app, logs in and opens the user centre from the home page. */
	protected MainActivity userCentre(String account) {
		MainActivity main = launch();
		// The sample accounts these tests use share the password 123456.
		login(account, "123456");
		clickText(root(main), "个人中心");
		assertTrue(top(main) instanceof UserActivity);
		return main;
	}

	/** Taps the bottom tab with that label. */
	protected static void tab(MainActivity main, String label) {
		click(findText(main.findViewById(android.R.id.tabs), label));
		idle(300);
	}

	/** The fragment on top of the current tab's stack. */
	protected static Fragment top(MainActivity main) {
		return MainActivity.tabHost.getCurrentFragment().getChildFragmentManager()
				.findFragmentById(R.id.realtabcontent);
	}

	/** Deletes the app's cached lists. */
	protected static void deleteCache() {
		FileUtil.delFolder(Constants.CACHE_DIR);
	}

	/** Builds the activity that was started last. */
	protected Activity next() {
		// started() takes the intent off Robolectric's queue, so a test that already called
		// started() for this start must not call next().
		Intent intent = started();
		assertNotNull("no activity started", intent);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent
					.getComponent().getClassName());
			// setup() runs create, start and resume, so the page has sent its requests before the
			// idle.
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			idle(300);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started, or null. */
	protected static Intent started() {
		// Each call removes the intent it returns; a second call gives the start after it, or
		// null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app started, which must be of that class. */
	protected static Intent started(Class<?> cls) {
		Intent intent = started();
		// With nothing started this fails with a NullPointerException, not an assertion message.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the main looper for a while, so replies from worker threads are handled. */
	protected static void idle(long millis) {
		// Uses the wall clock because replies come from real threads; idle(300) gives about 30
		// rounds of 10 ms.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		// One more round after the deadline handles what was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// Checked after each idle; an exception from the condition fails the test at once
				// and is not retried.
				if (condition.call())
					return;
				sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Reached only when 10000 ms passed without the condition holding.
		fail("timed out waiting for " + what);
	}

	/** Waits until a visible view under root shows the text. */
	protected static TextView waitForText(final View root, final String text) {
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return findText(root, text) != null;
			}
		});
		return findText(root, text);
	}

	/** The first shown TextView under root whose text contains the given text, or null. */
	protected static TextView findText(View root, String text) {
		// INVISIBLE and GONE subtrees are skipped even when they hold the text, so a hidden view
		// counts as absent.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// Substring match: the first TextView in depth-first order that contains the text wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	protected static void assertNoText(View root, String text) {
		assertNull("\"" + text + "\" is shown", findText(root, text));
	}

	/** Waits until no shown view under root has the text. */
	protected static void waitForNo(final View root, final String text) {
		waitFor("no \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return findText(root, text) == null;
			}
		});
	}

	/** The list's row that shows the text. */
	protected static View row(ListView list, String text) {
		View v = waitForText(list, text);
		// Climbs to the list's direct child; waitForText guarantees the view lies under the list.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** Long-presses the list's row that shows the text. */
	protected static void longPress(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		// Calls the listener directly instead of sending touches, so long-press timing plays no
		// part; a list without a listener throws.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position,
				list.getItemIdAtPosition(position));
		idle(100);
	}

	/** Scrolls to the end: the last row on top (a footer can't be selected). */
	protected static void showLast(ListView list) {
		// Assumes exactly one footer: with 21 rows and a footer getCount() is 22, and index 20 is
		// the last row.
		list.setSelection(list.getCount() - 2);
		idle(100);
	}

	/** The view's top in its window, to compare the order of rows. */
	protected static int y(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	/**
	 * Clicks the view, or its nearest clickable parent, or the list row that holds it, and lets
	 * the app react.
	 */
	protected static void click(View v) {
		View target = v;
		// Stops at the first clickable view or at an AdapterView's child, whichever comes first
		// going up.
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				// The item click reaches the list's OnItemClickListener, which performClick on the
				// row would not.
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				idle(100);
				return;
			}
			target = parent;
		}
		target.performClick();
		idle(100);
	}

	protected static void clickText(View root, String text) {
		click(waitForText(root, text));
	}

	/** Picks the items one after another in the list dialogs shown (e.g. a category's levels). */
	protected static void choose(String... names) {
		for (final String name : names) {
			// Each level waits for the latest dialog to show the name, so each level's dialog must
			// replace the one before.
			waitFor("item " + name, new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
					return d != null && d.isShowing() && d.getListView() != null
							&& findText(d.getListView(), name) != null;
				}
			});
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			click(findText(items, name));
		}
	}

	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Serves the stand-in's endpoint with the handler (e.g. a failing one); returns the one it had. */
	protected static Handler swap(String method, Handler h) {
		return server.api(method, h);
	}

	/** A stand-in endpoint that fails (HTTP 500). */
	protected static Handler down() {
		return new Handler() {
			public String handle(Req r) throws Exception {
				throw new Exception("down");
			}
		};
	}

	/** Stops the stand-in: requests then fail with an I/O error (no connection). */
	protected static void offline() {
		// Requests then fail with a connection error.
		server.stop();
	}

	/** Starts the stand-in again on its port, with the sample data. */
	protected static void online() throws Exception {
		// Same port, sample data again: store changes made earlier in the test are gone.
		server = StubServer.start();
	}

	/** The endpoint's answer, a second late; the stand-in answers other requests meanwhile. */
	protected static Handler late(final Handler h) {
		return new Handler() {
			public String handle(Req r) throws Exception {
				// wait releases the store's lock so other requests are served meanwhile; without
				// that lock held it throws IllegalMonitorStateException, and a notify on the store
				// ends it early.
				server.store.wait(1000); // the stand-in calls handlers holding its store
				return h.handle(r);
			}
		};
	}

	/** A stand-in endpoint that answers the body. */
	protected static Handler reply(final String body) {
		return new Handler() {
			public String handle(Req r) {
				return body;
			}
		};
	}

	/** The record the stand-in stored last in the collection. */
	protected static JSONObject last(String collection) {
		List<JSONObject> list = server.store.list(collection);
		return list.get(list.size() - 1);
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast contains the text. */
	protected static void waitForToast(final String text) {
		waitFor("toast \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.contains(text);
			}
		});
	}

	/** Pulls the list or scroll view down from its top and lets go (pull to refresh). */
	protected static void pull(View v) {
		// 600 pixels down from y = 10 along the middle, 60 per step.
		drag(v, v.getWidth() / 2f, 10, v.getWidth() / 2f, 610);
	}

	/** Touches the view at (x0, y0), moves to (x1, y1) in ten steps and lets go. */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0
					+ (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(100);
	}

	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the calling loops go on until their deadline.
			Thread.currentThread().interrupt();
		}
	}
}
