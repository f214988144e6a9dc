/*
 * Shows brands grouped by category: one request fetches up to 100 brands, and for each excata code
 * a heading and a three-column grid are added to the holder layout. onCreateView builds the API
 * client and calls initView. initView works out showType and the top bar, then calls upData.
 * upData's request listener only posts result codes 1001 (list), 1002 (none) or 1003 (failure) to
 * the handler, which builds the views unless onDestroy has set isDestroy. Tapping a brand in a
 * grid opens BrandDetailListActivity with that brand's short name, id and the showType found in
 * initView.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.MyNoScrollGridView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.BrandGridoAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.Brand;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandActivity extends Fragment implements AdapterView.OnItemClickListener {

	private String appID;
	private IndustryApplication application;
	private HttpApi api;
	private int rowNum = 20;
	/**
	 * Cache file name, used with getFromLocal and saveToLocal under the appID/memberID/orderStatus
	 * directory.
	 */
	private String ORDER_LIST = "brandlist.txt";// 品牌列表缓存文件
	private FragmentActivity context;
	private TextView loadView;
	private int orderStatus;
	private ProgressBar seeMore_progressBar;
	private LoadView view_loading;
	private boolean isHttpRunning = false;
	private int lastID = 0;;

	/**
	 * Checked by the handler so that replies arriving after onDestroy no longer touch views of a
	 * dead fragment.
	 */
	private boolean isDestroy = false;
	private ArrayList<Brand> myData;

	private View view;
	private TopBar topbar;
	private TopBarUtil util;

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	private LinearLayout loadingLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		application = IndustryApplication.getInstance();
		view = inflater.inflate(R.layout.ind_brand, null);
		// memberID and appID both become part of the cache path, so each app and member keeps
		// separate cached lists.
		memberID = application.getMemberID();// 获取登陆会员id
		appID = application.getAppID();// 获取appid
		api = new HttpApi(appID);
		initView();

		return view;
	}

	private long memberID = 0;// 登陆会员id

	/**
	 * Maps each excata code to its brands in arrival order; it is created here and filled by case
	 * 1001 of the handler.
	 */
	private HashMap<String, ArrayList<Brand>> map = null;

	private void initView() {
		map = new HashMap<String, ArrayList<Brand>>();
		
		indexData=application.getMainData();
		modularList=indexData.getModularList();
		showType="1";
		// The first modular of type 17 decides showType, and "1" is kept if none matches; e.g.
		// modulars of types 3 and 17 (showType 0) give "0". showType is later handed to the detail
		// list.
		for (int i=0;i<modularList.size();i++) {
			if (modularList.get(i).getType()==17) {
				showType=""+modularList.get(i).getShowType();
				break;
			}
		}

		holder = (LinearLayout) view.findViewById(R.id.holder);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		view_loading = (LoadView) view.findViewById(R.id.loadView);
		// getArguments must return a bundle here, since extras is used without a null check.
		Bundle extras =getArguments();
		String modularName =extras.getString("modularName");
		// Fixed at 1; only used as a directory level in the cache path.
		orderStatus = 1;
		if (StrUtil.isEmpty(modularName))
			modularName = "品牌列表";
		util = new TopBarUtil(false, 2, topbar, modularName, getFragmentManager(),
				context, application.getTemplateId(), false, 1);
		util.showConfig();

		myData = new ArrayList<Brand>();
		upData();
	}

	// 点击查询事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(context, OrderDetail.class);
		intent.putExtra("order", myData.get(position));
		intent.putExtra("isNav", false);
		startActivity(intent);
	}

	private int firstID;
	/**
	 * Page size passed to getBrandList; the whole list comes from this single request.
	 */
	private int number = 100;
	
	private IndexData indexData;
	private ArrayList<Modular> modularList;
	private String showType;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// For messages sent with sendEmptyMessage obj is null, so datas is null in cases 1002
			// and 1003.
			ArrayList<Brand> datas = (ArrayList<Brand>) msg.obj;
			if (!isDestroy) {
				switch (msg.what) {
				case 1001: // 获取详细列表成功
					isHttpRunning = false;
					view_loading.close();

					// 重新加载数据
					if (datas == null || datas.size() <= 0)
						break;
					myData.clear();
					if (datas != null && datas.size() > 0) {
						myData.addAll(0, datas);

						// Groups brands by excata code; codes a, b, a give a:[1st, 3rd] and
						// b:[2nd], and each group becomes one heading plus one grid.
						for (int i = 0; i < myData.size(); i++) {
							String code = myData.get(i).getExcataCode();
							if (map.keySet().contains(code)) {
								map.get(code).add(myData.get(i));
							} else {
								ArrayList<Brand> bucket = new ArrayList<Brand>();
								bucket.add(myData.get(i));
								map.put(code, bucket);
							}
						}
						// Keys come out in HashMap order, so groups on screen need not follow the
						// server's order.
						Iterator it = map.keySet().iterator();
						ArrayList<String> keys = new ArrayList<String>();
						while (it.hasNext()) {
							keys.add((String) it.next());
						}

						for (int i = 0; i < keys.size(); i++) {
							TextView tv = new TextView(context);
							tv.setTextColor(android.graphics.Color.BLACK);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(10, 5, 0, 0);
							tv.setLayoutParams(params);
							tv.setTextSize(18);
							String text;
							try {
								// The heading is the part after the first comma, e.g. "12,Sports"
								// gives "Sports"; a key without a comma throws, and the whole key
								// is shown instead.
								text = keys.get(i).split(",")[1];
							} catch (Exception e) {
								text = keys.get(i);
							}

							tv.setText(text);
							holder.addView(tv);

							// This group's list is captured by the grid's click listener, so
							// positions index into the group rather than into myData.
							ArrayList<Brand> myBrands = map.get(keys.get(i));

							// GridView 动态添加
							MyNoScrollGridView gridv = new MyNoScrollGridView(
									context);
							gridv.setNumColumns(3);// 设置每行列数
							gridv.setVerticalSpacing(5);// 垂直间隔
							gridv.setHorizontalSpacing(5);// 水平间隔
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params1.setMargins(0, 1, 0, 1);
							gridv.setLayoutParams(params1);
							gridv.setAdapter(new BrandGridoAdapter(context,
									myBrands));
							holder.addView(gridv);

							gridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Bundle extras=new Bundle();
									BrandDetailListActivity f=new BrandDetailListActivity();
									// The title for the detail page is the brand name shortened by
									// StrUtil.subString with length 9.
									extras.putString("modularName", StrUtil.subString(myBrands.get(position).getBrandName(), 9));
									extras.putString("brandID", myBrands.get(position).getId()+"");
									extras.putString("showType", showType);
									FragmentUtil.startFragment(extras, f,getFragmentManager());
							}
							});
						}

					}
					break;
				case 1002:
					// The no-data view is shown only while nothing has been loaded, so an empty
					// reply never hides brands already on screen.
					if (myData == null || myData.size() == 0) {
						view_loading.showNodataView();
					}
					break;
				case 1003: // 获取详细列表失败
					isHttpRunning = false;
					// The "see more" footer is touched only when its progress bar exists.
					if (seeMore_progressBar != null) {
						seeMore_progressBar.setVisibility(View.GONE);
						loadView.setText("查看更多");
					}
					if (myData == null || myData.size() == 0) {
						// With nothing shown, the retry view reloads; once data is on screen a
						// toast reports the failure instead.
						view_loading.noNetWork(new View.OnClickListener() {
							public void onClick(View v) {
								view_loading.loading();
								upData();
							}
						});
					} else
						T.shortT(context, getResources()
								.getString(R.string.nonetwork));

					break;
				case 1004: // 查看更多数据返回
					isHttpRunning = false;
					view_loading.close();
					// Appends a further page to myData; an empty page hides the "see more" label,
					// and a non-empty one restores its text.
					if (datas != null && datas.size() > 0) {
						if (myData == null) {
							myData = new ArrayList<Brand>();
						}
						myData.addAll(datas);
					}
					seeMore_progressBar.setVisibility(ProgressBar.GONE);
					if (datas != null && datas.size() == 0) {
						loadView.setVisibility(View.GONE);
					} else if (datas != null && datas.size() >= 0) {
						loadView.setText("查看更多");
					}
					break;
				}
			}
		}

	};

	private LinearLayout holder;

	private void upData() {
		// Requests number (100) brands with -1 and lastID (0); each callback turns its outcome
		// into a handler message code.
		api.getBrandList(number, -1, lastID, new RequestListener() {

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
				ArrayList<Brand> list = new ArrayList<Brand>();
				try {
					// A response that StrUtil flags as an HTTP error is treated like a network
					// failure.
					if (StrUtil.isHttpException(response)) {// HTTP异常返回结果
						handler.sendEmptyMessage(1003);
					} else {
						JSONObject object = new JSONObject(response);
						String brandList = "";
						// A missing brandList leaves the string empty, so optJSONArray returns
						// null, array.length() throws and the catch posts 1003; the literal "none"
						// posts 1002.
						if (object.has("brandList")) {
							brandList = object.optString("brandList");
						}

						Brand brand = null;
						if (brandList.equals("none")) {
							handler.sendEmptyMessage(1002);
						} else {
							JSONArray array = object.optJSONArray("brandList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject brandObject = array.optJSONObject(i);
								brand = new Brand(brandObject);
								list.add(brand);
							}
							Message msg = new Message();
							msg.obj = list;
							msg.what = 1001;
							handler.sendMessage(msg);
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
	 * 获取缓存文件
	 */
	private ArrayList<Brand> getFromLocal(String fileName) {
		// Reads from CACHE_DIR + appID/memberID/orderStatus/fileName, e.g. appID "7", memberID 0,
		// orderStatus 1 gives CACHE_DIR + "7/0/1/brandlist.txt".
		return (ArrayList<Brand>) FileUtil.getFile(Constants.CACHE_DIR
				+ appID + "/" + memberID + "/" + orderStatus + "/" + fileName);
	}

	/**
	 * 保存缓存
	 * 
	 * @param list
	 */
	private void saveToLocal(ArrayList<Brand> list, String fileName) {
		try {
			// Writes to the same directory that getFromLocal reads; any exception is printed and
			// dropped, so the caller never sees a failed save.
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + memberID
					+ "/" + orderStatus + "/", fileName, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
