/*
 * Shows one image page. A fit-centered ImageView first loads the thumbnail URL and then, once that
 * load completes or fails, the full image URL, both through the shared ImageLoader. Each bitmap
 * that loads is written as a JPEG into the image directory under its URL-encoded URI. The path and
 * thumbnail strings come from the fragment arguments as serializable values.
 */
package com.valleren.framework.widget.zoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.valleren.framework.config.Constants;
import com.valleren.framework.util.L;
import com.valleren.framework.util.StrUtil;

/**
 * 图片浏览的一页：先显示小图(thumbnail)，再显示大图(path)；
 * 加载好的图片存入图片目录，供ZoomImagesActivity保存
 */
public class ImageViewFragment2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = (String) getArguments().getSerializable("path");
		String thumbnail = (String) getArguments().getSerializable("thumbnail");
		// With a thumbnail, the full path follows it; without one, only the path is shown, and if
		// both are empty the view stays blank.
		if (StrUtil.isNotEmpty(thumbnail))
			display(image, thumbnail, path);
		else if (StrUtil.isNotEmpty(path))
			display(image, path, null);
		return image;
	}

	// 显示url的图片，完成或失败后再显示next
	private void display(final ImageView image, String url, final String next) {
		// The URL is normalized with formatUrlHasHttp before loading; that normalized uri is the
		// one the callbacks get and the one save names the file after.
		ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(url), image,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						save(uri, bitmap);
						displayNext();
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						displayNext();
					}

					// 图片加载器在回调之后才清除此View的任务，所以大图放到回调之后再开始
					private void displayNext() {
						// next is null on the second call, so the chain stops after the full
						// image.
						if (StrUtil.isNotEmpty(next))
							image.post(new Runnable() {
								@Override
								public void run() {
									display(image, next, null);
								}
							});
					}
				});
	}

	// 文件名与ZoomImagesActivity.saveImage查找的一致
	private void save(String uri, Bitmap bitmap) {
		File dir = new File(Constants.IMG_DIR);
		dir.mkdirs();
		try {
			// URL encoding turns the whole URI, slashes included, into a single file name inside
			// the directory.
			FileOutputStream out = new FileOutputStream(new File(dir, URLEncoder.encode(uri)));
			// A write failure is only logged, and displayNext still runs afterwards.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			L.e("保存图片失败:" + e.getMessage());
		}
	}
}
