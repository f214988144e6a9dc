package com.valleren.industry885.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.util.CommonUtil;

import java.util.ArrayList;

/**
 * 首页模块宫格：共size格，模块不够时后面的格子留空；textShow为0时不显示名称
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Modular> list;
	private int size;
	private int textShow;
	private String textColor;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GridAdapter(Context context, ArrayList<Modular> list, int size, int textShow,
			String textColor) {
		this.context = context;
		this.list = list;
		this.size = size;
		this.textShow = textShow;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ind_grid_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.gridIcon);
		TextView name = (TextView) convertView.findViewById(R.id.gridName);
		if (position >= list.size()) {
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
			return convertView;
		}
		Modular modular = list.get(position);
		icon.setVisibility(View.VISIBLE);
		imageLoader.displayImage(StrUtil.formatUrlHasHttp(modular.getModularIcon()), icon,
				IndustryApplication.getInstance().getOptions());
		name.setVisibility(textShow == 0 ? View.GONE : View.VISIBLE);
		name.setText(modular.getModularName());
		if (!TextUtils.isEmpty(textColor)) {
			int[] rgb = CommonUtil.convertToRGB(textColor);
			name.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		}
		return convertView;
	}
}
