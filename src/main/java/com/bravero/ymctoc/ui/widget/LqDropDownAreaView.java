/*
 * Three-column province, city and district picker built from YMCtoCArea trees: a click in one
 * column fills the next column from the clicked item's sub-area list, and an area with no
 * sub-areas is reported to OnAreaClickListener as the final choice. Each adapter keeps its own
 * visible check mark, while checkedProvince, checkedCity and checkedDistrict hold the last
 * committed choice. Those fields are updated when a leaf is picked, when checkedCityArea locates a
 * city, and by the reset and district methods, so browsing without a pick is undone the next time
 * checkedArea redraws the columns. The indexes are positions in the adapters' current lists, so
 * provinceAdapter needs data from setProvinceData before they mean anything. Construction also
 * starts a location lookup whose result is stored through YmLocationInfo rather than shown here.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.DropDownAreaAdapter;
import com.bravero.ymctoc.utility.modal.YmLocationInfo;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.location.LocationUpdateListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.List;

public class LqDropDownAreaView extends LinearLayout implements AdapterView.OnItemClickListener{

    // 控件:省列表
    private ListView provinceList;
    // 控件:市列表
    private ListView cityList;
    // 控件:区域列表
    private ListView districtList;

    /**
     * Wraps the city and district columns; it is hidden when the chosen province has no sub-areas,
     * so the province column stands alone.
     */
    private View cityAndDistrictLayout;

    /**
     * One adapter per column; each holds its list data and its own check mark (-1 for none), apart
     * from the committed indexes below.
     */
    private DropDownAreaAdapter provinceAdapter;
    private DropDownAreaAdapter cityAdapter;
    private DropDownAreaAdapter districtAdapter;

    // 省份选中下标
    private int checkedProvince = -1;
    // 市选中下标
    private int checkedCity = -1;
    // 区域选中下标
    private int checkedDistrict = -1;

    private BaseActivity activity;

    // 区域点击事件监听器
    private OnAreaClickListener areaClickListener;

    public interface OnAreaClickListener {
        void onAreaClick(YMCtoCArea area);
    }

    public LqDropDownAreaView(Context context) {
        super(context);
        initView();
    }

    public LqDropDownAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LqDropDownAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Searches the second level of every province for a city whose name equals viewAreaName and
     * records that city's index within its province's sub-list in checkedCity. The break leaves
     * only the inner loop, so when several provinces hold the same name the last match is
     * returned. With no match it returns null and checkedCity keeps its old value. Example: a name
     * found at index 2 under the province at index 5 gives checkedCity = 2 and leaves
     * checkedProvince for locateProvince.
     */
    private YMCtoCArea findParentAreaByName (List<YMCtoCArea> areaList, String viewAreaName) {
        YMCtoCArea parentArea = null;
        for (int ii = 0; ii < areaList.size(); ii++) {
            YMCtoCArea province = areaList.get(ii);
            List<YMCtoCArea> subArea = province.getSubAreaList();
            if (null != subArea && !subArea.isEmpty()) {
                for (int jj = 0; jj < subArea.size(); jj++) {
                    YMCtoCArea aArea = subArea.get(jj);
                    if (!TextUtils.isEmpty(aArea.getName()) && aArea.getName().equals(viewAreaName)) {
                        checkedCity = jj;
                        parentArea = aArea;
                        break;
                    }
                }
            }
        }
        return parentArea;
    }

    // 初始化view
    private void initView(){
        // The cast means this view can only be created with a BaseActivity as its Context; any
        // other Context throws ClassCastException here.
        activity = (BaseActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.view_drop_down_area, this);
        findViews();
        // findViews must run first because setupAdapters attaches adapters to the lists it looks
        // up.
        setupAdapters();
    }

    /**
     * Handles a click in the city column. A city with sub-areas fills and shows the district
     * column and clears its mark, leaving the committed indexes untouched. A city without
     * sub-areas commits the marked province and this city with no district, hides the district
     * column and reports the city.
     */
    private void selectCity(int position){
        cityAdapter.setCheckItem(position);
        districtAdapter.setCheckItem(-1);

        YMCtoCArea city = (YMCtoCArea) cityAdapter.getItem(position);
        List<YMCtoCArea> subList = city.getSubAreaList();
        if (null != subList && !subList.isEmpty()) {
            districtList.setVisibility(VISIBLE);
            districtAdapter.setData(subList);
            districtList.setSelection(0);
            districtAdapter.setAreaType(DropDownAreaAdapter.AreaType.district_province);
        } else {
            // 直接选到市
            checkedProvince = provinceAdapter.getCheckItem();
            checkedCity = position;
            checkedDistrict = -1;

            districtList.setVisibility(GONE);
            if (null != areaClickListener) {
                areaClickListener.onAreaClick((YMCtoCArea) cityAdapter.getItem(position));
            }
        }
    }

    /**
     * Clears the district selection and, when area has sub-areas, marks the first district (index
     * 0) and fills the column. The list shown is taken from the city at checkedCity in
     * cityAdapter, not from area itself, so restoreCityChecked must already have loaded that
     * province's cities. With a null or leaf area the column keeps its previous data and
     * visibility.
     */
    private void loadDistricts(YMCtoCArea area) {
        checkedDistrict = -1;
        districtAdapter.setCheckItem(checkedDistrict);

        if (null != area) {
            List<YMCtoCArea> subAreaList = area.getSubAreaList();
            if (null != subAreaList && !subAreaList.isEmpty()) {
                checkedDistrict = 0;
                cityAdapter.setAreaType(DropDownAreaAdapter.AreaType.city);
                districtList.setVisibility(VISIBLE);
                districtAdapter.setData(((YMCtoCArea) cityAdapter.getItem(checkedCity)).getSubAreaList());
                districtAdapter.setCheckItem(checkedDistrict);
                districtList.setSelection(checkedDistrict);
            }
        }
    }

    /**
     * Resolves the fix's coordinates and city through NearbyApis and, on a successful result,
     * saves the returned place with the same latitude and longitude via YmLocationInfo; nothing in
     * this view changes.
     */
    private void requestCityName(final LocModel model) {
        NearbyApis.getCityName(model.getLatitude(), model.getLongitude(), model.getCity(),
                new ResponseCallbackImpl(CityNameResult.class) {
                    public void handleCityName(CityNameResult cityNameResult){
                        if(cityNameResult != null && cityNameResult.isSucceeded()){
                            // 存储地址
                            YmLocationInfo.saveLocationInfo(cityNameResult,
                                    model.getLatitude(), model.getLongitude());
                        }
                    }
                    @Override
                    public void onSuccess(Object responseObject) {
                        handleCityName((CityNameResult) responseObject);
                    }

                    @Override
                    public void onFailed(Throwable throwable, int errorCode) {

                    }

                    @Override
                    public Object getContextOrFragment() {
                        return LqDropDownAreaView.this.getContext();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 设置省所在的位置
     *
     * @param areaList 区域数据
     * @param parentArea 父区域
     */
    private void locateProvince (List<YMCtoCArea> areaList, YMCtoCArea parentArea) {
        // Every province is checked without a break, so the last match wins; with no match
        // checkedProvince keeps its old value. A city with a parent name is matched by that name,
        // and one with an empty parent name is matched by its own name as a top-level entry.
        for (int ii = 0; ii < areaList.size(); ii++) {
            YMCtoCArea provinceArea = areaList.get(ii);
            if (!TextUtils.isEmpty(parentArea.getParentName())
                    && parentArea.getParentName().equals(provinceArea.getName())) {
                checkedProvince = ii;
            } else if (TextUtils.isEmpty(parentArea.getParentName())
                    && parentArea.getName().equals(provinceArea.getName())) {
                // 直辖市
                checkedProvince = ii;
            }
        }
    }

    /**
     * 判断是否为直辖市
     *
     * @param provinceAreaList 省级区域
     * @return true：直辖市 false：不是直辖市
     */
    private boolean isMunicipality(List<YMCtoCArea> provinceAreaList) {
        // Decides from the second entry alone: a list of at least two areas whose entry at index 1
        // has no sub-areas counts as a municipality, and a list of fewer than two never does.
        // Example: for [A, B] where B has an empty sub-list, it returns true even if A has
        // children.
        if (null != provinceAreaList && provinceAreaList.size() > 1) {
            YMCtoCArea second = provinceAreaList.get(1);
            List<YMCtoCArea> areaList = second.getSubAreaList();
            if (areaList == null || areaList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // 查找控件
    private void findViews(){
        cityAndDistrictLayout = findViewById(R.id.ll_city_and_district);
        provinceList = (ListView) findViewById(R.id.list_province);
        cityList = (ListView) findViewById(R.id.list_city);
        districtList = (ListView) findViewById(R.id.list_district);

        // All three lists share this view as their click listener; onItemClick tells them apart by
        // view id.
        provinceList.setOnItemClickListener(this);
        cityList.setOnItemClickListener(this);
        districtList.setOnItemClickListener(this);
    }

    /**
     * A province with sub-areas loads its cities, clears the city mark, picks the city row style
     * through isMunicipality and hides the district column until a city is clicked; nothing is
     * committed yet. A province without sub-areas hides both right-hand columns, commits itself
     * with no city or district, and is reported to the listener.
     */
    private void selectProvince(int position){
        cityAndDistrictLayout.setVisibility(VISIBLE);
        provinceAdapter.setCheckItem(position);

        YMCtoCArea province = (YMCtoCArea) provinceAdapter.getItem(position);
        List<YMCtoCArea> subList = province.getSubAreaList();

        if (null != subList && !subList.isEmpty()) {
            cityAdapter.setData(subList);
            cityAdapter.setCheckItem(-1);

            if (isMunicipality(subList)) {
                cityAdapter.setAreaType(DropDownAreaAdapter.AreaType.district_ProvinceLevelMunicipality);
            } else {
                cityAdapter.setAreaType(DropDownAreaAdapter.AreaType.city);
            }

            cityList.setVisibility(VISIBLE);
            cityList.setSelection(0);

            districtList.setVisibility(GONE);
        } else {
            checkedProvince = position;
            checkedCity = -1;
            checkedDistrict = -1;
            cityAndDistrictLayout.setVisibility(GONE);
            if (null != areaClickListener) {
                areaClickListener.onAreaClick((YMCtoCArea) provinceAdapter.getItem(position));
            }
        }
    }

    /**
     * Pre-selects the first district when the located city has any; otherwise checkedDistrict
     * keeps its prior value.
     */
    private void defaultDistrictIndex(YMCtoCArea parentArea) {
        if (null != parentArea.getSubAreaList() && !parentArea.getSubAreaList().isEmpty()) {
            checkedDistrict = 0;
        }
    }

    // 初始化adapter
    private void setupAdapters(){
        provinceAdapter = new DropDownAreaAdapter(activity);
        cityAdapter = new DropDownAreaAdapter(activity);
        districtAdapter = new DropDownAreaAdapter(activity);

        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);
        // Each construction issues one location request, before any area data has been set.
        requestLocation();
    }

    private void requestLocation() {

        LocationManager.getInstance(activity).getLocation(new LocationUpdateListener() {
            @Override
            public void OnLocationUpdateSuccess(LocModel locModel) {
                // 根据当前定位获取城市名称并保存
                requestCityName(locModel);
            }

            @Override
            public void OnLocationFailedWithError(String error) {

            }
        });
    }

    /**
     * 恢复省的选中状态
     */
    private void restoreProvinceChecked () {
        // With no committed province, the adapter's existing mark is left as it was.
        if (checkedProvince != -1) {
            provinceAdapter.setCheckItem(checkedProvince);
            provinceList.setSelection(checkedProvince);
        }
    }

    /**
     * 恢复市的选中状态
     */
    private void restoreCityChecked () {
        // Reads the province at checkedProvince, so checkedProvince must be a valid index whenever
        // checkedCity is not -1.
        if (checkedCity != -1) {
            cityAdapter.setData(((YMCtoCArea)provinceAdapter.getItem(checkedProvince)).getSubAreaList());
            cityAdapter.setCheckItem(checkedCity);
            cityList.setSelection(checkedCity);
            cityAndDistrictLayout.setVisibility(VISIBLE);
            cityList.setVisibility(VISIBLE);
        }
    }

    /**
     * 恢复到打开下拉框时的已选状态
     */
    public void checkedArea() {
        // Rebuilds the columns from the committed indexes: it marks and scrolls to the province,
        // reloads its cities, and makes the district column visible when the city list is not a
        // municipality list and a district is committed. With no committed province,
        // checkedProvince is -1 here, so the province mark is cleared and both right-hand columns
        // are hidden.
        if (checkedProvince != -1) {
            provinceAdapter.setCheckItem(checkedProvince);

            YMCtoCArea province = (YMCtoCArea) provinceAdapter.getItem(checkedProvince);
            List<YMCtoCArea> subList = province.getSubAreaList();

            provinceList.setSelection(checkedProvince);
            if (null != subList && !subList.isEmpty()) {
                cityAdapter.setData(subList);

                boolean municipality = isMunicipality(subList);
                if (checkedCity != -1) {
                    cityAdapter.setCheckItem(checkedCity);
                    cityList.setSelection(checkedCity);

                    // 直辖市或者没有选中区域的时候不显示区域列表
                    if (municipality || checkedDistrict == -1) {
                        districtList.setVisibility(GONE);
                    } else {
                        YMCtoCArea city = (YMCtoCArea) cityAdapter.getItem(checkedCity);
                        List<YMCtoCArea> cityAreaSubList = city.getSubAreaList();
                        if (null != cityAreaSubList && !cityAreaSubList.isEmpty()) {
                            districtAdapter.setData(cityAreaSubList);
                            districtList.setVisibility(VISIBLE);
                            if (checkedDistrict != -1) {
                                districtAdapter.setCheckItem(checkedDistrict);
                                districtList.setSelection(checkedDistrict);
                            }
                        }
                    }
                }
            } else {
                cityList.setVisibility(GONE);
                districtList.setVisibility(GONE);
            }
        } else {
            provinceAdapter.setCheckItem(checkedProvince);
            cityAndDistrictLayout.setVisibility(GONE);
        }
    }

    /**
     * 地理定位选中城市数据
     *
     * @param area 选中的城市
     */
    public void checkedCityArea (YMCtoCArea area) {
        // 定位城市的名字
        if (null == area || TextUtils.isEmpty(area.getName())) {
            return;
        }
        String locationCityName = area.getName();
        List<YMCtoCArea> proviceAreaList = provinceAdapter.getData();
        if (null != proviceAreaList && !proviceAreaList.isEmpty()) {
            // Locating runs in a fixed order: find the city (checkedCity), its province
            // (checkedProvince) and a default district, then mark the province, reload and mark
            // the cities, and finally fill the districts. If the name is not found, the restore
            // steps still run with the indexes committed before, and loadDistricts(null) only
            // clears the district mark.
            YMCtoCArea parentArea = findParentAreaByName(proviceAreaList, locationCityName);
            if (null != parentArea) {
                // 找到城市所在的省，存储省级别的下标
                locateProvince(proviceAreaList, parentArea);
                defaultDistrictIndex(parentArea);
            }
            // 选中省
            restoreProvinceChecked();

            // 选中市
            restoreCityChecked();

            // 装载区域
            loadDistricts(parentArea);
        }
    }

    /**
     * Re-marks the committed district and does nothing when it is -1.
     */
    public void checkedDistrictArea() {
        checkedDistrictArea(checkedDistrict);
    }

    /**
     * The argument is used as a position in districtAdapter; -1 is ignored rather than clearing
     * the mark, which clearCheckedDistrict does.
     */
    public void checkedDistrictArea(int districtId) {
        if (districtId != -1) {
            districtAdapter.setCheckItem(districtId);
            districtList.setVisibility(VISIBLE);
            checkedDistrict = districtId;
        }
    }

    public void clearCheckedDistrict() {
        districtAdapter.setCheckItem(-1);
        checkedDistrict = -1;
        districtList.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.list_province:
                // 省
                selectProvince(position);
                break;
            case R.id.list_city:
                // 市
                selectCity(position);
                break;
            // A district click commits all three levels, reading province and city from the
            // adapter marks set by the earlier clicks, and then reports the district.
            case R.id.list_district:
                // 区域
                districtAdapter.setCheckItem(position);
                checkedProvince = provinceAdapter.getCheckItem();
                checkedCity = cityAdapter.getCheckItem();
                checkedDistrict = position;
                if (null != areaClickListener) {
                    areaClickListener.onAreaClick((YMCtoCArea) districtAdapter.getItem(position));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置省、市、区域选中状态
     */
    public void resetChecked () {
        // Clears only the committed indexes; adapter marks and column visibility stay until
        // checkedArea redraws them.
        checkedProvince = -1;
        checkedCity = -1;
        checkedDistrict = -1;
    }

    /**
     * 设置区域数据
     *
     * @param areaList 区域数据
     * @param districtIds 区域选中的id
     */
    public void setDistrictsData(List<YMCtoCArea> areaList, String districtIds) {
        // Puts the view into a district-only mode in which the given list fills the district
        // column and the province and city columns are hidden; a null or empty list leaves the
        // view unchanged.
        if (null != areaList && !areaList.isEmpty()) {
            districtAdapter.setData(areaList);
            districtAdapter.setAreaType(DropDownAreaAdapter.AreaType.district_province);
            cityAndDistrictLayout.setVisibility(VISIBLE);
            districtList.setVisibility(VISIBLE);
            provinceList.setVisibility(GONE);
            cityList.setVisibility(GONE);
        }
    }

    /**
     * 设置区域选择监听器
     *
     * @param listener 区域选择监听器
     */
    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.areaClickListener = listener;
    }

    /**
     * 设置省级别的区域数据，全国在列表的第一项（全国、市）
     *
     * @param provinceList 省级别的区域数据
     * @param parentArea 上级区域
     */
    public void setProvinceData(List<YMCtoCArea> provinceList, YMCtoCArea parentArea) {
        // Changes the caller's list in place: when getFullCountryIndex reports an index above
        // zero, the entry at position 0 is removed, and any area from constructLocationArea is
        // inserted at position 0 and flagged as the adapter's location item. Example: [P1, P2]
        // with a constructed location area L becomes [L, P1, P2]. A non-null parentArea then runs
        // checkedCityArea against this new list, so the located indexes already count the inserted
        // entry.
        if (null != provinceList && !provinceList.isEmpty()) {
            // 将全国移除，重新添加进去
            int fullCountryIndex = YmLocationInfo.getFullCountryIndex(provinceList);
            if (fullCountryIndex > 0) {
                provinceList.remove(0);
            }

            YMCtoCArea provinceArea = YmLocationInfo.constructLocationArea();
            if (null != provinceArea) {
                provinceList.add(0, provinceArea);
                provinceAdapter.setLocationItem(0);
            }
            provinceAdapter.setData(provinceList);
            if (null != parentArea) {
                checkedCityArea(parentArea);
            }
        }
    }
}
