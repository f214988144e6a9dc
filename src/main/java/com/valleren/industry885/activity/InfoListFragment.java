/*
 * A base fragment for paged lists: subclasses supply the layout file, response key, item parsing,
 * adapter, request and detail intent, and this class runs the list. onCreate registers a receiver
 * for getReloadActions. onCreateView reads the arguments, builds the top bar and list, and loads
 * the first page with upData. ListListener parses each reply and posts a message to handler: 1001
 * replaces the list, 1002 shows the empty view, 1003 reports an error and 1004 appends another
 * page. Load-more stays enabled only while the last page came back full.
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

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.XListView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.BaseRowAdapter;
import com.valleren.industry885.api.HttpApi;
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
 * @Description: 可分页的信息列表（求购、我的供应）：下拉刷新、加载更多、发布或修改后重新加载
 */
public abstract class InfoListFragment<E> extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	protected Activity context;
	protected HttpApi api;
	protected TopBarUtil util;
	protected IndustryApplication application;
	/**
	 * Page size for every request, and also the threshold: a page shorter than this turns
	 * load-more off.
	 */
	protected int rowNum = 20; // 每次加载条数
	private String modularName;
	private boolean isNav = false;
	/**
	 * Set in onDestroy; handler then drops every message, so late replies never touch the views.
	 */
	private boolean isDestroy = false;

	private View view;
	private TopBar topbar;
	private LoadView view_loading;
	private XListView listView;
	private BaseRowAdapter<E> adapter;
	private ArrayList<E> myData;
	private PageConfig config;
	private ListReceiver receiver;

	/** 顶栏配置文件，如"layout/DemandLayout.xml" */
	protected abstract String getLayoutFile();

	/** 没有传入modularName时的标题 */
	protected abstract String getDefaultName();

	/** 返回结果中列表的键，如"buyList" */
	protected abstract String getListKey();

	protected abstract E newItem(JSONObject json);

	protected abstract BaseRowAdapter<E> newAdapter(ArrayList<E> data);

	/**
	 * 取一页：direct -1 最新，1 lastID之后
	 */
	protected abstract void getList(int number, int direct, int lastID, RequestListener listener);

	protected abstract long getItemId(E item);

	/** 点击一条时打开的详情 */
	protected abstract Intent getDetailIntent(E item);

	/** 收到这些广播后重新加载 */
	protected abstract String[] getReloadActions();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getReloadActions is called here, before any arguments are read, so a subclass must
		// answer it without them.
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
		// initData must run before initView, which needs config, application and modularName.
		view = inflater.inflate(R.layout.ind_listview_xlist, null);
		initData(getArguments());
		initView();
		return view;
	}

	protected void initData(Bundle bundle) {
		modularName = bundle.getString("modularName");
		isNav = bundle.getBoolean("isNav");
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		// The navi settings used by initView come from this parsed config.
		config = new PageConfigParser(context, getLayoutFile()).parser();
	}

	protected void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
		if (StrUtil.isEmpty(modularName)) {
			modularName = getDefaultName();
		}
		util = new TopBarUtil(isNav, config.getNavi().getBackItem(), topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(), false,
				config.getNavi().getType());
		util.showConfig();

		listView = (XListView) view.findViewById(R.id.list);
		myData = new ArrayList<E>();
		adapter = newAdapter(myData);
		// myData is the same list the adapter holds, until a refresh replaces both.
		listView.setAdapter(adapter, null);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Stays off until a refresh returns a full page.
		listView.setPullLoadEnable(false);
		upData();
	}

	/**
	 * 顶栏"发布"按钮，打开发布页
	 */
	protected void showCreateButton(final Class<?> form) {
		// util is created in initView, so this works only after the view has been built.
		util.showButton3("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, form));
			}
		});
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
		// direct -1 with lastID 0 asks for the newest rowNum items; the reply replaces the list as
		// message 1001.
		getList(rowNum, -1, 0, new ListListener(1001));
	}

	private void getHistory() {
		int lastID = 0;
		if (myData.size() > 0)
			lastID = (int) getItemId(myData.get(myData.size() - 1));
		getList(rowNum, 1, lastID, new ListListener(1004));
	}

	/**
	 * 解析{键:[...]}，"none"时刷新为无数据(1002)，加载更多为空页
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
			ArrayList<E> list = new ArrayList<E>();
			try {
				// A reply that StrUtil flags as an HTTP exception is handled like a network error.
				if (StrUtil.isHttpException(result)) {
					handler.sendEmptyMessage(1003);
					return;
				}
				JSONObject jObject = new JSONObject(result);
				// On a refresh, "none" posts 1002. On load-more it falls through and posts an
				// empty list as 1004, which shows "没有更多信息" and turns load-more off.
				if (jObject.optString(getListKey()).equals("none")) {
					if (what == 1001) {
						handler.sendEmptyMessage(1002);
						return;
					}
				} else {
					// getJSONArray throws when the key is missing or not an array; the catch below
					// turns that into 1003.
					JSONArray jArray = jObject.getJSONArray(getListKey());
					for (int i = 0; i < jArray.length(); i++) {
						list.add(newItem(jArray.optJSONObject(i)));
					}
				}
				// The message carries the parsed list and this request's code, 1001 or 1004.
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
			// obj is null for 1002 and 1003; only 1001 and 1004 read list.
			ArrayList<E> list = (ArrayList<E>) msg.obj;
			switch (msg.what) {
			case 1001: // 刷新
				myData = list;
				// With rowNum 20, a first page of 20 items enables load-more and a page of 13
				// keeps it off.
				listView.setPullLoadEnable(myData.size() >= rowNum);
				adapter.setCount(myData.size());
				// setData hands the new list to the adapter, so myData and the adapter's list are
				// again the same object.
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.close();
				listView.stopRefresh();
				listView.setRefreshTime();
				break;
			case 1002: // 无数据
				listView.stopRefresh();
				listView.setRefreshTime();
				myData = new ArrayList<E>();
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				view_loading.showNodataView();
				break;
			case 1003: // 网络错误
				listView.stopRefresh();
				listView.stopLoadMore();
				// With nothing on screen, the full-screen retry view is shown; otherwise a toast
				// keeps the current list visible.
				if (myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view_loading.loading();
							// Retry runs the same first-page request as a pull-to-refresh.
							upData();
						}
					});
				} else {
					T.shortT(context, context.getResources().getString(R.string.nonetwork));
				}
				break;
			case 1004: // 加载更多，myData即适配器中的列表
				if (list.size() > 0) {
					myData.addAll(list);
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
				} else {
					T.shortT(context, "没有更多信息");
				}
				// A short page means nothing older is left, e.g. 20 rows followed by 7 rows turns
				// load-more off.
				if (list.size() < rowNum)
					listView.setPullLoadEnable(false);
				listView.stopLoadMore();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts the list's header views, so they are subtracted to index into
		// myData.
		position = position - listView.getHeaderViewsCount();
		startActivity(getDetailIntent(myData.get(position)));
	}

	private void registerIntentReceivers() {
		receiver = new ListReceiver();
		IntentFilter filter = new IntentFilter();
		for (String action : getReloadActions())
			filter.addAction(action);
		context.registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		try {
			// unregisterReceiver throws for a receiver that is not registered; the catch lets
			// onDestroy continue.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 发布或修改后重新加载
	 */
	class ListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the registered actions reloads the first page, replacing the current list.
			upData();
		}
	}
}
