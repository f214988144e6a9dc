/*
 * Maps an order's paymentStatus code to Chinese display text.
 */
package com.valleren.industry885.model;

/**
 * 订单支付状态文字
 */
public class OrderStatus {

	public static String getOrderStatus(int paymentStatus) {
		switch (paymentStatus) {
		case 0:
			return "未支付";
		case 1:
			return "已支付";
		default:
			return "未知状态";
		}
	}
}
