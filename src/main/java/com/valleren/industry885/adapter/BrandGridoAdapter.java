/*
 * Fills each brand grid cell with the brand's name and logo. No count is given, so every brand in
 * the list is shown.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.View;

import com.valleren.industry885.R;
import com.valleren.industry885.model.Brand;

import java.util.ArrayList;

/**
 * 品牌墙中一组品牌的格子：标志和名称
 */
public class BrandGridoAdapter extends BaseRowAdapter<Brand> {

	public BrandGridoAdapter(Context context, ArrayList<Brand> data) {
		super(context, data, R.layout.ind_brand_grid_item);
	}

	@Override
	protected void bind(View row, Brand brand) {
		text(row, R.id.name).setText(brand.getBrandName());
		image(row, R.id.logo, brand.getLogo());
	}
}
