/*
 * Password reset form built on UserFormActivity, whose onCreate takes the layout and the title and
 * provides the account field. submit checks the inputs in order and sends the account, mobile
 * number and new password through a listener from sending. onSuccess shows a toast, and failedText
 * turns the server's failure code into a message.
 */
package com.valleren.industry885.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.R;

/**
 * description：找回密码，账户和注册时的手机号码相符时设置新密码
 */
public class RetrievePasswordActivity extends UserFormActivity {
	private EditText mobile, newPass, newPass_con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ind_retrieve_password,
				R.string.user_retrieve_title);
		mobile = (EditText) findViewById(R.id.mobile);
		newPass = (EditText) findViewById(R.id.newPass);
		newPass_con = (EditText) findViewById(R.id.newPass_con);
	}

	@Override
	protected void submit() {
		String name = account.getText().toString().trim();
		String phone = mobile.getText().toString().trim();
		// The password is not trimmed, so surrounding spaces are kept and sent.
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
			api.retrievePassword(name, phone, pwd, sending("正在提交"));
		}
	}

	@Override
	protected void onSuccess() {
		T.shortT(context, "密码已重置，请重新登录");
	}

	@Override
	protected String failedText(int code) {
		// -1 用户名不存在，-2 手机号码不符，其他为失败
		if (code == -1) {
			return "用户名不存在";
		} else if (code == -2) {
			return "手机号码与账户不符";
		}
		// Any other code, for example 0 or -3, gets this generic message.
		return "找回密码失败，请稍后再试";
	}
}
