/*
 * Lets the user tag a phone's condition by picking from a list of attributes passed in the Intent,
 * or tick a single "no problem" box instead, then reports the choice over EventBus and closes.
 * onCreate wires the views first, then loadFromIntent reads the list and the flag, builds one
 * clickable tag per attribute and colours the OK button. Each attribute object carries its own
 * isChecked flag, so the attributes list itself is the selection state shared by the tag clicks,
 * the no-problem box, updateOkButton and the OK handler. Picking an attribute unticks the box, and
 * ticking the box unchecks every attribute, so only one kind of answer is sent.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.event.NoProblemEvent;
import com.bravero.ymctoc.ui.event.QualityOptionEvent;
import com.bravero.ymctoc.ui.widget.TagLayout;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class CheckServicePhoneDescActivity extends BaseActivity {

    private YmTitleBar titleBar;
    private TextView okButton;
    private View optionsLayout;
    private TagLayout tagLayout;
    private CheckBox noProblemBox;
    private boolean noProblem;
    private ArrayList<CheckServiceAttribute> attributes;

    /**
     * Opens the screen with the no-problem box unticked.
     */
    public static void startActivity(Context context, ArrayList<CheckServiceAttribute> attributes) {
        startActivity(context, false, attributes);
    }

    /**
     * A null or empty list leaves out the "phone_desc" extra, so loadFromIntent reads null and the
     * option area stays hidden.
     */
    public static void startActivity(Context context, boolean noProblem, ArrayList<CheckServiceAttribute> attributes) {
        Intent intent = new Intent(context, CheckServicePhoneDescActivity.class);
        if (attributes != null && !attributes.isEmpty()) {
            intent.putExtra("phone_desc", attributes);
        }
        intent.putExtra("no_problem", noProblem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_service_phone_desc);
        initViews();
        // Must run after initViews, because it shows optionsLayout, fills tagLayout and sets
        // noProblemBox.
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar();
        okButton = (TextView) findViewById(R.id.tv_select_ok);
        okButton.setOnClickListener(clickListener);
        optionsLayout = findViewById(R.id.ll_options);
        tagLayout = (TagLayout) findViewById(R.id.tag_view_problem);
        // INVISIBLE keeps the area's space in the layout until loadFromIntent finds a non-empty
        // list.
        optionsLayout.setVisibility(View.INVISIBLE);
        noProblemBox = (CheckBox) findViewById(R.id.cb_no_problem);
        noProblemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking the box unchecks every attribute; unticking it leaves the attributes as
                // they are and only refreshes the button colour.
                if (noProblemBox.isChecked()) {
                    clearAttributes();
                }
                updateOkButton();
            }
        });
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Handles only the OK button. With at least one attribute checked, the whole list, checked and
     * unchecked entries alike, goes out in a QualityOptionEvent; otherwise a ticked box sends a
     * NoProblemEvent carrying the box's label text. With neither, the click does nothing and the
     * screen stays open.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_ok:
                    if (allAttributesChecked()) {
                        EventBus.getDefault().post(new QualityOptionEvent(attributes));
                        finish();
                    } else if (noProblemBox.isChecked()) {
                        noProblem = true;
                        EventBus.getDefault().post(new NoProblemEvent(noProblemBox.getText().toString()));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true as soon as any one attribute is checked, not only when all are; e.g. three
     * attributes with only the second checked gives true. Returns false for a null or empty list.
     */
    private boolean allAttributesChecked() {
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }
        for (CheckServiceAttribute attribute : attributes) {
            if (attribute.isChecked) {
                return true;
            }
        }
        return false;
    }

    private void loadFromIntent() {
        // Null when startActivity left the extra out.
        attributes = (ArrayList<CheckServiceAttribute>) getIntent().getSerializableExtra("phone_desc");
        if (attributes != null && !attributes.isEmpty()) {
            optionsLayout.setVisibility(View.VISIBLE);
            buildOptionViews();
        }
        noProblem = getIntent().getBooleanExtra("no_problem", false);
        // setChecked does not fire the box's OnClickListener, so a preset tick here does not clear
        // the attributes.
        noProblemBox.setChecked(noProblem);
        updateOkButton();
    }

    private void buildOptionViews() {
        // Removing the old tags first lets clearAttributes call this again without duplicating
        // them.
        tagLayout.removeAllViews();
        for (int i = 0; i < attributes.size(); i++) {

            final CheckServiceAttribute attribute = attributes.get(i);

            // Each tag is a horizontal wrapper around an inflated item view, with margins of px18
            // on the left and px20 at the bottom and padding of px16 left and px20 right.
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundResource(R.drawable.phone_base_options_selector);
            layout.setClickable(true);

            View child = LayoutInflater.from(this).inflate(R.layout.view_phone_quality_options_item, null);
            final WebImageView imageView = (WebImageView) child.findViewById(R.id.iv);
            final TextView textView = (TextView) child.findViewById(R.id.tv);
            textView.setText(attribute.getAbnormalName());

            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            childLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px18), 0, 0, getResources().getDimensionPixelSize(R.dimen.px20));
            layout.setLayoutParams(childLayoutParams);
            layout.addView(child);
            layout.setPadding(getResources().getDimensionPixelSize(R.dimen.px16), 0, getResources().getDimensionPixelSize(R.dimen.px20), 0);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the object held in attributes, so the OK handler later
                    // sends this change.
                    attribute.isChecked = !attribute.isChecked;
                    applyOptionStyle(attribute,layout,imageView,textView);
                    // Checking an attribute unticks the no-problem box; unchecking one leaves the
                    // box alone.
                    if (attribute.isChecked && noProblemBox.isChecked()) {
                        noProblemBox.setChecked(false);
                    }
                    updateOkButton();
                }
            });

            // Styles the new tag from its current flag, so attributes that arrive already checked
            // show as selected.
            applyOptionStyle(attribute, layout, imageView, textView);

            tagLayout.addView(layout);
        }
    }

    private void clearAttributes() {
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        for (CheckServiceAttribute attribute : attributes) {
            attribute.isChecked = false;
        }
        // The tag views are not kept, so rebuilding them all is how the cleared state gets drawn.
        buildOptionViews();
    }

    private void applyOptionStyle(CheckServiceAttribute attribute, LinearLayout layout, WebImageView imageView, TextView textView) {
        // Checked tags get the pressed background, the check image URL and white text; unchecked
        // tags get the selector background, the normal image URL and a colour state list.
        layout.setBackgroundResource(attribute.isChecked ? R.drawable.base_options_pressed : R.drawable.phone_base_options_selector);
        imageView.setImageUrl(attribute.isChecked ? attribute.getCheckUrl() : attribute.getNormalUrl());
        if (attribute.isChecked) {
            textView.setTextColor(getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(getResources().getColorStateList(R.color.c_66_white_color));
        }
    }

    /**
     * Red when OK would act, that is when some attribute is checked or the box is ticked, and
     * red_50 otherwise. Only the colour changes; the button stays clickable either way.
     */
    private void updateOkButton() {
        if (allAttributesChecked() || noProblemBox.isChecked()) {
            okButton.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            okButton.setBackgroundColor(getResources().getColor(R.color.red_50));
        }
    }
}
