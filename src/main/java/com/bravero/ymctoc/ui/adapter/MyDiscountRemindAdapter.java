/*
 * Extends YMBaseAdapter to show a mixed list. Items that are BaseProduct get a
 * DiscountProductView, and any other item is shown as a stage title through String.valueOf. Each
 * product view reports back when a remind or cancel finishes. A cancel removes the product with
 * removeProduct, which also drops a stage title left with no products, refreshes the list and
 * tells mOnClearDataListener whether the list is now empty.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.DiscountProductView;

/**
 * The products the user asked to be reminded of, under the name of their discount stage. The rows
 * are a flat list of stage names (String) each followed by its products (BaseProduct). Cancelling a
 * reminder takes the product off the list, and its stage name too when it was the stage's last.
 */
public class MyDiscountRemindAdapter extends YMBaseAdapter<Object> {

    /**
     * The item's class alone decides the view type, so the stage and product views never get each
     * other's convertView.
     */
    private static final int TYPE_STAGE = 0;
    private static final int TYPE_PRODUCT = 1;

    public MyDiscountRemindAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof BaseProduct ? TYPE_PRODUCT : TYPE_STAGE;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Stage rows reuse their inflated layout and only replace the title text.
        if (getItemViewType(position) == TYPE_STAGE) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_item_my_remind_stage, null);
            }
            TextView stageText = (TextView) convertView.findViewById(R.id.tv_discount_stage);
            stageText.setText(String.valueOf(item));
            return convertView;
        }

        if (convertView == null) {
            // This cast is sound because getItemViewType keeps product rows from receiving stage
            // views.
            convertView = new DiscountProductView(mContext);
        }
        final DiscountProductView productView = (DiscountProductView) convertView;
        final BaseProduct product = (BaseProduct) item;
        // The last product of a stage shows the full-width line.
        boolean lastOfStage = position == getCount() - 1 || !(getItem(position + 1) instanceof BaseProduct);
        productView.showDiffLine(lastOfStage);
        productView.fillData(product);
        // The listener is set again on every bind, so a recycled view reports for the product now
        // at this position, not an earlier one.
        productView.setOnRemindOrUnRemindFinishedListener(new DiscountProductView.OnRemindOrUnRemindFinishedListener() {
            @Override
            public void onRemindOrUnRemindFinished(boolean wasRemind) {
                // True means a reminder was cancelled, so the product leaves the list. Otherwise
                // only a refresh is needed.
                if (wasRemind) {
                    Toast.makeText(mContext, R.string.cancel_remind_tip, Toast.LENGTH_LONG).show();
                    removeProduct(product);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onRemindOrUnRemindLogin(DiscountProductView unlogInproductItem) {
            }
        });
        return convertView;
    }

    /**
     * Removes the product, and the stage name above it when no product of that stage is left.
     */
    private void removeProduct(BaseProduct product) {
        // indexOf matches by equals, so if equal products appear twice only the first is removed.
        // A product that is already gone is ignored.
        int index = mListData.indexOf(product);
        if (index < 0) {
            return;
        }
        mListData.remove(index);
        // After the removal, the item before the old index is the stage title when the product was
        // first in its stage. The item at index is the next one. For example, [S1, P1, S2, P2]
        // minus P2 leaves S2 followed by nothing, so S2 goes too. Minus P1, it leaves S1 followed
        // by S2, so S1 goes.
        int headerIndex = index - 1;
        boolean headerAlone = headerIndex >= 0 && !(mListData.get(headerIndex) instanceof BaseProduct)
                && (index >= mListData.size() || !(mListData.get(index) instanceof BaseProduct));
        if (headerAlone) {
            mListData.remove(headerIndex);
        }
        notifyDataSetChanged();
        // Tells the listener whether anything remains, for example so the screen can show its
        // empty state.
        if (mOnClearDataListener != null) {
            mOnClearDataListener.onRemove(mListData.isEmpty());
        }
    }
}
