/*
 * Backs an expandable list: group i shows the string GroupData.get(i), and its children are the
 * Tem entries in ChildrenData.get(i). The two lists are parallel by index, so ChildrenData needs
 * an inner list for every group. Group rows show a title and an open or close icon that follows
 * the expansion state. Child rows show the template title and notice. Row views are recycled
 * through holders kept in their tags.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.Tem;

import java.util.List;

/**
 * 教师版模板库二级可伸缩列表适配器
 */
public class MasterplateAdapter extends BaseExpandableListAdapter {
	
	private Context mContext = null;
	private List<String> GroupData;
	private List<List<Tem>> ChildrenData;
	
	public MasterplateAdapter(Context mContext, List<String> Data,List<List<Tem>> itemdetailData){
		this.mContext = mContext;
		GroupData = Data;
		ChildrenData = itemdetailData;
	}
	
	/**
	 * Builds a black TextView with a height of 64 px, a left padding of 36 px and 20 sp text. The
	 * layout params and the padding are in pixels; setTextSize defaults to sp.
	 */
	TextView getTextView(){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,64);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(36, 0, 0, 0);
		textView.setTextSize(20);
		textView.setTextColor(Color.BLACK);
		return textView;
	}
	
	@Override
	public int getGroupCount() {
		return GroupData.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if ChildrenData has no inner list at groupPosition.
		return ChildrenData.get(groupPosition).size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return GroupData.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ChildrenData.get(groupPosition).get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are group positions.
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, so they repeat across groups; for example,
		// every group's first child has id 0.
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		ParentViewHolder parentViewHolder = null;
		// A group view is inflated only when none is recycled. Its title and indicator views are
		// cached in a ParentViewHolder.
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mas_parent_item, null);
			parentViewHolder.TitleView = (TextView) convertView.findViewById(R.id.tv_fam_tea_title);
			parentViewHolder.indicatorImgView = (ImageView) convertView.findViewById(R.id.img_famous_indicator);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
		
		parentViewHolder.TitleView.setText(GroupData.get(groupPosition));
		
		// The indicator follows isExpanded on every bind, so a recycled group view never keeps
		// another group's icon.
		if(isExpanded){
			parentViewHolder.indicatorImgView.setBackgroundResource(R.drawable.icon_open);
		}else {
			parentViewHolder.indicatorImgView.setBackgroundResource(R.drawable.icon_close);
		}
		return convertView;
	}
	
	@Override	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		// A child view is inflated only when none is recycled. Its title and notice views are
		// cached in a ChildViewHolder.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mas_child_item, null);
			childViewHolder.sonTitleView = (TextView) convertView.findViewById(R.id.tv_mas_content);
			childViewHolder.noticeView = (TextView) convertView.findViewById(R.id.tv_mas_notice);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// A null Tem skips both setText calls, so the row keeps whatever text its recycled view
		// last showed.
		if(ChildrenData.get(groupPosition).get(childPosition)!=null) {
			childViewHolder.sonTitleView.setText(ChildrenData.get(groupPosition).get(childPosition).getTmpTitle());
			childViewHolder.noticeView.setText(ChildrenData.get(groupPosition).get(childPosition).getTmpNotice());
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}
	
	private class ParentViewHolder{
		
		private TextView TitleView;
		
		private ImageView indicatorImgView;
		
	}
	
	private class ChildViewHolder{
		
		private TextView sonTitleView;
		
		private TextView noticeView;
		
	}
	
}
