/*
 * Scans a bank card with the back camera and returns the card number, a confidence and the path of
 * a saved JPEG crop to the caller through setResult. onCreate starts an authorization check with
 * the credentials from Constant and loads the recognition model. onResume starts a DecodeThread
 * and opens the camera, and preview starts once both the camera and the TextureView surface exist.
 * Each preview frame goes into a one-slot queue, and the decoder rotates it, crops it to the
 * indicator's rectangle and recognizes it. A number is accepted from one very confident frame,
 * from three matching reads among recent ones, or from per-digit voting once enough confidence has
 * built up for one number length.
 */
package minofen.com.idbankcard.bankcard;

import android.app.Activity;
import android.content.Context;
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
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.bankcard.BankCardRecognition;
import com.megvii.bankcard.bean.BankCardResult;
import com.minofen.finance.R;
import com.minofen.sdkauthcheck.AuthManger;
import com.minofen.sdkauthcheck.core.ICheckSDKListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import minofen.com.idbankcard.Constant;
import minofen.com.idbankcard.bankcard.util.BankCardIndicator;
import minofen.com.idbankcard.bankcard.util.RotaterUtil;
import minofen.com.idbankcard.bankcard.util.Util;

/**
 * 银行卡扫描的Activity
 */

public class BankCardScanActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener, ICheckSDKListener {
    BankCardRecognition mRecognition;
    TextureView textureView;
    Camera mCamera;
    private int Angle;
    /**
     * Capacity 1, so the offer in onPreviewFrame drops frames while the decoder is busy, and take
     * blocks the decoder until a fresh frame arrives.
     */
    private BlockingQueue<byte[]> mFrameDataQueue;
    BankCardIndicator mIndicatorView;
    private DecodeThread mDecoder = null;
    private Camera.Size mBestPreviewSize = null;
    private Handler mHandler = new Handler();
    private boolean mHasSurface = false;
    private String titleStr;

    /**
     * Recent numbers read with confidence above mconfidence; getNum searches them for a repeat,
     * and after a failed search at listSum entries the oldest is removed.
     */
    ArrayList<String> nums = new ArrayList<>();
    /**
     * Vote tables keyed by the length of the read number; each position has columns 0–9 for digits
     * and 10 for a space. nums_count sums cubed character confidences, nums_best keeps the highest
     * whole-read confidence seen per character, and nums_conf sums whole-read confidences per
     * length.
     */
    SparseArray<float[][]> nums_count = new SparseArray<>();
    SparseArray<float[][]> nums_best = new SparseArray<>();
    SparseArray<Float> nums_conf = new SparseArray<>();
    /**
     * Set in onPause and cleared in onResume; once it is true the decoder leaves its loop at the
     * next frame it takes.
     */
    private boolean mHasSuccess = false;
    //连续识别判断次数
    private int listSum = 6;
    private int listSameNum = 3;
    //连续识别次数没有成功，可信度达到识别阈值 时，采取投票策略
    private int frameIndex = 15;
    //识别成功可信度阈值
    private float mconfidence = 0.8f;
    //单次识别成功的可信度阈值(能直接识别的可信度需要 大于等于这个阈值)
    private float maxConfidence = 0.99f;

