/*
 * Builds a folder-to-pictures map on a background thread and delivers it to the main thread in a
 * LOAD_FINISHED message. There it is copied into two parallel lists, display names and
 * FileTraversal values, which FolderAdapter reads by the same position. Because the map is a
 * LinkedHashMap, folders appear in the order their first picture was found: newest modification
 * first for MediaStore rows, and sorted path order for the directory walk. The "num" count is only
 * passed through, and the picked result goes back to this screen's caller unchanged.
 */
package com.syviria.ecnu.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.FileTraversal;
import com.syviria.ecnu.teacher.model.ImgCallBack;
import com.syviria.ecnu.teacher.model.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选图第一步：列出外部存储里有图片的文件夹（先查 MediaStore，查不到再遍历外部存储目录，
 * 跳过隐藏目录和含 .nomedia 的目录）。点一个文件夹打开 ImgsActivity（"data" 为该文件夹的
 * FileTraversal，"num" 为写消息页已有的图片数）；选好图片返回 RESULT_OK 时把其 "files" 原样交回调用者。
 */
public class ImgFileListActivity extends BaseActivity {

	private static final String TAG = "EcnuTeacherBook";
	/**
	 * Request code for ImgsActivity; only a RESULT_OK answer carrying this code is forwarded.
	 */
	private static final int REQUEST_PICK_IMGS = 2001;
	/**
	 * Message code for the finished scan; msg.obj carries the folder map.
	 */
	private static final int LOAD_FINISHED = 1;

	private ListView mListView;
	private TextView mNoPictureView;
	/**
	 * Read from the "num" extra (0 when absent) and handed on unchanged to every ImgsActivity
	 * opened from here.
	 */
	private int mHasSelectedCount = 0;
	/**
	 * Parallel to mFolders: the same index names the same folder. Both lists are refilled only in
	 * handleMessage.
	 */
	private final List<String> mFolderNames = new ArrayList<String>();
	private final List<FileTraversal> mFolders = new ArrayList<FileTraversal>();
	private FolderAdapter mFolderAdapter;
	/**
	 * Loads folder thumbnails through imgExcute, which delivers each bitmap to an ImgCallBack.
	 */
	private Util mUtil;

	/**
	 * Created with no Looper argument during activity construction, so it binds to the main
	 * thread's looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISHED) {
				@SuppressWarnings("unchecked")
				Map<String, FileTraversal> folders = (Map<String, FileTraversal>) msg.obj;
				mFolderNames.clear();
				mFolders.clear();
				for (Map.Entry<String, FileTraversal> entry : folders.entrySet()) {
					// Only the last path segment is shown; for example "/sdcard/DCIM/Camera" is
					// displayed as "Camera".
					mFolderNames.add(new File(entry.getKey()).getName());
					mFolders.add(entry.getValue());
				}
				mFolderAdapter.notifyDataSetChanged();
				// The empty-state text is shown only when no folder holds a picture.
				mNoPictureView.setVisibility(mFolders.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		mHasSelectedCount = getIntent().getIntExtra("num", 0);
		mUtil = new Util(this);
		mListView = (ListView) findViewById(R.id.lv_img_folder);
		mNoPictureView = (TextView) findViewById(R.id.tv_no_content);
		mFolderAdapter = new FolderAdapter();
		mListView.setAdapter(mFolderAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgFileListActivity.this, ImgsActivity.class);
				intent.putExtra("data", mFolders.get(position));
				intent.putExtra("num", mHasSelectedCount);
				startActivityForResult(intent, REQUEST_PICK_IMGS);
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, FileTraversal> folders = queryMediaStore();
				// The directory walk runs only when MediaStore yielded nothing, including the case
				// where its query failed with a SecurityException.
				if (folders.isEmpty()) {
					walk(Environment.getExternalStorageDirectory(), folders);
				}
				// The map is sent even when empty, so the empty-state view still appears.
				mHandler.obtainMessage(LOAD_FINISHED, folders).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results leave this screen open.
		if (requestCode == REQUEST_PICK_IMGS && resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			// Copies every extra from the picker's result, including "files".
			result.putExtras(data);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * 文件夹路径 -> 其中的图片，新的在前
	 */
	private Map<String, FileTraversal> queryMediaStore() {
		// Insertion order is kept, so folder order follows the order of the first picture found
		// for each folder.
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = null;
		try {
			// Sorting by modification time descending puts the newest pictures first within each
			// folder.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path != null && new File(path).isFile()) {
					addPicture(folders, path);
				}
			}
		} catch (SecurityException e) {
			// Only SecurityException is caught here, and whatever folders were gathered before it
			// are still returned.
			Log.e(TAG, "ImgFileListActivity query images: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folders;
	}

	private void walk(File dir, Map<String, FileTraversal> folders) {
		File[] files = dir == null ? null : dir.listFiles();
		// listFiles returns null for unreadable paths and non-directories. A .nomedia file prunes
		// the whole subtree, including its subfolders.
		if (files == null || new File(dir, ".nomedia").exists()) {
			return;
		}
		// File sorts by path, which gives a fixed folder and picture order across runs.
		Arrays.sort(files);
		for (File file : files) {
			// Hidden files and hidden directories are both skipped, so nothing under a
			// dot-directory is scanned.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				walk(file, folders);
			} else if (isPicture(file.getName())) {
				addPicture(folders, file.getPath());
			}
		}
	}

	/**
	 * Matches by extension, ignoring case, so "PHOTO.JPG" counts. Locale.US keeps the lowercasing
	 * unaffected by the device language.
	 */
	private static boolean isPicture(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".bmp") || lower.endsWith(".gif") || lower.endsWith(".webp");
	}

	/**
	 * Groups pictures by parent directory; the first picture of a folder creates its entry, so
	 * every entry holds at least one path.
	 */
	private static void addPicture(Map<String, FileTraversal> folders, String path) {
		String parent = new File(path).getParent();
		FileTraversal folder = folders.get(parent);
		if (folder == null) {
			folder = new FileTraversal();
			folders.put(parent, folder);
		}
		folder.mFileContent.add(path);
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this)
						.inflate(R.layout.imgfilelist_item, parent, false);
			}
			ImageView thumbView = (ImageView) convertView.findViewById(R.id.iv_folder_thumb);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_folder_name);
			TextView countView = (TextView) convertView.findViewById(R.id.tv_folder_count);
			List<String> pictures = mFolders.get(position).mFileContent;
			nameView.setText(mFolderNames.get(position));
			countView.setText(pictures.size() + "张");
			// Safe to read index 0 because addPicture never creates an empty folder entry.
			final String first = pictures.get(0);
			// The tag marks which picture this recycled row expects; a late callback for another
			// path is ignored.
			thumbView.setTag(first);
			thumbView.setImageResource(R.drawable.imgbg);
			mUtil.imgExcute(thumbView, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView img, Bitmap bit) {
					if (first.equals(img.getTag())) {
						img.setImageBitmap(bit);
					}
				}
			}, first);
			return convertView;
		}
	}
}
