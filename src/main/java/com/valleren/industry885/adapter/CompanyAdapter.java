/*
 * Binds enterprise rows: name, category, click count, logo, and an info line chosen by mode.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;

import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.EnterMember;

import java.util.ArrayList;

/**
 * 企业列表：标志、名称、主营类别、人气；mode 0 (黄页) 第三行为地址，mode 1 (分类、橱窗) 为经营范围
 */
public class CompanyAdapter extends BaseRowAdapter<EnterMember> {

	private int mode;

	public CompanyAdapter(Activity context, ArrayList<EnterMember> data, int rowNum, int mode) {
		// rowNum becomes the cap; getCount still limits it to the list size.
		super(context, data, R.layout.ind_company_item, rowNum);
		this.mode = mode;
	}

	@Override
	protected void bind(View row, EnterMember member) {
		text(row, R.id.name).setText(member.getName());
		text(row, R.id.cata).setText(StrUtil.SplitCommaStr(member.getGoodsCataCode(), 1));
		text(row, R.id.clicks).setText(context.getString(R.string.company_clicks,
				member.getClickCount()));
		// Only mode 0 shows the address; every other value shows the run scope.
		text(row, R.id.info).setText(mode == 0 ? member.getAddress() : member.getRunScope());
		image(row, R.id.logo, member.getLogo());
	}
}