    /**
     * Cancels any pending focus, switches from the continuous mode chosen in setAndLayout to auto
     * mode and triggers one focus pass with no callback; a tap on the preview calls it.
     */
    private void autoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
            mCamera.autoFocus(null);
        }
    }

    /**
     * Result code 11 tells the caller the camera could not be opened.
     */
    private void canNotUseCamera() {
        Intent intent = new Intent();
        intent.putExtra("msg", "无法打开摄像头,请检查权限");
        setResult(11, intent);
        finish();
    }

    /**
     * The data is taken to be NV21, the preview format. The crop rect must lie inside
     * width x height. The JPEG is encoded at quality 80.
     */
    private String getBitmapFilePath(byte[] data, int width, int height, Rect rect) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        image.compressToJpeg(rect, 80, outputSteam);
        byte[] jpegData = outputSteam.toByteArray();
        // The crop is decoded back into a Bitmap so Util.saveBitmap can store it; the returned
        // path is what goes back to the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        String filePath = Util.saveBitmap(this, bitmap);
        return filePath;
    }

    private void getBranCardValue(final String bankNum, final String confidence, final String filePath
    ) {
        // Running onPause on the main thread sets mHasSuccess, clears the votes and releases the
        // camera. mHandler was created with the activity, so the delayed result and finish run on
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPause();
            }
        });
        // The decoder breaks out of its loop right after calling this method, so the join inside
        // onPause can return; the delayed result runs after that pause.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("bankNum", bankNum);
                intent.putExtra("confidence", confidence);
                intent.putExtra("filePath", filePath);
                intent.putExtra("key_title", "银行卡识别");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, 200);
    }

    /**
     * Returns a number read at least listSameNum times, or null. With six and three, for example,
     * [A, B, A, A] returns A, while [A, B, C, D] returns null as soon as D is seen.
     */
    private String getNum(ArrayList<String> nums) {
        if (nums != null) {
            HashMap<String, Integer> hashMap = new HashMap<>();
            int count = 0;
            for (int i = 0; i < nums.size(); i++) {
                String num = nums.get(i);
                if (hashMap.get(num) != null) {
                    hashMap.put(num, hashMap.get(num) + 1);
                } else {
                    count++;
                    // A fourth distinct number leaves too few reads in a six-entry window for any
                    // number to reach three, so the search stops early.
                    if (count >= listSum - listSameNum + 1) {
                        return null;
                    } else {
                        hashMap.put(num, 1);
                    }
                }
            }

            // The first entry found with at least three reads wins; HashMap iteration order
            // decides which one if two qualify.
            for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                if (value >= listSameNum)
                    return key;
            }
        }
        return null;
    }

    private void initData() {
        //        获取银行卡的title
        titleStr = getIntent().getStringExtra("key_title");
        if (titleStr == null) titleStr = "扫描银行卡";

        mRecognition = new BankCardRecognition(this);
        // The model must be loaded here, before onResume starts the decoder that calls
        // recognizeNV21Data.
        mRecognition.init(Util.readModel(this));


        //        surface
        textureView = (TextureView) findViewById(R.id.bankcardscan_layout_surface);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });

        //        title
        TextView titleTv = (TextView) findViewById(R.id.resutl_layout_title);
        titleTv.setText(titleStr);

        findViewById(R.id.title_layout_returnRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardScanActivity.this.finish();
            }
        });

        mFrameDataQueue = new LinkedBlockingDeque<byte[]>(1);
