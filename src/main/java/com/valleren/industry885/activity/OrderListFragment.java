/*
 * Shows the current member's orders in one unpaged request. Unlike the other lists it inflates its
 * own layout and builds its top bar from the UserLayout.xml config and the "isNav" argument. The
 * "memberOrderList" entries become OrderInfo rows in an OrderAdapter built over myData, and a
 * click opens OrderDetail.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.OrderAdapter;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单：当前会员的订单，新的在前
 */
public class OrderListFragment extends BaseListFragment<OrderInfo> {

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.ind_order_list, container, false);
	}

	@Override
	protected void initTopBar(View view) {
		PageConfig config = new PageConfigParser(context, "layout/UserLayout.xml").parser();
		// This needs an arguments bundle; a missing "isNav" key reads as false.
		new TopBarUtil(getArguments().getBoolean("isNav"), config.getNavi().getBackItem(),
				(TopBar) view.findViewById(R.id.topbar), name(), getFragmentManager(), context,
				application.getTemplateId(), false, config.getNavi().getType()).showConfig();
	}

	@Override
	protected String title() {
		return "我的订单";
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new OrderAdapter(context, myData);
	}

	@Override
	protected void refresh() {
		// The adapter was built over myData, so notifying it is enough.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		// The paging arguments are ignored; one call returns all orders.
		api.getMyOrders(application.getMemberID() + "", listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		// 没有订单时为 "none"
		return response.optJSONArray("memberOrderList");
	}

	@Override
	protected OrderInfo item(JSONObject obj) {
		return new OrderInfo(obj);
	}

	@Override
	protected void showEmpty() {
		loadView.noDataShowPrompt("暂无订单", null, null);
	}

	@Override
	protected void open(OrderInfo order) {
		Intent intent = new Intent(context, OrderDetail.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}
}
