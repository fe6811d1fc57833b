/*
 * Shows one product picture with close, delete and set-as-main controls, and returns the chosen
 * action to the caller as an activity result. The caller starts it through startActivityForResult
 * with a path, a main-picture flag and an index. onCreate reads these back and enables the
 * set-as-main button only when the picture is not already the main one. Delete and set-as-main
 * both return RESULT_OK with the original index and an action code. Close returns no data.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * 公共商品佳图浏览
 */
public class ProductPublicPicViewActivity extends BaseActivity implements View.OnClickListener{
    @From(R.id.close_imageview)
    private ImageView closeImageView;
    @From(R.id.del_imageview)
    private ImageView deleteImageView;
    @From(R.id.set_main_pic)
    private TextView setMainPicView;
    private String picPath;
    private boolean isMainPic;
    private int index;
    /**
     * Action codes put under "action" in the result extras, alongside the "index" the caller
     * passed in.
     */
    public static final int ACTION_REMOVE = 1;
    public static final int ACTION_MAINPIC = 2;

    @From(R.id.pic_image)
    private WebImageView picImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_product_pic_view);
        Injector.inject(this);
        Intent intent = getIntent();
        // Starts as the saved state but is replaced by the intent extras whenever getIntent
        // returns an intent.
        Bundle bundle = savedInstanceState;
        if(intent!=null){
            bundle = intent.getExtras();

        }
        if(bundle!=null){
            picPath = bundle.getString("path");
            isMainPic = bundle.getBoolean("isMainPic");
            index = bundle.getInt("index");
            picImageView.setImageUrl(picPath,true);
        }
        // The main picture shows the "主图" label and gets no click listener, so set-as-main cannot
        // be chosen for it.
        if(isMainPic){
            setMainPicView.setText("主图");
            setMainPicView.setClickable(false);
        }else{
            setMainPicView.setBackgroundResource(R.drawable.shape_stroke_b2);
            setMainPicView.setClickable(true);
            setMainPicView.setOnClickListener(this);
        }

        closeImageView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
    }

    /**
     * The index is echoed back unchanged in the result, letting the caller tell which picture the
     * action applies to.
     */
    public static void startActivityForResult(Activity context, String path, int requestCode, boolean isMainPic, int index) {
        Intent intent = new Intent(context, ProductPublicPicViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("isMainPic", isMainPic);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeImageView)) {
            // No setResult call is made, so the caller receives RESULT_CANCELED with no data.
            finish();
        } else if (v.equals(deleteImageView)) {
            // Returns the picture's index with ACTION_REMOVE. Removing the picture is left to the
            // caller.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putInt("action", ACTION_REMOVE);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.equals(setMainPicView)) {
            // Reachable only for a picture that is not the main one, because only then is this
            // listener set.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putInt("action", ACTION_MAINPIC);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
