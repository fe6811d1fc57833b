/*
 * Keeps the rows in one ArrayList. setData replaces its contents, addData appends to it and
 * clearData empties it, and each ends with notifyDataSetChanged so the bound list view redraws.
 * getCount and getItem read that same list, and getView hands every row to the subclass's
 * getMyView. Subclasses hold the activity in mContext and can report removals through
 * mOnClearDataListener.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.ymctoc.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows in mListData and leaves the row view to
 * getMyView.
 */
public abstract class YMBaseAdapter<T> extends BaseAdapter {

    /**
     * Told when a row was removed by the user, with whether the list is now empty.
     */
    public interface OnClearDataListener {
        void onRemove(boolean isClearedAll);
    }

    protected BaseActivity mContext;
    /**
     * The list is created here, and every mutator creates it again if a subclass set it to null,
     * so getData never returns null.
     */
    protected ArrayList<T> mListData = new ArrayList<T>();
    protected OnClearDataListener mOnClearDataListener;

    public YMBaseAdapter(BaseActivity context) {
        this.mContext = context;
    }

    public void setOnClearDataListener(OnClearDataListener listener) {
        this.mOnClearDataListener = listener;
    }

    /**
     * Replaces the rows (null clears them) and redraws.
     */
    public void setData(List<T> data) {
        if (mListData == null) {
            mListData = new ArrayList<T>();
        }
        // setData clears the list in place instead of swapping it, so a list taken earlier from
        // getData stays the live one.
        mListData.clear();
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows and redraws.
     */
    public void addData(List<T> data) {
        if (mListData == null) {
            mListData = new ArrayList<T>();
        }
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list of rows; changes to it show after notifyDataSetChanged.
     */
    public ArrayList<T> getData() {
        if (mListData == null) {
            mListData = new ArrayList<T>();
        }
        return mListData;
    }

    public void clearData() {
        if (mListData != null) {
            mListData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing: on a 3-row list, positions -1
        // and 3 both give null.
        if (mListData == null || position < 0 || position >= mListData.size()) {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change whenever rows are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent);
    }

    public abstract View getMyView(int position, View convertView, ViewGroup parent);
}
