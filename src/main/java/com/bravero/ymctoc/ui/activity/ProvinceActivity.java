/*
 * Lets the user drill down from a province list to its cities and then its districts, and hands
 * the chosen areas back to the launching activity as the extras "province", "city" and "district".
 * The static mode, set by startActivityForResult before the activity starts, picks which AreaApis
 * calls are made: mode 3 looks up children by the parent's id, and any other mode looks them up by
 * name. One AreaAdapter is reused for every level and is swapped between the provinces, cities and
 * districts lists, while level records which list is on screen. A district pick, or a pick whose
 * next level comes back empty, finishes with RESULT_OK. The title-bar back button climbs one
 * level, or cancels from the province list.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class ProvinceActivity extends BaseActivity {
    /**
     * Backs the single ListView and holds whichever level's list it was last given. It has no
     * items until setAreas is called, so it is only attached to the ListView once provinces have
     * arrived.
     */
    class AreaAdapter extends BaseAdapter {
        private ArrayList<YMCtoCArea> areas;

        /**
         * Only swaps the reference. Callers follow it with notifyDataSetChanged, or with
         * setAdapter for the first list, to redraw.
         */
        public void setAreas(ArrayList<YMCtoCArea> areas) {
            this.areas = areas;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder holder = null;
            final YMCtoCArea item = areas.get(position);
            if (convertView == null) {
                holder = new AreaViewHolder();
                convertView = LayoutInflater.from(ProvinceActivity.this).inflate(R.layout.area_item, null, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.area_title);

                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.name);

            return convertView;
        }

    }

    /**
     * Caches each row's name TextView on the row's tag.
     */
    class AreaViewHolder {
        TextView nameView;
    }

    private static int requestCode;

    /**
     * Static, so the value written by startActivityForResult is read by the new instance. It keeps
     * that value for later launches until the next call writes it.
     */
    private static int mode = 1; // 3：按 id 请求地址接口；其他：按名称请求

    /**
     * Writes mode and requestCode into the static fields before starting. The Intent carries no
     * extras, so these fields are the only way the new instance learns them.
     */
    public static void startActivityForResult(Activity context, int mode, int requestCode) {
        ProvinceActivity.requestCode = requestCode;
        ProvinceActivity.mode = mode;
        Intent intent = new Intent(context, ProvinceActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    private AreaAdapter areaAdapter;
    private ArrayList<YMCtoCArea> provinces;
    private ArrayList<YMCtoCArea> cities;
    private ArrayList<YMCtoCArea> districts;
    private ListView areaListView;
    /**
     * The three selections start as empty areas and are replaced by list items as the user picks.
     * A level never reached is returned as an area whose name loadProvinces cleared.
     */
    private YMCtoCArea selectedProvince = new YMCtoCArea();
    private YMCtoCArea selectedCity = new YMCtoCArea();
    private YMCtoCArea selectedDistrict = new YMCtoCArea();;
    private TextView locationView;

    /**
     * Tracks the list on screen: 1 provinces, 2 cities, 3 districts. It is raised only in request
     * callbacks that got a non-empty list, and lowered only by the back button.
     */
    private int level = 1;

    private YmTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        initTitleBar();

        initViews();

        loadProvinces();

    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setTitle("选择省/直辖市");
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        // Back steps one level up by re-showing the list kept for that level. For example, at
        // level 3 it shows cities again and sets level 2. From level 1 it ends with
        // RESULT_CANCELED. The title keeps whatever was last set.
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (level == 1) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (level == 2) {
                    level = 1;
                    areaAdapter.setAreas(provinces);
                    areaAdapter.notifyDataSetChanged();
                } else {
                    level = 2;
                    areaAdapter.setAreas(cities);
                    areaAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    private void initViews() {
        locationView = (TextView) findViewById(R.id.location);
        areaListView = (ListView) findViewById(R.id.area_list);
        // Each tap reads its row from the list that matches the current level, so level and the
        // adapter's list must always change together.
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Mode 3 passes the parent's id to the ForAddress requests. The else branch below
                // repeats the same flow but sends the parent's name.
                if (mode == 3) {
                    if (level == 1) {
                        selectedProvince = provinces.get(position);

                        // Level only advances when the reply arrives, so a second tap before then
                        // starts another request for the same level.
                        AreaApis.requestCityForAddress(selectedProvince.id, new ResponseCallbackImpl(AreaResult.class) {

                            // Not an override: onSuccess casts the response to AreaResult and
                            // forwards it here. A null or empty areaList means the province has no
                            // cities, so it returns at once with city and district still unnamed.
                            // Otherwise the cities become level 2, titled with the province name.
                            public void onAreaResult(AreaResult result) {
                                if (result != null && result.isSucceeded()) {
                                    if (result.areaList == null || result.areaList.size() == 0) {
                                        returnResult();
                                    } else {
                                        level = 2;
                                        titleBar.setTitle(selectedProvince.name);
                                        cities = result.areaList;
                                        areaAdapter.setAreas(cities);
                                        areaAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public Object getContextOrFragment() {
                                return ProvinceActivity.this;
                            }

                            // A failed request is ignored: level and the shown list stay as they
                            // were, and the user can tap again.
                            @Override
                            public void onFailed(Throwable error, int statusCode) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                onAreaResult((AreaResult) response);
                            }
                        });
                    } else if (level == 2) {
                        // Picks the city from the level-2 list and asks for its districts by id.
                        selectedCity = cities.get(position);

                        AreaApis.requestDistrictForAddress(selectedCity.id, new ResponseCallbackImpl(AreaResult.class) {

                            // Works like the province step one level down. No districts returns
                            // the province and city. Otherwise the districts become level 3, with
                            // the city's name as the title.
                            public void onAreaResult(AreaResult result) {
                                if (result != null && result.isSucceeded()) {
                                    if (result.areaList == null || result.areaList.size() == 0) {
                                        returnResult();
                                    } else {
                                        level = 3;
                                        titleBar.setTitle(selectedCity.name);
                                        districts = result.areaList;
                                        areaAdapter.setAreas(districts);
                                        areaAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public Object getContextOrFragment() {
                                return ProvinceActivity.this;
                            }

                            @Override
                            public void onFailed(Throwable error, int statusCode) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                onAreaResult((AreaResult) response);
                            }
                        });
                    } else {
                        // Last level: returns all three picks directly, without another request,
                        // in the same extras returnResult uses.
                        selectedDistrict = districts.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("province", selectedProvince);
                        intent.putExtra("city", selectedCity);
                        intent.putExtra("district", selectedDistrict);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (level == 1) {
                        // Name-based path. Its flow matches the id-based one above except for the
                        // key sent to AreaApis.
                        selectedProvince = provinces.get(position);

                        AreaApis.requestCity(selectedProvince.name, new ResponseCallbackImpl(AreaResult.class) {

                            public void onAreaResult(AreaResult result) {

                                if (result != null && result.isSucceeded()) {
                                    if (result.areaList == null || result.areaList.size() == 0) {
                                        returnResult();
                                    } else {
                                        level = 2;
                                        titleBar.setTitle(selectedProvince.name);
                                        cities = result.areaList;
                                        areaAdapter.setAreas(cities);
                                        areaAdapter.notifyDataSetChanged();
                                    }
                                }

                            }

                            @Override
                            public Object getContextOrFragment() {
                                return ProvinceActivity.this;
                            }

                            @Override
                            public void onFailed(Throwable error, int statusCode) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                onAreaResult((AreaResult) response);
                            }
                        });

                    } else if (level == 2) {
                        selectedCity = cities.get(position);

                        // Asks for districts by the city's name. The reply is handled as in mode
                        // 3.
                        AreaApis.requestDistrict(selectedCity.name, new ResponseCallbackImpl(AreaResult.class) {

                            public void onAreaResult(AreaResult result) {

                                if (result != null && result.isSucceeded()) {
                                    if (result.areaList == null || result.areaList.size() == 0) {
                                        returnResult();
                                    } else {
                                        level = 3;
                                        titleBar.setTitle(selectedCity.name);
                                        districts = result.areaList;
                                        areaAdapter.setAreas(districts);
                                        areaAdapter.notifyDataSetChanged();
                                    }
                                }

                            }

                            @Override
                            public Object getContextOrFragment() {
                                return ProvinceActivity.this;
                            }

                            @Override
                            public void onFailed(Throwable error, int statusCode) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                onAreaResult((AreaResult) response);
                            }
                        });
                    } else {
                        // A district pick ends the picker with all three selections.
                        selectedDistrict = districts.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("province", selectedProvince);
                        intent.putExtra("city", selectedCity);
                        intent.putExtra("district", selectedDistrict);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Clears the names of the three selections, creates the adapter, and shows the stored location
     * if LocationManager has one. Then it requests the province list for the current mode.
     */
    private void loadProvinces() {
        selectedProvince.name = "";
        selectedCity.name = "";
        selectedDistrict.name = "";
        areaAdapter = new AreaAdapter();
        // With no location model the location line is hidden. Otherwise it shows the model's
        // location after the label text.
        if (LocationManager.getInstance(this).getLocModel() == null) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setText("您的所在地：" + LocationManager.getInstance(this).getLocModel().getLocation());
        }
        if (mode == 3) {
            AreaApis.requestProvinceForAddress(new ResponseCallbackImpl(AreaResult.class) {

                public void onAreaResult(AreaResult result) {

                    if (result != null && result.isSucceeded()) {
                        // An empty province list returns at once, so the caller gets three areas
                        // with cleared names.
                        if (result.areaList == null || result.areaList.size() == 0) {
                            returnResult();
                        } else {
                            // provinces is kept so the back button can return to it from level 2.
                            provinces = result.areaList;
                            areaAdapter.setAreas(result.areaList);
                            // Attaching the adapter here, not in onCreate, keeps getCount from
                            // reading a null list before the first reply.
                            areaListView.setAdapter(areaAdapter);
                        }
                    }
                }

                @Override
                public Object getContextOrFragment() {
                    return ProvinceActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int statusCode) {
                }

                @Override
                public void onSuccess(Object response) {
                    onAreaResult((AreaResult) response);
                }
            });
        } else {
            AreaApis.requestProvince(new ResponseCallbackImpl(AreaResult.class) {

                public void onAreaResult(AreaResult result) {

                    if (result != null && result.isSucceeded()) {
                        if (result.areaList == null || result.areaList.size() == 0) {
                            returnResult();
                        } else {
                            provinces = result.areaList;
                            areaAdapter.setAreas(result.areaList);
                            areaListView.setAdapter(areaAdapter);
                        }
                    }
                }

                @Override
                public Object getContextOrFragment() {
                    return ProvinceActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int statusCode) {
                }

                @Override
                public void onSuccess(Object response) {
                    onAreaResult((AreaResult) response);
                }
            });
        }
    }

    /**
     * Finishes with RESULT_OK and whatever has been picked so far. It is used when a level has no
     * children.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("province", selectedProvince);
        intent.putExtra("city", selectedCity);
        intent.putExtra("district", selectedDistrict);
        setResult(RESULT_OK, intent);
        finish();
    }
}
