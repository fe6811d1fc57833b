/*
 * Base fragment that splits view creation into initView, setListener and processLogic, and turns
 * lifecycle events and visibility hints into onFirstUserVisible, onUserVisible,
 * onFirstUserInvisible and onUserInvisible callbacks. Subclasses must call setContentView inside
 * initView, because onCreateView returns mContentView as the fragment's view. The first-visible
 * callback needs two events, onActivityCreated and the first setUserVisibleHint(true), in either
 * order, and initPrepare counts them through mIsPrepared. Later visibility changes come from
 * further hints, and from onResume and onPause while the hint is true.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.ui.activity.BaseActivity;

/**
 * 继承此Fragment两种状态基本是同步的，onResume主要针对打开一个Activity后，回退到Fragment所在的Activity，
 * 如果有需要在此时执行用户可见代码，可以在onResume方法中加入用户可见代码,判断条件为getUserVisibleHint()
 */

public abstract class Base2Fragment extends BaseFragment {

    protected String TAG;
    public BaseActivity mActivity;
    protected View mContentView;

    /**
     * Set by the first of the two initPrepare calls and never cleared, so any later initPrepare
     * call, such as one from a repeated onActivityCreated, fires onFirstUserVisible again.
     */
    protected boolean mIsPrepared=false;
    protected boolean mIsFirstResume=true;
    protected boolean mIsFirstVisible=true;
    protected boolean mIsFirstInvisible=true;

    /**
     * 获取组件
     *
     * @param id :ID,as: R.id.xxx
     * @return :组件
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id){
        // Unchecked cast to the caller's view type; valid only after setContentView has set
        // mContentView, otherwise this throws NullPointerException.
        return (VT) mContentView.findViewById(id);
    }

    /**
     * 显示加载动画
     */
    public void showLoadingProgress() {
        if (mActivity != null) {
            mActivity.showLoadingProgress();
        }
    }

    /**
     * 隐藏加载动画
     */
    public void hideLoadingProgress() {
        if (mActivity != null) {
            mActivity.hideLoadingProgress();
        }
    }

    /**
     * 初始化相关设置
     *
     * @param savedInstanceState :
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 处理业务逻辑
     *
     * @param savedInstanceState :
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    protected void setContentView(@LayoutRes int layoutId){
        // Uses mActivity, so it works only after onAttach; the view is inflated without a parent,
        // so the root element's layout params from the XML are not applied.
        mContentView=LayoutInflater.from(mActivity).inflate(layoutId,null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = getClass().getSimpleName();
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three hooks run in this order before the view is returned; mContentView is still
        // null here unless initView called setContentView.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    /**
     * Example: onActivityCreated calls first and only sets mIsPrepared, then the first hint of
     * true calls again and fires onFirstUserVisible. If the hint arrives first, the call from
     * onActivityCreated is the one that fires.
     */
    public synchronized void initPrepare(){
        if(mIsPrepared){
            onFirstUserVisible();
        }else{
            mIsPrepared=true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(mIsFirstVisible){
                mIsFirstVisible=false;
                initPrepare();
            }else{
                onUserVisible();
            }
        }else{
            if(mIsFirstInvisible){
                mIsFirstInvisible=false;
                onFirstUserInvisible();
            }else{
                onUserInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes with creation, where first visibility is already handled by
        // initPrepare, so it is skipped; later resumes, such as returning from another activity,
        // report onUserVisible only while the hint is true.
        if(mIsFirstResume){
            mIsFirstResume=false;
            return;
        }
        if(getUserVisibleHint()){
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()){
            onUserInvisible();
        }
    }

    /**
     * 第一次可见时执行
     */
    protected abstract void onFirstUserVisible();

    /**
     * 可见时执行
     */
    public void onUserVisible(){
    }

    /**
     * 第一次不可见时执行
     */
    public void onFirstUserInvisible() {
    }

    public void onUserInvisible() {
        // 可见变为不可见执行该方法
    }
}
