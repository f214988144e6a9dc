/*
 * Drives the app through its UI against the stub server: the brand wall and brand detail lists,
 * the second-hand list, web pages, the shake search and the photo album. Each test asserts what a
 * screen shows and which activity or fragment a tap opens. Every test starts from launch() with
 * the sample data that AppTesting's per-test server holds. Tests add or remove records in
 * server.store before or during a run, and call offline() and online() to reach the failure and
 * retry paths. The private helpers find the current tab's top fragment view, its back button, a
 * brand grid, a waterfall column and the home page's window icons, and they send accelerometer
 * readings.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valleren.framework.widget.zoomImageView.activity.ZoomImagesActivity;
import com.valleren.industry885.activity.BrandDetailListActivity;
import com.valleren.industry885.activity.CompanyDetailActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.industry885.activity.ShakeListActivity;
import com.valleren.industry885.activity.SupplySamuluDetailFragment;
import com.valleren.industry885.activity.WebActivity;
import com.valleren.industry885.activity.WebViewActivity;
import com.valleren.industry885.model.Modular;
import com.valleren.stub.Handler;
import com.valleren.stub.Req;
import com.valleren.stub.StubServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Brands, second-hand goods, shake, photo album and web pages. */
@Config(qualifiers = "w360dp-h2400dp")
public class BrandTest extends AppTesting {

	@Before
	public void photosOfTheirShape() {
		// the stand-in serves square images; these two get the shape their data gives
		server.routePng("images/p5_s.png", png("p5", 300, 450));
		// The 300 x 200 image gives photo 2 a wide shape. The album test checks it as height =
		// width * 2 / 3.
		server.routePng("images/p2_s.png", png("p2", 300, 200));
	}

	@Test
	public void brandWallGroupsBrandsUnderTheirCategory() throws Exception {
		// The code part "001" of excataCode must not be shown anywhere. The long name is used to
		// check that the detail title is shortened.
		server.store.insert("brands", new JSONObject()
				.put("brandName", "精密数控机床设备制造集团").put("excataCode", "001,机械设备"));
		MainActivity main = launch();
		clickText(root(main), "品牌");
		// Waiting on the first category makes sure the wall has loaded before the other grid is
		// read.
		waitForText(grid(main, "五金工具"), "顺达");
		View machines = grid(main, "机械设备");
		for (String b : new String[] { "华工", "京泵", "精密数控机床设备制造集团" })
			waitForText(machines, b);
		assertNoText(page(main), "001");

		clickText(machines, "精密数控机床设备制造集团");
		assertTrue(top(main) instanceof BrandDetailListActivity);
		// The title holds the first nine characters of the name but not the first ten, so it is
		// cut after nine.
		waitForText(page(main).findViewById(R.id.topbar), "精密数控机床设备制");
		assertNoText(page(main), "精密数控机床设备制造");
	}

	@Test
	public void brandDetailRefreshesAndOpensGoodsOrCompanies() throws Exception {
		MainActivity main = launch();
		// Going offline before opening the tab makes its first load fail. online() followed by the
		// reload button then takes the retry path.
		offline();
		clickText(root(main), "品牌");
		waitForText(page(main), "网络连接失败");
		online();
		clickText(page(main), "重新加载");
		clickText(root(main), "京泵");
		View list = page(main).findViewById(R.id.list);
		waitForText(list, "IS80-65-160离心水泵");
		// Parsing the record's text gives a separate copy, so renaming it leaves goods record 3
		// unchanged. The pull must then show the new row.
		server.store.insert("goods", new JSONObject(server.store.find("goods", 3).toString())
				.put("goodsName", "管道泵ISG50"));
		pull(list);
		waitForText(list, "管道泵ISG50");
		// A failed pull replaces the list with the failure page. online() follows so that the
		// detail pages below can load.
		offline();
		pull(list);
		waitForText(page(main), "网络连接失败");
		online();

		clickText(list, "IS80-65-160离心水泵");
		Activity sell = next();
		assertTrue(sell instanceof SellInfoActivity);
		waitForText(root(sell), "IS80-65-160离心水泵");
		// A goods item of the supply network opens a fragment inside the tab, where the item above
		// started SellInfoActivity.
		clickText(list, "不锈钢闸阀DN50"); // a goods of the supply network
		assertTrue(top(main) instanceof SupplySamuluDetailFragment);
		waitForText(page(main), "不锈钢闸阀DN50");

		// an app whose brand modular has show type 0 lists the companies
		back(main);
		back(main);
		back(main);
		// The field is written directly through reflection. It is read when the brand wall is next
		// opened, so a brand's detail then lists companies.
		for (Modular m : IndustryApplication.getInstance().getMainData().getModularList())
			if (m.getType() == 17) {
				Field f = Modular.class.getDeclaredField("showType");
				f.setAccessible(true);
				f.setLong(m, 0);
			}
		clickText(root(main), "品牌");
		clickText(root(main), "华工");
		clickText(page(main), "北京华工机械有限公司");
		Activity company = next();
		assertTrue(company instanceof CompanyDetailActivity);
		// The company page receives the member id as a String extra. Member 2 is the company's
		// account.
		assertEquals("2", company.getIntent().getStringExtra("userMemberID"));
	}

