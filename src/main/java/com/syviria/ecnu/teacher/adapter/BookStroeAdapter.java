/*
 * Binds a list of StoreBook to grid cells, reusing each inflated cell through a ViewHolder stored
 * in its tag. Each cover is loaded with Glide from the book's icon path after MethodUtil.encode.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

/**
 * 书城网格：每格显示绘本封面和名称，点击由宿主的GridView处理
 */
public class BookStroeAdapter extends BaseAdapter {
	private MainManageActivity mContext = null;
	private List<StoreBook> mList = null;

	public BookStroeAdapter(MainManageActivity context, List<StoreBook> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public StoreBook getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the root's XML layout params; the lint warning
			// about this is suppressed.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_grid_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_store_cover);
			holder.name = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StoreBook book = mList.get(position);
		holder.name.setText(book.getBookName());
		// Glide cancels the earlier load aimed at the same ImageView, so a recycled cell stops
		// waiting on the previous cover; the placeholder shows while the new one loads.
		Glide.with(mContext).load(MethodUtil.getInstance().encode(book.getBookIconPath()))
				.placeholder(R.drawable.message_default).into(holder.cover);
		return convertView;
	}

	private class ViewHolder {
		private ImageView cover;
		private TextView name;
	}
}
