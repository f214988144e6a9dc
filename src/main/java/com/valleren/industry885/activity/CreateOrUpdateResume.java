/*
 * A form that enters a resume and sends it to the server, either as a new resume or as an update
 * of the one passed in the "resume" extra. onCreate finds the fields and, when editing, fills them
 * from that resume. submit() checks the required fields in order and only then calls save().
 * save() copies the fields into a Resume and calls the create or update API with the listener from
 * submitting("resume"). The last three overrides give the success broadcast and the result texts.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Resume;

/**
 * 添加简历；带resume时修改该简历
 */
public class CreateOrUpdateResume extends SubmitFormActivity {

	private EditText name, age, education, phone, email, experience;
	private RadioGroup sex;
	private Resume resume; // 修改的简历，添加时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_resume);
		resume = (Resume) getIntent().getSerializableExtra("resume");

		name = (EditText) findViewById(R.id.talentName);
		sex = (RadioGroup) findViewById(R.id.sex);
		age = (EditText) findViewById(R.id.age);
		education = (EditText) findViewById(R.id.education);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		experience = (EditText) findViewById(R.id.experience);

		showTopBar(2, getIntent().getStringExtra("modularName"), 1, "保存");

		if (resume != null) {
			name.setText(resume.getTalentName());
			// Any stored sex other than "女" checks the male button.
			sex.check(resume.getSex().equals("女") ? R.id.sex_female : R.id.sex_male);
			// Appending "" turns the int age into text for the EditText.
			age.setText(resume.getAge() + "");
			education.setText(resume.getEducation());
			phone.setText(resume.getPhone());
			email.setText(resume.getEmail());
			experience.setText(resume.getExperience());
		}
	}

	@Override
	protected void submit() {
		// Checks stop at the first failing field and show its toast; email and experience are
		// never checked and may be empty.
		String ageText = age.getText().toString().trim();
		if (StrUtil.isEmpty(name.getText().toString().trim())) {
			T.shortT(context, "请填写姓名");
		} else if (StrUtil.isEmpty(ageText) || Integer.parseInt(ageText) <= 0) {
			T.shortT(context, "请填写年龄");
		} else if (StrUtil.isEmpty(education.getText().toString().trim())) {
			T.shortT(context, "请填写学历");
		} else if (StrUtil.isEmpty(phone.getText().toString().trim())) {
			T.shortT(context, "请填写联系电话");
		} else {
			save(Integer.parseInt(ageText));
		}
	}

	private void save(int years) {
		// When editing, the resume from the intent is changed in place, so any field not set below
		// keeps its loaded value in the update.
		Resume r = resume == null ? new Resume() : resume;
		r.setTalentName(name.getText().toString().trim());
		// With no button checked, getCheckedRadioButtonId returns -1, so the sex saved is "男".
		r.setSex(sex.getCheckedRadioButtonId() == R.id.sex_female ? "女" : "男");
		r.setAge(years);
		r.setEducation(education.getText().toString().trim());
		r.setPhone(phone.getText().toString().trim());
		r.setEmail(email.getText().toString().trim());
		r.setExperience(experience.getText().toString().trim());

		RequestListener listener = submitting("resume");
		String memberID = application.getMemberID() + "";
		// resume being null is what separates the create request from the update request.
		if (resume == null) {
			api.createResume(memberID, r, listener);
		} else {
			api.updateResume(memberID, r, listener);
		}
	}

	@Override
	protected Intent savedIntent(Object saved) {
		// 简历列表收到后重新加载
		return new Intent("com.valleren.action.opreatResumeAction");
	}

	@Override
	protected String savedText() {
		return "保存成功";
	}

	@Override
	protected String failedText() {
		return "保存失败，请检查填写的内容";
	}
}
