/*
 * Shows a list of BaseAction entries as rows with a type icon and the action's show ID, using the
 * same row layout and view IDs as the teaching plan list. getView recycles rows through a
 * ViewHolder in the view tag and chooses the icon from the lowercased extension of the action's
 * absolute path. It falls back to a link icon for website actions or for paths that start with
 * "http".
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
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.BaseAction;

import java.util.List;

public class TrainningGridAdapter extends BaseAdapter{

	private List<BaseAction> list;
	private Context context;
	public TrainningGridAdapter(List<BaseAction> list,Context context){
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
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

	private class ViewHolder{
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
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 设置文档图标
		if(list != null && list.size() > 0){
			BaseAction act = list.get(position);
			String str = act.getAbsolutePath();
			// The icon is cleared first, so a path that matches no rule, or a non-website action
			// with an empty path, ends with no icon instead of a recycled row's old one.
			viewHolder.documentTypeImageView.setImageDrawable(null);
			if(!TextUtils.isEmpty(str)){
				// The extension is everything from the last dot, lowercased, so "Report.DOCX"
				// gives ".docx".
				String extension = str.substring(str.lastIndexOf(".")).toLowerCase();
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
				} else if(extension.endsWith(".mp3")){
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_image));
				} else {
					// The website check sits in the final else, so a website action whose path
					// ends in a known extension gets that extension's icon instead of the link
					// icon.
					if(act.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE 
							|| str.startsWith("https") || str.startsWith("http")){
						viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.link_image));
					}
				}
			}else{
				if(act.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE ){
					viewHolder.documentTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.link_image));
				}
			}
			// The label comes from getShowID for every entry, whether or not an icon was set.
			viewHolder.teachingPlanName.setText(act.getShowID());
		}
		return convertView;
	}

}
