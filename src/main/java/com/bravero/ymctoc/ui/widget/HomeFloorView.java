/*
 * Renders one home-page floor: an optional clickable title image above a vertical stack of
 * template views. Each template view is inflated and filled by the ModalType constant that matches
 * the template's id. setData first drops templates whose id matches no ModalType and hides the
 * view if none remain. Otherwise it binds the title and adds the templates in list order. For each
 * template, addTemplates attaches the view, sets its bottom spacing and records the floor and
 * template indexes on the enum constant. It then fills the view's tagged children with the
 * template's items and with click handlers that navigate and log an analytics event.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.FloorTemplate;
import com.bravero.ymctoc.net.model.HomeFloor;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.TemplateItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 楼层模板
 */
public class HomeFloorView extends FrameLayout {

    //包含标题(或无标题)和位于下方的模板
    private View noTitleMarginView;
    /**
     * Visible only when bindTitle finds a visible title with a non-empty URL; noTitleMarginView
     * takes its place otherwise, so exactly one of the two is shown.
     */
    private WebImageView titleImage;
    /**
     * addTemplates only appends to this container and never clears it; HomeFloorsView creates a
     * fresh floor view on every setData.
     */
    private LinearLayout templateContainer;

    private HomeFloor floor;
    /**
     * Analytics event id for this floor, set from computeFloorIndex in setData and handed to each
     * template's click log.
     */
    private String floorIndex;

    public HomeFloorView(Context context) {
        this(context, null);
    }

