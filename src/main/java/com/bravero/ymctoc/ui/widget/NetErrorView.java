/*
 * Inflates the reload layout into this frame and forwards each tap on its reload button to the
 * registered refresh listener; all three constructors run the same setup.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * 网络错误页面
 * 带刷新按钮
 *
 */
public class NetErrorView extends FrameLayout {

    private OnNetWorkErrorRefreshListener refreshListener;
    public NetErrorView(Context context) {
        super(context);
        initView();
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.empty_refresh_layout, this);
        TextView button = (TextView)findViewById(R.id.search_reload_button);
        button.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The listener is read at tap time, so it can be set or replaced after
                // construction, and a tap with no listener set does nothing.
                if(refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnNetWorkErrorRefreshListener(OnNetWorkErrorRefreshListener listener){
        this.refreshListener = listener;
    }


    /**
     * The host implements this to reload its content when the reload button is tapped.
     */
    public static interface OnNetWorkErrorRefreshListener {
        public void onRefresh();
    }

}
