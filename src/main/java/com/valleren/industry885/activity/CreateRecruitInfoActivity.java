/*
 * A form that publishes a job posting or, when the "enterType" extra is "modify", edits the
 * RecruitingInfo passed in. Industry and zone are picked from lists fetched from the server.
 * loadList requests a list, turns each entry into a "code,name" string and posts it through the
 * base handler, and handleOther passes it to showList, whose dialog stores the chosen string.
 * Salary is picked from the fixed salary_str labels and kept as an index into salaryCataCode.
 * submit validates the form and save sends a create or modify request. On success a broadcast
 * carries a RecruitInfo built from the texts on screen.
 */
package com.valleren.industry885.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.R;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.RecruitInfo;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.model.ZoneInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布招聘；enterType为"modify"时修改recruitingInfo
 */
public class CreateRecruitInfoActivity extends SubmitFormActivity {

	/** 薪资：第i项的代码，与salary_str同序 */
	public static SparseIntArray salaryCataCode = new SparseIntArray();
	/**
	 * The order of these labels fixes their codes, so inserting a label in the middle changes the
	 * code of every later label.
	 */
	public static String[] salary_str = { "面议", "3000元以下", "3000-5000元", "5000-8000元",
			"8000元以上" };

	static {
		// Maps index i to code i+1 (0→1 for "面议", 2→3 for "3000-5000元", 4→5); because the keys are
		// 0..4 in order, valueAt(i) gives the code for label i.
		for (int i = 0; i < salary_str.length; i++) {
			salaryCataCode.put(i, i + 1);
		}
	}

