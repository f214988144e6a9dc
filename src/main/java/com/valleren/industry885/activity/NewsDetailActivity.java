/*
 * Shows the detail screen for one article. The Article passed in the intent is used to read the
 * page config, to load session data from the application object and to set up the views. getData
 * then requests the full article through HttpApi. The request listener turns the reply into
 * handler messages 1001, 1002 or 1003, so every view update runs on the thread that built the
 * handler, which fills in the text, the date, the article image and the ad banner. A bottom-bar
 * helper handles collect, comment, share and font size. Taps on the image and the banner open zoom
 * and web screens using fields the handler has filled.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.zoomImageView.activity.ZoomImagesActivity;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Article;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.SubBottomBarUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BottomTabBar;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends FragmentActivity {
	
	private PageConfig config;
	private TopBar topbar;
	private TopBarUtil util;
	private LoadView loadView;
	/**
	 * One shared loader instance; the handler uses it for both the article image and the ad
	 * banner.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView title;
	private TextView time;
	private TextView detail;
	private Article article;
	private HttpApi api;
	private IndustryApplication application;
	private String appID;
	private Activity context;
	private BottomTabBar tabBar;
	/**
	 * memberID is the viewer's member id turned into a string for the collect helper; shareContent
	 * is built in initData.
	 */
	private String memberID, shareContent;
	private SubBottomBarUtil subUtil;
	private ImageView interviewDetails_Images;
	/**
	 * Set only in the 1001 case, and only when the article image path passes the check; the image
	 * tap does nothing while it is empty.
	 */
	private String imgpath;
	private ImageView banner;
	private boolean isLogin,isShowBottom;
	/**
	 * A single Toast is reused by both font callbacks, so repeated taps change its text instead of
	 * queueing new toasts.
	 */
	private Toast toast;
	/**
	 * adLink and adName stay null until the 1001 case fills them, so an early banner tap only logs
	 * an invalid link.
	 */
	private String adLink;
	private String adName;
	
	/**
	 * Copied from the article in onCreate; any value above zero hides the bottom bar and the
	 * article image in initView.
	 */
	private int searchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_news_detail_tabbar);
		context = this;
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// The intent must carry a Serializable "article" extra, because every later step
		// dereferences it; isShowBottom defaults to true when the extra is absent.
		article = (Article)this.getIntent().getSerializableExtra("article");
		isShowBottom = this.getIntent().getBooleanExtra("isShowBottom", true);
		// Order matters: initView reads config.getNavi(), and it hands api, memberID, isLogin and
		// shareContent, all set by initData, to the bottom-bar helper.
		getPageConfig();
		searchType = article.getSearchType();
		initData();
		initView();
	}
	private void getPageConfig() {
		application = IndustryApplication.getInstance();
		config = new PageConfigParser(context, "layout/NewsDetailLayout.xml").parser();
	}
	private void initData() {
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		memberID = "" + application.getMemberID();
		// Member ids of zero or below are treated as not logged in.
		if(application.getMemberID() <= 0) {
			isLogin = false;
		}else{
			isLogin = true;
		}

		// getApkUrl is called on this without a null check, so the main data must already be
		// loaded before this screen opens.
		IndexData mainData = application.getMainData();
		
		// Share text is the article title plus the app download link, separated by one space.
		shareContent = article.getTitle()
				+ " " + mainData.getApkUrl();
	}
	private void initView() {
		title = (TextView)findViewById(R.id.title);
		time = (TextView)findViewById(R.id.time);
		detail = (TextView)findViewById(R.id.detail);
		banner = (ImageView) findViewById(R.id.banner);
		topbar = (TopBar)findViewById(R.id.topbar);
		loadView = (LoadView)findViewById(R.id.loadView);
		interviewDetails_Images = (ImageView) findViewById(R.id.interviewDetails_Images);
		tabBar = (BottomTabBar)findViewById(R.id.bottombar);
		// The two checks add up: a positive searchType hides both the bar and the image, while
		// isShowBottom == false hides only the bar.
		if (searchType > 0) {
			tabBar.setVisibility(View.GONE);
			interviewDetails_Images.setVisibility(View.GONE);
		}
		if(!isShowBottom){
			tabBar.setVisibility(View.GONE);
		}
		subUtil = new SubBottomBarUtil(context, tabBar, isLogin,true);
		// Collecting is keyed by the viewer's memberID, while commenting gets the article author's
		// member id, with the article id in both cases.
		subUtil.setCollectInfo(api, article.getId()+"", memberID, 3);
		subUtil.setCommentInfo(article.getMemberID()+"", article.getId()+"", 3);
		subUtil.setShareContent(shareContent);
		subUtil.setFontSizeChangeListener(new SubBottomBarUtil.FontSizeChangeListener(){

			@Override
			public void fontSmall() {
				// Sizes are in pixels, so the limits depend on screen density. Each tap moves all
				// three views by 2px.
				if(detail.getTextSize() <= 18){
					toast.setText("已达到最小字号");
					toast.show();
				}else{
					// Only the detail view's size is tested, and title and time move by the same
					// 2px, so all three keep a fixed gap. Example: detail at 20 drops to 18; the
					// next tap sees 18 and only shows the toast.
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()-2);
					time.setTextSize(TypedValue.COMPLEX_UNIT_PX, time.getTextSize()-2);
					detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detail.getTextSize()-2);
					L.d("font", ""+detail.getTextSize());
				}
				
			}

			@Override
			public void fontBigger() {
				// Example: at 46 a tap gives 48, and every later tap only shows the toast.
				if(detail.getTextSize() >= 48){
					toast.setText("已达到最大字号");
					toast.show();
				}else{
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()+2);
					time.setTextSize(TypedValue.COMPLEX_UNIT_PX, time.getTextSize()+2);
					detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detail.getTextSize()+2);
					L.d("font", ""+detail.getTextSize());
				}
					
				
			}
			
		});
		
		// The image box is the screen width minus 40dp, at a 2:3 height ratio, with integer
		// division done before the multiply. Example: 1000px minus 100px gives 900, 900/3 = 300,
		// height 600; for dWidth 1000, 1000/3 = 333, height 666.
		int dWidth = CommonUtil.getWidthPx(context) - CommonUtil.dip2px(context, 40);
		int height = dWidth/3*2;
		
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		interviewDetails_Images.setLayoutParams(imgParams);
		
		interviewDetails_Images.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a non-empty imgpath opens the zoom screen, with that single path at
				// position 0.
				if (StrUtil.isNotEmpty(imgpath)) {
					Intent i = new Intent();
					i.setClass(context, ZoomImagesActivity.class);
					i.putExtra("position", 0);
					i.putExtra("thumbnails", imgpath);
					startActivity(i);
				}
			}
		});

		// The banner is one fifth of the screen width tall, e.g. 1080px wide gives 216px.
		int bannerHeight = CommonUtil.getWidthPx(context) /5;
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
		banner.setLayoutParams(bannerParams);

		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				L.d("banner", "linkUrl="+adLink+" Name="+adName);
				// Links that fail StrUtil.isHasHttp are only logged; no screen opens.
				if (StrUtil.isHasHttp(adLink)) {
					Intent it = new Intent();
					it.setClass(context, WebActivity.class);
					it.putExtra("linkUrl", adLink);
					it.putExtra("modularName", adName);
					startActivity(it);
				} else {
					L.d("banner", "banner link is invalid: " + adLink);
				}
			}

		});
		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();
		// Titles longer than 8 characters are cut to 7 plus "...", e.g. 9 characters become 10; 8
		// stay whole. No fragment manager is passed here.
		util = new TopBarUtil(false, backItem, topbar, article.getTitle().length()>8?article.getTitle().substring(0, 7)+"...":article.getTitle(), null, context,application.getTemplateId(),true,type);
		util.showConfig();
		// The loading state stays until the handler closes it, shows no data, or shows the retry
		// view.
		loadView.loading();
		getData();
	}
	/**
	 * Requests the article detail and reports back through the handler. 1001 carries the parsed
	 * article, 1002 means no data or unparseable JSON, and 1003 means a request or I/O error.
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
	 * Built while the activity is constructed, so it is bound to that thread's Looper; the request
	 * callbacks reach the views only through messages posted here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1001:
				Article detailArticle = (Article)msg.obj;
				// The heading comes from the intent's article, not from the fetched detail.
				title.setText(article.getTitle());
				
				detail.setText(detailArticle.getContentStr());
				try {
					// Author, a full-width space, then the creation time as yyyy-MM-dd; any
					// exception here hides the time view instead of failing the whole update.
					time.setText(detailArticle.getAuthor()+"　"+DateUtil.formatDate(new Date(detailArticle.getCreateTime()), "yyyy-MM-dd"));
				} catch (Exception e) {
					time.setVisibility(View.GONE);
				}
				// skip image paths built from a missing file name
				if(detailArticle.getImgPath()!= null
						&& !detailArticle.getImgPath().equals("http://b2c.shop.example/" + null)){
					// imgpath is set before loading begins, so it stays set even when the load
					// fails and the view is hidden.
					imgpath = detailArticle.getImgPath();
					L.e("------------------------a.getImgPath()" + StrUtil.formatUrlHasHttp(detailArticle.getImgPath()));
					// loadImage is not bound to a view, so the listener sets the bitmap and
					// visibility itself; a failure hides the image.
					imageLoader.loadImage(StrUtil.formatUrlHasHttp(detailArticle.getImgPath()),IndustryApplication.getInstance().getOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							interviewDetails_Images.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							interviewDetails_Images.setImageBitmap(loadedImage);
							interviewDetails_Images.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

					});
				}
				// Same check as the article image, here against the ad path; a failed load hides
				// the banner.
				if(detailArticle.getAdPath()!= null
						&& !detailArticle.getAdPath().equals("http://b2c.shop.example/" + null)) {
					L.e("------------------------a.getAdPath()" + StrUtil.formatUrlHasHttp(detailArticle.getAdPath()));
					imageLoader.loadImage(StrUtil.formatUrlHasHttp(detailArticle.getAdPath()),IndustryApplication.getInstance().getOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							banner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							banner.setImageBitmap(loadedImage);
							banner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

					});
				}
				// Assigned whether or not the ad image loaded, so the banner's tap target always
				// matches the latest response.
				adLink = detailArticle.getAdLink();
				adName = detailArticle.getAdName();
				loadView.close();
				break;
			case 1002:
				loadView.showNodataView();
				break;
			case 1003:
				// Retry puts the loading state back and repeats the same request, which can run as
				// often as the user taps.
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
