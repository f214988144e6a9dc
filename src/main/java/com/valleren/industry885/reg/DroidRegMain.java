package com.valleren.industry885.reg;

import android.app.Activity;
import android.content.Intent;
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
 * description：注册
 */
public class DroidRegMain extends Activity {
	private Activity context;
	private IndustryApplication application;
	private TopBar topbar;
	private TopBarUtil util;
	private PageConfig config;
	private EditText account, password, password_con, mobile;
	private HttpApi api;
	private LXProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_register);
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/UserLayout.xml").parser(); // 获取页面配置
		initView();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		password_con = (EditText) findViewById(R.id.password_con);
		mobile = (EditText) findViewById(R.id.mobile);
		util = new TopBarUtil(false, config.getNavi().getBackItem(), topbar, getString(R.string.reg),
				null, context, application.getTemplateId(), false, config.getNavi().getType());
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
		String pwd = password.getText().toString();
		String pwdCon = password_con.getText().toString();
		String phone = mobile.getText().toString().trim();
		if (StrUtil.isEmpty(name)) {
			T.shortT(context, "用户名不能为空");
		} else if (StrUtil.isEmpty(pwd)) {
			T.shortT(context, "密码不能为空");
		} else if (StrUtil.isEmpty(pwdCon)) {
			T.shortT(context, "确认密码不能为空");
		} else if (StrUtil.isEmpty(phone)) {
			T.shortT(context, "手机号码不能为空");
		} else if (pwd.trim().length() < 6) {
			T.shortT(context, "密码长度最少为6位");
		} else if (!pwd.equals(pwdCon)) {
			T.shortT(context, "密码和确认密码不一致");
		} else if (!phone.matches("1\\d{10}")) {
			T.shortT(context, "手机号码格式不正确");
		} else {
			register(name, pwd, phone);
		}
	}

	private void register(String name, String pwd, String phone) {
		pd = new LXProgressDialog(context, "正在注册");
		pd.show();
		// 1003 网络错误，1007 arg1为服务器的success，1008 无法解析
		api.register(name, pwd, phone, new RequestListener() {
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
				// 1 成功，-1 用户名已存在，其他为失败
				if (msg.arg1 == 1) {
					sendBroadcast(new Intent("com.valleren.action.registerSuccessAction"));
					AndroidUtil.collapseSoftInputMethod(context, account);
					finish();
				} else if (msg.arg1 == -1) {
					T.shortT(context, "用户名已存在");
				} else {
					T.shortT(context, "注册失败，请稍后再试");
				}
				break;
			case 1008:
				T.shortT(context, "注册失败，请稍后再试");
				break;
			}
		}
	};
}
