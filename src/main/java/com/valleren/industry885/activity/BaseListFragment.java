/*
 * Shared base for list fragments that fetch JSON pages. onCreateView builds the view, the top bar,
 * an optional load-more footer and the adapter, then load starts the first request. Subclasses
 * supply request, list and item to send the call, find the JSON array and turn its entries into E.
 * The listener parses each response and posts either the result (message 1001) or an error (1003)
 * to the handler, the only place where the list and loading views change. A direct of -1 replaces
 * the data, while paged requests append older pages below it.
 */
package com.valleren.industry885.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页的共同部分：加载中、没有数据、网络错误可重新加载；分页的（rowNum>0）底部“查看更多”取更早的一页。
 * 默认用TextRowAdapter，每项显示toRow()的{标题, 说明, 时间}
 */
public abstract class BaseListFragment<E> extends Fragment implements
		AdapterView.OnItemClickListener {

	protected FragmentActivity context;
	protected IndustryApplication application;
	protected HttpApi api;
	protected TopBarUtil util;
	protected LoadView loadView;
	protected ListView listView;
	protected BaseAdapter adapter;
	/**
	 * Parsed items in list order; after each refresh, rows matches it one-to-one.
	 */
	protected ArrayList<E> myData = new ArrayList<E>();
	protected ArrayList<String[]> rows = new ArrayList<String[]>();
	protected int rowNum; // 每页条数，0为不分页
	private boolean badIsEmpty; // 返回的内容解析不了时按没有数据，否则按网络错误
	private boolean isDestroy;
	private LinearLayout moreLayout;
	private TextView moreText;
	private ProgressBar moreBar;

	/**
	 * Android re-creates fragments through this public no-argument constructor, which gives an
	 * unpaged list where unparsable responses count as network errors.
	 */
	public BaseListFragment() {
		this(0, false);
	}

	protected BaseListFragment(int rowNum, boolean badIsEmpty) {
		this.rowNum = rowNum;
		this.badIsEmpty = badIsEmpty;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView(inflater, container);
		// context and application are set before initTopBar, which passes both to TopBarUtil.
		context = getActivity();
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		initTopBar(view);

		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		// The footer is only inflated here; it joins the list later, when showMore sees a full
		// page.
		if (rowNum > 0) {
			moreLayout = (LinearLayout) inflater.inflate(R.layout.ind_seemorelayout, null);
			moreText = (TextView) moreLayout.findViewById(R.id.seeMoreText);
			moreBar = (ProgressBar) moreLayout.findViewById(R.id.seeMore_progressBar);
			moreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreBar.setVisibility(View.VISIBLE);
					moreText.setText("加载中..");
					// The last item's id asks for the page before it. myData can't be empty here,
					// because the footer is only added after a non-empty page. idOf's long is cast
					// to int for request.
					getData(1, (int) idOf(myData.get(myData.size() - 1)));
				}
			});
		}
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Runs after the adapter is set, because the handler's refresh calls
		// adapter.notifyDataSetChanged.
		load();
		return view;
	}

	@Override
	public void onDestroy() {
		// The handler checks this flag so that late responses don't touch views after destruction.
		isDestroy = true;
		super.onDestroy();
	}

	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.ind_text_list, null);
	}

	/** 顶栏 */
	protected void initTopBar(View view) {
		util = new TopBarUtil(getArguments().getBoolean("isNav"), 2,
				(TopBar) view.findViewById(R.id.topbar), name(), getFragmentManager(), context,
				application.getTemplateId(), false, 1);
		util.showConfig();
	}

	/** 标题：参数里的模块名，没有时为title() */
	protected String name() {
		String name = getArguments().getString("modularName");
		// For example, an argument of "News" becomes the title; a missing or empty one falls back
		// to title(), which returns null by default.
		return StrUtil.isEmpty(name) ? title() : name;
	}

	protected String title() {
		return null;
	}

	protected BaseAdapter createAdapter() {
		return new TextRowAdapter(context, rows);
	}

	/** TextRowAdapter一行的{标题, 说明, 时间} */
	protected String[] toRow(E item) {
		return null;
	}

	/** 数据变了，更新列表 */
	protected void refresh() {
		// Rebuilds every row from myData so that rows keeps the same order and size as the data.
		rows.clear();
		for (E item : myData) {
			rows.add(toRow(item));
		}
		adapter.notifyDataSetChanged();
	}

	/** 列表为空时的提示 */
	protected void showEmpty() {
		loadView.showNodataView();
	}

	/** 分页时一项的id，取它之前的一页 */
	protected long idOf(E item) {
		return 0;
	}

	/** 点击一项 */
	protected void open(E item) {
	}

	protected abstract void request(int direct, int lastID, RequestListener listener);

	/** 返回里的列表，没有时（"none"）为null */
	protected abstract JSONArray list(JSONObject response) throws JSONException;

	protected abstract E item(JSONObject obj);

	/** 从第一页重新加载 */
	protected void load() {
		loadView.loading();
		getData(-1, 0);
	}

	/**
	 * direct为-1取最新一页，1取lastID之前的一页
	 */
	protected void getData(final int direct, int lastID) {
		// The callbacks only post messages, so all view changes happen in handleMessage.
		request(direct, lastID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				// IO errors and server errors both become message 1003.
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				ArrayList<E> temp = new ArrayList<E>();
				try {
					JSONArray list = list(new JSONObject(response));
					// A null array, which list returns for "none", leaves temp empty and is
					// reported as an empty page.
					for (int i = 0; list != null && i < list.length(); i++) {
						temp.add(item(list.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!badIsEmpty) {
						handler.sendEmptyMessage(1003);
						return;
					}
					temp.clear();
				}
				// arg1 carries direct, so the handler knows whether to replace (-1) or append.
				handler.sendMessage(handler.obtainMessage(1001, direct, 0, temp));
			}
		});
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (isDestroy)
				return;
			// Every reply, success or error, takes the footer out of its loading state.
			if (moreLayout != null) {
				moreBar.setVisibility(View.GONE);
				moreText.setText("查看更多");
			}
			switch (msg.what) {
			case 1001: // 取到数据，没有时为空
				ArrayList<E> temp = (ArrayList<E>) msg.obj;
				if (msg.arg1 == -1) {
					myData.clear();
				}
				// Example: direct -1 with 20 items shows exactly those 20, and a later direct 1
				// with 20 more gives 40.
				myData.addAll(temp);
				refresh();
				if (myData.size() == 0) {
					showEmpty();
				} else {
					loadView.close();
				}
				if (moreLayout != null) {
					// A page of at least rowNum items suggests more may exist: with rowNum 20, a
					// 20-item page keeps the footer and a 7-item page removes it.
					showMore(temp.size() >= rowNum);
				}
				break;
			case 1003: // 网络错误，分页的已有数据时只提示
				// Unpaged lists, and paged ones with no data yet, show the full error view, whose
				// retry reloads from the first page; otherwise the loaded items stay and only a
				// toast appears.
				if (moreLayout == null || myData.size() == 0) {
					loadView.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							load();
						}
					});
				} else {
					T.shortT(context, context.getString(R.string.nonetwork));
				}
				break;
			}
		}
	};

	private void showMore(boolean show) {
		// Checking the footer count keeps the same footer from being added twice across pages.
		if (show && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreLayout, null, false);
		} else if (!show) {
			listView.removeFooterView(moreLayout);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header views so that the position indexes myData directly.
		open(myData.get(position - listView.getHeaderViewsCount()));
	}
}