	@Test
	public void secondHandListsNewestFirstAndOpensTheDetailPage() throws Exception {
		MainActivity main = launch();
		offline();
		clickText(root(main), "二手");
		waitForText(page(main), "网络连接失败");
		online();
		clickText(page(main), "重新加载");
		// Second-hand reloads after the failure. A smaller window y means the row is higher, so
		// the newest item must lie above the older one.
		View newest = waitForText(root(main), "旧电焊机转让");
		assertTrue(y(newest) < y(findText(root(main), "二手CA6140车床")));
		click(newest);
		assertTrue(top(main) instanceof WebViewActivity);
		// The detail page is a web page of the server, with the item's id in the query.
		assertEquals(server.baseUrl() + "clientInterface/html5/used/usedDetail.jsp?id=4",
				shadowOf(web(main)).getLastLoadedUrl());
	}

	@Test
	public void secondHandPagesAndKeepsTheListUntilRefreshed() throws Exception {
		// Twenty new records plus the samples fill more than one page. The first page shows the
		// newest insert, and after scrolling to its end no sample row is shown.
		for (int i = 1; i <= 20; i++)
			server.store.insert("secondHands", new JSONObject().put("name", "二手货" + i));
		MainActivity main = launch();
		clickText(root(main), "二手");
		final ListView list = (ListView) page(main).findViewById(R.id.list);
		waitForText(list, "二手货20");
		showLast(list);
		assertNoText(list, "二手空压机");
		clickText(list, "查看更多");
		// Rows that load more are added below, so every poll scrolls to the end again before it
		// looks for the oldest sample.
		waitFor("older", new Callable<Boolean>() {
			public Boolean call() {
				showLast(list);
				return findText(list, "二手CA6140车床") != null;
			}
		});
		// The link to load more is gone once the last page has arrived.
		assertNoText(list, "查看更多");

		// opened again it shows the list it kept; a pull asks anew
		back(main);
		// The removed record is the one the refresh must drop: the list kept on reopening still
		// shows "二手货20", and the pulled list no longer does.
		server.store.list("secondHands").remove(server.store.find("secondHands", 24));
		clickText(root(main), "二手");
		View again = page(main).findViewById(R.id.list);
		waitForText(again, "二手货20");
		pull(again);
		waitForText(again, "二手货19");
		assertNoText(again, "二手货20");
	}

