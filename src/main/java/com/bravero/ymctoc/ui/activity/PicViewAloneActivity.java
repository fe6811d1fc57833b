/*
 * Starts from a single ImageInfo extra, picks the best URL of its image and loads it into an
 * injected PhotoView whose tap listener is the only way the screen closes itself.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one picture full screen and zoomable (the original when there is one); a tap closes it.
 */
public class PicViewAloneActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_INFO = "extra_image_info";

    @From(R.id.image)
    private PhotoView photoView;

    public static void start(Context context, ImageInfo imageInfo) {
        Intent intent = new Intent(context, PicViewAloneActivity.class);
        intent.putExtra(EXTRA_IMAGE_INFO, imageInfo);
        // Starting an activity from a non-activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view_alone);
        // Must follow setContentView, because the @From fields are filled from views of the layout
        // just set.
        Injector.inject(this);
        ImageInfo imageInfo = getIntent().getParcelableExtra(EXTRA_IMAGE_INFO);
        BaseImage image = imageInfo != null ? imageInfo.getImage() : null;
        // With no extra or no image the view stays empty, but the tap listener below is still set,
        // so a tap still closes the screen.
        if (image != null) {
            // The original URL wins; an empty or null ori_url falls back to url.
            String url = !TextUtils.isEmpty(image.getOri_url()) ? image.getOri_url() : image.getUrl();
            photoView.setImageUrl(url, 0, true);
        }
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
