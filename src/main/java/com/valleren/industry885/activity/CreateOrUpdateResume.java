package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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
import com.valleren.industry885.model.Resume;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 添加简历；带resume时修改该简历
 */
public class CreateOrUpdateResume extends Activity {

	private Activity context;
	private HttpApi api;
	private IndustryApplication application;
	private EditText name, age, education, phone, email, experience;
	private RadioGroup sex;
	private LXProgressDialog pd;
	private Resume resume; // 修改的简历，添加时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_resume);
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		resume = (Resume) getIntent().getSerializableExtra("resume");

		name = (EditText) findViewById(R.id.talentName);
		sex = (RadioGroup) findViewById(R.id.sex);
		age = (EditText) findViewById(R.id.age);
		education = (EditText) findViewById(R.id.education);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		experience = (EditText) findViewById(R.id.experience);

		TopBarUtil util = new TopBarUtil(false, 2, (TopBar) findViewById(R.id.topbar),
				getIntent().getStringExtra("modularName"), null, context,
				application.getTemplateId(), false, 1);
		util.showConfig();
		util.showButton3("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		if (resume != null) {
			name.setText(resume.getTalentName());
			sex.check(resume.getSex().equals("女") ? R.id.sex_female : R.id.sex_male);
			age.setText(resume.getAge() + "");
			education.setText(resume.getEducation());
			phone.setText(resume.getPhone());
			email.setText(resume.getEmail());
			experience.setText(resume.getExperience());
		}
	}

	/**
	 * 检查必填项后提交
	 */
	private void submit() {
		String a = age.getText().toString().trim();
		if (StrUtil.isEmpty(name.getText().toString().trim())) {
			T.shortT(context, "请填写姓名");
		} else if (StrUtil.isEmpty(a) || Integer.parseInt(a) <= 0) {
			T.shortT(context, "请填写年龄");
		} else if (StrUtil.isEmpty(education.getText().toString().trim())) {
			T.shortT(context, "请填写学历");
		} else if (StrUtil.isEmpty(phone.getText().toString().trim())) {
			T.shortT(context, "请填写联系电话");
		} else {
			save(Integer.parseInt(a));
		}
	}

	private void save(int a) {
		Resume r = resume == null ? new Resume() : resume;
		r.setTalentName(name.getText().toString().trim());
		r.setSex(sex.getCheckedRadioButtonId() == R.id.sex_female ? "女" : "男");
		r.setAge(a);
		r.setEducation(education.getText().toString().trim());
		r.setPhone(phone.getText().toString().trim());
		r.setEmail(email.getText().toString().trim());
		r.setExperience(experience.getText().toString().trim());

		pd = new LXProgressDialog(context, "正在提交");
		pd.show();
		String memberID = application.getMemberID() + "";
		RequestListener listener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				L.e("未知错误:" + e.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				// 成功返回{"resume":{...}}，失败为{"resume":"-1"}
				try {
					boolean ok = new JSONObject(result).optJSONObject("resume") != null;
					handler.sendEmptyMessage(ok ? 1001 : 1002);
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		};
		if (resume == null) {
			api.createResume(memberID, r, listener);
		} else {
			api.updateResume(memberID, r, listener);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 1001:
				// 简历列表收到后重新加载
				sendBroadcast(new Intent("com.valleren.action.opreatResumeAction"));
				T.shortT(context, "保存成功");
				AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
				finish();
				break;
			case 1002:
				T.shortT(context, "保存失败，请检查填写的内容");
				break;
			case 1003:
				T.shortT(context, getResources().getString(R.string.nonetwork));
				break;
			}
		}
	};
}
