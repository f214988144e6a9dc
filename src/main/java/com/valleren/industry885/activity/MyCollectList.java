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
import android.widget.ListView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.TextRowAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Article;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏：供应(1)、求购(2)、新闻(3)，新收藏的在前；点击打开对应详情
 */
public class MyCollectList extends Fragment implements AdapterView.OnItemClickListener {

	private FragmentActivity context;
	private View view;
	private HttpApi api;
	private String memberID;
	private ListView listView;
	private LoadView loadView;
	private TextRowAdapter adapter;
	private ArrayList<Object> myData = new ArrayList<Object>();
	private ArrayList<String[]> rows = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_text_list, null);
		context = getActivity();
		IndustryApplication application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		memberID = application.getMemberID() + "";

		String name = getArguments().getString("modularName");
		if (StrUtil.isEmpty(name))
			name = "我的收藏";
		new TopBarUtil(getArguments().getBoolean("isNav"), 2,
				(TopBar) view.findViewById(R.id.topbar), name, getFragmentManager(), context,
				application.getTemplateId(), false, 1).showConfig();

		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new TextRowAdapter(context, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadView.loading();
		getData();
		return view;
	}

	private void getData() {
		api.getCollectList(memberID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONArray list = new JSONObject(response).optJSONArray("collectList");
					if (list == null) {
						handler.sendEmptyMessage(1002);
						return;
					}
					handler.sendMessage(handler.obtainMessage(1001, list));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 取到数据
				JSONArray list = (JSONArray) msg.obj;
				myData.clear();
				rows.clear();
				for (int i = 0; i < list.length(); i++) {
					JSONObject each = list.optJSONObject(i);
					String time = DateUtil.formatDate(new Date(each.optLong("createTime")),
							"yyyy-MM-dd HH:mm");
					switch (each.optInt("type")) {
					case 1:
						Goods goods = new Goods(each.optJSONObject("goods"));
						myData.add(goods);
						rows.add(new String[] { goods.getGoodsName(), "供应", time });
						break;
					case 2:
						BuyInfo buy = new BuyInfo(each.optJSONObject("buyInfo"));
						myData.add(buy);
						rows.add(new String[] { buy.getSubject(), "求购", time });
						break;
					case 3:
						Article article = new Article(each.optJSONObject("article"));
						myData.add(article);
						rows.add(new String[] { article.getTitle(), "新闻", time });
						break;
					}
				}
				adapter.notifyDataSetChanged();
				loadView.close();
				break;
			case 1002: // 没有数据
				loadView.noDataShowPromept("还没有收藏", null, null);
				break;
			case 1003: // 网络错误
				loadView.noNetWork(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.loading();
						getData();
					}
				});
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = myData.get(position - listView.getHeaderViewsCount());
		Intent intent = new Intent();
		if (item instanceof Goods) {
			intent.setClass(context, SellInfoActivity.class);
			intent.putExtra("good", (Goods) item);
			intent.putExtra("isMyself", false);
		} else if (item instanceof BuyInfo) {
			intent.setClass(context, BuyInfoDetail.class);
			intent.putExtra("buyInfo", (BuyInfo) item);
			intent.putExtra("isMyself", false);
		} else {
			intent.setClass(context, NewsDetailActivity.class);
			intent.putExtra("article", (Article) item);
		}
		startActivity(intent);
	}
}