//        摄像头框布局
        mIndicatorView = (BankCardIndicator) findViewById(R.id.bankcardscan_layout__indicator);
    }

    /**
     * Result code 10 carries the message from a failed authorization check.
     */
    private void notVeriFied(String message) {
        Intent intent = new Intent();
        intent.putExtra("msg", message);
        setResult(10, intent);
        finish();
    }

    private void setAndLayout() {
        if (mCamera != null) {
            int previewWidth = getWindowManager().getDefaultDisplay().getWidth();
            int previewHeight = getWindowManager().getDefaultDisplay().getHeight();
            Camera.Parameters cameraParameters = mCamera.getParameters();
            mBestPreviewSize = Util.getNearestRatioSize(cameraParameters, previewWidth, previewHeight);
            cameraParameters.setPreviewSize(mBestPreviewSize.width, mBestPreviewSize.height);
            if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            Angle = getCameraAngle();
            mCamera.setDisplayOrientation(Angle);
            mCamera.setParameters(cameraParameters);
//            开始布局
            float bh = 1.0f * previewWidth / mBestPreviewSize.height;
            float bw = 1.0f * previewHeight / mBestPreviewSize.width;
            float scale = Math.min(bw, bh);
//            width
            int lw = (int) (mBestPreviewSize.height * scale);
//            height
            int lh = (int) (mBestPreviewSize.width * scale);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lw, lh);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureView.setLayoutParams(params);
            // The indicator gets the same size as the preview, so its fractional rectangle lines
            // up with the frame the decoder crops.
            mIndicatorView.setLayoutParams(params);
        }
    }

    public static void startBankCardScanner(Context context) {
        if (context != null)
            context.startActivity(new Intent(context, BankCardScanActivity.class));
    }

    /**
     * Called from both onResume and onSurfaceTextureAvailable; only the later of the two finds
     * both the surface and the camera and actually starts the preview.
     */
    private void startPreview() {
        if (mHasSurface && mCamera != null) {
            try {
                mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    /**
     * Combines the display rotation with the sensor orientation of camera 0. For example, a back
     * camera with orientation 90 on a display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90.
     */
    public int getCameraAngle() {//获取相机旋转角度
        int rotateAngle = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                rotateAngle = 0;
                break;
            case Surface.ROTATION_90:
                rotateAngle = 90;
                break;
            case Surface.ROTATION_180:
                rotateAngle = 180;
                break;
            case Surface.ROTATION_270:
                rotateAngle = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotateAngle = (info.orientation + rotateAngle) % 360;
            rotateAngle = (360 - rotateAngle) % 360;  // compensate the mirror
        } else { // back-facing
            rotateAngle = (info.orientation - rotateAngle + 360) % 360;
        }
        return rotateAngle;
    }

    /**
     * Used to snap crop edges to even pixels.
     */
    public boolean isEven01(int num) {
        return num % 2 == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcardscan_layout);

        // The result arrives later in onGetCheckResult; scanning continues meanwhile and stops
        // only if the check fails.
        AuthManger.checkVerify(this, Constant.getClientId(), Constant.getClientsecret(),Constant.getGrantType(),this);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Joining makes sure the decoder has stopped before mRecognition is released below.
        stopDecoder();
        if (mRecognition != null) {
            mRecognition.release();
        }
        mRecognition = null;
        if (mIndicatorView != null)
            mIndicatorView.destory();
    }

    /** Interrupting wakes a decoder blocked in take(); joining waits until it has stopped. */
    private void stopDecoder() {
        if (mDecoder != null) {
            mDecoder.interrupt();// 设置中断标志
            try {
                mDecoder.join();
                mDecoder = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetCheckResult(String errorCode, String errorMsg) {
        // 错误码 "0" 表示校验通过
        if (!String.valueOf(0).equals(errorCode)) {
            notVeriFied(errorMsg);
        }
    }

    /**
     * Also runs from getBranCardValue after a read is accepted. Setting mHasSuccess before
     * stopDecoder makes the decoder quit at its next frame, and the interrupt wakes it if it is
     * waiting in take.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHasSuccess = true;
        stopDecoder();

        nums_count.clear();
        nums_best.clear();
        nums_conf.clear();

        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();//关闭预览
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
//        将video的数据存到队列中
        mFrameDataQueue.offer(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHasSuccess = false;
        // Only nums is cleared here; the vote tables were already cleared in onPause.
        nums.clear();
//        初始化并开启线程
        mDecoder = new DecodeThread();
        mDecoder.start();

        try {
            // If open throws, canNotUseCamera finishes the activity with result 11.
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);//开启相机
        } catch (Exception e) {
            canNotUseCamera();
        }
        if (mCamera != null) {
            setAndLayout();
            startPreview();
        } else canNotUseCamera();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        startPreview();
    }

    /**
     * Releases the camera and clears the vote tables, like onPause; returning true lets the
     * TextureView release its SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mHasSurface = false;

        nums_count.clear();
        nums_best.clear();
        nums_conf.clear();

        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Runs off the main thread. It takes frames from the queue until a number is accepted,
     * mHasSuccess is set, or an interrupt ends take.
     */
    private class DecodeThread extends Thread {
        @Override
        public void run() {
            BlockingQueue<byte[]> queue = mFrameDataQueue;
            try {
                while (queue != null) {
//                    取出队列的头部数据
                    byte[] frame = mFrameDataQueue.take();
                    if (frame == null || mHasSuccess) {
                        break;
                    }

                    // The frame is rotated by the display angle, and the code then treats it as
                    // preview height wide and preview width tall.
                    byte[] nv21Data = RotaterUtil.rotate(frame, mBestPreviewSize.width, mBestPreviewSize.height, Angle);
                    int nv21Width = mBestPreviewSize.height;
                    int nv21Height = mBestPreviewSize.width;

//                    计算识别区域
                    RectF rectF = mIndicatorView.getPosition();
                    final Rect rect = new Rect();
                    Log.w("ceshi", "rectF===" + rectF);
                    rect.left = (int) (rectF.left * nv21Width);
                    rect.top = (int) (rectF.top * nv21Height);
                    rect.right = (int) (rectF.right * nv21Width);
                    rect.bottom = (int) (rectF.bottom * nv21Height);

                    // NV21 stores colour at half resolution in 2x2 blocks, so each edge moves
                    // inward to an even pixel: a left edge of 73 becomes 74 and a right edge of
                    // 647 becomes 646.
                    if (!isEven01(rect.left)) rect.left = rect.left + 1;
                    if (!isEven01(rect.top)) rect.top = rect.top + 1;
                    if (!isEven01(rect.right)) rect.right = rect.right - 1;
                    if (!isEven01(rect.bottom)) rect.bottom = rect.bottom - 1;
                    Log.w("ceshi", "roi===" + rect + ", " + nv21Width + ", " + nv21Height);

                    System.currentTimeMillis();
                    // mRecognition is null after onDestroy, so a frame taken then is skipped.
                    if (mRecognition != null) {
                        final BankCardResult result = mRecognition.recognizeNV21Data(nv21Data, nv21Width, nv21Height, rect);
                        System.currentTimeMillis();

                        final String bankCardNumber = result.bankCardNumber;
                        final float confidence = result.confidence;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The indicator shows each read above mconfidence as the user's
                                // live feedback; it is posted to the main thread because views
                                // cannot be touched from this thread.
                                if (confidence > mconfidence) mIndicatorView.setNumStr(bankCardNumber);
                            }
                        });


//                    识别成功，可信度达到识别阈值
                        if (confidence >= maxConfidence) {
                            String filePath = getBitmapFilePath(nv21Data, nv21Width, nv21Height, rect);
                            getBranCardValue(bankCardNumber, confidence + "", filePath);
                            break;
                        } else if (confidence > mconfidence) {
                            nums.add(bankCardNumber);
                            String num = getNum(nums);
                            if (num != null) {
                                String filePath = getBitmapFilePath(nv21Data, nv21Width, nv21Height, rect);
                                getBranCardValue(num, confidence + "", filePath);
                                break;
                            } else {
                                // Keeps nums at no more than listSum entries before the next read
                                // is added.
                                if (nums.size() == listSum) {
                                    nums.remove(0);
                                }

                                // Reads of different lengths vote separately, so a number with a
                                // missing or extra digit does not disturb the others.
                                int curr_len = bankCardNumber.length();
                                if (nums_count.get(curr_len) == null) {
                                    nums_count.put(curr_len, new float[curr_len][11]);
                                    nums_best.put(curr_len, new float[curr_len][11]);
                                    nums_conf.put(curr_len, 0.0f);
                                }
                                //保存 当前可信度
                                nums_conf.put(curr_len, nums_conf.get(curr_len) + confidence);
                                //保存 当前识别出的卡号，每位的可信度，以及每位0~9位的可信度
                                for (int j = 0; j < curr_len; ++j) {
                                    int num_char;
                                    // Digits map to columns 0–9 and a space maps to column 10.
                                    if (bankCardNumber.charAt(j) != ' ')
                                        num_char = bankCardNumber.charAt(j) - '0';
                                    else num_char = 10;
                                    // Cubing favours sure characters: a character at 0.9 adds
                                    // 0.729, while one at 0.5 adds only 0.125.
                                    nums_count.get(curr_len)[j][num_char] += Math.pow(result.characters[j].confidence, 3);
                                    if (nums_best.get(curr_len)[j][num_char] < confidence) {
                                        nums_best.get(curr_len)[j][num_char] = confidence;
                                    }
                                }
//                                寻找累计可信度最高的卡号长度
                                int best_len = 0;
                                for (int j = 0; j < nums_conf.size(); ++j) {
                                    if (best_len == 0 || nums_conf.get(nums_conf.keyAt(j)) > nums_conf.get(best_len)) {
                                        best_len = nums_conf.keyAt(j);
                                    }
                                }
                                Log.w("ceshi", "best_len: " + best_len + ", best_conf: " + nums_conf.get(best_len));
//                                如果票数超过了frameIndex
                                if (nums_conf.get(best_len) > frameIndex) {
                                    StringBuilder bankcard_number = new StringBuilder();
                                    float all_confidence = 0;
                                    for (int j = 0; j < best_len; ++j) {
//                                每一位取得票最多的字符（10 表示空格）
                                        int digit = 0;
                                        // Starting at column 0 and replacing only on a strictly
                                        // greater sum means ties go to the lower digit.
                                        for (int k = 1; k <= 10; ++k) {
                                            if (nums_count.get(best_len)[j][k] > nums_count.get(best_len)[j][digit]) {
                                                digit = k;
                                            }
                                        }
                                        all_confidence += nums_best.get(best_len)[j][digit];
                                        if (digit == 10) bankcard_number.append(' ');
                                        else bankcard_number.append(digit);
                                    }
                                    // The reported confidence averages, over all positions, the
                                    // best whole-read confidence recorded for the chosen
                                    // character.
                                    float avg_confidence = all_confidence / best_len;
                                    String number = bankcard_number.toString();
                                    Log.w("ceshi", "sp-bankcard (" + avg_confidence + ") : " + bankcard_number);

                                    String filePath = getBitmapFilePath(nv21Data, nv21Width, nv21Height, rect);
                                    getBranCardValue(number, avg_confidence + "", filePath);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
