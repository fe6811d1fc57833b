package com.bravero.ymctoc.ui.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

public abstract class BaseTabhostActivity extends BaseActivity {

    protected RadioGroup radioGroup;
    private Drawable seperateDrawable;

    @From(R.id.titlebar)
    private YmTitleBar titleBar;

    @From(R.id.tabhost)
    private View tabhost;

    private FrameLayout bubbleLayout;



    protected ArrayList<TabItem> tabItems = new ArrayList<TabItem>();


    private int currentIndex = -1;

    /**
     * Switches the content area to tab pos. The fragment is looked up by tag "tab"+pos, so a tab
     * that is already attached is reused and not created again. pos must be a valid index into
     * tabItems.
     */
    private void showTab(int pos) {
        TabItem tabItem = tabItems.get(pos);
        // Put the new fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = "tab"+pos;
        Fragment fragment = fm.findFragmentByTag(tag);
        if ( null == fragment) {
            try {
                // Reflective creation needs an accessible no-arg constructor. If it fails, the
                // error is printed and the shown tab stays unchanged.
                fragment = tabItem.fragmentClass.newInstance();
                fragment.setArguments(tabItem.arguments);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if ( null != fragment ) {
            ft.replace(R.id.content_layout, fragment, tag);
            // commitAllowingStateLoss lets a tab switch that runs after onSaveInstanceState go
            // through instead of throwing. That change may be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    private class TabItem {
        RadioButton radioButton;
        Class<? extends  Fragment> fragmentClass;
        Bundle arguments;
        TabItem(String title, Class<? extends  Fragment> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.arguments = args;
        }
    }

    public void addTabItem(String title, Class<? extends  Fragment> fragmentClass, Bundle args) {
        final TabItem tabItem = new TabItem(title, fragmentClass, args);
        tabItems.add(tabItem);
        // A separator goes only before the second and later tabs. Setting the drawable after tabs
        // are added does not change the tabs already added.
        if ( tabItems.size() > 1 && seperateDrawable != null ) {
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(seperateDrawable.getMinimumWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setBackgroundDrawable(seperateDrawable);
            radioGroup.addView(view);
        }
        RadioButton radioButton = new RadioButton(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
        radioButton.setLayoutParams(layoutParams);
        radioGroup.addView(radioButton);
        radioButton.setGravity(Gravity.CENTER);
        // A transparent drawable hides the radio circle, so only the text is shown.
        radioButton.setButtonDrawable(new ColorDrawable(0));
        radioButton.setBackgroundDrawable(null);
        radioButton.setPadding(0, 0, 0, 0);
        radioButton.setText(title);
        radioButton.setTextSize(15);
        radioButton.setTextColor(getResources().getColorStateList(R.color.black_red_color));
        radioButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The index is looked up when the click happens, so it follows the tab's position
                // in tabItems.
                setTabIndex(tabItems.indexOf(tabItem));
            }
        });
        tabItem.radioButton = radioButton;

        //修正子view
        int tabSize = tabItems.size();
        // Splits the screen width evenly and leaves room for the separators between tabs. Example:
        // a 1080px screen, 3 tabs and a 2px separator give (1080 - 2*2)/3 = 358. Without a
        // separator it is 1080/3 = 360.
        int width = seperateDrawable == null? getResources().getDisplayMetrics().widthPixels/tabSize: (getResources().getDisplayMetrics().widthPixels - seperateDrawable.getMinimumWidth()*(tabSize - 1))/tabSize;
        for (int i = 0; i < tabSize; i++) {
            RadioButton rb = tabItems.get(i).radioButton;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rb.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                rb.setLayoutParams(lp);
            }
        }
    }

    public void buildBubble(){
        int size = tabItems.size();
        TextPaint paint = new TextPaint();
        int textSize = getResources().getDimensionPixelSize(R.dimen.sp30);
        paint.setTextSize(textSize);
        int[] x = new int[2];
        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(this);
            radioGroup.getChildAt(i).getLocationInWindow(x);

            RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
            int rbWidth = rb.getWidth();

            float fontWidth = paint.measureText(rb.getText().toString());

            int height = getResources().getDimensionPixelOffset(R.dimen.sp30);

            // Puts the badge centre on the right edge of the centred tab text. Example: a 360px
            // button, 60px of text, a 30px badge and x 0 give 360 - 150 - 15 = 195.
            x[0] = (int)(rbWidth-(rbWidth - fontWidth) / 2f - height / 2 + x[0]);  //计算红点的x值


            // Vertically centres the block made of the text height plus the badge height inside
            // the button.
            float y = (rb.getHeight() - getFontHeight(paint) - height) / 2f;  //计算红点的y值



            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);

            params.leftMargin = x[0];
            params.topMargin = (int)y;
            tv.setGravity(Gravity.CENTER);

            bubbleLayout.addView(tv, params);

            tv.setTextSize(10f);
            tv.setBackgroundResource(R.drawable.view_button_tab_bg);
            tv.setTextColor(getResources().getColorStateList(R.color.white));
            // Badges start hidden. refreshBubbles shows them.
            tv.setVisibility(View.GONE);
        }
        bubbleLayout.setVisibility(View.VISIBLE);

    }

    public int getFontHeight(TextPaint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font height is descent minus top, rounded up, plus 2px of padding.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public YmTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before Injector.inject, which binds the @From fields from
        // it.
        setContentView(R.layout.activity_base_tabhost);

        Injector.inject(this);
        radioGroup = (RadioGroup) tabhost.findViewById(R.id.tab_radiogroup);

        seperateDrawable = getResources().getDrawable(R.drawable.seprate_vertical_order);
        bubbleLayout = (FrameLayout) findViewById(R.id.bubble_views);

        getTitleBar().setBackgroundColor(Color.WHITE);
    }

    /**
     * Ignores a null array or one whose length differs from the tab count. The badges are rebuilt
     * when their count no longer matches the tabs.
     */
    public void refreshBubbles(int[] countArray) {
        if (countArray == null || countArray.length != tabItems.size()) {
            return;
        }
        int size = tabItems.size();
        if (bubbleLayout.getChildCount() != size) {
            buildBubble();
        }
        for (int i = 0; i < size; i++) {
            TextView newMsg = (TextView) bubbleLayout.getChildAt(i);
            if (countArray[i] == 0) {  //如果小红点标记为0 则不显示
                newMsg.setVisibility(View.GONE);
            } else {
                // Counts above 99 show as "99+" in the wider sp48 badge. The caller's array entry
                // is also clamped to 99.
                if(countArray[i] >99) {
                    countArray[i] = 99;
                    newMsg.setText("99+");
                    newMsg.getLayoutParams().width =  getResources().getDimensionPixelOffset(R.dimen.sp48);
                } else {
                    newMsg.setText(countArray[i] + "");
                    // A count of 99 or less keeps the badge square.
                    newMsg.getLayoutParams().width =  newMsg.getLayoutParams().height;
                }

                newMsg.setVisibility(View.VISIBLE);
            }
        }
    }



    public void setSeperateDrawable(Drawable seperateDrawable) {
        this.seperateDrawable = seperateDrawable;
    }

    public void setTabIndex(int index) {
        // Selecting the current index again does nothing. Radio states change only for an index
        // inside tabItems, but showTab runs either way.
        if ( currentIndex != index ) {
            this.currentIndex = index;
            if (index >= 0 && index < tabItems.size()) {
                int size = tabItems.size();
                for (int i = 0; i < size; i++) {
                    RadioButton radioButton = tabItems.get(i).radioButton;
                    radioButton.setChecked(index == i);
                }
            }

            showTab(index);

        }

    }


}