    public HomeFloorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFloorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Offsets the zero-based position by 401 and returns it as text: position 0 gives "401",
     * position 2 gives "403".
     */
    private String computeFloorIndex(int floorIndex) {
        return String.valueOf(400 + floorIndex + 1);
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_floor, this);
        titleImage = (WebImageView) findViewById(R.id.iv_floor_title);
        noTitleMarginView = findViewById(R.id.view_no_title_margin);
        templateContainer = (LinearLayout) findViewById(R.id.ll_floor);
    }

    /**
     * 是否有效的模版
     * @param template 模板
     */
    private boolean isSupportedTemplate(FloorTemplate template) {
        // Linear scan comparing the template id with each constant's toString, which returns the
        // code passed to its constructor ("1" to "13"); ids such as "14" or "" match none and give
        // false.
        boolean isValidTemplate = false;
        for (ModalType modalType : ModalType.values()) {
            if (template.getId().equals(modalType.toString())) {
                isValidTemplate = true;
                break;
            }
        }

        return isValidTemplate;

    }

    private void bindTitle() {
        // The title shows only when the floor flags it visible and its image has a non-empty URL;
        // otherwise the spacer stands in and no title click handler is set.
        if (!floor.isTitleVisable() || floor.getTitleUrl() == null || TextUtils.isEmpty(floor.getTitleUrl().getUrl())) {
            noTitleMarginView.setVisibility(VISIBLE);
            titleImage.setVisibility(GONE);
            return;
        }
        noTitleMarginView.setVisibility(GONE);
        titleImage.setVisibility(VISIBLE);
        // A zero width skips the resize, leaving the title at the size its layout gives it.
        if(floor.getTitleUrl().getWidth() != 0)
            ImageUtils.resizeImage(titleImage,floor.getTitleUrl(),DeviceInfoUtils.getScreenWidth(getContext()));
        titleImage.setImageUrl(floor.getTitleUrl().getUrl());
        // The title opens the same target URI as a click anywhere on the floor, set in setData.
        titleImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                UiNavigation.handlUri(getContext(),floor.getTargetUri(), Search.SEARCH_FROM.HOME_LAYER);
            }
        });
    }

    private void addTemplates() {


        // Null entries survive removeUnsupportedTemplates and are skipped here, but they still
        // count toward i, so a null last entry leaves a bottom margin on the real last template
        // and template indexes keep a gap.
        for (int i = 0; i < floor.getTemplates().size(); i++) {
            FloorTemplate template = floor.getTemplates().get(i);
            if (template == null)
                continue;

            //判断模版id,build模版
            ModalType modalType = ModalType.fromString(template.getId());
            View templateView = modalType.getTemplateView(getContext());

            //把模板添加到父view中
            templateContainer.addView(templateView);

            //最后一层不用设置marginbottom
            if(i != floor.getTemplates().size() - 1) {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) templateView.getLayoutParams();
                params.bottomMargin = modalType.getMarginBottom(getContext());
                templateView.requestLayout();
            }

            // Each ModalType constant is one shared instance, so the indexes must be set right
            // before fillToDataToView; they are copied into the click handlers there, so later
            // templates overwriting them leave earlier handlers unchanged.
            modalType.setEventIndex(floorIndex,i);
            modalType.fillToDataToView(getContext(), templateView, template);
        }
    }

    private void removeUnsupportedTemplates() {
        if (hasNoTemplates())
            return;

        // Unsupported entries are collected first and removed afterwards, since removing while
        // indexing forward would skip the entry after each removal; the removal changes the
        // floor's own list, which the caller still holds.
        ArrayList<FloorTemplate> needRemoveTemplates = new ArrayList<FloorTemplate>();
        for (int j = 0; j < floor.getTemplates().size(); j++) {
            FloorTemplate checkTemplate = floor.getTemplates().get(j);
            if (checkTemplate != null && !isSupportedTemplate(checkTemplate)) {
                needRemoveTemplates.add(checkTemplate);
            }
        }

        floor.getTemplates().removeAll(needRemoveTemplates);
    }

    private boolean hasNoTemplates() {
        if (floor == null || floor.getTemplates() == null || floor.getTemplates().isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Templates are filtered before the emptiness check, so a floor whose templates are all
     * unsupported is hidden rather than shown empty.
     */
    public void setData(HomeFloor floor, int index) {
        this.floor = floor;
        floorIndex = computeFloorIndex(index);
        removeUnsupportedTemplates();

        if (hasNoTemplates()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The whole floor navigates to the floor's target URI; the handler reads this.floor at
            // click time.
            setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    UiNavigation.handlUri(getContext(),HomeFloorView.this.floor.getTargetUri(), Search.SEARCH_FROM.HOME_LAYER);
                }
            });
            bindTitle();
            addTemplates();
        }

    }

    /**
     * Each constant ties a template id to its layout and sizing rules. fromString finds a constant
     * by id through mapModalType. The base methods supply the defaults the constants override: no
     * image resizing, equal element widths and no height override.
     */
    public enum ModalType {

        MODAL1("1") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_1, null);
            }
        },
        MODAL2("2") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_2, null);
            }
        },
        MODAL3("3") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_3, null);
            }
        },
        MODAL4("4") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_4, null);
            }
        },
        MODAL5("5") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_5, null);
            }
        },
        MODAL6("6") {
            @Override
            public boolean isResizeImage() {
                return true;
            }

            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_6, null);
            }
        },
        MODAL7("7") {
            @Override
            public boolean isResizeImage() {
                return true;
            }

            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_7, null);
            }
        },
        MODAL8("8") {
            @Override
            public boolean isResizeImage() {
                return true;
            }

            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_8, null);
            }
        },
        MODAL9("9") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_9, null);
            }

            @Override
            public int[] getArrayElementResizeWidth(Context context, int countElements) {
                int[] resizeWidth = new int[countElements];
                int validScreenWidth = DeviceInfoUtils.getScreenWidth(context) - getAllLineWidth(context, 2);
                for (int i = 0; i < countElements; i++) {
                    resizeWidth[i] = validScreenWidth / 2;
                }

                return resizeWidth;
            }

            @Override
            public boolean isResizeImage() {
                return true;
            }

			@Override
			public int getHeightOfElement(ArrayList<View> elements) {
				// The template's height follows the first element's layout height; MODAL10 uses
				// the third element instead.
				return elements.get(0).getLayoutParams().height;
			}
         
        },
        MODAL10("10") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_10, null);
            }

            @Override
            public int[] getArrayElementResizeWidth(Context context, int countElements) {
                int[] resizeWidth = new int[countElements];
                int validScreenWidth = DeviceInfoUtils.getScreenWidth(context) - getAllLineWidth(context, 2);
                for (int i = 0; i < countElements; i++) {
                    resizeWidth[i] = validScreenWidth / 2;
                }

                return resizeWidth;
            }

            @Override
            public boolean isResizeImage() {
                return true;
            }

			@Override
			public int getHeightOfElement(ArrayList<View> elements) {
				return elements.get(2).getLayoutParams().height;
			}
        },
        MODAL11("11") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_11, null);
            }

            @Override
            public boolean isResizeImage() {
                return true;
            }
        },
        MODAL12("12") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_12, null);
            }

            @Override
            public boolean isResizeImage() {
                return true;
            }

            @Override
            public int[] getArrayElementResizeWidth(Context context, int countElements) {
                int[] resizeWidth = new int[countElements];

                // Elements are treated as two rows: with 6 elements pairConut is 3 columns, and on
                // a 1080 px screen with 1 px lines each element gets (1080 - 2) / 3 = 359.
                int pairConut = countElements / 2;
                int validScreenWidth = DeviceInfoUtils.getScreenWidth(context) - getAllLineWidth(context, pairConut);
                int width = validScreenWidth / pairConut;
                for (int i = 0; i < countElements; i++) {
                    resizeWidth[i] = width;
                }

                return resizeWidth;
            }


        },
        MODAL13("13") {
            @Override
            public View getTemplateView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.view_floor_modal_7, null);
            }

            @Override
            public int[] getArrayElementResizeWidth(Context context, int countElements) {
                int[] resizeWidth = new int[countElements];

                int validScreenWidth = DeviceInfoUtils.getScreenWidth(context) - getAllLineWidth(context, countElements);
                // The first element takes two shares and each other element one: with 3 elements,
                // 1080 px and 1 px lines, width is (1080 - 2) / 4 = 269, giving 538, 269, 269.
                int width = validScreenWidth / (countElements + 1);
                resizeWidth[0] = width * 2;

                for (int i = 1; i < countElements; i++) {
                    resizeWidth[i] = width;
                }

                return resizeWidth;
            }

            @Override
            public boolean isResizeImage() {
                return true;
            }
        };


        private final String mTemplateId;
        /**
         * Set by setEventIndex and read when fillToDataToView builds click handlers; shared by
         * every use of the constant.
         */
        private String mFloorIndex;
        private String mTemplateIndex;
        /**
         * Filled once in the static block after all constants exist, keyed by each constant's
         * toString code.
         */
        private static final Map<String, ModalType> mapModalType = new HashMap<String, ModalType>();

        static {
            for (ModalType v : ModalType.values())
                mapModalType.put(v.toString(), v);
        }

        private ModalType(String code) {
            mTemplateId = code;
        }

        /**
         * Total width of the dividers between columns, one px1 dimension per gap: 3 columns give 2
         * gaps.
         */
        public int getAllLineWidth(Context context, int countElementsOfColum) {
            return (countElementsOfColum - 1) * context.getResources().getDimensionPixelSize(R.dimen.px1);

        }

        public boolean isResizeImage() {
            return false;
        }

        /**
         * Empty or unrecognised ids fall back to MODAL1 rather than returning null.
         */
        public static ModalType fromString(String type) {
            if (TextUtils.isEmpty(type)) {
                return MODAL1;
            } else {
                ModalType modalType = mapModalType.get(type);
                if (modalType == null) {
                    return MODAL1;
                } else {
                    return modalType;
                }
            }

        }

        public abstract View getTemplateView(Context context);

        public void fillToDataToView(final Context context, View view, FloorTemplate template) {
            ArrayList<View> elements = new ArrayList<View>();
            // Element views are found by a content description equal to the floor_modal_element
            // string, in the order findViewsWithText returns them; element i takes item i, and
            // elements past the item count stay unbound and have no click handler.
            view.findViewsWithText(elements, getElementContentDesc(context), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

            // Widths are computed for every element found, including the ones left unbound.
            int[] resizeWidth = getArrayElementResizeWidth(context, elements.size());

            for (int i = 0; i < elements.size(); i++) {

                View child = elements.get(i);
                if (i < template.getItems().size()) {
                    final TemplateItem item = template.getItems().get(i);
                    if (child instanceof TextView) {
                        ((TextView) child).setText(item.getContent());
                    } else if (child instanceof WebImageView) {
                        WebImageView imageView = (WebImageView) child;
                        imageView.setImageUrl(item.getImageUrl());
                        // Only constants that override isResizeImage resize; element i uses the
                        // width at index i.
                        if(isResizeImage())
                            ImageUtils.resizeImage(imageView,item.getBaseImage(),resizeWidth[i]);
                    }

                    // Copied into finals so each handler keeps the indexes that were current at
                    // fill time.
                    final String floorIndex = getFloorIndex();
                    final String templateIndex = getTemplateIndex();
                    final int eventIndex = i;
                    child.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            UiNavigation.handlUri(context, item.getTargetUrl(), Search.SEARCH_FROM.HOME_LAYER);
                            // The label joins template and element positions, both one-based:
                            // template index "2" and element 0 give "L2-P1".
                            YmAnalysisUtils.customEventWithLable(context, floorIndex, "L" + templateIndex + "-P" + (eventIndex + 1));
                        }

                    });

                }

            }
            
            // A positive height from getHeightOfElement overrides the template's own layout
            // height; the default -1 leaves it unchanged.
            int calculateElementHeight = getHeightOfElement(elements);
            if(calculateElementHeight > 0)
            	view.getLayoutParams().height = calculateElementHeight;

        }

		public int getHeightOfElement(ArrayList<View> elements) {
			return -1;
		}

        @Override
        public String toString() {
            return mTemplateId;
        }

        /**
         * index is zero-based and is stored one-based as text, so 0 becomes "1".
         */
        public void setEventIndex(String floorIndex, int index) {
            mFloorIndex = floorIndex;
            mTemplateIndex = String.valueOf(index + 1);
        }


        public String getFloorIndex() {
            return mFloorIndex;
        }

        public String getTemplateIndex() {
            return mTemplateIndex;
        }

        /**
         * Default split: screen width less the gaps, divided equally; 4 elements on a 1080 px
         * screen with 1 px lines give (1080 - 3) / 4 = 269 each.
         */
        public int[] getArrayElementResizeWidth(Context context, int countElements) {
            int[] resizeWidth = new int[countElements];
            int validScreenWidth = DeviceInfoUtils.getScreenWidth(context) - getAllLineWidth(context, countElements);
            int width = validScreenWidth / countElements;
            for (int i = 0; i < countElements; i++) {
                resizeWidth[i] = width;
            }

            return resizeWidth;
        }

        public String getElementContentDesc(Context context) {
            return context.getString(R.string.floor_modal_element);
        }

        /**
         * Spacing in pixels from the px1 dimension, applied below every template except the last.
         */
        public int getMarginBottom(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.px1);
        }

    }


}
