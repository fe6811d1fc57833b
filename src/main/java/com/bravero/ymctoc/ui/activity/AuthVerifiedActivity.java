/*
 * Shows and submits the user's identity verification: name, ID number and uploaded card photos.
 * VerifiedType maps each server AuthStatus to a screen state. Each constant switches the status
 * banners, input enabling and the bottom button through the activity's show* methods, and can fill
 * fetched details through showRequestContent. On start, any type passed in the intent is applied
 * at once; when no verification id was passed, requestIdCertInfo fetches the current record and
 * applies the type it maps to. The bottom button calls the current type's onClick: unverified
 * validates the inputs and photos and posts the photo tokens, and failed starts a renewal page and
 * finishes this screen when that page returns RESULT_OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.AuthApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdCertResult;
import com.bravero.ymctoc.net.model.IDCertInfo;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoItemView;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.richtext.YmRichText;
import com.bravero.ymsdk.widget.richtext.parser.DoubleQuoteParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthVerifiedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the VerifiedType to show before any server data arrives.
     */
    public static final String VERIFIED_TYPE_KEY = "verified_type_key";
    /**
     * Intent extra holding an existing verification id. When it is present, the current record is
     * not fetched and the id is sent with the registration.
     */
    public static final String VERIFIED_RENEW_VERIFIED_KEY = "renew_verified_key";
    /**
     * Passed to UiNavigation.startAuthVerifiedPage when a failed verification is renewed.
     */
    public static final String VERIFIED_RENEW_VERIFIED_VALUE = "renew_verified_value";

    private YmTitleBar titleBar2;
    private View unverifiedTopView;
    private YmRichText unverifiedTopText;
    private View verifyingTopView;
    private View verifyFailedTopView;
    private View verifySucceedTopView;
    private View postCardPhotoView;
    private View succeedStatusView;

    private TextView photoPostedText;
    private TextView verifyingReasonText;
    private TextView verifyFailedReasonText;

    private YmRichText privilegesText;

    private EditText nameEdit;
    private EditText idCardEdit;

    private DoubleQuoteParser richTextParser;
    private DoubleQuoteParser.OnClickSpanListener spanClickListener;
    /**
     * Set on a span click and cleared 800 ms later, so repeated taps in that window open the help
     * page only once.
     */
    private boolean privilegeClickGuard;

    private VerifiedType verifiedType;

    private TextView renewVerifyButton;
    /**
     * Comes from the intent or from the fetched record, and is passed to registerIDCertInfo on
     * submit.
     */
    private String verifiedId;

    private UploadCardPhotoView cardPhotoView;

    /**
     * Filled by checkPhotos and read by submitVerify, so submitting relies on checkInput having
     * run first.
     */
    private List<PublicProductPicItem> photoItems;

    /**
     * Trimmed copies of the two inputs, captured by checkTextInput and sent on submit.
     */
    private String userName;
    private String userIdNumber;

    /**
     * Each constant binds one AuthStatus. The defaults are a no-op onClick, isCommit true and a
     * no-op showRequestContent, so verifying and verify_succeed give the bottom button no action,
     * and unverified shows no fetched content.
     */
    public static enum VerifiedType {
        unverified(IDCertInfo.AuthStatus.UNSUBMIT) {
            @Override
            void showAuthStatusViews(AuthVerifiedActivity act) {
                act.showUnVerified();
            }

            @Override
            public int getUserStatusTextID() {
                return R.string.auth_user_unverified;
            }

            @Override
            public boolean isCommit() {
                return false;
            }

            @Override
            public void onClick(AuthVerifiedActivity act) {
                act.submitVerify();
                YmAnalysisUtils.customEventWithLable(act, "77", "\u5b9e\u540d\u8ba4\u8bc1\u8fc7\u7a0b");
            }
        },

        verifying(IDCertInfo.AuthStatus.SUBMITED) {
            @Override
            void showAuthStatusViews(AuthVerifiedActivity act) {
                act.showVerifying();
            }

            @Override
            public int getUserStatusTextID() {
                return R.string.auth_user_verifying;
            }

            @Override
            public void showRequestContent(AuthVerifiedActivity act, IDCertInfo result) {
                act.showVerifyingInfo(result);
            }
        },

        verify_succeed(IDCertInfo.AuthStatus.AUTHED) {
            @Override
            void showAuthStatusViews(AuthVerifiedActivity act) {
                act.showVerifySucceed();
            }

            @Override
            public int getUserStatusTextID() {
                return R.string.auth_user_verify_succeed;
            }

            @Override
            public void showRequestContent(AuthVerifiedActivity act, IDCertInfo result) {
                act.showVerifiedInfo(result);
            }
        },

        verify_fail(IDCertInfo.AuthStatus.UNPASSED) {
            @Override
            void showAuthStatusViews(AuthVerifiedActivity act) {
                act.showVerifyFailed();
            }

            @Override
            public int getUserStatusTextID() {
                return R.string.auth_user_verify_failed;
            }

            @Override
            public void showRequestContent(AuthVerifiedActivity act, IDCertInfo result) {
                act.showVerifyFailedInfo(result);
            }

            @Override
            public void onClick(AuthVerifiedActivity act) {
                UiNavigation.startAuthVerifiedPage(act, VERIFIED_RENEW_VERIFIED_VALUE,
                        20002);
                YmAnalysisUtils.customEventWithLable(act, "75", "\u5b9e\u540d\u8ba4\u8bc1\u8fc7\u7a0b");
            }
        };

        VerifiedType(IDCertInfo.AuthStatus authStatus) {
            mAuthStatus = authStatus;
        }

        private final IDCertInfo.AuthStatus mAuthStatus;

        /**
         * Reverse lookup, built once in the static block. The four constants use four different
         * statuses, so each status has at most one entry.
         */
        private static final Map<IDCertInfo.AuthStatus, VerifiedType> mapVerifiedType
                = new HashMap<IDCertInfo.AuthStatus, VerifiedType>();

        static {
            for (VerifiedType verifiedType : VerifiedType.values()) {
                mapVerifiedType.put(verifiedType.mAuthStatus, verifiedType);
            }
        }

        /**
         * A null status counts as unverified. A non-null status is looked up in the map, and a
         * status bound to no constant yields null.
         */
        public static VerifiedType fromString(IDCertInfo.AuthStatus status) {
            if(status == null) {
                return  VerifiedType.unverified;
            }
            return mapVerifiedType.get(status);
        }

        public void onClick(AuthVerifiedActivity act) {

        }

        abstract void showAuthStatusViews(AuthVerifiedActivity act);

        public abstract int getUserStatusTextID();

        public boolean isCommit() {
            return true;
        }

        public void showRequestContent(AuthVerifiedActivity act, IDCertInfo result) {

        }
    }

    /**
     * Registers a click listener on the parser obtained from DoubleQuoteParser.getInstance(),
     * converts the tip with CTOCUtils.toDBC, and renders it into the given view. The reset of the
     * guard is posted on every click, including clicks the guard ignored.
     */
    private void setRichTextTip(final int tipContentID, YmRichText textView) {
        spanClickListener = new DoubleQuoteParser.OnClickSpanListener() {
            @Override
            public void onClickSpan() {
                if (!privilegeClickGuard) {
                    privilegeClickGuard = true;
                    YmAnalysisUtils.customEventWithLable(AuthVerifiedActivity.this, "76",
                            "\u5b9e\u540d\u8ba4\u8bc1\u8fc7\u7a0b");
                    WebViewActivity.startActivity(AuthVerifiedActivity.this,"",
                            "http://help.example/Help/problem/platform/mobile/item/after/more/7");

                }
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        privilegeClickGuard = false;
                    }
                }, 800);
            }
        };
        richTextParser = DoubleQuoteParser.getInstance();
        richTextParser.setOnClickSpanListener(spanClickListener);
        String bannerText = getText(tipContentID).toString();
        textView.setRichText(CTOCUtils.toDBC(bannerText), richTextParser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);
        initViews();
        loadVerifiedType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the parser obtained in setRichTextTip, so the parser no
        // longer holds an anonymous listener that refers to this activity.
        if (richTextParser != null) {
            spanClickListener = null;
            richTextParser.setOnClickSpanListener(null);
            richTextParser = null;
        }
    }

    private void initViews() {
        initTitleBar();

        initStatusViews();

        initInputViews();
        initSucceedViews();
        initPhotoViews();

        initRenewButton();

    }

    private void initTitleBar() {
        titleBar2 = (YmTitleBar)findViewById(R.id.title_bar);
        titleBar2.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initStatusViews() {
        unverifiedTopText = (YmRichText) findViewById(R.id.tv_authenticate_unverified_top);
        verifyingTopView = findViewById(R.id.ll_authenticate_verifying_top);
        verifyFailedTopView = findViewById(R.id.ll_authenticate_verify_failed_top);
        verifySucceedTopView = findViewById(R.id.ll_authenticate_verify_succeed_top);

        verifyingReasonText = (TextView) findViewById(R.id.tvVerifyingReason);
        verifyFailedReasonText = (TextView) findViewById(R.id.tvVerifyFailedReason);

        privilegesText = (YmRichText) findViewById(R.id.tv_authenticate_view_privileges);

    }


    private void initInputViews() {
        nameEdit = (EditText) findViewById(R.id.et_auth_name);
        idCardEdit = (EditText) findViewById(R.id.et_auth_id_card);
    }

    private void initSucceedViews() {
        succeedStatusView = findViewById(R.id.ll_authenticate_succeed_status);
        photoPostedText = (TextView) findViewById(R.id.tv_photo_been_post);
    }

    private void initPhotoViews() {
        postCardPhotoView = findViewById(R.id.ll_post_card_photo);
        cardPhotoView = (UploadCardPhotoView) findViewById(R.id.ll_card_photo);
    }

    private void initRenewButton() {
        renewVerifyButton = (TextView) findViewById(R.id.tv_renew_verify);
        renewVerifyButton.setOnClickListener(this);
    }

    /**
     * Text is checked before photos, and the first failure shows its own toast and stops the
     * check.
     */
    private boolean checkInput() {
        if (!checkTextInput()) {
            return false;
        }
        return checkPhotos();
    }

    private boolean checkPhotos() {
        // An item whose state is none of -1, 0 or 2 counts as finished. The first item that is not
        // finished decides the toast, so for example a failed first photo hides an uploading
        // second one.
        photoItems = cardPhotoView.getAllUploadPhotoInfo();
        //是否上传了图片
        if (photoItems == null || photoItems.isEmpty()){
            showToast(R.string.auth_photo_upload_renew_1);
            return false;
        }
        //是否图片全部上传完成 检查上传状态 (-1 failed, 0 uploading, 2 stopped)
        for (PublicProductPicItem item : photoItems) {
            if (item.uploadState == -1) {
                item.photoType.showToastUploadFailed();
                return false;
            } else if (item.uploadState == 0) {
                showToast(R.string.auth_verified_photo_uploading);
                return false;
            } else if (item.uploadState == 2) {
                item.photoType.showToastUploadFailed();
                return false;
            }
        }
        return true;
    }

    private boolean checkTextInput() {
        // Both fields are trimmed, so input made only of spaces counts as empty. The name is
        // checked before the ID number.
        userName = nameEdit.getText().toString().trim();
        userIdNumber = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast(R.string.auth_verified_name_limit);
        } else if (TextUtils.isEmpty(userIdNumber)) {
            showToast(R.string.auth_verified_id_card_limit);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Each of the four status methods leaves exactly one top banner visible. Only this one and the
     * succeed state install a rich-text tip.
     */
    private void showUnVerifiedStatus() {
        unverifiedTopText.setVisibility(View.VISIBLE);
        verifyingTopView.setVisibility(View.GONE);
        verifyFailedTopView.setVisibility(View.GONE);
        verifySucceedTopView.setVisibility(View.GONE);
        setRichTextTip(R.string.auth_verified_tip, unverifiedTopText);
    }

    private void showVerifyingStatus() {
        unverifiedTopText.setVisibility(View.GONE);
        verifyingTopView.setVisibility(View.VISIBLE);
        verifyFailedTopView.setVisibility(View.GONE);
        verifySucceedTopView.setVisibility(View.GONE);
    }

    private void showVerifyFailedStatus() {
        unverifiedTopText.setVisibility(View.GONE);
        verifyingTopView.setVisibility(View.GONE);
        verifyFailedTopView.setVisibility(View.VISIBLE);
        verifySucceedTopView.setVisibility(View.GONE);
    }

    private void showVerifySucceedStatus() {
        unverifiedTopText.setVisibility(View.GONE);
        verifyingTopView.setVisibility(View.GONE);
        verifyFailedTopView.setVisibility(View.GONE);
        verifySucceedTopView.setVisibility(View.VISIBLE);

        setRichTextTip(R.string.auth_view_privileges, privilegesText);
    }

    private void disableInputs() {
        nameEdit.setEnabled(false);
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);

        idCardEdit.setEnabled(false);
        idCardEdit.setFocusable(false);
        idCardEdit.setFocusableInTouchMode(false);
    }

    private void loadVerifiedType() {

        // When a type is given, the UI and photo slots for it appear at once, without waiting for
        // the network.
        verifiedType = (VerifiedType) getIntent().getSerializableExtra(VERIFIED_TYPE_KEY);
        verifiedId = getIntent().getStringExtra(VERIFIED_RENEW_VERIFIED_KEY);
        if (verifiedType != null) {
            verifiedType.showAuthStatusViews(this);
            cardPhotoView.addPhotoItems(verifiedType);
        }

        // Fetching happens only when no verification id was passed, so a renewal page opened with
        // an id keeps the type it was given.
        if (TextUtils.isEmpty(verifiedId)){
            requestIdCertInfo();
        }
    }

    public void showUnVerified() {
        showUnVerifiedStatus();
        renewVerifyButton.setVisibility(View.VISIBLE);
        renewVerifyButton.setText(R.string.auth_submit_verify);
    }

    public void showVerifying() {
        showVerifyingStatus();
        // INVISIBLE rather than GONE keeps the button's layout space while verification is
        // pending.
        renewVerifyButton.setVisibility(View.INVISIBLE);
        disableInputs();
    }

    public void showVerifySucceed() {
        showVerifySucceedStatus();
        disableInputs();
        nameEdit.setTextColor(getResources().getColor(R.color.c_99));
        idCardEdit.setTextColor(getResources().getColor(R.color.c_99));

        succeedStatusView.setVisibility(View.VISIBLE);
        photoPostedText.setTextColor(getResources().getColor(R.color.c_99));
        postCardPhotoView.setVisibility(View.GONE);
        renewVerifyButton.setVisibility(View.GONE);
    }

    public void showVerifyFailed() {
        showVerifyFailedStatus();
        disableInputs();
        renewVerifyButton.setVisibility(View.VISIBLE);
        renewVerifyButton.setText(R.string.auth_renew_verify);
        postCardPhotoView.setVisibility(View.GONE);

    }

    /**
     * Builds one token per checked photo, in list order, using the compressed width and height
     * recorded for each upload.
     */
    private void submitVerify() {
        if (checkInput()) {
            ProductPicTokens tokens = new ProductPicTokens();
            ArrayList<ProductPicToken> productPicTokens = new ArrayList<ProductPicToken>();
            for (PublicProductPicItem item : photoItems) {
                ProductPicToken picToken = new ProductPicToken();
                picToken.imageToken = (item.token);
                picToken.width = (item.picCompressWidth);
                picToken.height = (item.picCompressHeight);
                productPicTokens.add(picToken);
            }

            tokens.setTokens(productPicTokens);
            submitIdCertInfo(tokens);
        }
    }

    private void submitIdCertInfo(ProductPicTokens tokens){
        // The progress indicator is hidden in both the failure and the response paths. A response
        // that is not successful leaves the screen open with no toast.
        showLoadingProgress();
        AuthApis.registerIDCertInfo(verifiedId, userName, userIdNumber, tokens, new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public Object getContextOrFragment() {
                return AuthVerifiedActivity.this;
            }

            @Override
            public void onSuccess(Object t) {
                handleRegisterResponse((BaseResponse) t);
            }

            @Override
            public void onFailed(Throwable e, int httpStatusCode) {
                hideLoadingProgress();
            }


            @SuppressWarnings("unused")
            public void handleRegisterResponse(BaseResponse baseResponse) {
                hideLoadingProgress();
                if(baseResponse != null && baseResponse.isSucceeded()) {
                    String successMsg = baseResponse.getServerMsg();
                    if (!TextUtils.isEmpty(successMsg)){
                        showToast(successMsg);
                    }
                    // RESULT_OK tells the opener that registration succeeded; a renewal opened
                    // with code 20002 then finishes its parent too.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void showVerifiedInfo(IDCertInfo verifyResult ) {
        fillUserInfo(verifyResult);
    }

    private void showVerifyFailedInfo(IDCertInfo verifyResult)
    {
        fillUserInfo(verifyResult);
        // The server's reason appears in the failed banner; the verifying state uses its own
        // reason view.
        verifyFailedReasonText.setText(verifyResult.reason);
    }

    private void showVerifyingInfo(IDCertInfo verifyResult) {
        fillUserInfo(verifyResult);
        postCardPhotoView.setVisibility(View.GONE);
        verifyingReasonText.setText(verifyResult.reason);
    }

    private void fillUserInfo(IDCertInfo verifyResult) {
        nameEdit.setText(verifyResult.getName());
        idCardEdit.setText(verifyResult.getIdNumber());
    }

    /**
     * Failures are ignored and the current UI stays as it is. On success, verifiedId is updated so
     * a later submit targets this record, the status is mapped, views and photo slots are applied,
     * and the record's name, ID and reason are filled in.
     */
    private void requestIdCertInfo(){
        AuthApis.requestIDCertInfo(new ResponseCallbackImpl(IdCertResult.class) {
            @Override
            public Object getContextOrFragment() {
                return AuthVerifiedActivity.this;
            }

            @Override
            public void onSuccess(Object t) {
                handleIdCertResult((IdCertResult) t);
            }

            @Override
            public void onFailed(Throwable e, int httpStatusCode) {

            }


            @SuppressWarnings("unused")
            public void handleIdCertResult(IdCertResult result) {
                if(result == null) {
                    return;
                }
                if (result.isSucceeded()){
                    verifiedId = result.getIdCertInfo().getId();
                    IDCertInfo.AuthStatus status = result.getIdCertInfo().getStatus();
                    verifiedType = VerifiedType.fromString(status);
                    verifiedType.showAuthStatusViews(AuthVerifiedActivity.this);
                    cardPhotoView.addPhotoItems(verifiedType);

                    //show Content
                    verifiedType.showRequestContent(AuthVerifiedActivity.this, result.getIdCertInfo());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 20001: card photo picked, 20002: renewed verification finished
            if (requestCode == 20001) {
                // These keys match the result AuthPostCertificateActivity sets, and the path and
                // PhotoType go to the photo view, which places the picture.
                String transferPath = data.getStringExtra("auth_card_path");
                Log.e(AuthVerifiedActivity.class.getSimpleName(),"transferPath=" + transferPath);
                UploadCardPhotoItemView.PhotoType photoType = (UploadCardPhotoItemView.PhotoType) data.
                        getSerializableExtra("auth_card_photo_type");
                cardPhotoView.onActivityResult(transferPath, photoType);
            } else if (requestCode == 20002) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        switch (vId) {
            case R.id.tv_renew_verify:
                // Does nothing until a type comes from the intent or from the fetched record.
                if (verifiedType != null) {
                    verifiedType.onClick(AuthVerifiedActivity.this);
                }
                break;
        }
    }
}
