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
 * description：找回密码，账户和注册时的手机号码相符时设置新密码
 */
public class RetrievePasswordActivity extends Activity {
	private Activity context;
	private IndustryApplication application;
	private TopBar topbar;
	private TopBarUtil util;
	private PageConfig config;
	private EditText account, mobile, newPass, newPass_con;
	private HttpApi api;
	private LXProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_retrieve_password);
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/UserLayout.xml").parser(); // 获取页面配置
		initView();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		account = (EditText) findViewById(R.id.account);
		mobile = (EditText) findViewById(R.id.mobile);
		newPass = (EditText) findViewById(R.id.newPass);
		newPass_con = (EditText) findViewById(R.id.newPass_con);
		util = new TopBarUtil(false, config.getNavi().getBackItem(), topbar,
				getString(R.string.user_retrieve_title), null, context, application.getTemplateId(),
				false, config.getNavi().getType());
		util.showConfig();
		util.showButton3("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 依次检查，只提示第一项不合格的
	 */
	private void submit() {
		String name = account.getText().toString().trim();
		String phone = mobile.getText().toString().trim();
		String pwd = newPass.getText().toString();
		String pwdCon = newPass_con.getText().toString();
		if (StrUtil.isEmpty(name)) {
			T.shortT(context, "用户名不能为空");
		} else if (StrUtil.isEmpty(phone)) {
			T.shortT(context, "手机号码不能为空");
		} else if (StrUtil.isEmpty(pwd)) {
			T.shortT(context, "新密码不能为空");
		} else if (StrUtil.isEmpty(pwdCon)) {
			T.shortT(context, "确认新密码不能为空");
		} else if (pwd.trim().length() < 6) {
			T.shortT(context, "新密码长度最少为6位");
		} else if (!pwd.equals(pwdCon)) {
			T.shortT(context, "新密码和确认密码不一致");
		} else {
			retrieve(name, phone, pwd);
		}
	}

	private void retrieve(String name, String phone, String pwd) {
		pd = new LXProgressDialog(context, "正在提交");
		pd.show();
		// 1003 网络错误，1007 arg1为服务器的success，1008 无法解析
		api.retrievePassword(name, phone, pwd, new RequestListener() {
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
					if (jsonObject.has("success")) {
						Message message = handler.obtainMessage(1007);
						message.arg1 = jsonObject.optInt("success");
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1008);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1003:
				T.shortT(context, "网络故障，请稍后再试");
				break;
			case 1007:
				// 1 成功，-1 用户名不存在，-2 手机号码不符，其他为失败
				if (msg.arg1 == 1) {
					T.shortT(context, "密码已重置，请重新登录");
					AndroidUtil.collapseSoftInputMethod(context, account);
					finish();
				} else if (msg.arg1 == -1) {
					T.shortT(context, "用户名不存在");
				} else if (msg.arg1 == -2) {
					T.shortT(context, "手机号码与账户不符");
				} else {
					T.shortT(context, "找回密码失败，请稍后再试");
				}
				break;
			case 1008:
				T.shortT(context, "找回密码失败，请稍后再试");
				break;
			}
		}
	};
}
