/*
 * Builds one row per installment plan from an inflated row layout and mirrors each plan's
 * isSelected flag onto its row's selected state. itemViews and installments share indices, so
 * setData rebuilds both together. select writes isSelected on every plan, leaving at most one
 * true, and showSelection then repaints. The agreement checkbox is read only through
 * isSelectAgreement.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Installment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

import java.util.ArrayList;

/**
 * The installment plans of a payment, one row each (repayment per period and charge). One plan
 * can be selected, and the service agreement must be accepted before paying.
 */
public class InstallmentView extends LinearLayout {

    private LinearLayout itemContainer;
    private CheckBox agreementBox;
    private ArrayList<Installment> installments = new ArrayList<Installment>();
    private final ArrayList<View> itemViews = new ArrayList<View>();

    public InstallmentView(Context context) {
        super(context);
        initView();
    }

    public InstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InstallmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_installment, this);
        itemContainer = (LinearLayout) findViewById(R.id.view_item_installment);
        agreementBox = (CheckBox) findViewById(R.id.cb_agreement);
    }

    /**
     * Shows the plans; the one flagged isSelected stays selected.
     */
    public void setData(ArrayList<Installment> list) {
        // A null list becomes an empty one, so later loops need no null checks. The given list is
        // kept, not copied, so taps change its isSelected flags in place.
        installments = list != null ? list : new ArrayList<Installment>();
        // Old rows are removed before the new ones are added, so row i always matches plan i.
        itemContainer.removeAllViews();
        itemViews.clear();
        for (int i = 0; i < installments.size(); i++) {
            final Installment installment = installments.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_installment_one, itemContainer, false);
            TextView repaymentText = (TextView) item.findViewById(R.id.tv_repayment);
            TextView chargeText = (TextView) item.findViewById(R.id.tv_charge);
            repaymentText.setText(installment.getRepayment());
            chargeText.setText(installment.getCharge());
            item.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    select(installment);
                }
            });
            itemViews.add(item);
            itemContainer.addView(item);
        }
        showSelection();
    }

    private void select(Installment selected) {
        for (Installment installment : installments) {
            // Compares by reference, so only this exact object is selected and every other plan is
            // cleared, even one that is equal to it.
            installment.isSelected = installment == selected;
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(installments.get(i).isSelected);
        }
    }

    /**
     * The selected plan, or null when none is.
     */
    public Installment getSelectedInstallment() {
        // Returns the first flagged plan. If the supplied data flags several, only the first is
        // returned, although all of their rows show as selected.
        for (Installment installment : installments) {
            if (installment.isSelected) {
                return installment;
            }
        }
        return null;
    }

    public boolean isSelectAgreement() {
        // False when the layout has no agreement checkbox.
        return agreementBox != null && agreementBox.isChecked();
    }
}
