/*
 * Single-column sort picker over the fixed options of SortTypeByRule. A click reports the chosen
 * LqSortType to OnSortTypeClickListener, except for the distance option. That option first
 * compares the city saved under the "localName" config key with the city given to setSelectCity,
 * and may show a location-failure or switch-city dialog instead. setSortData must fill the adapter
 * before setCheckedItem can mark an option, because marking searches the adapter's data by display
 * text.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.DropDownSortAdapter;
import com.bravero.ymctoc.ui.model.LqSortType;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.utility.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序控件
 */
public class LqDropDownSortView extends LinearLayout implements AdapterView.OnItemClickListener{

    private DropDownSortAdapter sortAdapter;

    private ListView sortList;

    /**
     * City chosen elsewhere, compared with the located city when distance sorting is picked.
     */
    private String selectedCity;

    /**
     * Display text of the option to mark, matched exactly in checkedSort.
     */
    private String checkedSortText;

    private BaseActivity activity;

    private OnSortTypeClickListener sortTypeClickListener;
    public interface OnSortTypeClickListener {
        void onSortTypeClick(LqSortType sortType);
    }

    /**
     * Told to close the dropdown whenever a dialog replaces the selection, and given the distance
     * option if the user agrees to switch to the located city.
     */
    private OnSwitchCurrentLocationListener switchLocationListener;
    public interface OnSwitchCurrentLocationListener {
        void onSwitchCurrentLocation(LqSortType selectSortType);

        void onCloseDropDownView();
    }

    /**
     * Each constant pairs a search sort type with its display text. The static block turns them,
     * in declaration order, into one shared LqSortType list, so ALL is row 0 and PRICE_By_DESC is
     * row 4. Every constructor call replaces the initializer on sortType, and toString returns the
     * sort type's string rather than the display text.
     */
    public enum SortTypeByRule {
        ALL(Search.SEARCH_SORT_TYPE.ALL, "综合排序"),
        DATE(Search.SEARCH_SORT_TYPE.DATE_ONLY, "最新发布"),
        DISTANCE(Search.SEARCH_SORT_TYPE.DISTAN, "离我最近"),
        PRICE_By_ASC(Search.SEARCH_SORT_TYPE.PRICE_ONLY_ASC, "价格最低"),
        PRICE_By_DESC(Search.SEARCH_SORT_TYPE.PRICE_ONLY_DESC, "价格最高");

        private Search.SEARCH_SORT_TYPE sortType = Search.SEARCH_SORT_TYPE.ALL;

        public static List<LqSortType> sortTypeList = new ArrayList<>();
        static {
            SortTypeByRule[] locationRules = SortTypeByRule.values();
            for (SortTypeByRule type : locationRules) {
                LqSortType sortType = new LqSortType();
                sortType.setSortType(type.sortType);
                sortType.setSortText(type.sortText);
                sortTypeList.add(sortType);
            }
        }

        private final String sortText;

        SortTypeByRule(Search.SEARCH_SORT_TYPE sortType, String sortText) {
            this.sortType = sortType;
            this.sortText = sortText;
        }

        @Override
        public String toString() {
            return this.sortType.toString();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.list_sort:
                // Located city name from ConfigUtils; an empty value means no location is known.
                String currLocationCity = ConfigUtils.getString("localName");
                LqSortType sort = sortAdapter.getItem(position);

                // 只有离我最近需要判断定位，和定位不同需要切换城市
                if (sort.getSortType() == Search.SEARCH_SORT_TYPE.DISTAN) {
                    if (TextUtils.isEmpty(currLocationCity)) {
                        showLocationFailDialog();
                        if (null != switchLocationListener) {
                            switchLocationListener.onCloseDropDownView();
                        }
                    } else if (TextUtils.isEmpty(selectedCity)
                            || (!TextUtils.isEmpty(selectedCity)
                            && !selectedCity.equals(currLocationCity))) {
                        showSwitchCityDialog(currLocationCity, sort);
                        if (null != switchLocationListener) {
                            switchLocationListener.onCloseDropDownView();
                        }
                    } else {
                        selectSort(position);
                    }
                } else {
                    selectSort(position);
                }
                break;
        }
    }

    public void setCheckedItem(String checkedSortText) {
        this.checkedSortText = checkedSortText;
        checkedSort();
    }

    public void setOnSwitchCurrentLocationListener(OnSwitchCurrentLocationListener listener){
        this.switchLocationListener = listener;
    }

    public void setOnSortTypeClickListener(OnSortTypeClickListener listener){
        this.sortTypeClickListener = listener;
    }

    public LqDropDownSortView(Context context) {
        super(context);
        initView();
    }

    public LqDropDownSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LqDropDownSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        activity = (BaseActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.view_drop_down_sort, this);
        findViews();
        setupAdapter();
    }

    private void selectSort(int position){
        sortAdapter.setCheckItem(position);
        if(null != sortTypeClickListener){
            sortTypeClickListener.onSortTypeClick(sortAdapter.getItem(position));
        }
    }

    /**
     * The message resource is a format string filled with the located city. The "no" handler does
     * nothing; "yes" passes the distance sort type to the switch listener, and the row itself is
     * not marked here.
     */
    private void showSwitchCityDialog(final String currCity,
                                      final LqSortType sortType) {
        String msg = getContext().getResources().getString(R.string.location_city_diff_select_city);
        String switchCityLocationTipsDB = String.format(msg, currCity);

        DialogUtils.showDialog(getContext(),
                getContext().getResources().getString(R.string.common_notice),
                switchCityLocationTipsDB,
                getContext().getResources().getString(R.string.common_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getContext().getResources().getString(R.string.common_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != switchLocationListener) {
                            switchLocationListener.onSwitchCurrentLocation(sortType);
                        }
                    }
                }).setCancelable(true);
    }

    private void findViews(){
        sortList = (ListView) findViewById(R.id.list_sort);
        sortList.setOnItemClickListener(this);
    }

    private void setupAdapter(){
        sortAdapter = new DropDownSortAdapter(activity);
        sortList.setAdapter(sortAdapter);
    }

    /**
     * The settings button opens the system Settings screen through Settings.ACTION_SETTINGS; the
     * other button's handler does nothing.
     */
    private void showLocationFailDialog() {
        DialogUtils.showDialog(getContext(),
                R.string.location_fail_title,
                R.string.location_fail_content,
                R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getContext().startActivity(intent);
                    }
                },
                R.string.common_i_know,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(true);
    }

    /**
     * 选中排序
     */
    public void checkedSort() {
        // Clearing first means text that matches no option leaves nothing marked; otherwise the
        // first option whose text equals checkedSortText exactly is marked. Example: "最新发布" marks
        // row 1 after setSortData.
        sortAdapter.setCheckItem(-1);

        if (!TextUtils.isEmpty(checkedSortText)) {
            List<LqSortType> sortTypeList = sortAdapter.getData();
            if (null != sortTypeList && !sortTypeList.isEmpty()) {
                for (int ii = 0; ii < sortTypeList.size(); ii++) {
                    LqSortType sortType = sortTypeList.get(ii);
                    if (sortType.getSortText().equals(checkedSortText)) {
                        sortAdapter.setCheckItem(ii);
                        return;
                    }
                }
            }
        }
    }

    public void setSelectCity(String selectedCity) {
        this.selectedCity = selectedCity;
    }

    /**
     * Hands the adapter the static list built by SortTypeByRule.
     */
    public void setSortData() {
        sortAdapter.setData(SortTypeByRule.sortTypeList);
    }
}
