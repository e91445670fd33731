/*
 * Static helpers for local files. newFile and newFolder create any missing parent folders.
 * copyFolder and delFolder walk a tree recursively through copyFile and delete. unzip extracts an
 * archive only into its target folder. The private copy method streams bytes for both copyFile and
 * unzip and always closes the output it is given.
 */
package com.syviria.ecnu.teacher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.util.Log;

/**
 * 文件和文件夹的操作: 新建, 复制, 删除, 解压
 */
public class FileOperator {

	/**
	 * 新建文件夹(包括上级文件夹)
	 */
	public static void newFolder(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
	}

	/**
	 * 新建文件, 上级文件夹不存在时一并新建
	 */
	public static void newFile(String filePath) throws IOException {
		File file = new File(filePath);
		// getParentFile is null for a bare file name, and then no folder is created.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// An existing file is left as it is; it is not truncated here.
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	public static boolean isFileExist(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	public static void delFile(String filePath) {
		File file = new File(filePath);
		// Directories and missing paths are left untouched.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 删除文件夹和其中的一切
	 */
	public static void delFolder(String folderPath) {
		File folder = new File(folderPath);
		// listFiles returns null for a missing path or a plain file, and then only the final
		// delete is attempted. Children go first because File.delete fails on a non-empty
		// directory.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					delFolder(child.getPath());
				} else {
					child.delete();
				}
			}
		}
		folder.delete();
	}

	public static void copyFile(String oldPath, String newPath) throws IOException {
		// FileOutputStream truncates an existing target, so the copy overwrites it.
		newFile(newPath);
		InputStream in = new FileInputStream(oldPath);
		try {
			// copy closes the output stream, so only the input is closed here.
			copy(in, new FileOutputStream(newPath));
		} finally {
			in.close();
		}
	}

	/**
	 * 把文件夹的内容复制到另一个文件夹(合并, 同名文件覆盖); 源文件夹不存在时什么也不做
	 */
	public static void copyFolder(String oldPath, String newPath) throws IOException {
		File[] children = new File(oldPath).listFiles();
		// A missing source returns before the destination folder is created.
		if (children == null) {
			return;
		}
		newFolder(newPath);
		for (File child : children) {
			String target = newPath + File.separator + child.getName();
			if (child.isDirectory()) {
				copyFolder(child.getPath(), target);
			} else {
				copyFile(child.getPath(), target);
			}
		}
	}

	/**
	 * 解压 zip 到文件夹
	 * 
	 * @return 成功返回 true
	 */
	public static boolean unzip(File zip, String destDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			String destPath = new File(destDir).getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				String targetPath = target.getCanonicalPath();
				// Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
				// lands outside destPath and aborts the whole unzip with false. Files written
				// before that point stay on disk. The appended separator stops "/dest2" from
				// counting as inside "/dest".
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					throw new IOException("zip entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// newFile creates the parent folders, since a file entry can come before the
					// entry for its directory.
					newFile(target.getPath());
					InputStream in = zipFile.getInputStream(entry);
					try {
						copy(in, new FileOutputStream(target));
					} finally {
						in.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "unzip error: " + zip, e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Loops until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The output is closed even if a read or write throws; the caller still owns the
			// input.
			out.close();
		}
	}

}
