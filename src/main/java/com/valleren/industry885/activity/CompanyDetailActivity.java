/*
 * Shows one company's detail page, either from a company object passed in the intent or from a
 * server request. initData reads the intent extras and parses a layout config, and initView then
 * builds the top bar and picks the data source. The network callbacks post message codes to a
 * Handler: 1001 fills the fields and the map, 1002 shows a no-data view, and 1003 shows a retry
 * view that calls upData again. Once onDestroy sets isDestroy, the handler ignores any later
 * messages. The map view's lifecycle is forwarded, and the root view is registered with
 * MainActivity.sm in onResume and removed in onDestroy.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.EnterMember;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商家详情
 */
public class CompanyDetailActivity extends Activity implements OnClickListener{
	/**
	 * Holds this activity; it is used for inflating, toasts and building intents.
	 */
	private Activity context;
	private boolean isNav;
	private TextView companyName, brandType, runScope, companyBrief,linkman,position,
			telphone, email, officialWeb,product,address,product_show,distrct_show;
	private ImageView companyImg;
	private LinearLayout picGroup;
	private HorizontalScrollView pic_skim;
	private IndustryApplication application;
	private TopBar topbar;
	private TopBarUtil util;
	private PageConfig config;
	private View view,product_line;
	// ----------service----------
	private HttpApi api;
	private MapView mapView;
	private LocationData locData = null;
	private LocationOverlay myLocationOverlay;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadView view_loading;// 加载中的view
	/**
	 * Starts as an empty EnterMember, so a tap on the location link before data arrives reads zero
	 * coordinates and shows the error toast instead of opening the map screen.
	 */
	private EnterMember myData = new EnterMember();
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String appID, userMemberID,modularName;
	private EnterMember member;
	/**
	 * Set in onDestroy and checked by the handler before it touches any view.
	 */
	private boolean isDestroy;// 判断当前activity是否需要销毁
	/**
	 * Screen density factor, read in initData.
	 */
	private float scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		view = LayoutInflater.from(context).inflate(
				R.layout.ind_companydetail, null);
		setContentView(view);
		// initData must run first, because initView reads config, modularName, isNav and
		// userMemberID.
		initData();
		initView();
	}

	private void initData() {
		scale = getResources().getDisplayMetrics().density;
		userMemberID = getIntent().getStringExtra("userMemberID");
		modularName = getIntent().getStringExtra("modularName");
		isNav = getIntent().getBooleanExtra("isNav", false);
		// 会员ID小于0时直接显示传入的商家数据
		member = (EnterMember) getIntent().getSerializableExtra("company");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// initView reads the navigation back item and type from this parsed config.
		config = new PageConfigParser(context, "layout/CompanyLayout.xml")
				.parser();
	}

	/**
	 * 在地图上标出商家位置并居中
	 */
	private void initMapPop() {
		try {
			locData = new LocationData();
			// A zero latitude or longitude is replaced by fixed fallback coordinates.
			locData.latitude = myData.getLati() == 0 ? 39.964834 : myData
					.getLati();
			locData.longitude = myData.getLongi() == 0 ? 116.358255 : myData
					.getLongi();

			myLocationOverlay = new LocationOverlay(mapView);
			myLocationOverlay.setData(locData);
			// Clearing first means each call leaves exactly one marker overlay on the map.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mapView.refresh();
			// GeoPoint takes microdegrees, so 39.964834 becomes 39964834; the int cast drops any
			// further fraction.
			mapView.getController().setCenter(
					new GeoPoint((int) (locData.latitude * 1E6),
							(int) (locData.longitude * 1E6)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		mapView = (MapView) view.findViewById(R.id.mapView1);
		mapView.getController().setZoom(14);
		// 设置是否支持地图单击事件
		mapView.getController().enableClick(true);

		distrct_show = (TextView) view.findViewById(R.id.distrct_show);
		product_show = (TextView) view.findViewById(R.id.product_show);
		distrct_show.setOnClickListener(this);
		product_show.setOnClickListener(this);
		product_line = view.findViewById(R.id.product_line);
		product = (TextView) view.findViewById(R.id.product);
		pic_skim = (HorizontalScrollView) view.findViewById(R.id.pic_skim);
		picGroup = (LinearLayout) view.findViewById(R.id.pic_skim_linearLayout);
		companyImg = (ImageView) view.findViewById(R.id.companyImg);
		companyName = (TextView) view.findViewById(R.id.companyName);
		brandType = (TextView) view.findViewById(R.id.brandType);
		runScope = (TextView) view.findViewById(R.id.runScope);
		companyBrief = (TextView) view.findViewById(R.id.companyBrief);
		linkman = (TextView) view.findViewById(R.id.linkman);
		position = (TextView) view.findViewById(R.id.position);
		telphone = (TextView) view.findViewById(R.id.telphone);
		email = (TextView) view.findViewById(R.id.email);
		officialWeb = (TextView) view.findViewById(R.id.officialWeb);
		address = (TextView) view.findViewById(R.id.address);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);

		// A null or empty module name falls back to the default title.
		if(StrUtil.isEmpty(modularName)){
			modularName = "黄页详情";
		}
		int backResource = config.getNavi().getBackItem();
		int type = config.getNavi().getType();
		util = new TopBarUtil(isNav, backResource, topbar, modularName, null,
				context, application.getTemplateId(), false, type);
		util.showConfig();

		int parsedMemberID = 0;
		try {
			// Integer.parseInt throws on null or non-numeric text; the empty catch keeps
			// parsedMemberID at 0 in that case.
			parsedMemberID = Integer.parseInt(userMemberID);
		} catch (Exception e) {
		}
		// For example, "-1" parses to -1 and uses the intent's company, while "25", "abc" or null
		// (the last two leave 0) trigger a server request.
		if (parsedMemberID<0) {// 使用传入的商家数据
			myData = member;
			// This goes through the handler so that both sources share one display path.
			handler.sendEmptyMessage(1001);
		} else {
			upData();
		}
	}

	/**
	 * Shows the loading view, then requests the company detail. Every outcome ends in one handler
	 * message, so the UI is updated through the handler rather than inside the callback.
	 */
	private void upData() {

		view_loading.loading();// 加载等待
		api.getCompanyDetail(userMemberID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				T.shortT(context, "未知错误:" + e.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());

				handler.sendEmptyMessage(1003);

			}

			@Override
			public void onComplete(String returnData) {
				try {
					returnData = returnData.trim();
					// Replies that StrUtil flags as an HTTP error are treated like a network
					// failure.
					if (StrUtil.isHttpException(returnData)) {
						handler.sendEmptyMessage(1003);
					} else {
						JSONObject jsonObject = new JSONObject(returnData);
						// optString returns an empty string when the key is missing, so only the
						// literal "none" means no yellow page; anything else is parsed as an
						// object.
						String myMember = jsonObject.optString("memberEnter");
						if (myMember.equals("none")) {
							// 当前会员还没开通企业黄页
							handler.sendEmptyMessage(1002);
						} else {
							JSONObject myJson = jsonObject
									.optJSONObject("memberEnter");
							myData = new EnterMember(myJson);
							handler.sendEmptyMessage(1001);
						}

					}

				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				// 显示商家详情
				case 1001:
					view_loading.close();
					try {
						// If myData is null or its list cannot be read, goodsList falls back to an
						// empty list and myData is replaced just below.
						goodsList = myData.getGoodsList();
					} catch (Exception e) {
						L.e("" + e.toString());
						goodsList = new ArrayList<Goods>();
					}

					if (myData == null)
						myData = new EnterMember();
					imageLoader.displayImage(
							StrUtil.formatUrlHasHttp(myData.getLogo()),
							companyImg, IndustryApplication.getInstance()
									.getOptions());
					companyName.setText(myData.getName());
					brandType.setText(StrUtil.SplitCommaStr(
							myData.getGoodsCataCode(), 1));
					runScope.setText(myData.getRunScope());
					companyBrief.setText(myData.getDes());
					linkman.setText(myData.getLinkMan());
					position.setText(myData.getMobile());
					telphone.setText(myData.getTelphone());
					email.setText(myData.getEmail());
					officialWeb.setText(myData.getOfficialWeb());
					address.setText(myData.getAddress());
					// If either coordinate is zero, the map is hidden and no overlay is built.
					if (myData.getLati() == 0 || myData.getLongi() == 0) {
						mapView.setVisibility(View.GONE);
					} else {
						mapView.setVisibility(View.VISIBLE);
						initMapPop();
					}

					break;
				case 1002:// 当前会员还没开通企业名片
					view_loading.showNodataView();
					break;

				case 1003:// 网络异常
					// The retry calls upData, which shows the loading view again and sends a new
					// request.
					view_loading.noNetWork(new OnClickListener() {
						@Override
						public void onClick(View v) {
							upData();
						}
					});

					break;

				}
			}
		}
	};

	/**
	 * Returning true from dispatchTap consumes taps on the location marker.
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		protected boolean dispatchTap() {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.product_show://查看用户商品
			// goodsList is filled when message 1001 is handled; until then it is empty.
			if(goodsList.size()>0){
				intent = new Intent(context, EnterMemberProductListFragment.class);
				// The whole list is passed as a serializable extra.
				intent.putExtra("goodsList", goodsList);
				startActivity(intent);
			}else{
				T.showError(context, "没有商家产品");
			}
			break;
		case R.id.distrct_show://查看商家位置
			// The intent is built first but is only started when both coordinates are nonzero.
			intent = new Intent();
			intent.setClass(context, LocationActivity.class);
			intent.putExtra("modularName", "商家定位");
			intent.putExtra("latitude", myData.getLati());
			intent.putExtra("longitude", myData.getLongi());
			if(myData.getLati()==0||myData.getLongi()==0){
				T.showError(context, "没有商家位置信息");
			}else{
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPause() {
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mapView != null)
			mapView.onResume();
		// The root view is added on every resume and removed only in onDestroy, so the two calls
		// pair over the activity's life.
		MainActivity.sm.addIgnoredView(view);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Set before teardown so that messages still queued are dropped rather than touching
		// destroyed views.
		isDestroy = true;
		MainActivity.sm.removeIgnoredView(view);
		if (mapView != null) {
			mapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("onSaveInstanceState1");
		super.onSaveInstanceState(outState);
		// The map saves its own state into the same bundle after the activity's state.
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out.println("onRestoreInstanceState1");
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the map state that onSaveInstanceState stored in the bundle.
		if (mapView != null)
			mapView.onRestoreInstanceState(savedInstanceState);
	}
}
