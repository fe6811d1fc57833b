/*
 * A square tile for one identity-card photo slot that lets the user pick a photo, compresses it
 * off the main thread, uploads it, and shows the upload state in its labels. showContent must run
 * first: it sets the slot's PhotoType and creates the PublicProductPicItem that onClick,
 * onGetPhoto and uploadPhoto all read and write. A tap opens the certificate picker for the slot,
 * and the picked path comes back through onGetPhoto. onGetPhoto compresses on a worker thread,
 * then posts to the UI thread to preview and upload. The upload callbacks record state 1 or 2 on
 * the item, and state 2 makes the next tap retry the upload instead of picking again.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.io.File;

public class UploadCardPhotoItemView extends FrameLayout implements View.OnClickListener {

    public static final String AUTH_CARD_PATH_KEY = "auth_card_path";
    public static final String AUTH_CARD_PHOTO_TYPE_KEY = "auth_card_photo_type";

    private Context context;


    /**
     * Slot this tile represents; set by showContent and passed to the picker page, so it is null
     * until showContent runs.
     */
    private PhotoType photoType;

    /**
     * Per-slot upload record holding the original path, compressed path, rotation degree, upload
     * state and returned token; replaced by a fresh instance on every showContent call and read by
     * the parent row when collecting results.
     */
    private PublicProductPicItem uploadPhotoInfo;


    private View cardPhotoLayout;
    private WebImageView cardImageView;

    /**
     * Placeholder label shown before a photo exists; reused as the "uploading" and "upload failed"
     * status text over the image.
     */
    private TextView textViewDefault;

    /**
     * Alternate label shown instead of textViewDefault when the form is in its committed,
     * read-only state.
     */
    private TextView textViewDefault2;

    private TextView replaceTextView;

    public UploadCardPhotoItemView(Context context) {
        super(context);
        init(context);
    }

    public UploadCardPhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadCardPhotoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void initExtra() {

    }


    /**
     * Uploads the compressed file when one exists, else the original path, so a retry after
     * failure sends the same file as the first try.
     */
    private void uploadPhoto(PublicProductPicItem item) {
        File file;
        if (!TextUtils.isEmpty(item.compressPath))
            file = new File(item.compressPath);
        else
            file = new File(item.path);

        // Status is switched to "uploading" before the request so the label is already correct if
        // the callback arrives quickly.
        showUploading();
        UploadApis.uploadPic(getContext(), file, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadSuccessResponse(String response, String msg) {
                // 1 = uploaded
                item.uploadState = 1;
                // The server response string is kept on the item so it travels with it when the
                // parent collects all items.
                item.token = response;
                showUploadSuccess();
            }

            @Override
            public void onUploadFail() {
                // 2 = upload failed
                item.uploadState = 2;
                showUploadFailed();
            }

            @Override
            public void onUploadFinish() {

            }
        });
    }


    /**
     * Previews the local file and hides the placeholder label so the image is not covered.
     */
    private void showPhotoPath(final String path) {
        cardImageView.setImageURI(Uri.parse(path));
        Log.e(UploadCardPhotoItemView.class.getSimpleName(), "path=" + path);
        cardImageView.setVisibility(View.VISIBLE);
        textViewDefault.setVisibility(View.GONE);
    }

    private void initViews() {
        cardPhotoLayout = findViewById(R.id.rl_card_photo);
        // Three tiles share the screen width minus a fixed px104 margin; e.g. with SCREENWIDTH
        // 1080 and px104 resolving to 104 px, (1080 - 104) / 3 = 325 px after integer division,
        // used for both width and height.
        int size = (SysConstant.SCREENWIDTH - context.getResources().getDimensionPixelSize(R.dimen.px104)) / 3;
        cardPhotoLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));

        textViewDefault = (TextView) findViewById(R.id.tv_default_style_1);

        cardImageView = (WebImageView) findViewById(R.id.iv_card_1);
        replaceTextView = (TextView) findViewById(R.id.tv_replace_card_1);

        // The placeholder, the image and the replace label all route to onClick, so a tap anywhere
        // on the tile picks or retries.
        textViewDefault.setOnClickListener(this);
        cardImageView.setOnClickListener(this);
        replaceTextView.setOnClickListener(this);

        textViewDefault2 = (TextView) findViewById(R.id.tv_default_style_2);
    }


    /**
     * Clears the label's drawable and shows failure text in white over the image, and offers a
     * "renew" action through replaceTextView.
     */
    private void showUploadFailed() {
        replaceTextView.setText(R.string.auth_photo_upload_renew);
        replaceTextView.setVisibility(View.VISIBLE);
        textViewDefault.setVisibility(View.VISIBLE);
        textViewDefault.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textViewDefault.setText(R.string.auth_photo_upload_failed);
        textViewDefault.setTextColor(Color.WHITE);
    }

    /**
     * Hides the status label so the uploaded image shows unobstructed.
     */
    private void showUploadSuccess() {
        replaceTextView.setText(R.string.auth_replace_photo_tip);
        replaceTextView.setVisibility(View.VISIBLE);
        textViewDefault.setVisibility(View.GONE);
    }

    private void showUploading() {
        replaceTextView.setText(R.string.auth_replace_photo_tip);
        replaceTextView.setVisibility(View.VISIBLE);
        textViewDefault.setVisibility(View.VISIBLE);
        textViewDefault.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textViewDefault.setText(R.string.auth_photo_uploading);
        textViewDefault.setTextColor(Color.WHITE);
    }

    /**
     * Package-private so the PhotoType constants can write their per-slot captions into the
     * labels.
     */
    TextView getTextViewDefault() {
        return textViewDefault;
    }


    TextView getTextViewDefault2() {
        return textViewDefault2;
    }


    public PublicProductPicItem getUploadPhotoInfo() {
        return uploadPhotoInfo;
    }

    /**
     * The layout is inflated and attached to this view before initViews, since findViewById only
     * finds children once they exist.
     */
    public void init(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_auth_post_card_item, this, true);
        initViews();
        initExtra();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_card_1:
            case R.id.tv_default_style_1:
            case R.id.tv_replace_card_1:
                // a failed upload is retried; otherwise a new photo is picked
                if (uploadPhotoInfo != null && uploadPhotoInfo.uploadState == 2)
                    uploadPhoto(uploadPhotoInfo);
                else
                    UiNavigation.startAuthPostCertificatePage((Activity) context, photoType);
                break;
        }
    }

    /**
     * Expects showContent to have run, since the background task writes into uploadPhotoInfo. The
     * path and degree are recorded first because compBitmap receives the item; if compression
     * returns false nothing is shown and no upload starts.
     */
    public void onGetPhoto(final String path) {
        WorkingThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                File file = ImageUtils.generateTempPictureFilePath(path);
                uploadPhotoInfo.path = path;
                uploadPhotoInfo.degree = ImageUtils.getDegree(path);
                if (ImageUtils.compBitmap(file, uploadPhotoInfo, 80)) {
                    uploadPhotoInfo.compressPath = file.getAbsolutePath();
                    // Views may only be touched on the UI thread, so preview and upload start are
                    // posted back from the worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showPhotoPath(uploadPhotoInfo.compressPath);
                            uploadPhoto(uploadPhotoInfo);
                        }
                    });
                }
            }
        });

    }

    /**
     * The enum writes the slot captions, then a new upload record is created, discarding any
     * earlier path, state or token.
     */
    public void showContent(PhotoType photoType) {
        this.photoType = photoType;
        photoType.setShowContent(this);

        uploadPhotoInfo = new PublicProductPicItem();
        uploadPhotoInfo.photoType = this.photoType;

    }


    /**
     * Exactly one of the two labels is visible: the committed caption when true, the editable
     * placeholder when false.
     */
    public void showDefaultByIsCommit(boolean isCommit) {
        if (isCommit) {
            textViewDefault.setVisibility(GONE);
            textViewDefault2.setVisibility(VISIBLE);

        } else {
            textViewDefault.setVisibility(VISIBLE);
            textViewDefault2.setVisibility(GONE);
        }

    }

    /**
     * Three photo slots, each supplying its caption, demo resources and failure toast. Declaration
     * order matters: the row places front first without a spacer and maps server images to tiles
     * by this order.
     */
    public enum PhotoType {
        front {
            public int getDefaultContentRId() {
                return R.string.auth_verify_photo_demo_tip_1;
            }


            public int getDefaultImgRId() {
                return R.drawable.auth_verified_img_demo_1;
            }

            public boolean isShowHandHolderTip() {
                return false;
            }

            void setShowContent(UploadCardPhotoItemView uploadCardPhotoItemView) {
                uploadCardPhotoItemView.getTextViewDefault().setText(R.string.auth_card_photo_1);
                uploadCardPhotoItemView.getTextViewDefault2().setText(R.string.auth_card_photo_1);
            }


            @Override
            public void showToastUploadFailed() {
                Toast.makeText(YmApp.getInstance(), R.string.auth_photo_upload_renew_1, Toast.LENGTH_LONG).show();
            }
        },
        opposite {
            public int getDefaultContentRId() {
                return R.string.auth_verify_photo_demo_tip_2;
            }

            public int getDefaultImgRId() {
                return R.drawable.auth_verified_img_demo_2;
            }

            public boolean isShowHandHolderTip() {
                return false;
            }

            void setShowContent(UploadCardPhotoItemView uploadCardPhotoItemView) {
                uploadCardPhotoItemView.getTextViewDefault().setText(R.string.auth_card_photo_2);
                uploadCardPhotoItemView.getTextViewDefault2().setText(R.string.auth_card_photo_2);
            }

            @Override
            public void showToastUploadFailed() {
                Toast.makeText(YmApp.getInstance(), R.string.auth_photo_upload_renew_2, Toast.LENGTH_LONG).show();
            }
        },
        handHolder {
            public int getDefaultContentRId() {
                return R.string.auth_verify_photo_demo_tip_3;
            }

            public int getDefaultImgRId() {
                return R.drawable.auth_verified_img_demo_3;
            }

            public boolean isShowHandHolderTip() {
                return true;
            }

            void setShowContent(UploadCardPhotoItemView uploadCardPhotoItemView) {
                uploadCardPhotoItemView.getTextViewDefault().setText(R.string.auth_card_photo_3);
                uploadCardPhotoItemView.getTextViewDefault2().setText(R.string.auth_card_photo_3);
            }

            @Override
            public void showToastUploadFailed() {
                Toast.makeText(YmApp.getInstance(), R.string.auth_photo_upload_renew_3, Toast.LENGTH_LONG).show();
            }
        };

        public abstract int getDefaultContentRId();

        public abstract int getDefaultImgRId();

        public abstract boolean isShowHandHolderTip();

        public abstract void showToastUploadFailed();

        /**
         * Writes the same caption into both labels so either state shows the slot's name.
         */
        abstract void setShowContent(UploadCardPhotoItemView uploadCardPhotoItemView);

    }


    /**
     * Shows an already-submitted image from its URL in read-only form: the image is made
     * non-clickable and the replace label hidden, so the tile no longer starts the picker.
     * baseImage must be non-null.
     */
    public void showRequestImage(BaseImage baseImage) {
        cardImageView.setImageUrl(baseImage.getUrl());
        cardImageView.setVisibility(VISIBLE);
        cardImageView.setClickable(false);

        textViewDefault.setVisibility(GONE);
        textViewDefault2.setVisibility(VISIBLE);
        replaceTextView.setVisibility(GONE);

    }
}
