/*
 * Writes any Serializable object graph to a file with Java serialization, reads it back, and
 * deletes directory trees. saveFile creates missing folders and throws on write errors, while
 * getFile turns every read error into null, so a corrupt or incompatible cache reads the same as
 * no cache.
 */
package com.valleren.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以对象序列化方式缓存列表到文件
 */
public class FileUtil {

	public static void saveFile(String dir, String fileName, Object obj) throws Exception {
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder,
				fileName)));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取缓存，文件不存在或读取失败时返回null
	 */
	public static Object getFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void delFolder(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, so the loop is skipped and only
		// the final delete runs.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					delFolder(f.getPath());
				else
					f.delete();
			}
		}
		file.delete();
	}
}
