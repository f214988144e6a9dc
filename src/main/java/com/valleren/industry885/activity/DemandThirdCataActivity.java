/*
 * A fragment that shows the child categories of one product category in a pull-to-refresh list,
 * above a horizontal strip of clickable buy-info images. When its view is created, it reads both
 * lists on a background thread from a serialized cache kept per app ID and category code, and
 * posts them to the handler as message 1006. If the cached category list is missing or empty, it
 * asks the server instead. The network callback parses the JSON and posts 1001 (data), 1002 (no
 * data) or 1003 (failure) to the same handler, which ignores every message once the fragment is
 * destroyed. Fresh results replace what is shown and are written back to the cache.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.MyNoScrollListView;
import com.valleren.framework.widget.PullScrollView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.ThirdCataAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示产品点击后的第三级列表，比如上衣--&gt;iPhone4 是第三级
 */
public class DemandThirdCataActivity extends Fragment implements AdapterView.OnItemClickListener,
		PullScrollView.OnPullListener {

	/**
	 * The same list instance the adapter holds; update and updateFromLocal change its contents
	 * instead of reassigning it, so the adapter keeps seeing the data.
	 */
	private ArrayList<GoodsCata> cataList;

	private MyNoScrollListView listView;

	private ThirdCataAdapter cataAdapter;

	private HttpApi api;

	private String appID;

	private String cataCode; // 产品分类编号

	private int rowNum = 20;// 获取的个数

	private FragmentActivity mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private IndustryApplication application;

	private HorizontalScrollView images;

	private PullScrollView pullScrollView;

	private LinearLayout contentLayout;

	/**
	 * Direction argument sent with each request; the value -1 asks for the newest entries.
	 */
	private int DIRECT_LATEST = -1; // 获取最新数据

	private int firstID = 0; // 第一条数据的ID

	private int lastID = 0;// 最后一条数据的ID

	private PageConfig config;

	private TopBar topBar;

	private View mView;

	private LoadView loadView;

	/**
	 * Set in onDestroy so the handler drops results that arrive late from the cache thread or the
	 * network callback, instead of touching views that are gone.
	 */
	private boolean isDestroy;

	/**
	 * Cache file names; both live under CACHE_DIR/appID/cataCode/, so each category keeps its own
	 * pair of files.
	 */
	private static final String THIRD_CATA_LIST = "buy_third_cata_list.tx";

	private static final String THIRD_BUY_LIST = "buy_third_buy_list.tx";

	/**
	 * Fixed type code passed to getThirdGoodsCata; initTopBar declares a local with the same name
	 * that hides it.
	 */
	private final int type = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentLayout must be inflated before initView, which looks up the image strip and list
		// inside it. getFromLocal runs last because the cache path needs appID and cataCode from
		// initData, and its result touches the views from initView.
		mView = inflater.inflate(R.layout.ind_product_third_list, null);
		contentLayout = (LinearLayout) inflater.inflate(R.layout.ind_product_third_list_content, null);
		initData();
		initView();
		initTopBar();
		getFromLocal();
		return mView;
	}

	private void initData() {
		Bundle bundle = getArguments();
		// The arguments bundle is required, since a null bundle throws here. appID read from it is
		// then overwritten by the application's ID, which is what HttpApi and the cache path use.
		appID = bundle.getString("appID");
		cataCode = bundle.getString("cataCode");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// The parsed page config supplies the back item and the navigation type that initTopBar
		// reads.
		config = new PageConfigParser(mContext, "layout/SortLayout.xml").parser();
	}

	private void initView() {
		loadView = (LoadView) mView.findViewById(R.id.loadView);
		images = (HorizontalScrollView) contentLayout.findViewById(R.id.images);
		listView = (MyNoScrollListView) contentLayout.findViewById(R.id.list);
		cataList = new ArrayList<GoodsCata>();
		cataAdapter = new ThirdCataAdapter(mContext, cataList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(cataAdapter);
		pullScrollView = (PullScrollView) mView.findViewById(R.id.scroll);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setfooterViewGone();
		pullScrollView.setOnPullListener(this);
	}

	private void initTopBar() {
		topBar = (TopBar) mView.findViewById(R.id.topbar);
		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();
		new TopBarUtil(false, backItem, topBar, "产品分类", getFragmentManager(), mContext, application.getTemplateId(),
				true, type).showConfig();
	}

	private void getFromLocal() {
		// Files are read off the main thread; the lists travel back in a Message so the UI update
		// runs on the handler's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<GoodsCata> cataList = getCataListFromLocal(THIRD_CATA_LIST);
				ArrayList<BuyInfo> buyList = getBuyListFromLocal(THIRD_BUY_LIST);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cataList", cataList);
				bundle.putSerializable("buyList", buyList);
				msg.setData(bundle);
				msg.what = 1006;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void getData() {
		if (cataList != null && cataList.size() > 0) {
			firstID = (int) cataList.get(0).getId();
			lastID = (int) cataList.get(cataList.size() - 1).getId();
		}

		// Overwrites the value computed just above, so every request is sent with a first ID of 0.
		firstID = 0;
		api.getThirdGoodsCata(cataCode, type, rowNum, DIRECT_LATEST, firstID,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						L.e("未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String result) {
						// An HTTP error result goes to the same no-network path (1003) as
						// exceptions.
						if (StrUtil.isHttpException(result)) {
							handler.sendEmptyMessage(1003);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								ArrayList<GoodsCata> cataList = new ArrayList<GoodsCata>();
								ArrayList<BuyInfo> buyList = new ArrayList<BuyInfo>();
								// The server marks an empty category with the string "none" under
								// this key, which shows the no-data prompt. If the key is absent,
								// optString gives "" and optJSONArray gives null, so length()
								// throws and the catch posts 1003.
								if (jsonObject.optString("goodsCataChildList").equals("none")) {
									handler.sendEmptyMessage(1002);
								} else {
									JSONArray array = jsonObject.optJSONArray("goodsCataChildList");
									for (int i = 0; i < array.length(); i++) {
										JSONObject temp = array.optJSONObject(i);
										GoodsCata cata = new GoodsCata(temp);
										cataList.add(cata);
									}

									// buyList is optional; when it is absent, an empty list is
									// still sent, and showImage then clears the image strip.
									if (jsonObject.has("buyList")) {
										JSONArray array2 = jsonObject.optJSONArray("buyList");
										if (array2 != null) {
											for (int i = 0; i < array2.length(); i++) {
												JSONObject object = array2.optJSONObject(i);
												BuyInfo buyInfo = new BuyInfo(object);
												buyList.add(buyInfo);
											}
										}
									}
									// Uses the same bundle keys as getFromLocal, so update and
									// updateFromLocal unpack messages the same way.
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("cataList", cataList);
									bundle.putSerializable("buyList", buyList);
									msg.setData(bundle);
									msg.what = 1001;
									handler.sendMessage(msg);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
								handler.sendEmptyMessage(1003);
							}
						}
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				case 1001:
					update(msg);
					break;
				case 1002:
					pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
					loadView.noDataShowPrompt("暂时没有数据", null, null);
					break;
				// The retry listener shows the loading view and repeats the same request.
				case 1003:
					pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
					loadView.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.loading();
							getData();
						}
					});
					break;
				case 1006:
					updateFromLocal(msg);
					break;
				}
			}

		};
	};

	// 更新界面
	private void update(Message msg) {
		Bundle bundle = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) bundle.getSerializable("cataList");
		ArrayList<BuyInfo> buyList = (ArrayList<BuyInfo>) bundle.getSerializable("buyList");
		if (cataList != null) {
			// Fetched items replace the list already shown.
			DemandThirdCataActivity.this.cataList.clear();
			DemandThirdCataActivity.this.cataList.addAll(cataList);
			cataAdapter.notifyDataSetChanged();
			// Persisting here lets the next opening of this category show data without waiting for
			// the server.
			saveCataList2Local(cataList, THIRD_CATA_LIST);
		}
		if (buyList != null) {
			showImage(buyList);
			saveBuyList2Local(buyList, THIRD_BUY_LIST);
		}
		pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
		loadView.close();
	}

	/**
	 * 从本地获取后更新UI
	 * 
	 * @param msg
	 */
	private void updateFromLocal(Message msg) {
		Bundle bundle = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) bundle.getSerializable("cataList");
		ArrayList<BuyInfo> buyList = (ArrayList<BuyInfo>) bundle.getSerializable("buyList");
		// When the cache has categories, no request is made here; newer data arrives only through
		// a pull refresh.
		if (cataList == null || cataList.size() == 0) {
			// 本地没有，无数据，请求接口获取数据
			getData();
			loadView.loading();
		} else {
			// 本地有数据
			DemandThirdCataActivity.this.cataList.addAll(cataList);
			cataAdapter.notifyDataSetChanged();
			if (buyList != null) {
				showImage(buyList);
			}
			loadView.close();
		}
	}

	/**
	 * 动态的显示图片
	 * 
	 * @param buyList
	 */
	private void showImage(ArrayList<BuyInfo> buyList) {
		// Each call builds a new row and swaps it in at the end, so repeated refreshes do not
		// stack rows.
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(params);
		for (int i = 0; i < buyList.size(); i++) {
			BuyInfo info = buyList.get(i);
			String url = info.getImagePath();
			// Entries without an image path are skipped, but the margin choice below still
			// compares i with the full list size. Example: with three entries where the last has
			// no path, the second image is the last one shown yet keeps a 20dp right margin.
			if (!StrUtil.isEmpty(url)) {
				// Every image is a fixed 120dp square, and FIT_XY stretches the picture to fill
				// it.
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(CommonUtil.dip2px(mContext, 120),
						CommonUtil.dip2px(mContext, 120));
				if (i == buyList.size() - 1) {
					params2.setMargins(0, 0, 0, 0);
				} else {
					params2.setMargins(0, 0, CommonUtil.dip2px(mContext, 20), 0);
				}
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(params2);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(StrUtil.formatUrlHasHttp(url), imageView, IndustryApplication.getInstance()
						.getOptions());
				imageView.setOnClickListener(new OnImageClickListener(info));
				layout.addView(imageView);
			}
		}
		images.removeAllViews();
		images.addView(layout);
	}

	/**
	 * Each image gets its own listener holding its BuyInfo, so a tap opens the matching entry.
	 */
	class OnImageClickListener implements View.OnClickListener {

		private BuyInfo buyInfo;

		public OnImageClickListener(BuyInfo buyInfo) {
			this.buyInfo = buyInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, BuyInfoDetail.class);
			intent.putExtra("buyInfo", buyInfo);
			// Opens the detail screen as someone else's entry.
			intent.putExtra("isMyself", false);
			startActivity(intent);
		}
	}

	private void saveCataList2Local(ArrayList<GoodsCata> cataList, String fileName) {
		try {
			// Failures are only printed, so a cache write error never affects what is displayed.
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/", fileName, cataList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveBuyList2Local(ArrayList<BuyInfo> buyList, String fileName) {
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/", fileName, buyList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<GoodsCata> getCataListFromLocal(String fileName) {
		// updateFromLocal treats a null result and an empty list alike, falling back to a network
		// request.
		return (ArrayList<GoodsCata>) FileUtil.getFile(Constants.CACHE_DIR + appID + "/"
				+ cataCode + "/" + fileName);
	}

	private ArrayList<BuyInfo> getBuyListFromLocal(String fileName) {
		return (ArrayList<BuyInfo>) FileUtil.getFile(Constants.CACHE_DIR + appID + "/" + cataCode
				+ "/" + fileName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts any list header views, so they are subtracted to get the index into
		// cataList.
		int index = position - listView.getHeaderViewsCount();
		GoodsCata cata = cataList.get(index);
		Bundle bundle = new Bundle();
		// The clicked category's own app ID and code are forwarded to the listing fragment.
		bundle.putString("appID", cata.getAppID() + "");
		bundle.putString("cataCode", cata.getCataCode());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentUtil.startFragment(bundle, new DemandListActivity(), fragmentManager);

	}

	@Override
	public void refresh() {
		// A pull refresh runs the same request as the first load; loadMore does nothing because
		// initView hides the footer.
		getData();
	}

	@Override
	public void loadMore() {
	}
}
