/*
 * Lists the goods returned by the yaoyao request. onCreateView reads the arguments and a page
 * config, builds the top bar and the list, then starts the request. The request callback parses
 * the JSON and posts a message to handler, which changes the screen on the handler's thread.
 * Message 1001 replaces the rows, 1002 shows the no-data view, and 1003 shows a network error view
 * whose retry calls getData again. Tapping a row opens either a supply detail fragment or the sell
 * info activity, depending on the goods' search type.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.SellInfoAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeListActivity extends Fragment implements OnItemClickListener {
	private TopBar topbar;
	private TopBarUtil util;
	private String modularName;
	private FragmentActivity context;
	private PageConfig config;
	private View view;
	private IndustryApplication application;
	private boolean isNav;
	private String appID;
	private ListView listView;
	private LoadView view_loading;
	private SellInfoAdapter adapter;
	private ArrayList<Goods> myData;
	private HttpApi api;
	private boolean isDestroy;
	private IndexData indexData;

	/**
	 * A Handler made without a looper uses the looper of the thread that creates it. Request
	 * results go through it before touching the adapter or the load view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				view_loading.close();
				// The rows are cleared and refilled in place, so the adapter, which was given this
				// same list at creation, sees the new rows on notifyDataSetChanged.
				myData.clear();
				myData.addAll((ArrayList<Goods>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1002:
				view_loading.showNodataView();
				break;
			case 1003:
				view_loading.noNetWork(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry switches the load view back to its loading state before requesting
						// again.
						view_loading.loading();
						getData();
					}
				});
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_shakelist, null);
		initData();
		initView();
		return view;
	}

	private void initData() {
		// Arguments must be present; a null bundle fails here.
		Bundle bundle = getArguments();
		modularName = bundle.getString("modularName");
		context = getActivity();
		myData = new ArrayList<Goods>();
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// The parsed config supplies the back item and navigation type used when building the top
		// bar.
		config = new PageConfigParser(context,
				"layout/DemandLayout.xml").parser();
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);

		if (StrUtil.isEmpty(modularName)) {
			modularName = "摇一摇";
		}

		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();

		util = new TopBarUtil(isNav, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, type);
		util.showConfig();

		view_loading = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new SellInfoAdapter(context, myData, 20);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		getData();
	}

	private void getData() {
		api.yaoyao(new RequestListener() {

			@Override
			public void onIOException(IOException ex) {
				T.shortT(context, "未知错误:" + ex.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException ex) {
				L.e("未知错误:" + "" + ex.getMessage() + " " + ex.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				ArrayList<Goods> goodsList = new ArrayList<Goods>();
				try {
					// Responses flagged as HTTP errors are treated the same as network failures.
					if (StrUtil.isHttpException(response)) {
						handler.sendEmptyMessage(1003);
					} else {
						JSONObject obj = new JSONObject(response);
						// A "yaoList" value of the string "none" means no results. If the key is
						// absent, yaoyaoList stays "", optJSONArray returns null, arr.length()
						// throws, and the catch posts 1003.
						String yaoyaoList = "";
						if (obj.has("yaoList")) {
							yaoyaoList = obj.optString("yaoList");
						}
						if (yaoyaoList.equals("none")) {
							handler.sendEmptyMessage(1002);
						} else {
							JSONArray arr = obj.optJSONArray("yaoList");
							for (int j = 0; j < arr.length(); j++) {
								JSONObject info = arr.optJSONObject(j);
								// Each array element becomes one Goods built from its JSON object.
								goodsList.add(new Goods(info));
							}

							Message msg = new Message();
							msg.obj = goodsList;
							msg.what = 1001;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so they are subtracted before indexing myData.
		// With no headers the position is unchanged.
		position = position - listView.getHeaderViewsCount();
		final Goods mGood = myData.get(position);
		// A positive search type opens the detail fragment inside this activity, with the id as a
		// string and the goods. Any other value starts the sell info activity.
		if (mGood.getSearchType() > 0) {// 是供信商品
			Bundle bundle = new Bundle();
			bundle.putString("id", mGood.getId() + "");
			bundle.putSerializable("goods", mGood);
			FragmentUtil.startFragment(bundle, new SupplySamuluDetailFragment(),
					getFragmentManager());
		} else {// 不是供信商品
			Intent intent = new Intent(context, SellInfoActivity.class);
			intent.putExtra("good", myData.get(position));
			// Passes false under the key "isMyself".
			intent.putExtra("isMyself", false);
			context.startActivity(intent);
		}
	}

}
