/*
 * Loads the tag list once through TagApis.getTags and shows it in a three-column-spaced grid
 * through TagsAdapter, under a title bar whose left button closes the screen. A loading progress
 * is shown before the request and hidden on both success and failure. On failure a toast is shown
 * and the grid keeps its empty list.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.TagApis;
import com.bravero.ymctoc.net.http.response.TagsResult;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.ui.adapter.TagsAdapter;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TagsActivity extends BaseActivity {

    @From(R.id.tag_tt)
    private YmTitleBar titleBar;

    @From(R.id.tag_grid)
    private GridView tagGrid;

    List<Tag> tags;// 标签列表
    TagsAdapter adapter;// 标签适配器

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundResource(R.color.title_bg);
        titleBar.setLeftDrawable(R.drawable.back_arrow);
        // This second setBackgroundResource replaces the color set two lines above, so the
        // drawable is the background that shows.
        titleBar.setBackgroundResource(R.drawable.a4k_bt_defult_style);
        titleBar.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = new ArrayList<Tag>();
        setContentView(R.layout.activity_tags);
        // Must follow setContentView, because it fills titleBar and tagGrid from the inflated
        // layout that initTitleBar and the adapter setup then use.
        Injector.inject(this);
        initTitleBar();
        adapter = new TagsAdapter(this);
        tagGrid.setAdapter(adapter);
        // The width left after three 105dp cells, split into four equal gaps: two edges and two
        // between cells. Example: a 1080px screen at density 3 gives 105dp = 315px, so (1080 -
        // 945) / 4 = 33px, rounded down by integer division.
        int space = (DeviceInfoUtils.getScreenWidth(this) - DeviceInfoUtils.dip2px(this, 105.0F) * 3) / 4;
        tagGrid.setHorizontalSpacing(space);
        tagGrid.setVerticalSpacing(space);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.leftMargin = space;
        ll.rightMargin = space;
        showLoadingProgress();
        TagApis.getTags(new ResponseCallbackImpl<TagsResult>() {
            @Override
            public void onSuccess(TagsResult dataBean) {
                // The server's list replaces the empty one created in onCreate, and it is passed
                // to the adapter before notifyDataSetChanged redraws the grid.
                tags = dataBean.tags;
                adapter.setData(tags);
                adapter.notifyDataSetChanged();
                hideProgress();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                hideProgress();
                showToast("请求失败，请重试");
            }
        });
    }
}
