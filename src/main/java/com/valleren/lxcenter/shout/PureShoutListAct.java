/*
 * Sets up a list screen of notifications. It passes the notification title, the empty-list text,
 * the source "tnotification" and three column keys (sender, content, time) to the inherited show.
 */
package com.valleren.lxcenter.shout;

import android.os.Bundle;

import com.valleren.industry885.R;
import com.valleren.lxcenter.LXListAct;

/**
 * 商信通知：发送人、内容、时间
 */
public class PureShoutListAct extends LXListAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(R.string.lx_notification, R.string.lx_notification_empty, "tnotification",
				new String[] { "saccountname", "cntent", "createtime" });
	}
}
