/*
 * Shows a category's child categories as a list, with a horizontal strip of goods thumbnails above
 * it, and keeps both cached on disk. When the view is created, a background thread reads the
 * cached lists and posts message 1006 to the handler. If the cache holds categories they are
 * shown; otherwise getData asks HttpApi for fresh data, and the request callback posts 1001
 * (data), 1002 (none) or 1003 (failure). All view changes happen in the handler, which drops
 * messages once onDestroy has run. Each successful fetch replaces the shown list and rewrites the
 * cache under CACHE_DIR/appID/cataCode/, and pulling the header down runs the fetch again.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.valleren.industry885.model.Goods;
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

public class ProductThirdCataListActivity extends Fragment implements
		AdapterView.OnItemClickListener, PullScrollView.OnPullListener {

	/**
	 * Holds a reference to cataList, so the list must be changed in place rather than reassigned
	 * for the adapter to see new rows.
	 */
	private ThirdCataAdapter cataAdapter;
	/**
	 * 广告图滚动 视图
	 */
	private HorizontalScrollView images;
	private PageConfig config;
	private TopBar topBar;
	private IndustryApplication application;
	private MyNoScrollListView listView;
	private ArrayList<GoodsCata> cataList;
	private PullScrollView pullScrollView;
	private View mView;
	private FragmentActivity mContext;
	private LoadView loadView;
	private String appID, cataCode;
	private HttpApi api;
	private LinearLayout contentLayout;
	/**
	 * Passed as-is to every getThirdGoodsCata call together with DIRECT_LATEST and type.
	 */
	private int rowNum = 20;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * File names inside the per-appID, per-cataCode cache folder; the write and read helpers below
	 * build the same folder path.
	 */
	private static final String THIRD_CATA_LIST = "sell_third_cata_list.tx";
	private static final String THIRD_GOODS_LIST = "sell_third_goods_list.tx";
	private int DIRECT_LATEST = -1;
	private final int type = 1;
	/**
	 * Set in onDestroy and checked by the handler, so late results from the background read or the
	 * network callback no longer touch the views.
	 */
	private boolean isDestroy;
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
		// Order matters: initTopBar needs config from initData, and getFromLocal needs appID and
		// cataCode for the cache path plus the views that its handler message will update.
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
		// This argument is read but then replaced by the application's appID, which is the value
		// the API and the cache paths use.
		appID = bundle.getString("appID");
		cataCode = bundle.getString("cataCode");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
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
		// The footer is hidden because only the header pull (refresh) triggers work here.
		pullScrollView.setfooterViewGone();
		pullScrollView.setOnPullListener(this);
	}

	private void initTopBar() {
		topBar = (TopBar) mView.findViewById(R.id.topbar);
		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();
		new TopBarUtil(false,backItem, topBar, "产品分类", getFragmentManager(), mContext,
				application.getTemplateId(), true, type).showConfig();
	}

	 private void getFromLocal() {
		// Disk reads run off the UI thread; the results go back through the handler as message
		// 1006.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<GoodsCata> cataList = getCataListFromLocal(THIRD_CATA_LIST);
				ArrayList<Goods> goods = getGoodsListFromLocal(THIRD_GOODS_LIST);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cataList", cataList);
				bundle.putSerializable("goodsList", goods);
				msg.setData(bundle);
				msg.what = 1006;
				handler.sendMessage(msg);	
			}
		}).start();
	}
	private void getData() {
		api.getThirdGoodsCata(cataCode, type, rowNum, DIRECT_LATEST, 0,	new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						L.e("未知错误:" + e.getMessage());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						L.e("未知错误:" + e.getMessage() + " "
								+ e.getStatusCode());
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String result) {
						if (StrUtil.isHttpException(result)) {
							handler.sendEmptyMessage(1003);
						} else {
							try {
								JSONObject object = new JSONObject(result);
								ArrayList<GoodsCata> cata = new ArrayList<GoodsCata>();
								ArrayList<Goods> goods = new ArrayList<Goods>();
								// A value of "none" means there are no child categories and
								// becomes message 1002; any other value is read as an array, and
								// if it is not one the resulting exception is caught below and
								// reported as 1003.
								if (object.optString("goodsCataChildList")
										.equals("none")) {
									handler.sendEmptyMessage(1002);
								} else {
									JSONArray array = object
											.optJSONArray("goodsCataChildList");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.optJSONObject(i);
										GoodsCata g = new GoodsCata(obj);
										cata.add(g);
									}
									// goodsList is optional; without it an empty goods list is
									// sent, which clears the image strip.
									if (object.has("goodsList")) {
										JSONArray goodsArray = object.optJSONArray("goodsList");
										if (goodsArray != null) {
											for (int i = 0; i < goodsArray.length(); i++) {
												JSONObject obj = goodsArray.optJSONObject(i);
												Goods goo = new Goods(obj);
												goods.add(goo);
											}
										}
									}

									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("cataList", cata);
									bundle.putSerializable("goodsList", goods);
									msg.setData(bundle);
									msg.what = 1001;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1003);
							}
						}
					}
				});
	}

	/**
	 * 更新数据
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void update(Message msg) {
		Bundle data = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) data.getSerializable("cataList");
		ArrayList<Goods> goodsList = (ArrayList<Goods>) data.getSerializable("goodsList");
		if (cataList != null) {
			// Cleared and refilled in place because the adapter holds this same list; the new data
			// is then written to the cache so the next start can show it without waiting for the
			// network.
			this.cataList.clear();
			this.cataList.addAll(cataList);
			cataAdapter.notifyDataSetChanged();
			saveCataList2Local(cataList, THIRD_CATA_LIST);
		}
		if (goodsList != null) {
			showImage(goodsList);
			saveGoodsList2Local(goodsList, THIRD_GOODS_LIST);
		}
		// Ends the pull-to-refresh state with the current time as its label and hides the loading
		// view.
		pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
		loadView.close();
	}


	/**
	 * 从本地获取到数据
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void updateFromLocal(Message msg) {
		Bundle data = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) data.getSerializable("cataList");
		ArrayList<Goods> goodsList = (ArrayList<Goods>) data.getSerializable("goodsList");

		if (cataList != null && cataList.size() != 0) {
			// Appended without clearing because this path runs once, right after initView created
			// the empty list.
			this.cataList.addAll(cataList);
			cataAdapter.notifyDataSetChanged();
			if (goodsList != null) {
				showImage(goodsList);
			}
			loadView.close();
		} else {
			// A missing (null) or empty cache falls back to the network, with the loading view
			// shown until the handler gets a result.
			getData();
			loadView.loading();
		}
	}

	// 图片滚动
	private void showImage(ArrayList<Goods> list) {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);		
		layout.setLayoutParams(params2);
		for (int i = 0; i < list.size(); i++) {
			Goods goods = list.get(i);
			// 商品查询 0 商品查询 1 产品查询 2 资讯查询
			String path = "";
			// searchType 0 holds a relative thumbnail path, e.g. "img/a.jpg" becomes
			// Constants.server() + "img/a.jpg"; other types are used as full paths.
			if (goods.getSearchType() == 0) {
				path = Constants.server() + goods.getGoodsThumb();
			} else {
				path = goods.getGoodsThumb();
			}
			// Goods with no thumbnail get no image view, so the strip can hold fewer images than
			// the list has goods.
			if (!StrUtil.isEmpty(goods.getGoodsThumb())) {
				int width = CommonUtil.dip2px(mContext, 120.0F);				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
				// Each image is 120dp square with a 20dp gap to its right, except the last list
				// entry: with three goods, the first two get the 20dp margin and the third gets
				// none.
				if (i == list.size() - 1) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(0, 0, CommonUtil.dip2px(mContext, 20.0F), 0);
				}
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(StrUtil.formatUrlHasHttp(path),imageView,IndustryApplication.getInstance().getOptions());
				imageView.setOnClickListener(new OnImageClickListener(goods));
				layout.addView(imageView);
			}
				
		}
		// The old row is removed first so each refresh replaces the strip instead of adding a
		// second row.
		images.removeAllViews();
		images.addView(layout);
	}
	
	
	class OnImageClickListener implements View.OnClickListener{
		private Goods goods;
		
		public OnImageClickListener(Goods goods) {
			this.goods = goods;
		}
		
		@Override
		public void onClick(View v) {
			//通过searchType判断是否跳转到产品细览或者详细页
			if(goods.getSearchType()==1){
				Bundle bundle2 = new Bundle();
    			bundle2.putString("id", "" + goods.getId());
    			bundle2.putSerializable("goods", goods);
    			FragmentUtil.startFragment(bundle2,new SupplySamuluDetailFragment(),getFragmentManager());
			}else if(goods.getSearchType()==2){
				String searchUrl = goods.getSearchUrl();
				if(StrUtil.isNotEmpty(searchUrl)){
					Bundle bundle2 = new Bundle();
					bundle2.putString("searchUrl",searchUrl);
	    			FragmentUtil.startFragment(bundle2,new SupplySamuluDetailFragment(),getFragmentManager());
				}
			}else{
				Intent intent = null;
				intent = new Intent(mContext, SellInfoActivity.class);
				intent.putExtra("good", goods);
				intent.putExtra("isMyself", false);
				startActivity(intent);
			}
		}
	}

	/**
	 * Write errors are only printed, so a failed save leaves the previous cache file in place and
	 * never stops the update.
	 */
	private void saveCataList2Local(ArrayList<GoodsCata> cataList,
			String fileName) {
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode
					+ "/", fileName, cataList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveGoodsList2Local(ArrayList<Goods> goodsList, String fileName) {
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode
					+ "/", fileName, goodsList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<GoodsCata> getCataListFromLocal(String fileName) {	
		// The cast assumes the file holds what saveCataList2Local wrote; updateFromLocal treats a
		// null result as no cache.
		return (ArrayList<GoodsCata>) FileUtil
				.getFile(Constants.CACHE_DIR + appID + "/" + cataCode
						+ "/" + fileName);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Goods> getGoodsListFromLocal(String fileName) {
		return (ArrayList<Goods>) FileUtil.getFile(Constants.CACHE_DIR + appID
				+ "/" + cataCode + "/" + fileName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Subtracting the header count turns the adapter position into an index into cataList.
		int index = position - listView.getHeaderViewsCount();
		GoodsCata cata = cataList.get(index);
		Bundle bundle = new Bundle();
		// The clicked category's own appID and cataCode become the arguments of the next screen.
		bundle.putString("appID", "" + cata.getAppID());
		bundle.putString("cataCode", cata.getCataCode());
		FragmentUtil.startFragment(bundle, new SupplyActivity(),getFragmentManager());
	}

	/**
	 * The network callback and the cache thread post here instead of touching views directly, so
	 * all view updates are run by this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				// 刷新数据成功
				case 1001:
					update(msg);
					break;
				// 数据为空
				case 1002:
					pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
					loadView.noDataShowPrompt("暂时没有数据", null, null);
					break;
				// 连接服务器失败
				case 1003:
					pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
					// Shows the no-network view, whose click listener puts the loading view back
					// and repeats the request.
					loadView.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loadView.loading();
							getData();
						}
					});
					break;
				// 从本地
				case 1006:
					updateFromLocal(msg);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void refresh() {
		// A pull on the header always goes to the network and skips the cache.
		getData();
	}

	@Override
	public void loadMore() {

	}
}
