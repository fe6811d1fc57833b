/*
 * Stacks two pages in one container: child 0, a scroll view with the product, and child 1, a
 * ListView of description images, and lets a vertical drag move both between them. Paging only
 * works once showImageDetail has set hasDetailImages; until then touch, measure and layout behave
 * as a plain RelativeLayout. While paging, dispatchTouchEvent turns finger movement into
 * dragOffset, onLayout places the pages by that offset, and on release AutoScroller drives
 * ScrollHandler to snap to one page. The page touch listeners and MeasureRunnable allow a drag
 * only when the visible page is at its edge. scorllTop returns everything to the first page.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.scrollablelayout.ScrollableHelper;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Product;

import java.util.ArrayList;

public class ScrollViewContainer extends RelativeLayout {
    ScrollView scrollView; // 外层滚动试图
    DetailImageListView detailImageList; // 图文详情滚动试图
    int containerHeight; // 外层布局的高度
    /**
     * Kept between 0 (first page fully shown) and -containerHeight (second page fully shown).
     */
    float dragOffset;// 记录滚动试图的滚动偏移量
    private int containerWidth;// 外层布局的宽度
    private View detailTabView, productTabView;// 选项卡布局
    /**
     * Cleared by updateViewVisibility and scorllTop so the next measure pass re-reads sizes and
     * children.
     */
    private boolean measureDone = false;// 是否已记录尺寸并绑定子视图
    int scrollState = DONE;// 当前的滚动状态
    boolean topDragEnabled = false, bottomDragEnabled = false;// 顶部是否响应拖拽事件,底部是否响应拖拽事件
    private View topView;// 制定滚动试图的顶部
    private ListView bottomListView;// 制定滚动试图的底部
    private VelocityTracker velocityTracker;// 触摸事件的滑动速度追踪
    /**
     * 0 while the current gesture may still start a page drag; any move not taken as a drag, or a
     * second finger (-1), blocks dragging until the next ACTION_DOWN.
     */
    private int moveCounter;// 移动计数
    private float lastY;// 移动的最后位置:Y轴
    AutoScroller autoScroller;// 自动滚动器
    int dragSide = 0;// 当前所在位置(0:顶部,1:底部)
    private ScrollableHelper scrollHelper;// 可滚动容器辅助类
    public static final int AUTO_UP = 0, AUTO_DOWN = 1, DONE = 2;// 滚动方向(向上,向下,完成)
    public static final float SPEED = 20f;// 滚动的速度
    BackTopScrollView.OnBackTopListener backTopListener;// 滚动试图回到顶部监听器
    PullPushLayout.OnTouchEventMoveListener touchMoveListener;// 触摸事件移动监听器
    private boolean hasDetailImages = false;// 是否有图文描述文件
    /**
     * Created with the thread that builds the view, so its messages run where views may be
     * changed.
     */
    private Handler handler = new ScrollHandler(this);

    public ScrollViewContainer(Context context) {
        super(context);
        initAutoScroller();
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoScroller();
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoScroller();
    }

    /**
     * 根据滚动状态切换选项卡的显示
     */
    final void updateViewVisibility() {
        if (scrollState == AUTO_UP) { // 自动向上滚动
            productTabView.setVisibility(View.GONE);
            detailTabView.setVisibility(View.VISIBLE);
        } else if (scrollState == AUTO_DOWN) {
            productTabView.setVisibility(View.VISIBLE);
            detailTabView.setVisibility(View.GONE);
        }
        // Forces the next onMeasure to record the container size and children again.
        measureDone = false;

    }

    /**
     * 初始化自动滚动器
     */
    private void initAutoScroller() {
        autoScroller = new AutoScroller(this, handler);
    }

    /**
     * 分发触摸时间 :主要监听滚动试图的滚动事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without description images there is only one page, so events pass straight through.
        if (!hasDetailImages) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One tracker is kept across gestures and cleared on each new down; it is released
                // only after a snap starts.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                lastY = event.getY();
                velocityTracker.addMovement(event);
                moveCounter = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                if (topDragEnabled && dragSide == 0 && moveCounter == 0) {
                    // Adds the finger's move since the last event; from offset 0 with lastY 500
                    // and y 470 the offset becomes -30, then it is clamped to the two page
                    // positions.
                    dragOffset += event.getY() - lastY;
                    if (dragOffset > 0) {
                        dragOffset = 0;
                        dragSide = 0;
                    } else if (dragOffset < -containerHeight) {
                        dragOffset = -containerHeight;
                        dragSide = 1;
                    }

                    // Past 8 pixels the event is turned into a cancel before it reaches the
                    // children, so the scroll view stops handling the gesture while the pages
                    // move.
                    if (dragOffset < -8) {
                        event.setAction(MotionEvent.ACTION_CANCEL);

                    }
                } else if (bottomDragEnabled && dragSide == 1 && moveCounter == 0) {
                    dragOffset += event.getY() - lastY;
                    if (dragOffset < -containerHeight) {
                        dragOffset = -containerHeight;
                        dragSide = 1;
                    } else if (dragOffset > 0) {
                        dragOffset = 0;
                        dragSide = 0;
                    }
                    // The mirror case: once the second page is pulled more than 8 pixels down from
                    // its resting position, its list gets a cancel.
                    if (dragOffset > 8 - containerHeight) {
                        event.setAction(MotionEvent.ACTION_CANCEL);

                    }
                } else {
                    moveCounter++;
                }
                lastY = event.getY();

                // Relayout makes onLayout place both pages at the new offset.
                requestLayout();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger ends any page drag for the rest of the gesture.
                moveCounter = -1;
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                velocityTracker.addMovement(event);
                // Velocity is in pixels per 700 ms, and 500 in those units is the fling threshold
                // below.
                velocityTracker.computeCurrentVelocity(700);// 测量滑动速度
                float sy = velocityTracker.getYVelocity();// y轴滑动速度
                // A snap is needed only when the pages rest between the two positions.
                if (dragOffset != 0 && dragOffset != -containerHeight) {

                    if (Math.abs(sy) < 500) { // 滑动速度
                        // 获取滑动状态
                        if (dragOffset <= -containerHeight / 2) {
                            scrollState = AUTO_UP;
                        } else if (dragOffset > -containerHeight / 2) {
                            scrollState = AUTO_DOWN;
                        }
                    } else {
                        // A fast release follows the fling: negative velocity means the finger
                        // moved up, which brings up the second page.
                        if (sy < 0) {// 上划
                            scrollState = AUTO_UP;
                        } else { // 下划
                            scrollState = AUTO_DOWN;
                        }
                    }

                    autoScroller.startScroll(2L);// 开始滚动
                    try {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // An exception from the children's dispatch is caught and reported as an unhandled event.
        boolean superFlag = true;
        try {
            super.dispatchTouchEvent(event);
        } catch (Exception e) {
            superFlag = false;
        }
        return superFlag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        productTabView = findViewById(R.id.product_container);
        detailTabView = findViewById(R.id.product_detail_tab_view);

        scrollView = (ScrollView) findViewById(R.id.product_image_scroller);
        detailImageList = (DetailImageListView) findViewById(R.id.product_image_list);
        scrollHelper = new ScrollableHelper();
        scrollHelper.setCurrentScrollableContainer(detailImageList);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!hasDetailImages) {
            return;
        }
        // After the normal layout the two pages are placed again, stacked, with the top page at
        // dragOffset. With a top page 1000 tall and offset -300, it spans -300 to 700 and the list
        // starts at 700.
        topView.layout(0, (int) dragOffset, containerWidth, topView.getMeasuredHeight() + (int) dragOffset);
        bottomListView.layout(0, topView.getMeasuredHeight() + (int) dragOffset, containerWidth, topView.getMeasuredHeight()
                + (int) dragOffset + bottomListView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!hasDetailImages) {
            return;
        }
        // Sizes, children and their touch listeners are taken on the first measure after a reset;
        // child 1 must be a ListView.
        if (!measureDone) {
            measureDone = true;
            containerHeight = getMeasuredHeight();
            containerWidth = getMeasuredWidth();
            topView = getChildAt(0);
            bottomListView = (ListView) getChildAt(1);
            bottomListView.setOnTouchListener(bottomTouchListener);
            topView.setOnTouchListener(topTouchListener);
        }

        // Posted so the check runs after this measure pass, when the scroll view can report
        // whether it can still scroll down.
        handler.post(new MeasureRunnable(this));
    }

    public void scorllTop() {
        if (hasDetailImages) {
            // Back on the first page only a drag from that page is allowed, and it starts from
            // offset 0.
            topDragEnabled = true;
            bottomDragEnabled = false;
            scrollView.scrollTo(0, 0);
            lastY = 0;
            dragOffset = 0;
            measureDone = false;
            requestLayout();
            // After 200 ms, giving the relayout time to run, the tabs and the list are reset.
            postDelayed(new ScrollTopRunnable(this), 200);
        } else {
            scrollView.scrollTo(0, 0);
        }
    }

    public void setBackTopListener(BackTopScrollView.OnBackTopListener backTopListener) {
        this.backTopListener = backTopListener;
    }

    public void setOnTouchEventMoveListener(PullPushLayout.OnTouchEventMoveListener listener) {
        this.touchMoveListener = listener;
    }

    private View.OnTouchListener topTouchListener = new TopTouchListener(this);
    private View.OnTouchListener bottomTouchListener = new BottomTouchListener(this);

    public void showImageDetail(Product product) {
        ArrayList<BaseImage> imageDatas = product.getDescImages();
        View findMoreView = LinearLayout.inflate(getContext(), R.layout.product_find_more_layout, null);
        // With no images the list and the tab view are hidden, and the find-more view is appended
        // to the scroll view's own layout instead.
        if (imageDatas == null || imageDatas.size() == 0) {
            detailImageList.setVisibility(View.GONE);
            scrollView.findViewById(R.id.product_container).setVisibility(View.GONE);
            LinearLayout ll = (LinearLayout) scrollView.findViewById(R.id.product_parent_layou);
            ll.addView(findMoreView);
            hasDetailImages = false;
        } else {
            // With images paging is enabled, and the find-more view is handed to the image list.
            hasDetailImages = true;
            detailImageList.addFindMoreView(findMoreView);
            detailImageList.setData(imageDatas);
            detailTabView = findViewById(R.id.product_detail_tab_view);
        }
    }

    /**
     * One step of the page snap per message: the pages move SPEED pixels towards the page that
     * scrollState names; on arrival the tabs switch and scrollState becomes DONE, which stops the
     * AutoScroller.
     */
    static class ScrollHandler extends Handler {
        private final ScrollViewContainer container;

        ScrollHandler(ScrollViewContainer container) {
            this.container = container;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message moves one step; with containerHeight 1000 and offset -960, one step
            // gives -980 and the next reaches -1000, where it clamps and finishes.
            if (container.scrollState == AUTO_UP) {
                container.dragOffset -= SPEED;
                if (container.dragOffset <= -container.containerHeight) {
                    container.dragOffset = -container.containerHeight;
                    container.dragSide = 1;
                    // Called before scrollState becomes DONE, because updateViewVisibility picks
                    // the tab from the current direction.
                    container.updateViewVisibility();
                    container.scrollState = DONE;
                }
            } else if (container.scrollState == AUTO_DOWN) {
                container.dragOffset += SPEED;
                if (container.dragOffset >= 0) {
                    container.dragOffset = 0;
                    container.dragSide = 0;
                    container.updateViewVisibility();
                    container.scrollState = DONE;
                }
            }
            container.requestLayout();
        }
    }

    /**
     * After a measure pass: hands the listeners on to the scroll view, and allows a drag to the
     * second page when the first can scroll no further down.
     */
    static class MeasureRunnable implements Runnable {
        private final ScrollViewContainer container;

        MeasureRunnable(ScrollViewContainer container) {
            this.container = container;
        }

        @Override
        public void run() {
            // Listeners are passed on only when the scroll view is one of these subclasses.
            if (container.scrollView instanceof BackTopScrollView && container.backTopListener != null) {
                ((BackTopScrollView) container.scrollView).setBackTopListener(container.backTopListener);
            }
            if (container.scrollView instanceof PullPushLayout && container.touchMoveListener != null) {
                ((PullPushLayout) container.scrollView).setOnTouchEventMoveListener(container.touchMoveListener);
            }
            if (container.dragSide == 0) {
                // canScrollVertically(1) is false once the scroll view is at its bottom, which is
                // when pulling up may bring in the second page.
                container.topDragEnabled = !container.scrollView.canScrollVertically(1);
            }
        }
    }

    /**
     * After scorllTop has put the pages back: the first page's tab shows and the detail list
     * starts at its top.
     */
    static class ScrollTopRunnable implements Runnable {
        private final ScrollViewContainer container;

        ScrollTopRunnable(ScrollViewContainer container) {
            this.container = container;
        }

        @Override
        public void run() {
            container.dragSide = 0;
            // AUTO_DOWN is set only so updateViewVisibility shows the product tab; DONE follows at
            // once, so no snap runs.
            container.scrollState = AUTO_DOWN;
            container.updateViewVisibility();
            container.scrollState = DONE;
            container.detailImageList.setSelection(0);
            if (container.backTopListener != null) {
                container.backTopListener.showOrHiddenBackTop(false);
            }
        }
    }

    /**
     * On the first page a drag may take over once its scroll view is at its end.
     */
    static class TopTouchListener implements View.OnTouchListener {
        private final ScrollViewContainer container;

        TopTouchListener(ScrollViewContainer container) {
            this.container = container;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (container.dragSide == 0) {
                // Re-checked on every touch of the first page, so a drag can start as soon as the
                // scroll reaches the bottom.
                container.topDragEnabled = !container.scrollView.canScrollVertically(1);
            }
            // Returning false leaves the event to the page's own handling.
            return false;
        }
    }

    /**
     * On the second page a drag back may take over once its list is at its top.
     */
    static class BottomTouchListener implements View.OnTouchListener {
        private final ScrollViewContainer container;

        BottomTouchListener(ScrollViewContainer container) {
            this.container = container;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // canScrollVertically(-1) is false when the list is at its top, which is when pulling
            // down may bring back the first page.
            container.bottomDragEnabled = container.dragSide == 1 && !v.canScrollVertically(-1);
            return false;
        }
    }
}
