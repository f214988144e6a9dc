/*
 * Shows an article's detail inside a fragment, following the activity's flow without bottom bar,
 * images or banner. onCreateView reads the "article" argument, parses the page config and builds
 * HttpApi, then getData sends the request. The listener posts 1001, 1002 or 1003 to a handler,
 * which fills title, time and text or switches the LoadView to its no-data or retry state.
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
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Article;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {
	
	private PageConfig config;
	private TopBar topbar;
	private TopBarUtil util;
	private LoadView loadView;
	
	private TextView title;
	private TextView time;
	private TextView detail;
	private Article article;
	private HttpApi api;
	private IndustryApplication application;
	private String appID;
	private FragmentActivity context;
	private View view;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is stored so initView can look up its
		// children.
		view = inflater.inflate(R.layout.ind_news_detail, null);
		context = this.getActivity();
		// The fragment must be created with a Serializable "article" argument, because every later
		// step dereferences it.
		article = (Article)this.getArguments().getSerializable("article");
		// Same order as the activity: initView needs config for the top bar and api for the
		// request.
		getPageConfig();
		initData();
		initView();
		return view;
	}
	private void getPageConfig() {
		application = IndustryApplication.getInstance();
		config = new PageConfigParser(context, "layout/NewsDetailLayout.xml").parser();
	}
	private void initData() {
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
	}
	private void initView() {
		title = (TextView)view.findViewById(R.id.title);
		time = (TextView)view.findViewById(R.id.time);
		detail = (TextView)view.findViewById(R.id.detail);
		topbar = (TopBar)view.findViewById(R.id.topbar);
		loadView = (LoadView)view.findViewById(R.id.loadView);
		
		// Back item and type from the parsed navi config decide how the top bar is drawn.
		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();
		// Titles longer than 8 characters are cut to 7 characters plus "...".
		util = new TopBarUtil(false, backItem, topbar, article.getTitle().length()>8?article.getTitle().substring(0, 7)+"...":article.getTitle(), getFragmentManager(), context,application.getTemplateId(),true,type);
		util.showConfig();
		loadView.loading();
		getData();
	}
	/**
	 * Same request and message codes as the activity: 1001 for data, 1002 for no data or bad JSON,
	 * 1003 for an error, an IOException included.
	 */
	private void getData() {
		api.getArticleDetail(""+article.getId(), 
				article.getOriginURL(), article.getSearchType(),article.getTitle(),new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}
			
			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}
			
			@Override
			public void onComplete(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("article")) {
						JSONObject articleJson = json.optJSONObject("article");
						Article detailArticle = new Article(articleJson);
						Message msg = new Message();
						msg.what = 1001;
						msg.obj = detailArticle;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1002);
					}
					
				} catch (JSONException e) {
					handler.sendEmptyMessage(1002);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Created with the fragment, so it runs on that thread's Looper and all view changes after the
	 * request happen here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1001:
				Article detailArticle = (Article)msg.obj;
				// The heading comes from the argument article, not from the fetched detail.
				title.setText(article.getTitle());
				
				detail.setText(detailArticle.getContentStr());
				time.setText(detailArticle.getCreateTime());
				// The loading view closes only on success; 1002 and 1003 replace it with other
				// states.
				loadView.close();
				break;
			case 1002:
				loadView.showNodataView();
				break;
			case 1003:
				// Retry puts the loading state back and repeats the same request.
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
}
