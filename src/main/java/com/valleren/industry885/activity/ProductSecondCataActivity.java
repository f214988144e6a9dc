/*
 * Second step of a category picker: it lists the children of the top-level categories passed in
 * "cataData", with a synthetic "全部" entry first. initData joins the parent codes and registers a
 * receiver that closes this screen when a category is finally chosen; initView builds the top bar
 * and list and starts upData. upData's listener posts 1001 with the parsed list or 1003 on any
 * failure, and the handler fills myData or shows an error. A click either opens
 * Product3rdCataActivity for a category with children or broadcasts the choice and finishes. The
 * isDestroy flag stops late responses from touching views.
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
import android.view.View;
import android.widget.AdapterView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.ThirdCataAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.GoodsCata;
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
 * @Description: 二级分类列表：所选顶级分类的下级，"全部"在最前
 */
public class ProductSecondCataActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private Activity context;
	private TopBar topbar;
	private PushListView listView;
	private LoadView view_loading;
	private ThirdCataAdapter adapter;
	private ArrayList<GoodsCata> myData;
	/**
	 * For example, parents with codes "A1" and "B2" give "A1,B2".
	 */
	private String parentCodes; // 所选顶级分类码，逗号分隔
	private String modularName;
	private HttpApi api;
	private IndustryApplication application;
	private PageConfig config;
	/**
	 * Set in onDestroy and checked first in the handler, so replies that arrive afterwards are
	 * dropped.
	 */
	private boolean isDestroy = false;
	/**
	 * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
	 */
	private CataReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_listview);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		context = this;
		modularName = getIntent().getStringExtra("modularName");
		// The extra must be present, because the loop below reads it directly.
		ArrayList<GoodsCata> cataData = (ArrayList<GoodsCata>) getIntent()
				.getSerializableExtra("cataData");
		StringBuilder codes = new StringBuilder();
		for (GoodsCata cata : cataData) {
			// A comma goes only between codes, so an empty list gives an empty string.
			if (codes.length() > 0)
				codes.append(',');
			codes.append(cata.getCataCode());
		}
		parentCodes = codes.toString();
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/SortLayout.xml").parser();
		// 三级分类选定后整条选择链关闭
		receiver = new CataReceiver();
		// This screen also receives the broadcast it sends itself from onItemClick.
		registerReceiver(receiver, new IntentFilter("com.valleren.action.showCataProAction"));
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		view_loading = (LoadView) findViewById(R.id.loadView);
		listView = (PushListView) findViewById(R.id.list);
		// The title falls back to "分类" when modularName is null or empty.
		new TopBarUtil(false, config.getNavi().getBackItem(), topbar,
				StrUtil.isEmpty(modularName) ? "分类" : modularName, null, context,
				application.getTemplateId(), true, config.getNavi().getType()).showConfig();

		myData = new ArrayList<GoodsCata>();
		adapter = new ThirdCataAdapter(context, myData);
		listView.setAdapter(adapter, null);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new com.valleren.framework.widget.PushListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				upData();
			}
		});
		// The first load; pull-to-refresh and the no-network retry call the same method.
		upData();
	}

	private void upData() {
		api.getGoodsCataByParent(parentCodes, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				L.e("未知错误:" + e.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				ArrayList<GoodsCata> data = new ArrayList<GoodsCata>();
				try {
					// A result that StrUtil flags as an HTTP exception is treated like a network
					// failure.
					if (StrUtil.isHttpException(result)) {
						handler.sendEmptyMessage(1003);
						return;
					}
					// "none"时只有"全部"一项
					JSONArray array = new JSONObject(result).optJSONArray("goodsCataList");
					for (int i = 0; array != null && i < array.length(); i++) {
						data.add(new GoodsCata(array.optJSONObject(i)));
					}
					Message msg = new Message();
					msg.obj = data;
					msg.what = 1001;
					handler.sendMessage(msg);
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Nothing runs once the activity is destroyed.
			if (isDestroy)
				return;
			switch (msg.what) {
			case 1001:
				// A synthetic entry with code "0" stands for the whole parent selection.
				GoodsCata all = new GoodsCata();
				all.setCataCode("0");
				all.setCataName("全部");
				// Clearing before refilling makes each refresh replace the list instead of
				// appending to it, and keeps "全部" at index 0.
				myData.clear();
				myData.add(all);
				myData.addAll((ArrayList<GoodsCata>) msg.obj);
				adapter.notifyDataSetChanged();
				view_loading.close();
				listView.onRefreshComplete(true, 0);
				break;
			case 1003:
				listView.onRefreshComplete();
				// With nothing loaded, a full-screen no-network view offers a retry; otherwise the
				// existing list stays and a toast appears.
				if (myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view_loading.loading();
							upData();
						}
					});
				} else {
					T.shortT(context, getResources().getString(R.string.nonetwork));
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions include the list's header views, so they are subtracted; with one
		// header, position 1 maps to myData[0], the "全部" entry.
		GoodsCata cata = myData.get(position - listView.getHeaderViewsCount());
		if (cata.getIsExistChild() == 1) {
			Intent intent = new Intent(context, Product3rdCataActivity.class);
			intent.putExtra("cataCode", cata.getCataCode());
			intent.putExtra("cataName", cata.getCataName());
			startActivity(intent);
		} else {
			// 没有下级（或"全部"）直接选定
			Intent intent = new Intent("com.valleren.action.showCataProAction");
			// The keys here are spelled "cateCode" and "cateName", unlike the "cataCode" and
			// "cataName" extras sent to the third-level screen; receivers must use these
			// spellings.
			intent.putExtra("cateCode", cata.getCataCode());
			intent.putExtra("cateName", cata.getCataName());
			sendBroadcast(intent);
			// The screen finishes here, and the receiver registered in initData also calls finish
			// for the same broadcast.
			finish();
		}
	}

	/**
	 * Closes this screen when any screen in the chain, such as the third-level one, broadcasts a
	 * final choice.
	 */
	class CataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
