/*
 * Reads the stored picture setting to check the matching radio button, then attaches a listener
 * that saves each new choice and sets RESULT_OK. The listener is attached only after the first
 * check, so the caller receives RESULT_OK only when the user actually changed the setting; leaving
 * without a change keeps the default canceled result.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.PictureSetting;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.PictureSettingUtils;

/**
 * Picture quality: smart mode (no choice stored), high quality (original pictures on wifi) or
 * normal. Each choice is saved at once through PictureSettingUtils and answers RESULT_OK.
 * <p>
 * Layout activity_picture_setting: title_bar, and the RadioGroup radioGroup with the buttons
 * picture_intelligent, picture_highquality and picture_normal.
 */
public class PictureSettingActivity extends BaseActivity {

    /**
     * Looked up with findViewById after setContentView; the listener attached to it in onCreate
     * does all the saving.
     */
    private RadioGroup radioGroup;

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureSettingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_setting);

        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle("图片设置");
        // The title bar's left button only closes the screen; the result is whatever the last
        // change set.
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Any value other than Wifi or Normal, including null, shows smart mode as checked.
        PictureSetting.SettingType settingType = PictureSettingUtils.getPictureSetting();
        if (settingType == PictureSetting.SettingType.Wifi) {
            radioGroup.check(R.id.picture_highquality);
        } else if (settingType == PictureSetting.SettingType.Normal) {
            radioGroup.check(R.id.picture_normal);
        } else {
            radioGroup.check(R.id.picture_intelligent);
        }
        // Set after the first check, so showing the stored choice saves nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.picture_highquality) {
                    PictureSettingUtils.setPictureSetting(PictureSetting.SettingType.Wifi);
                } else if (checkedId == R.id.picture_normal) {
                    PictureSettingUtils.setPictureSetting(PictureSetting.SettingType.Normal);
                } else {
                    // Smart mode, or any other button id, stores null rather than a third setting
                    // type.
                    PictureSettingUtils.setPictureSetting(null);
                }
                // Set on every change, and only here, so an unchanged setting leaves the caller's
                // result canceled.
                setResult(RESULT_OK);
            }
        });
    }
}
