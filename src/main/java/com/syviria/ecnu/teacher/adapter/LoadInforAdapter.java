/*
 * Shows each LoadInfor as a row with the book name, a state button and a delete button, and turns
 * button taps into calls on the MXRDownloadManager singleton. Load state 2 is labelled
 * downloading, 1 paused, and any other value waiting. The state button moves 2 to 1, and 1 or 0 to
 * 2, updating the model and its own label before notifying the manager. Both buttons carry the row
 * position as their tag, which is read back at click time to find the item.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

/**
 * 下载信息适配器
 */
public class LoadInforAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<LoadInfor> mList;
	
	public LoadInforAdapter(Context mContext, List<LoadInfor> mList){
		this.mContext = mContext;
		this.mList = mList;
	}
	
	@Override
	public int getCount() {
		// mList must be non-null; there is no guard here.
		return mList.size();
	}

	@Override
	public LoadInfor getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder{
		private TextView bookName;
		private Button loadCtrl;
		private Button delete;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LoadInfor loadInfor = mList.get(position);
		View view = null;
		// Inflation and view lookup happen only for new rows. Both paths then read the holder back
		// from the view's tag.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.loadinfor_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.bookName = (TextView)view.findViewById(R.id.txt_bookName);
			viewHolder.delete = (Button)view.findViewById(R.id.btn_delete);
			viewHolder.loadCtrl = (Button)view.findViewById(R.id.btn_loadCtrl);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.bookName.setText(loadInfor.getBookName());
		// 2: downloading, 1: paused, otherwise waiting
		if(loadInfor.getLoadState()==2){
			holder.loadCtrl.setText(R.string.state_downloading);
		}else if(loadInfor.getLoadState()==1){
			holder.loadCtrl.setText(R.string.state_paused);
		}else{
			holder.loadCtrl.setText(R.string.state_waiting);
		}
		// Positions are stored as tags so the listeners read the position the button holds when
		// clicked, not the one captured when it was created.
		holder.delete.setTag(position);
		holder.loadCtrl.setTag(position);
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				LoadInfor loadInfor = mList.get(position);
				String bookGUID = loadInfor.getBookGUID();
				// The item is removed from the manager by its GUID. This adapter does not remove
				// it from mList itself; it only requests a redraw.
				MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(bookGUID);
				notifyDataSetChanged();
			}
		});
		
		holder.loadCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				LoadInfor loadInfor = mList.get(position);
				// States other than 0, 1 and 2 match no case, so a tap does nothing for them.
				switch(loadInfor.getLoadState()){
				case 2:	/* 停止下载 */
					loadInfor.setLoadState(1);
					holder.loadCtrl.setText(R.string.state_paused);
					MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(loadInfor.getBookGUID());
					break;
				case 1:
				case 0:
					/* 开始下载 */
					if(ConnectServer.getInstance().checkNetwork(mContext) == null){
						MethodUtil.getInstance().showToast(mContext,
								mContext.getString(R.string.network_error));
						return;
					}
					loadInfor.setLoadState(2);
					holder.loadCtrl.setText(R.string.state_downloading);
					MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(loadInfor.getBookGUID());
					break;
				}
			}
		});
		
		return view;
	}

}
