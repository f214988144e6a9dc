/*
 * Shows the name and accountId of the account from LXAccount.current. When no one is logged in, it
 * hides the card and shows the empty view instead. The top bar's back button finishes the
 * activity.
 */
package com.valleren.lxcenter.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valleren.industry885.R;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;
import com.valleren.lxcenter.LXAccount;

import org.json.JSONObject;

/**
 * 当前商信账户的名片
 */
public class ContactDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx_contact_detail);
		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		new TopBarUtil(false, 2, topbar, getString(R.string.lx_card), null, this, "", false, 1)
				.showConfig();

		JSONObject info = LXAccount.current(this);
		// Returning here leaves the name and account fields unset.
		if (info == null) {
			findViewById(R.id.card).setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			return;
		}
		((TextView) findViewById(R.id.name)).setText(info.optString("mtName"));
		((TextView) findViewById(R.id.account)).setText(info.optString("accountId"));
	}
}
