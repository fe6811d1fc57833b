/*
 * Lets the user supply one card photo, either by camera capture into a newly created file or by
 * picking from the gallery, and hands its absolute path and photo type back to the caller. The
 * photo type arrives as an intent extra and sets the sample image, the tip text and whether both
 * hand-holder tips are shown. A button click starts the camera or the picker. onActivityResult
 * turns the outcome into a RESULT_OK intent carrying "auth_card_path" and "auth_card_photo_type",
 * then finishes. The camera target file is kept in the saved instance state, so a recreated
 * instance still knows where the camera wrote.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoItemView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.EditAvatarUtils;
import com.bravero.ymctoc.utility.MediaStoreUtils;
import com.bravero.ymctoc.utility.UiNavigation;

import java.io.File;

public class  AuthPostCertificateActivity extends BaseActivity implements View.OnClickListener {

    public static final String PHOTO_TYPE_KEY = "photo_type_key";

    /**
     * Sent back unchanged with the chosen path so the caller knows which card slot the photo
     * belongs to.
     */
    private UploadCardPhotoItemView.PhotoType photoType;

    private Button cameraButton;
    private Button albumButton;

    private ImageView demoImage;
    private TextView demoTipText;
    private TextView handHolderTip1;
    private TextView handHolderTip2;

    private Uri imageUri;
    /**
     * Camera output target. It is set in onClick just before the camera starts and read back in
     * onActivityResult; null until the camera button has been pressed.
     */
    private File imageFile;

    private YmTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_post_certificate);
        initViews();
        bindPhotoType();
        // Restores the camera target after recreation; without it a capture result arriving at a
        // new instance would find imageFile null and return nothing.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("auth_image_file_path");
            if (savedPath != null) {
                imageFile = new File(savedPath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("auth_image_file_path", imageFile.getAbsolutePath());
        }
    }

    private void initViews() {
        titleBar = (YmTitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        demoImage = (ImageView) findViewById(R.id.img_auth_demo);
        demoTipText = (TextView) findViewById(R.id.tv_auth_demo_tip);
        handHolderTip1 = (TextView) findViewById(R.id.tv_auth_hand_holder_tip_1);
        handHolderTip2 = (TextView) findViewById(R.id.tv_auth_hand_holder_tip_2);

        cameraButton = (Button) findViewById(R.id.btn_auth_camera);
        cameraButton.setOnClickListener(this);
        albumButton = (Button) findViewById(R.id.btn_auth_album);
        albumButton.setOnClickListener(this);
    }

    private void bindPhotoType() {
        // If the extra is missing, photoType stays null, the demo views keep their layout
        // defaults, and a null type is returned with the photo.
        photoType = (UploadCardPhotoItemView.PhotoType) getIntent().getSerializableExtra(PHOTO_TYPE_KEY);
        if (photoType != null) {
            demoImage.setImageResource(photoType.getDefaultImgRId());
            demoTipText.setText(photoType.getDefaultContentRId());

            handHolderTip1.setVisibility(photoType.isShowHandHolderTip() ? View.VISIBLE : View.GONE);
            handHolderTip2.setVisibility(photoType.isShowHandHolderTip() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // On cancel or any other non-OK result nothing is set and the activity stays open, so the
        // user can try again.
        if (resultCode == RESULT_OK) {
            // 2: camera capture, 3: album pick
            switch (requestCode){
                case 2:
                    // With no camera file known, the activity finishes without calling setResult,
                    // so the caller receives Android's default RESULT_CANCELED.
                    if (imageFile != null) {
                        imageUri = Uri.fromFile(imageFile);
                        intent.putExtra("auth_card_path",imageFile.getAbsolutePath());
                        intent.putExtra("auth_card_photo_type", photoType);
                        setResult(RESULT_OK, intent);

                    }
                    finish();
                    break;

                case 3:
                    String path = null;
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                        // The picker returns a content Uri, which is resolved to a file path. A
                        // null or empty path falls through to the "photo not exist" toast and the
                        // activity finishes without a result.
                        path = MediaStoreUtils.getRealPathFromURI(this, imageUri);
                        if (!TextUtils.isEmpty(path)) {
                            intent.putExtra("auth_card_photo_type", photoType);
                            intent.putExtra("auth_card_path",path);
                            setResult(RESULT_OK,intent);
                            finish();
                            return;
                        }
                    }
                    showToast(R.string.auth_photo_not_exist);
                    finish();
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_auth_camera) {
            // The file is created before the camera launches so that onSaveInstanceState can
            // persist its path while the camera is in front.
            imageFile = EditAvatarUtils.createImageFile();
            UiNavigation.takePicture(this, 2, imageFile);

        } else if (vId == R.id.btn_auth_album) {
            UiNavigation.pickPicture(this, 3);
        }
    }
}
