/*
 * Sets up a list screen of IM conversations. It passes the conversation title, the empty-list
 * text, the source "t_im_conversation" and four column keys for each row to the inherited show.
 */
package com.valleren.lxcenter.message;

import android.os.Bundle;

import com.valleren.industry885.R;
import com.valleren.lxcenter.LXListAct;

/**
 * 商信会话：名称、最后一条消息、时间、未读数
 */
public class IMConversationAct extends LXListAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(R.string.lx_conversation, R.string.lx_conversation_empty, "t_im_conversation",
				new String[] { "groupname", "msg", "latesttime", "newmsgcount" });
	}
}
