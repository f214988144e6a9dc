/*
 * A Fragment that shows a paged list of supply goods from HttpApi, with an optional ad banner
 * above the list and, for one type value, region and category filter menus. onCreateView calls
 * initData to read the arguments and the page config, then initView to build the top bar, the
 * filters and the list. The list starts from a cached file when one exists, and the first page is
 * requested only when no cached item was found. Every network callback parses JSON into model
 * objects and posts a numbered message to the single Handler, which changes myData, the adapter
 * and the loading view. Refresh, load-more, the filter menus and the category broadcast all lead
 * to upData or getHistory, which share cataCode and zoneCode as request filters.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.framework.widget.XListView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.SellInfoAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.Advert;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.ZoneInfo;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BannerView;
import com.valleren.industry885.widget.GoodsCataMenu;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;
import com.valleren.industry885.widget.ZoneMenu;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 供应界面
 */
public class SupplyActivity extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Cache file name; the file lives under CACHE_DIR/appID/typeID/, and getFromLocal and
	 * saveToLocal must build the same path.
	 */
	private static final String SUPPLY_LIST = "supply_list.tx";
	private String typeID;
	private String childType;
	private String modularName;
	/**
	 * Comes from the arguments and is sent with every getAllSells request; when it is 3, initView
	 * also shows the filter bar.
	 */
	private int type;
	private HttpApi api;
	private LoadView view_loading; // 首先加载的界面
	private ArrayList<Goods> myData; // 存放供应列表实体数据
	private SellInfoAdapter adapter; // 供应信息
	private Activity context;
	/**
	 * Set in onDestroy; the handler drops every message once this is true, so replies that arrive
	 * late never touch the released views.
	 */
	private boolean isDestroy = false;
	private boolean isNav = false;

	private XListView listView; // 列表
	private TopBar topbar; // 供应导航栏

	/**
	 * Refreshed from the last item's id before each load-more; when the list is empty it keeps its
	 * previous value, which starts at 0.
	 */
	private int lastID = 0; // 供应最后一条信息的ID
	/**
	 * Page size, and also the test for a last page: a reply with fewer items than this turns
	 * pull-to-load off.
	 */
	private int rowNum = 20; // 供应加载的信息条数

	private IndexData indexData;
	private ArrayList<Advert> adList;
	private String appID;
	private IndustryApplication application;
	private View view;

	// 模板配置
	private PageConfig config;
	private int pageStyle;
	private int pageStatus;
	private int listStyle;
	private TopBarUtil util;
	private LXProgressDialog pd;
	private ArrayList<GoodsCata> cata;

	private BannerView banner;
	private LinearLayout mid_linear;
	private RelativeLayout sortLayout;
	private TextView regionText, categoryText;
	private ZoneMenu zoneMenu;
	private GoodsCataMenu cataMenu;
	private View menu_bg;
	/**
	 * "0" is the default region code, and only lists fetched with "0" here and in cataCode are
	 * cached; a ZoneMenu choice replaces it.
	 */
	private String zoneCode = "0";
	/**
	 * Starts from the arguments, or "0" when they give none; it is later replaced by GoodsCataMenu
	 * or by a CataReceiver broadcast.
	 */
	private String cataCode; // 供应分类代码
	private CataReceiver receiver;

	@Override
	public void onDestroy() {
		// The receiver is removed first, so no broadcast can start a new request; the flag then
		// makes the handler ignore replies already on their way.
		unregisterIntentReceivers();
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		// initData must run first: initView reads config and modularName, and initListView needs
		// appID, typeID and cataCode for the cache path.
		initData();
		initView();
		return view;
	}

	private void initData() {
		context = getActivity();
		// Uses context, so context has to be assigned on the line above before registration.
		registerIntentReceivers();
		Bundle bundle = getArguments(); // 得到Bundle
		modularName = bundle.getString("modularName");
		type = getArguments().getInt("type");
		L.d("Supply", "type = " + type);
		typeID = getArguments().getString("typeID");
		childType = getArguments().getString("childType");
		cataCode = getArguments().getString("cataCode");
		// An empty code becomes "0", so the later cataCode.equals calls have a value to work on
		// and the cache can be read.
		if (StrUtil.isEmpty(cataCode))
			cataCode = "0";
		isNav = bundle.getBoolean("isNav");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();// 获取APPID
		api = new HttpApi(appID);
		indexData = application.getMainData();
		// initBanner calls size() on this list, so the main data must already be loaded in the
		// application.
		adList = indexData.getSubAdList();

		config = new PageConfigParser(context, "layout/SupplyLayout.xml")
				.parser();
		pageStyle = config.getAd().getType(); // 配置的图片切换类型
		pageStatus = config.getAd().getShow();
		listStyle = config.getBlock().getShowType();
	}

	private void initBanner() {
		// A banner appears only when the config show flag is 1 and there is at least one ad; it
		// becomes a list header, which is why onItemClick subtracts the header count.
		if (pageStatus == 1 && adList.size() > 0) {
			banner = new BannerView(context, adList, pageStyle);
			banner.show();
			listView.addHeaderView(banner);
		}
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView); // 加载界面

		if (StrUtil.isEmpty(modularName)) {
			modularName = "供应";
		}

		int backItem = config.getNavi().getBackItem();
		// This local variable hides the field, so the checks below use this.type to reach the
		// request type.
		int type = config.getNavi().getType();
		util = new TopBarUtil(isNav, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, type);
		util.showConfig(); // 配置导航栏
		// The third top-bar button loads the first-level categories through showCata.
		util.showButton3("分类", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCata();
			}
		});

		// Only type 3 gets the filter bar shown and its listeners set; every other value,
		// including 18, skips initFilterView.
		if (this.type == 18) {

		} else {
			if (this.type == 3) {
				initFilterView();
			}
		}

		initListView();

		// initListView has just filled myData with the cache or an empty list, so a cached list is
		// shown without sending a request on open.
		if (myData == null || myData.size() == 0) {
			upData();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh requests the first page again, and the handler replaces myData with
		// the result.
		upData();
	}

	@Override
	public void onLoadMore() {
		// Loading more appends the page that getHistory requests with the current lastID.
		getHistory();
	}

	private void initListView() {

		listView = (XListView) view.findViewById(R.id.list); // 产生列表
		initBanner();
		// Cached data is shown at once and the loading view is closed; fewer than rowNum cached
		// items disables load-more. The cache holds the unfiltered list only.
		myData = cataCode.equals("0") ? getFromLocal(SUPPLY_LIST) : null;
		if (myData == null) {
			myData = new ArrayList<Goods>();
		} else {
			view_loading.close();
			if (myData.size() < rowNum)
				listView.setPullLoadEnable(false);
		}
		// The adapter is given rowNum and the current list; later replies swap the data through
		// setData and setCount.
		adapter = new SellInfoAdapter(context, myData, rowNum);
		listView.setAdapter(adapter, Constants.CACHE_DIR + appID
				+ "/" + typeID + "/"
				+ SUPPLY_LIST);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setDivider(null);
	}

	private void initFilterView() {
		mid_linear = (LinearLayout) view.findViewById(R.id.mid_linear);
		// Cell "one" opens the region menu and cell "two" opens the category menu through onClick,
		// while the sort cell "three" is hidden; both menus share the dark background view.
		mid_linear.setVisibility(View.VISIBLE);
		((RelativeLayout) view.findViewById(R.id.one)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.two)).setOnClickListener(this);
		sortLayout = (RelativeLayout) view.findViewById(R.id.three);
		sortLayout.setVisibility(View.GONE);

		regionText = (TextView) view.findViewById(R.id.distance);
		categoryText = (TextView) view.findViewById(R.id.category);
		menu_bg = view.findViewById(R.id.dark_bg);
		zoneMenu = new ZoneMenu(context, regionText, menu_bg);
		cataMenu = new GoodsCataMenu(context, categoryText, menu_bg);
		zoneMenu.setOnZoneSelectedListener(new ZoneMenu.OnZoneSelectedListener() {

			@Override
			public void onZoneSelected(ZoneInfo zone) {
				// A new region shows the loading view, stores the code and reloads the first page;
				// later load-more requests also keep using this code.
				view_loading.loading();
				zoneCode = zone.getZoneCode();
				upData();
			}
		});
		cataMenu.setOnCataSelectedListener(new GoodsCataMenu.OnCataSelectedListener() {

			@Override
			public void onCataSelected(GoodsCata cata) {
				view_loading.loading();
				// A picked category replaces cataCode the same way, so the reloaded list is
				// filtered and will not be cached.
				cataCode = cata.getCataCode();
				upData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only cells one and two get this listener, and only in initFilterView, where both menus
		// are created first.
		switch (v.getId()) {
		case R.id.one:
			zoneMenu.show();
			break;
		case R.id.two:
			cataMenu.show();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Goods> getFromLocal(String name) {
		// FileUtil.getFile returns the object that saveToLocal wrote; a null result makes
		// initListView start with an empty list.
		return (ArrayList<Goods>) FileUtil.getFile(Constants.CACHE_DIR
				+ appID + "/" + typeID + "/" + name);
	}

	private void saveToLocal(ArrayList<Goods> infoList, String name) {
		// 将信息存入sd卡缓存
		try {
			// A failed write is only printed, and the list on screen stays as it is.
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + typeID
					+ "/", name, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upData() { // 供应刷新

		// The first-page request differs from getHistory only in its second and third arguments:
		// -1 and 0 here, 1 and lastID there.
		api.getAllSells(rowNum, -1, 0, type, childType, cataCode, zoneCode,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						T.shortT(context, "未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String result) {
						String goodlist = "";
						Message msg;
						ArrayList<Goods> listSell = new ArrayList<Goods>();
						try {
							// A reply that StrUtil reports as an HTTP exception is handled like a
							// network failure (1003).
							if (StrUtil.isHttpException(result)) {
								handler.sendEmptyMessage(1003);
								return;
							}
							JSONObject jObject = new JSONObject(result);
							// Without this key goodlist stays "", the else branch runs,
							// optJSONArray gives null, and jArray.length() throws; the catch then
							// sends 1003.
							if (jObject.has("goodsAllList")) { // 判断是否包含goodsAllList
								goodlist = jObject.optString("goodsAllList");
							}
							// A "none" value or an empty array means no supply data and leads to the
							// no-data view; otherwise the array is parsed into Goods.
							if (goodlist.equals("none") || goodlist.equals("[]")) { // 如果为空
								handler.sendEmptyMessage(1002);
							} else {
								JSONArray jArray = jObject
										.optJSONArray("goodsAllList");
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject goodsObject = jArray.optJSONObject(i);
									listSell.add(new Goods(goodsObject));
								}
								msg = new Message();
								msg.obj = listSell;
								msg.what = 1001; // 显示供应信息标识
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(1003); // 网络错误标识
						}

					}
				});

	}

	private void showCata() { // 取一级分类，由1007打开分类页
		// A new dialog is made on each call; the handler's 1007 and 1008 cases dismiss it.
		pd = new LXProgressDialog(context, "正在加载……");
		pd.show();
		api.getGoodsCata(100, -1, 0, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onComplete(String result) {
				ArrayList<GoodsCata> list = new ArrayList<GoodsCata>();
				try {
					// 没有分类时为"none"
					JSONArray jArray = new JSONObject(result).optJSONArray("goodsCataList");
					// When goodsCataList is the string "none", optJSONArray gives null, so the
					// loop adds nothing and 1007 carries an empty list that leads to the "暂无分类"
					// toast.
					for (int i = 0; jArray != null && i < jArray.length(); i++)
						list.add(new GoodsCata(jArray.getJSONObject(i)));
					handler.sendMessage(handler.obtainMessage(1007, list));
				} catch (Exception e) {
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}

	private void getHistory() { // 供应加载更多

		if (myData != null && myData.size() > 0)
			lastID = (int) myData.get(myData.size() - 1).getId(); // 得到列表中最后一个ID

		api.getAllSells(rowNum, 1, lastID, type, childType, cataCode, zoneCode,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						T.shortT(context, "未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String result) {
						Message msg;
						String goodlist = "";
						ArrayList<Goods> listSell = new ArrayList<Goods>();
						try {
							if (StrUtil.isHttpException(result)) {
								handler.sendEmptyMessage(1003);
								return;
							}
							JSONObject jObject = new JSONObject(result);
							if (jObject.has("goodsAllList")) {
								goodlist = jObject.optString("goodsAllList");
							}
							// An empty page still posts 1004 with an empty list; the handler then
							// turns load-more off and shows "没有更多信息".
							if (goodlist.equals("none") || goodlist.equals("[]")) { // 如果为空
								msg = new Message();
								msg.obj = listSell;
								msg.what = 1004; // 更新供应列表显示标示
								handler.sendMessage(msg);
							} else {
								JSONArray jArray = jObject
										.optJSONArray("goodsAllList");
								// Each array element becomes one Goods, in the order the server
								// sent them.
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject goodsObject = jArray.optJSONObject(i);
									listSell.add(new Goods(goodsObject));
								}
								msg = new Message();
								msg.obj = listSell;
								msg.what = 1004; // 更新供应列表显示标示
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(1003); // 网络错误标识
						}
					}
				});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs there and not on the network callback thread.
	 */
	private Handler handler = new Handler() { // HANDLER执行产生界面任务
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The cast happens before the switch for every message; only cases 1001 and 1004 use
			// it as goods, and 1003 and 1008 carry no object.
			ArrayList<Goods> listSell = (ArrayList<Goods>) msg.obj;
			if (isDestroy)
				return;
			switch (msg.what) {
			case 1001:
				// A null or empty result keeps the previous myData; upData sends 1002 for an empty
				// list, so normally a list arrives here.
				if (listSell != null && listSell.size() > 0) {
					myData = listSell;
					// Only the unfiltered list (category and zone "0") is written to the cache
					// file, so a filtered result never replaces the default list read back at
					// startup.
					if (cataCode.equals("0") && zoneCode.equals("0")) {
						saveToLocal(myData, SUPPLY_LIST);
					}
				}
				// For example, 12 items are fewer than 20, so pull-to-load goes off; exactly 20
				// turns it back on.
				if (myData.size() < rowNum)
					listView.setPullLoadEnable(false);
				else
					listView.setPullLoadEnable(true);
				// The count is capped at one page: a list of 25 shows 20, and a list of 12 shows
				// 12.
				adapter.setCount(myData.size() > rowNum ? rowNum : myData
						.size());
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.close();
				listView.stopRefresh();
				listView.setRefreshTime();
				break;
			case 1002:
				listView.stopRefresh();
				listView.setRefreshTime();
				// A new empty list replaces the old items, so the adapter and later load-more
				// calls see nothing.
				myData = new ArrayList<Goods>();
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.showNodataView();
				break;
			case 1003:
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime();
				// With nothing on screen, the full no-network view appears and offers a retry that
				// reloads the first page; otherwise only a toast shows and the old list stays.
				if (myData == null || myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view_loading.loading();
							upData();
						}
					});
				} else {
					T.shortT(context, context.getResources().getString(
							R.string.nonetwork));
				}

				break;

			case 1004:
				// Appending raises the count: 20 items plus a page of 7 gives 27, and because 7 is
				// fewer than 20, load-more then goes off.
				if (listSell != null && listSell.size() > 0) {
					if (myData == null)
						myData = new ArrayList<Goods>();
					myData.addAll(listSell);
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
					if (listSell.size() < rowNum) {
						listView.setPullLoadEnable(false);
					}
				} else {
					listView.setPullLoadEnable(false);
					T.shortT(context, "没有更多信息");
				}
				view_loading.close();
				listView.stopLoadMore();
				break;
			case 1007:
				if (pd != null)
					pd.dismiss();
				cata = (ArrayList<GoodsCata>) msg.obj;
				if (cata != null && cata.size() > 0) {
					// Only the first category's isExistChild chooses the screen; note the two
					// activities receive the list under different extra keys, "cataData" and
					// "cata".
					if (cata.get(0).getIsExistChild() == 1) { // 有孩子节点
						Intent intent = new Intent();
						intent.setClass(context,
								ProductSecondCataActivity.class);
						intent.putExtra("modularName", "分类");
						intent.putExtra("cataData", cata);
						startActivity(intent);
					} else { // 没有孩子节点
						Intent intent = new Intent();
						intent.setClass(context, ProductCataActivity.class);
						intent.putExtra("modularName", "分类");
						intent.putExtra("cata", cata);
						startActivity(intent);
					}

				} else {
					T.shortT(context, "暂无分类");
				}
				break;

			case 1008:
				if (pd != null)
					pd.dismiss();
				T.shortT(context, context.getResources().getString(
						R.string.nonetwork));
				break;

			default:

				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are counted from the top of the list including headers; with the banner present,
		// position 1 maps to myData index 0.
		position = position - listView.getHeaderViewsCount();
		Goods goods = myData.get(position);
		// searchType 1 opens the detail fragment with the id and the goods, 2 opens it with only
		// the search URL and only when that URL is not empty, and any other value opens
		// SellInfoActivity.
		if (goods.getSearchType() == 1) {
			Bundle bundle = new Bundle();
			bundle.putString("id", goods.getId() + "");
			bundle.putSerializable("goods", goods);
			Fragment f = new SupplySamuluDetailFragment();
			f.setArguments(bundle);
			FragmentUtil.startFragment(bundle, f, getFragmentManager());
		} else if (goods.getSearchType() == 2) {

			String url = goods.getSearchUrl();
			if (StrUtil.isNotEmpty(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("searchUrl", url);
				FragmentUtil.startFragment(bundle,
						new SupplySamuluDetailFragment(), getFragmentManager());
			}
		} else {
			Intent intent = new Intent(context, SellInfoActivity.class);
			intent.putExtra("good", myData.get(position));
			intent.putExtra("isMyself", false);
			context.startActivity(intent);
		}
	}
	
	private void registerIntentReceivers() {
		receiver = new CataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.showCataProAction");
		context.registerReceiver(receiver, filter);

	}

	private void unregisterIntentReceivers() {
		try {
			// Any exception from unregistering, such as a receiver that was never registered, is
			// ignored so onDestroy still sets the flag.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	class CataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.valleren.action.showCataProAction")) {
				String cataName = intent.getStringExtra("cateName");
				// The broadcast's "cateCode" becomes the filter for every later request; the title
				// shows the first part of the name as cut by StrUtil.subString with 8, and a
				// reload follows.
				cataCode = intent.getStringExtra("cateCode");
				topbar.setTitle(StrUtil.subString(cataName, 8));
				// The full loading view appears only when the list is empty; otherwise the old
				// items stay visible until the reply arrives.
				if (myData == null || myData.size() == 0)
					view_loading.loading();
				SupplyActivity.this.upData();
			}
		}
	}
}
