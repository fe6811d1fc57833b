/*
 * Shows a pull-to-refresh list of topics under a header holding a search entry and up to six tag
 * shortcuts. Topics load ten at a time from TopicApic.getTopics: offset 0 replaces the list and
 * any other offset appends, with pull-down reloading from 0 and pull-up continuing from the
 * current count. Tags come from the same responses, but only the first response carrying a
 * non-empty tag list fills the header, after which hasTags stops further updates. Header taps go
 * through onClick, which maps each icon and title pair to a tag index and opens that tag's screen;
 * taps on list rows open a topic's detail screen.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.TopicApic;
import com.bravero.ymctoc.net.http.HttpCallback;
import com.bravero.ymctoc.net.http.response.TopicsResult;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.SearchTopicActivity;
import com.bravero.ymctoc.ui.activity.TagsActivity;
import com.bravero.ymctoc.ui.activity.TopicDetailActivity;
import com.bravero.ymctoc.ui.activity.TopicTagActivity;
import com.bravero.ymctoc.ui.adapter.TopicAdapter;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory.ProcessType;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    @From(R.id.topic_listview)
    PullToRefreshListView listView;
    private TopicAdapter adapter;
    List<Topic> topics = new ArrayList<Topic>();
    /**
     * Set once a non-empty tag list has been shown; later responses then leave the header tags
     * alone.
     */
    private boolean hasTags = false;
    @From(R.id.topic_header_layout)
    private LinearLayout headerLayout;
    @From(R.id.topic_search_layout)
    private LinearLayout searchLayout;

    @From(R.id.topic_icon_1)
    private WebImageView tagIcon1;
    @From(R.id.topic_icon_2)
    private WebImageView tagIcon2;
    @From(R.id.topic_icon_3)
    private WebImageView tagIcon3;
    @From(R.id.topic_content_1)
    private TextView tagTitle1;
    @From(R.id.topic_content_2)
    private TextView tagTitle2;
    @From(R.id.topic_content_3)
    private TextView tagTitle3;

    @From(R.id.topic_icon_4)
    private WebImageView tagIcon4;
    @From(R.id.topic_icon_5)
    private WebImageView tagIcon5;
    @From(R.id.topic_icon_6)
    private WebImageView tagIcon6;
    @From(R.id.topic_content_4)
    private TextView tagTitle4;
    @From(R.id.topic_content_5)
    private TextView tagTitle5;
    @From(R.id.topic_content_6)
    private TextView tagTitle6;

    /**
     * Updated from responses only while hasTags is false; openTag indexes into it.
     */
    ArrayList<Tag> tags = new ArrayList<Tag>();
    /**
     * When true, the sixth slot opens the full tag list instead of the sixth tag.
     */
    boolean hasMoreTags;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(2130903200, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come before setLisetner and the header move, which dereference the
        // injected views.
        Injector.inject(this);
        setLisetner(); // 设置控件的监听
        // A view can have only one parent, so the header leaves the root layout before being
        // wrapped in a container with list-row layout params and added as a list header.
        rootView.removeView(headerLayout);

        LinearLayout headerViewContainer = new LinearLayout(getActivity());
        headerViewContainer.addView(headerLayout);
        headerViewContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(headerViewContainer);

        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (pullToRefreshBase.isHeaderShown()) {
                    onListPullDown(pullToRefreshBase);
                } else if (pullToRefreshBase.isFooterShown()) {
                    onListPullUp(pullToRefreshBase);
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // List positions count the header rows, so position 2 maps to the first topic;
                // anything outside topics is ignored.
                final int pos = position - 2;
                if (topics == null || topics.size() <= pos || pos < 0) {
                    return;
                }
                Topic topic = topics.get(pos);
                TopicDetailActivity.startActivity(getActivity(), topic);
            }
        });

        setupAdapter();

        // 首次刷新数据
        loadTopics(0, 10, false);
    }

    private void setupAdapter() {
        adapter = new TopicAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Continues from the current count, e.g. 30 topics held requests offset 30.
     */
    protected void onListPullUp(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadTopics(topics.size(), 10, false);
    }

    /**
     * Reloads from offset 0 without the blocking dialog; the response replaces the list.
     */
    protected void onListPullDown(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadTopics(0, 10, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadTopics(final int offset, int pageSize, boolean forceRefresh) {
        // Only forceRefresh adds the blocking progress dialog; plain pulls rely on the list's own
        // refresh indicator.
        if (forceRefresh) {
            ((BaseActivity) getActivity()).showLoadingProgress("正在加载");
        }
        TopicApic.getTopics(pageSize, offset, new HttpCallback<TopicsResult>() {
            @Override
            public void onResponse(String path, VolleyError error, TopicsResult result) {
                // The refresh indicator is cleared first so a failed request still ends the pull.
                listView.onRefreshComplete();
                if (error != null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    // Offset 0 replaces the list object with the response's, any other offset
                    // appends to the held list.
                    if (offset == 0) {
                        topics = result.topics;
                    } else {
                        topics.addAll(result.topics);
                    }
                    updateTopics();
                    // Tags are applied only until the header has been filled; a response with no
                    // tags leaves hasTags false so a later one can fill it.
                    if (!hasTags) {
                        if (result.getTags() != null) {
                            tags = result.getTags();
                        }
                        initTags(result.getTags());
                    }
                }
            }
        });
    }

    final void updateTopics() {
        // Rebinding the list here matters because offset 0 swaps in a new list object.
        adapter.setData(topics);
        adapter.notifyDataSetChanged();
    }

    protected void initTags(final ArrayList<Tag> tags) {
        // Only the first six tags reach the header, slot i taking tag i; e.g. four tags fill slots
        // one to four and leave five and six as they were.
        if (tags == null || tags.size() <= 0) {
            return;
        }
        hasTags = true;
        for (int i = 0; i < tags.size(); i++) {
            if (i == 0) {
                tagTitle1.setText(tags.get(i).getContent());
                tagIcon1.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
            if (i == 1) {
                tagTitle2.setText(tags.get(i).getContent());
                tagIcon2.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
            if (i == 2) {
                tagTitle3.setText(tags.get(i).getContent());
                tagIcon3.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
            if (i == 3) {
                tagTitle4.setText(tags.get(i).getContent());
                tagIcon4.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
            if (i == 4) {
                tagTitle5.setText(tags.get(i).getContent());
                tagIcon5.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
            if (i == 5) {
                tagTitle6.setText(tags.get(i).getContent());
                tagIcon6.setImageUrl(tags.get(i).getIcon().getImageUrl(), 0,
                        ProcessType.CIRCLE);
            }
        }
    }

    private void openTag(int index) {
        // Indexes past the end of tags are ignored, e.g. slot five with only three tags does
        // nothing.
        if (index < tags.size()) {
            TopicTagActivity.startActivity(getActivity(), tags.get(index));
        }
    }

    public void setLisetner() {
        // Registers this fragment for the search bar and all twelve tag views, so onClick
        // dispatches by view id.
        searchLayout.setOnClickListener(this);
        tagTitle1.setOnClickListener(this);
        tagTitle2.setOnClickListener(this);
        tagTitle3.setOnClickListener(this);
        tagTitle4.setOnClickListener(this);
        tagTitle5.setOnClickListener(this);
        tagTitle6.setOnClickListener(this);

        tagIcon1.setOnClickListener(this);
        tagIcon2.setOnClickListener(this);
        tagIcon3.setOnClickListener(this);
        tagIcon4.setOnClickListener(this);
        tagIcon5.setOnClickListener(this);
        tagIcon6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each icon and its title share a case and open the same tag index, logging the same
        // analytics event first.
        switch (v.getId()) {
            case R.id.topic_search_layout:
                SearchTopicActivity.startActivity(getActivity());
                break;
            case R.id.topic_icon_1:
            case R.id.topic_content_1:
                YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                        "话题推荐标签区");

                openTag(0);
                break;
            case R.id.topic_icon_2:
            case R.id.topic_content_2:
                YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                        "话题推荐标签区");

                openTag(1);
                break;
            case R.id.topic_icon_3:
            case R.id.topic_content_3:
                YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                        "话题推荐标签区");

                openTag(2);
                break;
            case R.id.topic_icon_4:
            case R.id.topic_content_4:
                YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                        "话题推荐标签区");

                openTag(3);
                break;
            case R.id.topic_icon_5:
            case R.id.topic_content_5:
                YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                        "话题推荐标签区");

                openTag(4);
                break;
            case R.id.topic_icon_6:
            case R.id.topic_content_6:
                // The sixth slot opens the full tag list when hasMoreTags is set, otherwise it
                // behaves like the other five.
                if (hasMoreTags) {
                    Intent intent = new Intent(getActivity(), TagsActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    YmAnalysisUtils.customEventWithLable(this.getActivity(), "44",
                            "话题推荐标签区");

                    openTag(5);
                }
                break;
            default:
                break;
        }
    }
}
