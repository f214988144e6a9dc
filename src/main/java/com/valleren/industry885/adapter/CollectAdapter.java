/*
 * Shows goods rows exactly as SellInfoAdapter does, with no cap on the count.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;

import com.valleren.industry885.model.Goods;

import java.util.ArrayList;

/**
 * 商品列表（企业产品）：和供应信息一样的行。列表一次给全，不分页
 */
public class CollectAdapter extends SellInfoAdapter {

	/** kind 1为商品；rowNum为每页条数，这里不分页 */
	public CollectAdapter(Activity context, ArrayList<Goods> data, int kind, int rowNum) {
		// MAX_VALUE makes getCount return the full list size.
		super(context, data, Integer.MAX_VALUE);
	}
}
