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
 * 商品列表（企业产品）：缩略图、名称、价格、简介。列表一次给全，不分页
 */
public class CollectAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<Goods> data;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/** kind 1为商品；rowNum为每页条数，这里不分页 */
	public CollectAdapter(Activity context, ArrayList<Goods> data, int kind, int rowNum) {
		this.context = context;
		this.data = data;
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
