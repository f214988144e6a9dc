/*
 * Serializable order parsed from server JSON, or built empty and filled through setters before it
 * is sent. The products array becomes a list of OrderProduct. paymentStatus and payType are small
 * integer codes, and OrderStatus turns paymentStatus into display text.
 */
package com.valleren.industry885.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long orderID;
	private String orderNum = "";
	/**
	 * Created empty at declaration, so getProducts never returns null, even for an order without a
	 * "products" array.
	 */
	private ArrayList<OrderProduct> products = new ArrayList<OrderProduct>();
	private String orderDesc = "";
	private double totalPrice;
	private long createTime;
	/** 借用来存联系电话 */
	private String invoice = "";
	/** 0 未支付，1 已支付 */
	private int paymentStatus;
	/** 0 线下支付，1 支付宝 */
	private int payType;
	private long appID;
	private long memberID;
	private int itemType;
	private int itemID;
	/** "商品ID,数量" */
	private String goodsIDAndNumber = "";

	/**
	 * Used to assemble a new order through setters; orderID, orderNum and createTime stay 0 or ""
	 * because they have no setters.
	 */
	public OrderInfo() {
	}

	public OrderInfo(JSONObject json) {
		orderID = json.optLong("orderID");
		orderNum = json.optString("orderNum");
		// A missing array skips the loop, leaving products empty.
		JSONArray array = json.optJSONArray("products");
		for (int i = 0; array != null && i < array.length(); i++) {
			products.add(new OrderProduct(array.optJSONObject(i)));
		}
		orderDesc = json.optString("orderDesc");
		// A missing or non-numeric total becomes 0.0.
		totalPrice = json.optDouble("totalPrice", 0);
		createTime = json.optLong("createTime");
		invoice = json.optString("invoice");
		paymentStatus = json.optInt("paymentStatus");
		payType = json.optInt("payType");
		appID = json.optLong("appID");
		memberID = json.optLong("memberID");
		itemType = json.optInt("itemType");
		itemID = json.optInt("itemID");
		goodsIDAndNumber = json.optString("goodsIDAndNumber");
	}

	public long getOrderID() {
		return orderID;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public ArrayList<OrderProduct> getProducts() {
		return products;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public int getPaymentStatus() {
		return paymentStatus;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setAppID(long appID) {
		this.appID = appID;
	}

	public long getMemberID() {
		return memberID;
	}

	public void setMemberID(long memberID) {
		this.memberID = memberID;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public String getGoodsIDAndNumber() {
		return goodsIDAndNumber;
	}

	public void setGoodsIDAndNumber(String goodsIDAndNumber) {
		this.goodsIDAndNumber = goodsIDAndNumber;
	}
}
