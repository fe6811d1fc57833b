/*
 * Lets the user pick a city from a server-supplied alphabetical list, from up to three recently
 * chosen cities, or from the device's current location, and returns the choice to the caller as an
 * activity result with the city name and coordinates. onCreate wires the views, starts locating,
 * and fills the list from the JSON cached under "listCity", or from the network when that cache is
 * empty. loadCities turns that JSON into city rows with letter headers between them, and
 * CityAdapter and the side-bar letter jump both read that shared cityList. startLocation drives a
 * Handler-based "locating" animation until a location fix arrives or fails, and reverseGeocode
 * turns the fix into a city name. Choices made from the list or the location row are saved through
 * CityHistory as JSON before the result is set and the activity finishes.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CityApi;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.net.http.response.CityResult;
import com.bravero.ymctoc.net.model.City;
import com.bravero.ymctoc.net.model.ListCityLetter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.SideBar;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.location.LocationUpdateListener;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the side bar's letter slides and for the three recent-city slots in the
 * list header.
 */
public class SelectCityActivity extends BaseActivity implements SideBar.OnSlideListener, View.OnClickListener {
    private ImageView closeButton;
    private ListView cityListView;
    private SideBar sideBar;
    private CityAdapter mAdapter;
    private TextView letterOne,letterTwo,letterThree;
    private RelativeLayout headerView;
    private ImageView nearbyRefresh;
    private TextView nearbyLocation;
    private LinearLayout cityListLayout;
    /**
     * Copy of the saved recent cities, taken once in onCreate; the onClick slots index into this
     * snapshot, not the live CityHistory list.
     */
    private List<City> historyCities;
    /**
     * Starts non-empty, so onBackPress returns RESULT_OK unless a list click later replaces it
     * with an empty search name.
     */
    private String currentCity = "北京";
    private CityHistory cityHistory;
    /**
     * Flat display list of letter headers and cities; the adapter holds this same list object
     * after loadCities, so clearing it here also empties the adapter.
     */
    private List<City> cityList = new ArrayList<City>();
    /**
     * Never reassigned; it gathers the located coordinates and the reverse-geocoded names and is
     * what the location row adds to the history.
     */
    private City locationCity = new City();
    /**
     * Stays 0 until a location fix arrives; the city-row click treats 0 as "not located" and
     * copies the chosen city's coordinates in.
     */
    double latitude;
    double longitude;
    private String province;
    private String district;
    private RelativeLayout nearbyLocationLayout;
    /**
     * Read from the "isCreate" launch extra; when true, the close button returns RESULT_OK with no
     * data.
     */
    public boolean isCreate;
    /**
     * Position in the three-step dot animation, cycling 1, 2, 3, then back to 1.
     */
    int dotCount = 1;
    /**
     * 经纬度逆向为地址
     * @param loc 经纬度
     */
    private void reverseGeocode(final LocModel loc) {
        // Coordinates are stored first, so the location row has them even if the name lookup
        // fails.
        locationCity.setLatitude(loc.getLatitude());
        locationCity.setLongitude(loc.getLongitude());
        // Concatenating with "" turns a null city from the location fix into the text "null"
        // rather than passing null to the API.
        NearbyApis.getCityName(loc.getLatitude(), loc.getLongitude(),loc.getCity()+"", new ResponseCallbackImpl(CityNameResult.class) {
            @Override
            public void onSuccess(Object result) {
                handleCityName((CityNameResult) result);
            }

            public void handleCityName(CityNameResult result) {
                if (result != null && result.isSucceeded()) {
                    // With an empty server name, the fix's own city is shown but locationCity
                    // keeps its old display and search names.
                    if (TextUtils.isEmpty(result.getCityName())) {
                        nearbyLocation.setText(loc.getCity());
                    } else {
                        nearbyLocation.setText(result.getCityName());
                        locationCity.setDisplayName(result.getCityName());
                        locationCity.setSearchName(result.getCityName());
                        // Persists the resolved name under "localName" in the shared config,
                        // outside this activity's own history.
                        ConfigUtils.putString("localName", result.getCityName());
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return SelectCityActivity.this;
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed(Throwable e, int code) {
                // On a failed lookup the row falls back to the city reported by the location fix
                // itself.
                nearbyLocation.setText(loc.getCity());
            }
        });
    }

    /**
     * 展开城市列表
     */
    private void loadCities(String gsonObject) {
        // The JSON must be an array of City; cityList is rebuilt from scratch each time, so
        // calling this twice does not duplicate rows.
        List<City> temp = GsonManager.getGson().fromJson(gsonObject, new TypeToken<List<City>>() {
        }.getType());
        cityList.clear();
        for (int i = 0; i < temp.size(); i++) {
            // The first city always gets a header, then falls through to the add below; later
            // cities skip that add through the continue.
            if (i == 0) {
                ListCityLetter cityLetter = new ListCityLetter();
                cityLetter.setCityLetter(temp.get(0).getLetter());
                cityList.add(cityLetter);
            } else {
                // Headers are inserted only where the letter changes between neighbours, so input
                // sorted by letter yields one header per letter: letters A, A, B give header A,
                // A1, A2, header B, B1.
                if (temp.get(i).getLetter().equals(temp.get(i - 1).getLetter())) {
                    cityList.add(temp.get(i));
                } else {
                    ListCityLetter cityLetter = new ListCityLetter();
                    cityLetter.setCityLetter(temp.get(i).getLetter());
                    cityList.add(cityLetter);
                    cityList.add(temp.get(i));
                }
                continue;
            }
            cityList.add(temp.get(i));
        }
        mAdapter.setData(cityList);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 初始化侧边栏字母
     */
    private void initLetters() {
        // "*" and "#" sit at the ends of the index; setSelectionView jumps for them only if some
        // header carries that exact text.
        sideBar.setLetter(new String[]{"*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
                "U", "V", "W", "X", "Y", "Z", "#"});
    }

    /**
     * Message code 1 is the "locating" animation tick; any message this handler receives schedules
     * another code-1 message two seconds later, so the loop runs until removeMessages(1) cancels
     * the pending one.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                nearbyLocation.setClickable(false);
                // Each tick shows one, two, then three dots and wraps, so a full cycle takes six
                // seconds.
                switch (dotCount){
                    case 1:
                        nearbyLocation.setText("定位中.");
                        dotCount  += 1;
                        break;
                    case 2:
                        nearbyLocation.setText("定位中..");
                        dotCount  += 1;
                        break;
                    case 3:
                        nearbyLocation.setText("定位中...");
                        dotCount = 1;
                        break;
                }
            }
            super.handleMessage(msg);
            Message msg1  = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg1,2000);

        }
    };

    /**
     * 开启定位功能
     *
     * @param needShowFailMsg: 无网络时是否延迟显示提示
     */
    private void startLocation(final boolean needShowFailMsg) {

        // Starts the animation at once; every outcome below stops it with removeMessages(1) so a
        // late tick cannot overwrite the result text.
        Message message  = handler.obtainMessage(1);
        handler.sendMessage(message);
        // The location request is made only when the network reports connected; otherwise the
        // no-network text is shown.
        if (NetworkUtils.isConnected()) {
        LocationManager.getInstance(this).getLocation(new LocationUpdateListener() {
            @Override
            public void OnLocationFailedWithError(String error) {
                showLocationFailed();
                nearbyRefresh.setClickable(false);
                nearbyRefresh.setVisibility(View.GONE);
            }

            @Override
            public void OnLocationUpdateSuccess(LocModel loc) {
                // A null fix is treated the same as a reported error: show the failure text and
                // hide the refresh button.
                if(loc == null){
                    showLocationFailed();
                    nearbyRefresh.setClickable(false);
                    nearbyRefresh.setVisibility(View.GONE);
                }else {
                    // The name lookup is asynchronous, so province, district and coordinates are
                    // stored here before the geocoded name arrives.
                    reverseGeocode(loc);
                    province = loc.getProvice();
                    district = loc.getDistrict();
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    nearbyRefresh.setClickable(true);
                    nearbyRefresh.setVisibility(View.VISIBLE);
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    nearbyLocation.setClickable(true);
                    // The refresh button re-runs location with the delayed no-network message, the
                    // same mode used for user-triggered retries.
                    nearbyRefresh.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            startLocation(true);
                        }});
                }
            }

        });

        } else {
            // For a user-started retry with no network, the animation keeps running for three
            // seconds before the no-network text replaces it; the first attempt from onCreate
            // shows it at once.
            if (needShowFailMsg) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        nearbyLocation.setClickable(false);
                        nearbyLocationLayout.setClickable(false);
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        nearbyLocation.setVisibility(View.VISIBLE);
                        nearbyLocation.setText("无法连接到网络，请点击重试");
                        nearbyLocation.setClickable(true);
                    }
                };

                // Goes through the same handler as the animation, but as a posted Runnable it is
                // not routed to handleMessage, so it starts no new tick.
                handler.postDelayed(runnable, 3 * 1000);
            } else {
                if(handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
                nearbyLocation.setVisibility(View.VISIBLE);
                nearbyLocation.setText("无法连接到网络，请点击重试");
                nearbyLocation.setClickable(true);
                nearbyLocationLayout.setClickable(true);
            }

            // Installed only on the offline path; a click retries while the row shows a failure,
            // no-network or locating text, and otherwise treats the shown text as the chosen city.
            nearbyLocation.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if(nearbyLocation.getText().equals("定位失败，请点击这里重试")||nearbyLocation.getText().equals("无法连接到网络，请点击重试")||nearbyLocation.getText().equals("定位中.")||nearbyLocation.getText().equals("定位中..")||nearbyLocation.getText().equals("定位中...")){
                        startLocation(true);
                    } else {
                        // Records the located city as the newest history entry and saves it before
                        // returning it to the caller.
                        if (locationCity != null) {
                            locationCity.setLatitude(latitude);
                            locationCity.setLongitude(longitude);
                            cityHistory.addCity(locationCity);
                            cityHistory.saveHistory();
                            Intent intent = new Intent();
                            intent.putExtra("cityName", nearbyLocation.getText());
                            intent.putExtra("provice", province);
                            intent.putExtra("dis", district);
                            intent.putExtra("lat", latitude);
                            intent.putExtra("lon", longitude);
                            // Marks the result as coming from the device location; the province
                            // and district extras stay null if no fix has arrived yet.
                            intent.putExtra("isLocal", true);
                            setResult(RESULT_OK, intent);
                        }

                        finish();
                    }
                }
            });
        }
    }

    /**
     * 请求城市列表
     */
    private void requestCityList() {
        CityApi.requestCity(new ResponseCallbackImpl(CityResult.class) {
            @Override
            public void onSuccess(Object result) {
                handleCityResult((CityResult) result);
            }

            public void handleCityResult(CityResult result) {
                // Only a successful, non-empty response changes anything; its cities are appended
                // to cityList, which is still empty on the first launch that reaches this call.
                if (result != null && result.isSucceeded() && result.getCityList() != null && result.getCityList().size() > 0) {
                    for (int i = 0; i < result.getCityList().size(); i++) {
                        cityList.add(result.getCityList().get(i));
                    }
                    // Caching the list under "listCity" lets later launches call loadCities
                    // directly and skip this request.
                    ConfigUtils.putString("listCity", GsonManager.getGson().toJson(cityList));
                    loadCities(ConfigUtils.getString("listCity"));
                }
            }

            // On failure the list stays empty and nothing is cached, so the next launch requests
            // the list again.
            @Override
            public void onFailed(Throwable e, int code) {
            }

            @Override
            public Object getContextOrFragment() {
                return SelectCityActivity.this;
            }
        });
    }

    /**
     * Must run before startLocation and before the history slots are filled, because both use the
     * views found here.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close);
        cityListView = (ListView) findViewById(R.id.city_listview);
        // Inflated with no parent, so it usually has no layout params and gets full-width,
        // wrap-content list params below.
        headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.select_city_header, null, false);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            // When params do exist, the height is set to 76 raw pixels, not converted from dp.
            params.height = 76;
        }
        headerView.setLayoutParams(params);
        headerView.setClickable(true);
        cityListView.addHeaderView(headerView);
        sideBar = (SideBar) findViewById(R.id.view_letter_bar);
        letterOne = (TextView) headerView.findViewById(R.id.one);
        letterTwo = (TextView) headerView.findViewById(R.id.two);
        letterThree = (TextView) headerView.findViewById(R.id.three);
        cityListLayout = (LinearLayout) headerView.findViewById(R.id.cityList_layout);
        nearbyRefresh = (ImageView) headerView.findViewById(R.id.nearby_refresh);
        // These two come from the activity layout, not from the list header.
        nearbyLocation = (TextView) findViewById(R.id.nearby_location);
        nearbyLocationLayout = (RelativeLayout) findViewById(R.id.nearby_location_layout);
        sideBar.setOnSlideListener(this);
        // The three history slots share the screen width left after 76dp: if dip2px gives 228 on a
        // 1080-pixel screen, each slot is (1080 - 228) / 3 = 284 pixels wide.
        int screenWidth = DeviceInfoUtils.getScreenWidth(this);
        int length = DeviceInfoUtils.dip2px(this, 76.0F);
        letterOne.setWidth((screenWidth - length) / 3);
        letterTwo.setWidth((screenWidth - length ) / 3);
        letterThree.setWidth((screenWidth - length ) / 3);
        nearbyLocationLayout.setClickable(true);
        nearbyLocationLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clicks on the whole location row: retry while a failure, no-network or locating
                // text shows, else return the shown location as the choice.
                if(nearbyLocation.getText().equals("定位失败，请点击这里重试")||nearbyLocation.getText().equals("无法连接到网络，请点击重试")||nearbyLocation.getText().equals("定位中.")||nearbyLocation.getText().equals("定位中..")||nearbyLocation.getText().equals("定位中...")){
                    startLocation(true);
                } else {
                    if (locationCity != null) {
                        locationCity.setLatitude(latitude);
                        locationCity.setLongitude(longitude);
                        cityHistory.addCity(locationCity);
                        cityHistory.saveHistory();
                        Intent intent = new Intent();
                        intent.putExtra("cityName", nearbyLocation.getText());
                        intent.putExtra("provice", province);
                        intent.putExtra("dis", district);
                        intent.putExtra("lat", latitude);
                        intent.putExtra("lon", longitude);
                        intent.putExtra("isLocal", true);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With isCreate false, the activity finishes without setting a result, so the
                // caller gets the default cancelled result.
                if (isCreate) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
    /**
     * Shows the retry text and stops the animation; the text is one of the strings the click
     * handlers check to decide between retrying and selecting.
     */
    private void showLocationFailed(){
        nearbyLocation.setText("定位失败，请点击这里重试");
        nearbyLocation.setClickable(true);
        if(handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        // Replaces any earlier click listener on the text with one that has the same
        // retry-or-select logic as the row listener.
        nearbyLocation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nearbyLocation.getText().equals("定位失败，请点击这里重试") || nearbyLocation.getText().equals("无法连接到网络，请点击重试")||nearbyLocation.getText().equals("定位中.")||nearbyLocation.getText().equals("定位中..")||nearbyLocation.getText().equals("定位中...")) {
                    startLocation(true);
                } else {
                    if (locationCity != null) {
                        locationCity.setLatitude(latitude);
                        locationCity.setLongitude(longitude);
                        cityHistory.addCity(locationCity);
                        cityHistory.saveHistory();
                        Intent intent = new Intent();
                        intent.putExtra("cityName", nearbyLocation.getText());
                        intent.putExtra("provice", province);
                        intent.putExtra("dis", district);
                        intent.putExtra("lat", latitude);
                        intent.putExtra("lon", longitude);
                        intent.putExtra("isLocal", true);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });
    }
    /**
     * Starts the picker from a fragment, so the result is delivered to that fragment's
     * onActivityResult under the given request code.
     */
    public static void startActivityForResult(Fragment f, int requestCode, boolean isCreate) {
        Intent intent = new Intent(f.getActivity(), SelectCityActivity.class);
        intent.putExtra("isCreate", isCreate);
        f.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * RESULT_OK is set with no data, so a back press never returns a city; super.onBackPressed()
     * finishes the activity before the extra finish() call.
     */
    public void onBackPress() {
        if (!TextUtils.isEmpty(currentCity)) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each slot returns the name and coordinates of the matching history entry, by order;
        // slots are only visible when that many entries exist. These results carry no isLocal,
        // province or district extras.
        switch (v.getId()) {
            case R.id.one:
                Intent self = new Intent();
                self.putExtra("cityName", historyCities.get(0).getSearchName());
                self.putExtra("lat", historyCities.get(0).getLatitude());
                self.putExtra("lon", historyCities.get(0).getLongitude());
                setResult(RESULT_OK, self);
                finish();
                break;

            case R.id.two:
                self = new Intent();
                self.putExtra("cityName", historyCities.get(1).getSearchName());
                self.putExtra("lat", historyCities.get(1).getLatitude());
                self.putExtra("lon", historyCities.get(1).getLongitude());
                setResult(RESULT_OK, self);
                finish();
                break;

            case R.id.three:
                self = new Intent();
                self.putExtra("cityName", historyCities.get(2).getSearchName());
                self.putExtra("lat", historyCities.get(2).getLatitude());
                self.putExtra("lon", historyCities.get(2).getLongitude());
                setResult(RESULT_OK, self);
                finish();
                break;
        }
    }

    /**
     * Order matters: views before location, the adapter before loadCities (which calls setData),
     * and the history after both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        initViews();
        startLocation(false);
        initLetters();
        // reset must come before setAdapter, since getCount reads items and would fail on a null
        // list.
        mAdapter = new CityAdapter();
        mAdapter.reset();
        cityListView.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(ConfigUtils.getString("listCity"))) {
            loadCities(ConfigUtils.getString("listCity"));
        } else {
            requestCityList();
        }

        // Created after startLocation; this is fine because the listeners that use it run only on
        // later clicks.
        cityHistory = new CityHistory();

        // The header's recent-city row is hidden when no history is saved.
        historyCities = cityHistory.loadHistory();
        if (!historyCities.isEmpty()) {
            cityListLayout.setVisibility(View.VISIBLE);
            // size2 reads the same in-memory list that loadHistory just copied, so it equals
            // historyCities.size(); addCity caps the history at three, so these three cases cover
            // every non-empty history.
            if(cityHistory.size2() == 1){
                letterOne.setVisibility(View.VISIBLE);
                letterOne.setText(historyCities.get(0).getDisplayName());
                letterTwo.setVisibility(View.GONE);
                letterThree.setVisibility(View.GONE);
            }
            if(cityHistory.size2() == 2){
                letterOne.setVisibility(View.VISIBLE);
                letterTwo.setVisibility(View.VISIBLE);
                letterOne.setText(historyCities.get(0).getDisplayName());
                letterTwo.setText(historyCities.get(1).getDisplayName());
                letterThree.setVisibility(View.GONE);
            }
            if(cityHistory.size2() == 3){
                letterOne.setVisibility(View.VISIBLE);
                letterTwo.setVisibility(View.VISIBLE);
                letterOne.setText(historyCities.get(0).getDisplayName());
                letterTwo.setText(historyCities.get(1).getDisplayName());
                letterThree.setText(historyCities.get(2).getDisplayName());
                letterThree.setVisibility(View.VISIBLE);
            }
        } else
        {
            cityListLayout.setVisibility(View.GONE);
        }
        letterOne.setOnClickListener(this);
        letterTwo.setOnClickListener(this);
        letterThree.setOnClickListener(this);
    }

    @Override
    public void onSlide(String letter) {
        setSelectionView(letter);
    }

    @Override
    public void slideFinish() {
    }

    /**
     * Scrolls the list to the header row for the given letter; letters with no header leave the
     * list where it is.
     */
    public void setSelectionView(String letter) {
        if (!TextUtils.isEmpty(letter) && cityList != null && cityList.size() > 0) {
            // The loop does not stop at the first match, so if a letter has several headers the
            // last one wins.
            for (int i = 0; i < cityList.size(); i++) {
                City city = cityList.get(i);
                if (city instanceof ListCityLetter) {
                    if (letter.equalsIgnoreCase(((ListCityLetter) city).getCityLetter())) {
                        // Header views count as list positions, so with one header a letter header
                        // at index 3 of cityList is selected at position 4.
                        cityListView.setSelection(i + cityListView.getHeaderViewsCount());
                    }
                }
            }
        }
    }
    /**
     * Keeps up to three recently chosen cities, newest first, in memory and as a JSON string in
     * ConfigUtils.
     */
    private static class CityHistory {
        /**
         * The config key is the activity's simple class name, "SelectCityActivity".
         */
        private static final String historyKey = SelectCityActivity.class.getSimpleName();
        public List<City> cities = new ArrayList<City>();

        protected void saveHistory() {
            // An empty history is stored as an empty string, which loadHistory reads back as no
            // cities.
            ConfigUtils.putString(historyKey, (cities.isEmpty() ? "" : new Gson().toJson(cities)));
        }

        protected void addCity(City city) {
            if (city != null) {
                // When the in-memory list is empty, any stored history is erased first, so the new
                // city replaces it instead of being merged with it.
                if (cities.isEmpty()) {
                    clearHistory();
                    cities.add(city);
                } else {
                    // Matches on display name; a null display name matches only another null.
                    // Assumes at most one stored entry per name.
                    for (int i=0;i<cities.size();i++){
                        City dep = cities.get(i);
                        if (TextUtils.equals(city.getDisplayName(), dep.getDisplayName())) {
                            cities.remove(i);
                        }
                    }
                    // The chosen city moves to the front: adding B to [A, B, C] removes B and
                    // gives [B, A, C].
                    cities.add(0,city);
                    // Trims from the end down to three entries: adding D to [A, B, C] gives [D, A,
                    // B, C], then [D, A, B].
                    for (int i = cities.size(); i > 3; i--) {
                        cities.remove(i-1);
                    }
                }
            }
        }

        protected void clearHistory() {
            ConfigUtils.remove(historyKey);
            cities.clear();
        }

        /**
         * Reads the stored JSON only while the in-memory list is empty, so a second call returns
         * the in-memory entries even if the stored string differs.
         */
        protected List<City> loadHistory() {
            if (cities.isEmpty()) {
                String history = ConfigUtils.getString(historyKey,"");
                // Gson returns null for an empty string, in which case the current empty list is
                // kept.
                List<City> temp = new Gson().fromJson(history, new TypeToken<List<City>>() {
                }.getType());
                if (temp != null) {
                    cities = temp;
                }
            }
            // Returns a copy, so later addCity calls do not change a list the caller already
            // holds.
            return new ArrayList<City>(cities);
        }
        /**
         * Live size of the in-memory list, unlike the copy returned by loadHistory.
         */
        protected int size2(){
            return cities.size();
        }
    }

    /**
     * Shows cityList as two row kinds: letter headers and clickable city names.
     */
    private class CityAdapter extends BaseAdapter {
        List<City> items;

        public CityAdapter() {
            super();
        }

        /**
         * Gives the adapter an empty list until loadCities supplies the real one.
         */
        public void reset() {
            items = new ArrayList<City>();
        }

        /**
         * Keeps the caller's list itself rather than a copy, so the caller must notify the adapter
         * after changing it.
         */
        public void setData(List<City> data) {
            this.items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Declaring two view types makes ListView recycle header rows only as header rows and city
         * rows only as city rows, so the holder type in the tag always matches the row.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof ListCityLetter) {
                return 0;
            } else {
                return 1;
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both row kinds inflate the same item layout; only the text view for that kind is
            // made visible and kept in the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.select_city_item, null, false);
                if (getItemViewType(position) == 0) {
                    LetterHolder holder = new LetterHolder();
                    holder.textLetter = (TextView) convertView.findViewById(R.id.text_letter);
                    holder.textLetter.setVisibility(View.VISIBLE);
                    convertView.setTag(holder);
                } else {
                    CityHolder holder = new CityHolder();
                    holder.textCity = (TextView) convertView.findViewById(R.id.city_name);
                    holder.textCity.setVisibility(View.VISIBLE);
                    convertView.setTag(holder);
                }
            }
            // Binding runs on every call, including for recycled views, so a row never keeps text
            // or a click listener from an earlier position.
            if (getItemViewType(position) == 0) {
                LetterHolder holder = (LetterHolder) convertView.getTag();
                String cityLetter = ((ListCityLetter) items.get(position)).getCityLetter();
                holder.textLetter.setText(cityLetter);
            } else {
                final City city = items.get(position);
                CityHolder holder = (CityHolder) convertView.getTag();
                holder.textCity.setText(city.getDisplayName());
                holder.textCity.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The search name, not the display name, becomes currentCity and the
                        // returned "cityName".
                        currentCity = city.getSearchName();
                        if((currentCity.equals("定位失败，请点击这里重试"))||(currentCity.equals("无法连接到网络,请点击重试"))){ }else {
                            // A city whose display name matches the location row takes the located
                            // coordinates before it is saved to history.
                            if (city.getDisplayName().equals(nearbyLocation.getText())){
                                city.setLatitude(latitude);
                                city.setLongitude(longitude);
                            }
                            cityHistory.addCity(city);
                            cityHistory.saveHistory();
                            // With an empty search name, no result is set, but the city is still
                            // saved to history and the activity still finishes.
                            if (!TextUtils.isEmpty(currentCity)) {
                                // If no fix has arrived, the shared coordinate fields take the
                                // chosen city's values; the result itself always uses the city's
                                // own coordinates.
                                if (latitude == 0){
                                    latitude = city.getLatitude();
                                }
                                if (longitude == 0){
                                    longitude = city.getLongitude();
                                }
                                Intent self = new Intent();
                                self.putExtra("cityName", currentCity);
                                self.putExtra("lat", city.getLatitude());
                                self.putExtra("lon", city.getLongitude());
                                self.putExtra("isLocal", true);
                                self.putExtra("provice", province);
                                self.putExtra("dis", district);
                                setResult(RESULT_OK, self);
                            }
                        }
                        // Finishes on every click path, including the skipped branch, which leaves
                        // whatever result was set earlier.
                        finish();
                    }
                });
            }
            return convertView;
        }
        private class LetterHolder {
            TextView textLetter;
        }
        private class CityHolder {
            TextView textCity;
        }
    }

}
