/*
 * Shows a fixed list of goods passed in through the "goodsList" intent extra, under a top bar
 * titled 企业产品 and styled from layout/SortLayout.xml. Tapping a row opens SellInfoActivity for that
 * good.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.CollectAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Advert;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.PushListView;
import com.valleren.industry885.widget.TopBar;

import java.util.ArrayList;

public class EnterMemberProductListFragment extends Activity implements AdapterView.OnItemClickListener
{
	private static final String SORT_LIST = "sort_goods_list.tx";
	private boolean isDestroy = false;
	private Activity context;
	private TopBar topBar;
	private PushListView listView;
	private ArrayList<Goods> myData;
	private IndexData indexData;
	private ArrayList<Advert> adList;
	private IndustryApplication application;
	private HttpApi api;
	private String appID;
	private PageConfig config;
	private TopBarUtil util;
	private CollectAdapter adapter;
	private String cataCode;
	private LinearLayout loadingLayout;
	private TextView loadView;
	private int firstID = 0;
	private int lastID = 0;
	private int rowNum = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_product_list_2);
		initData();
		initView();

	}

	private void initData()
	{
		context = this;
		// The rows come only from the intent. The same list object backs the adapter and the
		// lookup in onItemClick.
		myData = (ArrayList<Goods>) getIntent().getSerializableExtra("goodsList");
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		indexData = application.getMainData();
		adList = indexData.getSubAdList();
		config = new PageConfigParser(this, "layout/SortLayout.xml").parser();
	}

	private void initView()
	{
		topBar = (TopBar) this.findViewById(R.id.topbar);
		listView = (PushListView) this.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		int titleImageID = config.getNavi().getBackItem();
		int titleType = config.getNavi().getType();
		// No fragment manager is passed here, unlike the fragment that builds its top bar with
		// getFragmentManager().
		util = new TopBarUtil(false, titleImageID, topBar, "企业产品", null, context, application.getTemplateId(), true,
				titleType);
		util.showConfig();

		adapter = new CollectAdapter(context, myData, 1, rowNum);
		listView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Header views count as positions, so the offset is removed first; with one header,
		// tapping position 2 opens myData index 1.
		position -= listView.getHeaderViewsCount();
		Intent intent = new Intent(context, SellInfoActivity.class);
		intent.putExtra("good", myData.get(position));
		intent.putExtra("isMyself", false);
		startActivity(intent);
	}
	
}
