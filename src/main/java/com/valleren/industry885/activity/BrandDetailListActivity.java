/*
 * Lists the goods or member entries of one brand in a pull-to-refresh list. initData reads
 * modularName, brandID and showType from the arguments, builds the API client and parses the page
 * config. It also fixes the request parameters to 40 items, direct 0 and lastID 0, so every load
 * fetches the same first page. initView builds the top bar from that config and starts upData,
 * whose listener posts 1001, 1002 or 1003 to the handler. Taps route by showType: "0" opens a
 * company detail and "1" opens a goods screen chosen by search type.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.BrandListAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.GoodsOrMember;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.PushListView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandDetailListActivity extends Fragment implements
		AdapterView.OnItemClickListener {

	private PushListView listView;
	private BrandListAdapter adapter;

	private HttpApi api;
	private String appID;
	private PageConfig config;
	/**
	 * Set in onDestroy; the handler ignores replies once it is true.
	 */
	private boolean isDestroy = false;
	private IndustryApplication application;
	private LoadView view_loading;

	/*------------上一个页面传过来的参数-----------*/
	
	private String showType;
	private String brandID;
	private String modularName;

	private Activity context;
	/**
	 * Request parameters set in initData and never changed, so refresh and retry repeat the same
	 * request.
	 */
	private int number;
	private int direct;
	private int lastID;

	private TopBar topbar;
	private TopBarUtil util;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_listview, null);
		// initData must run before initView, which reads config, modularName and context.
		initData();
		initView();
		return view;
	}

	private void initData() {

		context = getActivity();
		Bundle bundle = getArguments();
		modularName = bundle.getString("modularName");
		if (StrUtil.isEmpty(modularName))
			modularName = "品牌";
		brandID = bundle.getString("brandID");
		
		showType=bundle.getString("showType");

		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// Page layout config; initView takes the back item and navigation type for the top bar
		// from it.
		config = new PageConfigParser(context, "layout/CompanyLayout.xml")
				.parser();
		
		number=40;
		direct=0;
		lastID=0;
	}

	private void initView() {
		// 顶部 标题 选择布局
		topbar = (TopBar) view.findViewById(R.id.topbar);
		int backItem = config.getNavi().getBackItem();

		int naviType = config.getNavi().getType();
		util = new TopBarUtil(false, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, naviType);
		util.showConfig();

		view_loading = (LoadView) view.findViewById(R.id.loadView);
		listView = (PushListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		// A pull-to-refresh simply reruns upData; the handler ends the refresh in every result
		// case.
		listView.setOnRefreshListener(new com.valleren.framework.widget.PushListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				upData();
			}
		});
		view_loading.loading();
		upData();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<GoodsOrMember> datas = (ArrayList<GoodsOrMember>) msg.obj;
			if (!isDestroy) {
				switch (msg.what) {
				// The reply replaces mydata entirely and a new adapter is set, so a refresh never
				// duplicates rows.
				case 1001:
					listView.onRefreshComplete();
					view_loading.close();
					mydata.clear();
					mydata.addAll(datas);
					adapter = new BrandListAdapter(mydata, context);
					listView.setAdapter(adapter);
					break;
				case 1002:
					listView.onRefreshComplete();
					view_loading.showNodataView();
					break;
				case 1003:
					listView.onRefreshComplete();
					// Retry calls upData directly; the handler closes or replaces this view when
					// the reply arrives.
					view_loading.noNetWork(new View.OnClickListener() {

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

	private View view;

	/**
	 * Filled only by case 1001 of the handler and indexed by onItemClick, so taps map to the rows
	 * last shown.
	 */
	private ArrayList<GoodsOrMember> mydata = new ArrayList<GoodsOrMember>();

	private void upData() {

		api.getBrandDetail(brandID, showType, number, direct, lastID, new RequestListener() {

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
			public void onComplete(String response) {
				ArrayList<GoodsOrMember> list = new ArrayList<GoodsOrMember>();
				try {
					// Trimmed first so surrounding whitespace doesn't defeat the HTTP-error check
					// or the JSON parse.
					response = response.trim();
					if (StrUtil.isHttpException(response)) {// HTTP异常返回结果
						handler.sendEmptyMessage(1003);
					} else {
						JSONObject object = new JSONObject(response);
						String goodsListOrMemberList = object
								.optString("GoodsListOrMemberList");
						// optString gives "" for a missing key. That leads to a null array and a
						// 1003, while "none" posts 1002.
						if (goodsListOrMemberList.equals("none")) {
							handler.sendEmptyMessage(1002);
						} else {
							JSONArray array = object
									.optJSONArray("GoodsListOrMemberList");
							// An empty array is reported as 1003 (retry view), not as no data.
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject goodsOrMemberObject = array
											.getJSONObject(i);
									GoodsOrMember g = new GoodsOrMember(
											goodsOrMemberObject);
									// showType is copied onto each item so BrandListAdapter
									// can lay it out per type.
									g.setShowType(showType);
									list.add(g);
								}
								Message msg = new Message();
								msg.obj = list;
								msg.what = 1001;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(1003);
							}
						}
					}
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position
			,long id) {
		// Subtracts header rows so position indexes mydata; with one header, tapping list row 3
		// reads mydata index 2.
		position =position -listView.getHeaderViewsCount();//修正点击的偏差，必须点击可以点的
		GoodsOrMember goodsOrMember=mydata.get(position);
		// Only showType "0" and "1" react; any other value ignores the tap.
		if (showType.equals("0")) {
		
			Intent intent=new Intent(context,CompanyDetailActivity.class); 
			intent.putExtra("userMemberID", goodsOrMember.getUserMemberID()+"");
			intent.putExtra("modularName", "详情");
			intent.putExtra("isNav", false);
			startActivity(intent);
		
		} else if (showType.equals("1")) {

            // Fields are copied into a Goods so the goods detail screens receive the type they
            // expect.
            Goods good = new Goods();
            good.setSearchType(goodsOrMember.getSearchType());
            good.setId(goodsOrMember.getId());
            good.setGoodsName(goodsOrMember.getGoodsName());
            good.setGoodsCode(goodsOrMember.getGoodsCode());
            good.setCataCode(goodsOrMember.getCataCode());
            good.setExcataCode(goodsOrMember.getExcataCode());
            good.setGoodsPrice(goodsOrMember.getGoodsPrice());
            good.setGoodsBrief(goodsOrMember.getGoodsBrief());
            good.setGoodsImg(goodsOrMember.getGoodsImg());
            good.setGoodsThumb(goodsOrMember.getGoodsThumb());
            good.setGoodsDescStr(goodsOrMember.getGoodsDescStr());
            good.setTel(goodsOrMember.getTel());
            good.setSearchUrl(goodsOrMember.getSearchUrl());
            L.e("goodsOrMember.getGoodsImg() "+goodsOrMember.getGoodsImg());
            
            // getSearchType picks the target. Type 1 opens the detail fragment by id and goods.
            // Type 2 needs a non-empty search URL. Any other type opens SellInfoActivity.
            if (good.getSearchType() ==1) {
                Bundle b = new Bundle();
                b.putString("id",  good.getId() + "");
                b.putSerializable("goods", good);
                FragmentUtil.startFragment(b, new SupplySamuluDetailFragment(), getFragmentManager());
            } else if(good.getSearchType() ==2){
                String url = good.getSearchUrl();
                // With search type 2 and an empty URL, the tap does nothing.
                if (StrUtil.isNotEmpty(url)) {
                    Bundle b = new Bundle();
                    b.putString("searchUrl", url);
                    FragmentUtil.startFragment(b, new SupplySamuluDetailFragment(), getFragmentManager());
                }
            }else {
                Intent intent = new Intent(context, SellInfoActivity.class);
                intent.putExtra("good", good);
                intent.putExtra("isMyself", false);
                startActivity(intent);
            }
		}
	}

	@Override
	public void onDestroy() {
		// Marks the fragment gone before the superclass call, so pending handler messages are
		// ignored.
		isDestroy = true;
		super.onDestroy();
	}

}
