package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.GoodsCata;

import java.util.ArrayList;

/**
 * 分类列表：名称、说明，有下级分类的行带箭头
 */
public class SortAdapter extends BaseAdapter {

	private Activity context;
	protected ArrayList<GoodsCata> data;
	private int count;

	public SortAdapter(Activity context, ArrayList<GoodsCata> data, int rowNum, long showType) {
		this.context = context;
		this.data = data;
		count = Math.min(data.size(), rowNum);
	}

	/** 显示的行数 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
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
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.ind_sort_item, null);
		}
		GoodsCata cata = data.get(position);
		TextView desc = (TextView) convertView.findViewById(R.id.desc);
		((TextView) convertView.findViewById(R.id.name)).setText(cata.getCataName());
		desc.setText(cata.getCataDesc());
		desc.setVisibility(StrUtil.isEmpty(cata.getCataDesc()) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.arrow).setVisibility(
				cata.getIsExistChild() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
