/*
 * Binds category rows: the name, a description hidden when empty, and an arrow shown only when
 * isExistChild is 1.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.GoodsCata;

import java.util.ArrayList;

/**
 * 分类列表：名称、说明，有下级分类的行带箭头
 */
public class SortAdapter extends BaseRowAdapter<GoodsCata> {

	public SortAdapter(Activity context, ArrayList<GoodsCata> data, int rowNum, long showType) {
		// The cap is fixed at construction as min(size, rowNum), which ThirdCataAdapter resets
		// afterwards.
		super(context, data, R.layout.ind_sort_item, Math.min(data.size(), rowNum));
	}

	@Override
	protected void bind(View row, GoodsCata cata) {
		TextView desc = text(row, R.id.desc);
		text(row, R.id.name).setText(cata.getCataName());
		desc.setText(cata.getCataDesc());
		// Visibility is set both ways because rows are recycled.
		desc.setVisibility(StrUtil.isEmpty(cata.getCataDesc()) ? View.GONE : View.VISIBLE);
		find(row, R.id.arrow).setVisibility(cata.getIsExistChild() == 1 ? View.VISIBLE
				: View.GONE);
	}
}
