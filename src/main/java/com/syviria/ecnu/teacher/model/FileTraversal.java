/*
 * Parcelable wrapper around one list of picture paths. writeToParcel writes the list as a string
 * list, and CREATOR reads it back into a fresh instance, so the order of the paths survives an
 * Intent.
 */
package com.syviria.ecnu.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹里的图片路径, 在 ImgFileListActivity 和 ImgsActivity 之间传递
 */
public class FileTraversal implements Parcelable {

	/**
	 * Public and mutable; code such as ImgFileListActivity.addPicture appends to it directly.
	 */
	public List<String> mFileContent = new ArrayList<String>();

	public FileTraversal() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(mFileContent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal fileTraversal = new FileTraversal();
			// readStringList fills the new instance's list, which starts out empty.
			source.readStringList(fileTraversal.mFileContent);
			return fileTraversal;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};

}