	private TextView industry, zone, salary;
	private EditText needNum, position, jobRequire, linkMan, linkTel, linkEmail;
	private RecruitingInfo info; // 修改的招聘，发布时为null
	/**
	 * Both codes stay empty until a choice is made, and submit rejects them while empty.
	 */
	private String catalogueCode = ""; // 行业"code,name"
	private String zoneCode = ""; // 地区"code,name"
	/**
	 * Index into salary_str and salaryCataCode; the default 0 shows "面议".
	 */
	private int salaryIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_recruit);
		// Any other enterType, or none, leaves info null, so the form publishes a new posting.
		if ("modify".equals(getIntent().getStringExtra("enterType"))) {
			info = (RecruitingInfo) getIntent().getSerializableExtra("recruitingInfo");
		}

		industry = (TextView) findViewById(R.id.industry);
		zone = (TextView) findViewById(R.id.zone);
		salary = (TextView) findViewById(R.id.salary);
		needNum = (EditText) findViewById(R.id.needNum);
		position = (EditText) findViewById(R.id.position);
		jobRequire = (EditText) findViewById(R.id.jobRequire);
		linkMan = (EditText) findViewById(R.id.linkMan);
		linkTel = (EditText) findViewById(R.id.linkTel);
		linkEmail = (EditText) findViewById(R.id.linkEmail);
		industry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadList(1);
			}
		});
		zone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadList(2);
			}
		});
		salary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("选择薪资")
						.setItems(salary_str, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								salaryIndex = which;
								salary.setText(salary_str[which]);
							}
						}).show();
			}
		});

		showTopBar(2, info == null ? "发布招聘" : "修改招聘", 1, "提交");

		if (info != null) {
			catalogueCode = info.getCatalogueCode();
			// Shows the part at index 1 of the comma-separated value, the name in "code,name".
			industry.setText(StrUtil.SplitCommaStr(catalogueCode, 1));
			zoneCode = info.getZoneCode();
			zone.setText(StrUtil.SplitCommaStr(zoneCode, 1));
			needNum.setText(info.getNeedNumber() + "");
			position.setText(info.getPositionCode());
			try {
				// Reverse lookup from stored code to index: salary "3" gives indexOfValue(3) = 2,
				// "3000-5000元". A code not in the table gives -1, which Math.max turns into 0. A
				// non-numeric salary throws NumberFormatException and leaves the index at 0.
				salaryIndex = Math.max(0,
						salaryCataCode.indexOfValue(Integer.parseInt(info.getSalary())));
			} catch (NumberFormatException e) {
			}
			jobRequire.setText(info.getJobRequire());
			linkMan.setText(info.getLinkMan());
			linkTel.setText(info.getLinkTel());
			linkEmail.setText(info.getLinkEmail());
		}
		// Runs in both modes, so the salary field always shows a label.
		salary.setText(salary_str[salaryIndex]);
	}

	/**
	 * 取行业（what 1）或地区（what 2）列表，取到后弹出选择
	 */
	private void loadList(final int what) {
		// pd is the base class's progress dialog field; this method shows it and does not dismiss
		// it.
		pd = new LXProgressDialog(context, "正在加载…");
		pd.show();
		RequestListener listener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				// 每项为"code,name"
				ArrayList<String> items = new ArrayList<String>();
				try {
					// Industries are read from "memberCataList" and zones from "zone". A missing
					// key gives a null array, the loop adds nothing, and an empty list is posted.
					JSONArray array = new JSONObject(result).optJSONArray(what == 1
							? "memberCataList" : "zone");
					for (int i = 0; array != null && i < array.length(); i++) {
						if (what == 1) {
							GoodsCata c = new GoodsCata(array.optJSONObject(i));
							items.add(c.getCataCode() + "," + c.getCataName());
						} else {
							ZoneInfo z = new ZoneInfo(array.optJSONObject(i));
							items.add(z.getZoneCode() + "," + z.getZoneName());
						}
					}
					// The message's what is 1 or 2 and its obj is the list, which is how
					// handleOther tells the industry list from the zone list.
					handler.sendMessage(handler.obtainMessage(what, items));
				} catch (Exception e) {
					L.e(e.toString());
					// A parse failure posts 1003, the same message the request errors post.
					handler.sendEmptyMessage(1003);
				}
			}
		};
		if (what == 1) {
			api.getMemberCatas(listener);
		} else {
			api.getSysZone(listener);
		}
	}

	private void showList(final int what, final ArrayList<String> items) {
		// names holds only the display part, in the same order as items, so the dialog index
		// "which" maps back to the full string.
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = StrUtil.SplitCommaStr(items.get(i), 1);
		}
		new AlertDialog.Builder(context).setTitle(what == 1 ? "选择行业" : "选择地区")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The whole "code,name" string is kept, not just the code.
						String item = items.get(which);
						if (what == 1) {
							catalogueCode = item;
							industry.setText(StrUtil.SplitCommaStr(item, 1));
						} else {
							zoneCode = item;
							zone.setText(StrUtil.SplitCommaStr(item, 1));
						}
					}
				}).show();
	}

	@Override
	protected void submit() {
		String number = needNum.getText().toString().trim();
		// Industry, zone, a positive head count, position, contact and phone are required; job
		// requirements and email may be empty.
		if (StrUtil.isEmpty(catalogueCode)) {
			T.shortT(context, "请选择行业");
		} else if (StrUtil.isEmpty(zoneCode)) {
			T.shortT(context, "请选择地区");
		} else if (StrUtil.isEmpty(number) || Integer.parseInt(number) <= 0) {
			T.shortT(context, "请填写招聘人数");
		} else if (StrUtil.isEmpty(position.getText().toString().trim())) {
			T.shortT(context, "请填写职位");
		} else if (StrUtil.isEmpty(linkMan.getText().toString().trim())) {
			T.shortT(context, "请填写联系人");
		} else if (StrUtil.isEmpty(linkTel.getText().toString().trim())) {
			T.shortT(context, "请填写联系电话");
		} else {
			save(Integer.parseInt(number));
		}
	}

	private void save(int number) {
		// When modifying, the loaded info object is changed in place before it is sent.
		RecruitingInfo r = info == null ? new RecruitingInfo() : info;
		r.setCatalogueCode(catalogueCode);
		r.setZoneCode(zoneCode);
		r.setNeedNumber(number);
		r.setPositionCode(position.getText().toString().trim());
		// Sends the code, not the label: salaryIndex 3 ("5000-8000元") is sent as "4".
		r.setSalary(salaryCataCode.valueAt(salaryIndex) + "");
		r.setJobRequire(jobRequire.getText().toString().trim());
		r.setLinkMan(linkMan.getText().toString().trim());
		r.setLinkTel(linkTel.getText().toString().trim());
		r.setLinkEmail(linkEmail.getText().toString().trim());

		RequestListener listener = submitting("recruitingInfo");
		String memberID = application.getMemberID() + "";
		if (info == null) {
			api.createRecruit(memberID, r, listener);
		} else {
			api.modifyRecruit(memberID, r, listener);
		}
	}

	/** 随广播传给详细页显示的文字 */
	private RecruitInfo getRecruitInfo() {
		// Unlike save, this carries the texts shown on screen: industry and zone names and the
		// salary label rather than its code.
		RecruitInfo r = new RecruitInfo();
		r.setIndustry(industry.getText().toString());
		r.setZoon(zone.getText().toString());
		r.setNeedNum(needNum.getText().toString().trim());
		r.setPosition(position.getText().toString().trim());
		r.setSalary(salary_str[salaryIndex]);
		r.setJobRequire(jobRequire.getText().toString().trim());
		r.setLinkMan(linkMan.getText().toString().trim());
		r.setPhone(linkTel.getText().toString().trim());
		r.setEmail(linkEmail.getText().toString().trim());
		return r;
	}

	@Override
	protected Intent savedIntent(Object saved) {
		Intent intent = new Intent("com.valleren.action.createrecruitAction");
		intent.putExtra("recruitInfo", getRecruitInfo());
		return intent;
	}

	@Override
	protected String savedText() {
		return info == null ? "发布成功" : "修改成功";
	}

	/** 行业、地区列表取到后弹出选择 */
	@SuppressWarnings("unchecked")
	@Override
	protected void handleOther(Message msg) {
		showList(msg.what, (ArrayList<String>) msg.obj);
	}
}
