/*
 * Lists the cities of one province fetched from the server and returns the tapped city to the
 * caller through setResult. startActivityForResult stores the province id and request code in
 * static fields before launching. onCreate sets up the title bar and the list, then requestAreas
 * asks AreaApis for the cities of that stored province. A successful non-empty reply fills both
 * the adapter and the areas field that the click handler reads; a failure installs an empty
 * adapter instead.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class CityActivity extends BaseActivity {

    private ListView areaListView;
    private CityActivity.CityAreaAdapter areaAdapter;
    private ArrayList<YMCtoCArea> areas;

    /**
     * Static, and set by startActivityForResult before the Intent is sent, so requestAreas uses
     * the value from the most recent launch.
     */
    private static String provinceId;
    private static int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        initTitleBar();
        initListView();
        requestAreas();
    }

    private void initTitleBar() {
        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("选择城市");
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundResource(R.color.white);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        areaListView = (ListView) findViewById(R.id.area_list);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes areas directly; areas and the adapter's list are the
                // same object, both set together on a successful reply.
                YMCtoCArea area = areas.get(position);
                Intent intent = new Intent();
                // The chosen YMCtoCArea goes back under "area" with RESULT_OK, and the caller
                // receives it with the request code it passed.
                intent.putExtra("area", area);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void requestAreas() {
        AreaApis.requestCity(provinceId, new ResponseCallbackImpl() {
            // Only a succeeded result with at least one area installs an adapter; any other reply
            // leaves the list as it was, which is empty on first load.
            public void handleResult(AreaResult areaResult) {
                if (areaResult.isSucceeded() && areaResult.areaList != null && areaResult.areaList.size() != 0) {
                    areaAdapter = new CityAreaAdapter();
                    areas = areaResult.areaList;
                    areaAdapter.setAreas(areaResult.areaList);
                    areaListView.setAdapter(areaAdapter);
                }
            }

            @Override
            public void onFailed(Throwable e, int statusCode) {
                // A fresh adapter has a null list and so reports a count of 0, which shows an
                // empty list.
                areaAdapter = new CityAreaAdapter();
                areaListView.setAdapter(areaAdapter);
            }

            @Override
            public Object getContextOrFragment() {
                return CityActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                // Casts the raw result before handleResult checks it.
                handleResult((AreaResult) result);
            }
        });
    }

    class CityAreaAdapter extends BaseAdapter {

        private ArrayList<YMCtoCArea> areaList;

        public void setAreas(ArrayList<YMCtoCArea> areas) {
            areaList = areas;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which the failure path relies on.
            return areaList == null ? 0 : areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise it inflates area_item without
            // attaching it to the parent.
            View view = convertView;
            if (convertView == null) {
                view = LayoutInflater.from(CityActivity.this).inflate(R.layout.area_item, null, false);
            }
            return view;
        }
    }

    /**
     * The static fields are set before the Intent is built, so the new screen's requestAreas sees
     * this province id.
     */
    public static void startActivityForResult(Activity activity, String provinceId, int requestCode) {
        CityActivity.requestCode = requestCode;
        CityActivity.provinceId = provinceId;
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("provinceId", provinceId);
        activity.startActivityForResult(intent, requestCode);
    }

}
