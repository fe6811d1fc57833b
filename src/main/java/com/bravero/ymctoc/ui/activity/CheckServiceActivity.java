/*
 * Lets the buyer turn the inspection service on or off and, when it is on, pick basic parameters
 * and a phone condition description before confirming. Earlier choices arrive in the intent from
 * startActivity and are rendered at once. They are then merged into fresh option lists fetched for
 * the category. Updated selections come back as EventBus events that re-render the two summary
 * rows. The shared fields baseOptions, qualityOptions and noProblem hold the current selection,
 * and confirming posts either a SupportCheckServiceEvent built from them or a
 * NoSupportCheckServiceEvent before closing.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.BaseOptionEvent;
import com.bravero.ymctoc.liequnet.api.CheckServiceApis;
import com.bravero.ymctoc.net.http.response.CheckServiceOptionsResult;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.event.NoProblemEvent;
import com.bravero.ymctoc.ui.event.NoSupportCheckServiceEvent;
import com.bravero.ymctoc.ui.event.QualityOptionEvent;
import com.bravero.ymctoc.ui.event.SupportCheckServiceEvent;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 验收服务页面
 *
 */
public class CheckServiceActivity extends BaseActivity {
    private YmTitleBar titleBar;

    private View serviceRow;

    private CheckBox checkBox;

    private View optionsLayout;

    private View basicOptionsRow;

    private View phoneDescRow;

    private TextView basicParamsText;

    private TextView phoneDescText;

    private TextView okButton;

    private ImageView descImage;

    /**
     * Current basic-parameter list, each entry carrying its chosen value; replaced from the
     * intent, from server data and from BaseOptionEvent.
     */
    private ArrayList<ProductAttr> baseOptions;
    /**
     * Current quality list whose isChecked flags mark the chosen defects; showNoProblemState
     * clears every flag.
     */
    private ArrayList<CheckServiceAttribute> qualityOptions;

