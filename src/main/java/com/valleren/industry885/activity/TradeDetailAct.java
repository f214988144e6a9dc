/*
 * Shows the details of one exhibition passed in through the launching Intent. onCreate inflates
 * the layout, then initData reads the Intent and the application, getPageConfig parses
 * layout/TradeLayout.xml, and initView binds every view and fills it from the exhibition. initView
 * relies on both earlier steps: it reads config for the top bar and dereferences exhibition
 * without a null check. Text values are trimmed, numeric values are turned into strings, and
 * timestamps are shown as yyyy-MM-dd dates. onPause only logs the line counts of the address and
 * description views.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.L;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Exhibition;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.util.Date;

public class TradeDetailAct extends Activity implements View.OnClickListener {
	private IndustryApplication application;
	private Activity context;
	private TopBarUtil util;
	private TopBar topbar;
	private PageConfig config;
	private TextView title, cata, createtime, opentime, closetime, address,
			company, desc, website, cycle, area, bmNum, personNum;
	private TextView type;
	private Exhibition exhibition;

	private ImageView sqPlus, sqMins, sqPlus_c, sqMins_c, sqPlus_d, sqMins_d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ind_trade_detail);
		super.onCreate(savedInstanceState);
		// The order matters: initData sets context before the parser receives it, and
		// getPageConfig must run before initView, which reads config.getNavi().
		initData();
		getPageConfig();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// address and desc are assigned in initView, so this logging assumes onCreate has
		// finished.
		L.e("add count is " + address.getLineCount());
		L.e("desc count is " + desc.getLineCount());
		
	}

	private void getPageConfig() {
		config = new PageConfigParser(context, "layout/TradeLayout.xml")
				.parser();
	}

	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		// If the extra is missing, this is null and initView throws at the first getter, so
		// callers must put an Exhibition under the key "exhibition".
		exhibition = (Exhibition) getIntent().getSerializableExtra("exhibition");
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		createtime = (TextView) findViewById(R.id.createtime);
		opentime = (TextView) findViewById(R.id.opentime);
		closetime = (TextView) findViewById(R.id.closetime);
		cata = (TextView) findViewById(R.id.cata);
		address = (TextView) findViewById(R.id.address);
		company = (TextView) findViewById(R.id.company);
		desc = (TextView) findViewById(R.id.desc);
		website = (TextView) findViewById(R.id.website);
		cycle = (TextView) findViewById(R.id.cycle);
		type = (TextView) findViewById(R.id.trade_type);
		area = (TextView) findViewById(R.id.area);
		bmNum = (TextView) findViewById(R.id.bmNum);
		personNum = (TextView) findViewById(R.id.personNum);

		sqPlus = (ImageView) findViewById(R.id.sqPlus);
		sqMins = (ImageView) findViewById(R.id.sqMins);
		sqPlus_c = (ImageView) findViewById(R.id.sqPlus_c);
		sqMins_c = (ImageView) findViewById(R.id.sqMins_c);
		sqPlus_d = (ImageView) findViewById(R.id.sqPlus_d);
		sqMins_d = (ImageView) findViewById(R.id.sqMins_d);

		sqPlus.setOnClickListener(this);
		sqMins.setOnClickListener(this);
		sqPlus_c.setOnClickListener(this);
		sqPlus_d.setOnClickListener(this);
		sqMins_c.setOnClickListener(this);
		sqMins_d.setOnClickListener(this);

		topbar = (TopBar) findViewById(R.id.topbar);
		// Top bar back button and style come from layout/TradeLayout.xml rather than being fixed here.
		int backItem = config.getNavi().getBackItem();
		// This local shadows the type field, which is why the field is written as this.type
		// further down.
		int type = config.getNavi().getType();

		util = new TopBarUtil(false, backItem, topbar, "详情", null, context,
				application.getTemplateId(), true, type);
		util.showConfig();

		// The trimmed getters must return non-null strings, or trim() throws; cata and website are
		// set as they come.
		title.setText(exhibition.getExName().trim());
		cata.setText(exhibition.getExCataName());
		address.setText(exhibition.getExStadium().trim());
		company.setText(exhibition.getHostUnit().trim());
		desc.setText(exhibition.getDetail().trim());
		website.setText(exhibition.getWebsite());
		cycle.setText(exhibition.getExTime().trim());

		// Concatenating with an empty string passes a String to setText; passing an int directly
		// would pick the overload that treats it as a string resource ID.
		this.type.setText(exhibition.getExType() + "");
		area.setText(exhibition.getExSpace() + "");
		bmNum.setText(exhibition.getPreExCount() + "");
		personNum.setText(exhibition.getPreAudiCount() + "");

		// new Date(long) takes milliseconds since the epoch, so the create, open and close times
		// are expected in milliseconds; for example, 0 formats as 1970-01-01 in a UTC time zone.
		createtime.setText(DateUtil.formatDate(new Date(exhibition
				.getCreateTime()), "yyyy-MM-dd"));
		opentime.setText(DateUtil.formatDate(new Date(exhibition.getOpenTime()),
				"yyyy-MM-dd"));
		closetime.setText(DateUtil.formatDate(new Date(exhibition
				.getCloseTime()), "yyyy-MM-dd"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sqPlus:
			break;
		}
	}
}
