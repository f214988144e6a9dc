/*
 * Drives the category screens: the supply tab's "分类" button, the second and third category levels
 * behind it, and the supply and demand category modulars on the home page. Each test checks which
 * activity or fragment opens, the extras it gets, the rows and picture strip shown, and what a
 * pull refresh or a failed reply leaves on screen. Server behaviour is changed with swap, whose
 * return value is kept and swapped back so later steps run against the normal handler. The main
 * field carries one launched MainActivity between the helpers within a test; openThird clears it
 * so the next clickCataButton launches again.
 */
package com.valleren.industry885;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.industry885.activity.BuyInfoDetail;
import com.valleren.industry885.activity.DemandListActivity;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.Product3rdCataActivity;
import com.valleren.industry885.activity.ProductCataActivity;
import com.valleren.industry885.activity.ProductSecondCataActivity;
import com.valleren.industry885.activity.SellInfoActivity;
import com.valleren.industry885.activity.SupplyActivity;
import com.valleren.industry885.activity.SupplySamuluDetailFragment;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.Goods;
import com.valleren.stub.Handler;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The category browsers. */
@Config(qualifiers = "w360dp-h1600dp")
public class CategoryTest extends AppTesting {
	/**
	 * Set by clickCataButton on its first call and reused afterwards, so the app is launched and
	 * the supply list awaited only once until something resets it to null.
	 */
	private MainActivity main;

	@Before
	public void inTouchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void supplyCategoryButtonOpensTheSecondLevelOrToastsAFailure() throws Exception {
		// With the default store the button opens the second level, passing the three top-level
		// categories and the "分类" title as extras.
		clickCataButton();
		Intent intent = started(ProductSecondCataActivity.class);
		assertEquals("分类", intent.getStringExtra("modularName"));
		assertEquals(3, ((ArrayList<?>) intent.getSerializableExtra("cataData")).size());
		// The loading dialog must be closed again once the reply has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// swap returns the handler it replaces; it is restored below before the empty-store case.
		Handler real = swap("getGoodsCata", down());
		click(main.findViewById(R.id.f_topbar_button3));
		waitForToast("网络故障");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started());

