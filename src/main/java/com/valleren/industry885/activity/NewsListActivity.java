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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.TextRowAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Article;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表模块（类型16）：每页20条，底部“查看更多”取更早的，点击进入NewsDetailActivity
 */
public class NewsListActivity extends Fragment implements AdapterView.OnItemClickListener {

	private FragmentActivity context;
	private View view;
	private HttpApi api;
	private ListView listView;
	private LoadView loadView;
	private LinearLayout moreLayout;
	private TextView moreText;
	private ProgressBar moreBar;
	private TextRowAdapter adapter;
	private ArrayList<Article> myData = new ArrayList<Article>();
	private ArrayList<String[]> rows = new ArrayList<String[]>();
	private int rowNum = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_text_list, null);
		context = getActivity();
		IndustryApplication application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());

		String name = getArguments().getString("modularName");
		if (StrUtil.isEmpty(name))
			name = "新闻资讯";
		new TopBarUtil(getArguments().getBoolean("isNav"), 2,
				(TopBar) view.findViewById(R.id.topbar), name, getFragmentManager(), context,
				application.getTemplateId(), false, 1).showConfig();

		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		moreLayout = (LinearLayout) inflater.inflate(R.layout.ind_seemorelayout, null);
		moreText = (TextView) moreLayout.findViewById(R.id.seeMoreText);
		moreBar = (ProgressBar) moreLayout.findViewById(R.id.seeMore_progressBar);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreBar.setVisibility(View.VISIBLE);
				moreText.setText("加载中..");
				getData(1, (int) myData.get(myData.size() - 1).getId());
			}
		});
		adapter = new TextRowAdapter(context, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadView.loading();
		getData(-1, 0);
		return view;
	}

	/**
	 * direct为-1取最新一页，1取lastID之前的一页
	 */
	private void getData(final int direct, int lastID) {
		api.getArticleList(rowNum, direct, lastID, new RequestListener() {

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
					JSONArray list = new JSONObject(response).optJSONArray("articleList");
					if (list == null) {
						handler.sendEmptyMessage(1002);
						return;
					}
					ArrayList<Article> temp = new ArrayList<Article>();
					for (int i = 0; i < list.length(); i++) {
						temp.add(new Article(list.optJSONObject(i)));
					}
					handler.sendMessage(handler.obtainMessage(1001, direct, 0, temp));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			moreBar.setVisibility(View.GONE);
			moreText.setText("查看更多");
			switch (msg.what) {
			case 1001: // 取到数据
				ArrayList<Article> temp = (ArrayList<Article>) msg.obj;
				if (msg.arg1 == -1) {
					myData.clear();
					rows.clear();
				}
				for (Article a : temp) {
					myData.add(a);
					rows.add(new String[] { a.getTitle(), a.getAuthor(), a.getCreateTime() });
				}
				adapter.notifyDataSetChanged();
				loadView.close();
				showMore(temp.size() >= rowNum);
				break;
			case 1002: // 没有数据
				if (myData.size() == 0) {
					loadView.showNodataView();
				}
				showMore(false);
				break;
			case 1003: // 网络错误
				if (myData.size() == 0) {
					loadView.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.loading();
							getData(-1, 0);
						}
					});
				} else {
					T.shortT(context, "网络故障，请检查您的网络连接");
				}
				break;
			}
		}
	};

	private void showMore(boolean show) {
		if (show && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreLayout, null, false);
		} else if (!show) {
			listView.removeFooterView(moreLayout);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("article", myData.get(position - listView.getHeaderViewsCount()));
		startActivity(intent);
	}
}
