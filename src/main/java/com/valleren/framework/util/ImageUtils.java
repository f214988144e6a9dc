/*
 * Loads a local image as a w×h center-cropped thumbnail.
 */
package com.valleren.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 读本地图片的缩略图（居中裁成w×h），读不出时为null */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// 先按比例缩小读入，省内存
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}
}
