/*
 * Lists the user's addresses from the server and, depending on the caller, either lets them be
 * edited and deleted or returns one as the choice. The list is fetched again on every resume, so
 * changes made in AddressAddActivity or by a delete appear without local bookkeeping. The activity
 * is itself the adapter's callback for deletion (del) and for choice (setId), and setId always
 * ends the screen with RESULT_OK. Manage mode and edit mode are separate flags: fromPage fixes
 * manage mode at creation, while the title button toggles edit mode.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.net.http.response.AddressesResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.ui.adapter.AddressAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

/**
 * The user's addresses. Opened from the settings ("settingActivity") it manages them: the title
 * button switches to edit mode, where each row can be edited or deleted. Opened from an order, a
 * refund or the shipping form it picks one: choosing a row returns it as "address" with
 * RESULT_OK. "address_id" marks the address chosen before. The footer adds a new address.
 */
public class AddressesActivity extends BaseActivity implements AddressAdapter.DelAddressListener, AddressAdapter.SetAddressId {

    /**
     * The kind of address book sent with get_address_list and add_address.
     */
    public static final int ADDRESS_TYPE = 0;

    /**
     * Request code for AddressAddActivity, which is opened from the list footer.
     */
    private static final int REQUEST_ADD = 1;

    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    @From(R.id.listview)
    private ListView listView;

    /**
     * The adapter is built on this same list, so each load replaces the list's contents rather
     * than the reference.
     */
    private final ArrayList<YMCtoCAddress> addresses = new ArrayList<YMCtoCAddress>();
    private AddressAdapter adapter;
    /**
     * The id of the address chosen before. It is used only to mark its row after each load.
     */
    private String selectedId;
    private String fromPage;
    /**
     * Edit mode of the rows. It is toggled by the title button, which exists only in manage mode.
     */
    private boolean modifyMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Injector.inject(this);

        selectedId = getIntent().getStringExtra(EXTR_ADDRESS_ID);
        fromPage = getIntent().getStringExtra("fromPage");
        // A missing fromPage counts as the settings page, which means manage mode.
        if (fromPage == null) {
            fromPage = FROM_SETTINGACTIVITY;
        }

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle("收货地址");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Only manage mode gets the edit button. A caller that wants a pick sees no right button.
        if (isManageMode()) {
            titleBar.setRightText("编辑");
            titleBar.setRightBtnListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The adapter is told the new flag and the rows are redrawn on every toggle.
                    modifyMode = !modifyMode;
                    titleBar.setRightText(modifyMode ? "完成" : "编辑");
                    adapter.setModifyFlag(modifyMode);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            titleBar.setRightVisiable(View.GONE);
        }

        // The footer is also a list row, which is why item clicks compare the position with the
        // list size.
        View footer = View.inflate(this, R.layout.addresses_footer, null);
        footer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UiNavigation.startAddressEdtorActivity(AddressesActivity.this, REQUEST_ADD);
            }
        });
        listView.addFooterView(footer);
        // The activity is passed as the context and as the adapter's listeners. fromPage lets the
        // adapter know who opened the screen.
        adapter = new AddressAdapter(this, addresses, modifyMode, this, this, this, fromPage);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click picks an address only when the screen was opened to pick one. For
                // example, with three addresses the footer sits at position 3 and is skipped here,
                // because its own listener handles it.
                if (!isManageMode() && !modifyMode && position < addresses.size()) {
                    setId(addresses.get(position));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after an address was edited in AddressAddActivity.
        loadAddresses();
    }

    /**
     * True when the screen was opened from settings, or with no fromPage; rows are then managed
     * instead of picked.
     */
    private boolean isManageMode() {
        return FROM_SETTINGACTIVITY.equals(fromPage);
    }

    private void loadAddresses() {
        showLoadingProgress();
        UserApis.getAddressList(new ResponseCallbackImpl<AddressesResult>() {
            @Override
            public Object getContextOrFragment() {
                return AddressesActivity.this;
            }

            @Override
            public void onSuccess(AddressesResult result) {
                hideLoadingProgress();
                if (result != null && result.isSucceeded()) {
                    // The list is cleared before adding, so each load replaces the rows. A null
                    // list from the server leaves the list empty.
                    addresses.clear();
                    if (result.addresses != null) {
                        addresses.addAll(result.addresses);
                    }
                    // Finds the row of selectedId, or -1 when none matches or selectedId is empty.
                    // If ids repeat, the last match wins.
                    int selected = -1;
                    for (int i = 0; i < addresses.size(); i++) {
                        if (!TextUtils.isEmpty(selectedId) && selectedId.equals(addresses.get(i).id)) {
                            selected = i;
                        }
                    }
                    adapter.setAddress(addresses);
                    adapter.setSelectId(selected);
                } else if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                    showToast(result.serverMsg);
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                // The callback wrapper has shown the server's refusal or the network error.
                hideLoadingProgress();
            }
        }, ADDRESS_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new address picked from an order or a refund is the chosen one.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK && data != null && !isManageMode()) {
            YMCtoCAddress address = (YMCtoCAddress) data.getSerializableExtra(EXTR_ADDRESS_OBJ);
            if (address != null) {
                // A newly added address returns at once, as if it had been picked from the list.
                setId(address);
            }
        }
    }

    /**
     * Asks, then deletes the address and reloads the list.
     */
    @Override
    public void del(final YMCtoCAddress address) {
        // Nothing is sent until the user confirms with the delete button. Cancel has no listener
        // and only closes the dialog.
        DialogUtils.showDialog(this, "", "确定删除该地址吗？", "取消", null, "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingProgress();
                UserApis.deleteAddress(address.id, new ResponseCallbackImpl<BaseResponse>() {
                    @Override
                    public Object getContextOrFragment() {
                        return AddressesActivity.this;
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        hideLoadingProgress();
                        if (result != null && result.isSucceeded()) {
                            // The list is fetched again instead of removing the row locally, so
                            // the rows and the marked address come from the server.
                            loadAddresses();
                        } else {
                            showToast(result != null && !TextUtils.isEmpty(result.serverMsg) ? result.serverMsg : getString(R.string.operate_failed));
                        }
                    }

                    @Override
                    public void onFailed(Throwable t, int errorNo) {
                        // The callback wrapper has shown the server's refusal or the network error.
                        hideLoadingProgress();
                    }
                });
            }
        });
    }

    /**
     * The picked address goes back to the caller.
     */
    @Override
    public void setId(YMCtoCAddress address) {
        // Both a tapped row and a freshly added address end here, and the caller reads the address
        // as EXTR_ADDRESS_OBJ.
        Intent intent = new Intent();
        intent.putExtra(EXTR_ADDRESS_OBJ, address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
