/*
 * A fixed-size tile for one picture slot. The constructor inflates public_show_pic_item into a
 * container sized itemWidth by itemHeight, injects the @From views, and forwards every tap to the
 * listener with the current image path and the tile itself. Setters switch the tile between an
 * add-picture button, an empty slot and a shown picture, and toggle the uploading or failed
 * overlays. The addPic, hasPic and mainPic flags record that state for callers to query, and a
 * main-picture tile gets an extra label that clearMainPic later hides.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

public class PublicProductShowPicItemLayout extends FrameLayout {

    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_PRODUCT = 2;

    @From(R.id.show_pic_imageview)
    private WebImageView showImage;

    @From(R.id.upload_failed)
    private TextView uploadFailedView;

    @From(R.id.uploading)
    private TextView uploadingView;

    public interface PublicProductPicShowListener {
        void clickImage(String imagePath, PublicProductShowPicItemLayout layout);
    }

    private String bigImageUrl;
    private String imagePath;
    private Context context;
    private int itemWidth;
    private boolean addPic;
    private boolean hasPic;

    private FrameLayout picContainer;

    /**
     * Final, and set in the constructor before the click handler can fire.
     */
    private final PublicProductPicShowListener listener;
    private boolean mainPic;
    private TextView mainPicTag;

    private int index;

    private int itemHeight;

    /**
     * Stored only for callers. The overlay setters below neither read nor change it, so callers
     * keep the two in step.
     */
    private int uploadState;

    public PublicProductShowPicItemLayout(Context context, int itemWidth, int itemHeight,
                                          PublicProductPicShowListener listener) {

        super(context);
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        picContainer = (FrameLayout) FrameLayout.inflate(context, R.layout.public_show_pic_item, null);
        picContainer.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        this.addView(picContainer);
        // Fills the @From fields from the inflated views. showImage is used on the next line, so
        // this must come after addView and before any use of those fields.
        Injector.inject(this);

        showImage.setBackgroundColor(getResources().getColor(R.color.c_f0f0f0));

        this.listener = listener;
        this.setClickable(true);
        this.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // imagePath is null until setImagePath runs, so add-picture tiles and bitmap-only
                // tiles report a null path.
                PublicProductShowPicItemLayout.this.listener.clickImage(imagePath,PublicProductShowPicItemLayout.this);
            }
        });

    }

    public String ImagePath(){
        return imagePath;
    }

    /**
     * Finds the label through the tag that setMainPic stored, then hides it rather than removing
     * it. With no tag, the mainPic flag is left unchanged.
     */
    public void clearMainPic() {
        if (picContainer.getTag(R.id.tag_view) != null) {
            mainPicTag = (TextView) picContainer.getTag(R.id.tag_view);
            mainPicTag.setVisibility(View.GONE);
            mainPic = false;
        }
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public int getIndex() {
        return index;
    }

    public int getUploadState() {
        return uploadState;
    }

    public boolean isAddPic() {
        return addPic;
    }

    public boolean isHasPic() {
        return hasPic;
    }

    public boolean isMainPic() {
        return mainPic;
    }

    /**
     * Turns the tile into the add-picture button and clears the picture flags and both overlays.
     */
    public void setAsAddPic(int index) {
        addPic = true;
        mainPic = false;
        hasPic = false;
        showImage.setImageResource(R.drawable.add_pic_selector);
        uploadFailedView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        addPic = false;
        hasPic = true;
        showImage.setImageBitmap(bitmap);
    }

    /**
     * Decodes a bitmap sampled for dstWidth by dstHeight; setBitmap then also clears addPic.
     */
    public void setBitmapByByte(byte[] bitmapData, int dstWidth, int dstHeight) {
        hasPic = true;
        setBitmap(ImageUtils.decodeSampledBitmapFromByte(bitmapData, dstWidth, dstHeight));
    }

    /**
     * Resets the tile to a blank grey slot: clears the bitmap, both picture flags and both
     * overlays.
     */
    public void setEmptyView() {
        hasPic = false;
        mainPic = false;
        showImage.setBackgroundColor(getResources().getColor(R.color.c_f0f0f0));
        showImage.setImageBitmap(null);
        uploadFailedView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
    }

    /**
     * Loads the image from the path. postInvalidate asks for a redraw and can be called from any
     * thread.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        addPic = false;
        hasPic = true;
        showImage.setImageUrl(imagePath,true);
        postInvalidate();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Adds a label as wide as the item and 20 dp high at the bottom centre, black at 75% alpha
     * with white text that marks the main picture. The label is stored as a tag so that
     * clearMainPic can find it.
     */
    @SuppressLint("ResourceAsColor")
    public void setMainPic() {
        mainPicTag = new TextView(context);
        LayoutParams textViewLayout = new LayoutParams(itemWidth, DeviceInfoUtils.dip2px(getContext(), 20));
        textViewLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mainPicTag.setLayoutParams(textViewLayout);
        mainPicTag.setTextColor(getResources().getColor(R.color.white));
        picContainer.addView(mainPicTag);
        picContainer.setTag(R.id.tag_view, mainPicTag);
        mainPicTag.setVisibility(View.VISIBLE);
        mainPicTag.setText("主图");
        mainPicTag.setGravity(Gravity.CENTER);
        mainPicTag.setBackgroundColor(getResources().getColor(R.color.text_black));
        mainPicTag.setAlpha(0.75f);
        mainPic = true;
        hasPic = true;
    }

    /**
     * Shows only the failed overlay; the picture itself is kept.
     */
    public void setUploadFaile() {
        addPic = false;
        uploadFailedView.setVisibility(View.VISIBLE);
        uploadingView.setVisibility(View.GONE);
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Hides both overlays and leaves the picture as it is.
     */
    public void setUploadSuccess() {
        uploadFailedView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
    }

    public void setUploading() {
        uploadFailedView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.VISIBLE);
    }
}
