/*
 * RecyclerView adapter that shows CustomBitmap thumbnails loaded with Glide. Every thumbnail is
 * given one fixed width, computed so it keeps the marker's aspect ratio at the hsv_photos_height
 * height. One position is highlighted green with white text. A tap records its position as
 * selected and reports it to the OnItemClickListener. setCurrentSelectedPosition sets the
 * selection from outside and rebinds all items.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.CustomBitmap;
import com.syviria.ecnu.teacher.model.Size;
import com.syviria.ecnu.teacher.util.XMLParse;

import java.util.List;

public class MarkerThumbnailAdapter extends RecyclerView.Adapter<MarkerThumbnailAdapter.ItemViewHoler> {
	private Context context;
	private List<CustomBitmap> customBitmaps;
	private int colorGray;
	private int colorWhite;
	/**
	 * Defaults to 0, so the first item is highlighted until another position is set.
	 */
	private int currentSelectedPosition;
	
	private int photoHeight;
	/**
	 * Stays 0 when no usable marker size is available.
	 */
	private int width;
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	private OnItemClickListener onItemClickListener;
	public MarkerThumbnailAdapter(Context context,List<CustomBitmap> customBitmaps) {
		this.context = context;
		this.customBitmaps = customBitmaps;
		
		colorGray = 	context.getResources().getColor(R.color.gray);
		colorWhite = context.getResources().getColor(R.color.white);
		
		// 获取HorizontalScrollView相关控件尺寸
		photoHeight = (int) context.getResources().getDimension(R.dimen.hsv_photos_height);
		
		// The thumbnail width scales the marker width by the ratio of photo height to marker
		// height. For example, a 120 px height with a 640×480 marker gives scale 0.25 and width
		// 160. A null size or zero height returns early, which avoids dividing by zero.
		Size size = XMLParse.getInstance().getMarkerSize();
		if(size==null||size.getHeight()==0)
			return;
		float scale = (float)photoHeight/size.getHeight();
		width = (int) (size.getWidth()*scale);
	}
	@Override
	public ItemViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
		// 加载HorizontalScrollView的item的视图
		View inflate = LayoutInflater.from(context).inflate(R.layout.offline_photo_item, parent, false);
		return new ItemViewHoler(inflate);
	}

	@Override
	public int getItemCount() {
		return customBitmaps.size();
	}

	@Override
	public void onBindViewHolder(ItemViewHoler holder, int position) {
		final CustomBitmap customBitmap = customBitmaps.get(position);
		// Glide loads the marker path asynchronously into the thumbnail view.
		Glide.with(context).load(customBitmap.getMarkerPath()).into(holder.thumbnailImag);
		// 如果添加页则设置为适应视图，否则设置为铺满视图
		if (customBitmap.isAddPage()) {
			holder.thumbnailImag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else {
			holder.thumbnailImag.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// 设置选中条目指示文本
		
		holder.indicatorView.setText(customBitmap.getName());
		// 设置当前选中条目显示绿色背景
		if (currentSelectedPosition == position) {
			holder.indicatorView.setBackgroundResource(R.color.green);
			holder.indicatorView.setTextColor(colorWhite);
		} else {
			holder.indicatorView.setBackgroundResource(R.drawable.translucent_background);
			holder.indicatorView.setTextColor(colorGray);
		}
		
	}
	/**
	 * The fixed width is applied once per holder, when it is created, using the width computed in
	 * the adapter's constructor. The image's layout params must be FrameLayout params, or the cast
	 * fails.
	 */
	public class ItemViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener{
		public ImageView thumbnailImag;
		private TextView indicatorView;
		public ItemViewHoler(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			thumbnailImag = (ImageView)itemView.findViewById(R.id.iv_photo_content);
			indicatorView = (TextView)itemView.findViewById(R.id.tv_photo_selected);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbnailImag.getLayoutParams();
			lp.width = width;
			thumbnailImag.setLayoutParams(lp);
		}
		@Override
		public void onClick(View view) {
			// The selection is recorded only when a listener is set. No notify call is made here,
			// so highlights change on the next bind, or when the caller calls
			// setCurrentSelectedPosition.
			if(onItemClickListener!=null){
				int currentPosition = getAdapterPosition();
				currentSelectedPosition = currentPosition;
				onItemClickListener.onItemClick(currentPosition);
			}
		}
		
	}
	public interface OnItemClickListener{
		void onItemClick(int position);
	}
	/**
	 * notifyDataSetChanged rebinds every item, so both the old and the new highlight are redrawn.
	 */
	public void setCurrentSelectedPosition(int currentSelectedPosition){
		this.currentSelectedPosition = currentSelectedPosition;
		notifyDataSetChanged();
		
	}
}
