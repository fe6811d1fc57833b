/*
 * Drives one capture. onCreate starts the licence check and hooks up the views, and onResume opens
 * the back camera and sizes the preview. The preview starts only once both the camera and the
 * TextureView surface exist, with whichever arrives last calling startPreview. A tap sets
 * mTakePicture, and the next frame after the licence has passed is rotated upright, cropped to the
 * indicator's window and returned. onPause and surface loss both release the camera, and onResume
 * reopens it.
 */
package minofen.com.idbankcard.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.minofen.finance.R;
import com.minofen.sdkauthcheck.AuthManger;
import com.minofen.sdkauthcheck.core.ICheckSDKListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import minofen.com.idbankcard.Constant;
import minofen.com.idbankcard.bankcard.util.BankCardIndicator;
import minofen.com.idbankcard.bankcard.util.RotaterUtil;
import minofen.com.idbankcard.bankcard.util.Util;
import minofen.com.sdkManager.ZAIDBankCardSDKManager;

/**
 * ID-card capture: checks the licence, shows the camera preview with the card frame, and on a tap
 * takes the next frame (none before the licence check has passed), crops it to the frame and
 * returns it. Extras in: "side" (0 front, 1 back).
 * Result RESULT_OK with "filePath" (JPEG) and "side"; the picture also goes to
 * Constant.setVerifyParamsImage as Base64 JPEG for the recognition request. Result 10 (licence
 * refused) or 11 (no camera) with "msg" otherwise.
 */
public class IDCardScanActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener, ICheckSDKListener {

    private TextureView textureView;
    private BankCardIndicator mIndicatorView;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * Clockwise degrees by which the preview is shown turned, from getCameraAngle. The captured
     * frame is rotated the same way, so the crop lines up with the window on screen.
     */
    private int mAngle;
    private int mSide;
    /**
     * Set by the TextureView callbacks; startPreview needs it because there is no texture to
     * attach before the surface exists.
     */
    private boolean mHasSurface = false;
    /**
     * Set by a tap, and cleared when a frame is taken or on resume, so a tap made before a pause
     * does not fire on return.
     */
    private boolean mTakePicture = false;
    /**
     * Frames are ignored until this is true.
     */
    private boolean mLicensed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcardscan_layout);
        // Defaults to 0 (front); the value is only passed back in the result.
        mSide = getIntent().getIntExtra("side", 0);

        // The answer arrives later in onGetCheckResult. The camera opens in onResume regardless,
        // so the preview can run before the check ends.
        AuthManger.checkVerify(this, Constant.getClientId(), Constant.getClientsecret(), Constant.getGrantType(), this);

        textureView = (TextureView) findViewById(R.id.idcardscan_layout_surface);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets a flag; the capture itself happens in the next onPreviewFrame.
                mTakePicture = true;
            }
        });
        mIndicatorView = (BankCardIndicator) findViewById(R.id.idcardscan_layout_indicator);
    }

    @Override
    public void onGetCheckResult(String errorCode, String errorMsg) {
        // "0" means the licence check passed
        mLicensed = String.valueOf(0).equals(errorCode);
        if (!mLicensed) {
            Intent intent = new Intent();
            intent.putExtra("msg", errorMsg);
            // A refusal ends the scan even if the camera is already running; onPause then releases
            // it.
            setResult(ZAIDBankCardSDKManager.RESULT_NOT_VALID, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops a tap left over from before the pause.
        mTakePicture = false;
        try {
            // open can throw, for example without camera permission or when the camera is in use;
            // both that and a null camera end with the no-camera result.
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            Intent intent = new Intent();
            intent.putExtra("msg", "无法打开摄像头,请检查权限");
            setResult(ZAIDBankCardSDKManager.RESULT_CAN_NOT_USE_CAMERA, intent);
            finish();
            // Returning here keeps setAndLayout from using a null camera.
            return;
        }
        setAndLayout();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setAndLayout() {
        int previewWidth = getWindowManager().getDefaultDisplay().getWidth();
        int previewHeight = getWindowManager().getDefaultDisplay().getHeight();
        Camera.Parameters parameters = mCamera.getParameters();
        // Matching the screen's shape keeps the scaled preview close to full screen. If the camera
        // lists no sizes, its current size is kept.
        mPreviewSize = Util.getNearestRatioSize(parameters, previewWidth, previewHeight);
        if (mPreviewSize == null) {
            mPreviewSize = parameters.getPreviewSize();
        }
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        // NV21 is the layout that RotaterUtil and YuvImage expect in onPreviewFrame.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // mAngle is fixed here and used both by the layout below and by the rotation at capture.
        mAngle = getCameraAngle();
        mCamera.setDisplayOrientation(mAngle);
        mCamera.setParameters(parameters);

        // the preview is shown turned by mAngle, scaled to fit the screen
        boolean turned = mAngle == 90 || mAngle == 270;
        int frameWidth = turned ? mPreviewSize.height : mPreviewSize.width;
        int frameHeight = turned ? mPreviewSize.width : mPreviewSize.height;
        // Example: a 1920x1080 preview turned by 90 is 1080x1920. On a 1080x1794 screen the scale
        // is min(1.0, 0.934) = 0.934, giving a 1009x1794 view.
        float scale = Math.min(1.0f * previewWidth / frameWidth, 1.0f * previewHeight / frameHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (frameWidth * scale), (int) (frameHeight * scale));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(params);
        // The indicator gets the same size and place as the preview, so its fractional window maps
        // onto the preview frame.
        mIndicatorView.setLayoutParams(params);
    }

    private int getCameraAngle() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Back-camera formula: sensor orientation minus display rotation, kept non-negative by
        // adding 360. Example: sensor 90 with rotation 0 gives 90; sensor 90 with rotation 270
        // gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        if (mHasSurface && mCamera != null) {
            try {
                // A failed setPreviewTexture is only logged, and the preview is still started.
                mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every frame is delivered here; they are dropped in onPreviewFrame until a tap.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mLicensed || !mTakePicture || data == null) {
            return;
        }
        // The flag is cleared and the camera released first, so this frame is the only one
        // handled.
        mTakePicture = false;
        releaseCamera();

        boolean turned = mAngle == 90 || mAngle == 270;
        // The raw frame is in sensor orientation, and rotating it by mAngle makes it match what
        // the user sees. Example: 1920x1080 at 90 becomes 1080 wide and 1920 high.
        byte[] frame = RotaterUtil.rotate(data, mPreviewSize.width, mPreviewSize.height, mAngle);
        int width = turned ? mPreviewSize.height : mPreviewSize.width;
        int height = turned ? mPreviewSize.width : mPreviewSize.height;

        RectF position = mIndicatorView.getPosition();
        // The view's fractions become pixel coordinates in the rotated frame. Example: a left of
        // 0.1 in a 1080-wide frame is 108.
        Rect rect = new Rect((int) (position.left * width), (int) (position.top * height),
                (int) (position.right * width), (int) (position.bottom * height));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, width, height, null).compressToJpeg(rect, 80, outputStream);
        byte[] jpeg = outputStream.toByteArray();

        // The same JPEG bytes go to the recognition params and, once decoded, to the saved file,
        // which is encoded again at quality 80.
        Constant.setVerifyParamsImage(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Intent intent = new Intent();
        // filePath is null when saving fails, and the result is still RESULT_OK.
        intent.putExtra("filePath", Util.saveBitmap(this, bitmap));
        intent.putExtra("side", mSide);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        mHasSurface = false;
        releaseCamera();
        return true;
    }

    /**
     * Nothing to do on a size change: the view's size is set in setAndLayout.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
