/*
 * Binds image paths to grid cells through a reusable Holder. It reads the checked state for each
 * position from the caller's list and reports taps back to the caller with that Holder and
 * position. The adapter itself never changes the checked state.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.ImgCallBack;
import com.syviria.ecnu.teacher.model.Util;

import java.util.List;

/**
 * 选图页（ImgsActivity）一个文件夹里的图片网格：缩略图加右上角勾选框。
 * 勾选状态由调用者的 checkedList 给出（与图片同下标），点击格子交给 OnItemClickListener。
 */
public class ImgsAdapter extends BaseAdapter {

	/**
	 * Receives the cell's Holder so the caller can swap the check image in place; the position
	 * indexes both the path list and the checked list.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Holder holder, int position);
	}

	/**
	 * Public fields let the click listener reach the cell's views.
	 */
	public static class Holder {
		public ImageView imageView;
		public ImageView checkImageView;
	}

	private Context mContext = null;
	private List<String> mList = null;
	private OnItemClickListener mOnItemClickListener = null;
	/**
	 * Read by position only; the adapter never writes it, so the caller keeps it in step with the
	 * checks it shows.
	 */
	private List<Boolean> mCheckedList = null;
	private Util mUtil = null;

	public ImgsAdapter(Context context, List<String> list, OnItemClickListener listener,
			List<Boolean> checkedList) {
		mContext = context;
		mList = list;
		mOnItemClickListener = listener;
		mCheckedList = checkedList;
		mUtil = new Util(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imgs_item, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_imgs_thumb);
			holder.checkImageView = (ImageView) convertView.findViewById(R.id.iv_imgs_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final String path = mList.get(position);
		// A null checked list, or a position past its end, counts as unchecked.
		boolean checked = mCheckedList != null && position < mCheckedList.size() && mCheckedList.get(position);
		holder.checkImageView.setImageResource(checked ? R.drawable.check_box_msg_checked : R.drawable.check_box_msg);
		// 缩略图异步解码；复用的格子只接收它当前这张图的结果
		holder.imageView.setTag(path);
		holder.imageView.setImageResource(R.drawable.imgbg);
		mUtil.imgExcute(holder.imageView, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView img, Bitmap bit) {
				if (path.equals(img.getTag())) {
					img.setImageBitmap(bit);
				}
			}
		}, path);
		// A fresh listener on each bind captures the current position and holder, so a recycled
		// cell reports the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.OnItemClick(holder, position);
				}
			}
		});
		return convertView;
	}
}
