/*
 * Form for posting a new buy request or editing an existing one. The optional "buyInfo" extra sets
 * the mode, and that single choice drives the title, the API call, the broadcast action and the
 * success text. submit checks the fields in a fixed order, then save copies them into a BuyInfo
 * and sends it with a listener from submitting. parse, savedIntent and savedText supply
 * SubmitFormActivity with the parsed result, the broadcast intent and the toast text.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.industry885.R;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CataChooser;

import org.json.JSONObject;

/**
 * @Description: 修改求购；不带buyInfo时发布新求购
 */
public class ModifyBuyInfoActivity extends SubmitFormActivity {

	private EditText title, price, num, size, pack, contact, mobile, tel;
	private CataChooser chooser;
	/**
	 * Null means create mode; every create-or-modify choice in this class tests this field.
	 */
	private BuyInfo info; // 修改时的求购，发布时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_modify_buyinfo);
		// getSerializableExtra returns null when the extra is absent, which selects create mode.
		info = (BuyInfo) getIntent().getSerializableExtra("buyInfo");
		initView();
	}

	private void initView() {
		title = (EditText) findViewById(R.id.title);
		price = (EditText) findViewById(R.id.price);
		num = (EditText) findViewById(R.id.num);
		size = (EditText) findViewById(R.id.size);
		pack = (EditText) findViewById(R.id.pack);
		contact = (EditText) findViewById(R.id.contact);
		mobile = (EditText) findViewById(R.id.mobile);
		tel = (EditText) findViewById(R.id.tel);
		chooser = new CataChooser(context, api, (TextView) findViewById(R.id.cata));

		// The back item and navigation type for the top bar come from the DemandLayout.xml page
		// config.
		PageConfig config = new PageConfigParser(context, "layout/DemandLayout.xml").parser();
		showTopBar(config.getNavi().getBackItem(), info == null ? "发布求购" : "修改求购",
				config.getNavi().getType(), "提交");

		if (info != null) {
			title.setText(info.getSubject());
			price.setText(info.getGoodsPrice());
			// The quantity is numeric, so it is concatenated with "" to give text.
			num.setText(info.getGoodsNumber() + "");
			size.setText(info.getGoodsStandard());
			pack.setText(info.getPackList());
			contact.setText(info.getContact());
			mobile.setText(info.getMobile());
			tel.setText(info.getTel());
			chooser.setCata(info.getCataCode(), info.getCataName());
		}
	}

	@Override
	protected void submit() {
		// The checks run in order, and the first one that fails shows its toast and sends nothing.
		String number = num.getText().toString().trim();
		if (StrUtil.isEmpty(title.getText().toString().trim())) {
			T.shortT(context, "请填写求购标题");
		} else if (StrUtil.isEmpty(price.getText().toString().trim())) {
			T.shortT(context, "请填写价格");
		} else if (StrUtil.isEmpty(number) || Integer.parseInt(number) <= 0) {
			T.shortT(context, "请填写求购数量");
		} else if (StrUtil.isEmpty(chooser.getCataCode())) {
			T.shortT(context, "请选择分类");
		} else if (StrUtil.isEmpty(contact.getText().toString().trim())) {
			T.shortT(context, "请填写联系人");
		} else if (StrUtil.isEmpty(mobile.getText().toString().trim())) {
			T.shortT(context, "请填写手机号码");
		} else {
			save(Integer.parseInt(number));
		}
	}

	private void save(int number) {
		// In edit mode the object from the intent is changed in place, so fields this form does
		// not touch keep their values.
		BuyInfo b = info == null ? new BuyInfo() : info;
		b.setSubject(title.getText().toString().trim());
		b.setGoodsPrice(price.getText().toString().trim());
		b.setGoodsNumber(number);
		b.setGoodsStandard(size.getText().toString().trim());
		b.setPackList(pack.getText().toString().trim());
		b.setCataCode(chooser.getCataCode());
		b.setContact(contact.getText().toString().trim());
		b.setMobile(mobile.getText().toString().trim());
		b.setTel(tel.getText().toString().trim());

		// The shared listener comes from the base class with the key "buyInfo", and both the
		// create and the modify call use it.
		RequestListener listener = submitting("buyInfo");
		String memberID = application.getMemberID() + "";
		if (info == null) {
			api.createBuyInfo(memberID, b, listener);
		} else {
			api.modifyBuyInfo(memberID, b, listener);
		}
	}

	@Override
	protected Object parse(JSONObject object) {
		return new BuyInfo(object);
	}

	@Override
	protected Intent savedIntent(Object saved) {
		// Separate actions for create and modify let receivers tell a new buy request from an
		// edited one.
		Intent intent = new Intent(info == null ? "com.valleren.action.createbuysellAction"
				: "com.valleren.action.modifybuysellAction");
		intent.putExtra("buyInfo", (BuyInfo) saved);
		return intent;
	}

	@Override
	protected String savedText() {
		return info == null ? "发布成功" : "修改成功";
	}
}
