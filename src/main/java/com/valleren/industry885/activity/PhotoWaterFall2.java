/*
 * Shows the photos of one album in a multi-column list with pull-to-refresh and pull-to-load-more,
 * and keeps the first page in a file cache. onActivityCreated runs init, initView and initData in
 * that order. initData shows the cached page or requests the first page through getData. The
 * HttpApi callback parses the JSON in parseResponse and posts a Message to the handler. The
 * handler's methods then change the shared list, notify the adapter, switch pull-to-load on or off
 * and rewrite the cache. Tapping a tile opens ZoomImagesActivity with the URLs of every loaded
 * photo.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valleren.framework.model.Photo;
import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.multicolumnlist.MultiColumnXListView;
import com.valleren.framework.widget.multicolumnlist.PLA_AdapterView;
import com.valleren.framework.widget.multicolumnlist.ScaleImageView;
import com.valleren.framework.widget.zoomImageView.activity.ZoomImagesActivity;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册瀑布流
 */
public class PhotoWaterFall2 extends Fragment implements PLA_AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoWaterFall";

    /**
     * File name under cachePath; the same full path is given to listView.setAdapter, read by
     * getCache and written by updateCache.
     */
    private static final String CACHE_NAME = "photo_list.tx";
    // 首次读取数据
    private static final int DIRECT_FIRST = 0;
    // 直接向后读取数据
    private static final int DIRECT_HISTORY = 1;
    // 直接向前读取数据
    private static final int DIRECT_NEW = -1;

    /**
     * Built in init with the app ID; each request passes it albumID, listNum, a direction and an
     * anchor id from getLastID.
     */
    private HttpApi api;
    private FragmentActivity context;
    private IndustryApplication application;
    private LayoutInflater mInflater;
    private String appID;
    /**
     * Shared by the adapter, the handler methods, getLastID and onItemClick. refresh inserts at
     * index 0 and loadMore appends, so index 0 holds the newest end and the last index the oldest.
     */
    private ArrayList<Photo> list;
    /**
     * Page size sent with each request. A page shorter than this means no more history, and the
     * cache never keeps more than this many items.
     */
    private int listNum = 20;
    private MultiColumnXListView listView;
    private PhotoAdapter adapter;
    private TopBar topbar;
    private TopBarUtil util;
    private LoadView loadView;
    private String modularName;
    /**
     * Built in init as Constants.CACHE_DIR + appID + separator + albumID + separator, so each
     * album gets its own cache file.
     */
    private String cachePath;
    private String albumID;

    // imageloader
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /* 消息分发处理 */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what is a direction constant with the photo list in obj, or 1002 with the direction
            // in arg1, or 1003 with nothing. These values never clash, because the directions are
            // -1, 0 and 1; any other value is ignored.
            switch (msg.what) {
                case DIRECT_FIRST:
                    update(msg);
                    break;

                case DIRECT_HISTORY:
                    loadMore(msg);
                    break;

                case DIRECT_NEW:
                    refresh(msg);
                    break;

                // 没有数据
                case 1002:
                    noData(msg);
                    break;

                // 网络错误
                case 1003:
                    noNetwork(msg);
                    break;

                default:
                    break;
            }
        }

        /**
         * @Title: update 
         * @Description: 更新数据列表
         * @param msg
         */
        private void update(Message msg) {
            @SuppressWarnings("unchecked")
            ArrayList<Photo> newPhotoList = (ArrayList<Photo>) msg.obj;

            // A null or empty list changes nothing here, so loadView keeps whatever state it had.
            if (newPhotoList != null && newPhotoList.size() > 0) {
                // Clearing first makes a retried first load replace, rather than duplicate, the
                // items already shown.
                list.clear();
                list.addAll(newPhotoList);
                adapter.notifyDataSetChanged();
                listView.setRefreshTime();

                // With listNum 20, a first page of 20 photos enables pull-to-load; a page of 12
                // disables it.
                if (newPhotoList.size() >= listNum) {
                    // 不小于listNum，上拉可以加载更多
                    listView.setPullLoadEnable(true);
                } else {
                    // 小于listNum，没有更多数据
                    listView.setPullLoadEnable(false);
                }

                // updateCache runs only after list holds the new page, so the cache gets this
                // page's first listNum items.
                loadView.close();
                // 更新缓存
                updateCache();
            }
        }

        /**
         * @Title: refresh
         * @Description: 刷新列表
         * @param msg
         */
        private void refresh(Message msg) {
            @SuppressWarnings("unchecked")
            ArrayList<Photo> newPhotoList = (ArrayList<Photo>) msg.obj;

            if (newPhotoList != null && newPhotoList.size() > 0) {
                // New photos go in front, in the order the server sent them, ahead of the current
                // first item whose id getLastID used as the anchor.
                list.addAll(0, newPhotoList);
                adapter.notifyDataSetChanged();
                listView.setRefreshTime();

                // Enables but never disables, e.g. 15 shown plus 10 new is 25, which is above 20.
                // A refresh says nothing about whether older history remains.
                if (list.size() > listNum) {
                    // 大于listNum，上拉可以加载更多
                    listView.setPullLoadEnable(true);
                }
                // 更新缓存 
                updateCache();
            }

            // Runs even when nothing arrived, so the pull header always closes.
            listView.stopRefresh();
        }

        /**
         * @Title: loadMore
         * @Description: 加载更多历史数据
         * @param msg
         */
        private void loadMore(Message msg) {

            @SuppressWarnings("unchecked")
            ArrayList<Photo> newPhotoList = (ArrayList<Photo>) msg.obj;
            // 追加数据
            if (newPhotoList != null && newPhotoList.size() > 0) {
                list.addAll(newPhotoList);
                adapter.notifyDataSetChanged();

                // For example, 7 photos with listNum 20 means the last page was reached. No cache
                // write is needed, because appending leaves the first listNum items unchanged.
                if (newPhotoList.size() < listNum) {
                    // 小于listNum，没有更多数据
                    listView.setPullLoadEnable(false);
                }
            }

            listView.stopLoadMore();
        }

        private void noData(Message msg) {
            // arg1 carries the direction that parseResponse was called with.
            switch (msg.arg1) {
                case DIRECT_NEW:
                    // 没有刷新数据
                    listView.setRefreshTime();
                    listView.stopRefresh();
                    break;

                case DIRECT_FIRST:
                    // 第一次加载没有数据
                    loadView.showNodataView();
                    break;

                case DIRECT_HISTORY:
                    // 没有更多数据
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    break;
            }
        }

        // Both stop calls run whatever was pending, so no pull indicator is left spinning after an
        // error.
        private void noNetwork(Message msg) {
            listView.stopLoadMore();
            listView.stopRefresh();

            // With nothing on screen, the full no-network view offers a retry that restarts the
            // first load; otherwise the loaded photos stay and only a toast appears.
            if (list == null || list.size() <= 0) {
                loadView.noNetWork(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadView.loading();
                        // 获取数据
                        getData(DIRECT_FIRST);
                    }
                });
            } else {
                T.shortT(context, "网络错误");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ind_photo_waterfall, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters. initView needs modularName, cachePath and adapter from init, and
        // initData needs listView and loadView from initView.
        super.onActivityCreated(savedInstanceState);
        // 初始化
        init();
        // 初始化View
        initView();
        // 初始化数据
        initData();
    }

    /**
     * @Title: init
     * @Description: 初始化
     */
    private void init() {
        // 动态加载图片
        initImageLoader();

        context = getActivity();
        application = IndustryApplication.getInstance();
        // This inflater is used by PhotoAdapter.getView for every item view.
        mInflater = getLayoutInflater(null);
        appID = application.getAppID();
        api = new HttpApi(appID);
        // 从上一界面传递的模块名
        final Bundle arguments = getArguments();
        // getArguments() must be non-null here, or this line throws a NullPointerException.
        modularName = arguments.getString("modularName");
        albumID = arguments.getString("albumID");
        // An empty or missing modularName falls back to this default title.
        if (StrUtil.isEmpty(modularName))
            modularName = "相册";
        // 图片，数据缓存路径
        cachePath = Constants.CACHE_DIR + appID + File.separator + albumID
                + File.separator;

        list = new ArrayList<Photo>();
        adapter = new PhotoAdapter();
    }

    /**
     * @Title: initImageLoader
     * @Description: 初始化图片缓存
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and ImageScaleType.NONE
        // keeps each bitmap at its full decoded size.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.empty_photo)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * @Title: initView 
     * @Description: 初始化控件
     */
    private void initView() {
        View view = getView();
        // topbar
        topbar = (TopBar) view.findViewById(R.id.topbar);
        util = new TopBarUtil(false, 2, topbar,
                modularName, getFragmentManager(), context,
                application.getTemplateId(), false, 1);
        util.showConfig();

        loadView = (LoadView) view.findViewById(R.id.loadView);
        listView = (MultiColumnXListView) view.findViewById(R.id.list);
        // The cache file path is handed to the list view together with the adapter.
        listView.setAdapter(adapter, cachePath + CACHE_NAME);
        listView.setOnItemClickListener(this);
        // Pull-to-load stays off until some data shows a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new MultiColumnXListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getData(DIRECT_NEW);
            }

            @Override
            public void onLoadMore() {
                getData(DIRECT_HISTORY);
            }
        });
    }

    /**
     * @Title: initData 
     * @Description: 初始化数据
     */
    private void initData() {
        // 取出已缓存的数据
        ArrayList<Photo> cache = getCache();

        // A cached page is shown with no network request; new photos appear only when the user
        // pulls to refresh.
        if (cache != null && cache.size() > 0) {

            list.addAll(cache);
            adapter.notifyDataSetChanged();
            loadView.close();

            // Same rule as update: only a full cached page enables pull-to-load.
            if (cache.size() >= listNum) {
                // 不小于listNum，可以加载更多
                listView.setPullLoadEnable(true);
            }

        } else {
            // 加载数据
            getData(DIRECT_FIRST);
        }
    }

    /**
     * @Title: getData 
     * @Description: 获取数据
     * @param direct
     */
    private void getData(final int direct) {
        final int lastID = getLastID(direct);

        // IO errors, TixaException and HTTP-error responses all post 1003; every other response
        // goes to parseResponse with the same direction.
        api.getAlbumsByID(albumID, listNum, direct,
                lastID, new RequestListener() {
                    @Override
                    public void onIOException(IOException e) {
                        handler.sendEmptyMessage(1003);
                    }

                    @Override
                    public void onError(TixaException e) {
                        L.w(TAG, e.toString());
                        handler.sendEmptyMessage(1003);
                    }

                    @Override
                    public void onComplete(String response) {

                        if (StrUtil.isHttpException(response)) {

                            handler.sendEmptyMessage(1003);

                        } else {
                            parseResponse(response, direct);
                        }
                    }
                });
    }

    /**
     * Returns the anchor id for a request: 0 for the first load, unknown directions or an empty
     * list; the first item's id for DIRECT_NEW; the last item's id for DIRECT_HISTORY. For
     * example, with ids 58..39 shown, a refresh sends 58 and a load-more sends 39.
     */
    private int getLastID(int direct) {
        int firstID = 0;
        int lastID = 0;

        if (list != null && list.size() > 0) {
            firstID = list.get(0).getId();
            lastID = list.get(list.size() - 1).getId();
        }
        switch (direct) {
            case DIRECT_FIRST:
                firstID = 0;
                break;

            case DIRECT_NEW:

                break;

            case DIRECT_HISTORY:
                firstID = lastID;
                break;

            default:
                firstID = 0;
                break;
        }
        return firstID;
    }

    /**
     * @Title: parseResponse
     * @Description: 解析数据
     * @param response
     * @param direct
     */
    private void parseResponse(String response, final int direct) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Message msg = handler.obtainMessage();

            // photoList holds either the literal string none or an array; a missing key throws
            // JSONException, which is reported as a network error (1003).
            if (!jsonObject.getString("photoList").equals("none")) {
                ArrayList<Photo> newPhotoList = new ArrayList<Photo>();

                JSONArray photoListArray = jsonObject.getJSONArray("photoList");

                for (int i = 0; i < photoListArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // goes straight to the Photo constructor.
                    JSONObject photoObject = photoListArray.optJSONObject(i);
                    Photo photo = new Photo(photoObject);
                    newPhotoList.add(photo);
                }

                msg.what = direct;
                msg.obj = newPhotoList;

            } else {
                // No photos: the direction moves to arg1 so that noData can pick the right
                // response.
                msg.what = 1002;
                msg.arg1 = direct;
            }

            // The list is sent to the handler, so every change to list happens on the handler's
            // thread.
            handler.sendMessage(msg);

        } catch (JSONException e) {
            L.w(TAG, e.toString());
            handler.sendEmptyMessage(1003);
        }
    }

    /**
     * @Title: updateCache
     * @Description: 更新缓存
     */
    private void updateCache() {
        // The cache keeps at most listNum items, e.g. 35 shown gives 20 saved and 8 shown gives 8.
        // The new ArrayList separates the saved list from the subList view of list.
        int len = list.size() > listNum ? listNum : list.size();
        ArrayList<Photo> newList = new ArrayList<Photo>(list.subList(0, len));
        try {
            // Any failure while saving is only logged, and the screen carries on unchanged.
            FileUtil.saveFile(cachePath, CACHE_NAME, newList);
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * @Title: getCache
     * @Description: 获取本地缓存数据
     * @return
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Photo> getCache() {
        // May be null or empty when nothing was cached yet; initData handles both by loading from
        // the network.
        return (ArrayList<Photo>) FileUtil.getFile(cachePath + CACHE_NAME);
    }

    /*
     * (non-Javadoc)
     * @see com.valleren.framework.widget.multicolumnlist.PLA_AdapterView.OnItemClickListener#onItemClick(com.valleren.framework.widget.multicolumnlist.PLA_AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
            long id) {
        // Both lists follow list order, so one index refers to the same photo in each.
        ArrayList<String> thumbnailList = new ArrayList<String>();// 小图List
        ArrayList<String> imageList = new ArrayList<String>();// 大图List
        for (int i = 0; i < list.size(); i++) {
            thumbnailList.add(list.get(i).getSmallPhotoUrl());
            imageList.add(list.get(i).getPhotoUrl());
        }

        Intent intent = new Intent(context, ZoomImagesActivity.class);
        // The clicked position is lowered by one before being used as the start index, e.g.
        // position 3 opens image index 2.
        intent.putExtra("position", position - 1);
        intent.putExtra("thumbnailList", thumbnailList);
        intent.putExtra("pathList", imageList);
        context.startActivity(intent);
    }

    /**
     * Reads list directly, so every change to list must be followed by notifyDataSetChanged; the
     * item id is just the position.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Photo photo = list.get(position);

            // A recycled convertView is reused, and its image view is re-sized and re-loaded
            // below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ind_photo_item, null);
            }

            ScaleImageView imageView = (ScaleImageView) convertView
                    .findViewById(R.id.image);
            // 标记图片位置
            imageView.setTag(position);

            // Sizes kept from an earlier load or from the cache let the tile take its final shape
            // before the image arrives; a zero width or height skips this.
            if (photo.getWidth() > 0 && photo.getHeight() > 0) {
                // 按照缓存中的图片长宽设定
                imageView.setImageWidth(photo.getWidth());
                imageView.setImageHeight(photo.getHeight());
            }

            String formatUrl = StrUtil.formatUrlHasHttp(photo
                    .getSmallPhotoUrl());

            imageLoader.displayImage(formatUrl, imageView, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // The listener closes over the photo for this position, and view is
                            // the target the loader just filled.
                            ScaleImageView imageView = (ScaleImageView) view;
                            imageView.setImageWidth(loadedImage.getWidth());
                            imageView.setImageHeight(loadedImage.getHeight());

                            // Writes the loaded size back into the Photo. The next getView and the
                            // next cache save can then size the tile without waiting for the
                            // image.
                            // 修改原list中图片的宽高
                            photo.setWidth(loadedImage.getWidth());
                            photo.setHeight(loadedImage.getHeight());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {

                        }

                    });
            return convertView;
        }
    }
}
