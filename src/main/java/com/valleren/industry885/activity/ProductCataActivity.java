/*
 * Lists the top-level goods categories with a leading "全部" entry and reports a tapped one back by
 * broadcast before closing. The list can arrive ready in the intent's "cata" extra, and only when
 * that leaves just "全部" does upData ask the server; pull-to-refresh asks again. The request
 * callback posts 1001 with the parsed list, 1002 when the server sends "none", or 1003 on failure.
 * The Handler applies these to the views unless onDestroy has already run.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.SortAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.PushListView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @Description: 分类列表
 */
public class ProductCataActivity extends Activity implements AdapterView.OnItemClickListener {

	private Activity context;
	/**
	 * 顶部标题栏
	 */
	private TopBar topbar;
	
	private PushListView listView;
	
	private SortAdapter adapter;
	private ArrayList<GoodsCata> myData;
	private LoadView view_loading;

	/**
	 * Set in onDestroy so the handler ignores late results.
	 */
	private boolean isDestroy = false;
	private boolean isNav = false;
	private String modularName;
	private PageConfig config;
	
	private long showType;
	private int rowNum = 100;//默认列表取行数
	private IndustryApplication application;
	private TopBarUtil util;
	private String appID;
	private boolean isHttpRunning = false;
	private HttpApi api;
	private IndexData indexData;
	private String typeID;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<GoodsCata> data =(ArrayList<GoodsCata>)msg.obj;
			if (isDestroy) {
				return;
			}
			switch (msg.what) {
			case 1001:
				isHttpRunning = false;
				view_loading.close();
				// An empty or missing result keeps the current entries; otherwise the list is
				// rebuilt and "全部" (code "0") is put back at its head.
				if(data != null && data.size() > 0){
					myData.clear();
					myData.addAll(data);
					GoodsCata cata = new GoodsCata();
					cata.setCataCode("0");
					cata.setCataName("全部");
					myData.add(0, cata);
				} 
				// The adapter shows at most rowNum categories and "全部", e.g. 150 entries give 101.
				adapter.setCount(myData.size() > rowNum + 1 ? rowNum + 1 : myData.size());
				adapter.notifyDataSetChanged();
				// upData's messages leave arg1 at 0, so they reach the second branch, which passes
				// the new item count.
				if (msg.arg1 == 1) {// 刷新动作
					listView.onRefreshComplete(true, 0);
				} else {
					listView.onRefreshComplete(false, myData.size());
				}
				break;
			case 1002:
				listView.onRefreshComplete();
				if (myData == null || myData.size() == 0) {
					view_loading.showNodataView();
				}
				break;
			case 1003:
				listView.onRefreshComplete();
				isHttpRunning = false;
				// With nothing shown, the load view offers a retry that calls upData again; with
				// entries already on screen, only a short toast appears.
				if (myData == null || myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							view_loading.loading();
							upData();
						}
					});
				} else {
					T.shortT(context, getResources().getString(R.string.nonetwork));
				}
				break;
			}

		};
	};

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_listview);
		initData();
		initView();
	}
	
	/**
	 * @Title: initData 
	 * @Description: 初始化所有数据 
	 */
	private void initData() {
		context = this;
		// showType is handed to SortAdapter; a missing extra gives 0.
		showType = getIntent().getLongExtra("showType", 0);
		modularName = getIntent().getStringExtra("modularName");
		typeID = getIntent().getStringExtra("typeID");
		isNav = getIntent().getBooleanExtra("isNav", false);
		
		application =  IndustryApplication.getInstance();
		appID = application.getAppID();
		
		api = new HttpApi(appID);
		indexData = application.getMainData();
		
		config =new PageConfigParser(context, "layout/SortLayout.xml").parser();
	}

	/**
	 * @Title: initView 
	 * @Description: 初始化所有控件 
	 */
	private void initView() {
		
		topbar = (TopBar) findViewById(R.id.topbar);
		view_loading = (LoadView) findViewById(R.id.loadView);
		listView = (PushListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		
		int backItem = config.getNavi().getBackItem();
		int bartype = config.getNavi().getType();
		util = new TopBarUtil(isNav, backItem, topbar, modularName, null,
				context,application.getTemplateId(), true, bartype);
		util.showConfig();
		
		// A list passed in the intent is shown at once, so the loading view closes; without one an
		// empty list is made.
		myData = (ArrayList<GoodsCata>) getIntent().getSerializableExtra("cata");
		if (myData == null) {
			myData = new ArrayList<GoodsCata>();
		} else {
			view_loading.close();
		}
		// Both paths get "全部" with code "0" at the head, so myData always has at least one entry.
		GoodsCata cata = new GoodsCata();
		cata.setCataCode("0");
		cata.setCataName("全部");
		myData.add(0, cata);
		
		// The adapter is capped at rowNum + 1 rows, the same limit the handler sets after each
		// reload.
		adapter = new SortAdapter(context, myData, rowNum + 1, showType);
		listView.setAdapter(adapter, null);
		listView.setOnRefreshListener(new com.valleren.framework.widget.PushListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				upData();
			}
		});
		// 只有"全部"一项时从网络加载
		if (myData == null || myData.size() <= 1) {
			upData();
		}
	}

	/**
	 * @Title: upData 
	 * @Description: 加载数据 
	 */
	private void upData() {

		api.getGoodsCata(rowNum, -1, 0, new RequestListener() {
			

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
				ArrayList<GoodsCata> data = new ArrayList<GoodsCata>();
				try {
					// An HTTP error in the response text is treated like a network failure.
					if(StrUtil.isHttpException(response)){
						handler.sendEmptyMessage(1003);
						return;
					}
					JSONObject result = new JSONObject(response);
					String cataList = "";
					if(result.has("goodsCataList")){
						cataList = result.optString("goodsCataList");
					} 
					
					// "none" in place of the array means there are no categories; when the key is
					// missing, cataList stays empty and the array parse below runs.
					if (cataList.equals("none")) {
						handler.sendEmptyMessage(1002);
					} else {
						// A missing goodsCataList makes optJSONArray return null, and the
						// exception from the loop ends in the catch and 1003.
						JSONArray goodsCatalist = result.optJSONArray("goodsCataList");
						for (int i = 0; i < goodsCatalist.length(); i++) {
							JSONObject r = goodsCatalist.optJSONObject(i);
							GoodsCata goodsCata = new GoodsCata(r);
							data.add(goodsCata);
						}
						Message msg = new Message();
						msg.obj = data;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position minus header count indexes myData, so choosing "全部" sends code "0".
		int index = position - listView.getHeaderViewsCount();
		Intent intent = new Intent();
		intent.setAction("com.valleren.action.showCataProAction");
		intent.putExtra("cateCode", myData.get(index).getCataCode());
		intent.putExtra("cateName", myData.get(index).getCataName());
		// The name sent is always getCataName; the broadcast carries the choice and the activity
		// then finishes.
		ProductCataActivity.this.sendBroadcast(intent);
		finish();
	}

}
