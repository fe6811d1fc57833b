/*
 * Loads one user's published topics into a profile list for UserProfileActivity, in pages of 20.
 * setData must come first: it stores the list, user id and context, installs a fresh adapter and
 * requests page one. loadMore then asks for the page that starts after the rows already held.
 * isLoading is raised before each request and lowered by resetLoading, which also updates the
 * activity's footer, so the context has to be a UserProfileActivity.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.liequnet.api.UserOtherApis;
import com.bravero.ymctoc.ui.adapter.MyFavTopicAdapter;

public class UserTopicLoader implements UserProfileActivity.Loader {

    private String userId;
    Context context;
    PullToRefreshListView listView;
    MyFavTopicAdapter adapter;

    int pageSize = 20;

    private int offset = 0;

    boolean isLoading=false;

    boolean hasMore=true;

    private void resetLoading(){
        isLoading = false;
        ((UserProfileActivity)context).updateFooterViewState(false);
    }

    /**
     * Each request gets its own callback, which carries whether it was a refresh.
     */
    final void loadTopics(boolean refresh){
        if(!this.isLoading) {
            isLoading = true;
            if(refresh) {
                offset = 0;
            }else{
                offset = adapter.getCount();
            }
            UserOtherApis.requestPublishedTopic(pageSize,offset,this.userId,  new UserTopicCallback(this,refresh));
        }
    }

    @Override
    public int getListDataCount() {
        return adapter.getCount();
    }

    @Override
    public void loadMore(){
        if(hasMore && !this.isLoading){
            loadTopics(false);
        }
    }

    @Override
    public void setData(PullToRefreshListView listView,String userId, Context context){
        this.context = context;
        this.userId = userId;
        this.listView = listView;
        adapter = new MyFavTopicAdapter(this.context, false, true);
        this.listView.setAdapter(adapter);
        resetLoading();
        hasMore = true;
        loadTopics(true);
    }
}
