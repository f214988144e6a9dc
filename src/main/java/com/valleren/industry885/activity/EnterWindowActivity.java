/*
 * A fragment lists enterprise members for one case ID, filtered by zone, category and sort order,
 * with an optional ad banner as a list header. onCreateView reads the arguments and page config,
 * then builds the top bar, the filter menus and the list. The list is first filled from a file
 * cache whose path is built from appID, case ID and the three filter codes; a network refresh runs
 * only when that cache is missing or empty. Refresh (upData) and paging (getHistory) call the same
 * API with different cursor arguments. Their listeners parse the JSON and post messages to one
 * Handler, which updates myData, the adapter and the loading view.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.XListView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.CompanyAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.Advert;
import com.valleren.industry885.model.EnterMember;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.ZoneInfo;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BannerView;
import com.valleren.industry885.widget.GoodsCataMenu;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.MemberCataMenu;
import com.valleren.industry885.widget.SortMenu;
import com.valleren.industry885.widget.TopBar;
import com.valleren.industry885.widget.ZoneMenu;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：橱窗页面
 */
public class EnterWindowActivity extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	// 上下文
	private Activity context;
	private HttpApi api;
	// 申请的key
	private String appID;
	/**
	 * Set in onDestroy; the handler drops every message once it is true, so replies that arrive
	 * late never touch the views.
	 */
	private boolean isDestroy = false;
	/**
	 * Cache file name. It sits under a directory built from appID, memberCaseID, zoneCode,
	 * cataCode and orderType, so each filter combination keeps its own list, for example
	 * appID/caseX/0/0/0/company_window.tx for the default filters.
	 */
	private static final String COMPANY_LIST = "company_window.tx";

	/**
	 * 当前模块的标题
	 */
	private String titleName;
	/**
	 * 当前模块的名称
	 */
	private String modularName;
	/**
	 * 类型
	 */
	private String typeID;
	/**
	 * Cursor values copied from the first and last shown items before each request; getHistory
	 * sends lastID, and both requests send lastClickCount.
	 */
	private int lastID = 0;
	private int firstID = 0;
	private int lastClickCount;
	/**
	 * 从主页传过来的配置信息
	 */
	private IndexData indexData;

	/**
	 * Backing list shared with the adapter: a refresh replaces it with a new list, while load-more
	 * appends to it.
	 */
	private ArrayList<EnterMember> myData;
	private ArrayList<Advert> adList;
	private PageConfig config;
	private TopBar topbar;

	private CompanyAdapter adapter;
	private XListView listView;
	private BannerView banner;
	/**
	 * 是否是导航
	 */
	private boolean isNav = false;
	// 正在加载
	private LoadView view_loading;

	/**
	 * 广告类型
	 */
	private int pageStyle;
	/**
	 * 是否显示广告
	 */
	private int pageStatus;
	private View view;
	private TopBarUtil util;

	/** 商家分类 **/
	private String cataCode;
	/** 距离 **/
	private String zoneCode;
	/** 排序方式 **/
	private String orderType;

	private SortMenu sortMenu;
	private TextView distance_textView;
	private TextView category_textView;
	private TextView sort_textView;
	private ZoneMenu zoneMenu;
	private View dark_bg;
	private MemberCataMenu cataMenu;
	private IndustryApplication application;
	private String memberCaseID;
	/**
	 * Page size: the handler compares result sizes with it to decide whether pull-to-load stays
	 * enabled, and refresh caps the adapter count at it; number is the count requested per call.
	 */
	private int rowNum = 20;
	// 每次加载的条数
	private int number = 20;
	private LinearLayout mid_linear;

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before initView, because initView reads config, modularName and the
		// filter codes that initData sets.
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		initData();
		initView();
		return view;
	}

	private void initData() {
		context = getActivity();
		// Requires non-null arguments; the case ID comes from the "childType" key and feeds both
		// the API call and the cache path.
		memberCaseID = getArguments().getString("childType");
		modularName = getArguments().getString("modularName");
		typeID = getArguments().getString("typeID");
		isNav = getArguments().getBoolean("isNav");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		indexData = application.getMainData();
		// initBanner calls adList.size(), so the application's main data must supply a non-null
		// sub-ad list.
		adList = indexData.getSubAdList();
		PageConfigParser parser = new PageConfigParser(context,
				"layout/CompanyLayout.xml");
		// The navi and ad sections of the parsed config drive the top bar and the banner;
		// pageStatus 1 turns the banner on.
		config = parser.parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		// Each filter code starts at "0". These are also cache path segments, so the first cache
		// lookup uses the default-filter directory.
		orderType = "0";
		zoneCode = "0";
		cataCode = "0";
		lastID = 0;
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);

		// titleName falls back to a fixed label when no module name was passed.
		if (StrUtil.isEmpty(modularName)) {
			titleName = "黄页";
		} else {
			titleName = modularName;
		}
		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();

		util = new TopBarUtil(isNav, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, type);
		util.showConfig();

		// Filters are built before the list; upData runs only when initListView found no cached
		// items.
		initFilterView();
		// 初始化视图
		initListView();
		if (myData == null || myData.size() == 0) {
			upData();
		}
	}

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		listView = (XListView) view.findViewById(R.id.list);
		initBanner();
		// The cache is read with the current filter codes. On a hit the loading view is closed,
		// and pull-to-load is turned off when the cache holds fewer than rowNum items, for example
		// 12 of 20.
		myData = getFromLocal(COMPANY_LIST);
		if (myData == null) {
			myData = new ArrayList<EnterMember>();
		} else {
			view_loading.close();
			if (myData.size() < rowNum) {
				listView.setPullLoadEnable(false);
			}
		}
		adapter = new CompanyAdapter(context, myData, rowNum, 1);

		// This XListView overload also receives the same cache file path that getFromLocal and
		// saveToLocal use.
		listView.setAdapter(
				adapter,
				Constants.CACHE_DIR + appID + "/" + memberCaseID + "/"
						+ zoneCode + "/" + cataCode + "/" + orderType + "/"
						+ COMPANY_LIST);

		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
	}

	/**
	 * 初始化Banner
	 */
	private void initBanner() {
		// Runs before setAdapter, which older ListView versions require for header views. The
		// header shifts list positions by one; onItemClick corrects for that.
		if ((pageStatus == 1) && (adList.size() > 0)) {
			banner = new BannerView(context, adList, pageStyle);
			banner.show();
			listView.addHeaderView(banner);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down triggers a full refresh, while reaching the bottom triggers getHistory to
		// fetch the next page.
		upData();
	}

	@Override
	public void onLoadMore() {
		getHistory();
	}

	private void initFilterView() {
		mid_linear = (LinearLayout) view.findViewById(R.id.mid_linear);
		// The three tappable areas one, two and three open the zone, category and sort menus
		// through onClick.
		mid_linear.setVisibility(View.VISIBLE);
		distance_textView = (TextView) view.findViewById(R.id.distance);
		category_textView = (TextView) view.findViewById(R.id.category);
		sort_textView = (TextView) view.findViewById(R.id.sort);
		dark_bg = view.findViewById(R.id.dark_bg);
		View distance = view.findViewById(R.id.one);
		View goods = view.findViewById(R.id.two);
		View sort = view.findViewById(R.id.three);
		distance.setOnClickListener(this);
		goods.setOnClickListener(this);
		sort.setOnClickListener(this);
		zoneMenu = new ZoneMenu(context, distance_textView, dark_bg);
		// Each menu selection stores its code, shows the loading view and refreshes. Later cache
		// saves then go to the directory of the new filter combination.
		zoneMenu.setOnZoneSelectedListener(new ZoneMenu.OnZoneSelectedListener() {
			@Override
			public void onZoneSelected(ZoneInfo info) {
				zoneCode = info.getZoneCode();
				view_loading.loading();
				upData();
			}
		});

		cataMenu = new MemberCataMenu(MemberCataMenu.CataType.GoodsSingle,
				null, context, category_textView, dark_bg);
		cataMenu.setOnCataSelectedListener(new GoodsCataMenu.OnCataSelectedListener() {
			@Override
			public void onCataSelected(GoodsCata cata) {
				cataCode = cata.getCataCode();
				view_loading.loading();
				upData();
			}
		});

		sortMenu = new SortMenu(context, sort_textView, dark_bg);
		sortMenu.setOnSortSelectedListener(new SortMenu.OnSortSelectedListener() {
			@Override
			public void onSortSelected(String sortType) {
				orderType = sortType;
				view_loading.loading();
				upData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one:
			zoneMenu.show();
			break;
		case R.id.two:
			cataMenu.show();
			break;
		case R.id.three:
			sortMenu.show();
			break;
		}
	}

	/**
	 * 
	 * 返回本地保存的数据
	 * 
	 * @param fileName
	 *            缓存文件名
	 * @return ArrayList<> 数据
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<EnterMember> getFromLocal(String fileName) {
		// The stored object is cast unchecked; initListView treats a null result as no cache.
		return (ArrayList<EnterMember>) FileUtil.getFile(Constants.CACHE_DIR
				+ appID + "/" + memberCaseID + "/" + zoneCode + "/" + cataCode
				+ "/" + orderType + "/" + fileName);
	}

	/**
	 * 
	 * 保存数据到本地
	 * 
	 * @param list
	 *            数据
	 * @param fileName
	 *            缓存文件名
	 */
	private void saveToLocal(ArrayList<EnterMember> list, String fileName) {
		// Write errors are caught and printed, so a failed cache save leaves the shown list
		// unchanged.
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + memberCaseID
					+ "/" + zoneCode + "/" + cataCode + "/" + orderType + "/",
					fileName, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final int HANDLER_SUCCESS_REFRESH = 1001;
	private final int HANDLER_NO_DATA = 1002;
	private final int HANDLER_EXCEPTION = 1003;
	private final int HANDLER_SUCCESS_MORE = 1004;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// obj is null for the empty messages; only the two success cases read list.
			ArrayList<EnterMember> list = (ArrayList<EnterMember>) msg.obj;
			if (!isDestroy)
				switch (msg.what) {
				case HANDLER_SUCCESS_REFRESH:
					// A refresh replaces myData only when items came back. It installs a fresh
					// adapter capped at rowNum (35 items give a count of 20, 8 give 8), then
					// caches the list for the current filters.
					if (list != null && list.size() > 0) {
						myData = list;
						adapter = new CompanyAdapter(context, myData, rowNum, 1);
						listView.setAdapter(adapter);
						adapter.setCount(myData.size() > rowNum ? rowNum
								: myData.size());
						adapter.notifyDataSetChanged();
						saveToLocal(myData, COMPANY_LIST);
					}
					// Pull-to-load is turned on only when the shown list fills at least one page
					// of rowNum items.
					if (myData.size() >= rowNum)
						listView.setPullLoadEnable(true);
					else
						listView.setPullLoadEnable(false);
					listView.stopRefresh();
					listView.setRefreshTime();
					view_loading.close();
					break;
				// The server's "none" marker shows the empty view but leaves myData as it was.
				case HANDLER_NO_DATA:
					listView.stopRefresh();
					listView.setRefreshTime();
					view_loading.showNodataView();
					break;
				case HANDLER_EXCEPTION:
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime();
					// With nothing on screen, a full-page retry view calls upData again; otherwise
					// a toast keeps the existing rows visible.
					if (myData == null || myData.size() == 0) {
						view_loading
								.noNetWork(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										view_loading.loading();
										upData();
									}
								});
					} else {
						T.shortT(
								context,
								getResources().getString(
										R.string.nonetwork));
					}
					break;
				case HANDLER_SUCCESS_MORE:
					// Load-more appends and widens the adapter count to the whole list. A short
					// page, such as 7 items when rowNum is 20, marks the end.
					if (list != null && list.size() > 0) {
						if (myData == null)
							myData = new ArrayList<EnterMember>();
						myData.addAll(list);
						adapter.setCount(myData.size());
						adapter.notifyDataSetChanged();
						if (list.size() < rowNum)
							listView.setPullLoadEnable(false);
					} else {
						// An empty page, which includes the server's "none" reply, disables
						// pull-to-load and shows a "no more" toast.
						listView.setPullLoadEnable(false);
						T.shortT(context,
								"没有更多信息");
					}
					view_loading.close();
					listView.stopLoadMore();
					break;
				}
		}
	};

	private void upData() {
		// Before a refresh, the IDs and the click count are taken from the items on screen. The
		// click count comes from the first item here but from the last item in getHistory. A
		// refresh passes 0 where getHistory passes lastID.
		if (myData != null && myData.size() > 0) {
			// The branch is skipped on the first load, so the cursors keep their defaults: lastID
			// 0 from initData and lastClickCount 0.
			firstID = (int) myData.get(0).getMemberID();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			lastClickCount = myData.get(0).getClickCount();
		}
		api.getEnterpriseByCaseId(memberCaseID, cataCode, zoneCode, orderType,
				lastClickCount + "", number, -1, 0, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						T.shortT(context,
								"未知错误:" + e.getMessage());
						handler.sendEmptyMessage(HANDLER_EXCEPTION);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(HANDLER_EXCEPTION);
					}

					// The reply is trimmed and checked with StrUtil.isHttpException. A "none" list
					// gives HANDLER_NO_DATA; a non-empty array is parsed item by item into
					// EnterMember objects; a missing or empty array, or any parse exception, gives
					// HANDLER_EXCEPTION.
					@Override
					public void onComplete(String response) {
						ArrayList<EnterMember> list = new ArrayList<EnterMember>();
						try {
							response = response.trim();
							if (StrUtil.isHttpException(response)) {
								handler.sendEmptyMessage(HANDLER_EXCEPTION);
							} else {
								JSONObject json = new JSONObject(response);
								if (json.optString("MemberEnterList").equals(
										"none")) {
									handler.sendEmptyMessage(HANDLER_NO_DATA);
								} else {
									JSONArray array = json
											.optJSONArray("MemberEnterList");
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject subObj = array
													.getJSONObject(i);
											EnterMember item = new EnterMember(
													subObj);
											list.add(item);
										}
										Message msg = new Message();
										msg.obj = list;
										msg.what = HANDLER_SUCCESS_REFRESH;
										handler.sendMessage(msg);
									} else
										handler.sendEmptyMessage(HANDLER_EXCEPTION);
								}
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(HANDLER_EXCEPTION);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The header count is subtracted so the position indexes myData; with a banner, tapping
		// the first company row turns position 1 into 0.
		position = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(context, CompanyDetailActivity.class);
		// The detail screen receives the member's user ID as a string extra.
		intent.putExtra("userMemberID",
				myData.get(position).getUserMemberID() + "");
		intent.putExtra("modularName", "详情");
		intent.putExtra("isNav", false);
		startActivity(intent);
	}

	private void getHistory() {
		if (myData != null && myData.size() > 0) {
			// Paging uses the last shown item's click count and member ID as the cursor, so the
			// server can continue after it.
			lastClickCount = myData.get(myData.size() - 1).getClickCount();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			firstID = (int) myData.get(0).getMemberID();
		}
		api.getEnterpriseByCaseId(memberCaseID, cataCode, zoneCode, orderType,
				lastClickCount + "", number, 1, lastID, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						T.shortT(context,
								"未知错误:" + e.getMessage());
						handler.sendEmptyMessage(HANDLER_EXCEPTION);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(HANDLER_EXCEPTION);
					}

					@Override
					public void onComplete(String response) {
						ArrayList<EnterMember> list = new ArrayList<EnterMember>();
						try {
							response = response.trim();
							if (StrUtil.isHttpException(response)) {
								handler.sendEmptyMessage(HANDLER_EXCEPTION);
							} else {
								JSONObject json = new JSONObject(response);
								// For paging, "none" becomes HANDLER_SUCCESS_MORE with an empty
								// list. The handler then shows "no more" instead of the empty
								// view, so rows already loaded stay on screen.
								if (json.optString("MemberEnterList").equals(
										"none")) {
									Message msg = new Message();
									msg.obj = list;
									msg.what = HANDLER_SUCCESS_MORE;
									handler.sendMessage(msg);
								} else {
									JSONArray array = json
											.optJSONArray("MemberEnterList");
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject subObj = array
													.getJSONObject(i);
											EnterMember item = new EnterMember(
													subObj);
											list.add(item);
										}
										Message msg = new Message();
										msg.obj = list;
										msg.what = HANDLER_SUCCESS_MORE;
										handler.sendMessage(msg);
									} else
										handler.sendEmptyMessage(HANDLER_EXCEPTION);
								}
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(HANDLER_EXCEPTION);
						}
					}
				});
	}
}
