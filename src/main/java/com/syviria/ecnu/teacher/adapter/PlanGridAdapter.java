/*
 * Binds a list of TeachingPlan entries to rows that show a name and a type icon. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, then picks an icon from the
 * lowercased text after the last dot of the plan name. When mComefrom equals "Tacheaching_plan",
 * the plan type decides the treatment: type 1 goes through the extension check, and type 2 gets
 * the link icon with the raw name. Otherwise every entry goes through the extension check, and
 * names starting with "http" are shown unchanged.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.TeachingPlan;

import java.util.List;

public class PlanGridAdapter extends BaseAdapter{

	private List<TeachingPlan> list;
	private Context context;
	/**
	 * Set only by the three-argument constructor; when it is null or differs from
	 * "Tacheaching_plan", getView treats every entry as a file name.
	 */
	private String mComefrom;
	public PlanGridAdapter(List<TeachingPlan> list,Context context){
		this.list = list;
		this.context = context;
	}
	
	public PlanGridAdapter(List<TeachingPlan> list,Context context, String comeFrom){
		this.list = list;
		this.context = context;
		this.mComefrom = comeFrom;
	}
	@Override
	public int getCount() {
		// The row count comes straight from the list, so the list must be non-null here even
		// though getView checks it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the two child views so a recycled row skips repeated findViewById lookups.
	 */
	private class ViewHolder {
		private TextView teachingPlanName;
		private ImageView documentTypeImageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_teaching_plan_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.teachingPlanName = (TextView) convertView.findViewById(R.id.tv_teaching_plan_);
			viewHolder.documentTypeImageView = (ImageView) convertView.findViewById(R.id.iv_teaching_plan);
			// Storing the holder in the tag is what lets the else branch recover it when the row
			// is recycled.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null && list.size() > 0){
			TeachingPlan tp = list.get(position);
			String planName = tp.getPlanName();
			// In the "Tacheaching_plan" branch only types 1 and 2 are handled; any other type
			// leaves both views as the recycled row last set them.
			int planType =	tp.getPlanType();
			if(!TextUtils.isEmpty(mComefrom) && mComefrom.equals("Tacheaching_plan")){
				// 1文件
				if (planType == 1) {
					// 文件名后缀
					int dotIndex = planName.lastIndexOf(".");
					// With no dot, the index moves to the end, so the extension is empty and the
					// base is the whole name; for example "notes" gives base "notes" and extension
					// "", and no icon matches unless the name starts with "http".
					if (dotIndex < 0) {
						dotIndex = planName.length();
					}
					String extension = planName.substring(dotIndex)
							.toLowerCase();
					// 设置显示各种格式的图片
					if (extension.endsWith(".doc") || extension.endsWith(".docx")
							|| extension.endsWith(".xlsx") || extension.endsWith(".xls")) {
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_image));			
					} else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")) {
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ppt_image));			
					} else if (extension.endsWith(".jpg") || extension.endsWith(".png")
							|| extension.endsWith(".jpeg")) {
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.jpg_image));			
					} else if (extension.endsWith(".mp4") || extension.endsWith(".avi")
							|| extension.endsWith(".wmv") || extension.endsWith(".rm")
							|| extension.endsWith(".flv")) {
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_image));
					} else if(planName.startsWith("https") || planName.startsWith("http")){
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.link_image));
					} else if(extension.endsWith(".mp3")){
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_image));
					} else {
						// Clearing the icon keeps a recycled row from showing the previous entry's
						// icon.
						viewHolder.documentTypeImageView.setImageDrawable(null);
					}
					// The shown name keeps the original base with a lowercased extension:
					// "Lesson.DOCX" shows as "Lesson.docx".
					String baseName = planName.substring(0, dotIndex);
					viewHolder.teachingPlanName.setText(baseName + extension);
				} else if(planType == 2) {
					// 链接
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.link_image));			
					viewHolder.teachingPlanName.setText(planName);
				}
			}else{
				// 文件名后缀
				int dotIndex = planName.lastIndexOf(".");
				if (dotIndex < 0) {
					dotIndex = planName.length();
				}
				String extension = planName.substring(dotIndex)
						.toLowerCase();
				// 设置显示各种格式的图片
				if (extension.endsWith(".doc") || extension.endsWith(".docx")
						|| extension.endsWith(".xlsx") || extension.endsWith(".xls")) {
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_image));			
				} else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")) {
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ppt_image));			
				} else if (extension.endsWith(".jpg") || extension.endsWith(".png")
						|| extension.endsWith(".jpeg")) {
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.jpg_image));			
				} else if (extension.endsWith(".mp4") || extension.endsWith(".avi")
						|| extension.endsWith(".wmv") || extension.endsWith(".rm")
						|| extension.endsWith(".flv")) {
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_image));
				} else if(planName.startsWith("https") || planName.startsWith("http")){
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.link_image));
				} else if(extension.endsWith(".mp3")){
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_image));
				} else {
					viewHolder.documentTypeImageView.setImageDrawable(null);
				}
				String baseName = planName.substring(0, dotIndex);
				viewHolder.teachingPlanName.setText(baseName + extension);
				
				if(planName.startsWith("https") || planName.startsWith("http")){
					viewHolder.teachingPlanName.setText(planName);
				}
			}
		}
		
		return convertView;
	}

}
