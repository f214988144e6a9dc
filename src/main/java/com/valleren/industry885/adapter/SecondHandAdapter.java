package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.SecondHandInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 二手信息列表；显示条数由count控制，最多为data的条数
 */
public class SecondHandAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<SecondHandInfo> data;
	private int count;

	public SecondHandAdapter(Activity context, ArrayList<SecondHandInfo> data, int rowNum) {
		this.context = context;
		this.data = data;
		count = rowNum;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(ArrayList<SecondHandInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return Math.min(count, data.size());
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
			convertView = context.getLayoutInflater().inflate(R.layout.ind_secondhand_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SecondHandInfo info = data.get(position);
		holder.name.setText(info.getName());
		holder.price.setText(context.getString(R.string.brand_price, info.getPrice()));
		holder.time.setText(context.getString(R.string.brand_time,
				DateUtil.formatDate(new Date(info.getCreateTime()), "yyyy-MM-dd")));
		ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(info.getImgPath()),
				holder.image, IndustryApplication.getInstance().getOptions());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name, price, time;
	}
}
