/*
 * Shows one privacy checkbox, loads its current value from the server when the screen opens and
 * sends each later change back through SettingApis. onCreate wires the checkbox listener first,
 * then the title bar, then starts the load, so the field and its listener already exist when the
 * load callback arrives. A successful load puts the server value into the box. A failed load
 * checks the box while applyingDefault is raised, so that default is not uploaded. When an upload
 * fails, a toast is shown and the box keeps the value the user gave it.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SettingApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.PrivacySettingResult;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class PrivacySettingActivity extends BaseActivity {
    private CheckBox privacyCheckBox;
    /**
     * True only while onFailed of the load sets the default; the checkbox listener returns early
     * in that window.
     */
    private boolean applyingDefault;

    private void initTitleBar(){
        YmTitleBar ymTitleBar = (YmTitleBar) findViewById(R.id.title_bar);
        ymTitleBar.setBackgroundColor(Color.WHITE);
        ymTitleBar.setTitle("隐私设置");
        ymTitleBar.setLeftVisiable(View.VISIBLE);
        ymTitleBar.setLeftDrawable(R.drawable.back_icon);
        ymTitleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void initPrivacyCheckBox(){
        privacyCheckBox = (CheckBox) findViewById(R.id.my_good_privacy);
        // Every change of the box, whether from a tap or from setChecked with a new value, sends
        // that value to the server, except the default applied when loading the setting fails.
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Set and cleared around a single synchronous setChecked call, so only that call
                // is skipped.
                if (applyingDefault) {
                    return;
                }
                SettingApis.setPrivacy(isChecked, new ResponseCallbackImpl(BaseResponse.class) {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((BaseResponse)obj);
                    }

                    public void handleResponse(BaseResponse response){
                        if(response.isSucceeded()){
                            // The box already holds isChecked at this point, so this call does not
                            // change its state and does not fire the listener again.
                            privacyCheckBox.setChecked(isChecked);
                            return;
                        }
                        // Both a rejected response and a transport failure show the same toast and
                        // leave the box as the user set it.
                        showToast("操作失败，请重试！");
                    }

                    @Override
                    public void onFailed(Throwable cause, int method) {
                        showToast("操作失败，请重试！");
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return PrivacySettingActivity.this;
                    }
                });
            }
        });
    }

    private void loadPrivacySetting(){
        SettingApis.getPrivacySet(new ResponseCallbackImpl(PrivacySettingResult.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResult((PrivacySettingResult)obj);
            }
            public void handleResult(PrivacySettingResult result){
                if(result.isSucceeded()){
                    // If the server value differs from the current state, the listener fires and
                    // sends the value back as described on the listener.
                    privacyCheckBox.setChecked(result.getMyGoodPrivacy());
                    return;
                }
            }
            @Override
            public void onFailed(Throwable cause, int method) {
                // The flag makes the listener skip this default of checked, so a failed load never
                // triggers an upload.
                applyingDefault = true;
                privacyCheckBox.setChecked(true);
                applyingDefault = false;
            }

            @Override
            public Object getContextOrFragment() {
                return PrivacySettingActivity.this;
            }
        });
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        // Must run before loadPrivacySetting, whose callbacks use privacyCheckBox.
        initPrivacyCheckBox();
        initTitleBar();
        loadPrivacySetting();
    }
}
