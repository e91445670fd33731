/*
 * Backs the grid with a plain list of path strings, inflating one cell layout per position. The
 * application-wide FinalBitmap fetches and shows each image.
 */
package com.syviria.ecnu.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.util.MethodUtil;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * 写消息页已选图片的网格（本地路径或模板图片地址）。图片经应用的 FinalBitmap 显示，
 * 地址先经 MethodUtil.encode，与 MessageSelectPeopleFragment 取 getBitmapFromDiskCache 用的键一致。
 */
public class ImgPickedAdapter extends BaseAdapter {

	private Activity mContext = null;
	private List<String> mList = null;
	private FinalBitmap mFinalBitmap = null;

	public ImgPickedAdapter(Activity context, List<String> list) {
		mContext = context;
		mList = list;
		mFinalBitmap = ((MXRApplication) context.getApplication()).getFinalBitmap();
		// The failure image is set on the application's shared FinalBitmap every time an adapter
		// is constructed.
		mFinalBitmap.configLoadfailImage(R.drawable.message_default);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.img_picked_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_picked);
		// The placeholder is set first, so a recycled cell does not keep its previous image until
		// FinalBitmap displays the new one.
		imageView.setImageResource(R.drawable.imgbg);
		mFinalBitmap.display(imageView, MethodUtil.getInstance().encode(mList.get(position)));
		return convertView;
	}
}
