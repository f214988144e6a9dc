/*
 * Lists the current account's rows from table t_im through LXListAct.show, showing sender id,
 * message and date, newest first.
 */
package com.valleren.lx.record;

import android.os.Bundle;

import com.valleren.industry885.R;
import com.valleren.lxcenter.LXListAct;

/**
 * 商信聊天记录：发送人、消息、日期
 */
public class RecordMainAct extends LXListAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(R.string.lx_record, R.string.lx_record_empty, "t_im",
				new String[] { "fromaccountid", "msg", "date" });
	}
}
