/*
 * Binds buy-request rows, formatting price and quantity through string resources.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;

import com.valleren.industry885.R;
import com.valleren.industry885.model.BuyInfo;

import java.util.ArrayList;

/**
 * 求购信息列表：标题、价格、数量、分类
 */
public class BuyInfoAdapter extends BaseRowAdapter<BuyInfo> {

	public BuyInfoAdapter(Activity context, ArrayList<BuyInfo> data, int rowNum) {
		// The cap is fixed at construction as min(size, rowNum). For example, 8 items and rowNum
		// 10 give a cap of 8, so items added later stay hidden until setCount is called.
		super(context, data, R.layout.ind_buyinfo_item, Math.min(data.size(), rowNum));
	}

	@Override
	protected void bind(View row, BuyInfo info) {
		text(row, R.id.title).setText(info.getSubject());
		text(row, R.id.price).setText(context.getString(R.string.buy_row_price,
				info.getGoodsPrice()));
		text(row, R.id.num).setText(context.getString(R.string.buy_row_num,
				info.getGoodsNumber()));
		text(row, R.id.cata).setText(info.getCataName());
	}
}
