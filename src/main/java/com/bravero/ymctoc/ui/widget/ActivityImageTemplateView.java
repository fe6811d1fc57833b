/*
 * Abstract base for floor template views. During construction the subclass inflates its layout in
 * initView. Then every descendant whose content description matches the floor_modal_element string
 * is collected, in the order findViewsWithText returns them. setFloorTemplate binds the i-th
 * template item to the i-th element. Text views get the item content unless a subclass handles it;
 * image views are resized and then get their URL on a posted runnable. Each bound element
 * navigates to its item's target URL on click. Finally, the shared container's height can be fixed
 * through the getHeightOfElement hook.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.FloorTemplate;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.TemplateItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * 图片对应元素
 */

public abstract class ActivityImageTemplateView extends FrameLayout {

    /**
     * Replaced on each setFloorTemplate call.
     */
    public FloorTemplate mFloorTemplate;
    /**
     * Filled once in the constructor, so element views added later are never bound.
     */
    private ArrayList<View> elementViews;

    public ActivityImageTemplateView(Context context) {
        this(context, null);
    }

    public ActivityImageTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityImageTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the super constructor, before subclass field initializers. Anything
        // it assigns must therefore have no initializer in the subclass, or that initializer would
        // overwrite it. Element lookup needs the inflated layout, so initView must come first.
        initView();
        findElementViews();
    }

    protected abstract void initView();

    private void findElementViews() {
        elementViews = new ArrayList<>();
        findViewsWithText(elementViews, getContext().getString(R.string.floor_modal_element), FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    }

    //子类不重写, 也可以设置不同比例的图片在此调整图片尺寸
    protected void resizeImage(ArrayList<View> elementViews, int index, BaseImage baseImage) {
        // The default splits the screen evenly. For example, 4 elements on 1080px give 270px each.
        // The cast is safe only because this is called just for WebImageView elements.
        int imageWidth = DeviceInfoUtils.getScreenWidth(getContext()) / elementViews.size();
        ImageUtils.resizeImage((WebImageView) elementViews.get(index), baseImage, imageWidth);
    }

    /*如果有元素图片时,把容器高度设置为其中一张的高度*/
    private void adjustContainerHeight() {
        // The default hook returns -1, so nothing changes unless a subclass overrides it.
        int elementHeight = getHeightOfElement(elementViews);
        if (elementHeight > 0) {
            // The first element's parent is taken as the container for all elements.
            ViewGroup imageContainer = (ViewGroup) elementViews.get(0).getParent();
            if (imageContainer != null) {
                if (imageContainer.getLayoutParams() != null) {
                    MarginLayoutParams params = (MarginLayoutParams) imageContainer.getLayoutParams();
                    params.height = elementHeight;
                } else {
                    // -1 is MATCH_PARENT, so the width fills the parent.
                    imageContainer.setLayoutParams(new MarginLayoutParams(-1, elementHeight));
                }
            }
        }
    }

    /*获取默认图的高度, 给容器设置高度*/
    protected int getHeightOfElement(ArrayList<View> elementViews) {
        return -1;
    }

    /*点击某个元素*/
    protected void onClickElement(TemplateItem templateItem) {
        // Navigates with HOME_LAYER as the source, for every element.
        UiNavigation.handlUri(getContext(), templateItem.getTargetUrl(), Search.SEARCH_FROM.HOME_LAYER);
    }

    /*设置元素*/
    public void setFloorTemplate(ActivityItem activityItem) {
        mFloorTemplate = activityItem.getFloorTemplate();
        for (int index = 0; index < elementViews.size(); index++) {
            final View elementView = elementViews.get(index);
            // Elements beyond the item count keep their old content and listener. Items beyond the
            // element count are ignored.
            if (index < mFloorTemplate.getItems().size()) {
                final TemplateItem templateItem = (TemplateItem) mFloorTemplate.getItems().get(index);
                // Records a 1-based position on the item itself.
                templateItem.templateItemPosition = index + 1;
                if (elementView instanceof TextView) {
                    TextView textView = (TextView) elementView;
                    if (!isSubViewProcessText(index, textView, templateItem.getContent())) {
                        textView.setText(templateItem.getContent());
                    }
                } else if (elementView instanceof WebImageView) {
                    final WebImageView imageView = (WebImageView) elementView;
                    if (templateItem.getBaseImage() != null) {
                        resizeImage(elementViews, index, templateItem.getBaseImage());
                        // Posting sets the URL on a later pass of the message queue, after
                        // resizeImage has already run.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageUrl(templateItem.getBaseImage().getUrl());
                            }
                        });
                    }
                }
                elementView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        onClickElement(templateItem);
                    }
                });
            }
        }
        adjustContainerHeight();
    }

    /*子view自定义处理文本*/
    protected boolean isSubViewProcessText(int position, TextView tv, String content) {
        // Returning true means the subclass has set the text itself, and the default setText is
        // skipped.
        return false;
    }
}
