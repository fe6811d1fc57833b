/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing the caller's coupons
 * plus a trailing "no coupon" row, and records which one the user picks. setCouponsData fills the
 * shared coupons list and sets the starting selection. The CouponAdapter rows then render from
 * that list and check the box whose coupon id matches selectedCoupon. Tapping a row, or checking
 * its box, stores that coupon in selectedCoupon and dismisses the dialog; the bottom button
 * dismisses without changing the selection. The caller reads the choice back through
 * getSelectedCoupon.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Coupon;

import java.util.ArrayList;

public class OrderConfirmCouponDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ListView couponListView;
    private Button confirmButton;
    /**
     * Backing list for the adapter. It is never reassigned, so setCouponsData refills it in place
     * and the adapter keeps reading the same instance.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    private CouponAdapter adapter;
    private Coupon selectedCoupon;
    /**
     * One shared instance, appended as the last row on every setCouponsData call and used as the
     * default selection, so choosing it means no coupon.
     */
    private Coupon emptyCoupon = new Coupon();

    public OrderConfirmCouponDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public OrderConfirmCouponDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the dialog to the full screen width in pixels, so with bottom gravity it sits
        // along the bottom edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.CommonDialog_Animation);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.order_confirm_coupon_select_pop, null);
        setContentView(view);
        couponListView = (ListView) findViewById(R.id.listview);
        confirmButton = (Button) findViewById(R.id.btn_bottom);
        confirmButton.setOnClickListener(this);
        adapter = new CouponAdapter();
        couponListView.setAdapter(adapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into coupons, because getView renders coupons in
                // the same list order, with the empty choice last.
                selectedCoupon = coupons.get(position);
                dismiss();
            }
        });
    }

    public Coupon getSelectedCoupon() {
        return selectedCoupon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                // Closes without touching selectedCoupon, so the selection from setCouponsData or
                // an earlier check stays in effect.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * couponList must not be null, since addAll would throw. Clearing first keeps repeated calls
     * from stacking rows. The empty coupon's label is read from resources on each call, and the
     * coupon is re-added once at the end. Example: two coupons give three rows, the third labelled
     * with coupon_empty.
     */
    public void setCouponsData(ArrayList<Coupon> couponList, Coupon confirmedCoupon) {
        coupons.clear();
        coupons.addAll(couponList);
        emptyCoupon.displayShortName = getContext().getResources().getString(R.string.coupon_empty);
        coupons.add(emptyCoupon);

        // A null confirmed coupon falls back to the empty coupon; bind then checks rows by
        // comparing ids, not instances.
        selectedCoupon = confirmedCoupon;
        if (selectedCoupon == null) {
            selectedCoupon = emptyCoupon;
        }

        adapter.notifyDataSetChanged();
    }

    public void setSelectedConpon(Coupon coupon) {
        selectedCoupon = coupon;
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return getCoupon(position);
        }

        public Coupon getCoupon(int position) {
            return coupons == null ? null : coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.order_coupon_select_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(getCoupon(position));

            return convertView;
        }

        class ViewHolder {
            private View itemView;
            private TextView shortNameView;
            private CheckBox checkBox;
            /**
             * Reassigned on every bind, so a recycled row's listener acts on the coupon the row
             * currently shows, not the one it was created for.
             */
            private Coupon coupon;
            private CompoundButton.OnCheckedChangeListener checkedListener;

            public ViewHolder(View view) {
                itemView = view;
                shortNameView = (TextView) itemView.findViewById(R.id.coupon_short_name);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedCoupon = coupon;
                            dismiss();
                        } else {
                            // Unchecking clears the selection only when this row's non-null id
                            // equals the selected id; a row with a null id never clears it.
                            if (selectedCoupon != null && coupon.id != null && coupon.id.equals(selectedCoupon.id)) {
                                selectedCoupon = null;
                            }
                        }
                    }
                };
                checkBox.setOnCheckedChangeListener(checkedListener);
            }

            public void bind(Coupon coupon) {
                this.coupon = coupon;

                shortNameView.setText(coupon.getDisplayShortName());

                // The listener is removed while the box state is set from data. Otherwise
                // restoring the check on a recycled row would select its coupon and dismiss the
                // dialog.
                checkBox.setOnCheckedChangeListener(null);

                // Two coupons count as the same when both ids are null or when the ids are equal,
                // so a selection with a null id checks every row whose id is also null.
                if (selectedCoupon != null && coupon != null &&
                    ((selectedCoupon.id == null && coupon.id == null) ||
                     (selectedCoupon.id != null && selectedCoupon.id.equals(coupon.id)))) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnCheckedChangeListener(checkedListener);
            }
        }

    }

}
