/*
 * Turns a list of StoreBook search results into rows showing a cover image, title, size in
 * megabytes and theme name. getView recycles rows through a ViewHolder kept in the view tag and
 * fills the text views from the book at the given index. It then passes the icon path through
 * MethodUtil's encode and hands the result to Glide to load into the image view.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<StoreBook> mList = null;

	public SearchAdapter(Context context, List<StoreBook> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		public ImageView img;
		public TextView date1;
		public TextView date2;
		public TextView date3;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		ViewHolder holdView = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.scan_listview_item, null);// 用LayoutInflater动态加载Item布局
			holdView = new ViewHolder();// 初始化holder
			holdView.img = (ImageView) view.findViewById(R.id.scan_book_icon);
			holdView.date1 = (TextView) view.findViewById(R.id.scan_book_title);
			holdView.date2 = (TextView) view.findViewById(R.id.scan_book_size);
			holdView.date3 = (TextView) view.findViewById(R.id.scan_book_press);

			// Set once when the row is created, since recycled rows keep their scale type.
			holdView.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view.setTag(holdView);// 设置holder标志
		} else {
			holdView = (ViewHolder) view.getTag();// 通过标志取出holder
		}
		if (i > mList.size()) {
			return view;
		} else {
			StoreBook bt = mList.get(i);// 指定具体数据
			holdView.date1.setText(bt.getBookName().toString());// 为控件指定数据
			// The stored size is parsed as an int byte count and divided by 1024², so "5242880"
			// becomes 5.00MB and "1572864" becomes 1.50MB; a non-numeric value throws
			// NumberFormatException.
			double size = Integer.parseInt(bt.getBookSize()) / Math.pow(1024, 2);
			holdView.date2.setText(String.format("%.2f", size) + "MB");
			holdView.date3.setText(bt.getThemeName().toString());// 为控件指定数据
			// Glide ties the load to mContext, and loading into a reused image view replaces any
			// request still pending for it.
			Glide.with(mContext).load(MethodUtil.getInstance().encode(bt.getBookIconPath())).into(holdView.img);
		}
		return view;
	}
}
