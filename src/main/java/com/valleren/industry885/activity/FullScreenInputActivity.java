/*
 * Lets the user edit one text value full-screen and hands it back to the activity that launched
 * this one. onCreate parses the page configuration for navigation-bar settings, then reads the
 * module name and any existing text from the launching intent. initView pre-fills the editor,
 * builds the top bar with a confirm button wired to submit, and replaces the back button with a
 * discard check. submit returns the trimmed text as the "data" extra with result code 1. Leaving
 * through the back button sets no result, so the caller receives no data.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

public class FullScreenInputActivity extends Activity {
    private TopBar bar;
    private TopBarUtil util;
    private Activity context;
    private EditText content;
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
        setContentView(R.layout.ind_create_comment);
        // initData must run before initView, because the view setup reads naviStyle, navi,
        // modularName and data, which initData fills in.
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
        // data may be absent; initView only pre-fills the editor when it is non-empty.
        data = getIntent().getStringExtra("data");
    }

    private void initView() {
        bar = (TopBar) findViewById(R.id.topbar);
        content = (EditText) findViewById(R.id.comment);
        if (StrUtil.isNotEmpty(data)) {
            content.setText(data);
            Editable etext = content.getText();
            // Moves the cursor to the end of the pre-filled text so typing continues after it; for
            // a 5-character value the selection is set to offset 5.
            if (etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, etext.length());
            }
        }
        content.setHint("请输入" + modularName);
        util = new TopBarUtil(false, naviStyle, bar, modularName, null, context,
                application.getTemplateId(), false, navi);
        util.showConfig();
        util.showButton3("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // This handler overrides the bar's back action: blank or whitespace-only input closes the
        // screen at once, and anything else first asks whether to discard it.
        bar.setButton1OnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StrUtil.isEmpty(content.getText().toString().trim())) {
                    // Hides the soft keyboard before closing so it is not left open after this
                    // screen goes away.
                    AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
                    context.finish();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确定要放弃当前操作吗").setTitle("温馨提示")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
                                context.finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    protected void submit() {
        // Whitespace-only input counts as empty, so it shows a toast and keeps the screen open.
        if (StrUtil.isEmpty(content.getText().toString().trim())) {
            T.shortT(context, "请输入内容");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", content.getText().toString().trim());
        AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
        // The caller must check for result code 1 and read the text from the "data" extra; it is
        // trimmed here, so " abc " comes back as "abc".
        setResult(1, intent);
        finish();
    }
}
