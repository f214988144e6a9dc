/*
 * Builds a settings-style screen as a fragment with two tap lists, one for account, about and
 * cache actions and one for chat, help, support, about-us and version update. onCreateView
 * inflates the layout, reads arguments and the page config from layout/MoreLayout.xml, registers a
 * login broadcast receiver on the host activity, sets up the top bar and then fills both lists.
 * Each list has its own click listener that maps a row index to an action: opening a fragment
 * through FragmentUtil, starting an activity, showing a dialog or checking for updates. A
 * successful-login broadcast opens the personal center fragment.
 */
package com.valleren.industry885.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.analysis.CommonUtil;
import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.widget.TabUI.model.BasicItem;
import com.valleren.framework.widget.TabUI.widget.UITableView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.util.VersionUpdateManager;
import com.valleren.industry885.widget.TopBar;

public class MoreActivity extends Fragment {

	private UITableView tableView;
	private UITableView tableView1;

	/**
	 * Host activity, set in initData and used as the Context for intents, dialogs, toasts and
	 * receiver registration.
	 */
	private FragmentActivity context;
	private IndustryApplication application;

	private TopBar topbar;
	private PageConfig config;
	private String modularName;
	private boolean isNav = false;

	private View view;
	private TopBarUtil util;

	/**
	 * Last page type chosen by a click listener and passed to AboutActivity in the bundle: 1 for
	 * about software, 2 for help, 3 for about us.
	 */
	private int type = 0;
	private String str = "";

	private TextView support;
	private LoginReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters: initView must run before initData, which writes the version text into
		// support, and initData must run before the receiver and top bar steps, which need
		// context, application and config.
		initView(inflater, container);
		initData();
		registerIntentReceivers();
		initTopbar();
		initTableView();

