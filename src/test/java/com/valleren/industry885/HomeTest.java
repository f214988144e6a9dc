package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.industry885.activity.BiteHomeActivity;
import com.valleren.industry885.activity.CompanyActivity;
import com.valleren.industry885.activity.CreateRecruitInfoActivity;
import com.valleren.industry885.activity.ExhibitionListActivity;
import com.valleren.industry885.activity.LeaveMessageAct;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.WebViewActivity;
import com.valleren.industry885.reg.DroidRegMain;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.widget.BannerView;
import com.valleren.stub.Handler;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home page, the top bar, the loading view and the page templates. */
public class HomeTest extends AppTesting {

	/**
	 * The home page is built from its template, so the container's children come in template
	 * order: banner, grid, then the two windows.
	 */
	@Test
	public void homeShowsBannerGridAndWindowsInTemplateOrder() {
		MainActivity main = launch();
		assertTrue(top(main) instanceof BiteHomeActivity);
		View home = top(main).getView();
		// a nav tab: titled with the app name, no back button
		assertNotNull(findText(home.findViewById(R.id.topbar), "行业门户"));
		assertNoText(home.findViewById(R.id.topbar), "返回");

		ViewGroup container = (ViewGroup) home.findViewById(R.id.container);
		// Four children exactly. The indexes 0 to 3 used below depend on this order.
		assertEquals(4, container.getChildCount());
		BannerView banner = (BannerView) container.getChildAt(0);
		// Sizes go through formatScaleToPx, so they follow the screen density rather than fixed
		// pixels.
		assertEquals(CommonUtil.formatScaleToPx(main, 130), banner.getHeight());
		assertEquals(CommonUtil.formatScaleToPx(main, 320), banner.getWidth());

		GridView grid = (GridView) container.getChildAt(1);
		assertEquals(4, grid.getNumColumns());
		assertEquals(8, grid.getCount());
		TextView cell = findText(grid, "企业黄页");
		assertEquals(Color.rgb(0x33, 0x33, 0x33), cell.getCurrentTextColor());
		assertNotNull(findText(grid, "个人中心"));

		// window type 1: one icon per win, titled with its first modular in white on the left
		View win1 = container.getChildAt(2);
		TextView title1 = (TextView) win1.findViewById(R.id.winTitle);
		assertEquals("附近", title1.getText().toString());
		assertEquals(Color.WHITE, title1.getCurrentTextColor());
		// The mask keeps only the horizontal bits, since the gravity also holds vertical ones.
		assertEquals(Gravity.LEFT, title1.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		RelativeLayout icons = (RelativeLayout) win1.findViewById(R.id.winContainer);
		assertEquals(4, icons.getChildCount());
		assertEquals(CommonUtil.formatScaleToPx(main, 160), icons.getChildAt(0).getWidth());
		// the third icon sits below the second, at the left of the second
		assertEquals(icons.getChildAt(1).getBottom(), icons.getChildAt(2).getTop());
		assertEquals(icons.getChildAt(1).getLeft(), icons.getChildAt(2).getLeft());

		// window type 2: a grid of the next four modulars, centred blue title
		View win2 = container.getChildAt(3);
		TextView title2 = (TextView) win2.findViewById(R.id.winTitle);
		assertEquals("行业企业", title2.getText().toString());
		assertEquals(Color.rgb(0x1e, 0x88, 0xe5), title2.getCurrentTextColor());
		assertEquals(Gravity.CENTER_HORIZONTAL,
				title2.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		View winGrid = win2.findViewById(R.id.winContainer);
		for (String name : new String[] { "企业橱窗", "最新供应", "展会" })
			assertNotNull(name, findText(winGrid, name));
	}

	@Test
	public void gridWindowIconAndWindowGridOpenTheirModulars() {
		MainActivity main = launch();
		clickText(top(main).getView(), "企业黄页");
		assertTrue(top(main) instanceof CompanyActivity);
		waitForText(top(main).getView().findViewById(R.id.topbar), "企业黄页");
		// Each check goes back before the next, and idle lets the pop of the tab's stack settle
		// before the top page is looked up again.
		main.onBackPressed();
		idle(100);

		// the second icon of the first window: the web page modular
		ViewGroup icons = (ViewGroup) top(main).getView().findViewById(R.id.winContainer);
		click(icons.getChildAt(1));
		assertTrue(top(main) instanceof WebViewActivity);
		assertNotNull(findText(top(main).getView(), "网页"));
		main.onBackPressed();
		idle(100);

		clickText(((ViewGroup) top(main).getView().findViewById(R.id.container)).getChildAt(3),
				"展会");
		assertTrue(top(main) instanceof ExhibitionListActivity);
		main.onBackPressed();
		idle(100);

		// the user centre needs a member
		clickText(top(main).getView(), "个人中心");
		// The login screen is started while the tab itself stays on the home page.
		started(LoginActivity.class);
		assertTrue(top(main) instanceof BiteHomeActivity);
	}

	@Test
	public void bannerShowsAdvertsTurnsAndOpensTheLink() {
		MainActivity main = launch();
		BannerView banner = (BannerView) ((ViewGroup) top(main).getView().findViewById(
				R.id.container)).getChildAt(0);
		assertNotNull(findText(banner, "春季工业品展销会"));
		assertNotNull(findText(banner, "1/3"));
		ViewPager pager = (ViewPager) banner.findViewById(R.id.bannerPager);
		click(pager.getChildAt(0));
		assertTrue(top(main) instanceof WebViewActivity);
		assertNotNull(findText(top(main).getView(), "春季工业品展销会"));
		WebView web = (WebView) top(main).getView().findViewById(R.id.myWebView);
		// The advert's link is loaded relative to the server's base address.
		assertEquals(server.baseUrl() + "clientInterface/page/ad1.html",
				shadowOf(web).getLastLoadedUrl());
		main.onBackPressed();
		idle(100);

		// page style 1 turns to the next advert every few seconds
		banner = (BannerView) ((ViewGroup) top(main).getView().findViewById(R.id.container))
				.getChildAt(0);
		// This advances the main looper's clock by 4 s so the turn timer fires. The count moves
		// from 1/3 to 2/3, which is one turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNotNull(findText(banner, "机床配件限时特惠"));
		assertNotNull(findText(banner, "2/3"));

		// a list screen whose template shows the ad puts the sub adverts over its list
		clickText(top(main).getView(), "企业黄页");
		waitForText(top(main).getView(), "优质供应商推荐");
	}

	@Test
	public void topBarBackButtonAndRightButton() {
		MainActivity main = launch();
		// a page in a tab: its back button pops the tab's stack
		clickText(top(main).getView(), "企业黄页");
		clickText(top(main).getView().findViewById(R.id.topbar), "返回");
		assertTrue(top(main) instanceof BiteHomeActivity);

		// a tab's own page has no back button
		tab(main, "供应");
		assertNoText(top(main).getView().findViewById(R.id.topbar), "返回");

		// an activity without a fragment manager: back finishes it
		tab(main, "更多");
		clickText(top(main).getView(), "客服中心");
		// The leave-message screen is a separate activity, so it is taken from the started intents
		// and not from the tab.
		Activity leave = next();
		assertTrue(leave instanceof LeaveMessageAct);
		clickText(leave.findViewById(R.id.topbar), "返回");
		assertTrue(leave.isFinishing());

		// LoginActivity's own top bar: back closes it, "注册" opens the registration
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View bar = login.findViewById(R.id.topbar);
		assertNotNull(findText(bar, "登录"));
		clickText(bar, "返回");
		assertTrue(login.isFinishing());
		// A fresh instance is needed because the first one is already finishing.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(login.findViewById(R.id.topbar), "注册");
		assertEquals(DroidRegMain.class, next().getClass());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loadViewShowsLoadingNoNetworkRetryAndNoData() throws Exception {
		MainActivity main = launch();
		// swap returns the handler it replaces, so the working one can be put back before the
		// retry.
		Handler real = swap("getExhibitionList", down());
		View win2 = ((ViewGroup) top(main).getView().findViewById(R.id.container)).getChildAt(3);
		clickText(win2, "展会");
		View page = top(main).getView();
		waitForText(page, "网络连接失败");
		swap("getExhibitionList", real);

		// the retry button shows the loading state, then the list
		findText(page, "重新加载").performClick();
		// This is checked straight after the click, before the looper runs the reply.
		assertNotNull(findText(page, "正在加载"));
		waitForText(page, "中国国际机床展览会");
		assertEquals(View.GONE, page.findViewById(R.id.loadView).getVisibility());
		main.onBackPressed();
		idle(100);

		// no exhibitions at all: the no-data view
		server.store.list("exhibitions").clear();
		win2 = ((ViewGroup) top(main).getView().findViewById(R.id.container)).getChildAt(3);
		clickText(win2, "展会");
		waitForText(top(main).getView(), "暂无数据");

		// a prompt with its own button: a company without recruitments
		login("company", "123456");
		idle(100);
		// This is cleared after login, so the company's recruit list comes back empty and the
		// prompt shows its own button.
		server.store.list("recruits").clear();
		tab(main, "更多");
		clickText(top(main).getView(), "个人中心");
		clickText(top(main).getView(), "人才管理");
		View load = top(main).getView().findViewById(R.id.loadView);
		waitForText(load, "暂时没有招聘信息");
		TextView button = (TextView) load.findViewById(R.id.load_button);
		assertEquals("发布", button.getText().toString());
		click(button);
		assertEquals(CreateRecruitInfoActivity.class, next().getClass());
	}
}
