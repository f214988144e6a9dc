package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.industry885.R;
import com.valleren.industry885.model.BuyInfo;

import java.util.ArrayList;

/**
 * 求购信息列表：标题、价格、数量、分类
 */
public class BuyInfoAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<BuyInfo> data;
	private int count;

	public BuyInfoAdapter(Activity context, ArrayList<BuyInfo> data, int rowNum) {
		this.context = context;
		this.data = data;
		count = Math.min(data.size(), rowNum);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(ArrayList<BuyInfo> data) {
		this.data = data;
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
			convertView = context.getLayoutInflater().inflate(R.layout.ind_buyinfo_item, null);
		}
		BuyInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(info.getSubject());
		((TextView) convertView.findViewById(R.id.price)).setText(context.getString(
				R.string.buy_row_price, info.getGoodsPrice()));
		((TextView) convertView.findViewById(R.id.num)).setText(context.getString(
				R.string.buy_row_num, info.getGoodsNumber()));
		((TextView) convertView.findViewById(R.id.cata)).setText(info.getCataName());
		return convertView;
	}
}
