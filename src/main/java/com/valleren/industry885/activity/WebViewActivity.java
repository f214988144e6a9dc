/*
 * Shows a web page inside a fragment, using linkUrl, modularName and isNav from its arguments and
 * a top bar built from the layout/MoreLayout.xml config. The link loads in a WebView with
 * JavaScript, zoom and DOM storage enabled. Links followed inside the page pass through
 * shouldOverrideUrlLoading, which sends wtai call links to the dialer, hands video files to an
 * external player and loads everything else in the same view. While the fragment lives, the
 * WebView is registered with MainActivity's sliding menu as an ignored view, and it is paused and
 * resumed along with the fragment.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.lang.reflect.Method;

/**
 * Activity_Web
 *
 */
public class WebViewActivity extends Fragment {
    private View view;
    private TopBar topbar;
    private TopBarUtil util;

    private IndustryApplication application;
    private String appID;
    /**
     * Overwritten by the "linkUrl" argument in onCreateView.
     */
    private String linkUrl = "";
    private String modularName;
    private Activity context;

    private WebView webView;
    private PageConfig config;
    private LoadView view_loading;
    private boolean isNav = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set before getPageConfig uses it, and getArguments must be non-null for
        // the reads below.
        context = getActivity();
        view = inflater.inflate(R.layout.ind_web_layout, null);
        getPageConfig();
        linkUrl = getArguments().getString("linkUrl");
        modularName = getArguments().getString("modularName");
        initData();
        initView();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        application = IndustryApplication.getInstance();
        appID = application.getAppID();
    }

    /**
     * 获取配置文件
     */
    private void getPageConfig() {

        PageConfigParser parser = new PageConfigParser(context, "layout/MoreLayout.xml");
        config = parser.parser();

    }

    /**
     * The hosting activity must be a MainActivity, as in initView, or the cast throws; this
     * removes the ignored-view registration made at the end of initView.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).getSlidingMenu().removeIgnoredView(webView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Calls the WebView's onPause by name through reflection; any failure is only printed,
            // and the fragment's own pause still runs.
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Same reflective pattern as onPause, for onResume.
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * 初始化页面布局
     */
    private void initView() {

        view_loading = (LoadView) view.findViewById(R.id.loadView);
        // Starts hidden; onPageStarted shows it again for each page load.
        view_loading.close();

        topbar = (TopBar) view.findViewById(R.id.topbar);
        int backItem = config.getNavi().getBackItem();//后退按钮图
        int type = config.getNavi().getType();
        // Read here instead of in onCreateView, before TopBarUtil needs it.
        isNav = getArguments().getBoolean("isNav");
        util = new TopBarUtil(isNav, backItem, topbar, modularName, getFragmentManager(), context, application.getTemplateId(),
                true, type);
        util.showConfig();

        // 适应屏幕大小缩放
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        int density = getResources().getDisplayMetrics().densityDpi;
        // The ranges overlap at the edges and the first matching branch wins: 120 gives CLOSE, 160
        // and 240 give MEDIUM, and 320 gives FAR.
        if (density <= 120) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (density >= 120 && density <= 240) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else if (density >= 240) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }

        webView = (WebView) view.findViewById(R.id.myWebView);
        WebSettings webSettings = webView.getSettings();
        //支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //启用缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);//允许布局缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);// 开启 Dom Storage 缓存
        webSettings.setPluginState(WebSettings.PluginState.ON);// 支持插件
        webSettings.setDefaultZoom(zoomDensity);// 设置适应屏幕大小显示

        // 设置Web视图
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case means the app handles each navigation itself,
                // including blank URLs, which are simply dropped.
                if (!url.equals("about:blank") && url != null && !url.equals("")) {
                    // For a call link, the piece StrUtil.getSingleSplitStr returns at index 1 with
                    // separator ";" becomes the tel: number; a null or empty piece opens nothing.
                    if (url.startsWith("wtai://wp/mc;")) {
                        String phoneNo = StrUtil.getSingleSplitStr(url, 1, ";");
                        if (phoneNo != null && !phoneNo.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNo));
                            startActivity(intent);
                        }
                    } else if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".wma") || url.toLowerCase().endsWith(".avi")) {
                        // 视频播放
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            T.shortT(context, "没有可以播放视频的应用");
                        }
                    } else {
                        // Every other URL, whatever its scheme, is loaded in this same WebView.
                        webView.loadUrl(url);

                    }

                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view is shown when each page starts and closed in onPageFinished.
                view_loading.loading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view_loading.close();
            }
        });

        // 载入Url
        webView.loadUrl(linkUrl);

        // 屏蔽web 滑屏
        ((MainActivity) getActivity()).getSlidingMenu().addIgnoredView(webView);
    }
}
