package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.industry885.R;

import java.util.ArrayList;

/**
 * 文字列表：每行{标题, 说明, 时间}
 */
public class TextRowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String[]> rows;

	public TextRowAdapter(Context context, ArrayList<String[]> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ind_text_item, null);
		}
		String[] row = rows.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(row[0]);
		((TextView) convertView.findViewById(R.id.item_info)).setText(row[1]);
		((TextView) convertView.findViewById(R.id.item_time)).setText(row[2]);
		return convertView;
	}
}
