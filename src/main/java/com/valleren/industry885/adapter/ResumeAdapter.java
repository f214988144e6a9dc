package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.model.DeliverResume;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.model.Resume;

import java.util.ArrayList;

/**
 * 简历、投递记录、招聘信息的列表；count为显示的条数
 */
public class ResumeAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Object> data;
	private int count;

	public ResumeAdapter(Activity context, ArrayList<Object> data, int rowNum) {
		this.context = context;
		this.data = data;
		count = data.size() > rowNum ? rowNum : data.size();
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(ArrayList<Object> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return count;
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
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.ind_job_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.item_title);
		TextView info = (TextView) convertView.findViewById(R.id.item_info);
		TextView time = (TextView) convertView.findViewById(R.id.item_time);
		Object item = data.get(position);
		if (item instanceof Resume) {
			// 简历：姓名，性别 年龄 学历，电话
			Resume r = (Resume) item;
			title.setText(r.getTalentName());
			info.setText(r.getSex() + "  " + r.getAge() + "岁  " + r.getEducation());
			time.setText(r.getPhone());
		} else {
			// 投递记录显示所投的职位和投递日期
			RecruitingInfo r = item instanceof DeliverResume ? ((DeliverResume) item).getInfo()
					: (RecruitingInfo) item;
			title.setText(r.getPositionCode() + "  " + r.getNeedNumber() + "人");
			info.setText(r.getHiringCompany() + "  "
					+ StrUtil.SplitCommaStr(r.getZoneCode(), 1));
			time.setText((item instanceof DeliverResume ? "投递于 " : "发布于 ")
					+ DateUtil.parseDateFromStr(((RecruitingInfo) item).getCreateTime(), "-"));
		}
		return convertView;
	}
}
