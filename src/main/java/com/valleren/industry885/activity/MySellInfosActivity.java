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

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.XListView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.SellInfoAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 我的供应，可发布、编辑
 */
public class MySellInfosActivity extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private Activity context;
	private HttpApi api;
	private TopBarUtil util;
	private String modularName;
	private boolean isNav = false;
	private boolean isDestroy = false;

	private View view;
	private TopBar topbar;
	private LoadView view_loading;
	private XListView listView;
	private SellInfoAdapter adapter;
	private ArrayList<Goods> myData;
	private int rowNum = 20; // 每次加载条数
	private IndustryApplication application;
	private PageConfig config;
	private SellReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		registerIntentReceivers();
	}

	@Override
	public void onDestroy() {
		unregisterIntentReceivers();
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		initData();
		initView();
		return view;
	}

	private void initData() {
		Bundle bundle = getArguments();
		modularName = bundle.getString("modularName");
		isNav = bundle.getBoolean("isNav");
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/SupplyLayout.xml").parser();
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
		if (StrUtil.isEmpty(modularName)) {
			modularName = "我的供应";
		}
		util = new TopBarUtil(isNav, config.getNavi().getBackItem(), topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(), false,
				config.getNavi().getType());
		util.showConfig();
		util.showButton3("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, CreateSupplyInfo.class));
			}
		});

		listView = (XListView) view.findViewById(R.id.list);
		myData = new ArrayList<Goods>();
		adapter = new SellInfoAdapter(context, myData, rowNum);
		listView.setAdapter(adapter, null);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		upData();
	}

	/**
	 * 取一页我的供应：direct -1 最新，1 lastID之后
	 */
	private void getList(int number, int direct, int lastID, RequestListener listener) {
		api.getMyGoods(application.getMemberID() + "", number, direct, lastID, listener);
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
		getList(rowNum, -1, 0, new ListListener(1001));
	}

	private void getHistory() {
		int lastID = 0;
		if (myData.size() > 0)
			lastID = (int) myData.get(myData.size() - 1).getId();
		getList(rowNum, 1, lastID, new ListListener(1004));
	}

	/**
	 * 解析{"goodsList":[...]}，"none"时刷新为无数据(1002)，加载更多为空页
	 */
	private class ListListener implements RequestListener {
		private int what;

		ListListener(int what) {
			this.what = what;
		}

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
			ArrayList<Goods> list = new ArrayList<Goods>();
			try {
				if (StrUtil.isHttpException(result)) {
					handler.sendEmptyMessage(1003);
					return;
				}
				JSONObject jObject = new JSONObject(result);
				if (jObject.optString("goodsList").equals("none")) {
					if (what == 1001) {
						handler.sendEmptyMessage(1002);
						return;
					}
				} else {
					JSONArray jArray = jObject.getJSONArray("goodsList");
					for (int i = 0; i < jArray.length(); i++) {
						list.add(new Goods(jArray.optJSONObject(i)));
					}
				}
				Message msg = new Message();
				msg.obj = list;
				msg.what = what;
				handler.sendMessage(msg);
			} catch (Exception e) {
				L.e(e.toString());
				handler.sendEmptyMessage(1003);
			}
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isDestroy)
				return;
			ArrayList<Goods> list = (ArrayList<Goods>) msg.obj;
			switch (msg.what) {
			case 1001: // 刷新
				myData = list;
				listView.setPullLoadEnable(myData.size() >= rowNum);
				adapter.setCount(myData.size());
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.close();
				listView.stopRefresh();
				listView.setRefreshTime();
				break;
			case 1002: // 无数据
				listView.stopRefresh();
				listView.setRefreshTime();
				myData = new ArrayList<Goods>();
				adapter.setCount(0);
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.showNodataView();
				break;
			case 1003: // 网络错误
				listView.stopRefresh();
				listView.stopLoadMore();
				if (myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view_loading.loading();
							upData();
						}
					});
				} else {
					T.shortT(context, context.getResources().getString(R.string.nonetwork));
				}
				break;
			case 1004: // 加载更多
				if (list.size() > 0) {
					myData.addAll(list);
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
				} else {
					T.shortT(context, "没有更多信息");
				}
				if (list.size() < rowNum)
					listView.setPullLoadEnable(false);
				listView.stopLoadMore();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(context, SellInfoActivity.class);
		intent.putExtra("good", myData.get(position));
		intent.putExtra("isMyself", true);
		startActivity(intent);
	}

	private void registerIntentReceivers() {
		receiver = new SellReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.createsellInfoAction");
		filter.addAction("com.valleren.action.modifySellInfoAction");
		context.registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 发布或修改供应后重新加载
	 */
	class SellReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			upData();
		}
	}
}
