/*
 * First registration step: the user types a phone number, and the next button is enabled only
 * while Utils.verifyPhone accepts the trimmed text. Tapping the button sends the number through
 * RegisterApis. When the server reports success, sendCodeCallback opens RegisterVerifyActivity for
 * that number with request code 1001; when the request fails, it shows a toast. hostActivity is
 * captured in onAttach and must be a BaseActivity, because the callback casts it for toasts and
 * progress.
 */
package com.bravero.ymctoc.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RegisterApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.RegisterVerifyActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.Utils;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener {

    private EditText phoneInput;

    private TextView nextButton;
    private TextView protocolLink;

    private View rootView;
    private Activity hostActivity;

    /**
     * Reads phoneInput again on success, so the verify screen gets the field's current trimmed
     * text.
     */
    ResponseCallbackImpl<BaseResponse> sendCodeCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse data) {
            handleResponse(data);
        }

        @Override
        public void onFailed(Throwable error, int tokenId) {
            ((BaseActivity) hostActivity).showToast("获取验证码失败");
        }

        private void handleResponse(BaseResponse data) {
            // A response that arrives but is not succeeded does nothing here; only onFailed shows
            // a toast.
            if (data.isSucceeded()) {
                RegisterVerifyActivity.startActivityForResult(hostActivity, phoneInput.getText().toString().trim(), 1001);
            }
        }

        @Override
        public Object getContextOrFragment() {
            return RegisterStep1Fragment.this;
        }

        // Hides the host's progress indicator when the request ends.
        @Override
        public void onFinish() {
            ((BaseActivity) hostActivity).hideLoadingProgress();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_register, container, false);

        bindViews();
        registerListeners();
        return rootView;
    }

    private void bindViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.register_phone_textview);

        nextButton = (TextView) rootView.findViewById(R.id.register_next_button);

        protocolLink = (TextView) rootView.findViewById(R.id.register_protocal);
    }

    private void registerListeners() {

        phoneInput.addTextChangedListener(phoneTextWatcher);

        nextButton.setOnClickListener(this);

        protocolLink.setOnClickListener(this);

    }

    TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Checks the whole trimmed field rather than the changed span. It switches text color
            // and border together with the enabled state, so the button also looks disabled.
            if (Utils.verifyPhone(phoneInput.getText().toString().trim())) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                nextButton.setBackgroundResource(R.drawable.btn_white_border);
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.c_5c));
                nextButton.setBackgroundResource(R.drawable.btn_gray_border);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private void sendPhoneCode() {
        RegisterApis.registerSendPhoneNum(phoneInput.getText().toString().trim(), sendCodeCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_next_button:
                sendPhoneCode();
                break;

            case R.id.register_protocal:
                // Opens the service agreement URL, taken from string resources, in the in-app web
                // view.
                WebViewActivity.startActivity(hostActivity, "示例注册协议", getResources().getString(R.string.url_service_agreement));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the callbacks and click handlers, which cast it to BaseActivity.
        hostActivity = activity;
    }

}
