/*
 * Registration screen built on UserFormActivity, which supplies the account field, api, context
 * and the sending helper. submit checks the inputs in a fixed order, shows a toast for the first
 * failure and stops there. Only input that passes every check is sent to api.register. On success
 * it broadcasts MY_REGISTER_SUCCESS_ACTION, and on failure code -1 it reports that the user name
 * already exists.
 */
package com.valleren.industry885.reg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.R;
import com.valleren.industry885.activity.UserFormActivity;
import com.valleren.industry885.config.IntentConstants;

/**
 * description：注册
 */
public class DroidRegMain extends UserFormActivity {
	private EditText password, password_con, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass call receives the layout and title, so the views below exist only after
		// it returns.
		super.onCreate(savedInstanceState, R.layout.ind_register, R.string.reg);
		password = (EditText) findViewById(R.id.password);
		password_con = (EditText) findViewById(R.id.password_con);
		mobile = (EditText) findViewById(R.id.mobile);
	}

	@Override
	protected void submit() {
		// The name and phone are trimmed before checking, but the passwords are not, so a password
		// and its confirmation must match exactly, including spaces.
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
			// The raw password is sent, not the trimmed one.
			api.register(name, pwd, phone, sending("正在注册"));
		}
	}

	@Override
	protected void onSuccess() {
		// Other components listening for MY_REGISTER_SUCCESS_ACTION learn of the new account
		// through this broadcast.
		sendBroadcast(new Intent(IntentConstants.MY_REGISTER_SUCCESS_ACTION));
	}

	@Override
	protected String failedText(int code) {
		// -1 用户名已存在，其他为失败
		return code == -1 ? "用户名已存在" : "注册失败，请稍后再试";
	}
}
