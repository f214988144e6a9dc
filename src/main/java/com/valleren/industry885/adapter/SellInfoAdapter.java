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
import com.valleren.industry885.model.Goods;

import java.util.ArrayList;

/**
 * 供应信息列表：缩略图、名称、价格、简介
 */
public class SellInfoAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<Goods> data;
	private int count; // 显示的条数，不超过数据条数
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SellInfoAdapter(Activity context, ArrayList<Goods> data, int rowNum) {
		this.context = context;
		this.data = data;
		this.count = rowNum;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(ArrayList<Goods> data) {
		this.data = data;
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
			convertView = context.getLayoutInflater().inflate(R.layout.ind_sell_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.brief = (TextView) convertView.findViewById(R.id.brief);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = data.get(position);
		holder.name.setText(goods.getGoodsName());
		holder.price.setText("￥" + goods.getGoodsPrice());
		holder.brief.setText(goods.getGoodsBrief());
		imageLoader.displayImage(StrUtil.formatUrlHasHttp(goods.getGoodsThumb()), holder.image,
				IndustryApplication.getInstance().getOptions());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name, price, brief;
	}
}
