/*
 * Binds message rows: title, content, creation time as yyyy-MM-dd HH:mm, and a read-state label
 * with its own color.
 */
package com.valleren.industry885.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Message;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息列表：标题、未读/已读、内容、时间；只显示前count条
 */
public class MessageAdapter extends BaseRowAdapter<Message> {

	public MessageAdapter(ArrayList<Message> data, FragmentActivity context, int rowNum) {
		super(context, data, R.layout.ind_text_item, rowNum);
	}

	@Override
	protected void bind(View row, Message m) {
		text(row, R.id.item_title).setText(m.getTitle());
		text(row, R.id.item_info).setText(m.getContent());
		// createTime is taken as epoch milliseconds for java.util.Date.
		text(row, R.id.item_time).setText(DateUtil.formatDate(new Date(m.getCreateTime()),
				"yyyy-MM-dd HH:mm"));
		TextView state = text(row, R.id.item_state);
		// The shared ind_text_item layout is also used by TextRowAdapter, which never touches
		// item_state.
		state.setVisibility(View.VISIBLE);
		// Only readStatus 0 counts as unread; any other value shows the read label and color.
		if (m.getReadStatus() == 0) {
			state.setText(R.string.msg_unread);
			state.setTextColor(context.getResources().getColor(R.color.msg_unread));
		} else {
			state.setText(R.string.msg_read);
			state.setTextColor(context.getResources().getColor(R.color.msg_read));
		}
	}
}
