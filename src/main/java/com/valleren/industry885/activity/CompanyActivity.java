/*
 * Shows a pull-to-refresh list of enterprise members in a fragment, with an optional advert banner
 * header and three filter menus for zone, category and sort order. At creation it reads the
 * arguments and a page layout config, then shows any list cached on disk for the current filter
 * combination. It calls the search API at creation only when that cache is missing or empty.
 * Refresh, load-more and filter changes call the search API, and the callbacks parse the JSON into
 * EnterMember objects and post coded messages to a Handler. The Handler updates the list, adapter
 * count, load-more switch and loading view, and writes each successful refresh back to the cache.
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

public class CompanyActivity extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private Activity context;
	private View view;
	/**
	 * Set in onDestroy so the Handler drops network replies that arrive after the fragment is
	 * gone, instead of touching its views.
	 */
	private boolean isDestroy = false;
	private TopBar topbar;
	private LoadView view_loading;
	private boolean isNav = false;
	private XListView listView;
	private ArrayList<EnterMember> myData;
	private CompanyAdapter adapter;
	private String modularName;
	private String typeID;
	private String titleName;
	private IndustryApplication application;
	private HttpApi api;
	private String appID;
	private IndexData indexData;
	private ArrayList<Advert> adList;
	private BannerView banner;
	private PageConfig config;
	private int pageStyle;
	private int pageStatus;
	/**
	 * Page size used on the screen: the adapter count is capped at it, and load-more stays on only
	 * when a page reaches it.
	 */
	private int rowNum = 20;
	/**
	 * Number of rows asked for in each search request; it matches rowNum, so a short reply means
	 * there are no more rows.
	 */
	private int number = 20;
	private static final String COMPANY_LIST = "company_list.tx";
	// 选择分类
	private LinearLayout mid_linear;
	// 筛选器的 地区列表
	private ZoneMenu zoneMenu;
	// 筛选器的 分类列表
	private MemberCataMenu cataMenu;
	// 筛选器的 排序列表
	private SortMenu sortMenu;
	// 排序类型
	private String orderType;
	private TextView distance_textView;// 地区
	private TextView category_textView;// 分类
	private TextView sort_textView;// 排序
	private View dark_bg; // 暗灰色背景
	/**
	 * Paging cursor taken from the current list before each request; getHistory sends lastID and
	 * lastClickCount to the API.
	 */
	private int lastClickCount,lastID,firstID;
	/**
	 * Current filter values. Together with appID and orderType they form the cache folder, so each
	 * zone, category and sort combination has its own cached list.
	 */
	private String zoneCode,cataCode;

	@Override
	public void onDestroy() {
		// Must be set before the view is torn down, so the Handler ignores callbacks that are
		// still in flight.
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d("CompanyActivity", "CompanyActivity");
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		// initData must run first, because initView reads modularName, isNav, config and the
		// filter codes that it fills in.
		initData();
		initView();
		return view;
	}

	private void initData() {
		context = getActivity();
		modularName = getArguments().getString("modularName");
		typeID = getArguments().getString("typeID");
		isNav = getArguments().getBoolean("isNav");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		indexData = application.getMainData();
		adList = indexData.getSubAdList();
		// The parsed layout config supplies the banner type and visibility here, and the top bar
		// settings in initView.
		config = new PageConfigParser(context, "layout/CompanyLayout.xml")
				.parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		// Both codes start at "0", and the zone starts at the application's saved zone;
		// getFromLocal uses these to pick the first cache file.
		orderType = "0";
		zoneCode = application.getZoneCode();
		cataCode = "0";
		lastID = 0;
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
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

		initFilterMenu();

		initListView();

		// initListView has already loaded any cached list into myData, so the network is hit at
		// creation only when no cached rows exist.
		if (myData == null || myData.size() == 0) {
			upData();
		}
	}

	private void initListView() {
		listView = (XListView) view.findViewById(R.id.list);
		// The banner header is added before setAdapter, because older ListView versions only
		// accept header views before an adapter is set.
		initBanner();
		myData = getFromLocal(COMPANY_LIST);
		if (myData == null) {
			myData = new ArrayList<EnterMember>();
		} else {
			// A cached list is shown at once, so the loading view closes. With fewer than rowNum
			// cached rows, for example 12, load-more is turned off.
			view_loading.close();
			if (myData.size() < rowNum) {
				listView.setPullLoadEnable(false);
			}
		}
		adapter = new CompanyAdapter(context, myData, rowNum, 0);
		listView.setAdapter(adapter,Constants.CACHE_DIR+appID+"/"+zoneCode+"/"+cataCode+"/"+orderType+"/"+COMPANY_LIST);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
	}

	/**
	 * 加 list view 的头部
	 */
	private void initBanner() {
		// Adds the banner only when the config marks it shown (pageStatus 1) and the sub-page
		// advert list is not empty.
		if (pageStatus == 1 && adList.size() > 0) {
			banner = new BannerView(context, adList, pageStyle);
			banner.show();
			listView.addHeaderView(banner);
		}
	}

	@Override
	public void onRefresh() {
		upData();
	}

	@Override
	public void onLoadMore() {
		getHistory();
	}

	/**
	 * 初始化筛选器
	 */
	private void initFilterMenu() {
		mid_linear = (LinearLayout) view.findViewById(R.id.mid_linear);
		mid_linear.setVisibility(View.VISIBLE);
		distance_textView = (TextView) view.findViewById(R.id.distance);
		if (!StrUtil.isEmpty(application.getZoneName())) {
			distance_textView.setText(application.getZoneName());
		}

		category_textView = (TextView) view.findViewById(R.id.category); // 分类
		sort_textView = (TextView) view.findViewById(R.id.sort);// 排序
		dark_bg = view.findViewById(R.id.dark_bg); // 暗灰色背景
		View one = view.findViewById(R.id.one);
		View two = view.findViewById(R.id.two);
		View three = view.findViewById(R.id.three);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);

		// 初始化 地区
		zoneMenu = new ZoneMenu(context, distance_textView, dark_bg);
		// Each menu listener stores its new filter value, shows the loading view and refreshes.
		// The refreshed list is then saved under the cache path for the new combination.
		zoneMenu.setOnZoneSelectedListener(new ZoneMenu.OnZoneSelectedListener() {

			@Override
			public void onZoneSelected(ZoneInfo zone) {
				zoneCode = zone.getZoneCode();
				view_loading.loading();
				upData();
			}
		});
		// 初始化 分类列表
		cataMenu = new MemberCataMenu(MemberCataMenu.CataType.MemberCata, null, context,
				category_textView, dark_bg);
		cataMenu.setOnCataSelectedListener(new GoodsCataMenu.OnCataSelectedListener() {

			@Override
			public void onCataSelected(GoodsCata cata) {
				cataCode = cata.getCataCode();
				view_loading.loading();
				upData();
			}
		});
		// 初始化 排序
		sortMenu = new SortMenu(context, sort_textView, dark_bg);
		sortMenu.setOnSortSelectedListener(new SortMenu.OnSortSelectedListener() {

			@Override
			public void onSortSelected(String type) {
				orderType = type;
				view_loading.loading();
				upData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.one:
			// The three header cells open their menus; each menu shares dark_bg as the dimmed
			// backdrop.
			zoneMenu.show();
			break;
		case R.id.two:
			cataMenu.show();
			break;
		case R.id.three:
			sortMenu.show();
			break;
		default:
			break;
		}
	}

	// 查看更多信息
	private void getHistory() {
		// The cursor is taken from the last row. For example, if the last row is member 512 with 7
		// clicks, the request sends lastID 512 and lastClickCount 7, plus 1 in the direction slot
		// where refresh sends -1.
		if (myData != null && myData.size() > 0) {
			lastClickCount = myData.get(myData.size() - 1).getClickCount();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			firstID = (int) myData.get(0).getMemberID();
		}
		api.searchEnterprise(cataCode, "", zoneCode, orderType, number, 1, lastID,lastClickCount,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						com.valleren.framework.util.T.shortT(context, ("未知错误:" + e.getMessage()));
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " "
								+ e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String response) {
						ArrayList<EnterMember> adds = new ArrayList<EnterMember>();
						try {
							response = response.trim();
							if (StrUtil.isHttpException(response)) { // 判断异常
								handler.sendEmptyMessage(1003);
							} else {
								JSONObject obj = new JSONObject(response);
								// A "none" list here is posted as 1004 with an empty list, so the
								// Handler turns off load-more and shows the no-more-info toast.
								if (obj.optString("MemberEnterList").equals(
										"none")) {
									Message msg = new Message();
									msg.obj = adds;
									msg.what = 1004;
									handler.sendMessage(msg);
								} else {
									JSONArray arr = obj
											.optJSONArray("MemberEnterList");
									// A missing or empty array, unlike the "none" marker, is
									// treated as a failure (1003).
									if (arr == null || arr.length() <= 0) {
										handler.sendEmptyMessage(1003);
									} else {
										for (int i = 0; i < arr.length(); i++) {
											JSONObject memberObj = arr
													.getJSONObject(i);
											adds.add(new EnterMember(memberObj));
										}
										Message msg = new Message();
										msg.obj = adds;
										msg.what = 1004;
										handler.sendMessage(msg);
									}
								}
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(1003);
						}
					}
				});
	}

	/**
	 * 从本地获取数据
	 * 
	 * @param fileName
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<EnterMember> getFromLocal(String fileName) {
		// Returns whatever FileUtil stored at this filter's path, cast to the list type;
		// initListView treats null as no cache.
		return (ArrayList<EnterMember>) FileUtil.getFile(Constants.CACHE_DIR
				+ appID + "/" + zoneCode + "/" + cataCode +"/"+orderType+"/" + fileName);
	}
	
	/**
	 * 保存数据到本地
	 * 
	 * @param infos
	 * @param fileName
	 */
	private void saveToLocal(ArrayList<EnterMember> infos, String fileName) {
		try {
			// Errors while saving only print a stack trace, so a failed cache write never
			// interrupts the refresh that triggered it.
			FileUtil.saveFile(Constants.CACHE_DIR
					+ appID +"/" + zoneCode + "/" + cataCode +"/"+ orderType+"/" ,fileName, infos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载最新数据
	private void upData() {
		// Refresh sends the first row's click count with direction -1 and ID 0. The reply replaces
		// the list rather than being appended.
		if (myData != null && myData.size() > 0) {
			lastClickCount = myData.get(0).getClickCount();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			firstID = (int) myData.get(0).getMemberID();
		}
		api.searchEnterprise(cataCode, "", zoneCode, orderType, number, -1, 0,lastClickCount,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						com.valleren.framework.util.T.shortT(context, ("未知错误:" + e.getMessage()));
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " "
								+ e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String response) {
						ArrayList<EnterMember> adds = new ArrayList<EnterMember>();
						try {
							response = response.trim();
							if (StrUtil.isHttpException(response)) { // 判断异常
								handler.sendEmptyMessage(1003);
							} else {
								JSONObject obj = new JSONObject(response);
								if (obj.optString("MemberEnterList").equals(
										"none")) {
									// On refresh, a "none" list shows the no-data view (1002)
									// rather than the empty-list path used by load-more.
									handler.sendEmptyMessage(1002);
								} else {
									JSONArray arr = obj
											.optJSONArray("MemberEnterList");
									if (arr == null || arr.length() <= 0) {
										handler.sendEmptyMessage(1003);
									} else {
										for (int i = 0; i < arr.length(); i++) {
											JSONObject memberObj = arr
													.getJSONObject(i);
											adds.add(new EnterMember(memberObj));
										}
										Message msg = new Message();
										msg.obj = adds;
										msg.what = 1001;
										handler.sendMessage(msg);
									}
								}
							}
						} catch (Exception e) {
							L.e(e.toString());
							handler.sendEmptyMessage(1003);
						}
					}
				});
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment. Network
	 * callbacks only touch the UI through these messages: 1001 refresh, 1002 nothing found, 1003
	 * failure, 1004 appended page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<EnterMember> adds = (ArrayList<EnterMember>) msg.obj;
			if (!isDestroy) {
				switch (msg.what) {
				case 1001: // 下啦刷新
					if (adds != null && adds.size() > 0) {
						// A refresh replaces the data and adapter outright. The visible count is
						// capped at rowNum: 25 rows show 20, while 12 rows show 12.
						myData=adds;
						adapter = new CompanyAdapter(context, myData, rowNum,0);
						listView.setAdapter(adapter);
						adapter.setCount(myData.size() > rowNum ? rowNum : myData.size());
						adapter.notifyDataSetChanged();
						// Only a successful, non-empty refresh is cached, under the current appID,
						// zone, category and sort path.
						saveToLocal(myData, COMPANY_LIST);
					}
					// A full page leaves load-more on; a shorter list has no more rows.
					if (myData.size() >= rowNum) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					listView.stopRefresh();
					listView.setRefreshTime();
					view_loading.close();
					break;
				case 1004: // 更多历史数据
					// Appended rows extend the count to the full list size. A page shorter than
					// rowNum, for example 8 rows, means the server has no more, so load-more is
					// turned off.
					if (adds != null && adds.size() > 0) {
						if (myData == null) {
							myData = new ArrayList<EnterMember>();
						}
						myData.addAll(adds);
						adapter.setCount(myData.size());
						adapter.notifyDataSetChanged();
						if (adds.size() < rowNum) {
							listView.setPullLoadEnable(false);
						}
					} else {
						listView.setPullLoadEnable(false);
						com.valleren.framework.util.T.shortT(context, ("没有更多信息"));
					}
					listView.stopLoadMore();
					view_loading.close();
					break;
				case 1002: // 没有信息
					listView.stopRefresh();
					listView.setRefreshTime();
					view_loading.showNodataView();
					break;
				case 1003: // 没网络
					// With nothing on screen, a retry view replaces the list and its button reruns
					// upData. With rows already showing, only a toast appears and the old rows
					// stay.
					if (myData == null || myData.size() == 0) {
						view_loading.noNetWork(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								view_loading.loading();
								upData();
							}
						});
					} else {
						com.valleren.framework.util.T.shortT(context, (getResources().getString(R.string.nonetwork)));
					}
					// Both refresh and load-more spinners are stopped, because 1003 can come from
					// either request.
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime();
					break;
				}
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include the banner header. With a banner, position 1 maps to myData index
		// 0.
		int p = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(context, CompanyDetailActivity.class);
		intent.putExtra("userMemberID",
				"" + myData.get(p).getUserMemberID());
		intent.putExtra("company",
				myData.get(p));
		intent.putExtra("modularName", "详情");
		intent.putExtra("isNav", false);
		startActivity(intent);
	}

	/**
	 * Assigned in initView, where it applies the navigation config to the top bar.
	 */
	private TopBarUtil util;

}
