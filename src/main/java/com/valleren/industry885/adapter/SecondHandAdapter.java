/*
 * Binds second-hand rows: name, plus price and date through the brand_price and brand_time
 * formats, plus the image from imgPath.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;

import com.valleren.framework.util.DateUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.SecondHandInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 二手信息列表；显示条数由count控制，最多为data的条数
 */
public class SecondHandAdapter extends BaseRowAdapter<SecondHandInfo> {

	public SecondHandAdapter(Activity context, ArrayList<SecondHandInfo> data, int rowNum) {
		// rowNum becomes the cap; getCount still limits it to the list size.
		super(context, data, R.layout.ind_secondhand_item, rowNum);
	}

	@Override
	protected void bind(View row, SecondHandInfo info) {
		text(row, R.id.name).setText(info.getName());
		text(row, R.id.price).setText(context.getString(R.string.brand_price, info.getPrice()));
		// createTime is epoch milliseconds, shown as a yyyy-MM-dd date.
		text(row, R.id.time).setText(context.getString(R.string.brand_time,
				DateUtil.formatDate(new Date(info.getCreateTime()), "yyyy-MM-dd")));
		image(row, R.id.image, info.getImgPath());
	}
}
