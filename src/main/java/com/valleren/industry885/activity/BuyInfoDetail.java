/*
 * An activity that shows one BuyInfo record, passed in the "buyInfo" intent extra, with a top bar
 * set up from the values parsed out of layout/DemandLayout.xml and a bottom bar for phone, collect
 * and comment actions. onCreate runs initData before initView because initView reads info,
 * isMySelf, naviStyle and navi, which initData sets. A receiver registered in initData and removed
 * in onDestroy redraws the fields when an edited BuyInfo is broadcast, and switches to the
 * logged-in state when a login broadcast of type 2 arrives. The main button opens CreateSupplyInfo
 * for a logged-in user and LoginActivity otherwise.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.SubBottomBarUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BottomTabBar;
import com.valleren.industry885.widget.TopBar;

public class BuyInfoDetail extends Activity implements View.OnClickListener {

	private Activity context;

	private TextView title;
	private TextView price;
	private TextView num;
	private TextView size;
	private TextView pack;
	private TextView contact;

	private RelativeLayout button;

	private HttpApi api;
	private IndustryApplication application;

	private String appID;
	private String memberID;
	/**
	 * True only when the application's member ID is above zero; SuccessReceiver sets it to true
	 * after a type 2 login.
	 */
	private boolean isLogin;

	private PageConfig config;
	private int pageStyle;
	private int pageStatus;
	private int naviStyle;
	private int navi;
	private String modularName;

	private TopBar topbar;
	private BottomTabBar tabBar;

	private TopBarUtil util;
	private BuyInfo info;

	private SubBottomBarUtil subUtil;
	/**
	 * When true, the main button and the bottom bar are hidden and an edit action may be added to
	 * the top bar.
	 */
	private boolean isMySelf;
	private SuccessReceiver receiver;
	/**
	 * Suppresses the edit action even when isMySelf is true.
	 */
	private boolean isNotShowButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_buyinfo_detail);
		initData();
		initView();
	}

	private void initData() {
		// Must come before registerIntentReceivers, which registers through context.
		context = this;
		registerIntentReceivers();

		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		if (application.getMemberID() > 0) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		isNotShowButton = getIntent().getBooleanExtra("isNotShowButton", false);
		// With no login the member ID is 0, so this string is "0".
		memberID = application.getMemberID() + "";

		config = new PageConfigParser(context, "layout/DemandLayout.xml")
				.parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi = config.getNavi().getType();

		// Callers must supply this extra, because initView and dealBuyInfo use info without a null
		// check.
		info = (BuyInfo) this.getIntent().getSerializableExtra("buyInfo");

		isMySelf = getIntent().getBooleanExtra("isMyself", false);

		modularName = "求购详情";
	}

	@Override
	protected void onDestroy() {
		// Unregistering comes before super.onDestroy(), while context is still the live activity.
		unregisterIntentReceivers();
		super.onDestroy();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		tabBar = (BottomTabBar) findViewById(R.id.bottombar);

		title = (TextView) this.findViewById(R.id.title);
		price = (TextView) this.findViewById(R.id.price);
		num = (TextView) this.findViewById(R.id.num);
		size = (TextView) this.findViewById(R.id.size);
		pack = (TextView) this.findViewById(R.id.pack);
		contact = (TextView) this.findViewById(R.id.contact);

		size.setOnClickListener(this);
		pack.setOnClickListener(this);

		button = (RelativeLayout) findViewById(R.id.button);
		tabBar = (BottomTabBar) findViewById(R.id.bottombar);

		button.setOnClickListener(this);

		if (isMySelf) {
			button.setVisibility(View.GONE);
			tabBar.setVisibility(View.GONE);
		}

		util = new TopBarUtil(false, naviStyle, topbar, modularName, null,
				context, application.getTemplateId(), false, navi);
		util.showConfig();

		// The edit intent carries info as it is at tap time, which SuccessReceiver may have
		// replaced since onCreate.
		if (isMySelf && !isNotShowButton)
			util.showButton3("编辑", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, ModifyBuyInfoActivity.class);
					intent.putExtra("buyInfo", info);
					startActivity(intent);
				}
			});

		dealBuyInfo(info);

		// Built after dealBuyInfo. It is given the phone numbers and ids taken from info and the
		// current isLogin value; the receiver later updates the login state.
		subUtil = new SubBottomBarUtil(context, tabBar, isLogin);
		subUtil.setMobile(info.getMobile(), info.getTel());
		subUtil.setCollectInfo(api, info.getId() + "", memberID, 2);
		subUtil.setCommentInfo(info.getMemberID(), info.getId() + "", 2);
	}

	private void dealBuyInfo(BuyInfo info) {
		title.setText(info.getSubject().trim());
		price.setText(info.getGoodsPrice().trim());
		num.setText(info.getGoodsNumber() + "　件");
		size.setText(info.getGoodsStandard());
		pack.setText(info.getPackList());
		contact.setText(info.getContact());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button:
			// A user who is not logged in is sent to LoginActivity with type 2, the same type that
			// SuccessReceiver waits for to update this screen.
			if (isLogin) {
				Intent intent = new Intent();
				intent.setClass(context, CreateSupplyInfo.class);
				intent.putExtra("buyInfo", info);
				startActivity(intent);
			} else {
				Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("type", 2);
				context.startActivity(i);
			}
			break;
		case R.id.size:
			// Size and pack both open FullScreenTextViewActivity with the text currently shown and
			// a fixed title.
			Intent i = new Intent();
			i.setClass(context, FullScreenTextViewActivity.class);
			i.putExtra("data", size.getText().toString());
			i.putExtra("modularName", "产品规格");
			startActivity(i);
			break;
		case R.id.pack:
			Intent packIntent = new Intent();
			packIntent.setClass(context, FullScreenTextViewActivity.class);
			packIntent.putExtra("data", pack.getText().toString());
			packIntent.putExtra("modularName", "包装要求");
			startActivity(packIntent);
			break;

		}
	}

	private void registerIntentReceivers() {
		receiver = new SuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.modifybuysellAction");
		filter.addAction("com.valleren.action.loginSuccessAction");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 去除广播接收者
	 */
	private void unregisterIntentReceivers() {
		// Any exception from unregistering is ignored, so onDestroy always goes on to
		// super.onDestroy().
		try
        {
            context.unregisterReceiver(receiver);
        }
        catch (Exception e) {
        }
	}

	/**
	 * A non-static inner class, so it reads and writes the activity's fields directly.
	 */
	class SuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valleren.action.modifybuysellAction")) {
				BuyInfo buyInfo = (BuyInfo) intent
						.getSerializableExtra("buyInfo");
				// A broadcast without a BuyInfo is ignored; otherwise info is replaced, so later
				// edit and button intents carry the new data.
				if (buyInfo != null)
					dealBuyInfo(info = buyInfo);
			} else if (action.equals("com.valleren.action.loginSuccessAction")) {
				int type = intent.getIntExtra("type", 0);

				// Only type 2, the type sent from this screen's login request, changes the member
				// ID and login state.
				if (type == 2) {
					memberID = application.getMemberID() + "";
					isLogin = true;
					subUtil.setMemberID(memberID);
					subUtil.setLogin(isLogin);
				}
			}

		}

	}

}
