/*
 * Collects an address from the form, checks it, and sends it to the server as a new address or as
 * an update of the one passed in. When editing, the form and the area fields start from the given
 * address. The area fields are replaced whenever ProvinceActivity returns a choice. save() builds
 * a fresh YMCtoCAddress from the form on each tap, so editAddress itself is never changed, and
 * only a succeeded server answer closes the screen.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

/**
 * Adds an address, or edits the one given as "address". The area is picked in ProvinceActivity
 * (by id). Saving closes the screen with RESULT_OK and the address the server stored (with its
 * id) as "address".
 */
public class AddressAddActivity extends BaseActivity {

    /**
     * Request code for ProvinceActivity, checked in onActivityResult so that other results are
     * ignored.
     */
    private static final int REQUEST_AREA = 1;

    /** The answer of add_address and update_address: the stored address, with its id. */
    static class AddressResult extends BaseResponse {
        private static final long serialVersionUID = 1L;
        /**
         * The address as the server stored it, with its id. It goes back to the caller instead of
         * the copy built from the form.
         */
        YMCtoCAddress address;
    }

    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    @From(R.id.address_name)
    private EditText nameEdit;
    @From(R.id.address_phone)
    private EditText phoneEdit;
    @From(R.id.address_location)
    private TextView areaText;
    @From(R.id.address_str_id)
    private EditText detailEdit;
    @From(R.id.post_edit)
    private EditText postcodeEdit;
    @From(R.id.address_is_default)
    private CheckBox defaultCheck;

    /**
     * The address being edited, or null for a new one.
     */
    private YMCtoCAddress editAddress;
    /**
     * The chosen area is kept apart from the form because it comes from ProvinceActivity or
     * editAddress, not from a text field. save() requires province and city with ids, but district
     * may be null.
     */
    private YMCtoCArea province;
    private YMCtoCArea city;
    private YMCtoCArea district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresses_add);
        Injector.inject(this);

        // This is null when the intent has no such extra. Null selects add mode for the title, the
        // prefill and the API call in save().
        editAddress = (YMCtoCAddress) getIntent().getSerializableExtra(EXTR_ADDRESS_OBJ);

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle(editAddress == null ? "新增地址" : "编辑地址");
        titleBar.setRightText("保存");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                save();
            }
        });
        areaText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The chosen area comes back in onActivityResult under REQUEST_AREA.
                ProvinceActivity.startActivityForResult(AddressAddActivity.this, 3, REQUEST_AREA);
            }
        });

        if (editAddress != null) {
            nameEdit.setText(editAddress.name);
            phoneEdit.setText(editAddress.phoneNumber);
            detailEdit.setText(editAddress.address);
            postcodeEdit.setText(editAddress.postcode);
            defaultCheck.setChecked(editAddress.isDefault);
            province = editAddress.province;
            city = editAddress.city;
            district = editAddress.district;
            // The area fields above are what save() sends, so an area the user does not change is
            // kept as stored.
            areaText.setText(editAddress.getProvinceCityDistrict());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous area untouched.
        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK && data != null) {
            province = (YMCtoCArea) data.getSerializableExtra("province");
            city = (YMCtoCArea) data.getSerializableExtra("city");
            district = (YMCtoCArea) data.getSerializableExtra("district");
            // A throwaway address is built only to reuse getProvinceCityDistrict for the label.
            YMCtoCAddress shown = new YMCtoCAddress();
            shown.province = province;
            shown.city = city;
            shown.district = district;
            areaText.setText(shown.getProvinceCityDistrict());
        }
    }

    private void save() {
        final YMCtoCAddress address = new YMCtoCAddress();
        // Copying the id ties the update to the edited record. A new address leaves the id unset.
        if (editAddress != null) {
            address.id = editAddress.id;
        }
        address.name = nameEdit.getText().toString().trim();
        address.phoneNumber = phoneEdit.getText().toString().trim();
        address.address = detailEdit.getText().toString().trim();
        String postcode = postcodeEdit.getText().toString().trim();
        // The postcode is optional, and blank input is sent as null rather than as text.
        address.postcode = TextUtils.isEmpty(postcode) ? null : postcode;
        address.isDefault = defaultCheck.isChecked();
        address.province = province;
        address.city = city;
        address.district = district;

        // The checks run in form order and stop at the first failure, so each toast names one
        // missing field. Postcode and district are never required.
        if (TextUtils.isEmpty(address.name)) {
            showToast("请填写收货人姓名");
            return;
        }
        if (TextUtils.isEmpty(address.phoneNumber)) {
            showToast("请填写联系电话");
            return;
        }
        // An area counts as chosen only when province and city both carry a non-empty id.
        if (province == null || TextUtils.isEmpty(province.id) || city == null || TextUtils.isEmpty(city.id)) {
            showToast("请选择所在地区");
            return;
        }
        if (TextUtils.isEmpty(address.address)) {
            showToast("请填写详细地址");
            return;
        }

        // Passing AddressResult.class makes the answer parse into the subclass that carries the
        // stored address, which is why onSuccess may cast it.
        ResponseCallbackImpl<BaseResponse> callback = new ResponseCallbackImpl<BaseResponse>(AddressResult.class) {
            @Override
            public Object getContextOrFragment() {
                return AddressAddActivity.this;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                // The spinner shown before the request is closed on every outcome, both here and
                // in onFailed.
                hideLoadingProgress();
                if (result != null && result.isSucceeded()) {
                    Intent intent = new Intent();
                    // The caller receives the server's copy, so a new address comes back with its
                    // id.
                    intent.putExtra(EXTR_ADDRESS_OBJ, ((AddressResult) result).address);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A refusal without a message falls back to the generic failure text.
                    showToast(result != null && !TextUtils.isEmpty(result.serverMsg) ? result.serverMsg : getString(R.string.operate_failed));
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                // The callback wrapper has shown the server's refusal or the network error.
                hideLoadingProgress();
            }
        };
        // The spinner is shown only after every check has passed, so an invalid form never shows
        // it.
        showLoadingProgress();
        // The same callback serves both calls. add_address also sends the address book kind
        // ADDRESS_TYPE.
        if (editAddress != null) {
            UserApis.updateAddress(address, callback);
        } else {
            UserApis.addAddress(address, callback, AddressesActivity.ADDRESS_TYPE);
        }
    }
}