		swap("getGoodsCata", real);
		// With no categories stored the reply succeeds but is empty, which toasts "暂无分类" instead
		// of opening a screen.
		server.store.list("goodsCatas").clear();
		click(main.findViewById(R.id.f_topbar_button3));
		waitForToast("暂无分类");
		assertNull(started());
	}

	@Test
	public void categoryScreenListsAllFirstRefreshesAndFiltersTheSupplyList() throws Exception {
		// Marking category 1 as having no children makes the button open the one-level
		// ProductCataActivity instead of the second level.
		server.store.find("goodsCatas", 1).put("isExistChild", 0);
		clickCataButton();
		Activity cata = next();
		assertTrue(cata instanceof ProductCataActivity);
		View list = cata.findViewById(R.id.list);
		// The "全部" row sits above the categories, compared by on-screen y position.
		assertTrue(y(waitForText(list, "全部")) < y(findText(list, "机械设备")));
		assertNotNull(findText(list, "电子电工"));
		// no connection: the refresh ends with a toast
		offline();
		pull(list);
		waitForToast("网络故障");
		online();
		// An empty parentCode makes this a top-level category, so the refresh must list it.
		server.store.insert("goodsCatas", new JSONObject().put("cataCode", "004")
				.put("cataName", "仪器仪表").put("parentCode", ""));
		pull(list);
		waitForText(list, "仪器仪表");
		// Exactly one "全部" after the refresh shows that its rows replace the old ones instead of
		// being appended.
		assertEquals(1, count(list, "全部"));

		// Choosing a category closes the screen, filters the supply list to it and shows its name
		// in the top bar.
		clickText(list, "五金工具");
		assertTrue(cata.isFinishing());
		View supply = main.findViewById(R.id.list);
		waitForNo(supply, "CK6140数控车床");
		waitForText(supply, "活动扳手12寸");
		assertNotNull(findText(main.findViewById(R.id.topbar), "五金工具"));
	}

	@Test
	public void secondLevelLeadsToTheThirdAndTheChoiceClosesTheChain() {
		clickCataButton();
		Activity second = next();
		View list = second.findViewById(R.id.list);
		waitForText(list, "全部");
		assertNotNull(findText(list, "泵阀"));
		assertNotNull(findText(list, "电动工具"));
		// The second level lists child categories only; this third-level name must not appear in
		// it.
		assertNoText(list, "数控车床");

		clickText(list, "机床");
		Activity third = next();
		assertTrue(third instanceof Product3rdCataActivity);
		clickText(third.findViewById(R.id.list), "铣床");
		assertTrue(third.isFinishing());
		// Choosing on the third level finishes both category screens, leaving the supply tab
		// filtered by the chosen category.
		assertTrue(second.isFinishing());
		View supply = main.findViewById(R.id.list);
		waitForNo(supply, "CK6140数控车床");
		waitForText(supply, "X6132万能铣床");
		assertNotNull(findText(main.findViewById(R.id.topbar), "铣床"));

		// a category without children is chosen at once
		clickCataButton();
		second = next();
		clickText(second.findViewById(R.id.list), "开关插座");
		assertTrue(second.isFinishing());
		waitForText(main.findViewById(R.id.topbar), "开关插座");
		// That category has no goods, so the supply list shows its empty view.
		waitForText(main.findViewById(R.id.loadView), "暂无数据");
	}

	@Test
	public void thirdLevelShowsGoodsRefreshesAndKeepsACache() throws Exception {
		// a reply without the child list
		Handler real = swap("getThirdGoodsCata", reply("{}"));
		Activity third = openThird();
		// A reply lacking the child list is treated as a failure and shows the retry view.
		waitForText(root(third), "网络连接失败");
		swap("getThirdGoodsCata", real);
		clickText(root(third), "重新加载");
		View list = third.findViewById(R.id.list);
		waitForText(list, "数控车床");
		assertTrue(y(findText(list, "全部")) < y(findText(list, "数控车床")));
		ViewGroup strip = strip(third);
		// Two pictures in the strip; the first opens the detail of goods 2.
		assertEquals(2, strip.getChildCount());
		click(strip.getChildAt(0));
		assertEquals(2, ((Goods) started(SellInfoActivity.class).getSerializableExtra("good"))
				.getId());

		// Parent code 001001 is 机床's, so the pulled third level must show this new child.
		server.store.insert("goodsCatas", new JSONObject().put("cataCode", "001001003")
				.put("cataName", "磨床").put("parentCode", "001001"));
		pull(third.findViewById(R.id.scroll));
		waitForText(list, "磨床");
		assertEquals(1, count(list, "全部"));

		// the next time the cached categories show while the server is down
		swap("getThirdGoodsCata", down());
		third = openThird();
		waitForText(third.findViewById(R.id.list), "磨床");
		assertEquals(2, strip(third).getChildCount());
		// The cached categories stand in for the failed request, so no retry view appears.
		assertNoText(root(third), "网络连接失败");
		// "全部" chooses the category itself
		clickText(third.findViewById(R.id.list), "全部");
		// The top bar shows the parent 机床, not "全部".
		waitForText(main.findViewById(R.id.topbar), "机床");
	}

	@Test
	public void supplyCategoryModularListsChildrenAndGoodsThatOpen() throws Exception {
		// A down server and a reply without the child list both leave the retry view; only the
		// restored handler fills the page.
		Handler real = swap("getThirdGoodsCata", down());
		main = launch();
		clickText(root(main), "供应分类");
		View page = top(main).getView();
		waitForText(page, "网络连接失败");
		// a reply without the child list
		swap("getThirdGoodsCata", reply("{}"));
		clickText(page, "重新加载");
		waitForText(page, "网络连接失败");
		swap("getThirdGoodsCata", real);
		clickText(page, "重新加载");
		waitForText(page, "泵阀");
		ViewGroup strip = strip(page);
		assertEquals(4, strip.getChildCount());
		// goods 4 (searchType 1) opens its page in the tab, goods 2 its detail
		click(strip.getChildAt(0));
		// That goods opens a detail fragment inside the tab; back returns to the category page.
		assertTrue(top(main) instanceof SupplySamuluDetailFragment);
		waitForText(top(main).getView(), "不锈钢闸阀DN50");
		main.onBackPressed();
		page = top(main).getView();
		waitForText(page, "泵阀");
		// The third picture is goods 2, which opens its own detail activity.
		click(strip(page).getChildAt(2));
		assertEquals(2, ((Goods) started(SellInfoActivity.class).getSerializableExtra("good"))
				.getId());

		// 机床's list set to 全部 with its own 分类 button does not stand in for 泵阀's
		clickText(page, "机床");
		click(top(main).getView().findViewById(R.id.f_topbar_button3));
		clickText(next().findViewById(R.id.list), "全部");
		waitForText(top(main).getView().findViewById(R.id.list), "活动扳手12寸");
		main.onBackPressed();
		page = top(main).getView();
		clickText(page, "泵阀");
		// Tapping 泵阀 afterwards must show 泵阀's goods, not the unfiltered list left by 机床's "全部".
		assertTrue(top(main) instanceof SupplyActivity);
		View list = top(main).getView().findViewById(R.id.list);
		waitForText(list, "IS80-65-160离心水泵");
		assertNotNull(findText(list, "不锈钢闸阀DN50"));
		assertNoText(list, "CK6140数控车床");
	}

	@Test
	public void demandCategoryModularListsChildrenAndBuyRequestsThatOpen() throws Exception {
		// a reply without the child list
		Handler real = swap("getThirdGoodsCata", reply("{}"));
		main = launch();
		clickText(root(main), "求购分类");
		View page = top(main).getView();
		waitForText(page, "网络连接失败");
		swap("getThirdGoodsCata", real);
		clickText(page, "重新加载");
		waitForText(page, "机床");
		ViewGroup strip = strip(page);
		assertEquals(3, strip.getChildCount()); // request 3 has no picture
		click(strip.getChildAt(0));
		Intent intent = started(BuyInfoDetail.class);
		assertEquals(4, ((BuyInfo) intent.getSerializableExtra("buyInfo")).getId());
		// Parent code 001 makes 量具 a child shown on this page; a single 机床 afterwards shows the
		// refresh replaced the rows.
		server.store.insert("goodsCatas", new JSONObject().put("cataCode", "001003")
				.put("cataName", "量具").put("parentCode", "001"));
		pull(page.findViewById(R.id.scroll));
		waitForText(page, "量具");
		assertEquals(1, count(page, "机床"));

		clickText(page, "泵阀");
		// A child category opens the buy requests filtered to it.
		assertTrue(top(main) instanceof DemandListActivity);
		View list = top(main).getView();
		waitForText(list, "求购离心水泵");
		assertNotNull(findText(list, "采购不锈钢阀门"));
		assertNoText(list, "求购数控车床两台");
	}

	/** Launches the app, opens the supply tab and taps its "分类" button. */
	private void clickCataButton() {
		if (main == null) {
			main = launch();
			tab(main, "供应");
			waitForText(main.findViewById(R.id.list), "CK6140数控车床");
		}
		click(main.findViewById(R.id.f_topbar_button3));
		idle(300);
	}

	/** The third level of 机床, reached from the supply tab. */
	private Activity openThird() {
		main = null;
		clickCataButton();
		clickText(next().findViewById(R.id.list), "机床");
		// The activity started by tapping 机床 on the second level.
		return next();
	}

	/** The row of pictures of a category screen. */
	private static ViewGroup strip(Object screen) {
		// Activities and views share no type declaring findViewById, so the screen is cast to
		// whichever it is.
		View images = screen instanceof Activity ? ((Activity) screen).findViewById(R.id.images)
				: ((View) screen).findViewById(R.id.images);
		// The pictures are the children of the first child inside the images container.
		return (ViewGroup) ((ViewGroup) images).getChildAt(0);
	}

	/** How many shown TextViews under root have exactly this text. */
	private static int count(View root, String text) {
		// A TextView counts when its own visibility is VISIBLE and its text equals the argument
		// exactly; for example a list with one "全部" row gives 1.
		int n = root.getVisibility() == View.VISIBLE && root instanceof TextView
				&& ((TextView) root).getText().toString().equals(text) ? 1 : 0;
		// Children of any ViewGroup are added recursively; a non-group node ends the loop at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			n += count(((ViewGroup) root).getChildAt(i), text);
		return n;
	}
}
