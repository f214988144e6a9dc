/*
 * Binds order rows from the first product's name, the total price after ￥, and a status text
 * looked up from the payment status.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.View;

import com.valleren.industry885.R;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.OrderStatus;

import java.util.ArrayList;

/**
 * 订单列表：商品名、总额、支付状态
 */
public class OrderAdapter extends BaseRowAdapter<OrderInfo> {

	public OrderAdapter(Context context, ArrayList<OrderInfo> data) {
		super(context, data, R.layout.ind_order_item);
	}

	@Override
	protected void bind(View row, OrderInfo order) {
		// Each order needs at least one product; with an empty product list, get(0) throws.
		text(row, R.id.title).setText(order.getProducts().get(0).getGoodsName());
		text(row, R.id.price).setText("￥" + order.getTotalPrice());
		text(row, R.id.status).setText(OrderStatus.getOrderStatus(order.getPaymentStatus()));
	}
}
