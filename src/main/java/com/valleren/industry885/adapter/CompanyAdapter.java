package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.EnterMember;

import java.util.ArrayList;

/**
 * 企业列表：标志、名称、主营类别、人气；mode 0 (黄页) 第三行为地址，mode 1 (分类、橱窗) 为经营范围
 */
public class CompanyAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<EnterMember> data;
	private int count; // 显示的条数，不超过数据条数
	private int mode;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CompanyAdapter(Activity context, ArrayList<EnterMember> data, int rowNum, int mode) {
		this.context = context;
		this.data = data;
		this.count = rowNum;
		this.mode = mode;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return Math.min(count, data.size());
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.ind_company_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cata = (TextView) convertView.findViewById(R.id.cata);
			holder.clicks = (TextView) convertView.findViewById(R.id.clicks);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EnterMember member = data.get(position);
		holder.name.setText(member.getName());
		holder.cata.setText(StrUtil.SplitCommaStr(member.getGoodsCataCode(), 1));
		holder.clicks.setText(context.getString(R.string.company_clicks, member.getClickCount()));
		holder.info.setText(mode == 0 ? member.getAddress() : member.getRunScope());
		imageLoader.displayImage(StrUtil.formatUrlHasHttp(member.getLogo()), holder.logo,
				IndustryApplication.getInstance().getOptions());
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name, cata, clicks, info;
	}
}
