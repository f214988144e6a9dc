/*
 * Binds three kinds of row into one layout, chosen by runtime type. Resume items show name,
 * details and phone. DeliverResume and RecruitingInfo items show position, head count, company,
 * zone and a dated prefix.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;
import android.view.View;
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
public class ResumeAdapter extends BaseRowAdapter<Object> {

	public ResumeAdapter(Activity context, ArrayList<Object> data, int rowNum) {
		// The cap is fixed at construction as min(size, rowNum).
		super(context, data, R.layout.ind_job_item, Math.min(data.size(), rowNum));
	}

	@Override
	protected void bind(View row, Object item) {
		TextView title = text(row, R.id.item_title);
		TextView info = text(row, R.id.item_info);
		TextView time = text(row, R.id.item_time);
		// Any item that is neither a Resume nor a DeliverResume must be a RecruitingInfo, or the
		// cast throws.
		if (item instanceof Resume) {
			// 简历：姓名，性别 年龄 学历，电话
			Resume r = (Resume) item;
			title.setText(r.getTalentName());
			// For example, sex "F", age 25 and education "BA" give "F  25岁  BA".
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
	}
}
