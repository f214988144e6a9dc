/*
 * Shows a Baidu map of nearby member companies and opens a company's detail screen from its map
 * popup. onCreateView sets up the map, builds the shared popup and starts a location client behind
 * a progress dialog. The first location fix centers the map, stops the client, adds a "my
 * location" marker and requests nearby members from HttpApi. The request callback parses the reply
 * and hands the list through a Handler, which stores it in myData and builds one marker per
 * member. A marker tap fills the popup and records tappedIndex, and a popup click uses that index
 * to start CompanyDetailActivity.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.BMapUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.EnterMember;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Fragment {
	/**
	 * Handler message codes: RESPONSE_OK carries the parsed member list in obj, and RESPONSE_NULL
	 * means the reply was "none" or an empty JSON array.
	 */
	private static final int RESPONSE_OK = 1001;
	private static final int RESPONSE_NULL = 1002;

	private FragmentActivity context;// 上下文
	private MyOverlay mOverlay;
	private ImageView titleImg, guideImgBtn;
	private TextView resTitle, resAddr;
	private TextView popupText;// 泡泡
	private View viewCache, view;
	private View popView;
	//百度地图
	private MapView mapView;
	/**
	 * Both overlays show their bubbles in this one popup, and a tap on bare map hides it again.
	 */
	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用
	private LocationOverlay myLocationOverlay;// 定位图层
	private LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;// 定位SDK核心

	/**
	 * Set in onDestroy so that a nearby-members reply arriving after destruction is dropped by the
	 * handler.
	 */
	private boolean isDestroy;
	private LXProgressDialog progressDialog;
	private HttpApi api;
	private String appID; // 应用ID
	private TopBarUtil util; // 上方操作栏的工具类
	private TopBar topbar;// 栏目上方按钮
	private IndustryApplication application;

	/**
	 * Written by MyOverlay.onTap and read by the popup click listener; it stays 0 until a marker
	 * is tapped.
	 */
	private int tappedIndex;
	private boolean isNav = false;

	private ArrayList<EnterMember> myData; // 请求数组
	/**
	 * The paging and distance values never change here, so only page "1" of at most "20" members
	 * is ever requested.
	 */
	private String maxItem = "20"; // 每页的记录数
	private String pageNo = "1"; // 页码
	private String distance = "10"; // 距离筛选
	/**
	 * Filled as decimal strings by the first location fix and sent with the nearby request.
	 */
	private String mLatitude; // 纬度
	private String mLongitude; // 经度
	private LoadView load;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_map, null);
		mapView = (MapView) view.findViewById(R.id.mapView);
		// load must be found before initData, because startLocate closes it.
		load = (LoadView) view.findViewById(R.id.loadView);
		mapView.getController().setZoom(14);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		// initPop runs first so that pop exists before any location fix or tap can use it.
		initPop();
		initData();
		initView();
		return view;
	}

	/**
	 * 弹出显示的泡泡图标
	 */
	private void initPop() {
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// tappedIndex is the item last tapped in MyOverlay.onTap, not the index passed to this
				// callback. It picks which member's detail screen opens.
				if (null != myData && null != myData.get(tappedIndex)) {
					Intent intent = new Intent(context,
							CompanyDetailActivity.class);
					intent.putExtra("userMemberID", myData.get(tappedIndex)
							.getUserMemberID() + "");
					intent.putExtra("modularName", "详情");
					intent.putExtra("isNav", false);
					startActivity(intent);
				}
			}
		};
		pop = new PopupOverlay(mapView, popListener);
	}

	private void initData() {
		// context has to be set before startLocate, which builds the LocationClient and the
		// progress dialog from it.
		context = getActivity();
		application = IndustryApplication.getInstance();
		application.setMapView(mapView);
		appID = application.getAppID();
		api = new HttpApi(appID);
		startLocate();
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		// The arguments bundle is required: an empty modularName falls back to "地图", and a missing
		// isNav reads as false.
		String modularName = getArguments().getString("modularName");
		if (StrUtil.isEmpty(modularName)) {
			modularName = "地图";
		}
		isNav = getArguments().getBoolean("isNav");
		util = new TopBarUtil(isNav, 2, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, 1);
		util.showConfig();
	}

	/**
	 * 初始化定位数据图层
	 */
	public void initOverlay() {
		// Each call adds another overlay to the map, and marker indexes follow myData positions.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_geoo), mapView);
		for (int i = 0; i < myData.size(); i++) {
			String latitude = myData.get(i).getLatitude();
			String longitude = myData.get(i).getLongitude();
			// Coordinates are scaled to integer microdegrees, so 39.915 becomes 39915000. A
			// member whose latitude or longitude is missing or not numeric gets no marker and
			// leaves the list, so tap indexes still match it.
			GeoPoint mPoint;
			try {
				mPoint = new GeoPoint((int) (Float.valueOf(latitude)
						.floatValue() * 1e6), (int) (Float.valueOf(longitude)
						.floatValue() * 1e6));
			} catch (RuntimeException e) {
				// Stepping i back rechecks slot i, which now holds the member that followed the
				// removed one.
				myData.remove(i--);
				continue;
			}
			OverlayItem item = new OverlayItem(mPoint, "", "");
			item.setMarker(getResources().getDrawable(R.drawable.icon_geoo));
			mOverlay.addItem(item);
		}
		mapView.getOverlays().add(mOverlay);
		mapView.refresh();

		// The popup views are inflated here, so marker taps only work once this method has run,
		// which is always true because markers only exist from this point.
		viewCache = LayoutInflater.from(context).inflate(
				R.layout.ind_pop, null);
		popView = viewCache.findViewById(R.id.restaurant_linearlayout);
		titleImg = (ImageView) viewCache.findViewById(R.id.restaurant_img);
		guideImgBtn = (ImageView) viewCache.findViewById(R.id.restaurant_imgbtn);
		resTitle = (TextView) viewCache.findViewById(R.id.restaurant_name_textview);
		resAddr = (TextView) viewCache.findViewById(R.id.restaurant_address_textview);
		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位结果为空时不处理
			if (location == null)
				return;

			// 构造定位数据
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();

			// 让地图以我当前的经纬度为中心
			mapView.getController().setCenter(
					new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
			// The coordinates are kept as strings because getNearBy takes its query values as
			// strings.
			mLatitude = location.getLatitude() + "";
			mLongitude = location.getLongitude() + "";

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Stopping after the first fix means the marker and request below run once per
			// startLocate, despite the 5000 ms scan span.
			if (mLocClient != null) {
				mLocClient.stop();
			}


			/**
			 * 我的位置图标
			 */
			myLocationOverlay = new LocationOverlay(mapView);
			// locData was created in startLocate and was just filled above, so the marker sits at
			// this fix.
			myLocationOverlay.setData(locData);
			try {
				mapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				mapView.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The nearby request goes out only after mLatitude and mLongitude are set above.
			getData();
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

		/**
		 * Sends the distance, position and paging values; the reply is parsed into EnterMember
		 * objects and passed on as a Handler message.
		 */
		private void getData() {
			api.getNearBy(distance, mLatitude, mLongitude, pageNo, maxItem,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							try {
								ArrayList<EnterMember> list = new ArrayList<EnterMember>();
								// A bare "none" body is the server's empty result and is checked
								// before JSON parsing, since it is not a JSON array.
								if (response.trim().equals("none")) {
									handler.sendEmptyMessage(RESPONSE_NULL);
								} else {
									L.e("response is----" + response);
									JSONArray array = new JSONArray(response);
									if (array.length() <= 0) {
										handler.sendEmptyMessage(RESPONSE_NULL);
									} else {
										for (int i = 0; i < array.length(); i++) {
											JSONObject element = array.optJSONObject(i);
											// Each array element wraps its member data under the
											// "memberEnter" key.
											JSONObject memberJson = element.optJSONObject("memberEnter");
											EnterMember enterMember = new EnterMember(memberJson);
											list.add(enterMember);
										}
										Message msg = new Message();
										msg.what = RESPONSE_OK;
										msg.obj = list;
										handler.sendMessage(msg);
									}
								}
							} catch (JSONException e) {
								// A malformed reply sends no message, so neither markers nor the
								// empty-data toast appear.
								e.printStackTrace();
							}
						}

						// No message is sent on I/O or service errors, so the map stays without
						// member markers.
						@Override
						public void onIOException(IOException e) {

						}

						@Override
						public void onError(TixaException e) {

						}

					});
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Late messages after onDestroy are ignored, so nothing touches the destroyed map or
			// context.
			if (isDestroy) {
				return;
			}
			switch (msg.what) {
				case RESPONSE_OK:

					// The new list replaces myData, and initOverlay then removes members without
					// usable coordinates from it.
					myData = (ArrayList<EnterMember>) msg.obj;
					initOverlay();
					break;
				case RESPONSE_NULL:
					Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * 定位图层
	 *
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// viewCache is reused for the "my location" bubble, overwriting the reference to the
			// member popup layout.
			viewCache = LayoutInflater.from(context).inflate(
					R.layout.ind_custom_text_view, null);
			popupText = (TextView) viewCache.findViewById(R.id.textcache);
			popupText.setBackgroundResource(R.drawable.custom_info_bubble);
			popupText.setText("我的位置"); // 设置popView

			// The bubble is anchored at the last fix stored in locData, converted to microdegrees
			// the same way as the markers.
			pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	/**
	 * 浏览地图时，气泡图标
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		// 用MapView构造ItemizedOverlay
		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		protected boolean onTap(final int index) {
			// The marker index equals the member's position in myData, because markers were added
			// in list order and failed members were removed.
			OverlayItem item = getItem(index);

			resTitle.setText(myData.get(index).getName());
			resAddr.setText(myData.get(index).getAddress());
			imageLoader.displayImage(StrUtil.formatUrlHasHttp(myData.get(index).getLogo()),
					titleImg, new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.load)
							.showImageForEmptyUri(R.drawable.load)
							.showImageOnFail(R.drawable.load).cacheInMemory(true)
							.cacheOnDisc(true).build());
			Log.d("img path", "http://b2c.example/" + myData.get(index).getLogo());
			// The popup is a bitmap snapshot of popView taken now, so a logo not yet loaded into
			// titleImg shows as the stub image.
			Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(popView)};
			pop.showPopup(bitMaps, item.getPoint(), 32);
			// Recorded for the popup click listener, which opens this member's details.
			tappedIndex = index;
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (pop != null) {
				pop.hidePop();
			}
			// The popup is hidden before the overlay handles the tap, so a tap on a marker shows
			// the fresh bubble after the old one is gone.
			return super.onTap(pt, mapView);
		}

	}

	/**
	 * 百度地图生命周期
	 */
	@Override
	public void onPause() {
		((MainActivity)getActivity()).getSlidingMenu().removeIgnoredView(mapView);
		// mapView is excluded from the sliding menu only while resumed, so drags pan the map
		// instead of opening the menu.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		((MainActivity)getActivity()).getSlidingMenu().addIgnoredView(mapView);
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Set first so that any reply handled during or after teardown is skipped.
		isDestroy = true;
		// mLocClient always exists here because startLocate runs from onCreateView.
		mLocClient.stop();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved into the same bundle as the fragment's.
		mapView.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位请求SDK
	 */
	private void startLocate() {
		mLocClient = new LocationClient(context);
		locData = new LocationData();
		/**
		 * 注册百度地图定位监听器
		 */
		mLocClient.registerLocationListener(myListener);


		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);
		// bd09ll gives coordinates in Baidu's system, which matches the map's GeoPoints.
		locationClientOption.setCoorType("bd09ll");
		// Asks for a new fix every 5000 ms, though the listener stops the client after the first
		// one.
		locationClientOption.setScanSpan(5000);

		mLocClient.setLocOption(locationClientOption);
		mLocClient.start();
		mLocClient.requestLocation();
		// The loading view is closed at once, and the progress dialog takes its place until the
		// first fix dismisses it.
		load.close();
		progressDialog = new LXProgressDialog(context, "正在定位....");
		progressDialog.show();
	}

}
