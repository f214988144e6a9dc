package com.valleren.industry885.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Message;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息列表：标题、未读/已读、内容、时间；只显示前count条
 */
public class MessageAdapter extends BaseAdapter {
	private ArrayList<Message> data;
	private FragmentActivity context;
	private int count;

	public MessageAdapter(ArrayList<Message> data, FragmentActivity context, int rowNum) {
		this.data = data;
		this.context = context;
		this.count = rowNum;
	}

	public void setData(ArrayList<Message> data) {
		this.data = data;
	}

	public void setCount(int count) {
		this.count = count;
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
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ind_text_item, null);
		}
		Message m = data.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.item_info)).setText(m.getContent());
		((TextView) convertView.findViewById(R.id.item_time)).setText(DateUtil.formatDate(
				new Date(m.getCreateTime()), "yyyy-MM-dd HH:mm"));
		TextView state = (TextView) convertView.findViewById(R.id.item_state);
		state.setVisibility(View.VISIBLE);
		if (m.getReadStatus() == 0) {
			state.setText(R.string.msg_unread);
			state.setTextColor(context.getResources().getColor(R.color.msg_unread));
		} else {
			state.setText(R.string.msg_read);
			state.setTextColor(context.getResources().getColor(R.color.msg_read));
		}
		return convertView;
	}
}
