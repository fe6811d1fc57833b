/*
 * Template base: after BaseActivity's setup, onCreate calls initView, setListener and processLogic
 * in that fixed order, so listeners and loading can use the views initView prepares.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;

public abstract class BaseNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        setListener();
        processLogic();
    }

    /**
     * 初始化view和控件信息
     */
    protected abstract void initView();
    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 处理业务逻辑，加载数据也放在这里
     */
    protected abstract void processLogic();

}
