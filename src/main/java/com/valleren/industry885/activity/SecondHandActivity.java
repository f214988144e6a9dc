/*
 * Shows a pull-to-refresh list of second-hand items inside a fragment, first filled from a
 * serialized cache file and then from the server. onCreateView runs initData before initView, so
 * arguments, the page config and the application fields are set before the cache is read and the
 * top bar is built. Both network paths post their results to the handler as message codes: upData
 * loads the first page and getHistory loads older items. The handler then updates myData, the
 * adapter and the loading view on the thread that created the fragment. The isDestroy flag makes
 * the handler ignore results that arrive after onDestroy.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.XListView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.SecondHandAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.SecondHandInfo;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondHandActivity extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Activity context;
	private XListView listView;
	private SecondHandAdapter adapter;
	private View view;
	/**
	 * Set in onDestroy; the handler checks it so late network callbacks touch no views of a
	 * destroyed fragment.
	 */
	private boolean isDestroy = false;
	/**
	 * Items currently shown: a refresh replaces it (1001), 1002 empties it and load-more appends
	 * to it (1004); its last item's id is the cursor for the next page.
	 */
	private ArrayList<SecondHandInfo> myData;

	/**
	 * Paging cursor sent by getHistory; it keeps its previous value, starting at 0, when myData is
	 * empty.
	 */
	private int lastID = 0;
	private int rowNum = 20;// 当前页面记录条数
	private LoadView view_loading;
	
	private IndustryApplication application;
	private String appID;
	private HttpApi api;
	private static final String SUPPLY_LIST = "secondHand_list.tx";
	private TopBarUtil util;
	private TopBar topbar;
	private String typeID,modularName;
	
	private PageConfig config;
	private int pageStyle,pageStatus;    //分别为图片展示方式和是否显示上下边
	private int listStyle;               //列表展示方式，1：图文展示 2：图标显示 3：只显示文字标题
	private boolean isNav =false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		// Must run before initView, which reads config, modularName and application, all assigned
		// in initData.
		initData();
		initView();
		return view;
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
		if (StrUtil.isEmpty(modularName)) {
			modularName="二手商品";
		}
		int naviStyle = config.getNavi().getBackItem();
		int navi=config.getNavi().getType();
		util = new TopBarUtil(isNav, naviStyle, topbar, modularName, getFragmentManager(),context,application.getTemplateId(),false,navi);
		util.showConfig();
		initListView();
		// The server is queried here only when the cache gave nothing; a cached list stays as it
		// is until the user pulls to refresh.
		if (myData == null || myData.size() == 0) {//首次进入软件，进行刷新操作；
			upData();
		}
	}

	private void initListView() {
		listView = (XListView)view.findViewById(R.id.list);
		
		myData = getFromLocal(SUPPLY_LIST);
		// A null cache read starts an empty list with the loading view left up; otherwise the
		// cached items are shown at once.
		if (myData == null) {
			myData = new ArrayList<SecondHandInfo>();
		}else{
			view_loading.close();
			// Fewer cached items than one page, e.g. 12 < 20, means there is no older page to ask
			// for, so pull-to-load is switched off.
			if(myData.size()<rowNum){
				listView.setPullLoadEnable(false);
			}
		}
		adapter = new SecondHandAdapter(context, myData, rowNum);
		// The cache path is CACHE_DIR/appID/typeID/secondHand_list.tx; getFromLocal and
		// saveToLocal build the same path.
		listView.setAdapter(adapter, Constants.CACHE_DIR + appID + "/" + typeID + "/" + SUPPLY_LIST);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setDivider(null);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<SecondHandInfo> getFromLocal(String name) {
		// Unchecked cast: a cache file holding another type fails here with a ClassCastException.
		return (ArrayList<SecondHandInfo>) FileUtil.getFile(Constants.CACHE_DIR + appID + "/" + typeID + "/" + name);
	}

	private void saveToLocal(final ArrayList<SecondHandInfo> data, final String name) {
		// Serializes on a background thread so the handler is not blocked; a failed write is only
		// printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = Constants.CACHE_DIR + appID + "/" + typeID + "/";
				try {
					FileUtil.saveFile(path, name, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	private void initData() {
		context = getActivity();
		Bundle bundle=getArguments();
		// The fragment must be created with an arguments Bundle, since getArguments() is used
		// without a null check.
		modularName = bundle.getString(
				"modularName");
		isNav = bundle.getBoolean("isNav");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		config = new PageConfigParser(context,"layout/SupplyLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus=config.getAd().getShow();
		listStyle = config.getBlock().getShowType();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url;
		// List positions include header rows, so they are subtracted first; with one header,
		// position 1 maps to myData.get(0).
		int index = position - listView.getHeaderViewsCount();
		url = String.format(Constants.server() + "clientInterface/html5/used/usedDetail.jsp?id=%s",
				Long.valueOf(myData.get(index).getId()));
		
		// The detail page opens as a web view fragment and reuses this list's module name as its
		// title.
		WebViewActivity usedDetailActivity=new WebViewActivity();
		Bundle bundle=new Bundle();
		bundle.putString("linkUrl", url);
		bundle.putString("modularName",modularName);
		FragmentUtil.startFragment(bundle, usedDetailActivity, getFragmentManager());
		
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		upData();
	}

	@Override
	public void onLoadMore() {
		getHistory();
	}

	private void upData() {
		// First-page request for rowNum items; unlike getHistory it passes -1 and 0 and ignores
		// lastID.
		api.getAllSecondHandList(rowNum, -1,0,new RequestListener() {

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
			public void onComplete(String response) {
				ArrayList<SecondHandInfo> tlist = new ArrayList<SecondHandInfo>();
				try {
					JSONObject jb = new JSONObject(response);
					String state="";
					// optString returns a non-string value as its JSON text, so only a literal
					// "none" string reaches the no-data branch.
					if(jb.has("usedList")){
						state= jb.optString("usedList");
					}
					if(state.equals("none")){
						handler.sendEmptyMessage(1002);
					}else{
						// optJSONArray gives null when usedList is missing or not an array;
						// jbs.length() then throws, and the catch below reports it as 1003.
						JSONArray jbs = jb.optJSONArray("usedList");
						for (int i = 0; i < jbs.length(); i++) {
							JSONObject usedObject = jbs.optJSONObject(i);
							SecondHandInfo info = new SecondHandInfo(usedObject);
							tlist.add(info);
						}
						Message msg = new Message();
						msg.obj = tlist;
						msg.what = 1001;
						handler.sendMessage(msg);
					}
	

				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}

			}

		});
	}

	private void getHistory() {
		if(myData!=null&&myData.size()>0){
			// The id of the oldest item shown becomes the cursor, narrowed from long to int.
			lastID = (int)myData.get(myData.size() - 1).getId();
		}
		api.getAllSecondHandList(rowNum, 1,lastID, new RequestListener() {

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
			public void onComplete(String response) {
				ArrayList<SecondHandInfo> tlist = new ArrayList<SecondHandInfo>();
				try {
					JSONObject jb = new JSONObject(response);
					String isover="";
					if(jb.has("usedList")){
						isover= jb.optString("usedList");
					}
					// An empty array prints as "[]", so both an empty page and "none" post 1004
					// with an empty list, which the handler treats as the end of the list.
					if(isover.equals("none")||isover.equals("[]")){
						Message msg = new Message();
						msg.obj = tlist;
						msg.what = 1004;
						handler.sendMessage(msg);
					}else{
						JSONArray jbs = jb.optJSONArray("usedList");
						for (int i = 0; i < jbs.length(); i++) {
							JSONObject usedObject = jbs.optJSONObject(i);
							SecondHandInfo info = new SecondHandInfo(usedObject);
							tlist.add(info);
						}
						Message msg = new Message();
						msg.obj = tlist;
						msg.what = 1004;
						handler.sendMessage(msg);
					}
					

				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}

			}
		});

	}

	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			// Empty messages (1002, 1003) carry no obj, so tlist is null in those cases.
			ArrayList<SecondHandInfo> tlist = (ArrayList<SecondHandInfo>) msg.obj;
			if(!isDestroy){
			switch (msg.what) {
			case 1001:
				// A refresh that returns no items keeps the old list and cache; only a non-empty
				// result replaces and re-caches it.
				if(tlist!=null&&tlist.size()>0){
					myData = tlist;
					saveToLocal(myData, SUPPLY_LIST);
				}
				
				// A full page, e.g. 20 of 20, suggests more exist and enables load-more; 7 items
				// disables it.
				if(myData.size()<rowNum){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				// The adapter count is capped at one page, so at most rowNum rows show after a
				// refresh.
				adapter.setCount(myData.size()>rowNum?rowNum:myData.size());
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.close();
				listView.stopRefresh();
				listView.setRefreshTime();
				break;
			case 1002:
				listView.stopRefresh();
				listView.setRefreshTime();
				myData=new ArrayList<SecondHandInfo>();
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.showNodataView();
				break;
			case 1003:
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime();
				// With nothing on screen a full-screen retry view reloads the first page when
				// tapped; otherwise a toast appears and the current list is kept.
				if(myData==null||myData.size()==0){
					view_loading.noNetWork(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							view_loading.loading();
							upData();
						}
					});
				}else{
					T.shortT(context, context.getResources().getString(R.string.nonetwork));
				}
				break;
			case 1004:
				// Appends the older page; a short page, e.g. 5 of 20, marks the end and disables
				// load-more, and an empty page does the same with a toast.
				if(tlist!=null&&tlist.size()>0){
					if(myData==null){
						myData=new ArrayList<SecondHandInfo>();
					}
					myData.addAll(tlist);
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
					if(tlist.size()<rowNum){
						listView.setPullLoadEnable(false);
					}
				}else{
					listView.setPullLoadEnable(false);
					T.shortT(context, "没有更多信息");
				}
				view_loading.close();
				listView.stopLoadMore();
				break;

			}
			}
		};
	};
}
