/*
 * Shows a pull-to-refresh list of company members for one child type, filtered by zone, category
 * and sort order. On creation it reads the fragment arguments and page config, then builds the top
 * bar and three filter menus. It shows the rows cached on disk for the current filter and asks the
 * server only when that cache holds no rows. upData and getHistory parse each JSON reply into
 * EnterMember rows and post a coded Message to handler, which calls fullData, moreData, noData or
 * noNetwork. The current zone, category and sort codes are shared by every request and also form
 * the cache file path.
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
import android.widget.Adapter;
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
 * <p>
 * 企业
 * </p>
 */
public class EnterCataActivity extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener
{
	private HttpApi api;

	/**
	 * MODE_FIRST loads from scratch, MODE_REFRESH fetches rows newer than the first one shown and
	 * puts them on top, and MODE_FILTER reloads after a menu choice and is not written to the
	 * cache.
	 */
	private static final int MODE_FIRST = 1;
	private static final int MODE_REFRESH = 2;
	private static final int MODE_FILTER = 3;
	/**
	 * Only the file name of the cache; the directory part changes with the filter codes, so each
	 * filter has its own copy.
	 */
	private static final String COMPANY_LIST = "company_window.tx";
	/**
	 * Set in onDestroy and checked by handler, so replies that arrive later touch no view.
	 */
	private boolean isDestroy = false;
	private boolean isNav = false;
	private ArrayList<EnterMember> myData;
	private String titleName;
	private String appID;
	private IndexData indexData;
	private ArrayList<Advert> adList;
	private int pageStyle;
	private int pageStatus;
	private IndustryApplication application;
	private Activity context;
	private XListView listView;
	private View view;
	private PageConfig config;
	private CompanyAdapter adapter;
	private BannerView banner;
	private TopBar topbar;
	/**
	 * Set by upData before each request and read by fullData and noData when the reply is handled.
	 */
	private int mode;
	/**
	 * Page size: a reply shorter than this ends paging, and fullData shows at most this many rows
	 * at first.
	 */
	private int rowNum = 20;
	private int number = 20;
	/**
	 * Paging cursors taken from the last and first rows shown; they are sent to the server with
	 * lastClickCount.
	 */
	private int lastID = 0;
	private int firstID = 0;
	private TopBarUtil util;
	private View dark_bg;
	private TextView distance_textView;
	private TextView category_textView;
	private TextView sort_textView;
	private ZoneMenu zoneMenu;
	private MemberCataMenu cataMenu;
	private SortMenu sortMenu;
	private String modularName;
	private String memberCaseID;
	private String zoneCode;
	private String cataCode;
	private String orderType;
	private String childType;
	private LoadView view_loading;
	private int lastClickCount;
	private LinearLayout mid_linear;
	private String typeID;

