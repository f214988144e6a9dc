/*
 * Shows one goods item passed in the fragment arguments: its name, price, description and a
 * horizontal strip of its images, with a buy button and a bottom bar that SubBottomBarUtil sets up
 * for calling, collecting and commenting. initData must run before initView, because initView
 * reads the goods, the flags and the HttpApi that initData fills in. A broadcast receiver is
 * registered while the view is created and removed in onDestroy. A modify broadcast redraws the
 * fields from a new goods object. A login broadcast of type 1 passes the new member id and login
 * state to the bottom bar. Taps on the button, the description or the address open ordering or
 * login, a full-screen text view, or a map screen.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.L;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.widget.zoomImageView.activity.ZoomImagesActivity;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.SubBottomBarUtil;
import com.valleren.industry885.widget.BottomTabBar;

public class SellInfoFragment extends Fragment implements OnClickListener {
	private Activity context;
	private View view;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private HorizontalScrollView images;
	private TextView title, price, pack, addressDetail;
	private RelativeLayout button;
	private String memberID;
	private boolean isMySelf;
	private Goods good;
	private boolean isLogin;
	private IndustryApplication application;
	private String appID;
	private BottomTabBar tabBar;
	private HttpApi api;
	private SuccessReceiver receiver;
	private SubBottomBarUtil subUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_sellinfo_detail, null);
		// The order matters: initView reads good, isMySelf, isLogin and api, which are all set in
		// initData.
		initData();
		initView();
		return view;
	}

	private void initData() {
		// context must be assigned before registerIntentReceivers, which registers the receiver
		// through it.
		context = getActivity();
		registerIntentReceivers();
		application = IndustryApplication.getInstance();
		memberID = "" + application.getMemberID();
		appID = application.getAppID();
		// The fragment needs arguments. Missing booleans read as false, but a missing "good"
		// leaves it null, and initView then fails in dealGoods.
		Bundle bundle = getArguments();
		isMySelf = bundle.getBoolean("isMySelf");
		isLogin = bundle.getBoolean("isLogin");
		good = (Goods) bundle.getSerializable("good");
		api = new HttpApi(appID);
	}

	private void initView() {
		images = (HorizontalScrollView) view.findViewById(R.id.images);
		title = (TextView) view.findViewById(R.id.title);
		price = (TextView) view.findViewById(R.id.price);
		pack = (TextView) view.findViewById(R.id.pack);
		addressDetail = (TextView) view.findViewById(R.id.address_detail);
		button = (RelativeLayout) view.findViewById(R.id.button);
		tabBar = (BottomTabBar) view.findViewById(R.id.bottombar);
		button.setOnClickListener(this);
		// For the user's own goods, the buy button and the bottom bar are hidden. Their listeners
		// are still set.
		if (isMySelf) {
			button.setVisibility(View.GONE);
			tabBar.setVisibility(View.GONE);
		}

		dealGoods(good);

		pack.setOnClickListener(this);
		addressDetail.setOnClickListener(this);

		// bottombar
		subUtil = new SubBottomBarUtil(context, tabBar, isLogin);
		subUtil.setMobile(good.getMobile(), good.getTel());
		// The goods id and member id are passed as strings built by concatenation. The trailing 1
		// is passed unchanged to both the collect and comment setup.
		subUtil.setCollectInfo(api, "" + good.getId(), memberID, 1);
		subUtil.setCommentInfo(good.getMemberID(), "" + good.getId(), 1);
		subUtil.setFragment(true);
	}

	private void dealGoods(Goods good) {
		// Each field is trimmed before display, so every one of these getters must return a
		// non-null string.
		title.setText(good.getGoodsName().trim());
		price.setText(good.getGoodsPrice().trim());
		pack.setText(good.getGoodsDescStr().trim());
		showImage(good.getGoodsImg().trim());
	}

	/**
	 * goodsImg is a comma-separated list of image URLs. One ImageView is built for each non-empty
	 * entry, all inside a single centred LinearLayout. If the list is empty, the whole scroll view
	 * is hidden.
	 */
	private void showImage(String goodsImg) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setLayoutParams(lp);
		// the scroll view holds a single child; drop the one from an earlier call
		images.removeAllViews();
		if (StrUtil.isNotEmpty(goodsImg)) {
			images.setVisibility(View.VISIBLE);
			// String.split drops trailing empty strings. Empty entries in the middle remain and
			// are skipped below.
			String urls[] = goodsImg.split(",");
			// position counts only the images actually added, so it can differ from i. For "a,,b",
			// image b gets position 1 while i is 2.
			int position = 0;
			for (int i = 0; i < urls.length; i++) {
				if (!StrUtil.isEmpty(urls[i])) {

					// Each image is 210 by 140 dp, converted to pixels for this screen.
					LinearLayout.LayoutParams lp2 = new LayoutParams(
							CommonUtil.dip2px(context, 210),
							CommonUtil.dip2px(context, 140));
					// Every image except the one from the last split entry gets a 20 dp gap on its
					// right.
					if (i == (urls.length - 1)) {
						lp2.setMargins(0, 0, 0, 0);
					} else {
						lp2.setMargins(0, 0, CommonUtil.dip2px(context, 20), 0);
					}
					ImageView img = new ImageView(context);
					img.setLayoutParams(lp2);
					img.setScaleType(ScaleType.FIT_CENTER);

					imageLoader.displayImage(
							StrUtil.formatUrlHasHttp(urls[i]), img,
							IndustryApplication.getInstance().getOptions());
					try {
						// Fragment.getResources throws when the fragment is not attached to an
						// activity. Here that failure is only logged, and the image keeps no
						// background colour.
						img.setBackgroundColor(getResources().getColor(
								R.color.white));
					} catch (Exception e) {
						L.e("useractivity initProduct exception "
								+ e.toString());
					}
					final int imageIndex = position;
					img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, ZoomImagesActivity.class);
							intent.putExtra("position", imageIndex);
							// The zoom screen receives the full original comma-separated string
							// along with the tapped image's position.
							intent.putExtra("thumbnails", goodsImg);
							startActivity(intent);
						}
					});
					position++;
					ll.addView(img);
				}
			}
			images.addView(ll);
		} else {
			images.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			// When logged out, the login screen is opened with type 1. The receiver below acts on
			// a login-success broadcast with that same type.
			if (isLogin) {
				Intent intent = new Intent();
				intent.setClass(context, CreateOrder.class);
				intent.putExtra("good", good);
				startActivity(intent);
			} else {
				Intent intentLogin = new Intent(context, LoginActivity.class);
				intentLogin.putExtra("type", 1);
				context.startActivity(intentLogin);
			}
		} else if (v.getId() == R.id.pack) {
			Intent intent = new Intent();
			intent.setClass(context, FullScreenTextViewActivity.class);
			// Passes the displayed, already trimmed description text, not the raw goods field.
			intent.putExtra("data", pack.getText().toString());
			intent.putExtra("modularName", "商品简介");
			startActivity(intent);
		} else if (v.getId() == R.id.address_detail) {
			Intent intent = new Intent();
			intent.setClass(context, LocationActivity.class);
			intent.putExtra("modularName", "商家定位");
			intent.putExtra("latitude", good.getLatitude());
			intent.putExtra("longitude", good.getLongitude());
			// The intent is built in every case but started only when both coordinates are
			// non-zero. A goods at exactly 0 latitude or longitude does nothing on tap.
			if (good.getLatitude() != 0 && good.getLongitude() != 0) {
				startActivity(intent);
			}
		}
	}

	private void registerIntentReceivers() {
		receiver = new SuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.modifySellInfoAction");
		filter.addAction("com.valleren.action.loginSuccessAction");
		// Registered on the host activity, so broadcasts are delivered from view creation until
		// onDestroy.
		context.registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		try {
			// unregisterReceiver throws if the receiver is not registered. Any such failure is
			// ignored.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		unregisterIntentReceivers();
		super.onDestroy();
	}

	class SuccessReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valleren.action.modifySellInfoAction")) {
				Goods g = (Goods) intent.getSerializableExtra("good");
				L.e("g is" + g);
				// Replacing good means later order and location taps use the updated object as
				// well as the redrawn text.
				good = g;
				dealGoods(good);
			} else if (action.equals("com.valleren.action.loginSuccessAction")) {
				int type = intent.getIntExtra("type", 0);
				// Only type 1 updates the login state. It then re-reads the member id from the
				// application and pushes both values into the bottom bar.
				if (type == 1) {
					memberID = "" + application.getMemberID();
					isLogin = true;
					subUtil.setMemberID(memberID);
					subUtil.setLogin(isLogin);
				}
			}
		}
	}
}
