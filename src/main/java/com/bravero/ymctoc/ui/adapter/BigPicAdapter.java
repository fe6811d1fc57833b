/*
 * Pages through a list of BaseImage entries, inflating each page from one layout and caching it by
 * position until the pager destroys it. In detail mode a page is a cropped WebImageView; tapping
 * it builds ImageInfo entries carrying the tapped view's size and screen rectangle, posts an
 * AnimEvent, and opens PicViewPagerActivity at that position. Otherwise the page is a zoomable
 * PhotoView whose URL depends on the network type, the picture setting and the loadOriginal flag.
 * Tapping it notifies the PicTapListener, and a long press offers a menu whose first entry copies
 * the cached file into the media store and shows a toast through toastHandler.
 */
package com.bravero.ymctoc.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.AnimEvent;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.PicViewPagerActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymctoc.ui.model.PictureSetting;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymctoc.utility.PictureSettingUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPicAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<BaseImage> images;
    private boolean loadOriginal = false;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * Bound to the thread that created the adapter, so the save thread can show its toast through
     * it; it also runs the posted image load.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 是否是详情模式
     */
    private boolean detailMode;

    public BigPicAdapter(Context context, ArrayList<BaseImage> images, boolean original) {
        this.context = context;
        this.images = images;
        // The expression is always true, so this constructor always turns detail mode on.
        this.detailMode = (false == false);
        loadOriginal = original;
        viewCache.clear();
    }

    public BigPicAdapter(Context context, 
                         ArrayList<BaseImage> images, boolean detail, boolean original) {
        this.context = context;
        this.images = images;
        this.detailMode = detail;
        loadOriginal = original;
        viewCache.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewCache.remove(Integer.valueOf(position));
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        // A cached view is already inside the container, so it is only rebound, not added again.
        if (viewCache.get(position) != null) {
            view = (View) viewCache.get(position);
        } else {
            view = View.inflate(context, R.layout.detail_view_item, null);
            viewCache.put(position, view);
            container.addView(view);
        }

        if (detailMode) {
            final WebImageView detailItemView = (WebImageView) view.findViewById(R.id.detail_item_view_detail);
            detailItemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            detailItemView.setImageUrl(images.get(position).getImageUrl());
            detailItemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            detailItemView.setClickable(detailMode);
            detailItemView.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    ArrayList<ImageInfo> arrayList = new ArrayList<ImageInfo>();
                    // Every entry gets the tapped view's size and on-screen bounds; a 1080 x 600
                    // view at (0, 200) gives the rect (0, 200, 1080, 800).
                    int width = v.getWidth();
                    int height = v.getHeight();
                    final Rect rect = new Rect();
                    final int[] screenLocation = new int[2];
                    v.getLocationOnScreen(screenLocation);
                    rect.set(screenLocation[0], screenLocation[1], screenLocation[0] + width, screenLocation[1] + height);
                    int startPosition = position;
                    for (int i = 0; i < images.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        BaseImage baseImageInfo = images.get(i);
                        // setWidth and setHeight change the BaseImage objects held in this
                        // adapter's own list.
                        baseImageInfo.setWidth(width);
                        baseImageInfo.setHeight(height);
                        imageInfo.setImage(baseImageInfo);
                        imageInfo.setType(ImageView.ScaleType.CENTER_CROP);
                        imageInfo.setRect(rect);
                        arrayList.add(imageInfo);
                    }
                    EventBus.getDefault().post(new AnimEvent(false,true));
                    // The value 1025 is passed through as the request code.
                    PicViewPagerActivity.start((BaseActivity)context, arrayList, startPosition, 1025);
                }
            });
        } else {
            final PhotoView detailItemView = (PhotoView) view.findViewById(R.id.detail_item_view_fragment);
            String useurl = "";
            // With loadOriginal, Wi-Fi plus a picture setting other than Normal prefers ori_url
            // and falls back to url when ori_url is empty, while any other network or setting uses
            // ori_url as is, even if it is empty. Without loadOriginal the same Wi-Fi rule
            // applies, but the other case uses url.
            if (loadOriginal) {
                if (NetworkUtils.isWIfi() && PictureSetting.SettingType.Normal != PictureSettingUtils.getPictureSetting()) {
                    if (!TextUtils.isEmpty(images.get(position).getOri_url())) {
                        useurl = images.get(position).getOri_url();
                    } else {
                        useurl = images.get(position).getUrl();
                    }

                } else {
                    useurl = images.get(position).getOri_url();
                }

                detailItemView.setImageUrl(useurl, 0, true);
            } else {
                if ((NetworkUtils.isWIfi() && PictureSetting.SettingType.Normal != PictureSettingUtils.getPictureSetting())) {
                    if (!TextUtils.isEmpty(images.get(position).getOri_url())) {
                        useurl = images.get(position).getOri_url();
                    } else {
                        useurl = images.get(position).getUrl();
                    }
                } else {
                    useurl = images.get(position).getUrl();
                }
               
            }
          // Captured as final so the posted load and the long-press save both use the same URL.
          final String finalUrl = useurl;
          // The load is posted to run without a delay, whatever the position.
          toastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {     
                detailItemView.setImageUrl(finalUrl, 0, true);
            }
        }, 0);
            
            detailItemView.setClickable(detailMode);
            // Taps go to the listener set through setPicTapListener and are dropped while none is
            // set.
            detailItemView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View arg0, float arg1, float arg2) {
                    if (picTapListener != null) {
                        picTapListener.onPicTap();
                    }
                }
            });
            detailItemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    saveImage(finalUrl);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
                
                private void saveImage(final String imagePath) {
                    DialogUtils.showListDialog(context, "操作", context.getResources()
                            .getStringArray(R.array.deal_pic), null, null, -1, new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only the first menu entry saves the image; the other entries do
                            // nothing.
                            if (position == 0) {
                                new Thread(){
                                    public void run() {
                                        try {
                                            // Reads the file stored under this URL in the image
                                            // loader's disk cache and inserts it into the device
                                            // gallery with a time-stamped title. This work runs
                                            // off the main thread, and only the success toast goes
                                            // back through toastHandler.
                                            File file = ImageLoader.getInstance().getDiskCache().get(imagePath);
                                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                                file.getAbsolutePath(), "shopapp_"+System.currentTimeMillis(), "shopapp");
                                            toastHandler.sendEmptyMessage(0);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }; 
                                }.start();
                            }
                        }
                    });
                }
            });

        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is the view itself, because instantiateItem returns the view it
        // placed in the container.
        return arg0 == arg1;
    }

    private PicTapListener picTapListener;

    public void setPicTapListener(PicTapListener picTapListener) {
        this.picTapListener = picTapListener;
    }

    public interface PicTapListener {
        public void onPicTap();
    }

}
