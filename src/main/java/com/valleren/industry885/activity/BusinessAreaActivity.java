/*
 * A fragment screen with a back arrow, a logo and four image buttons, all sized through
 * ScreenAdaptationUtil, that sends each tap to another screen. onCreateView inflates the layout,
 * creates the util and then calls initView, which depends on both already being set. Taps on the
 * four buttons start the conversation, shout list, record and contact detail activities, and the
 * back arrow pops the fragment back stack.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.industry885.R;
import com.valleren.industry885.util.ScreenAdaptationUtil;
import com.valleren.lx.record.RecordMainAct;
import com.valleren.lxcenter.contact.ContactDetail;
import com.valleren.lxcenter.message.IMConversationAct;
import com.valleren.lxcenter.shout.PureShoutListAct;

public class BusinessAreaActivity extends Fragment implements View.OnClickListener {

	private FragmentActivity context;
	private View view;
	private ScreenAdaptationUtil util;
	private LinearLayout.LayoutParams params;

	private ImageView back;
	private ImageView logo;
	private ImageView btn1;
	private ImageView btn2;
	private ImageView btn3;
	private ImageView btn4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.ind_businessarea, null);
		util = new ScreenAdaptationUtil(context);
		// Called before initView, so every formatHeight call there comes after this setting.
		util.setBottomHeight(61);

		initView();

		return view;
	}

	private void initView() {
		btn1 = (ImageView) view.findViewById(R.id.btn1);
		btn2 = (ImageView) view.findViewById(R.id.btn2);
		btn3 = (ImageView) view.findViewById(R.id.btn3);
		btn4 = (ImageView) view.findViewById(R.id.btn4);

		back = (ImageView) view.findViewById(R.id.back);
		logo = (ImageView) view.findViewById(R.id.logo);

		// A new LayoutParams object is built for each view, so no two views share one even though
		// the params field is reused. The back arrow gets equal width and height (45 by 45 before
		// formatHeight) with 10 on the top and left margins.
		params = new LinearLayout.LayoutParams(util.formatHeight(45), util.formatHeight(45));
		params.setMargins(util.formatHeight(10), util.formatHeight(10), 0, 0);
		back.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(util.formatHeight(260),
				util.formatHeight(220));
		logo.setLayoutParams(params);

		// All four buttons are 118 by 114 before formatHeight. btn1 and btn3 get a right margin of
		// 10 and btn2 and btn4 get none; btn1 and btn2 get a top margin of 15 and btn3 and btn4
		// get 10.
		params = new LinearLayout.LayoutParams(util.formatHeight(118),
				util.formatHeight(114));
		params.setMargins(0, util.formatHeight(15), util.formatHeight(10), 0);
		btn1.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(util.formatHeight(118),
				util.formatHeight(114));
		params.setMargins(0, util.formatHeight(15), 0, 0);
		btn2.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(util.formatHeight(118),
				util.formatHeight(114));
		params.setMargins(0, util.formatHeight(10), util.formatHeight(10), 0);
		btn3.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(util.formatHeight(118),
				util.formatHeight(114));
		params.setMargins(0, util.formatHeight(10), 0, 0);
		btn4.setLayoutParams(params);

		// The logo gets no listener, so only these five views reach onClick.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id that matches no case falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.btn1:
			Intent i = new Intent(context, IMConversationAct.class);
			startActivity(i);
			break;
		case R.id.btn2:
			Intent intent = new Intent(context, PureShoutListAct.class);
			startActivity(intent);
			break;
		case R.id.btn3:
			Intent communicate = new Intent(context, RecordMainAct.class);
			startActivity(communicate);
			break;
		case R.id.btn4:
			Intent contact = new Intent(context, ContactDetail.class);
			startActivity(contact);
			break;
		case R.id.back:
			// Has an effect only if a fragment transaction was added to the back stack; otherwise
			// nothing changes.
			getFragmentManager().popBackStack();
			break;
		}
	}

}