	@Test
	public void webPagesLoadTheirLinkAndDialPhoneLinks() {
		MainActivity main = launch();
		// Icon 1 of the home page's first window opens the web page inside the tab.
		window(main, 1);
		assertTrue(top(main) instanceof WebViewActivity);
		WebView web = web(main);
		assertEquals(server.baseUrl() + "clientInterface/page/about.html",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// A wtai link is not loaded. It becomes a dial intent with a tel: URI for the same number.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wtai://wp/mc;13800000002");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		// a video link with no player installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "v/a.mp4");
		waitForToast("没有可以播放视频的应用");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// Robolectric's WebView takes no frame from its layout: give it the measured one
		web.setRight(web.getMeasuredWidth());
		web.setBottom(web.getMeasuredHeight());
		View decor = root(main); // a swipe from the left edge to the right
		// A swipe from the left edge over the web page must not open the sliding menu.
		drag(decor, 20, decor.getHeight() / 2f, decor.getWidth() - 20, decor.getHeight() / 2f);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// the news page's advert opens its link in WebActivity
		back(main);
		clickText(root(main), "新闻");
		clickText(root(main), "2014中国国际机床展览会在京开幕");
		final Activity news = next();
		// The banner becomes visible only after the advert data has arrived, so it is polled
		// before the click.
		waitFor("advert", new Callable<Boolean>() {
			public Boolean call() {
				return news.findViewById(R.id.banner).getVisibility() == View.VISIBLE;
			}
		});
		click(news.findViewById(R.id.banner));
		Activity ad = next();
		assertTrue(ad instanceof WebActivity);
		// WebActivity shows the advert's name in its top bar and loads its link with JavaScript
		// on.
		waitForText(ad.findViewById(R.id.topbar), "春季工业品展销会");
		web = (WebView) ad.findViewById(R.id.myWebView);
		assertEquals(server.baseUrl() + "clientInterface/page/ad1.html",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void shakeStrongerThanTheThresholdVibratesAndShowsResults() {
		MainActivity main = launch();
		Sensor accelerometer = accelerometer(main);
		window(main, 2);
		// A force of 15 along x must not trigger the search, and 25 must, so the app's threshold
		// lies between the two. z stays at 9.8 in both readings.
		shake(main, accelerometer, 15);
		assertFalse(top(main) instanceof ShakeListActivity);
		shake(main, accelerometer, 25);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// A shake that triggers vibrates the device for 200 ms and opens the results in the tab.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertTrue(top(main) instanceof ShakeListActivity);
		waitForText(page(main).findViewById(R.id.topbar), "摇一摇");
		final ViewGroup list = (ViewGroup) page(main).findViewById(R.id.listview);
		// The sample data gives three results. The polling waits until the list has three child
		// rows.
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
	}

	@Test
	public void shakeResultsOpenTheGoodsOrShowNone() throws Exception {
		// retainAll keeps only goods record 1, so the shake can find nothing but that item.
		server.store.list("goods").retainAll(Arrays.asList(server.store.find("goods", 1)));
		MainActivity main = launch();
		Sensor accelerometer = accelerometer(main);
		window(main, 2);
		shake(main, accelerometer, 25);
		clickText(page(main), "CK6140数控车床");
		Activity sell = next();
		assertTrue(sell instanceof SellInfoActivity);
		waitForText(root(sell), "CK6140数控车床");

		// With no goods, a shake shows the empty text. Offline, it shows the failure text instead.
		server.store.list("goods").clear();
		back(main);
		shake(main, accelerometer, 25);
		waitForText(page(main), "暂无数据");
		back(main);
		offline();
		shake(main, accelerometer, 25);
		waitForText(page(main), "网络连接失败");
		online();
	}

	@Test
	public void photoAlbumShowsTwoColumnsKeepingShapesAndZoomsTheTappedPhoto() {
		MainActivity main = launch();
		window(main, 3);
		// The five sample photos fill the left column with three and the right column with two.
		final ViewGroup left = column(main, 0), right = column(main, 1);
		waitFor("photos", new Callable<Boolean>() {
			public Boolean call() {
				return left.getChildCount() == 3 && right.getChildCount() == 2;
			}
		});
		View tall = left.getChildAt(0).findViewById(R.id.image); // photo 5: 300 x 450
		// Photo 5 is 300 x 450, so the height must be 3/2 of the width. The tolerance of 1 covers
		// integer rounding.
		assertEquals(tall.getWidth() * 3 / 2, tall.getHeight(), 1);
		View wide = right.getChildAt(1).findViewById(R.id.image); // photo 2: 300 x 200
		assertEquals(wide.getWidth() * 2 / 3, wide.getHeight(), 1);

		// The first photo of the right column is the album's second, so the zoom view opens at
		// position 2 of 5.
		click(right.getChildAt(0)); // photo 4
		Activity zoom = next();
		assertTrue(zoom instanceof ZoomImagesActivity);
		waitForText(zoom.findViewById(R.id.position), "2");
		waitForText(zoom.findViewById(R.id.sum), "5");
	}

	@Test
	public void photoAlbumPagesRefreshesAndKeepsItsFirstPage() throws Exception {
		// Twenty photos in album 1 plus the five samples make the first page 20 and the full album
		// 25.
		for (int i = 1; i <= 20; i++)
			server.store.insert("photos", new JSONObject().put("albumID", "1")
					.put("smallPhotoUrl", "images/n" + i + ".png"));
		MainActivity main = launch();
		window(main, 3);
		waitFor("first page", photos(main, 20));
		clickText(page(main), "查看更多");
		waitFor("older photos", photos(main, 25));
		assertNoText(page(main), "查看更多");

		// opened again it shows the first 20 it kept, without asking; a pull asks anew
		Handler real = swap("getAlbumsByID", down());
		back(main);
		window(main, 3);
		waitFor("kept photos", photos(main, 20));
		// The real handler comes back before the pull, because a pull always asks the server.
		swap("getAlbumsByID", real);
		server.store.insert("photos", new JSONObject().put("albumID", "1")
				.put("smallPhotoUrl", "images/n21.png"));
		pull(page(main).findViewById(R.id.list));
		waitFor("new photo", photos(main, 21));
		offline();
		pull(page(main).findViewById(R.id.list));
		// A failed pull reports a toast here, not a failure page.
		waitForToast("网络错误");
		online();
	}

	/**
	 * The root view of the fragment on top of the current tab's stack.
	 */
	private static View page(MainActivity main) {
		return top(main).getView();
	}

	/** The top bar's back button of the current page. */
	private static void back(MainActivity main) {
		click(page(main).findViewById(R.id.f_topbar_button1));
	}

	/** The brand grid under a category caption. */
	private static View grid(MainActivity main, String caption) {
		// The grid is the view right after the caption in the caption's parent.
		View c = waitForText(page(main), caption);
		ViewGroup holder = (ViewGroup) c.getParent();
		return holder.getChildAt(holder.indexOfChild(c) + 1);
	}

	/** Taps icon i of the home page's first window (附近, 网页, 摇一摇, 相册). */
	private static void window(MainActivity main, int i) {
		// The icons sit in winContainer, found beside the caption "附近". The longer idle lets the
		// opened page make its first request.
		View title = waitForText(root(main), "附近");
		click(((ViewGroup) ((View) title.getParent()).findViewById(R.id.winContainer))
				.getChildAt(i));
		idle(300);
	}

	private static WebView web(MainActivity main) {
		return (WebView) page(main).findViewById(R.id.myWebView);
	}

	/** Gives the device an accelerometer. */
	private static Sensor accelerometer(MainActivity main) {
		// ShadowSensorManager only offers this sensor once it has been added. It must be added
		// before the shake page opens and registers its listener.
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
		return s;
	}

	/** One accelerometer reading with that force along x, as the device sends it. */
	private static void shake(MainActivity main, Sensor accelerometer, float x) {
		// The timestamp comes from elapsedRealtimeNanos, in the same units the platform stamps
		// real sensor events with.
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { x, 0, 9.8f })
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		idle(300);
	}

	/** Column i of the photo waterfall. */
	private static ViewGroup column(MainActivity main, int i) {
		// The path follows the waterfall's layout: the list's content, then its second child, then
		// that child's first child, which holds the two columns.
		ViewGroup content = (ViewGroup) ((ViewGroup) page(main).findViewById(R.id.list)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getChildAt(i);
	}

	/** Whether the waterfall shows n photos. */
	private static Callable<Boolean> photos(final MainActivity main, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The photo count is the sum of both columns' children, because the photos are
				// spread over the two.
				return column(main, 0).getChildCount() + column(main, 1).getChildCount() == n;
			}
		};
	}

	/** The stand-in's image of that name and shape. */
	private static StubServer.Png png(final String name, final int w, final int h) {
		// Returns the server's image of that name with the given width and height, built by
		// StubServer.png.
		return new StubServer.Png() {
			public byte[] handle(Req r) throws Exception {
				return StubServer.png(name, w, h);
			}
		};
	}
}
