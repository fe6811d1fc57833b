/*
 * Shows a pull-to-refresh list of the user's published products, fetched through
 * MyApis.requestMyPub, and opens PublicTopicActivity for the product the user picks. startActivity
 * packs a Tag, a Topic and a description into the Intent, and onCreate reads them back once
 * Injector.inject has filled the @From views. Pulling down resets page to 0 and reloads. Pulling
 * up loads again with the current page. Both go through loadData, which tells its callback which
 * of the two it is. The activity registers itself as the adapter's MyPubSelectListener, so a pick
 * comes back through select.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.adapter.PublicMyPubAdapter;
import com.bravero.ymctoc.ui.adapter.PublicMyPubAdapter.MyPubSelectListener;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.List;

/**
 * Topic 政策 商品的单选
 */
public class PublicTopicMuPub extends BaseActivity implements MyPubSelectListener {
    @From(R.id.pb_tt)
    private YmTitleBar titleBar;
    @From(R.id.to_pull_list)
    private PullToRefreshListView pullRefreshListView;
    @From(R.id.pb_action_image)
    private ImageView actionImage;
    List<BaseProduct> products;
    PublicMyPubAdapter adapter;
    int page = 0;

    Tag tag;
    Topic topic;
    String desc;

    private void loadData(final boolean isRefresh) {
        // Asks for 20 items of the current page, with 0 as the second argument. The activity and
        // the isRefresh flag go to MyPubLoadCallback, which handles the reply.
        MyApis.requestMyPub(page, 0, 20, new MyPubLoadCallback(this, isRefresh));
    }

    public static void startActivity(Context context, Tag tag, Topic topic, String desc) {
        Intent intent = new Intent(context, PublicTopicMuPub.class);
        // The keys "tag", "topic" and "desc" must match the ones onCreate reads. Tag and Topic
        // travel as Serializable extras, since onCreate casts them back from getSerializableExtra.
        intent.putExtra("tag", tag);
        intent.putExtra("topic", topic);
        intent.putExtra("desc", desc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_public_myprod);
        // Must run after setContentView, because it fills the @From fields from views in the
        // inflated layout. Until it runs, titleBar, the list and actionImage are null.
        Injector.inject(this);
        tag = (Tag) getIntent().getSerializableExtra("tag");
        topic = (Topic) getIntent().getSerializableExtra("topic");
        desc = getIntent().getStringExtra("desc");
        titleBar.setLeftBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isHeaderShown tells which end was pulled: the header for a pull down, the footer
                // for a pull up.
                if (refreshView.isHeaderShown()) {// 下拉
                    onListPullDown();
                } else {// 上拉
                    onListPullUp();
                }
            }
        });
        adapter = new PublicMyPubAdapter(this, this);
        pullRefreshListView.setAdapter(adapter);
        // BOTH enables the pull-down and pull-up gestures that the refresh listener above splits
        // between.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicTopicMuPub.this, TextActivity.class);
                startActivity(intent);
            }
        });

        pullRefreshListView.setOnItemClickListener(new ThisItemClickListener());
        // The first load counts as a refresh and starts from page 0, the field's initial value.
        loadData(true);
    }

    // =======================================列表控制

    protected void onListPullDown() {
        // Resets to the first page before reloading, so a pull down always starts the list over.
        page = 0;
        loadData(true);
    }

    protected void onListPullUp() {
        // page already points past the products held, so this request asks for the next page.
        loadData(false);
    }

    private class ThisItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    public void select(BaseProduct bookmark) {
        // Opens PublicTopicActivity for the product the adapter reports as picked. This screen is
        // not finished, so it stays on the back stack.
        PublicTopicActivity.startActivity(this, bookmark);

    }

}
