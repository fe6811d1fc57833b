/*
 * Lets the signed-in user edit their avatar, nickname, signature, gender and area, starting from
 * the user held by LoginUserManager. Avatar picking runs through EditAvatarUtils: a camera or
 * album result is cropped into avatarFile, and the crop result is uploaded. The returned token is
 * kept in avatarToken until the user saves. Area picks come back through onActivityResult. Saving
 * sends a BaseUser with every field only when at least one differs from the stored user, then
 * re-fetches the user, replaces it in LoginUserManager and finishes with RESULT_OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.EditAvatarUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.YmDialog;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.CircleImageProcesser;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.io.File;

/**
 * 编辑用户信息界面
 */

public class EditUserInfoActivity extends BaseActivity
implements View.OnClickListener {

    /**
     * Bound in bindViews and clicked in bindListeners, but no shown method writes text into it.
     */
    private TextView cityText;  //城市

    private WebImageView avatarView;

    private LinearLayout nicknameLayout;

    private EditText nicknameEdit;

    private TextView provinceText;  //省份

    private TextView genderText;    //性别

    private TextView signatureText; //签名

    private RelativeLayout provinceLayout;

    private RelativeLayout cityLayout;

    private RelativeLayout genderLayout;

    private YmTitleBar titleBar6;


    /**
     * Starts at -1 and is overwritten in loadUserInfo, so the gender sent on save is the user's
     * stored value unless GenderDialog changes it.
     */
    private int gender = -1;    //性别 0：男性 1：女性

    /**
     * Target of the camera shot and the crop; it is kept across instance-state saves and deleted
     * in onDestroy.
     */
    private File avatarFile;

    /**
     * Set only by a successful upload; a non-empty token alone is enough for saveUserInfo to count
     * a change.
     */
    private String avatarToken;

    /**
     * Reference read from LoginUserManager in loadUserInfo; the save logic compares every edit
     * against it.
     */
    private User currentUser;  //当前用户

    /**
     * Passed to cropPicture; nothing shown assigns it, so it keeps its default 0.
     */
    private int cropType;

    //选择省份
    private YMCtoCArea selectedProvince;
    //选择城市
    private YMCtoCArea selectedCity;
    //选择地区
    private YMCtoCArea selectedDistrict;

    /**
     * Both codes stay clear of the avatar request codes 0, 2 and 3 handled in onActivityResult.
     */
    public static final int request_code_province = 100;

    public static final int request_code_city = 200;

    /**
     * 将获取的照片进行裁剪
     * @param imageUri
     */
    private void cropAvatar(Uri imageUri) {
        // Both branches create avatarFile lazily and crop into it; the crop result returns with
        // request code 0.
        if (cropType == 0){
            if (avatarFile == null){
                avatarFile = EditAvatarUtils.createImageFile();
            }
            EditAvatarUtils.cropPicture(this, imageUri, cropType, avatarFile);
        }else {
            if (avatarFile == null){
                avatarFile = EditAvatarUtils.createImageFile();
            }
            EditAvatarUtils.cropPicture(this, imageUri, cropType, avatarFile);
        }
    }

    private void loadUserInfo() {
        currentUser = LoginUserManager.getInstance().getCurrentUser();
        // Reads currentUser.avatar directly, so the stored user must have a non-null avatar.
        avatarView.setImageUrl(currentUser.avatar.getImageUrl(), R.drawable.default_avatar_200px,
                ImageProcesserFactory.ProcessType.CIRCLE);
        String nickname = "";
        if (!TextUtils.isEmpty(currentUser.nickname)) {
            nickname = currentUser.nickname;
        }
        nicknameEdit.setText(nickname);
        // Puts the cursor after the last character, e.g. index 4 for a four-character nickname.
        nicknameEdit.setSelection(nickname.length());
        imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);

        signatureText.setText(TextUtils.isEmpty(currentUser.description) ?
                "" : currentUser.description);

        gender = currentUser.gender;
        if (currentUser.gender == 0) {
            genderText.setText("男士");
        } else if (currentUser.gender == 1) {
            genderText.setText("女士");
        } else {
            genderText.setText("不填写");
        }

        // The area text is shown only when province, city and district are all present. A user
        // with only a province still gets selectedProvince set, which saveUserInfo compares later.
        if(currentUser.province != null){
            selectedProvince = currentUser.province;
            String areaText = currentUser.province.name;
            if(currentUser.city != null){
                selectedCity = currentUser.city;
                areaText = areaText + " " + currentUser.city.name;
                if(currentUser.district != null){
                    selectedDistrict = currentUser.district;
                    areaText = areaText + " " + currentUser.district.name;
                    provinceText.setText(areaText);
                }
            }
        }

        // The nickname starts read-only; editNickname unlocks it only after the user confirms. The
        // grey color marks a nickname the user may no longer change.
        nicknameEdit.setFocusableInTouchMode(false);
        nicknameEdit.setFocusable(false);
        nicknameEdit.setTextColor(getResources().getColor(currentUser.isNickNameModifyFlag()?
                R.color.c_19 : R.color.gray_999999));
    }

    /**
     * Must run before bindListeners and loadUserInfo, which both use these fields.
     */
    private void bindViews() {
        avatarView = (WebImageView) findViewById(R.id.edit_user_avatar);
        nicknameEdit = (EditText) findViewById(R.id.edit_user_nickname);
        provinceText = (TextView) findViewById(R.id.edit_user_province);
        genderText = (TextView) findViewById(R.id.edit_user_gender);
        cityText = (TextView) findViewById(R.id.edit_user_city);
        signatureText = (TextView) findViewById(R.id.edit_user_signature);

        nicknameLayout = (LinearLayout) findViewById(R.id.edit_nickname_layout);
        provinceLayout = (RelativeLayout) findViewById(R.id.edit_province_layout);
        cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.edit_gender_layout);


    }

    private void initTitleBar() {
        titleBar6 = (YmTitleBar) this.findViewById(R.id.title_bar);
        titleBar6.setLeftVisiable(0);
        titleBar6.setRightVisible(0);
        titleBar6.setBackgroundColor(Color.WHITE);
        titleBar6.setTitle(getResources().getString(R.string.edit_user_info));
        titleBar6.setLeftDrawable(R.drawable.back_icon);
        titleBar6.setRightTextColor(R.color.black);
        titleBar6.setRightText(R.string.common_save);
        titleBar6.setRightMargins(0,0,10,0);
        // NoDoubleClickListener is used on both buttons so a quick double tap cannot finish twice
        // or save twice.
        titleBar6.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        titleBar6.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                saveUserInfo();
            }
        });
    }

    private void bindListeners() {
        avatarView.setOnClickListener(this);
        genderText.setOnClickListener(this);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);

        // Returning true consumes every touch, so the read-only field never takes focus by itself
        // and taps go through editNickname.
        nicknameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editNickname();
                }
                return true;
            }
        });
    }

    private void editNickname() {
        // The field is focusable only after the confirm dialog below has unlocked it. In that
        // state a tap just brings the keyboard back.
        if (nicknameEdit.isFocusable()) {
            imm.showSoftInput(nicknameEdit, 0);
        } else if (!currentUser.isNickNameModifyFlag()){
            YmToastUtils.showToast(this, R.string.edit_nickname_modified_msg);
        } else {
            DialogUtils.showDialog(this,
                                   0,
                                   R.string.edit_nickname_alert_msg,
                                   R.string.cancel,
                                   new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                   },
                                   R.string.ok,
                                   new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            nicknameEdit.setEnabled(true);
                                            nicknameEdit.setFocusableInTouchMode(true);
                                            nicknameEdit.setFocusable(true);
                                            nicknameEdit.requestFocus();
                                            nicknameEdit.setTextColor(getResources()
                                                    .getColor(R.color.c_19));
                                            // Delayed by 100 ms so requestFocus has taken effect
                                            // before the keyboard is asked for.
                                            YmApp.getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imm.showSoftInput(nicknameEdit, 0);
                                                }
                                            }, 100);
                                        }
                                   });
        }
    }

    private void saveUserInfo() {
        BaseUser updateUser = new BaseUser();
        // Counts fields that differ from currentUser. For example, changing only gender from 0 to
        // 1 gives 1 and the request is sent; 0 ends with a toast and no request.
        int modifyCount = 0;
        String nickName = nicknameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            YmToastUtils.showToast(this,"昵称不能为空");
            return;
        }
        updateUser.nickname = nickName;
        String description = signatureText.getText().toString().trim();
        updateUser.description = description;
        if(!nickName.equals(currentUser.nickname)){
            modifyCount ++;
        }
        // Uses String.equals, so a null stored description compared with empty signature text also
        // counts as a change.
        if(!description.equals(currentUser.description)){
            modifyCount ++;
        }
        // Area fields are compared by name only. Picking an area for the first time counts as one
        // change.
        if(currentUser.province != null){
            // When the user has a stored province, selectedProvince was filled from it in
            // loadUserInfo or replaced by the area picker.
            if(!selectedProvince.name.equals(currentUser.province.name)){
                modifyCount ++;
            }
            if(areaChanged(selectedCity, currentUser.city)){
                modifyCount ++;
            }
            if(areaChanged(selectedDistrict, currentUser.district)){
                modifyCount ++;
            }
        } else if(selectedProvince != null){
            modifyCount ++;
        }
        if(currentUser.gender != gender){
            modifyCount ++;
        }
        // All fields are sent, not only changed ones, so the server receives the full edited
        // state.
        updateUser.gender = gender;
        updateUser.province = selectedProvince;
        updateUser.city = selectedCity;
        updateUser.district = selectedDistrict;
        if (!TextUtils.isEmpty(avatarToken)){
            modifyCount++;
        }
        // An avatar object is always attached; its token stays null when no new picture was
        // uploaded.
        updateUser.avatar = new BaseImage();
        updateUser.avatar.setToken(avatarToken);
        if(modifyCount < 1){
            YmToastUtils.showToast(this,"资料无变更");
            return;
        }
        showLoadingProgress();
        UserApis.updateUserInfo(updateUser, new ResponseCallbackImpl(BaseResponse.class) {

            @Override
            public Object getContextOrFragment() {
                return null;
            }

            @Override
            public void onFailed(Throwable throwable, int statusCode) {
                hideLoadingProgress();

                // A failure with status 0 is passed over without a toast; onFinish hides the
                // progress either way.
                if(statusCode != 0){
                    YmToastUtils.showToast(EditUserInfoActivity.this,"修改失败，请重试");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingProgress();

            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((BaseResponse) response);
            }

            public void handleResponse(BaseResponse baseResponse) {
                // Only a succeeded response leads to the re-fetch and finish. Any other response
                // just ends with onFinish hiding the progress, and the screen stays open.
                if(baseResponse.isSucceeded()){
                    YmToastUtils.showToast(EditUserInfoActivity.this,"修改成功");
                    //修改信息成功，更新用户信息
                    showLoadingProgress();
                    UserApis.requestUserInfo(EditUserInfoActivity.this,
                            new ResponseCallbackImpl(UserInfoResult.class){
                                @Override
                                public Object getContextOrFragment() {
                                    return EditUserInfoActivity.this;
                                }

                                @Override
                                public void onFailed(Throwable throwable, int statusCode) {
                                    // If the re-fetch fails, the update has already been saved on
                                    // the server, but the local user stays unchanged and the
                                    // activity stays open.
                                    hideLoadingProgress();
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    handleUserInfo((UserInfoResult) result);
                                }

                                public void handleUserInfo(UserInfoResult userInfoResult) {
                                    hideLoadingProgress();
                                    // The fresh user replaces the stored one before RESULT_OK, so
                                    // the caller can read the updated user at once.
                                    LoginUserManager.getInstance().setCurrentUser(userInfoResult.user);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                }
            }

        });

    }

    /**
     * Two nulls count as unchanged, exactly one null as changed, otherwise names are compared
     * null-safely. For example, (null, null) gives false and (Shanghai, null) gives true.
     */
    private boolean areaChanged(YMCtoCArea selected, YMCtoCArea current) {
        if (selected == null || current == null) {
            return selected != current;
        }
        return !TextUtils.equals(selected.name, current.name);
    }

    private void uploadAvatar(){
        // Called with the save button's listener removed; onUploadFinish installs a new one, so
        // saving is blocked until the upload ends.
        UploadApis.uploadPic(this, avatarFile, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadFinish() {
                hideLoadingProgress();
                titleBar6.setRightBtnListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        saveUserInfo();
                    }
                });
            }

            @Override
            public void onUploadFail() {
                // Leaves avatarToken as it was, so a failed upload adds no change to the save
                // count.
                showToast("头像上传失败，请重试！");
            }

            @Override
            public void onUploadSuccessResponse(String token,String url) {
                avatarToken = token;
                // Shows the local cropped file through the circle processor first. It falls back
                // to loading the returned URL when decoding or processing yields null.
                Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                if(bitmap != null) {
                    bitmap = CircleImageProcesser.getInstance().process(bitmap);
                    if(bitmap != null){
                        avatarView.setImageBitmap(bitmap);
                        return;
                    }
                }
                avatarView.setImageUrl(url,R.drawable.default_avatar_200px,ImageProcesserFactory.ProcessType.CIRCLE);
            }
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK after a successful save and RESULT_CANCELED when the user leaves.
     */
    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A non-OK result ends here for every request.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 0, 2 and 3 come from the avatar flow in EditAvatarUtils: 2 and 3 lead to a crop,
        // and the crop's own result arrives as 0.
        switch (requestCode) {
            case 0:    //裁剪后
                showLoadingProgress();
                // Removes the save listener while uploading, so a save cannot run before the
                // avatar token arrives.
                titleBar6.setRightBtnListener(null);
                uploadAvatar();
                break;
            case 2:   //相机
                // The camera wrote into avatarFile, which the dialog listener created for position
                // 0.
                cropAvatar(Uri.fromFile(avatarFile));
                break;
            case 3:  //相册
                Uri imageUri = data.getData();
                cropAvatar(imageUri);
                break;
            case request_code_province:
                // The province picker returns all three levels at once, and all three are read as
                // non-null to build the text.
                selectedProvince = (YMCtoCArea)data.getSerializableExtra("province");
                selectedCity = (YMCtoCArea)data.getSerializableExtra("city");
                selectedDistrict = (YMCtoCArea)data.getSerializableExtra("district");
                provinceText.setText(selectedProvince.name + " " + selectedCity.name + " " + selectedDistrict.name);
                break;
        }

    }

    /**
     * Back leaves without saving, like the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_avatar:
                EditAvatarUtils.showSelectPhotoDialog(this, "设置头像", avatarDialogListener);
                break;
            case R.id.edit_user_gender:
                // The gender label and province label forward to their row layouts, so each action
                // has a single handler.
                genderLayout.performClick();
                break;
            case R.id.edit_gender_layout:
                GenderDialog genderDialog = new GenderDialog(EditUserInfoActivity.this);
                genderDialog.show();
                break;
            case R.id.edit_nickname_layout:
                editNickname();
                break;

            case R.id.edit_user_province:
                provinceLayout.performClick();
                break;
            case R.id.edit_province_layout:
                // The area picker result returns with request_code_province and fills province,
                // city and district together.
                ProvinceActivity.startActivityForResult(this, 2 ,request_code_province);
                break;
            case R.id.city_layout:
                // The city list needs the province id, so city selection is refused until a
                // province exists.
                if(selectedProvince == null){
                    showToast("请先选择省份");
                    return;
                }
                CityActivity.startActivityForResult(this, selectedProvince.id, request_code_city);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);

        // Restores avatarFile before anything else, so a camera or crop result that arrives after
        // the activity is recreated still finds its file.
        if(savedInstanceState!=null){
            avatarFile = (File) savedInstanceState.getSerializable("avatar");
        }

        // Order matters: views must be bound before listeners are attached and before loadUserInfo
        // fills them.
        initTitleBar();
        bindViews();
        bindListeners();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary picture when the screen goes away, whether or not it was uploaded.
        EditAvatarUtils.deleteFile(avatarFile);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "avatar" key that onCreate reads back.
        outState.putSerializable("avatar", avatarFile);
    }

    AdapterView.OnItemClickListener avatarDialogListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 gets a new file before onDialogClick runs. Other positions reuse whatever
            // avatarFile holds, which may still be null.
            if (position == 0){
                avatarFile = EditAvatarUtils.createImageFile();
            }
            EditAvatarUtils.onDialogClick(EditUserInfoActivity.this, position, avatarFile);
        }
    };

    /**
     * Wraps a second YmDialog built through the Builder; show delegates to that inner dialog
     * rather than to this instance.
     */
    class GenderDialog extends YmDialog{

        YmDialog dialog;

        String[] genderItems = new String[] { "不选择", "男士", "女士"};

        private AdapterView.OnItemClickListener itemClickListener
                = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                genderText.setText(genderItems[position]);
                // Maps list positions to gender codes: position 0 gives -1 (not set), 1 gives 0
                // and 2 gives 1. For example, picking the third item shows its label and sets
                // gender to 1.
                switch (position) {
                    case 0:
                        gender = -1;
                        break;
                    case 1:
                        gender = 0;
                        break;
                    case 2:
                        gender = 1;
                        break;
                }
            }
        };

        public GenderDialog(Context context) {
            super(context);
            Builder builder = new Builder(context);
            builder.setTitle("选择性别");
            // The item listener is the only wiring here; the selection is stored straight into the
            // activity's gender field.
            builder.setItems(genderItems , null ,null , 0 ,itemClickListener);
            dialog = builder.createYmDialog();
            // Tapping outside closes the dialog and leaves gender unchanged.
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        public void show() {
            dialog.show();
        }

    }
}
