/*
 * Shows the category-home search screen by inflating fragment_search and setting up its
 * TopSearchView with no filter button or divider and a fixed event label. A static starter
 * launches it, and onCreate resets LogonActivity.from to 0.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.widget.TopSearchView;

public class SearchHomeActivity extends BaseActivity {
    private void initTopBar(){
        TopSearchView topSearchView = (TopSearchView)findViewById(R.id.view_top_search);
        topSearchView.hideFilterButton();
        topSearchView.hideLine();
        topSearchView.setEventLabelName("类目首页搜索");

    }
    public static void startActivity(Context from){
        Intent intent = new Intent(from,SearchHomeActivity.class);
        from.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        initTopBar();
        // Sets the static field on LogonActivity to 0 each time this screen is created.
        LogonActivity.from=0;
    }
}
