/*
 * Lets the signed-in member change their password. The member and SNS ids come from the
 * application, and the page title from the Intent or a default. A submit button in the top bar
 * runs submit(). submit() checks the three fields and, if they pass, calls update(). update()
 * shows a progress dialog and sends the request through HttpApi. The request callbacks never touch
 * the UI; they post a code to handler. handler then dismisses the dialog and shows the result,
 * finishing the screen only on success.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：修改密码
 */
public class UpdatePasswordActivity extends Activity {
    private Activity context;
    private IndustryApplication application;
    private String appID;
    private String memberID;
    private TopBar topbar;
    private TopBarUtil util;
    private PageConfig config;
    private String modularName;
    private EditText oldPass, newPass, newPass_con;
    private HttpApi api;
    private String snsID;
    private String oldPassword; //旧密码
    private String newPassword; //新密码
    private String newPasswordCon; //确认新密码
    /**
     * A new dialog is created for each update() call and is dismissed by handler whatever message
     * arrives.
     */
    private LXProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ind_update_password);
        // initData must come first, because initView reads config and modularName.
        initData();
        initView();
    }

    private void initView() {
        topbar = (TopBar) findViewById(R.id.topbar);

        int backItem = config.getNavi().getBackItem();
        int type = config.getNavi().getType();

        oldPass = (EditText)findViewById(R.id.oldPass);
        newPass = (EditText)findViewById(R.id.newPass);
        newPass_con = (EditText)findViewById(R.id.newPass_con);

        util = new TopBarUtil(false, backItem, topbar, modularName, null, context,
                application.getTemplateId(), false, type);
        util.showConfig();
        
        util.showButton3("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        
        // Hides the soft keyboard before finishing, so it does not stay open over the previous
        // screen.
        topbar.setButton1OnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
                finish();
            }
        });
    }
    
    /**
     * 点击提交，判断，然后再提交到服务器
     */
    protected void submit() {
        oldPassword = oldPass.getText().toString();
        newPassword = newPass.getText().toString();
        newPasswordCon = newPass_con.getText().toString();
        // Only the first failing rule is reported. For example, new "12345" with confirm "12345"
        // stops at the length check. The length check trims, but the equality check does not, so
        // "123456 " against "123456" passes the length rule yet is rejected as a mismatch.
        if(StrUtil.isEmpty(oldPassword)){
        	T.shortT(context, "旧密码不能为空");
        }else if(StrUtil.isEmpty(newPassword)){
        	T.shortT(context, "新密码不能为空");
        }else if(StrUtil.isEmpty(newPasswordCon)){
        	T.shortT(context, "确认新密码不能为空");
        }else if(newPassword.trim().length() < 6){
            T.shortT(context, "新密码长度最少为6位");
        }else if(!newPassword.equals(newPasswordCon)){
        	T.shortT(context, "新密码和确认密码不一致");
        }else{
        	update();
        }
    }

    private void update() {
        pd = new LXProgressDialog(context, "正在修改");
        pd.show();
        // Network and service errors both map to 1003. A parsed reply with a "success" key maps to
        // 1007, carrying the value in arg1. Anything else maps to 1008.
        api.updatePassword(memberID, snsID, oldPassword, newPassword, new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                handler.sendEmptyMessage(1003);
            }
            @Override
            public void onError(TixaException e) {
                handler.sendEmptyMessage(1003);
            }
            @Override
            public void onComplete(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                        if(jsonObject.has("success")){
                            // optInt yields 0 when the value is not numeric. 0 matches none of
                            // handler's cases, so the user then sees the dialog close with no
                            // message.
                            int success = jsonObject.optInt("success");
                            Message message = new Message();
                            message.arg1 = success;
                            message.what = 1007;
                            handler.sendMessage(message);
                        }else{
                            handler.sendEmptyMessage(1008);
                        }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1008);
                    e.printStackTrace();
                }
            }
        });

    }

    private void initData() {
        context = this;
        application = IndustryApplication.getInstance();
        appID = application.getAppID();
        // The numeric ids are turned into strings here, because the request takes string
        // parameters.
        memberID = "" + application.getMemberID();
        modularName = getIntent().getStringExtra("modularName");
        if (StrUtil.isEmpty(modularName)) {
            modularName = "修改密码";
        }
        // Password pages share the top-bar settings in layout/UserLayout.xml.
        config = new PageConfigParser(context, "layout/UserLayout.xml").parser();   //获取页面配置
        snsID = "" + application.getMemberUser().getSnsID();
        api = new HttpApi(appID);
    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * activity. As a result, the toasts and finish() run on the UI thread, even if the request
     * callbacks arrive elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first means every outcome, including unknown codes, clears the progress
            // dialog.
            if(pd != null){
                pd.dismiss();
            }
            switch (msg.what) {
                case 1003:
                    T.shortT(context, "网络故障，请稍后再试");
                    break;
                case 1007:
                    int success = msg.arg1;
                    // The server codes map as follows: -1 means the old password was wrong, -2
                    // means a server-side failure, and 1 means success, which is the only case
                    // that closes the screen.
                    if(success == -1){
                        T.shortT(context, "修改密码失败，输入的旧密码错误");
                    }else if(success == -2){
                        T.shortT(context, "修改密码失败，请稍后再试");
                    }else if(success == 1){
                        T.shortT(context, "修改密码成功");
                        if(pd != null){
                            pd.dismiss();
                        }
                        // Hiding the keyboard before finish() follows the same pattern as the back
                        // button.
                        AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
                        finish();
                    }
                    break;
                case 1008:
                    // This covers a missing "success" key or a reply that is not valid JSON.
                    T.shortT(context, "修改密码失败，请稍后再试");
                    break;
            }
        }
    };
}
