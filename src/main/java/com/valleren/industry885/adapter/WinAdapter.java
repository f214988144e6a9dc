package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.util.CommonUtil;

import java.util.ArrayList;

/**
 * 宫格橱窗：共size格，图标宽高为像素，边距"左,上,右,下"(dip)，图标下显示模块名称
 */
public class WinAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Modular> list;
	private int size;
	private int width;
	private int height;
	private String margin;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public WinAdapter(Context context, ArrayList<Modular> list, int size, int width, int height,
			String margin) {
		this.context = context;
		this.list = list;
		this.size = size;
		this.width = width;
		this.height = height;
		this.margin = margin;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.ind_win_item, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.winIcon);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			float[] m = CommonUtil.parserAndConvert(margin);
			params.setMargins(CommonUtil.dip2px(context, m[0]), CommonUtil.dip2px(context, m[1]),
					CommonUtil.dip2px(context, m[2]), CommonUtil.dip2px(context, m[3]));
			icon.setLayoutParams(params);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.winIcon);
		TextView name = (TextView) convertView.findViewById(R.id.winName);
		if (position >= list.size()) {
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
			return convertView;
		}
		Modular modular = list.get(position);
		icon.setVisibility(View.VISIBLE);
		imageLoader.displayImage(StrUtil.formatUrlHasHttp(modular.getModularIcon()), icon,
				IndustryApplication.getInstance().getOptions());
		name.setText(modular.getModularName());
		return convertView;
	}
}
