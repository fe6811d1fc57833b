/*
 * Lists the topics filed under one tag in a pull-to-refresh list and pages them in from the
 * server. onCreate reads the tag passed by startActivity, wires the adapter and listeners, then
 * asks for the first page. Later pages come from onScroll, which calls onPreLoad once a downward
 * scroll leaves eight or fewer rows below the screen. Each request goes through
 * TopicApic.getTtopicTag with the shared responseCallback, and the offset, hasMore and isLoading
 * fields carry state from one request to the next.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.TopicApic;
import com.bravero.ymctoc.net.http.response.TopicResult;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.adapter.MyFavTopicAdapter;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TopicTagActivity extends BaseActivity implements AbsListView.OnScrollListener {

    View placeholderView;

    LinearLayout footerLayout;     //下拉刷新的 footer view

    PullToRefreshListView listView;

	MyFavTopicAdapter  adapter;

    Tag tag;

    int pageSize =  20;

    int offset ;

    List<Topic> topics = new ArrayList<Topic>();

	private String tagName;

    // 标签id
	private String tagId;

    private YmTitleBar titleBar;
    private Button publishButton;

    /**
     * Number of rows left below the visible ones at or under which onScroll asks for the next
     * page.
     */
    private int preLoadThreshold = 8;

    /**
     * First visible row at the previous onScroll call; comparing against it means only downward
     * scrolls can start a preload.
     */
    private int lastFirstVisibleItem = 0;

    /**
     * When true, loadTopics sends no request.
     */
    boolean isLoading=false;

    /**
     * When false, onPreLoad stops asking for more pages; a refresh sets it back to true.
     */
    boolean hasMore=true;

    /**
     * One callback object serves every page request from this screen.
     */
    private ResponseCallbackImpl<TopicResult> responseCallback =  new TopicTagCallback(this);

    /**
     * A refresh restarts at offset 0 and turns paging back on; otherwise the offset is the number
     * of rows already in the adapter, so with 40 rows loaded the next request starts at 40.
     */
    final void loadTopics(boolean refresh) {
        if(!isLoading) {
            if(refresh) {
                offset = 0;
                hasMore = true;
            }else {
                offset = adapter.getCount();
            }
            TopicApic.getTtopicTag(pageSize,offset,tagId, this.responseCallback);
        }
    }

    /**
     * Stores the tag under the "tag" extra, the key onCreate reads back.
     */
    public static void startActivity(Context context,Tag tag){
        Intent intent=new Intent(context,TopicTagActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("tag",tag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void findViews() {

        listView = (PullToRefreshListView) findViewById(R.id.ptr_topic_list);

        titleBar = (YmTitleBar) findViewById(R.id.title_bar);

        footerLayout = (LinearLayout) findViewById(R.id.footer_view_pull);

        publishButton = (Button) findViewById(R.id.published_btn);

    }

    /**
     * Uses tagName, so onCreate calls it only after reading the tag extra.
     */
    public void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);

        titleBar.setBackgroundResource(R.drawable.top_bg);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setTitle(tagName);
        titleBar.setLeftDrawable(R.drawable.icon_back);
        titleBar.setRightVisiable(View.VISIBLE);
        titleBar.setRightDrawable(R.drawable.icon_camera);

        titleBar.setLeftBtnListener(new BackClickListener(this));
        titleBar.setRightBtnListener(new PublishClickListener(this));
    }

    /**
     * The result comes back with this requestCode, so it can be matched to the action that asked
     * for the logon.
     */
    public void logon(int requestCode) {
        Intent intentPersonal = new Intent(TopicTagActivity.this, LogonActivity.class);
        startActivityForResult(intentPersonal,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tag);

        // The views must be looked up before the adapter and listeners are attached to them.
        findViews();

		adapter = new MyFavTopicAdapter(this, true, true);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);

        listView.setOnRefreshListener(new RefreshListener(this));

        //取出tag列表传过来的标签信息,初始化标签id,名
		tag = (Tag) this.getIntent().getSerializableExtra("tag");
        // Without the extra, tagId and tagName stay null, and that null id is what the first
        // request sends.
        if(tag !=null) {
            tagId = tag.getId();
            tagName = tag.getContent();
        }

        listView.setOnItemClickListener(new TopicItemClickListener(this));

        // 初始化 title 按键事件
        this.initTitleBar();

		// 初始化 “我要发布”按键事件
		publishButton.setOnClickListener(new TopicTagPublishClickListener(this));

        // Runs last so that the request uses the tagId read above.
        loadTopics(true);

	}

    public void onPreLoad(){
        if(hasMore) {
            loadTopics(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll that moved the first visible row down can trigger a preload.
        if(lastFirstVisibleItem<firstVisibleItem) {
            // Rows below the screen: 40 in total, first row 25 and 10 visible leaves 5, which is
            // within the threshold of 8, so the next page is requested; 0 (the last row showing)
            // triggers nothing.
            int left = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (left > 0 && left <= preLoadThreshold) {
                onPreLoad();
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 选择发布的类型
     */
    public void selectPublicType() {
        // Offers two choices, posting a thread or listing a product; PublishTypeDialogListener
        // handles the pick.
        DialogUtils.showListDialog(this,"发布话题",new String[]{"发帖子","发商品"}, new PublishTypeDialogListener(this));
    }
}
