/*
 * Runs a shopping cart screen as an expandable list, with one group per seller and that seller's
 * cart items as children; views are built once and cached in view holders, then rebound on each
 * call. One shared click listener dispatches on view id to handle selection, editing, quantity,
 * spec, delete, move-to-favorites, checkout and navigation; getAdapterListener also hands it to
 * controls outside the list. Quantity, spec and removal changes go to the server through
 * ShoppingCartApis first, and the local groups are changed only in the success callback, followed
 * by a redraw and a totals refresh. Selection is kept in the items and groups and in the
 * isAllSelected flag, which is reported to the OnShoppingCartChangeListener; checkout outcomes are
 * passed back through OnRequestFinishedListener.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.ShoppingCartApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.Spec;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.ui.widget.ProductSelectDialog;
import com.bravero.ymctoc.ui.widget.ShoppingCartModifyCountDialog;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymctoc.utility.shoppingcart.OnShoppingCartChangeListener;
import com.bravero.ymctoc.utility.shoppingcart.ShoppingCartBiz;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cart as a list of seller groups, each holding its cart items, and keeps no copy of
 * item data beyond that list. Every user action goes through itemClickListener, and every
 * server-backed change ends in notifyDataSetChanged plus notifyCartTotals.
 */
public class ShoppingCartExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Starts empty, so the group count is 0 until setList runs. setList stores the caller's list
     * object itself, so removals by ShoppingCartBiz change the same list the caller holds.
     */
    private List<ShoppingCartGroup> groups =new ArrayList<>();
    /**
     * Cart-wide edit flag set by setIsEdit. It hides the message icon in group headers and blocks
     * the chat and seller profile actions. It is separate from each group's own editing flag,
     * which the group's edit button toggles.
     */
    private boolean editMode;
    private BaseActivity activity;
    private OnShoppingCartChangeListener shoppingCartChangeListener;
    private ShoppingCartModifyCountDialog modifyCountDialog;
    private OnRequestFinishedListener requestFinishedListener;
    /**
     * Recomputed from the ShoppingCartBiz return value after each selection click and removal. It
     * is forced to false while any unselected child is bound, and every change is pushed out
     * through notifySelectionChanged.
     */
    private boolean isAllSelected = false;
    private ProductSelectDialog productSelectDialog;

    /**
     * One listener for all rows, headers and outside controls. The view tag carries the target: a
     * ShoppingCartItem on item controls, an Integer group position on the group check and edit
     * button, a "group,child" string on the child check, and a BaseUser on the seller name and
     * message icon.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPos;
            int childPos;
            switch (v.getId()) {
                case R.id.tv_del://删除
                    final ShoppingCartItem item = (ShoppingCartItem) v.getTag();
                    ArrayList<ShoppingCartItem> delItems = new ArrayList<>();
                    delItems.add(item);
                    confirmDelete(delItems);
                    break;
                case R.id.et_num://修改数量
                    showModifyCountDialog(v);
                    break;
                case R.id.iv_add://加数量
                    addOrReduceCount(true, v);
                    break;
                case R.id.iv_reduce://减数量
                    addOrReduceCount(false, v);
                    break;
                case R.id.iv_check_group: //组的选定标记
                    // The tag is the Integer set in getGroupView; it is turned into a string and
                    // parsed back to the group index.
                    groupPos = Integer.parseInt(String.valueOf(v.getTag()));
                    // Selection is reported first, then totals, then the redraw, so the header and
                    // child check marks show the new state.
                    isAllSelected = ShoppingCartBiz.selectGroup(groups, groupPos);
                    notifySelectionChanged();
                    notifyCartTotals();
                    notifyDataSetChanged();
                    break;
                case R.id.tv_invalid_tag://选定标记
                    String tag = String.valueOf(v.getTag());
                    // The tag is written in bindChildView as "pos,childPos". For example, "2,0"
                    // selects child 0 of group 2. A tag without a comma is ignored.
                    if (tag.contains(",")) {
                        String[] tags = tag.split(",");
                        groupPos = Integer.parseInt(tags[0]);
                        childPos = Integer.parseInt(tags[1]);
                        isAllSelected = ShoppingCartBiz.selectOne(groups, groupPos, childPos);
                        notifySelectionChanged();
                        notifyCartTotals();
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.iv_select_all://全选
                    // The clicked ImageView is passed so ShoppingCartBiz can draw its icon. The
                    // current flag goes in, and the returned value becomes the new state. Unlike
                    // the other selection cases, this one does not call notifySelectionChanged.
                    isAllSelected = ShoppingCartBiz.selectAll(groups, isAllSelected, (ImageView) v);
                    notifyCartTotals();
                    notifyDataSetChanged();
                    break;
                case R.id.tv_del_all://删除全部选中项
                    // Without a selection, only a toast is shown and no dialog opens.
                    if (ShoppingCartBiz.hasSelectedGoods(groups)) {
                        ArrayList<ShoppingCartItem> deleteItems = ShoppingCartBiz.getSelectGoods(groups);
                        confirmDelete(deleteItems);
                    } else {
                        YmToastUtils.showToast(activity, R.string.shopping_cart_no_select_product_tip);
                    }
                    break;
                case R.id.tv_move_fav://移入收藏
                    if (ShoppingCartBiz.hasSelectedGoods(groups)) {
                        ArrayList<ShoppingCartItem> favItems = ShoppingCartBiz.getSelectGoods(groups);
                        // Move to favorites skips the confirm dialog and calls removeItems
                        // straight away with isFromMoveFav true. That flag picks the toast and is
                        // also passed to the removal API.
                        removeItems(favItems, true);
                    } else {
                        YmToastUtils.showToast(activity, R.string.shopping_cart_no_select_product_tip);
                    }
                    break;
                case R.id.tv_settle://去结算
                    if (ShoppingCartBiz.hasSelectedGoods(groups)) {
                        // Checkout starts only when at least one item is selected; otherwise a
                        // toast is shown.
                        checkout();
                    } else {
                        YmToastUtils.showToast(activity, R.string.shopping_cart_no_select_product_tip);
                    }
                    break;
                case R.id.tv_go_home://去首页
                    MainActivity.startActivity(activity, 0);
                    break;
                case R.id.rl_content://商品详情
                case R.id.iv_product_pic:
                    final ShoppingCartItem product = (ShoppingCartItem) v.getTag();
                    // The detail screen opens only for an item with a product that is not in edit
                    // mode, so tapping an editing row does nothing.
                    if (product != null && product.product != null && !product.isEditing()) {
                        ProductDetailActivity.startActivity(activity, product.product.id, 1,product.product.tracing,product.product.tracking);
                    }
                    break;
                case R.id.iv_msg://卖家聊天
                    // Only the cart-wide editMode blocks chat; a single group in edit mode does
                    // not.
                    if (!editMode) {
                        BaseUser user = (BaseUser) v.getTag();
                        PrivateMsgTalkingActivity.startActivity(activity,user);
                    }
                    break;
                case R.id.tv_edit://编辑
                    // Toggles one group's editing flag and copies the same value to every item in
                    // it, so bindChildView switches those rows between the info and edit layouts.
                    groupPos = Integer.parseInt(String.valueOf(v.getTag()));
                    boolean newEditStatus = !groups.get(groupPos).isEditing();
                    groups.get(groupPos).setEditing(newEditStatus);
                    for (int i = 0; i < groups.get(groupPos).getShoppingCartItems().size(); i++) {
                        groups.get(groupPos).getShoppingCartItems().get(i).setEditing(newEditStatus);
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.tv_shop_name_group://商家名称
                    if (!editMode) {
                        BaseUser baseUser = (BaseUser) v.getTag();
                        // The seller comes from the tag set in getGroupView; the profile screen
                        // opens with that seller's id.
                        UserProfileActivity.startActivity(activity, baseUser.getId());
                    }
                    break;
                // This adapter sets no tag on this view; the click only opens the coupons screen.
                case R.id.rl_head_view:
                    UiNavigation.startMyCouponsActivity(activity);
                    break;
                case R.id.rl_sku_edit:
                    showSkuEditDialog(v);
                    break;
            }
        }
    };

    /**
     * The activity is the context for inflating, dialogs and toasts, shows and hides the loading
     * progress, and is returned to every API callback as its context.
     */
    public ShoppingCartExpandAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the stock of the first spec when the product has specs, otherwise the product's own
     * stock. For example, a first spec with stock 5 gives 5 whatever the product stock is. Price
     * in bindChildView is read with the same first-spec rule.
     */
    private int getStockLimit(ShoppingCartItem shoppingCartItem) {
        ArrayList<Spec> skuInfo = shoppingCartItem.getProduct().getSkuInfo();
        return skuInfo != null && !skuInfo.isEmpty() ? skuInfo.get(0).getStockCount() : shoppingCartItem.getProduct().getStockCount();
    }

    /**
     * Builds a fresh item with the original id and product but the dialog's count and spec id,
     * wrapped in a one-element list for modifyItems. The original item is left unchanged until the
     * server answers.
     */
    private ArrayList<ShoppingCartItem> buildSingleItemList(ShoppingCartItem item, int selectNumber, String skuId) {
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        shoppingCartItem.setId(item.getId());
        shoppingCartItem.setProduct(item.getProduct());
        shoppingCartItem.setCount(selectNumber);
        shoppingCartItem.setSelectSpecId(skuId);
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        items.add(shoppingCartItem);
        return items;
    }

    /**
     * Sends the current isAllSelected to the change listener, if one is set.
     */
    private void notifySelectionChanged() {
        if (shoppingCartChangeListener != null) {
            shoppingCartChangeListener.onSelectItem(isAllSelected);
        }
    }

    /**
     * Clamps the requested count to the range 1 to the stock limit before sending it. For example,
     * 0 becomes 1, and 12 with a limit of 8 shows a toast and becomes 8. The upper clamp runs
     * last, so a limit of 0 yields 0.
     */
    private void updateItemCount(int newCount, final ShoppingCartItem item) {
        if (newCount < 1) {
            newCount = 1;
        }
        int stockLimit = getStockLimit(item);
        if (newCount > stockLimit) {
            YmToastUtils.showToast(activity, "最多可以购买" + stockLimit + "个商品哦～");
            newCount = stockLimit;
        }
        // A copy is sent to the server. The displayed item changes only in the success callback,
        // so a failed request leaves the old count shown.
        final ShoppingCartItem newShoppingCartItem = new ShoppingCartItem();
        newShoppingCartItem.setId(item.getId());
        newShoppingCartItem.setSelectSpecId(item.getSelectSpecId());
        newShoppingCartItem.setProduct(item.getProduct());
        newShoppingCartItem.setCount(newCount);
        ArrayList<ShoppingCartItem> addOrReduceItems = new ArrayList<ShoppingCartItem>();
        addOrReduceItems.add(newShoppingCartItem);
        modifyItems(addOrReduceItems, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(BaseResponse response) {
                // modifyItems runs this only when the response succeeded.
                item.setCount(newShoppingCartItem.getCount());
                notifyDataSetChanged();
                notifyCartTotals();
            }
        });
    }

    /**
     * Any dialog already open is dismissed first, so only one is ever shown. The confirmed count
     * goes through updateItemCount, so the same clamping applies.
     */
    private void showModifyCountDialog(View v) {
        if (modifyCountDialog != null && modifyCountDialog.isShowing()) {
            modifyCountDialog.dismiss();
        }
        final ShoppingCartItem item = (ShoppingCartItem) v.getTag();
        modifyCountDialog = new ShoppingCartModifyCountDialog(activity).builder().setCount(item.getCount());
        modifyCountDialog.setOnClickConfirmListener(new ShoppingCartModifyCountDialog.OnClickConfirmListener() {
            @Override
            public void onClickConfirm(int count) {
                updateItemCount(count, item);
            }
        });
        modifyCountDialog.show();
    }

    /**
     * A dialog with a single button. Acknowledging it passes the checkout result to
     * requestFinishedListener and does not open order confirmation.
     */
    private void showAllUnavailableDialog(final CheckoutResult result) {
        DialogUtils.showDialog(activity, 0, R.string.shopping_cart_all_unavailable_product, R.string.common_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (requestFinishedListener != null) {
                    requestFinishedListener.onRequestFinished(result);
                }
            }
        });
    }

    /**
     * A new dialog is built on every call after the previous one is dismissed. The OK handler
     * reads it through the field, so it always reads the dialog now shown. Submission happens only
     * when validateSelected passes, and NoDoubleClickListener guards against repeated taps.
     */
    private void showProductSelectDialog(final ShoppingCartItem item, DetailProductResult productResult) {
        if (productSelectDialog != null && productSelectDialog.isShowing()) {
            productSelectDialog.dismiss();
        }
        productSelectDialog = new ProductSelectDialog(activity);
        productSelectDialog.setData(productResult.product, item);
        productSelectDialog.setOkListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (productSelectDialog.validateSelected()) {
                    submitProductSelection(productSelectDialog, item);
                }
            }
        });
        productSelectDialog.show();
        productSelectDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Fills one product row from its item, but also changes the model. The count is cut down to
     * the stock limit when that limit is nonzero, and an unselected item clears its group's
     * selection flag and isAllSelected.
     */
    private void bindChildView(final ChildViewHolder holder, List<ShoppingCartItem> items, int pos, int childPos) {
        final ShoppingCartItem item = items.get(childPos);
        boolean check = item.isSelected();
        boolean isEdit = item.isEditing();
        Product product = item.getProduct();
        int stockCount = item.getCount();
        int limitNum = getStockLimit(item);
        // Example: count 7 with limit 5 sets the item to 5 and shows "x 5". A limit of 0 skips
        // this clamp, so the stored count stays as it is.
        if (stockCount > limitNum && limitNum != 0) {
            item.setCount(limitNum);
            stockCount = limitNum;
        }
        String stockStr = stockCount + "";
        holder.numTipView.setText("x " + stockStr);
        holder.numView.setText(stockStr);
        // Reduce is disabled at a count of 1 or less, matching the early return in
        // addOrReduceCount.
        if (stockCount <= 1) {
            holder.reduceView.setEnabled(false);
        } else {
            holder.reduceView.setEnabled(true);
        }
        String specStr = product.getSpecStr();
        String stateDesc = item.getStateDesc();
        String productName = product.getName();
        // This is the format the tv_invalid_tag case splits on the comma.
        holder.checkView.setTag(pos + "," + childPos);

        // Corner label priority: a discount type comes first, with time-limited and other discount
        // types labelled differently. Without a discount, the check-service label is used, and
        // failing that the plain name.
        if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getType() != null) {
            if (product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.TIME_LIMITED) {
                holder.titleView.setText(SpanUtils.getCornerSpan(productName, "限时"));
            } else {
                holder.titleView.setText(SpanUtils.getCornerSpan(productName, "直降"));
            }
        } else {
            if(product.isSupportCheckService()){
                holder.titleView.setText(SpanUtils.getCornerSpan(productName, activity.getString(R.string.common_check)));
            } else {
                holder.titleView.setText(productName);
            }
        }
        holder.editTitleView.setText(productName);

        double price;
        // Uses the same first-spec rule as getStockLimit, falling back to the product price.
        if (product.getSkuInfo() != null && !product.getSkuInfo().isEmpty()) {
            price = product.getSkuInfo().get(0).price;
        } else {
            price = product.getPrice();
        }
        RichTextUtils.setPriceTextSpannable(holder.priceView, PriceUtils.formatPrice(price),
                R.style.Font24Red, R.style.Font30Red, R.style.Font24Red);
        RichTextUtils.setPriceTextSpannable(holder.priceEditView, PriceUtils.formatPrice(price),
                R.style.Font24Red, R.style.Font30Red, R.style.Font24Red);
        // Without a spec string, the edit layout shows the plain title in place of the spec
        // selector. With one, the spec text appears in both the info and edit layouts.
        if (TextUtils.isEmpty(specStr)) {//没有规格
            holder.skuView.setVisibility(View.GONE);
            holder.skuEditLayout.setVisibility(View.GONE);
            holder.editTitleView.setVisibility(View.VISIBLE);//编辑状态的标题
        } else {
            holder.editTitleView.setVisibility(View.GONE);//编辑状态的标题
            holder.skuView.setVisibility(View.VISIBLE);
            holder.skuView.setText(specStr);
            holder.skuEditLayout.setVisibility(View.VISIBLE);
            holder.skuEditView.setText(specStr);
        }
        // The state line is shown only when the item has a non-empty state description.
        if (TextUtils.isEmpty(stateDesc)) {
            holder.stockStatusView.setVisibility(View.GONE);
        } else {
            holder.stockStatusView.setVisibility(View.VISIBLE);
            holder.stockStatusView.setText(stateDesc);
        }
        // The purchase-limit label appears only when the limited count is above 0.
        if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getLitimedCount() > 0) {
            holder.limitedStatusView.setVisibility(View.VISIBLE);
            holder.limitedStatusView.setText(holder.limitedStatusView.getResources().getString(R.string.limited_num_1, product.getProductDiscountInfo().getLitimedCount()));
        } else {
            holder.limitedStatusView.setVisibility(View.GONE);
        }
        holder.picView.setImageUrl(item.getProduct().getMainImage().getThumb_url());

        // The shared listener gets its item from these tags. The image and content area both lead
        // to product detail, and numView opens the count dialog.
        holder.addView.setTag(item);
        holder.reduceView.setTag(item);
        holder.deleteView.setTag(item);
        holder.skuEditLayout.setTag(item);
        holder.contentView.setTag(item);
        holder.picView.setTag(item);
        holder.numView.setTag(item);
        // The check icon is drawn from the item's flag.
        ShoppingCartBiz.checkItem(check, holder.checkView);
        // Runs on every bind of an unselected row, so isAllSelected and the group flag go false
        // and the listener hears about it each time. getGroupView later recomputes the group flag
        // from its children.
        if (!check) {
            isAllSelected = false;
            groups.get(pos).setIsGroupSelected(false);
            notifySelectionChanged();
        }
        // The info layout goes INVISIBLE and keeps its space in edit mode, while the edit layout
        // goes GONE outside it.
        if (isEdit) {
            holder.infoLayout.setVisibility(View.INVISIBLE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
        }
        // Only the group's last child shows the bottom separator; every other child shows the top
        // one.
        if (childPos == (items.size() - 1)) {//最后一项
            holder.topSeparator.setVisibility(View.GONE);
            holder.bottomSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.topSeparator.setVisibility(View.VISIBLE);
            holder.bottomSeparator.setVisibility(View.GONE);
        }
        holder.checkView.setOnClickListener(itemClickListener);
        holder.deleteView.setOnClickListener(itemClickListener);
        holder.addView.setOnClickListener(itemClickListener);
        holder.reduceView.setOnClickListener(itemClickListener);
        holder.skuEditLayout.setOnClickListener(itemClickListener);
        holder.contentView.setOnClickListener(itemClickListener);
        holder.picView.setOnClickListener(itemClickListener);
        holder.numView.setOnClickListener(itemClickListener);
        // Long-press delete works only outside edit mode. The list it builds holds an item
        // carrying just the id, which is all collectItemIds reads. Returning false in edit mode
        // leaves the long press unconsumed.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!item.isEditing()) {
                    ArrayList<ShoppingCartItem> delItems = new ArrayList<>();
                    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                    shoppingCartItem.setId(item.getId());
                    delItems.add(shoppingCartItem);
                    confirmDelete(delItems);
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Reads every selection value from the dialog before the request, so the callback uses what
     * was chosen at submit time. On success the dialog closes and the model is updated, then the
     * list is redrawn.
     */
    private void submitProductSelection(final ProductSelectDialog productSelectDialog, final ShoppingCartItem item) {
        final int selectNumber = productSelectDialog.getSelectNumber();
        final int stackCount = productSelectDialog.getStackCount();
        final String skuId = productSelectDialog.getSelectedSpecId();
        final String specStr = productSelectDialog.getSelectedSpecStr();
        final ArrayList selectAttrIds = productSelectDialog.getSelectedAttrIds();
        final String skuImageUrl = productSelectDialog.getSkuImageUrl();
        modifyItems(buildSingleItemList(item, selectNumber, skuId), new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(BaseResponse response) {
                if (productSelectDialog != null && productSelectDialog.isShowing()) {
                    productSelectDialog.dismiss();
                }
                // Responses of another type skip the model update but still trigger the redraw.
                if (response instanceof ShoppingCartResult) {
                    ShoppingCartResult shoppingCartResult = (ShoppingCartResult) response;
                    // When the returned item is already in the cart, this row is removed through
                    // ShoppingCartBiz rather than edited.
                    if (isResultItemInCart(shoppingCartResult)) {
                        ShoppingCartBiz.removeSelected(groups, item);
                    } else {
                        item.setCount(selectNumber);
                        item.setSelectSpecId(skuId);
                        item.getProduct().setSpecStr(specStr);
                        // Removes the first spec and appends the chosen one. Later reads of get(0)
                        // then refer to the new spec when the list held one entry.
                        item.getProduct().getSkuInfo().remove(0);
                        item.getProduct().getSkuInfo().add(productSelectDialog.getSelectedSpec());
                        if (selectAttrIds != null && !selectAttrIds.isEmpty()) {
                            item.getProduct().getSkuInfo().get(0).setAttributeIds(selectAttrIds);
                        }
                        // Stores the stock from the dialog, so getStockLimit and the add button
                        // use the new spec's stock.
                        item.getProduct().getSkuInfo().get(0).setStockCount(stackCount);
                        // Both the full and thumbnail URLs are replaced, so the row shows the spec
                        // image.
                        item.getProduct().getMainImage().setUrl(skuImageUrl);
                        item.getProduct().getMainImage().setThumb_url(skuImageUrl);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The message shows the count when more than one item is chosen and uses the singular wording
     * otherwise. Cancel has no listener, and confirm calls removeItems with isFromMoveFav false.
     */
    private void confirmDelete(final ArrayList<ShoppingCartItem> delItems) {
        DialogUtils.showDialog(activity,"删除商品",
                "确认要删除" + (delItems.size() > 1 ? ("这" + delItems.size() + "件") : "该")
                        + "商品吗" + "?","取消",null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItems(delItems, false);
                    }
                });
    }

    /**
     * Lets outside controls such as select all, delete all, move to favorites, settle and go home
     * use the same dispatch by view id.
     */
    public View.OnClickListener getAdapterListener() {
        return itemClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getShoppingCartItems().get(childPosition);
    }

    /**
     * Ids are positions, which fits hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates and looks up views only when there is no recycled view; the holder is kept in the
     * view's tag, and the row is rebound on every call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_cart_product, parent, false);
            holder.contentView = convertView.findViewById(R.id.rl_content);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_product_title);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_del);
            // The check icon uses the tv_invalid_tag id, which is the case the listener handles
            // for child selection.
            holder.checkView = (ImageView) convertView.findViewById(R.id.tv_invalid_tag);
            holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit_status);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_product_info);
            holder.editTitleView = (TextView) convertView.findViewById(R.id.tv_product_title_edit);
            holder.addView = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.reduceView = (ImageView) convertView.findViewById(R.id.iv_reduce);
            holder.skuView = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.skuEditLayout = convertView.findViewById(R.id.rl_sku_edit);
            holder.skuEditView = (TextView) convertView.findViewById(R.id.tv_sku_edit);
            holder.picView = (WebImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.priceEditView = (TextView) convertView.findViewById(R.id.tv_price_edit);
            holder.numTipView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.stockStatusView = (TextView) convertView.findViewById(R.id.tv_stock_status);
            holder.limitedStatusView = (TextView) convertView.findViewById(R.id.tv_limited_status);
            holder.numView = (TextView) convertView.findViewById(R.id.et_num);
            holder.topSeparator = convertView.findViewById(R.id.view_separate_white);
            holder.bottomSeparator = convertView.findViewById(R.id.view_separate_c_eb);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Binding is passed the whole item list so it can tell whether this child is the last one.
        bindChildView(holder, groups.get(groupPosition).getShoppingCartItems(), groupPosition, childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getShoppingCartItems().size();
    }

    @Override
    public ShoppingCartGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds the seller name and the header controls. The group's selection flag is recomputed from
     * its children before the check icon is drawn.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            View view = LayoutInflater.from(activity).inflate(R.layout.item_shopping_cart_product_group, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.tv_shop_name_group);
            holder.msgView = (ImageView) view.findViewById(R.id.iv_msg);
            holder.editButton = (TextView) view.findViewById(R.id.tv_edit);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check_group);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        BaseUser seller = groups.get(groupPosition).getSeller();
        holder.titleView.setText(seller.getNickname());
        holder.titleView.setTag(seller);
        holder.msgView.setTag(seller);
        // Refreshes the group flag from its items before checkItem draws the icon, which undoes a
        // stale flag left by bindChildView.
        ShoppingCartBiz.checkGroupSelected(groups.get(groupPosition));
        ShoppingCartBiz.checkItem(groups.get(groupPosition).isGroupSelected(), holder.checkView);
        // The button text follows the group's own editing flag. Message icon visibility is set
        // again just below from editMode, so the cart-wide flag decides it.
        if (groups.get(groupPosition).isEditing()) {
            holder.editButton.setText(R.string.finish);
        } else {
            holder.editButton.setText(R.string.editor);
            holder.msgView.setVisibility(View.VISIBLE);
        }
        holder.msgView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.checkView.setTag(groupPosition);
        holder.checkView.setOnClickListener(itemClickListener);
        holder.editButton.setTag(groupPosition);
        holder.editButton.setOnClickListener(itemClickListener);
        holder.titleView.setOnClickListener(itemClickListener);
        holder.msgView.setOnClickListener(itemClickListener);
        final GroupViewHolder finalHolder = holder;
        // A tap anywhere on the header acts as a tap on the seller name, which opens the profile
        // unless editMode is on.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.titleView.performClick();
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Rows react only through their own click listeners, never through list item selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sets the flag, copies it to every group and item through setAllEdited, then redraws.
     */
    public void setIsEdit(boolean isEdit) {
        this.editMode = isEdit;
        ShoppingCartBiz.setAllEdited(groups, editMode);
        notifyDataSetChanged();
    }

    /**
     * Stores the list and reports totals but does not redraw by itself.
     */
    public void setList(List<ShoppingCartGroup> groups) {
        this.groups = groups;
        notifyCartTotals();
    }

    public void setOnRequestFinishedListener(OnRequestFinishedListener requestFinishedListener) {
        this.requestFinishedListener = requestFinishedListener;
    }

    public void setOnShoppingCartChangeListener(OnShoppingCartChangeListener shoppingCartChangeListener) {
        this.shoppingCartChangeListener = shoppingCartChangeListener;
    }

    /**
     * Returns false when the result carries no item; otherwise checks whether that item is already
     * in the groups.
     */
    private boolean isResultItemInCart(ShoppingCartResult result) {
        return result.getShoppingCartItem() != null ? ShoppingCartBiz.isContain(groups,result.getShoppingCartItem()) : false;
    }

    /**
     * Returns an empty list for null or empty input; only the ids are read.
     */
    private ArrayList<String> collectItemIds(ArrayList<ShoppingCartItem> delItems) {
        ArrayList<String> itemIds = new ArrayList<>();
        if (delItems != null && !delItems.isEmpty()) {
            for (ShoppingCartItem shoppingCartItem : delItems) {
                itemIds.add(shoppingCartItem.getId());
            }
        }
        return itemIds;
    }

    /**
     * Loading is shown before the request and hidden on both success and failure. The listener
     * runs only for a non-null, succeeded result, followed by a totals refresh. A failure changes
     * nothing locally.
     */
    private void modifyItems(ArrayList<ShoppingCartItem> addOrReduceItems,final OnRequestFinishedListener listener) {
        activity.showLoadingProgress();
        ShoppingCartApis.modifyShoppingCartItems(addOrReduceItems, new ResponseCallbackImpl(ShoppingCartResult.class) {
            @Override
            public void onSuccess(Object shoppingCartResult) {
                handleSuccess((ShoppingCartResult) shoppingCartResult);
            }

            // This is a local helper, not an override; onSuccess casts and forwards to it.
            public void handleSuccess(ShoppingCartResult shoppingCartResult) {
                activity.hideLoadingProgress();
                if (shoppingCartResult != null && shoppingCartResult.isSucceeded() && listener != null) {
                    listener.onRequestFinished(shoppingCartResult);
                    notifyCartTotals();
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                activity.hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        });
    }

    /**
     * Removes the items by id on the server. On success it removes them from groups, recomputes
     * isAllSelected, redraws, refreshes totals and selection, then shows the toast that matches
     * the source.
     */
    private void removeItems(final ArrayList<ShoppingCartItem> delItems,final boolean isFromMoveFav) {
        activity.showLoadingProgress();
        ShoppingCartApis.removeShoppingCartItems(collectItemIds(delItems), new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object status) {
                handleSuccess((BaseResponse) status);
            }

            public void handleSuccess(BaseResponse status) {
                activity.hideLoadingProgress();
                ShoppingCartBiz.removeSelected(groups, delItems);
                isAllSelected = ShoppingCartBiz.isSelectAllGroup(groups);
                notifyDataSetChanged();
                notifyCartTotals();
                notifySelectionChanged();
                if (isFromMoveFav) {//移入收藏
                    YmToastUtils.showToast(activity, R.string.shopping_cart_move_fav_success);
                } else {
                    YmToastUtils.showToast(activity, R.string.del_success);
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                activity.hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        }, isFromMoveFav);
    }

    /**
     * Add stops with a toast when the count equals the stock limit, and reduce stops at 1.
     * Otherwise a copy is changed by one and sent. For example, count 3 with add sends 4, and the
     * item becomes 4 only after success.
     */
    private void addOrReduceCount(boolean isAdd, View v) {
        final ShoppingCartItem item = (ShoppingCartItem) v.getTag();
        int productNum = item.getCount();
        int stockCount = getStockLimit(item);
        if (isAdd && productNum == stockCount) {
            YmToastUtils.showToast(activity, "不能买更多啦～");
            return;
        } else if (!isAdd && productNum == 1) {
            return;
        }
        final ShoppingCartItem newShoppingCartItem = new ShoppingCartItem();
        newShoppingCartItem.setId(item.getId());
        newShoppingCartItem.setSelectSpecId(item.getSelectSpecId());
        newShoppingCartItem.setProduct(item.getProduct());
        newShoppingCartItem.setCount(item.getCount());
        ShoppingCartBiz.addOrReduceGoodsNum(isAdd, newShoppingCartItem);
        ArrayList<ShoppingCartItem> addOrReduceItems = new ArrayList<>();
        addOrReduceItems.add(newShoppingCartItem);
        modifyItems(addOrReduceItems,new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(BaseResponse response) {
                item.setCount(newShoppingCartItem.getCount());
                notifyDataSetChanged();
                notifyCartTotals();
            }
        });
    }

    /**
     * Fetches the product's spec data by product id and opens the selection dialog for this item.
     * A failed or unsucceeded response only hides the loading progress.
     */
    private void showSkuEditDialog(View v) {
        activity.showLoadingProgress();
        final ShoppingCartItem item = (ShoppingCartItem) v.getTag();
        ShoppingCartApis.getProductSkuInfo(item.product.id, new ResponseCallbackImpl(DetailProductResult.class) {
            @Override
            public void onSuccess(Object productResult) {
                handleSuccess((DetailProductResult) productResult);
            }

            public void handleSuccess(DetailProductResult productResult) {
                activity.hideLoadingProgress();
                if (productResult != null && productResult.isSucceeded()) {
                    showProductSelectDialog(item, productResult);
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                activity.hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        });
    }

    /**
     * Used inside this class as the modifyItems success callback, and set from outside to receive
     * checkout results.
     */
    public interface OnRequestFinishedListener {
		void onRequestFinished(BaseResponse result);
	}

    /**
     * Caches one product row's views so rebinding does no view lookups.
     */
    private static class ChildViewHolder {
        View contentView;
        TextView titleView;
        TextView skuView;
        WebImageView picView;
        ImageView checkView;
        LinearLayout infoLayout;
        RelativeLayout editLayout;
        TextView editTitleView;
        ImageView addView;
        ImageView reduceView;
        TextView deleteView;
        TextView priceView;
        TextView priceEditView;
        TextView numTipView;
        TextView numView;
        View topSeparator;
        View bottomSeparator;
        public TextView stockStatusView;
        public View skuEditLayout;
        public TextView skuEditView;
        public TextView limitedStatusView;
    }

    /**
     * Caches a seller header's name, edit button, check icon and message icon.
     */
    class GroupViewHolder {
        TextView titleView;
        TextView editButton;
        ImageView checkView;
        ImageView msgView;
    }

    /**
     * getShoppingCount returns an array whose first three entries go to onDataChange. Nothing is
     * sent when there is no listener or the array is null.
     */
    private void notifyCartTotals() {
        String[] shoppingCount = ShoppingCartBiz.getShoppingCount(groups);
        if (shoppingCartChangeListener != null && shoppingCount != null) {
            shoppingCartChangeListener.onDataChange(shoppingCount[0], shoppingCount[1], shoppingCount[2]);
        }
    }

    /**
     * Sends the selected items to checkout. A success with no returned items opens order
     * confirmation. Returned items at least as many as were sent show the all-unavailable dialog,
     * and fewer show the partial one. For example, 3 sent and 1 returned is partial, while 3
     * returned is all. A failure with returned items shows the server message and forwards the
     * result.
     */
    private void checkout(){
        final ArrayList<ShoppingCartItem> cartItems = ShoppingCartBiz.getSelectGoods(groups);
        activity.showLoadingProgress();
        CheckoutApis.checkoutShoppingCartItems(cartItems, new ResponseCallbackImpl(CheckoutResult.class) {
            @Override
            public void onSuccess(Object checkoutResult) {
                handleSuccess((CheckoutResult) checkoutResult);
            }

            public void handleSuccess(CheckoutResult checkoutResult) {
                activity.hideLoadingProgress();
                if(checkoutResult.isSucceeded()){
                    if(checkoutResult.getShoppingCartItems() == null || checkoutResult.getShoppingCartItems().isEmpty()){
                        openOrderConfirm(checkoutResult);
                    } else {
                        if(checkoutResult.getShoppingCartItems().size() >= cartItems.size()){
                            showAllUnavailableDialog(checkoutResult);
                        } else {
                            showPartialUnavailableDialog(checkoutResult);
                        }
                    }
                } else {
                    if(checkoutResult.getShoppingCartItems() != null && !checkoutResult.getShoppingCartItems().isEmpty()){
                        YmToastUtils.showToast(activity,checkoutResult.serverMsg);
                        if (requestFinishedListener != null) {
                            requestFinishedListener.onRequestFinished(checkoutResult);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                activity.hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        });
    }

    /**
     * Continue opens order confirmation with the same result, and re-choose passes the result to
     * requestFinishedListener.
     */
    private void showPartialUnavailableDialog(final CheckoutResult result) {
        //存在不可购买的商品
        DialogUtils.showDialog(activity, 0, R.string.shopping_cart_exist_unavailable_product, R.string.continue_shopping, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOrderConfirm(result);
            }
        }, R.string.re_choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (requestFinishedListener != null) {
                    requestFinishedListener.onRequestFinished(result);
                }
            }
        });
    }

    /**
     * Opens order confirmation with the checkout result and a fixed id argument.
     */
    private void openOrderConfirm(CheckoutResult result){
        new UiNavigation.ShoppingCartItemParam().productId ="1";
        UiNavigation.startOrderConfirmActivity(activity,result,"1");
    }
}
