/*
 * Binds brand detail rows from GoodsOrMember items and chooses the fields by showType. Rows are
 * recycled, so both branches set the visibility of price and brief explicitly.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.industry885.R;
import com.valleren.industry885.model.GoodsOrMember;

import java.util.ArrayList;

/**
 * 品牌详情列表：showType "0" 一行为企业（标志、名称），否则为商品（缩略图、名称、价格、简介）
 */
public class BrandListAdapter extends BaseRowAdapter<GoodsOrMember> {

	public BrandListAdapter(ArrayList<GoodsOrMember> data, Activity context) {
		super(context, data, R.layout.ind_brand_list_item);
	}

	@Override
	protected void bind(View row, GoodsOrMember item) {
		TextView name = text(row, R.id.name);
		TextView price = text(row, R.id.price);
		TextView brief = text(row, R.id.brief);
		String image;
		// This is an exact string match; any other value counts as goods.
		if (item.getShowType().equals("0")) {// 企业
			name.setText(item.getName());
			price.setVisibility(View.GONE);
			brief.setVisibility(View.GONE);
			image = item.getLogo();
		} else {// 商品
			name.setText(item.getGoodsName());
			// The price is passed as the format argument of the brand_price string resource.
			price.setText(context.getString(R.string.brand_price, item.getGoodsPrice()));
			brief.setText(item.getGoodsBrief());
			// The views are made visible again, because a recycled row may come from an enterprise
			// row that hid them.
			price.setVisibility(View.VISIBLE);
			brief.setVisibility(View.VISIBLE);
			image = item.getGoodsThumb();
		}
		image(row, R.id.image, image);
	}
}
