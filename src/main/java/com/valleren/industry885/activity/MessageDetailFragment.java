/*
 * Shows one message passed in under the "msg" argument: its title, content and creation time.
 * onCreateView loads the page config, then marks the message read, then fills the views, because
 * initView needs the config. Marking a message read updates MessageManager, lowers the
 * application's message count by one and broadcasts changeMessageAction so that MessageActivity's
 * receiver reloads its list.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.db.MessageManager;
import com.valleren.industry885.model.Message;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.util.Date;

public class MessageDetailFragment extends Fragment {

	private FragmentActivity context;
	private View view;
	private Message msg;
	private TextView title;
	private TextView time;
	private TextView detail;
	private IndustryApplication application;
	private PageConfig config;
	private TopBarUtil util;
	private TopBar topbar;
	private MessageManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_news_detail, null);
		context = getActivity();
		msg = (Message) getArguments().getSerializable("msg");
		getPageConfig();
		initData();
		initView();
		return view;
	}

	private void getPageConfig() {
		application = IndustryApplication.getInstance();
		config = new PageConfigParser(context,
				"layout/NewsDetailLayout.xml").parser();
	}

	private void initData() {
		manager = new MessageManager(context);
		application = IndustryApplication.getInstance();
		if (msg != null) {
			// Only a stored message (id above zero) that is still unread (status 0) is updated, so
			// reopening a message already read leaves the count unchanged.
			if (msg.getId() > 0 && msg.getReadStatus() == 0) {
				manager.updateReadStatus(msg.getId());
				application.setMessageCount(application.getMessageCount() - 1);
				context.sendBroadcast(new Intent("com.valleren.action.changeMessageAction"));
			}
		}

	}

	private void initView() {
		title = (TextView) view.findViewById(R.id.title);
		time = (TextView) view.findViewById(R.id.time);
		detail = (TextView) view.findViewById(R.id.detail);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		int backClickPage = config.getNavi().getBackItem();
		String name = "消息内容";
		int template = config.getNavi().getType();

		// The top bar gets a fixed title plus the back target and template type read from the
		// navigation entry of NewsDetailLayout.xml.
		util = new TopBarUtil(false, backClickPage, topbar, name,
				getFragmentManager(), context, application.getTemplateId(),
				true, template);

		util.showConfig();
		title.setText(msg.getTitle());
		detail.setText(msg.getContent());
		// The Date constructor takes createTime as milliseconds since the epoch, and the time is
		// shown to the minute.
		String strTime = DateUtil.formatDate(new Date(msg.getCreateTime()),
				"yyyy-MM-dd HH:mm");
		time.setText(strTime);
	}

}
