/*
 * Hosts the main screen: a sliding side menu holding MenuFragment, and a bottom tab bar built from
 * the application's navigation list, where each tab is a RootFragment whose child back stack holds
 * nested pages. onCreate sets up the menu first. initData then loads index data and registers
 * MainReceiver, and initView builds the tabs and applies a CHECK_MESSAGE_TAB extra. Tabs that need
 * login open LoginActivity when no member is signed in, and its loginSuccessAction broadcast
 * returns here through MainReceiver. The receiver also reacts to logout, registration, payment,
 * tab-switch and message-count broadcasts. onBackPressed pops the current tab's child stack before
 * allowing a two-press exit.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.TabHost;

import com.valleren.framework.util.L;
import com.valleren.framework.util.T;
import com.valleren.framework.widget.BadgeView;
import com.valleren.framework.widget.SlidingMenu.lib.SlidingMenu;
import com.valleren.framework.widget.SlidingMenu.lib.app.SlidingFragmentActivity;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.model.ModularConfig;
import com.valleren.industry885.service.LocationService;
import com.valleren.industry885.service.PollingService;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.VersionUpdateManager;
import com.valleren.industry885.widget.FragmentTabHost;
import com.valleren.lxcenter.login.LoginHandler;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity {
	/**
	 * Static and reassigned on every onCreate. The BadgeView below reaches tabHost through the
	 * class as well.
	 */
	public static SlidingMenu sm;

	private IndexData indexData;
	/**
	 * Module configs keyed by module type. A nav entry gets a tab only when its type has a config
	 * here.
	 */
	private SparseArray<ModularConfig> map;
	private ArrayList<Modular> navList;
	public static FragmentTabHost tabHost;
	private BadgeView point;
	protected MenuFragment mFrag;

	private MainReceiver receiver;
	private IndustryApplication application;
	/**
	 * Index of the shown tab, kept current by the tab-change listener. A login success without a
	 * positive position returns to it.
	 */
	private int curIndex = 0;
	private FragmentActivity mContext;
	/**
	 * Time of the last back press that reached a tab's root page. A second press within 2000 ms
	 * exits.
	 */
	private long exitTime = 0;
	/**
	 * Tab index of the message module (type 9). It stays 0 when no such tab exists, so a
	 * CHECK_MESSAGE_TAB request then selects the first tab.
	 */
	private int messagePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.ind_fragmentact_bottombar);
		setBehindContentView(R.layout.ind_frame_menu);
		// On first creation a new MenuFragment is committed. After recreation the fragment manager
		// has already restored it, so it is looked up instead of adding a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			mFrag = new MenuFragment();
			t.replace(R.id.menu, mFrag);
			t.commit();
		} else {
			mFrag = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu);
		}
		initSlidingMenu();
		// initData must precede initView because initHostTabs reads the map and navList that
		// initData loads.
		this.initData();
		this.initView();
		checkUpdate();
	}
	private void checkUpdate() {
		VersionUpdateManager manager = new VersionUpdateManager(mContext, false);
		manager.checkUpdate();
	}

	private void initSlidingMenu() {
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width_in);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset_in);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when the running activity is reused for a new intent. A CHECK_MESSAGE_TAB value
		// of 1 jumps to the message tab, and any exception is only printed.
		int curTab = intent.getIntExtra("CHECK_MESSAGE_TAB", 0);
		if (curTab == 1) {
			try {
				tabHost.setCurrentTab(messagePosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化数据
	 */

	private void initData() {
		application = IndustryApplication.getInstance();
		CommonUtil.initApplication(mContext, application);
		// If loading fails, the error is logged and map or navList may stay null, so initHostTabs
		// adds no tabs. Receivers are registered either way.
		try {
			indexData = application.getMainData();
			map = application.getModularMap();
			navList = indexData.getNavList();
		} catch (Exception e) {
			L.e("首页错误 e=" + e.toString());
			e.printStackTrace();
		}
		this.registerIntentReceivers();
	}

	private void initView() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		this.initHostTabs();
		// curIndex跟随显示的tab
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				curIndex = tabHost.getCurrentTab();
			}
		});
		int curTab = getIntent().getIntExtra("CHECK_MESSAGE_TAB", 0);
		if (curTab == 1) {
			tabHost.setCurrentTab(messagePosition);
		}
		showMessagePoint();
	}

	/**
	 * 初始化TabHost控件
	 */
	private void initHostTabs() {
		// 动态配置程序Tab
		if (map != null && navList != null && navList.size() > 0) {
			for (int i = 0; i < navList.size(); i++) {
				// cur is the index the new tab will take, read before addTab. It is used by the
				// click listener and badge instead of i because entries without a config are
				// skipped. Example: entries A (config), B (none), C (config) give C tab index 1
				// while i is 2.
				final int cur = tabHost.getTabWidget().getTabCount();
				Modular modular = navList.get(i);
				String modularName = modular.getModularName();
				long showType = modular.getShowType();
				ModularConfig modularConfig = map.get(modular.getType());
				if (modularConfig != null) {
					final int isLogin = modularConfig.getLogin();
					String className = CommonUtil.formatClassName(application, modularConfig, showType);
					int resId = Constants.nav_images[1];
					try {
						// The icon is chosen by type - 1. A type outside the array, such as 0
						// giving index -1, throws and falls back to element 1.
						resId = Constants.nav_images[modular.getType() - 1];
					} catch (Exception e) {
						resId = Constants.nav_images[1];
					}
					Bundle bundle = CommonUtil.packageNaviModuleBundle(modular, className, i, mContext);
					tabHost.addTab(modularName, resId, RootFragment.class, i, bundle);
					// This listener replaces the tab's default selection. Tabs with getLogin() ==
					// 1 open LoginActivity with position cur while memberID is not positive.
					// Tapping the already selected tab clears its child back stack, so the tab
					// returns to its root page.
					tabHost.getTabWidget().getChildAt(cur).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isLogin == 1
									&& IndustryApplication.getInstance().getMemberID() <= 0) {
								Intent intent = new Intent(mContext, LoginActivity.class);
								intent.putExtra("position", cur);
								startActivity(intent);
							} else {
								if (tabHost.getCurrentTab() == cur) {
									clearBackStack();
								} else {
									tabHost.setCurrentTab(cur);
								}

							}
						}
					});

					// 消息模块的tab上显示未读标志
					if (modular.getType() == 9) {
						// A badge is attached to the message module's tab, and its index is
						// remembered for CHECK_MESSAGE_TAB.
						point = new BadgeView(mContext, MainActivity.tabHost.getTabWidget(), cur);
						messagePosition = cur;
					}
				}
			}
		}

	}

	/**
	 * 清空当前tab页的返回栈
	 * 
	 */
	private void clearBackStack() {
		try {
			// Popping with a null name and INCLUSIVE removes every entry of the current tab's
			// child stack. An IllegalStateException is only logged.
			Fragment currentFragment = tabHost.getCurrentFragment();
			currentFragment.getChildFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException e) {
			L.e("清空当前tab的返回栈时错误" + e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = new Intent();
		// Activity results are relayed as imageUploadAction broadcasts with requestCode, plus the
		// returned URI under "myUri" when data exists. A result with null data is relayed only for
		// request code 1.
		if (data != null) {
			intent.setAction("com.valleren.action.imageUploadAction");
			intent.putExtra("requestCode", requestCode);
			intent.putExtra("myUri", data.getData());
			sendBroadcast(intent);
		} else {
			if (requestCode == 1) {
				intent.setAction("com.valleren.action.imageUploadAction");
				intent.putExtra("requestCode", requestCode);
				sendBroadcast(intent);
			}
		}

	};

	// 重写onBackPressed，用于事件拦截，2秒内点两次退出应用程序
	@Override
	public void onBackPressed() {
		Fragment currentFragment = tabHost.getCurrentFragment();
		if (currentFragment != null) {
			FragmentManager childFragmentManager = currentFragment.getChildFragmentManager();
			// 返回true表示返回栈中还有fragment，false表示返回到根Fragment
			final boolean canBack = childFragmentManager.popBackStackImmediate();
			if (!canBack) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					T.shortT(mContext, "再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 清理资源
		unregisterIntentReceivers();
		super.onDestroy();
	}

	/**
	 * 注册广播接收器
	 */

	private void registerIntentReceivers() {
		// Registered in initData and removed in onDestroy, so the receiver lives exactly as long
		// as this activity.
		receiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valleren.action.loginSuccessAction");
		intentFilter.addAction("com.valleren.action.logOutSuccessAction");
		intentFilter.addAction("com.valleren.action.registerSuccessAction");
		intentFilter.addAction("com.valleren.action.payOrderSuccessAction");
		intentFilter.addAction("com.valleren.action.changeMessageAction");
		intentFilter.addAction("com.valleren.action.hideMessageAction");
		intentFilter.addAction("com.valleren.action.noticancelAction");
		intentFilter.addAction("com.valleren.action.CHECK_MESSAGE_TAB");
		intentFilter.addAction("com.valleren.action.slidingchecktabAction");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 注销广播接收器
	 */
	private void unregisterIntentReceivers() {
		try {
			// unregisterReceiver throws if the receiver was never registered; that exception is
			// ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 广播接收器
	 */
	class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valleren.action.loginSuccessAction")) { // 登陆成功
				int position = intent.getIntExtra("position", -1);
				System.out.println("position:  " + position);
				// Only a positive position selects that tab. 0, or the -1 default, returns to
				// curIndex, so a login requested from tab 0 comes back to whichever tab was last
				// shown.
				if (position > 0) {
					tabHost.setCurrentTab(position);
				} else {
					tabHost.setCurrentTab(curIndex);
				}
				application = IndustryApplication.getInstance();
				if (application.isPushMessage()) {
					// Polling starts and a changeMessageAction is sent, which this same receiver
					// handles by refreshing the badge.
					context.startService(new Intent(context, PollingService.class));
					context.sendBroadcast(new Intent("com.valleren.action.changeMessageAction"));
				}
				if (application.isEnterChat()) {
					context.sendBroadcast(new Intent("com.valleren.action.check.cloud"));
				}
			} else if (action.equals("com.valleren.action.logOutSuccessAction")) { // 退出登陆
				L.e("退出登录了！");
				// Logout returns to the first tab, empties its stack, stops the polling and
				// location services, hides the badge and, when chat is enabled, logs out of chat.
				tabHost.setCurrentTab(0);
				clearBackStack();
				try {
					MainActivity.this.stopService(new Intent(context, PollingService.class));
					MainActivity.this.stopService(new Intent(context, LocationService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.sendBroadcast(new Intent("com.valleren.action.noticancelAction"));
				context.sendBroadcast(new Intent("com.valleren.action.hideMessageAction"));
				if (application.isEnterChat()) {
					try {
						LoginHandler.logout(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.valleren.action.registerSuccessAction")) { // 注册成功
				T.shortT(context, "注册成功,请重新登录");
				tabHost.setCurrentTab(0);
			} else if (action.equals("com.valleren.action.payOrderSuccessAction")) { // 支付成功
				OrderListFragment fragment = new OrderListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("modularName", "订单管理");
				bundle.putBoolean("isNav", false);
				bundle.putBoolean("isOrder", true);
				// After a payment, an order list page is pushed with a non-navigation title and
				// the order flag set.
				FragmentUtil.startFragment(bundle, fragment, mContext.getSupportFragmentManager());
			} else if (action.equals("com.valleren.action.changeMessageAction")) { // 信息
				showMessagePoint();
			} else if (action.equals("com.valleren.action.hideMessageAction")) { // 信息
				hideMessagePoint();
			}else if (action.equals("com.valleren.action.slidingchecktabAction")) {//切换选项卡
				// The side menu asks for a tab by index, defaulting to the first.
				int position = intent.getIntExtra("position", 0);
				tabHost.setCurrentTab(position);
			}
		}
	}

	/**
	 * 显示未读消息标志
	 */
	private void showMessagePoint() {
		// The badge is updated only when it exists and a member is signed in. A count of 3 shows
		// "3", and a count of 0 hides it.
		if (point != null && application.getMemberID() > 0) {
			int count = application.getMessageCount();
			if (count > 0) {
				point.setText("" + count);
				point.show();
			} else {
				point.hide();
			}
		}

	}

	private void hideMessagePoint() {
		if (point != null) {
			point.hide();
		}
	}
}
