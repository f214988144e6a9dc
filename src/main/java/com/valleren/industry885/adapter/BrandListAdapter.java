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
import com.valleren.industry885.model.GoodsOrMember;

import java.util.ArrayList;

/**
 * 品牌详情列表：showType "0" 一行为企业（标志、名称），否则为商品（缩略图、名称、价格、简介）
 */
public class BrandListAdapter extends BaseAdapter {
	private ArrayList<GoodsOrMember> data;
	private Activity context;

	public BrandListAdapter(ArrayList<GoodsOrMember> data, Activity context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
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
			convertView = context.getLayoutInflater().inflate(R.layout.ind_brand_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.brief = (TextView) convertView.findViewById(R.id.brief);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsOrMember item = data.get(position);
		String image;
		if (item.getShowType().equals("0")) {// 企业
			holder.name.setText(item.getName());
			holder.price.setVisibility(View.GONE);
			holder.brief.setVisibility(View.GONE);
			image = item.getLogo();
		} else {// 商品
			holder.name.setText(item.getGoodsName());
			holder.price.setText(context.getString(R.string.brand_price, item.getGoodsPrice()));
			holder.brief.setText(item.getGoodsBrief());
			holder.price.setVisibility(View.VISIBLE);
			holder.brief.setVisibility(View.VISIBLE);
			image = item.getGoodsThumb();
		}
		ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(image), holder.image,
				IndustryApplication.getInstance().getOptions());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name, price, brief;
	}
}
