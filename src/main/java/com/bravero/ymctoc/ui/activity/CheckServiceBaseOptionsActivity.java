/*
 * Edits the basic-parameter selections for the inspection service. The list arrives in the intent
 * and is handed to CheckServiceBaseOptionsView. The OK button posts it back as a BaseOptionEvent
 * once the view reports a complete selection. Each CheckChangedEvent on EventBus recolors the OK
 * button; the screen registers in initData and unregisters in onDestroy. When the intent carries
 * no list, the options area stays invisible and OK does nothing further.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.BaseOptionEvent;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.ui.event.CheckChangedEvent;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.CheckServiceBaseOptionsView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 基本参数界面
 *
 */
public class CheckServiceBaseOptionsActivity extends BaseActivity {
    private YmTitleBar titleBar;

    private CheckServiceBaseOptionsView optionsView;

    private View optionsLayout;

    private TextView okButton;

    /**
     * The same list is handed to the view in initData and posted unchanged by this class when OK
     * is tapped.
     */
    private ArrayList<ProductAttr> baseOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_service_base_options);

        initViews();

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        initTitleBar();

        okButton = (TextView) findViewById(R.id.tv_select_ok);
        okButton.setOnClickListener(clickListener);

        optionsLayout = findViewById(R.id.ll_options);

        optionsView = (CheckServiceBaseOptionsView) findViewById(R.id.view_check_service_base_params);

        // Hidden until initData finds a non-empty list.
        optionsLayout.setVisibility(View.INVISIBLE);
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

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_ok:
                    // Taps are ignored until the view reports isSelectOk; the button color is only
                    // a hint.
                    if (optionsView.isSelectOk()) {
                        EventBus.getDefault().post(new BaseOptionEvent(baseOptions));
                        finish();
                    }
                    break;
            }
        }
    };

    private void initData() {
        // The guard avoids a second EventBus registration, which would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        baseOptions = (ArrayList<ProductAttr>) getIntent().getSerializableExtra("base_options");

        if (baseOptions != null && !baseOptions.isEmpty()) {
            optionsLayout.setVisibility(View.VISIBLE);

            optionsView.setData(baseOptions);
            // Colors the button for the initial data; later changes arrive through
            // CheckChangedEvent.
            updateOkButton();
        }
    }

    @Subscribe
    public void onEvent(CheckChangedEvent event) {
        // Only recolors the button; the event's content is not read.
        if (event != null) {
            updateOkButton();
        }
    }

    private void updateOkButton() {
        if (optionsView.isSelectOk()) {
            okButton.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            okButton.setBackgroundColor(getResources().getColor(R.color.red_50));
        }
    }

    public static void startActivity(Context context, ArrayList<ProductAttr> baseOptions) {
        Intent intent = new Intent(context, CheckServiceBaseOptionsActivity.class);
        // Null or empty lists are left out, which keeps the options area of the new screen hidden.
        if (baseOptions != null && !baseOptions.isEmpty()) {
            intent.putExtra("base_options", baseOptions);
        }
        context.startActivity(intent);
    }
}
