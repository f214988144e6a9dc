/*
 * A form that publishes a supply (Goods) or edits the one passed in the "good" extra; a "buyInfo"
 * extra instead pre-fills a new supply from a purchase request. The category is handled by a
 * CataChooser bound to the cata TextView. The top bar's back item and type come from the
 * SupplyLayout.xml page config. submit checks the required fields and save sends the Goods through
 * createGoods or modifyGoods. parse turns the server's reply into a Goods, which savedIntent
 * broadcasts under a create or a modify action.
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
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CataChooser;

import org.json.JSONObject;

/**
 * @Description: 发布供应；带good时修改该供应，带buyInfo时按求购标题发布
 */
public class CreateSupplyInfo extends SubmitFormActivity {

	private EditText name, price, brief, desc, mobile, tel;
	private CataChooser chooser;
	private Goods good; // 修改时的供应，发布时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_supply);
		// A null good means a new supply; every create-or-modify choice below follows from it.
		good = (Goods) getIntent().getSerializableExtra("good");
		initView();
	}

	private void initView() {
		name = (EditText) findViewById(R.id.name);
		price = (EditText) findViewById(R.id.price);
		brief = (EditText) findViewById(R.id.brief);
		desc = (EditText) findViewById(R.id.desc);
		mobile = (EditText) findViewById(R.id.mobile);
		tel = (EditText) findViewById(R.id.tel);
		chooser = new CataChooser(context, api, (TextView) findViewById(R.id.cata));

		// The parsed config supplies the back item and bar type; only the title depends on the
		// mode.
		PageConfig config = new PageConfigParser(context, "layout/SupplyLayout.xml").parser();
		showTopBar(config.getNavi().getBackItem(), good == null ? "发布供应" : "修改供应",
				config.getNavi().getType(), "提交");

		BuyInfo buyInfo = (BuyInfo) getIntent().getSerializableExtra("buyInfo");
		// When both extras are present, the edited good wins and buyInfo is ignored.
		if (good != null) {
			name.setText(good.getGoodsName());
			price.setText(good.getGoodsPrice());
			brief.setText(good.getGoodsBrief());
			desc.setText(good.getGoodsDescStr());
			mobile.setText(good.getMobile());
			tel.setText(good.getTel());
			chooser.setCata(good.getCataCode(), good.getCataName());
		} else if (buyInfo != null) {
			// 针对求购供货：沿用求购的标题和分类
			name.setText(buyInfo.getSubject());
			chooser.setCata(buyInfo.getCataCode(), buyInfo.getCataName());
		}
	}

	@Override
	protected void submit() {
		// Name, price, category and mobile are required; brief, description and telephone may be
		// empty.
		if (StrUtil.isEmpty(name.getText().toString().trim())) {
			T.shortT(context, "请填写产品名称");
		} else if (StrUtil.isEmpty(price.getText().toString().trim())) {
			T.shortT(context, "请填写价格");
		} else if (StrUtil.isEmpty(chooser.getCataCode())) {
			T.shortT(context, "请选择分类");
		} else if (StrUtil.isEmpty(mobile.getText().toString().trim())) {
			T.shortT(context, "请填写手机号码");
		} else {
			save();
		}
	}

	private void save() {
		// When editing, the loaded good is changed in place, so fields not set below keep their
		// loaded values.
		Goods g = good == null ? new Goods() : good;
		g.setGoodsName(name.getText().toString().trim());
		g.setGoodsPrice(price.getText().toString().trim());
		g.setGoodsBrief(brief.getText().toString().trim());
		g.setGoodsDescStr(desc.getText().toString().trim());
		g.setCataCode(chooser.getCataCode());
		g.setMobile(mobile.getText().toString().trim());
		g.setTel(tel.getText().toString().trim());

		// "goods" is handed to the base class's submitting, which supplies the listener for the
		// create or modify call.
		RequestListener listener = submitting("goods");
		String memberID = application.getMemberID() + "";
		if (good == null) {
			api.createGoods(memberID, g, listener);
		} else {
			api.modifyGoods(memberID, g, listener);
		}
	}

	@Override
	protected Object parse(JSONObject object) {
		return new Goods(object);
	}

	@Override
	protected Intent savedIntent(Object saved) {
		Intent intent = new Intent(good == null ? "com.valleren.action.createsellInfoAction"
				: "com.valleren.action.modifySellInfoAction");
		// saved is the object returned by parse, so this cast holds while parse returns a Goods.
		intent.putExtra("good", (Goods) saved);
		return intent;
	}

	@Override
	protected String savedText() {
		return good == null ? "发布成功" : "修改成功";
	}
}
