/*
 * A LinearLayout of SingleSelectionTextItemView children that acts as a single-choice group. Items
 * come either from a text array attribute in XML or from setViews, and each item's index is also
 * its check id. When an item reports that it became checked, the group stores that index in
 * checkId and unchecks every other child through initCheck.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;

import java.util.List;

public class ProductPublicRadioGroup extends LinearLayout{

    private Context context;
    /**
     * Index of the checked item, or -1 for none.
     */
    private int checkId=-1;

    /**
     * This constructor adds no items, so setViews must fill the group.
     */
    public ProductPublicRadioGroup(Context context) {
        super(context);
        this.context = context;
    }

    public ProductPublicRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.public_filter);
        // Reads the text array at position 1 of the public_filter styleable; without that
        // attribute the group starts empty.
        CharSequence[] text = a.getTextArray(1);
        if(text != null){
            for(int i = 0; i < text.length; i++){
                CharSequence txt = text[i];
                // The first item starts checked, but checkId stays -1 until a tap or a
                // setCheckIndex call.
                if(i == 0){
                    addView(new SingleSelectionTextItemView(context, txt.toString(),i,true,new SingleSelectionTextItemView.OnTextCheckChangedListener(){
                        @Override
                        public void onCheckChanged(int checkId, boolean isChecked) {
                            if(isChecked) {
                                ProductPublicRadioGroup.this.checkId = checkId;
                                initCheck(ProductPublicRadioGroup.this.checkId);
                            }
                        }
                    }));
                }else{
                    addView(new SingleSelectionTextItemView(context, txt.toString(),i,false,new SingleSelectionTextItemView.OnTextCheckChangedListener(){
                        @Override
                        public void onCheckChanged(int checkId, boolean isChecked) {
                            if(isChecked) {
                                ProductPublicRadioGroup.this.checkId = checkId;
                                initCheck(ProductPublicRadioGroup.this.checkId);
                            }
                        }
                    }));
                }
            }
        }
        // The TypedArray must be recycled once read.
        a.recycle();
    }

    public int getCheckId() {
        return checkId;
    }


    /**
     * Checks the child whose position equals checkId and unchecks the rest; an id outside
     * 0..count-1 leaves all children unchecked. Every child must be a SingleSelectionTextItemView
     * for the cast.
     */
    protected void initCheck(int checkId) {
        int count = getChildCount();
        if(count > 0){
            for(int i = 0; i < count; i++){
                SingleSelectionTextItemView child = (SingleSelectionTextItemView) getChildAt(i);
                if(i != checkId) {
                    child.setChecked(false);
                }else{
                    child.setChecked(true);
                }
            }
        }

    }

    /**
     * Works like initCheck but also stores index, so getCheckId reflects it; -1 clears the group.
     */
    public void setCheckIndex(int index){
        int count = getChildCount();
        if(count > 0){
            for(int i = 0; i < count; i++){
                SingleSelectionTextItemView child = (SingleSelectionTextItemView) getChildAt(i);
                if(i != index) {
                    child.setChecked(false);
                }else{
                    child.setChecked(true);
                }
            }
        }
        checkId = index;
    }

    public void setViews(List<String> objects,int checkId){
        // A null or empty list keeps the current items and checkId unchanged.
        if(objects == null || objects.size() <=0 ) return;
            removeAllViews();
        for(int i = 0; i < objects.size(); i++){
            String txt = objects.get(i);
            // The item at checkId starts checked, but the field checkId is not set here, so
            // getCheckId keeps its old value.
            if(i == checkId){
                addView(new SingleSelectionTextItemView(context, txt,i,true,new SingleSelectionTextItemView.OnTextCheckChangedListener(){
                    @Override
                    public void onCheckChanged(int checkId, boolean isChecked) {
                        if(isChecked) {
                            ProductPublicRadioGroup.this.checkId = checkId;
                            initCheck(ProductPublicRadioGroup.this.checkId);
                        }
                    }
                }));
            }else{
                addView(new SingleSelectionTextItemView(context, txt,i,false,new SingleSelectionTextItemView.OnTextCheckChangedListener(){
                    @Override
                    public void onCheckChanged(int checkId, boolean isChecked) {
                        if(isChecked) {
                            ProductPublicRadioGroup.this.checkId = checkId;
                            initCheck(ProductPublicRadioGroup.this.checkId);
                        }
                    }
                }));
            }
        }
        }
}
