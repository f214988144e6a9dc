/*
 * Presents a username/password form, submits it through HttpApi.login, and turns the server's JSON
 * reply into on-screen feedback or a signed-in session. Both the login button and the Enter key on
 * the password field check the trimmed fields and call startDialog, which shows a progress dialog
 * and hands the reply to loginManage or posts a message code straight to the handler. loginManage
 * maps the "memberUser" value to an error code or, when it is a member object, stores it in
 * preferences and on the application and then posts code 2. The handler always dismisses the
 * dialog first. It then shows a toast, reveals the captcha, or broadcasts loginSuccessAction with
 * the caller's position and type and finishes.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.MemberUser;
import com.valleren.industry885.reg.DroidRegMain;
import com.valleren.industry885.widget.TopBar;
import com.valleren.lxcenter.login.LoginHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	private TopBar topbar;
	private LoginActivity context;
	private Button loginButton;
	private TextView forgetPassword;

	private EditText username, password;
	// 用户id
	public static String uid = "";
	public String mOpenId;
	public String mAccessToken;
	private int appType;
	private int type;
	private String onOkActivity = "";
	private LXProgressDialog pd = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout checkCodeFrame;
	private EditText checkCode;
	private ImageView checkCodeImg;
	/**
	 * Tab index from the launching intent, or -1 when the extra is absent. It is sent back in the
	 * loginSuccessAction broadcast so MainActivity can select the tab that required login.
	 */
	private int position;

	private IndustryApplication config;
	private HttpApi api;
	private String appID;
	private String fromActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_login);
		context = this;
		// initData runs first so api exists before any submit. initView only installs a listener
		// that reads username when the image is clicked, so it need not wait for username to be
		// looked up below.
		initData();
		this.initView();
		Intent intent = this.getIntent();
		position = intent.getIntExtra("position", -1);
		type = intent.getIntExtra("type", 0);
		fromActivity = intent.getStringExtra("fromActivity");
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.showConfig(getString(R.string.login), true, false, true, false);
		topbar.showButtonText("", "", getString(R.string.reg));
		topbar.showButtonImage(R.drawable.top_back, 0, 0);
		topbar.imageConfig(0, 0, R.drawable.top_right);
		// Button 1 (back image) hides the keyboard and closes the screen, button 3 (register text)
		// opens registration, and button 2 does nothing.
		topbar.setmListener(new com.valleren.framework.widget.TopBar.TopBarListener() {

			@Override
			public void onButton3Click(View view) {
				startReg();
			}

			@Override
			public void onButton2Click(View view) {

			}

			@Override
			public void onButton1Click(View view) {
				AndroidUtil.collapseSoftInputMethod(context, view);
				returnBack();
			}
		});
		// getStringExtra yields null when the extra is missing, which replaces the empty default;
		// the value is only logged and forwarded by startReg.
		onOkActivity = intent.getStringExtra("onOkActivity");
		Log.v("login", "onOkActivity = " + onOkActivity);
		username = (EditText) findViewById(R.id.username);
		username.setText(Constants.TESTNAME);
		password = (EditText) findViewById(R.id.password);
		password.setText(Constants.TESTPASSWORD);
		// Enter on the password field goes through onKey, which takes the same path as the login
		// button.
		password.setOnKeyListener(this);
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RetrievePasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		checkCode = (EditText) findViewById(R.id.checkCode);
		checkCodeImg = (ImageView) findViewById(R.id.myimage);
		// 点击验证码图片时重新加载
		checkCodeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the image reloads the captcha for the username typed now. The load
				// drawable is shown while loading, for an empty URI and on failure.
				imageLoader.displayImage(Constants.server() + "clientInterface/user_member/getRandom.jsp?username="
						+ username.getText().toString().trim(), checkCodeImg, new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.load).showImageForEmptyUri(R.drawable.load)
						.showImageOnFail(R.drawable.load).cacheInMemory(true).cacheOnDisc(true).build());
			}
		});
		checkCodeFrame = (RelativeLayout) findViewById(R.id.checkCodeFrame);
	}

	private void initData() {
		config = IndustryApplication.getInstance();
		appID = config.getAppID();
		api = new HttpApi(appID);
	}

	/**
	 * Created during activity construction, so it is bound to that thread's looper. loginManage
	 * and the request listener post integer codes here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			// 2 means success and 1 an empty or "error" reply. -1, -2, -3, -4 and -10 mirror the
			// server's memberUser value, -5 follows an SQLException in loginManage, and 1003
			// follows any request error.
			switch (msg.what) {
			case 2:
				// MainActivity's MainReceiver handles this action. It selects the tab given by
				// position when that is positive and otherwise returns to its current tab.
				Intent intent = new Intent();
				intent.setAction("com.valleren.action.loginSuccessAction");
				intent.putExtra("position", position);
				intent.putExtra("type", type);
				LoginActivity.this.sendBroadcast(intent);
				LoginActivity.this.finish();
				break;

			case 1:
				Toast.makeText(context, getString(R.string.login_faile), Toast.LENGTH_LONG).show();
				break;
			case -1:
				T.shortT(context, "用户名错误");
				break;
			case -2:
				T.shortT(context, "账户未激活");
				break;
			case -3:
				T.shortT(context, "密码错误");
				break;
			case -4:
				// The server requires a captcha, so the hidden input frame is shown and a fresh
				// image is loaded; the next submit sends whatever is typed into checkCode.
				checkCodeFrame.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						Constants.server() + "clientInterface/user_member/getRandom.jsp?username="
								+ username.getText().toString().trim(), checkCodeImg,
						new DisplayImageOptions.Builder().showStubImage(R.drawable.load)
								.showImageForEmptyUri(R.drawable.load).showImageOnFail(R.drawable.load)
								.cacheInMemory(true).cacheOnDisc(true).build());
				break;
			case -5:
				T.shortT(context, "未知错误");
				break;
			case -10:
				T.shortT(context, "用户名或密码错误");
				break;
			case 1003:
				T.shortT(context, getResources().getString(R.string.nonetwork));
				break;
			default:
				if (pd != null) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	public void startDialog(final String account, final String pwd, final String checkCode) {
		// Each call creates a new dialog and overwrites pd, so the handler and onKeyDown only
		// dismiss the latest one.
		pd = new LXProgressDialog(context, "正在登录");
		pd.show();
		// account and pwd are final so the listener can pass them on to loginManage, which needs
		// them for the chat login.
		api.login(account, pwd, checkCode, context, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				// Both onIOException and onError post 1003, so every request failure shows the
				// no-network toast.
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String json) {
				// An empty body or the literal "error" counts as a plain failure (code 1). A
				// JSONException from parsing is only printed.
				if (!StrUtil.isEmpty(json) && !json.equals("error")) {
					try {
						loginManage(account,pwd,json, 0);// 0：普通登录
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login: // 点击登录
			startLogin();
			break;
		}
	}

	private void startReg() {
		// The current onOkActivity and appType are forwarded unchanged, and this screen finishes
		// so it is not left under the registration screen.
		Intent intent = new Intent(context, DroidRegMain.class);
		intent.putExtra("onOkActivity", onOkActivity);
		intent.putExtra("appType", appType);
		startActivity(intent);
		this.finish();
	}

	private void startLogin() {
		String account = username.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		// The captcha text is always sent; it is empty until the captcha frame has been shown and
		// filled in.
		String checkCode = this.checkCode.getText().toString().trim();
		// 如果没有输入用户名或密码
		if (account.equals("") || pwd.equals("")) {
			Toast.makeText(context, getString(R.string.login_toast_error), Toast.LENGTH_LONG).show();
		} else {
			// 信息提交数据处理
			startDialog(account, pwd, checkCode);
		}
	}

	// 用户登录事件
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter submits, so one press sends one request instead of one for
		// down and one for up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 获取输入的用户名和密码
			String account = username.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			String checkCode = this.checkCode.getText().toString().trim();
			// 如果没有输入用户名或密码
			if (account.equals("") || pwd.equals("")) {
				Toast.makeText(context, getString(R.string.login_toast_error), Toast.LENGTH_LONG).show();
			} else {
				// 信息提交数据处理
				startDialog(account, pwd, checkCode);
			}
		}
		// Returning false leaves the key to the EditText's own handling.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing pd makes the handler's null check skip dismiss for any message that arrives
		// after destruction.
		pd = null;
	}

	/** 页面返回处理 */
	private void returnBack() {
		// The keyboard is collapsed for both fields because either one may hold focus.
		AndroidUtil.collapseSoftInputMethod(LoginActivity.this, username);
		AndroidUtil.collapseSoftInputMethod(LoginActivity.this, password);
		this.finish();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses any pending progress dialog before closing. Other keys return false
		// without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != pd) {
				pd.dismiss();
			}
			returnBack();
			return true;
		}
		return false;
	}

	/**
	 * 响应登陆正常要进行的处理，成功后关闭当前页
	 * 
	 * @param json
	 *            服务器端响应json
	 * @param flag
	 *            登录方式，0：普通登录
	 * @throws JSONException
	 */
	private void loginManage(String account,String pwd ,String json, int flag) throws JSONException {
		MemberUser user = null;
		JSONObject memberUserJson = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			L.d("test", "tempJson.toString()=" + jsonObject.toString());
			/*-1:用户名错误 -2:该账户尚未被激活 -3:密码错误 -4:需要输入验证码 -10:用户名或密码错误*/
			if (jsonObject.has("memberUser")) {
				// memberUser holds either a code string or the member object. For an object,
				// optString gives its JSON text, which matches none of the codes, so control falls
				// through to optJSONObject.
				String resultState = jsonObject.optString("memberUser");
				if (resultState.equals("-1")) {
					handler.sendEmptyMessage(-1);
					return;
				} else if (resultState.equals("-2")) {
					handler.sendEmptyMessage(-2);
					return;
				} else if (resultState.equals("-3")) {
					handler.sendEmptyMessage(-3);
					return;
				} else if (resultState.equals("-4")) {
					handler.sendEmptyMessage(-4);
					return;
				} else if(resultState.equals("-10")){
					handler.sendEmptyMessage(-10);
					return;
				}else{
					memberUserJson = jsonObject.optJSONObject("memberUser");
				}

			}
			// The member JSON is persisted under "userMessage" only when it was parsed as an
			// object.
			if(memberUserJson != null){
				this.writeToPre("userMessage", memberUserJson.toString());
			}
			user = new MemberUser(memberUserJson);
			IndustryApplication application = IndustryApplication.getInstance();
			application.setMemberUser(user);
			// The chat login runs only when the member carries chat JSON and the application has
			// chat enabled. That JSON is then also saved under "lxUserMessage".
			if (StrUtil.isNotEmpty(user.getLianXiMemberJson()) && application.isEnterChat()) {
				L.e("开通了商信功能");
				LoginHandler.loginDB(context, account, pwd, user.getLianXiMemberJson(), 0);
				writeToPre("lxUserMessage", user.getLianXiMemberJson());
			} else {
				L.e("尚未开通商信功能");
			}
			handler.sendEmptyMessage(2);
		} catch (SQLException e) {
			handler.sendEmptyMessage(-5);
			e.printStackTrace();
		}
	}
	private void writeToPre(String name, String json) {
		// Every entry goes into the one "userMessage" preferences file, with name as the key, so
		// "userMessage" and "lxUserMessage" sit side by side. commit writes synchronously.
		SharedPreferences preUser = getSharedPreferences("userMessage", MODE_PRIVATE);
		SharedPreferences.Editor editor = preUser.edit();
		editor.putString(name, json);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