	// 1001 full list, 1004 more items, 1002 no data, 1003 network or parse error
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Requests call back after the network round trip, so a reply can arrive after the
			// fragment is gone; such messages are dropped here.
			if (!isDestroy)
			{
				switch (msg.what)
				{
				case 1001:
					fullData(msg);
					break;
				case 1004:
					moreData(msg);
					break;
				case 1002:
					noData();
					break;
				case 1003:
					noNetwork();
					break;
				}
			}
		}
	};

	/**
	 * Both list spinners are stopped. With rows on screen only a toast appears; with none, the
	 * loading view offers a retry that shows the spinner again and starts a MODE_FIRST load.
	 */
	private void noNetwork()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime();
		if (myData != null && myData.size() != 0)
		{

			T.shortT(context, getResources().getString(R.string.nonetwork));
		}
		else
		{
			view_loading.noNetWork(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					view_loading.loading();
					upData(MODE_FIRST);
				}
			});

		}

	}

	/**
	 * Reached on a "none" reply to upData. The empty view shows when nothing is listed, and also
	 * for a filter reply even if rows from the previous filter are still in the list.
	 */
	private void noData()
	{
		listView.stopRefresh();
		listView.setRefreshTime();
		if (myData == null || myData.size() == 0 || mode == MODE_FILTER)
		{
			view_loading.showNodataView();
		}
		else
		{
			view_loading.close();
		}

	}

	private void fullData(Message msg)
	{
		// A non-empty result replaces the whole list (a refresh puts the newer rows above the ones
		// shown) and builds a new adapter; an empty one keeps the current rows and only stops the
		// refresh indicator.
		ArrayList<EnterMember> tempData = (ArrayList<EnterMember>) msg.obj;
		if (tempData != null && tempData.size() > 0)
		{
			if (mode == MODE_REFRESH)
			{
				// For example, 3 new rows in front of 20 shown gives 23, with the new three first.
				tempData.addAll(myData);
			}
			myData = tempData;
			adapter = new CompanyAdapter(context, myData, rowNum, 1);
			listView.setAdapter(adapter);
			// Shows at most rowNum rows at first, e.g. 35 rows with rowNum 20 gives a count of 20;
			// a refresh shows all of them.
			adapter.setCount(myData.size() > rowNum && mode != MODE_REFRESH ? rowNum : myData.size());
			adapter.notifyDataSetChanged();

			// First loads and refreshes overwrite the cache file for the current filter path;
			// filter results are kept only in memory.
			if (mode != MODE_FILTER)
			{
				saveToLocal(myData, COMPANY_LIST);
			}
		}
		// Fewer than rowNum rows means the server has no further page, so pull-to-load-more is
		// turned off; a full page turns it on again.
		if (myData.size() < rowNum)
		{
			listView.setPullLoadEnable(false);
		}
		else
		{
			listView.setPullLoadEnable(true);
		}

		listView.stopRefresh();
		listView.setRefreshTime();
		view_loading.close();
	}

	/**
	 * Appends a load-more page and lets the adapter show every row. For example, 20 shown plus 7
	 * received gives a count of 27, and because 7 is under rowNum, loading more is turned off. An
	 * empty page, which getHistory sends for a "none" reply, also turns it off and shows a notice.
	 */
	private void moreData(Message msg)
	{
		ArrayList<EnterMember> tempData = (ArrayList<EnterMember>) msg.obj;
		if (tempData != null && tempData.size() > 0)
		{
			if (myData == null)
			{
				myData = new ArrayList<EnterMember>();
			}
			myData.addAll(tempData);
			adapter.setCount(myData.size());
			adapter.notifyDataSetChanged();
			if (tempData.size() < rowNum)
			{
				listView.setPullLoadEnable(false);
			}
		}
		else
		{
			listView.setPullLoadEnable(false);
			T.shortT(context, "没有更多信息");
		}
		listView.stopLoadMore();
		view_loading.close();
	}

	@Override
	public void onDestroy()
	{
		// Set before super so that any message handled afterwards is ignored.
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initData must run first: initView reads the config, arguments and filter codes that it
		// sets.
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		initData();
		initView();
		return view;
	}

	private void initData()
	{
		context = this.getActivity();
		// memberCaseID and childType are both read from the "childType" argument; memberCaseID is
		// used only in the cache path. getArguments() must not be null here.
		memberCaseID = getArguments().getString("childType");
		modularName = getArguments().getString("modularName");
		typeID = getArguments().getString("typeID");
		isNav = getArguments().getBoolean("isNav");
		childType = getArguments().getString("childType");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		indexData = application.getMainData();
		adList = indexData.getSubAdList();
		// The parsed layout config supplies the ad type and show flag used by initBanner, and the
		// navigation settings used by the top bar.
		config = new PageConfigParser(context, "layout/CompanyLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();

		initCata();
	}

	/**
	 * Sets the starting filter: the application's zone, category "0" and sort "0". It must run
	 * before initListView, because the cache path is built from these codes.
	 */
	private void initCata()
	{
		zoneCode = application.getZoneCode();
		cataCode = "0";
		orderType = "0";
	}

	private void initView()
	{
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
		if (StrUtil.isEmpty(modularName))
		{
			titleName = "黄页";
		}
		else
		{
			titleName = modularName;
		}

		int titleImageID = config.getNavi().getBackItem();
		int titleType = config.getNavi().getType();
		util = new TopBarUtil(isNav, titleImageID, topbar, modularName, this.getFragmentManager(), context,
				application.getTemplateId(), false, titleType);
		util.showConfig();

		// 筛选控件
		initFilterView();

		initListView();
		// A network load starts only when the cache gave no rows; otherwise the cached rows stay
		// until the user refreshes.
		if (myData == null || myData.size() == 0)
		{
			upData(MODE_FIRST);
		}

	}

	private void initListView()
	{
		listView = (XListView) view.findViewById(R.id.list);
		// The banner header is added before the adapter is set.
		initBanner();
		// The cache lookup depends on the filter codes that initCata set.
		myData = getFromLocal(COMPANY_LIST);
		if (myData == null)
		{
			myData = new ArrayList<EnterMember>();
		}
		else
		{
			view_loading.close();
			// A cached list shorter than one page means there is nothing more to load.
			if (myData.size() < rowNum)
			{
				listView.setPullLoadEnable(false);
			}
		}
		adapter = new CompanyAdapter(context, myData, rowNum, 1);
		// Gets the same cache path that getFromLocal reads.
		listView.setAdapter(adapter, Constants.CACHE_DIR + appID + "/" + memberCaseID + "/" + zoneCode + "/" + cataCode
				+ "/" + orderType + "/" + COMPANY_LIST);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);

	}

	private void initBanner()
	{
		// A banner appears only when the config's show flag is 1 and the application has at least
		// one sub ad.
		if (pageStatus == 1)
		{
			if (adList.size() > 0)
			{
				banner = new BannerView(context, adList, pageStyle);
				banner.show();
				listView.addHeaderView(banner);
			}
		}
	}

	// 刷新
	@Override
	public void onRefresh()
	{
		upData(MODE_REFRESH);
	}

	@Override
	public void onLoadMore()
	{
		getHistory();
	}

	/**
	 * The three menus share one dark background. Each selection stores its code, shows the loading
	 * view and reloads in MODE_FILTER. That mode resets the first-row cursor to 0, so the server
	 * starts from the top.
	 */
	private void initFilterView()
	{
		mid_linear = (LinearLayout) view.findViewById(R.id.mid_linear);
		mid_linear.setVisibility(View.VISIBLE);
		distance_textView = (TextView) view.findViewById(R.id.distance);
		// Without a zone name the label keeps the text from the layout.
		if (!StrUtil.isEmpty(application.getZoneName()))
		{
			distance_textView.setText(application.getZoneName());
		}
		category_textView = (TextView) view.findViewById(R.id.category);
		sort_textView = (TextView) view.findViewById(R.id.sort);
		dark_bg = view.findViewById(R.id.dark_bg);
		View one = view.findViewById(R.id.one);
		View two = view.findViewById(R.id.two);
		View three = view.findViewById(R.id.three);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);

		zoneMenu = new ZoneMenu(context, distance_textView, dark_bg);
		zoneMenu.setOnZoneSelectedListener(new ZoneMenu.OnZoneSelectedListener()
		{
			@Override
			public void onZoneSelected(ZoneInfo zone)
			{
				zoneCode = zone.getZoneCode();
				view_loading.loading();
				upData(MODE_FILTER);
			}
		});
		cataMenu = new MemberCataMenu(MemberCataMenu.CataType.MemberCataByChild, childType, context,
				category_textView, dark_bg);
		cataMenu.setOnCataSelectedListener(new GoodsCataMenu.OnCataSelectedListener()
		{
			@Override
			public void onCataSelected(GoodsCata cata)
			{
				cataCode = cata.getCataCode();
				view_loading.loading();
				upData(MODE_FILTER);
			}
		});
		sortMenu = new SortMenu(context, sort_textView, dark_bg);
		sortMenu.setOnSortSelectedListener(new SortMenu.OnSortSelectedListener()
		{

			@Override
			public void onSortSelected(String tag)
			{
				orderType = tag;
				view_loading.loading();
				upData(MODE_FILTER);
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		// The three filter headers open the zone, category and sort menus in that order.
		switch (v.getId())
		{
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
	 * Builds CACHE_DIR/appID/memberCaseID/zoneCode/cataCode/orderType/filename, so with category
	 * "0" and sort "0" the path ends in "/0/0/company_window.tx". initListView treats a null
	 * result as no cache.
	 */
	private ArrayList<EnterMember> getFromLocal(String filename)
	{
		return (ArrayList<EnterMember>) FileUtil.getFile(
				Constants.CACHE_DIR + appID + "/" + memberCaseID + "/" + zoneCode + "/" + cataCode + "/" + orderType
						+ "/" + filename);
	}

	/**
	 * 保存
	 */
	private void saveToLocal(ArrayList<EnterMember> saveData, String fileName)
	{

		// A failed write is only printed; the rows just received are still shown.
		try
		{
			FileUtil.saveFile(
					Constants.CACHE_DIR + appID + "/" + memberCaseID + "/" + zoneCode + "/" + cataCode + "/" + orderType
							+ "/", fileName, saveData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 使用筛选刷新
	 */
	private void upData(int newMode)
	{
		// The cursors come from the current rows: the first row's ID and click count. firstID is
		// kept only for MODE_REFRESH, so first and filter loads send 0. This request passes -1 and
		// the first-row cursor, where getHistory passes 1 and the last-row cursor.
		mode = newMode;
		if (myData != null && myData.size() > 0)
		{
			firstID = (int) myData.get(0).getMemberID();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			lastClickCount = myData.get(0).getClickCount();
		}

		if (mode != MODE_REFRESH)
		{
			firstID = 0;
		}
		api.getMemberEnterByChildType(cataCode, childType, zoneCode, orderType, number, -1, firstID, lastClickCount,
				new RequestListener()
				{
					@Override
					public void onIOException(IOException e)
					{
						T.shortT(context, "未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e)
					{
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String response)
					{
						ArrayList<EnterMember> tempData = new ArrayList<EnterMember>();
						try
						{
							String jsonStr = response.trim();
							// Reply outcomes: HTTP error text, a parse exception, or a missing or
							// empty array gives 1003; "none" gives 1002; a non-empty array gives
							// 1001 with the parsed rows.
							if (StrUtil.isHttpException(jsonStr))
							{
								handler.sendEmptyMessage(1003);
							}
							else
							{
								JSONObject json = new JSONObject(jsonStr);
								if (json.optString("MemberEnterList").equals("none"))
								{
									handler.sendEmptyMessage(1002);
								}
								else
								{
									JSONArray memberArray = json.optJSONArray("MemberEnterList");
									if (memberArray != null && memberArray.length() > 0)
									{
										for (int i = 0; i < memberArray.length(); i++)
										{
											JSONObject item = memberArray.getJSONObject(i);
											EnterMember temp = new EnterMember(item);
											tempData.add(temp);
										}
										Message message = new Message();
										message.obj = tempData;
										message.what = 1001;
										handler.sendMessage(message);
									}
									else
									{
										handler.sendEmptyMessage(1003);
									}
								}
							}

						}
						catch (Exception e)
						{
							L.e(e.toString());
							handler.sendEmptyMessage(1003);
						}

					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		Adapter adapter = parent.getAdapter();
		// The position and count come from the parent's adapter, which also counts any header and
		// footer views; the last position never opens a detail.
		if (position < (adapter.getCount() - 1))
		{
			EnterMember item = (EnterMember) adapter.getItem(position);
			Intent intent = new Intent(context, CompanyDetailActivity.class);
			// The member ID is passed on as a string.
			intent.putExtra("userMemberID", item.getUserMemberID() + "");
			intent.putExtra("modularName", "详情");
			intent.putExtra("isNav", false);
			startActivity(intent);
		}
	}

	/**
	 * Loads the page after the last row, using that row's ID and click count. Unlike upData, a
	 * "none" reply comes back as an empty 1004 message so that moreData ends paging.
	 */
	private void getHistory()
	{
		if (myData != null && myData.size() > 0)
		{
			firstID = (int) myData.get(0).getMemberID();
			lastID = (int) myData.get(myData.size() - 1).getMemberID();
			lastClickCount = myData.get(myData.size() - 1).getClickCount();
		}

		api.getMemberEnterByChildType(cataCode, childType, zoneCode, orderType, number, 1, lastID, lastClickCount,
				new RequestListener()
				{
					@Override
					public void onIOException(IOException e)
					{
						T.shortT(context, "未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e)
					{
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String response)
					{
						ArrayList<EnterMember> tempData = new ArrayList<EnterMember>();
						try
						{
							String jsonStr = response.trim();
							if (StrUtil.isHttpException(jsonStr))
							{
								handler.sendEmptyMessage(1003);
							}
							else
							{
								JSONObject json = new JSONObject(jsonStr);
								if (json.optString("MemberEnterList").equals("none"))
								{
									Message message = new Message();
									message.obj = tempData;
									message.what = 1004;
									handler.sendMessage(message);
								}
								else
								{
									JSONArray memberArray = json.optJSONArray("MemberEnterList");
									if (memberArray != null && memberArray.length() > 0)
									{
										for (int i = 0; i < memberArray.length(); i++)
										{
											JSONObject item = memberArray.getJSONObject(i);
											EnterMember temp = new EnterMember(item);
											tempData.add(temp);
										}
										Message message = new Message();
										message.obj = tempData;
										message.what = 1004;
										handler.sendMessage(message);
									}
									else
									{
										handler.sendEmptyMessage(1003);
									}
								}
							}

						}
						catch (Exception e)
						{
							L.e(e.toString());
							handler.sendEmptyMessage(1003);
						}

					}

				});

	}

}
