/*
 * Shows a goods item's detail screen with two tabs, a detail page and a comment list, swapped
 * inside one frame by a radio group. onCreate calls initData, which reads the intent extras and
 * page config, registers a broadcast receiver and adds the detail tab. It then calls initView,
 * which builds the top bar with its edit button and wires the radio group. The field current
 * records which tab is in the frame, so selecting the shown tab again does nothing. Broadcasts can
 * switch to the comment tab, refresh the login state or close the screen; onDestroy unregisters
 * the receiver and clears the application's comment.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

public class SellInfoActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private Activity mContext;
	private IndustryApplication application;
	private HttpApi api;
	private String appID, memberID;

	private Goods info;
	private TopBar topbar;
	private TopBarUtil util;
	
	private RadioButton button2;
	private RadioButton button1;
	private RadioGroup rg;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private LinearLayout container;
	Fragment firstFragment, secondFragment;

	
	/**
	 * Registered in initData and unregistered in onDestroy, so it is live for the whole life of
	 * the screen.
	 */
	private ChangeReceiver receiver;
	private boolean isLogin;
	private boolean isMySelf;
	private boolean isNotShowButton;
	private int curIndex = 0;
	/**
	 * Tab now in the frame: 1 for details, 2 for comments; it starts at 1 because initData adds
	 * the detail page.
	 */
	private int current = 1;

	private int pageStyle,pageStatus;    //分别为图片展示方式和是否显示上下边
	private int naviStyle;
	private int navi;
	private String modularName;
	private PageConfig config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_sell_main);
		initData();
		initView();
		
	}

	@Override
	protected void onDestroy() {
		unregisterIntentReceivers();
		application.setComment(null);
		super.onDestroy();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		util = new TopBarUtil(false, naviStyle, topbar, modularName, null,
				mContext, application.getTemplateId(), false, navi);
		util.showConfig();
		// The edit button opens CreateSupplyInfo with the same Goods object passed in the intent.
		util.showButton3("编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CreateSupplyInfo.class);
				intent.putExtra("good", info);
				startActivity(intent);
			}
		});
		// The edit button stays visible only when the viewer owns the item and buttons are not
		// suppressed.
		if(!isMySelf||isNotShowButton){
			topbar.showButton3(false);
		}
		rg = (RadioGroup) findViewById(R.id.radio);
		rg.setOnCheckedChangeListener(this);
		button2 = (RadioButton) findViewById(R.id.button_two);
		button1 = (RadioButton) findViewById(R.id.button_one);
		container = (LinearLayout) findViewById(R.id.frags);

		// Tab highlights are set by hand on every switch, so the initially shown first tab is
		// marked here.
		button1.setBackgroundResource(R.drawable.check_button_bg_selected);
	}

	private void initData() {
		mContext = this;
		registerIntentReceivers();
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		memberID = application.getMemberID() + "";
		// Login state comes from the member id: any id of zero or less counts as logged out.
		if(application.getMemberID()<=0){
			isLogin = false;
		}else{
			isLogin = true;
		}
		// The comment tab reads info.getId(), so the intent needs a Goods under "good" before that
		// tab is opened.
		info = (Goods) this.getIntent().getSerializableExtra("good");
		isNotShowButton = this.getIntent().getBooleanExtra("isNotShowButton",false);
		isMySelf = this.getIntent().getBooleanExtra("isMyself",false);
		fragmentManager = this.getSupportFragmentManager();
		config = new PageConfigParser(mContext,"layout/SupplyLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus=config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi=config.getNavi().getType();
		modularName = this.getIntent().getStringExtra("modularName");
		if (StrUtil.isEmpty(modularName)) {
			modularName = "供应详情页";
		}
		// The first tab is added here during onCreate, so the frame is filled before the radio
		// group is wired; a recreated screen keeps the page restored into the frame.
		if (fragmentManager.findFragmentById(R.id.frags) == null)
			initFirstFrg();
	}

	private void initFirstFrg() {
		fragmentTransaction = fragmentManager.beginTransaction();
		// Gets the same arguments as the first-tab branch of onCheckedChanged, so both ways of
		// showing details build the same page.
		firstFragment = new SellInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMySelf", isMySelf);
		bundle.putBoolean("isLogin", isLogin);
		bundle.putSerializable("good", info);
		bundle.putBoolean("isNotShowButton", isNotShowButton);
		firstFragment.setArguments(bundle);
		// 参数是<蒙板的id号,fragment实例>, 找一个layout切换fragment
		fragmentTransaction.add(R.id.frags, firstFragment);
		// 提交一个事物
		fragmentTransaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.button_one:
			// 如果当前的标签没变的话,就直接返回
			if (current == 1)
				return;

			button1.setBackgroundResource(R.drawable.check_button_bg_selected);
			button2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			fragmentTransaction = fragmentManager.beginTransaction();
			// A new detail fragment is created on each return, so the detail page is rebuilt and
			// the comment list is dropped by replace.
			firstFragment = new SellInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isMySelf", isMySelf);
			bundle.putBoolean("isLogin", isLogin);
			bundle.putSerializable("good", info);
			bundle.putBoolean("isNotShowButton", isNotShowButton);
			// Restores the edit button hidden while the comment tab was shown, under the same rule
			// as initView.
			if(isMySelf&&!isNotShowButton){
				topbar.showButton3(true);
			}
			firstFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.frags, firstFragment);
			fragmentTransaction.commit();
			current = 1;

			break;

		// Any checked id other than button_one shows comments; the highlights change even when tab
		// 2 is already shown.
		default:
			button2.setBackgroundResource(R.drawable.check_button_bg_selected);
			button1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			// 获取fragmentTransaction对象
			if (current != 2) {
				fragmentTransaction = fragmentManager.beginTransaction();
				secondFragment = new CommentListFragment();
				Bundle bundler = new Bundle();
				bundler.putBoolean("isLogin", isLogin);
				bundler.putString("itemID", info.getId() + "");
				bundler.putString("itemMemberID", info.getMemberID());
				bundler.putInt("type", 1);
				// Together with the rule in initView, this keeps the edit button hidden on the
				// comment tab in every case.
				if(isMySelf||isNotShowButton){
					topbar.showButton3(false);
				}
				secondFragment.setArguments(bundler);
				fragmentTransaction.replace(R.id.frags, secondFragment);
				// 提交事物
				fragmentTransaction.commit();
				current = 2;
			}
			break;

		}

	}

	/**
	 * One receiver handles all three actions; onReceive tells them apart by action string.
	 */
	private void registerIntentReceivers() {
		receiver = new ChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.fragmentChange");
		filter.addAction("com.valleren.action.loginSuccessAction");
		filter.addAction("com.valleren.action.payOrderSuccessAction");
		mContext.registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is
			// swallowed so onDestroy still finishes.
			mContext.unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.valleren.action.fragmentChange")) {
				// Checking button2 triggers onCheckedChanged, which swaps in the comment tab.
				button2.setChecked(true);
			} else if (action.equals("com.valleren.action.loginSuccessAction")) {
				int type=intent.getIntExtra("type", 0);
				// Only a login broadcast with type 1 updates the state; fragments already shown
				// keep the isLogin value from their arguments, and tabs created later get the new
				// one.
				if(type ==1){
				    memberID=application.getMemberID()+"";
				    isLogin=true;
				}
			}else if(action.equals("com.valleren.action.payOrderSuccessAction")){
				// A successful payment closes this screen.
				mContext.finish();
			}
		}

	}
}
