/*
 * Shows a swipeable full-screen set of images and lets the user save the one on screen. initData
 * must run before initView because initView reads the path and thumbnail lists and fills
 * fragmentsList. Those lists come from intent extras, either as ready lists or as comma-separated
 * strings. Each thumbnail entry becomes one ImageViewFragment2 page, and the page listener keeps
 * `current` up to date. The save button looks for that page's image as a file under the image
 * directory and writes it as a timestamped JPEG into the album folder.
 */
package com.valleren.framework.widget.zoomImageView.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.framework.R;
import com.valleren.framework.config.Constants;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.widget.zoomImageView.ImageViewFragment2;
import com.valleren.framework.widget.zoomImageView.MyImageFragmentPagerAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZoomImagesActivity extends FragmentActivity {
    /**
     * Target folder for saved copies, under the external storage root; it is created on first save
     * if missing.
     */
    private static final String ALBUM_PATH
        = Environment.getExternalStorageDirectory() + "/Tixaapp/saves/";

    /**
     * Folder searched for already-stored images; file names there are the URL-encoded image
     * addresses.
     */
    private static final String DIRPATH = Constants.IMG_DIR;

    private MyImageFragmentPagerAdapter adapter;

    private ArrayList<String>                path;

    private String                           paths;

    private ArrayList<String>                thumbnail;

    private String                           thumbnails;

    private HackyViewPager                   mViewPager;

    private FragmentActivity                 context;

    private int                              position;

    /**
     * Index of the page last reported by onPageSelected; the save button passes it to
     * saveImage(int).
     */
    private int                              current = 0;

    private TextView                         sum, curPosition;

    private LinearLayout                     save;

    private ArrayList<Fragment>              fragmentsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.f_waterfall_image_view_pager);
        this.initData();
        this.initView();
    }

    /** 初始化布局 **/
    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.pager);
        curPosition = (TextView) findViewById(R.id.position);
        sum = (TextView) findViewById(R.id.sum);
        save = (LinearLayout) findViewById(R.id.save);
        this.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(current);
            }
        });
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

        // Page count follows the thumbnail list, so path entries past its size get no page. A page
        // with no matching path simply lacks the "path" argument.
        for (int i = 0; i < this.thumbnail.size(); i++) {
            ImageViewFragment2 fragment = new ImageViewFragment2();
            Bundle b = new Bundle();
            if (null != path && path.size() > i) {
                b.putSerializable("path", path.get(i));
            }
            if (null != thumbnail && thumbnail.size() > i) {
                b.putSerializable("thumbnail", thumbnail.get(i));
            }
            fragment.setArguments(b);
            fragmentsList.add(fragment);
        }

        // Total count shown next to the 1-based current position.
        sum.setText(thumbnail.size() + "");
        adapter = new MyImageFragmentPagerAdapter(getSupportFragmentManager(),
            fragmentsList);

        mViewPager.setAdapter(adapter);
        // Opens on the index passed as the "position" extra, which defaults to 0.
        mViewPager.setCurrentItem(position);
        mViewPager.setSelected(true);
    }

    /**
     * 保存图片
     *
     */

    protected void saveImage(int cur) {
        String thumbFileName = "";
        String pathFileName = "";
        // Index checks keep an out-of-range cur from throwing; the name just stays empty.
        if (thumbnail.size() > cur) {
            thumbFileName = StrUtil.formatUrlHasHttp(thumbnail.get(cur));
            thumbFileName = URLEncoder.encode(thumbFileName);
            // A null entry leaves the name empty, so the full-size path is skipped in favour of
            // the thumbnail.
            if (null == thumbnail.get(cur)) {
                thumbFileName = "";
            }
        }
        if (path.size() > cur) {
            pathFileName = StrUtil.formatUrlHasHttp(path.get(cur));
            pathFileName = URLEncoder.encode(pathFileName);
            if (null == path.get(cur)) {
                pathFileName = "";
            }
        }
        // The full-size image is preferred, and the thumbnail is used only when there is no path
        // name for this page.
        if (StrUtil.isEmpty(pathFileName)) {
            Bitmap bitmap = getImage(DIRPATH + thumbFileName);
            if (bitmap != null) {
                saveImage(bitmap);
            } else {
                // The "not loaded yet" toast is suppressed when the entry formats the same as the
                // literal "(null)", so placeholder entries fail silently.
                if (!StrUtil.formatUrlHasHttp("(null)").equals(
                    StrUtil.formatUrlHasHttp(thumbnail.get(cur)))) {
                    T.shortT(context, "图片尚未加载成功,请稍候再保存");
                }
            }
        } else {
            Bitmap bitmap = getImage(DIRPATH + pathFileName);
            if (bitmap != null) {
                saveImage(bitmap);
            } else {
                if (!StrUtil.formatUrlHasHttp("(null)").equals(
                    StrUtil.formatUrlHasHttp(path.get(cur)))) {
                    T.shortT(context, "图片尚未加载成功,请稍候再保存");
                }
            }
        }
    }

    /**
     * Returns null when the file is absent or cannot be decoded; saveImage(int) treats null as
     * "not downloaded yet".
     */
    public Bitmap getImage(String imagePath) {
        File thumbFile = new File(imagePath);
        if (thumbFile.exists()) {
            Drawable drawable = Drawable.createFromPath(imagePath);
            if (drawable != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    public void saveImage(Bitmap bitmap) {
        try {
            // The name is the current time as 14 digits (year through seconds) plus ".jpg". Two
            // saves within the same second get the same name, and FileOutputStream overwrites the
            // earlier file.
            long timeStamp = System.currentTimeMillis();
            Date date = new Date(timeStamp);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String picName = format.format(date);
            saveImage(bitmap, picName + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            T.shortT(context, "保存失败");
        }
    }

    /**
     * Throws IOException if the file cannot be opened or written, in which case recycling and the
     * success toast are skipped. The stream is closed in finally either way. The bitmap is
     * recycled afterwards, so callers must not draw it again.
     */
    public void saveImage(Bitmap bitmap, String name) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(ALBUM_PATH + name);
        BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(myCaptureFile));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        bitmap.recycle();
        T.shortT(context, "保存成功，图片保存于" + ALBUM_PATH + name);
    }

    private void initData() {
        this.context = this;
        // Reads every extra; the list extras take priority over the comma-separated string forms.
        position = this.getIntent().getIntExtra("position", 0);
        paths = this.getIntent().getStringExtra("paths");
        thumbnails = this.getIntent().getStringExtra("thumbnails");
        path = (ArrayList<String>) this.getIntent().getSerializableExtra(
            "pathList");
        thumbnail = (ArrayList<String>) this.getIntent().getSerializableExtra(
            "thumbnailList");
        // Falls back to splitting the string and dropping empty pieces, so "a,,b" becomes [a, b].
        // With no string at all the list is left empty, never null, which later code relies on.
        if (null == path) {
            path = new ArrayList<String>();
            if (StrUtil.isNotEmpty(paths)) {
                String[] fileNameList = paths.split(",");
                for (int i = 0; i < fileNameList.length; i++) {
                    if (!StrUtil.isEmpty(fileNameList[i])) path.add(fileNameList[i]);
                }
            } else {
                path = new ArrayList<String>();
            }
        }
        // Same fallback for thumbnails; an empty result means the pager gets no pages and the
        // count shows 0.
        if (null == thumbnail) {
            thumbnail = new ArrayList<String>();
            if (StrUtil.isNotEmpty(thumbnails)) {
                String[] fileNameList = thumbnails.split(",");
                for (int i = 0; i < fileNameList.length; i++) {
                    if (!StrUtil.isEmpty(fileNameList[i])) thumbnail.add(fileNameList[i]);
                }
            } else {
                thumbnail = new ArrayList<String>();
            }
        }
        fragmentsList = new ArrayList<Fragment>();
    }

    /** 指定页面切换监听器 **/
    private final class GuidePageChangeListener
                    implements
                    ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only this callback changes current, which decides which image the save button
            // targets.
            current = position;
            // The label is 1-based, so index 0 is shown as "1".
            curPosition.setText((current + 1) + "");
        }
    }
}
