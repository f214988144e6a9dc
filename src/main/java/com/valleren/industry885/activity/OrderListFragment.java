package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.OrderAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class OrderListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private FragmentActivity context;
	private IndustryApplication application;
	private HttpApi api;
	private PageConfig config;
	private View view;
	private TopBar topbar;
	private ListView listView;
	private LoadView loadView;
	private OrderAdapter adapter;
	private ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
	private String modularName;
	private boolean isNav;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_order_list, container, false);
		initData();
		initView();
		getData();
		return view;
	}

	private void initData() {
		context = getActivity();
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/UserLayout.xml").parser();
		modularName = getArguments().getString("modularName");
		isNav = getArguments().getBoolean("isNav");
		if (StrUtil.isEmpty(modularName)) {
			modularName = "我的订单";
		}
	}

	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		new TopBarUtil(isNav, config.getNavi().getBackItem(), topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(), false, config
						.getNavi().getType()).showConfig();
		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new OrderAdapter(context, orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 取当前会员的订单，新的在前
	 */
	private void getData() {
		loadView.loading();
		api.getMyOrders(application.getMemberID() + "", new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				if (StrUtil.isHttpException(result)) {
					handler.sendEmptyMessage(1003);
					return;
				}
				try {
					// 没有订单时为 "none"
					JSONArray array = new JSONObject(result).optJSONArray("memberOrderList");
					if (array == null) {
						handler.sendEmptyMessage(1002);
						return;
					}
					ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new OrderInfo(array.getJSONObject(i)));
					}
					handler.sendMessage(handler.obtainMessage(1001, list));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				orders.clear();
				orders.addAll((ArrayList<OrderInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				loadView.close();
				break;
			case 1002:
				loadView.noDataShowPromept("暂无订单", null, null);
				break;
			case 1003:
				loadView.noNetWork(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData();
					}
				});
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Intent intent = new Intent(context, OrderDetail.class);
		intent.putExtra("order", orders.get(position));
		startActivity(intent);
	}
}