		return view;
	}

	private void initTableView() {

		CustomClickListener listener = new CustomClickListener();
		CustomClickListenerTop topListener = new CustomClickListenerTop();

		tableView.setClickListener(topListener);
		tableView1.setClickListener(listener);

		// Row indexes in tableView follow the order of addBasicItem calls here (0, 1, 2), which
		// CustomClickListenerTop's switch relies on.
		BasicItem item1 = new BasicItem("个人中心");
		tableView.addBasicItem(item1);

		BasicItem item2 = new BasicItem("关于软件");
		tableView.addBasicItem(item2);

		BasicItem item3 = new BasicItem("清除缓存");
		tableView.addBasicItem(item3);

		// The chat row is added only when the application allows chat, so every later row of
		// tableView1 moves up one index when it is absent.
		if (application.isEnterChat()) {
			BasicItem item = new BasicItem("商信");
			tableView1.addBasicItem(item);
		}

		BasicItem item4 = new BasicItem("使用帮助");
		tableView1.addBasicItem(item4);

		BasicItem item6 = new BasicItem("客服中心");
		tableView1.addBasicItem(item6);

		BasicItem item5 = new BasicItem("关于我们");
		tableView1.addBasicItem(item5);

		BasicItem item7 = new BasicItem("版本更新");
		tableView1.addBasicItem(item7);

		// Rows become visible only after commit.
		tableView.commit();
		tableView1.commit();

	}

	private void initTopbar() {
		int backItem = config.getNavi().getBackItem();
		// This local type is the navi config's type and hides the type field inside this method.
		int type = config.getNavi().getType();
		util = new TopBarUtil(isNav, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, type);
		util.showConfig();
	}

	private void initData() {

		context = this.getActivity();
		application = IndustryApplication.getInstance();
		config = new PageConfigParser(context, "layout/MoreLayout.xml")
				.parser();

		// getArguments() must carry a bundle, because both keys are read without a null check.
		modularName = getArguments().getString("modularName");
		isNav = getArguments().getBoolean("isNav");
		// An empty or missing modular name falls back to the default title "更多".
		if (StrUtil.isEmpty(modularName)) {
			modularName = "更多";
		}
		support.setText(getString(R.string.more_version, CommonUtil.getVersion(context)));
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ind_more_layout, container, false);

		tableView = (UITableView) view.findViewById(R.id.tableView);
		tableView1 = (UITableView) view.findViewById(R.id.tableView1);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		support = (TextView) view.findViewById(R.id.versionid);
	}
	@Override
	public void onDestroy() {
		unregisterIntentReceivers();
		super.onDestroy();
	}
	
	/**
	 * The receiver is registered on the host activity, not the fragment, so it has to be
	 * unregistered in onDestroy to avoid leaking this fragment; the receiver of an earlier view is
	 * dropped first.
	 */
	private void registerIntentReceivers() {
		unregisterIntentReceivers();
		receiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.loginSuccessAction");
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * 卸载广播
	 */
	private void unregisterIntentReceivers() {
		try{
			// Any exception from unregistering is swallowed, so calling this when no receiver is
			// currently registered does not fail.
			context.unregisterReceiver(receiver);
		}catch(Exception e){
		}
	}
	
	private void delAllCache() {
		try {
			String imagesDir = Constants.IMG_DIR;
			// The HTTP cache folder is per app, built from the cache root plus the appid string
			// resource.
			String httpCacheDir = Constants.CACHE_DIR + getResources().getString(R.string.appid);
			FileUtil.delFolder(imagesDir);
			FileUtil.delFolder(httpCacheDir);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
		} catch (Exception e) {
			e.printStackTrace();
			L.e("清理缓存错误");
		}
	}
	
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action; the check repeats it before
			// opening the personal center.
			if (intent.getAction().equals("com.valleren.action.loginSuccessAction")) {
				UserActivity activity = new UserActivity();
				Bundle bundle = new Bundle();
				bundle.putString("modularName", "个人中心");
				bundle.putString("typeID", "9");
				bundle.putBoolean("isNav", false);
				// The bundle matches the one built for row 0 of the top list when the member is
				// logged in.
				FragmentUtil.startFragment(bundle, activity, getFragmentManager());
			}
		}
	}

	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {

			// Without the chat entry the list starts at "使用帮助", so shift the index
			if (!application.isEnterChat()) {
				// Example: with no chat row, tapping "使用帮助" reports index 0, which becomes 1 and
				// reaches the help case.
				index += 1;
			}
			// These cases follow the order of items added to tableView1 in initTableView, with the
			// chat entry counted as 0.
			switch (index) {
			case 0:
				// A member ID of zero or less counts as not logged in, so the login screen is
				// shown in place of the business area.
				if (application.getMemberID() <= 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					BusinessAreaActivity activity = new BusinessAreaActivity();
					Bundle bundle = new Bundle();
					FragmentUtil.startFragment(bundle, activity, getFragmentManager());
				}

				break;
			case 1:
				// type and str are stored in the fields first and then copied into the bundle for
				// AboutActivity.
				type = 2;
				str = "使用帮助";
				AboutActivity activity = new AboutActivity();
				Bundle bundle = new Bundle();
				bundle.putString("str", str);
				bundle.putInt("type", type);
				FragmentUtil.startFragment(bundle, activity, getFragmentManager());
				
				break;
			case 2:
				// Customer service is a separate activity rather than a fragment on this fragment
				// manager.
				Intent intent2 = new Intent(context,LeaveMessageAct.class);
				startActivity(intent2);
				break;
			case 3:
				type = 3;
				str = "关于我们";
				AboutActivity activity2 = new AboutActivity();
				Bundle bundle2 = new Bundle();
				bundle2.putString("str", str);
				bundle2.putInt("type", type);
				FragmentUtil.startFragment(bundle2, activity2, getFragmentManager());
				break;
			case 4:
				new VersionUpdateManager(context).checkUpdate();
				break;
			}

		}
	}
 	
 	private class CustomClickListenerTop implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				// Same logged-in test as the chat row: a member ID of zero or less opens
				// LoginActivity.
				if (application.getMemberID() <= 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					UserActivity activity = new UserActivity();
					Bundle bundle = new Bundle();
					bundle.putString("modularName", "个人中心");
					bundle.putString("typeID", "9");
					bundle.putBoolean("isNav", false);
					FragmentUtil.startFragment(bundle, activity, getFragmentManager());
				}

				break;
			case 1:
				type = 1;
				str = "关于软件";
				AboutActivity activity = new AboutActivity();
				Bundle bundle = new Bundle();
				bundle.putString("str", str);
				bundle.putInt("type", type);
				FragmentUtil.startFragment(bundle, activity, getFragmentManager());
				break;
			case 2:
				// Cache clearing runs only after the user confirms; cancelling just dismisses the
				// dialog.
				new AlertDialog.Builder(context).setTitle("清空缓存")
				.setMessage("确定要清空缓存吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								delAllCache();
								// The toast is shown once delAllCache returns, and delAllCache
								// handles its own errors.
								Toast.makeText(context, "清空成功", Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				break;
			}

		}
	}
}
