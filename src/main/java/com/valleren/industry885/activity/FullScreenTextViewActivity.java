/*
 * Shows a read-only text full-screen under the same configurable top bar as the input screen.
 * initData parses the page configuration for navigation-bar settings and takes the title and text
 * from the launching intent's "modularName" and "data" extras. initView then fills the text view
 * and builds the bar. Nothing is returned to the caller.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

public class FullScreenTextViewActivity extends Activity {
    private TopBar bar;
    private TopBarUtil util;
    private Activity context;
    private TextView content;
    // 页面配置信息
    private PageConfig config;
    private int naviStyle;
    private int pageStyle;
    private int navi;
    private String modularName, data;
    private int pageStatus;
    private IndustryApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ind_show_text);
        // initData has to run first, because initView reads naviStyle, navi, modularName and data.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        context = this;
        application = IndustryApplication.getInstance();
        // 创建页面配置
        PageConfigParser parser = new PageConfigParser(context, "layout/DemandLayout.xml");
        config = parser.parser();
        // 获取广告模块信息
        pageStyle = config.getAd().getType();
        // 获取广告模块是否展示
        pageStatus = config.getAd().getShow();
        // 获取导航条样式：
        naviStyle = config.getNavi().getBackItem();
        // 获取导航条类型：
        navi = config.getNavi().getType();
        modularName = getIntent().getStringExtra("modularName");
        data = getIntent().getStringExtra("data");
    }

    private void initView() {
        bar = (TopBar) findViewById(R.id.topbar);
        content = (TextView) findViewById(R.id.comment);
        // Unlike the input screen, there is no empty check here, and the text is shown exactly as
        // passed, without trimming.
        content.setText(data);
        util = new TopBarUtil(false, naviStyle, bar, modularName, null, context,
                application.getTemplateId(), false, navi);
        util.showConfig();
    }
}
