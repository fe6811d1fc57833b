/*
 * Runs a back-camera preview on a SurfaceView and saves each shot as a JPEG file plus a thumbnail
 * in the shared CameraPicManager lists, which must keep the same length and order. The camera is
 * opened in onResume and released in onPause, while the surface callbacks only start and stop the
 * preview, so either may come first. Thumbnails are rebuilt from the manager after every change,
 * and CameraPicViewActivity is opened on an index into the same lists, so a deletion there only
 * needs a redraw here. The manager lists are cleared on creation, on back and after returning the
 * result, so one session's pictures never reach the next.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.CameraThumbImageView;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.camera.CameraPicManager;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Takes product pictures with the back camera. The pictures taken are kept in CameraPicManager
 * (info and thumbnail at the same index), shown as thumbnails and viewed in CameraPicViewActivity.
 * Finishing returns "selectPics": the pictures handed in as "transfer_pics" followed by the new
 * ones (fromWhere 1). At most "REMAIN_PIC_COUNT" pictures can be taken.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request code for CameraPicViewActivity. Its result matters only when it reports a deletion.
     */
    private static final int REQUEST_VIEW_PIC = 1;

    /**
     * A picture taken by the camera: the path of its JPEG file.
     */
    public static class CameraPicInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Absolute path of the saved file. picWidth and picHeight are the JPEG's pixel size, read
         * from its header without decoding the pixels.
         */
        public String path;
        public int picWidth;
        public int picHeight;

        public CameraPicInfo(String path) {
            this.path = path;
        }
    }

    @From(R.id.preview_frame_id)
    private FrameLayout previewFrame;
    @From(R.id.pics_shutter)
    private ImageView shutterView;
    @From(R.id.flash_type_layout)
    private View flashTypeLayout;
    @From(R.id.flash_type_name)
    private TextView flashTypeName;
    @From(R.id.flash_type_sel_layout)
    private View flashSelectLayout;
    @From(R.id.flash_mode_auto)
    private TextView flashAutoView;
    @From(R.id.flash_mode_off)
    private TextView flashOffView;
    @From(R.id.flash_mode_on)
    private TextView flashOnView;
    @From(R.id.ll_container)
    private LinearLayout thumbContainer;
    @From(R.id.finish)
    private TextView finishView;
    @From(R.id.close)
    private ImageView closeView;

    /**
     * Null while paused or when the camera could not be opened, and every use checks for that.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True while a capture is in flight, so further shutter taps are ignored until onPictureTaken.
     * It is also cleared on release so the next camera accepts taps.
     */
    private boolean taking = false;
    /**
     * The chosen mode outlives the camera object, because openCamera applies it to each new
     * camera.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * How many new pictures may be taken, read from the intent. A missing key keeps the default of
     * 8.
     */
    private int remainPicCount = 8;
    /**
     * Pictures chosen before this screen opened. They are passed back untouched, ahead of the new
     * ones.
     */
    private ArrayList<PublicProductPicItem> transferPics = new ArrayList<PublicProductPicItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        Injector.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            remainPicCount = bundle.getInt(AlbumActivity.REMAIN_PIC_COUNTKEY, 8);
            ArrayList<PublicProductPicItem> pics = (ArrayList<PublicProductPicItem>) bundle.getSerializable("transfer_pics");
            if (pics != null) {
                transferPics = pics;
            }
        }
        // A new camera session starts with no pictures.
        CameraPicManager.getInstance().getCameraPicInfoList().clear();
        CameraPicManager.getInstance().getThumbBitmapList().clear();

        // The preview surface is created in code to fill the frame, and this activity's holder
        // callbacks drive the preview on it.
        SurfaceView surfaceView = new SurfaceView(this);
        previewFrame.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        shutterView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                takePicture();
            }
        });
        flashTypeLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                flashSelectLayout.setVisibility(flashSelectLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        flashAutoView.setOnClickListener(new FlashModeClickListener(Camera.Parameters.FLASH_MODE_AUTO));
        flashOffView.setOnClickListener(new FlashModeClickListener(Camera.Parameters.FLASH_MODE_OFF));
        flashOnView.setOnClickListener(new FlashModeClickListener(Camera.Parameters.FLASH_MODE_ON));
        finishView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                returnPictures();
            }
        });
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
        // The mode picker starts hidden, and the label shows the current mode, which is auto until
        // the user picks another.
        flashSelectLayout.setVisibility(View.GONE);
        showFlashMode();
        refreshThumbs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening here rather than in onCreate gets the camera back after every pause, because
        // onPause releases it.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        CameraPicManager.getInstance().getCameraPicInfoList().clear();
        CameraPicManager.getInstance().getThumbBitmapList().clear();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a deletion there changes the lists, so other returns need no redraw.
        if (requestCode == REQUEST_VIEW_PIC && data != null && data.getBooleanExtra("is_del_image", false)) {
            refreshThumbs();
        }
    }

    private void openCamera() {
        // An already open camera is kept as it is.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when it
            // cannot connect. Both cases end in the same toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast(R.string.camera_not_open);
            return;
        }
        applyFlashMode();
        // When the surface is already valid, the preview starts now. Otherwise surfaceCreated
        // starts it once the surface appears, so either order of camera and surface works.
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            // The display must be set before startPreview. A failure only shows a toast and leaves
            // the camera open.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            showToast(R.string.camera_not_open);
        } catch (RuntimeException e) {
            showToast(R.string.camera_not_open);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // stopPreview may throw, and that is ignored so that release always runs.
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
            }
            camera.release();
            camera = null;
        }
        taking = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped and started again so that it uses the changed surface.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
            }
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here. The camera itself stays open until onPause.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Counts only the pictures taken in this session, not transferPics.
     */
    private int takenCount() {
        return CameraPicManager.getInstance().getCameraPicInfoList().size();
    }

    private void takePicture() {
        // The limit is checked before the busy check. For example, with remainPicCount 3 and three
        // shots taken, a fourth tap only shows the toast.
        if (takenCount() >= remainPicCount) {
            showToast("最多只能添加" + remainPicCount + "张照片");
            return;
        }
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            // Only the JPEG callback is used. The preview is restarted after saving because a
            // capture stops it.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // The flag is cleared first, so a save that fails still allows another shot.
                    taking = false;
                    savePicture(data);
                    startPreview();
                }
            });
        } catch (RuntimeException e) {
            taking = false;
            showToast(R.string.camera_not_open);
        }
    }

    /**
     * Writes the JPEG into the picture folder and adds it, with its thumbnail, to the manager.
     */
    private void savePicture(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // A write error returns before anything is added, so both manager lists stay in step.
        File file = ImageUtils.generateTempPictureFilePath(null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            showToast(R.string.camera_not_open);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        CameraPicInfo info = new CameraPicInfo(file.getAbsolutePath());
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating the full bitmap.
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
        info.picWidth = options.outWidth;
        info.picHeight = options.outHeight;
        int thumbSize = thumbSize();
        // The thumbnail is decoded from the same bytes at about 60dp square.
        Bitmap thumb = ImageUtils.decodeSampledBitmapFromByte(data, thumbSize, thumbSize);
        // The info and the thumbnail are appended together, so index i names the same picture in
        // both lists.
        CameraPicManager.getInstance().getCameraPicInfoList().add(info);
        CameraPicManager.getInstance().getThumbBitmapList().add(thumb);
        refreshThumbs();
    }

    private int thumbSize() {
        return DeviceInfoUtils.dip2px(this, 60);
    }

    /**
     * Rebuilds the thumbnail row from the manager, so indexes match after a deletion.
     */
    private void refreshThumbs() {
        // The views are recreated with fresh indexes, because each view's index is what del and
        // click pass back.
        thumbContainer.removeAllViews();
        ArrayList<Bitmap> thumbs = CameraPicManager.getInstance().getThumbBitmapList();
        int size = thumbSize();
        for (int i = 0; i < thumbs.size(); i++) {
            CameraThumbImageView thumbView = new CameraThumbImageView(this, size, size, thumbs.get(i), thumbListener);
            thumbView.setIndex(i);
            thumbContainer.addView(thumbView);
        }
        // Finish is enabled only while at least one new picture exists, even when transferPics is
        // not empty.
        finishView.setEnabled(thumbs.size() > 0);
    }

    private final CameraThumbImageView.ThumbListener thumbListener = new CameraThumbImageView.ThumbListener() {
        @Override
        public void del(Bitmap bitmap, CameraThumbImageView cameraThumbImageView, int index) {
            CameraPicManager manager = CameraPicManager.getInstance();
            // An out-of-range index only causes a redraw. Otherwise both lists lose the same index
            // together, which keeps them paired.
            if (index >= 0 && index < manager.getCameraPicInfoList().size()) {
                manager.getCameraPicInfoList().remove(index);
                manager.getThumbBitmapList().remove(index);
            }
            refreshThumbs();
        }

        @Override
        public void click(CameraThumbImageView bitmap, int index) {
            Intent intent = new Intent(CameraActivity.this, CameraPicViewActivity.class);
            // Only the index is passed, and the pictures themselves stay in the manager.
            intent.putExtra("position", index);
            startActivityForResult(intent, REQUEST_VIEW_PIC);
        }
    };

    private void returnPictures() {
        // Copies transferPics so the caller's pictures keep their order and the new shots follow.
        // For example, 2 handed in and 3 taken return 5 items, and the last 3 have fromWhere 1.
        ArrayList<PublicProductPicItem> resultPics = new ArrayList<PublicProductPicItem>(transferPics);
        for (CameraPicInfo info : CameraPicManager.getInstance().getCameraPicInfoList()) {
            PublicProductPicItem item = new PublicProductPicItem();
            item.fromWhere = 1;
            item.path = info.path;
            item.picWidth = info.picWidth;
            item.picHeight = info.picHeight;
            resultPics.add(item);
        }
        // The lists are cleared only after the items are built, since the result keeps just paths
        // and sizes.
        CameraPicManager.getInstance().getCameraPicInfoList().clear();
        CameraPicManager.getInstance().getThumbBitmapList().clear();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectPics", resultPics);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showFlashMode() {
        // Any mode other than on or off shows as auto, which is the default.
        if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
            flashTypeName.setText(flashOnView.getText());
        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            flashTypeName.setText(flashOffView.getText());
        } else {
            flashTypeName.setText(flashAutoView.getText());
        }
    }

    /**
     * Sets the flash mode on the camera when the camera supports it.
     */
    private void applyFlashMode() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // getSupportedFlashModes returns null on a camera without flash, hence the null check
            // before contains.
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
        }
    }

    private class FlashModeClickListener extends NoDoubleClickListener {
        private final String mode;

        FlashModeClickListener(String mode) {
            this.mode = mode;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // The mode is stored first, so a camera opened later applies it too.
            flashMode = mode;
            flashSelectLayout.setVisibility(View.GONE);
            showFlashMode();
            applyFlashMode();
        }
    }
}
