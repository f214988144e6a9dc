/*
 * Shows the child categories of one category code, plus a row of recommended goods images, and
 * reports a tapped category back by broadcast before closing. onCreate first reads both lists from
 * a per-category file cache on a background thread and posts them as message 1006. An empty cache
 * triggers getData, whose callback posts 1001 (data), 1002 (none) or 1003 (failure). All these
 * messages reach one Handler that ignores them after onDestroy, so views are only changed there.
 * Each fresh server result is written back to the cache, and a made-up "全部" entry is put at the
 * head of the list shown.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *三级分类列表
 */
public class Product3rdCataActivity extends Activity
implements AdapterView.OnItemClickListener, PullScrollView.OnPullListener{

	private Activity mContext;
	private IndustryApplication application;
	private HttpApi api;
	private ArrayList<GoodsCata> cataList;
	
	private PullScrollView pullScrollView;
	private MyNoScrollListView listView;
	private LinearLayout contentLayout;
	private ThirdCataAdapter cataAdapter;
	private HorizontalScrollView images;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadView loadView;
	private TopBar topBar;
	/**
	 * Number of rows asked for in each category request.
	 */
	private int rowNum = 50;
	private PageConfig config;
	private String appID;
	/**
	 * Passed as the direction argument of getThirdGoodsCata, together with firstID, which getData
	 * resets to 0 before each call.
	 */
	private int DIRECT_LATEST = -1;
	private int firstID = 0;
	private int lastID = 0;
	private String cataCode; // 当前分类码
	private String modularName;
	/**
	 * File names of the two caches; both sit under CACHE_DIR/appID/cataCode/, so each category
	 * code keeps its own copies.
	 */
	private static final String THIRD_CATA_LIST = "sell_third_cata_list.tx";
	private static final String THIRD_GOODS_LIST = "sell_third_goods_list.tx";
	/**
	 * Sent as the type argument of every category request.
	 */
	private final int type = 1;
	/**
	 * Set in onDestroy; once it is true the handler drops all messages, so late network or cache
	 * results never touch the views.
	 */
	private boolean isDestroy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_product_third_list);
		mContext = this;
		// contentLayout is inflated before initView, which looks up the image strip and list
		// inside it and then hands it to the PullScrollView as its body.
		contentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ind_product_third_list_content, null);
		// initData must run before initTopBar, which reads the navigation settings from the parsed
		// config and uses the shortened modularName.
		initData();
		initView();
		initTopBar();
		// Runs last, once the adapter and load view exist, because the handler applies its result
		// to both.
		getFromLocal();
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}
	
	private void initData() {
		cataCode = getIntent().getStringExtra("cataCode");
		modularName = getIntent().getStringExtra("cataName");
		// The name from the intent is passed through StrUtil.subString with 8 before it becomes
		// the title and the description of the "全部" entry.
		modularName = StrUtil.subString(modularName, 8);
		application =  IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		
		config =new PageConfigParser(mContext, "layout/SortLayout.xml").parser();
	}
	
	private void initView() {
		loadView = (LoadView) findViewById(R.id.loadView);
		images = (HorizontalScrollView) contentLayout.findViewById(R.id.images);
		listView = (MyNoScrollListView) contentLayout.findViewById(R.id.list);
		
		// The adapter starts on this empty list; updateFromLocal fills this same instance, while
		// update swaps in a new list and passes it with setData.
		cataList = new ArrayList<GoodsCata>();
		cataAdapter = new ThirdCataAdapter(mContext, cataList);
		
		listView.setOnItemClickListener(Product3rdCataActivity.this);
		listView.setAdapter(cataAdapter);

		
		pullScrollView = (PullScrollView) findViewById(R.id.scroll);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setfooterViewGone();
		pullScrollView.setOnPullListener(this);
	}
	
	private void initTopBar(){
		// An empty or missing name falls back to "分类" for the title.
		if(StrUtil.isEmpty(modularName)){
			modularName = "分类";
		}
		
		topBar = (TopBar) findViewById(R.id.topbar);
		int btntype = config.getNavi().getBackItem();
		int bartype = config.getNavi().getType();
		TopBarUtil util = new TopBarUtil(false, btntype, topBar, modularName, null,
				mContext, application.getTemplateId(), true, bartype);
		util.showConfig();
	}
	
	private void getFromLocal(){
		// Cache files are read off the main thread, and the result comes back as message 1006; a
		// null or empty category list there makes updateFromLocal go to the network.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<GoodsCata> cataList = getCataListFromLocal(THIRD_CATA_LIST);
				ArrayList<Goods> goodsList = getGoodsListFromLocal(THIRD_GOODS_LIST);
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cataList", cataList);
				bundle.putSerializable("goodsList", goodsList);
				msg.setData(bundle);
				msg.what = 1006;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void getData() { 
		// Each request starts from the beginning, so a refresh replaces the list rather than
		// adding to it.
		firstID = 0;
		api.getThirdGoodsCata(cataCode,  type, rowNum, DIRECT_LATEST, firstID, new RequestListener() {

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
			public void onComplete(String response) {
				if(StrUtil.isHttpException(response)){
					handler.sendEmptyMessage(1003); 
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					ArrayList<GoodsCata> cataList = new ArrayList<GoodsCata>();
					ArrayList<Goods> goodsList = new ArrayList<Goods>();

					// The server sends the string "none" in place of the array when there are no
					// child categories; that path posts 1002 and leaves the cache untouched.
					if (result.optString("goodsCataChildList").equals("none")) {//无三级分类
						handler.sendEmptyMessage(1002);
					} else {
						// If the key is absent, optJSONArray gives null, and the exception from
						// the loop ends in the catch and message 1003.
						JSONArray goodsCatalist = result.optJSONArray("goodsCataChildList");
						for (int i = 0; i < goodsCatalist.length(); i++) {
							JSONObject r = goodsCatalist.optJSONObject(i);
							GoodsCata goodsCata = new GoodsCata(r);
							cataList.add(goodsCata);
						}
						
						// Recommended goods are optional: without them goodsList stays empty,
						// which still reaches update and clears the image row.
						if(result.has("goodsList")){	// 推荐商品列表
							JSONArray goodsJson = result.optJSONArray("goodsList");
							if(goodsJson != null){
								for(int i = 0; i < goodsJson.length(); i++){
									JSONObject goods = goodsJson.optJSONObject(i);
									goodsList.add(new Goods(goods));
								}
							}
						}
						
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("cataList", cataList);
						bundle.putSerializable("goodsList", goodsList);
						msg.setData(bundle);
						msg.what = 1001;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}
	
	private void update(Message msg) {
		Bundle bundle = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) bundle.getSerializable("cataList");
		ArrayList<Goods> goodsList = (ArrayList<Goods>) bundle.getSerializable("goodsList");
			if(cataList != null){
				this.cataList = cataList;
				// Saved before "全部" is inserted, so the cache holds only server entries and
				// updateFromLocal adds "全部" itself, keeping one copy per load.
				saveCataList2Local(this.cataList, THIRD_CATA_LIST);
				
				// "全部" carries the current category code and modularName as its description, so
				// picking it reports the parent category under its own title.
				GoodsCata cata = new GoodsCata();
				cata.setCataCode(cataCode);
				cata.setCataName("全部");
				cata.setCataDesc(modularName);
				this.cataList.add(0, cata);
				
				// this.cataList now points at a new list, so the adapter must be given it again
				// before the redraw.
				cataAdapter.setData(this.cataList);
				cataAdapter.notifyDataSetChanged();
			} 
			if(goodsList != null){
				showImage(goodsList);
				saveGoodsList2Local(goodsList, THIRD_GOODS_LIST);
			}
			
			// The refresh header is closed on every data result, whether the load came from a pull
			// or from the first start.
			pullScrollView.onHeaderRefreshComplete(
					new Date().toLocaleString());
		loadView.close();
	}
	
	private void updateFromLocal(Message msg){
		Bundle bundle = msg.getData();
		ArrayList<GoodsCata> cataList = (ArrayList<GoodsCata>) bundle.getSerializable("cataList");
		ArrayList<Goods> goodsList = (ArrayList<Goods>) bundle.getSerializable("goodsList");
		// Nothing cached for this category: show the loading state and ask the server, whose
		// outcome comes back as 1001, 1002 or 1003.
		if(cataList == null || cataList.size() == 0){
			getData();
			loadView.loading();
		} else {
			GoodsCata cata = new GoodsCata();
			cata.setCataCode(cataCode);
			cata.setCataName("全部");
			cata.setCataDesc(modularName);
			// Appends into the list the adapter already holds, so notifyDataSetChanged is enough
			// here; cached data is not saved again.
			this.cataList.addAll(cataList);
			this.cataList.add(0, cata);
			cataAdapter.notifyDataSetChanged();
			if (goodsList != null) {
				showImage(goodsList);
			}
			loadView.close();
		}
	}
	
	/**
	 * 图片展示
	 */
	private void  showImage(ArrayList<Goods> goodsList){
		
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(lp);
		
		for(int i = 0; i<goodsList.size(); i++){
			
			
			Goods goods = goodsList.get(i);
			// Thumbs with search type 0 are paths joined to Constants.server(); other types are
			// used as given, and both then pass through StrUtil.formatUrlHasHttp.
			String url = "";
			if(goods.getSearchType() == 0){
				url = Constants.server() + goods.getGoodsThumb();
			} else {
				url = goods.getGoodsThumb();
			}
			// Goods without a thumbnail get no image and no click handler.
			if(StrUtil.isEmpty(goods.getGoodsThumb())){
				continue;
			}
			
			// Each image is a 120dp square; every one except the goodsList element at the last
			// index gets a 20dp right gap.
			lp = new LinearLayout.LayoutParams( 
					CommonUtil.dip2px(Product3rdCataActivity.this, 120.0F),
					CommonUtil.dip2px(Product3rdCataActivity.this, 120.0F));
			
			if(i == goodsList.size() - 1){
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(0, 0, CommonUtil.dip2px(Product3rdCataActivity.this, 20.0F), 0);
			}
			
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(StrUtil.formatUrlHasHttp(url),img,application.getOptions());
			img.setOnClickListener(new OnImageClickListener(goods));
			layout.addView(img);
		}
		
		// The strip is emptied first, so repeated loads (cache, then refresh) do not stack rows.
		images.removeAllViews();
		images.addView(layout);
	}
	
	private void saveCataList2Local(ArrayList<GoodsCata> cataList, String name){
		try {
			// Write errors are only printed; the screen still shows the fresh data, and a later
			// start with no cache goes to the network.
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/", name, cataList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveGoodsList2Local(ArrayList<Goods> goodsList, String name){
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/", name, goodsList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<GoodsCata> getCataListFromLocal(String file){
		return (ArrayList<GoodsCata>) FileUtil.getFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/" + file);
	}
	
	private ArrayList<Goods> getGoodsListFromLocal(String file){
		return (ArrayList<Goods>) FileUtil.getFile(Constants.CACHE_DIR + appID + "/" + cataCode + "/" + file);
	}

	/**
	 * Pull-down refresh reruns the full request from the start.
	 */
	@Override
	public void refresh() {
		getData();
	}

	@Override
	public void loadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted by the header count, so index 0 is "全部".
		int index = position - listView.getHeaderViewsCount();
		GoodsCata cata = cataList.get(index);
		Intent intent = new Intent();
		intent.setAction("com.valleren.action.showCataProAction");
		intent.putExtra("cateCode", cata.getCataCode());
		// The description wins over the name when set, which for "全部" sends the parent's title
		// rather than the word "全部".
		if(StrUtil.isEmpty(cata.getCataDesc())){
			intent.putExtra("cateName", cata.getCataName());
		} else 
			intent.putExtra("cateName", cata.getCataDesc());
		
		// The chosen code and name leave by broadcast with action
		// com.valleren.action.showCataProAction, and the activity closes.
		sendBroadcast(intent);
		finish();
	}
	
	class OnImageClickListener implements View.OnClickListener {

		private Goods goods;
		
		public OnImageClickListener(Goods goods) {
			this.goods = goods;
		}
		
		@Override
		public void onClick(View v) {
			// Only goods with a search type of 0 or below open the detail screen; other images do
			// nothing when tapped.
			if(goods.getSearchType() <= 0){
				Intent intent = new Intent(mContext, SellInfoActivity.class);
				intent.putExtra("good", goods);
				intent.putExtra("isMyself", false);
				startActivity(intent);
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(isDestroy == false){
				switch (msg.what) {
				case 1001:
					update(msg);
					break;

				// 1002 is the server's "none" answer: the refresh header is closed and a no-data
				// prompt is shown.
				case 1002:
					pullScrollView.onHeaderRefreshComplete(new Date().toLocaleString());
					loadView.noDataShowPrompt("暂时没有数据", null, null);
					break;

				// 1003 covers network, HTTP and parse failures; the prompt's retry shows loading
				// again and repeats getData.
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

				default:
					break;
				}
			}
		}
	};
}