    /**
     * Only presets the checkbox; after that the checkbox itself decides whether the service is on.
     */
    private boolean supportCheck;
    /**
     * True while the description row shows the no-problem label; showPhoneDesc sets it false and
     * showNoProblemState sets it true, so the two states exclude each other.
     */
    private boolean noProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_service);

        initViews();

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so a destroyed screen stops receiving option
        // events.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        initTitleBar();

        serviceRow = findViewById(R.id.rl_check_service);
        serviceRow.setOnClickListener(clickListener);

        checkBox = (CheckBox) findViewById(R.id.cb_check_service);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the options area's space. The button is
                // recolored because validity depends on the checkbox.
                optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                updateOkButton();
            }
        });

        optionsLayout = findViewById(R.id.ll_options);
        basicOptionsRow = findViewById(R.id.rl_basic_options);
        basicOptionsRow.setOnClickListener(clickListener);

        phoneDescRow = findViewById(R.id.rl_phone_desc);
        phoneDescRow.setOnClickListener(clickListener);

        basicParamsText = (TextView) findViewById(R.id.tv_basic_params);
        // Width is known only after layout, so alignment is decided in a global layout listener.
        // The listener stays attached and runs again on each layout pass, for example after
        // setText changes the text.
        basicParamsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applyGravity(basicParamsText);
            }
        });
        phoneDescText = (TextView) findViewById(R.id.tv_phone_desc);
        phoneDescText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applyGravity(phoneDescText);
            }
        });

        okButton = (TextView) findViewById(R.id.tv_select_ok);
        okButton.setOnClickListener(clickListener);

        descImage = (ImageView) findViewById(R.id.iv_check_service_desc);
        adjustDescImage();
        descImage.setOnClickListener(clickListener);
    }

    // 根据参数是否过长来控制位置居左/居右摆放
    private void applyGravity(TextView textView) {
        // Text too long for one line is aligned left, so its start stays visible; shorter text is
        // aligned right.
        if (isTextOverflowing(textView)) {
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    // 判断是否有一行可显示不完
    private boolean isTextOverflowing(TextView textView) {
        int nWidth = textView.getWidth();
        String content = textView.getText().toString();
        // Measures the whole string on a single line with the view's own paint and compares it
        // with the full view width, padding included; for example, 320px of text in a 300px view
        // counts as overflowing.
        float nTextWidth = textView.getPaint().measureText(content);
        return nTextWidth > nWidth;
    }

    private void adjustDescImage() {
        // measure(0, 0) uses UNSPECIFIED specs, so the measured size is the image's natural size;
        // its aspect ratio is then kept while the width is stretched to the screen.
        descImage.measure(0, 0);
        int measuredHeight = descImage.getMeasuredHeight();
        int measuredWidth = descImage.getMeasuredWidth();
        int screenWidth = DeviceInfoUtils.getScreenWidth(this);
        descImage.getLayoutParams().width = screenWidth;
        // Example: a natural size of 720x360 on a 1080px-wide screen gives a height of 360 * 1080
        // / 720 = 540.
        descImage.getLayoutParams().height = (int) (measuredHeight * screenWidth * 1.0f / measuredWidth);
        descImage.requestLayout();
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A single listener serves every clickable row and dispatches on the view id.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.rl_check_service:
                    // Flipping the box fires onCheckedChanged, which shows or hides the options
                    // and recolors the button.
                    checkBox.setChecked(!checkBox.isChecked());
                    break;
                case R.id.iv_check_service_desc:
                    WebViewActivity.startActivity(CheckServiceActivity.this, "", "http://mall.example/H5/do/name/inspectiondesc");
                    break;
                case R.id.rl_basic_options:
                    // The sub-screen receives the current list; a BaseOptionEvent received by
                    // onBaseOptionEvent re-renders the row.
                    CheckServiceBaseOptionsActivity.startActivity(CheckServiceActivity.this, baseOptions);
                    break;
                case R.id.rl_phone_desc:
                    // The sub-screen receives the no-problem flag and the current quality list.
                    CheckServicePhoneDescActivity.startActivity(CheckServiceActivity.this, noProblem, qualityOptions);
                    break;
                case R.id.tv_select_ok:
                    // Validity is checked again here because the button's color does not block
                    // taps; an invalid tap does nothing.
                    if (isSelectionValid()) {
                        if (checkBox.isChecked()) {
                            // The outcome is broadcast on EventBus rather than returned as an
                            // activity result, and then the screen closes.
                            EventBus.getDefault().post(new SupportCheckServiceEvent(baseOptions, qualityOptions, noProblem));
                        } else {
                            EventBus.getDefault().post(new NoSupportCheckServiceEvent());
                        }
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * An unchecked service is always valid. A checked one needs both summary texts to be
     * non-empty; the texts act as proxies for the selections, so a description list with nothing
     * checked renders empty text and makes the form invalid.
     */
    private boolean isSelectionValid() {
        if (!checkBox.isChecked()) {
            return true;
        } else {
            String basicParams = basicParamsText.getText().toString();
            String phoneDesc = phoneDescText.getText().toString();

            if (TextUtils.isEmpty(basicParams)) {
                return false;
            } else if (TextUtils.isEmpty(phoneDesc)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only changes the color, red when valid and half-red otherwise; taps are still gated in the
     * click listener.
     */
    private void updateOkButton() {
        if (isSelectionValid()) {
            okButton.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            okButton.setBackgroundColor(getResources().getColor(R.color.red_50));
        }
    }

    /**
     * Builds the intent that initData reads; the extra keys here must match those reads.
     */
    public static void startActivity(Context context, String categoryId, boolean supportCheck, ArrayList<ProductAttr> baseOptions,
                                     boolean noProblem, ArrayList<CheckServiceAttribute> qualityOptions) {
        Intent intent = new Intent(context, CheckServiceActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_support_check", supportCheck);
        // Null or empty lists are left out, so the receiving screen reads null for them.
        if (baseOptions != null && !baseOptions.isEmpty()) {
            intent.putExtra("base_options", baseOptions);
        }
        if (qualityOptions != null && !qualityOptions.isEmpty()) {
            intent.putExtra("phone_desc", qualityOptions);
        }
        intent.putExtra("no_problem", noProblem);
        context.startActivity(intent);
    }

    private void initData() {
        // The guard avoids a second register call, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        String categoryId = getIntent().getStringExtra("category_id");
        // Defaults to true when the extra is missing. setChecked fires onCheckedChanged before the
        // lists below are shown, so the first recolor sees empty texts.
        supportCheck = getIntent().getBooleanExtra("is_support_check", true);
        checkBox.setChecked(supportCheck);

        noProblem = getIntent().getBooleanExtra("no_problem", false);
        baseOptions = (ArrayList<ProductAttr>) getIntent().getSerializableExtra("base_options");
        qualityOptions = (ArrayList<CheckServiceAttribute>) getIntent().getSerializableExtra("phone_desc");
        showBaseOptions(baseOptions);

        // A saved no-problem state wins over the quality list and clears any checked flags in it.
        if (noProblem) {
            showNoProblemState(getString(R.string.no_problem));
        } else {
            showPhoneDesc(qualityOptions);
        }

        // Fetches the option lists for the category. Only the fields are replaced on success; the
        // row texts keep what was rendered from the intent.
        CheckServiceApis.getCheckServiceParams(categoryId, new ResponseCallbackImpl(CheckServiceOptionsResult.class) {
            @Override
            public Object getContextOrFragment() {
                return this;
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((CheckServiceOptionsResult) result);
            }

            @Override
            public void onFailed(Throwable throwable, int errCode) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading indicator when the request ends; onFailed does nothing else,
                // so the intent data stays in use.
                hideLoadingProgress();
            }

            private void handleResult(CheckServiceOptionsResult result) {
                if (result != null && result.isSucceeded()) {
                    // Syncing must run before the field is overwritten, because syncBaseOptions
                    // reads the old list from this.baseOptions; the same order applies to the
                    // quality list below.
                    syncBaseOptions(result.getBaseOptions());
                    baseOptions = result.getBaseOptions();
                    syncQualityOptions(result.getQualityOptions());
                    qualityOptions = result.getQualityOptions();
                }
            }
        });
    }

    /**
     * Pairs old and server entries through ProductAttr equality via indexOf. Old entries with no
     * match are lost once the field is replaced by the server list.
     */
    private void syncBaseOptions(ArrayList<ProductAttr> baseOptions) {
        if (this.baseOptions != null && !this.baseOptions.isEmpty()) {
            for (ProductAttr productAttr : this.baseOptions) {
                int position = baseOptions.indexOf(productAttr);
                if (position != -1) {
                    ProductAttr productAttr1 = baseOptions.get(position);
                    // Example: an old entry with chosen value X that is found at index 2 of the
                    // server list makes server entry 2 carry X.
                    productAttr1.setSelectAttrValue(productAttr.getSelectAttrValue());
                }
            }
        }
    }

    /**
     * Same carry-over for quality options: a server entry that equals a previous attribute takes
     * over its checked state.
     */
    private void syncQualityOptions(ArrayList<CheckServiceAttribute> qualityOptions) {
        if (this.qualityOptions != null && !this.qualityOptions.isEmpty()) {
            for (CheckServiceAttribute attribute : this.qualityOptions) {
                int position = qualityOptions.indexOf(attribute);
                if (position != -1) {
                    CheckServiceAttribute attribute1 = qualityOptions.get(position);
                    attribute1.isChecked = attribute.isChecked;
                }
            }
        }
    }

    @Subscribe
    public void onBaseOptionEvent(BaseOptionEvent event) {
        // A null list is ignored; otherwise the list becomes the current selection through
        // showBaseOptions.
        if (event != null && event.mProductAttrList != null) {
            showBaseOptions(event.mProductAttrList);
        }
    }

    /**
     * Joins each entry's selected value name with spaces and skips unset ones; for example, the
     * values 64G, none and Black give "64G Black". A null or empty list changes nothing, not even
     * the field.
     */
    private void showBaseOptions(ArrayList<ProductAttr> optionList) {
        if (optionList != null && !optionList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (ProductAttr item : optionList) {
                ProductAttr.AttrValue attrValue = item.getSelectAttrValue();
                if (attrValue != null && !TextUtils.isEmpty(attrValue.getName())) {
                    stringBuilder.append(attrValue.getName() + " ");
                }
            }

            baseOptions = optionList;
            basicParamsText.setText(stringBuilder.toString().trim());

            updateOkButton();
        }
    }

    @Subscribe
    public void onQualityOptionEvent(QualityOptionEvent event) {
        if (event != null && event.mCheckServiceAttrs != null) {
            showPhoneDesc(event.mCheckServiceAttrs);
        }
    }

    private void showPhoneDesc(ArrayList<CheckServiceAttribute> descList) {
        // Joins the abnormal names of checked entries; when nothing is checked the text becomes
        // empty, which makes the form invalid. Showing any list ends the no-problem state.
        if (descList != null && !descList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (CheckServiceAttribute item : descList) {
                if (item.isChecked) {
                    stringBuilder.append(item.getAbnormalName() + " ");
                }
            }

            qualityOptions = descList;
            phoneDescText.setText(stringBuilder.toString().trim());
            noProblem = false;

            updateOkButton();
        }
    }

    @Subscribe
    public void onNoProblemEvent(NoProblemEvent event) {
        if (event != null && !TextUtils.isEmpty(event.mName)) {
            showNoProblemState(event.mName);
        }
    }

    /**
     * Shows the given label and unchecks every quality entry, so a confirmed event carries
     * noProblem without any checked defect.
     */
    private void showNoProblemState(String name) {
        if (!TextUtils.isEmpty(name)) {
            phoneDescText.setText(name);
            noProblem = true;
            if (qualityOptions != null && !qualityOptions.isEmpty()) {
                for (CheckServiceAttribute attribute : qualityOptions) {
                    attribute.isChecked = false;
                }
            }
            updateOkButton();
        }
    }
}
