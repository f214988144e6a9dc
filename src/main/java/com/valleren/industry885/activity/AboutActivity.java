/*
 * Fragment that shows one of three fixed texts, chosen by the type argument, under a top bar
 * configured from the MoreLayout page config. The bar title comes from the str argument.
 */
package com.valleren.industry885.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

/**
 * 关于软件(type 1)、使用帮助(type 2)、关于我们(type 3)
 */
public class AboutActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ind_about, container, false);
		FragmentActivity context = getActivity();
		// The config is parsed again each time the view is created; its navigation section
		// supplies the back item and the bar type.
		PageConfig config = new PageConfigParser(context, "layout/MoreLayout.xml").parser();
		String title = getArguments().getString("str");
		int type = getArguments().getInt("type");

		TopBar topbar = (TopBar) view.findViewById(R.id.topbar);
		new TopBarUtil(false, config.getNavi().getBackItem(), topbar, title, getFragmentManager(),
				context, IndustryApplication.getInstance().getTemplateId(), false, config
						.getNavi().getType()).showConfig();

		TextView content = (TextView) view.findViewById(R.id.content);
		switch (type) {
		case 2:
			content.setText(R.string.about_help);
			break;
		case 3:
			content.setText(R.string.about_us);
			break;
		// Any type other than 2 or 3 shows the about-software text, including a missing argument,
		// which getInt returns as 0.
		default:
			content.setText(R.string.about_software);
			break;
		}
		return view;
	}
}
