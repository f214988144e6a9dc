package com.valleren.industry885.adapter;

import android.content.Context;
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
import com.valleren.industry885.model.Brand;

import java.util.ArrayList;

/**
 * 品牌墙中一组品牌的格子：标志和名称
 */
public class BrandGridoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Brand> data;

	public BrandGridoAdapter(Context context, ArrayList<Brand> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ind_brand_grid_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Brand brand = data.get(position);
		holder.name.setText(brand.getBrandName());
		ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(brand.getLogo()),
				holder.logo, IndustryApplication.getInstance().getOptions());
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
	}
}
