/*
 * Binds a fixed number of home-page module cells. getCount always returns size, and getItem
 * returns null past the end of the list, which bind turns into an empty cell. Subclasses pass
 * their own layout and icon and name ids through the protected constructor.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valleren.industry885.R;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.util.CommonUtil;

import java.util.ArrayList;

/**
 * 首页模块宫格：共size格，模块不够时后面的格子留空；textShow为0时不显示名称
 */
public class GridAdapter extends BaseRowAdapter<Modular> {

	private int size;
	private int textShow;
	private String textColor;
	private int iconId;
	private int nameId;

	public GridAdapter(Context context, ArrayList<Modular> list, int size, int textShow,
			String textColor) {
		this(context, list, size, textShow, textColor, R.layout.ind_grid_item, R.id.gridIcon,
				R.id.gridName);
	}

	/** 其他宫格（橱窗）用自己的布局，iconId、nameId为其中图标和名称的id */
	protected GridAdapter(Context context, ArrayList<Modular> list, int size, int textShow,
			String textColor, int layout, int iconId, int nameId) {
		super(context, list, layout);
		this.size = size;
		this.textShow = textShow;
		this.textColor = textColor;
		this.iconId = iconId;
		this.nameId = nameId;
	}

	@Override
	public int getCount() {
		// For example, size 8 with 5 modules gives 8 cells with positions 5 to 7 empty; with 10
		// modules only the first 8 show.
		return size;
	}

	@Override
	public Modular getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	protected void bind(View row, Modular modular) {
		View icon = find(row, iconId);
		TextView name = text(row, nameId);
		if (modular == null) {
			// INVISIBLE rather than GONE keeps an empty cell the same size as the others.
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
			return;
		}
		// The icon is shown again because a recycled row may have been an empty cell.
		icon.setVisibility(View.VISIBLE);
		image(row, iconId, modular.getModularIcon());
		name.setVisibility(textShow == 0 ? View.GONE : View.VISIBLE);
		name.setText(modular.getModularName());
		if (!TextUtils.isEmpty(textColor)) {
			// The color is applied only when non-empty; otherwise the name keeps the color it
			// already has.
			int[] rgb = CommonUtil.convertToRGB(textColor);
			name.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		}
	}
}
