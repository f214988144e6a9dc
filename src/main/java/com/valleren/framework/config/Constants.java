/*
 * Re-exports the image directory that CameraUtil creates and writes photos into.
 */
package com.valleren.framework.config;

public class Constants {
	/** 图片缓存目录 */
	public static final String IMG_DIR = com.valleren.industry885.config.Constants.IMG_DIR;
}
