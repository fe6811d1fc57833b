/*
 * Shows a month calendar in which a product's available dates are coloured red, and returns a
 * tapped available date to the caller under "date_str", formatted by DateTimeUtils. startActivity
 * passes the discount activity and the product and launches with request code 20009. onCreate
 * reads both, stops if either is missing, and otherwise builds the Caldroid fragment. The fragment
 * saves and restores its own state under one key across recreation, while the red marks are worked
 * out again each time from product.getAvailableDate(), an array of epoch-millisecond timestamps.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.utility.DateTimeUtils;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;

public class DiscountDateSelectedActivity extends BaseActivity {

    private DiscountActivity discountActivity;
    private ExerciseProduct product;
    private CaldroidFragment calendarFragment;

    private void setupCalendar(Bundle savedInstanceState) {

        calendarFragment = new CaldroidFragment();

        // On recreation the fragment restores its own month and settings. Otherwise it opens on
        // the current month, adding 1 because Calendar counts months from 0 while these args use 1
        // to 12; e.g. March is MONTH 2 and is passed as 3.
        if (savedInstanceState != null) {
            calendarFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", false);
            args.putBoolean("squareTextViewCell", true);
            calendarFragment.setArguments(args);
        }
        // Marks the dates on the fragment before the transaction below attaches it.
        markUnavailableDates();
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fl_container, calendarFragment);
        t.commit();
        final CaldroidListener calendarListener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                if (calendarFragment == null || product.getAvailableDate() == null) return;
                boolean selectDate = false;
                Calendar c = Calendar.getInstance();
                Calendar d = Calendar.getInstance();
                // compareTo compares exact instants, so a tap matches only when an available
                // timestamp equals the tapped Date to the millisecond.
                for (int i = 0; i < product.getAvailableDate().length; i++) {
                    c.setTime(new Date(product.getAvailableDate()[i]));
                    d.setTime(date);
                    if (c.compareTo(d) == 0) {
                        selectDate = true;
                        break;
                    }
                }
                // Taps on dates that are not available do nothing, and the screen stays open.
                if (selectDate) {
                    Intent intent = new Intent();
                    intent.putExtra("date_str", DateTimeUtils.formatDate(date.getTime()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }
        };

        calendarFragment.setCaldroidListener(calendarListener);
    }

    private void readIntentExtras() {
        // The keys match startActivity; "activity_id" holds the whole DiscountActivity object, not
        // an id.
        discountActivity = (DiscountActivity) getIntent().getSerializableExtra("activity_id");
        product = (ExerciseProduct) getIntent().getSerializableExtra("product_obj");
        // finish() does not end onCreate, so onCreate checks these fields again before building
        // the calendar.
        if (discountActivity == null || product == null) {
            finish();
            showToast("商品或活动不存在");
        } else {
            // With no dates the calendar still shows, but nothing is marked and no tap matches.
            if (product.getAvailableDate() == null || product.getAvailableDate().length == 0) {
                showToast("该活动暂无可选报名日期");
            }
        }
    }

    private void initTitleBar() {
        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the rule page in WebViewActivity with an empty title, but only when a rule
                // URL exists.
                if (!TextUtils.isEmpty(discountActivity.getRuleUrl())) {
                    WebViewActivity.startActivity(DiscountDateSelectedActivity.this, "", discountActivity.getRuleUrl());
                }
            }
        });
    }

    private void markUnavailableDates() {

        // Each available date except today is coloured red; dates are compared as Caldroid
        // DateTime values, so today keeps the calendar's own colouring even when it is available.
        DateTime todayDateTime = CalendarHelper.convertDateToDateTime(new Date());
        if (calendarFragment == null || product.getAvailableDate() == null) return;
        for (int i = 0; i < product.getAvailableDate().length; i++) {
            Date date = new Date(product.getAvailableDate()[i]);
            if (!todayDateTime.equals(CalendarHelper.convertDateToDateTime(date))) {
                calendarFragment.setTextColorForDate(R.color.red, date);
            }
        }
    }

    public static void startActivity(Activity activity, DiscountActivity discountActivity, ExerciseProduct product) {
        Intent intent = new Intent(activity, DiscountDateSelectedActivity.class);
        intent.putExtra("activity_id", discountActivity);
        intent.putExtra("product_obj", product);
        // DiscountEnrollActivity.onActivityResult looks for request code 20009 to pick up the
        // chosen date.
        activity.startActivityForResult(intent, 20009);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount_date_selected);

        initTitleBar();
        readIntentExtras();
        // Stops when readIntentExtras has already called finish, leaving calendarFragment null so
        // onSaveInstanceState skips saving.
        if (discountActivity == null || product == null) return;
        setupCalendar(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (calendarFragment != null) {
            // Uses the same key that setupCalendar restores from.
            calendarFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
}
