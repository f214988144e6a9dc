/*
 * Wires the bottom toolbar of a detail page to its actions: dial, collect, comment, share and font
 * size. The constructor attaches one listener to all six buttons, and news pages hide dial and
 * show share and the two font buttons. The caller must feed in the data each action needs through
 * the setters before those buttons are tapped: numbers for dial, api and ids for collect, ids for
 * comment, text for share, and a listener for font size. Collect and comment send users who are
 * not logged in to LoginActivity.
 */
package com.valleren.industry885.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.R;
import com.valleren.industry885.activity.CreateComment;
import com.valleren.industry885.activity.LoginActivity;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.IntentConstants;
import com.valleren.industry885.widget.BottomTabBar;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 详情页底部工具条：电话、收藏、评论；新闻页为收藏、评论、分享、字号
 */
public class SubBottomBarUtil implements View.OnClickListener {

	/**
	 * Implemented by the page whose text size the two font buttons change.
	 */
	public interface FontSizeChangeListener {
		void fontSmall();

		void fontBigger();
	}

	private Activity context;
	/**
	 * A snapshot taken at construction; the page must call setLogin after the user logs in, or
	 * taps keep going to the login screen.
	 */
	private boolean isLogin;
	private String mobile, tel;
	private HttpApi api;
	/**
	 * itemID is written by both setCollectInfo and setCommentInfo, so the last call wins; the same
	 * holds for type.
	 */
	private String itemID, memberID, itemMemberID;
	private int type; // 1供应 2求购 3文章
	private boolean isFragment; // 评论按钮切换到评论页
	private String shareContent;
	private FontSizeChangeListener fontListener;

	/**
	 * The short form is for non-news pages.
	 */
	public SubBottomBarUtil(Activity context, BottomTabBar tabBar, boolean isLogin) {
		this(context, tabBar, isLogin, false);
	}

	/**
	 * @param isNews 新闻页：没有电话，有分享和字号
	 */
	public SubBottomBarUtil(Activity context, BottomTabBar tabBar, boolean isLogin, boolean isNews) {
		this.context = context;
		this.isLogin = isLogin;
		// All six buttons get a listener whatever the page type; only their visibility differs.
		int[] ids = { R.id.bar_call, R.id.bar_collect, R.id.bar_comment, R.id.bar_share,
				R.id.bar_font_small, R.id.bar_font_big };
		for (int id : ids) {
			tabBar.findViewById(id).setOnClickListener(this);
		}
		// Non-news pages keep the layout's own visibility for each button.
		if (isNews) {
			tabBar.findViewById(R.id.bar_call).setVisibility(View.GONE);
			tabBar.findViewById(R.id.bar_share).setVisibility(View.VISIBLE);
			tabBar.findViewById(R.id.bar_font_small).setVisibility(View.VISIBLE);
			tabBar.findViewById(R.id.bar_font_big).setVisibility(View.VISIBLE);
		}
	}

	public void setMobile(String mobile, String tel) {
		this.mobile = mobile;
		this.tel = tel;
	}

	/**
	 * Must be called before collect is tapped, because collect uses api directly.
	 */
	public void setCollectInfo(HttpApi api, String itemID, String memberID, int type) {
		this.api = api;
		this.itemID = itemID;
		this.memberID = memberID;
		this.type = type;
	}

	public void setCommentInfo(String itemMemberID, String itemID, int type) {
		this.itemMemberID = itemMemberID;
		this.itemID = itemID;
		this.type = type;
	}

	public void setFragment(boolean isFragment) {
		this.isFragment = isFragment;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setFontSizeChangeListener(FontSizeChangeListener fontListener) {
		this.fontListener = fontListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_call:
			call();
			break;
		case R.id.bar_collect:
			if (isLogin)
				collect();
			else
				toLogin();
			break;
		case R.id.bar_comment:
			// isFragment is checked before login, so inside a detail page the comment button only
			// switches views, even for users who are not logged in.
			if (isFragment) {
				// 详情页里切换到评论页
				context.sendBroadcast(new Intent(IntentConstants.FRAGMENT_CHANGE));
			} else if (isLogin) {
				Intent intent = new Intent(context, CreateComment.class);
				intent.putExtra("itemID", itemID);
				intent.putExtra("itemMemberID", itemMemberID);
				intent.putExtra("type", type);
				context.startActivity(intent);
			} else {
				toLogin();
			}
			break;
		case R.id.bar_share:
			// The share text comes from setShareContent and is null if that was never called.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, shareContent);
			context.startActivity(Intent.createChooser(share, "分享"));
			break;
		case R.id.bar_font_small:
			// The page must install fontListener before the font buttons can be tapped.
			fontListener.fontSmall();
			break;
		case R.id.bar_font_big:
			fontListener.fontBigger();
			break;
		}
	}

	/** 优先拨手机，没有则拨电话 */
	private void call() {
		// The mobile number is preferred, and the landline is used only when the mobile number is
		// empty or null.
		String number = StrUtil.isNotEmpty(mobile) ? mobile : tel;
		if (StrUtil.isEmpty(number)) {
			T.shortT(context, "暂无联系电话");
			return;
		}
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	private void collect() {
		api.collect(itemID, memberID, type, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				T.shortT(context, context.getString(R.string.nonetwork));
			}

			@Override
			public void onError(TixaException e) {
				T.shortT(context, context.getString(R.string.nonetwork));
			}

			@Override
			public void onComplete(String result) {
				// 1 收藏成功，0 已收藏过
				int collect = -1;
				try {
					// A missing key or an unparsable response leaves -1, which reports failure.
					collect = new JSONObject(result).optInt("collect", -1);
				} catch (Exception e) {
				}
				// Results map as follows: 1 or more means newly collected, 0 means already
				// collected, and anything negative means failure.
				if (collect > 0) {
					T.shortT(context, "收藏成功");
				} else if (collect == 0) {
					T.shortT(context, "您已收藏过该信息");
				} else {
					T.shortT(context, "收藏失败，请稍候再试");
				}
			}
		});
	}

	/** 登录成功后广播带回type，页面据此更新登录状态 */
	private void toLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		// The page's type is passed so the page can match the login result to itself.
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
