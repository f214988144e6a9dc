/*
 * Starts system activities to pick, capture and crop an avatar image, each with its own request
 * code that the host activity's onActivityResult receives back. getOrigUri exposes the capture
 * file and getPortraitPath the crop output, so the caller can pass a captured or picked image to
 * startActionCrop and then read the result. File names carry the current time to the second, so
 * two calls of one kind within the same second reuse one name.
 */
package com.valleren.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.valleren.framework.config.Constants;

import java.io.File;
import java.util.Date;

/**
 * 头像：相册选图(2)或拍照(1)后裁剪(0)，裁剪结果存到图片目录
 */
public class CameraUtil {
	private static final int REQUEST_CROP = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;

	private Activity context;
	private Uri origUri; // 拍照保存的原图
	private String portraitPath = ""; // 裁剪后的头像

	public CameraUtil(Activity context) {
		this.context = context;
	}

	/** 相册选图 */
	public void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		context.startActivityForResult(intent, REQUEST_PICK);
	}

	/** 拍照，原图存到origUri */
	public void startActionCamera() {
		origUri = Uri.fromFile(newFile("camera_"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		context.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 裁剪成正方形头像，写到portraitPath */
	public void startActionCrop(Uri data) {
		File portrait = newFile("portrait_");
		portraitPath = portrait.getPath();
		// The extras ask for a 1:1 crop area, scaled to 200×200 pixels and written to the portrait
		// file given as output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", Uri.fromFile(portrait));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		context.startActivityForResult(intent, REQUEST_CROP);
	}

	private File newFile(String prefix) {
		File dir = new File(Constants.IMG_DIR);
		dir.mkdirs();
		return new File(dir, prefix + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
	}

	public Uri getOrigUri() {
		return origUri;
	}

	public String getPortraitPath() {
		return portraitPath;
	}
}
