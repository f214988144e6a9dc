/*
 * Binds goods rows with the name, the price after ￥, the brief and the thumbnail image.
 * CollectAdapter reuses it with no cap.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;

import com.valleren.industry885.R;
import com.valleren.industry885.model.Goods;

import java.util.ArrayList;

/**
 * 供应信息列表：缩略图、名称、价格、简介
 */
public class SellInfoAdapter extends BaseRowAdapter<Goods> {

	public SellInfoAdapter(Activity context, ArrayList<Goods> data, int rowNum) {
		// rowNum caps the rows shown; getCount still limits it to the list size.
		super(context, data, R.layout.ind_sell_item, rowNum);
	}

	@Override
	protected void bind(View row, Goods goods) {
		text(row, R.id.name).setText(goods.getGoodsName());
		text(row, R.id.price).setText("￥" + goods.getGoodsPrice());
		text(row, R.id.brief).setText(goods.getGoodsBrief());
		image(row, R.id.image, goods.getGoodsThumb());
	}
}
