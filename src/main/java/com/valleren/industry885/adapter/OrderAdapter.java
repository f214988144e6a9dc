package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.industry885.R;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.OrderStatus;

import java.util.ArrayList;

/**
 * 订单列表：商品名、总额、支付状态
 */
public class OrderAdapter extends BaseAdapter {

	private ArrayList<OrderInfo> data;
	private LayoutInflater inflater;

	public OrderAdapter(Context context, ArrayList<OrderInfo> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ind_order_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo order = data.get(position);
		holder.title.setText(order.getProducts().get(0).getGoodsName());
		holder.price.setText("￥" + order.getTotalPrice());
		holder.status.setText(OrderStatus.getOrderStatus(order.getPaymentStatus()));
		return convertView;
	}

	static class ViewHolder {
		TextView title, price, status;
	}
}
