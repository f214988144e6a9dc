/*
 * Serializable order line holding only the goods name and its quantity, parsed from JSON.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单中的商品
 */
public class OrderProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String goodsName = "";
	private int goodsNumber;

	/**
	 * A missing "goodsNumber" yields a quantity of 0.
	 */
	public OrderProduct(JSONObject json) {
		goodsName = json.optString("goodsName");
		goodsNumber = json.optInt("goodsNumber");
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}
}
