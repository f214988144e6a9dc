/*
 * Shows window modules as GridAdapter does, always with names and with its own layout. Each new
 * row's icon is sized to width by height pixels, with dip margins parsed from margin.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valleren.industry885.R;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.util.CommonUtil;

import java.util.ArrayList;

/**
 * 宫格橱窗：共size格，图标宽高为像素，边距"左,上,右,下"(dip)，图标下显示模块名称
 */
public class WinAdapter extends GridAdapter {

	private int width;
	private int height;
	private String margin;

	public WinAdapter(Context context, ArrayList<Modular> list, int size, int width, int height,
			String margin) {
		super(context, list, size, 1, null, R.layout.ind_win_item, R.id.winIcon, R.id.winName);
		this.width = width;
		this.height = height;
		this.margin = margin;
	}

	@Override
	protected View newRow(ViewGroup parent) {
		// The sizing happens in newRow, so it runs once per inflated row and not on every rebind.
		View row = super.newRow(parent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// The four parsed values are used in the order left, top, right, bottom. For example,
		// "5,0,5,0" gives 5 dip on the left and right.
		float[] m = CommonUtil.parserAndConvert(margin);
		params.setMargins(CommonUtil.dip2px(context, m[0]), CommonUtil.dip2px(context, m[1]),
				CommonUtil.dip2px(context, m[2]), CommonUtil.dip2px(context, m[3]));
		row.findViewById(R.id.winIcon).setLayoutParams(params);
		return row;
	}
}
