/*
 * Builds a three-part title bar by inflating a fixed layout into itself and keeping references to
 * its left button, title and right button views. XML attributes, when given, preset images, texts,
 * colours, sizes, paddings and title margins once, at construction; the public setters change the
 * same views later at run time. Clicks are taken on the button and title containers, not on their
 * inner text or image views, so one listener covers the whole area of each part.
 */
package com.bravero.ymsdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymsdk.R;

/**
 * Title bar: a left button, a centred title (with an optional logo) and a right button, each
 * button showing an image, a text or both. Built from layout ymsdk_widget_titlebar; the
 * YmTitleBar attributes (leftText, titleText, rightText, their colours and sizes) preset it.
 */
public class YmTitleBar extends RelativeLayout {

    protected View leftBtnLayout;
    protected TextView leftBtn;
    protected ImageView leftBtnImage;
    protected View titleLayout;
    protected ImageView titleLogo;
    protected TextView titleText;
    protected View rightBtnLayout;
    protected TextView rightBtn;
    protected ImageView rightBtnImage;

    public YmTitleBar(Context context) {
        this(context, null);
    }

    public YmTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The views must be found before readAttributes runs, since it
     * writes into them. With no attributes, as for a bar built in code, the layout's own values
     * stand.
     */
    public YmTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ymsdk_widget_titlebar, this, true);
        leftBtnLayout = findViewById(R.id.ymtitlebar_left_btn_layout);
        leftBtn = (TextView) findViewById(R.id.ymtitlebar_left_btn);
        leftBtnImage = (ImageView) findViewById(R.id.ymtitlebar_left_btn_image);
        titleLayout = findViewById(R.id.ymtitlebar_title_layout);
        titleLogo = (ImageView) findViewById(R.id.ymtitlebar_title_logo);
        titleText = (TextView) findViewById(R.id.ymtitlebar_title_text);
        rightBtnLayout = findViewById(R.id.ymtitlebar_right_btn_layout);
        rightBtn = (TextView) findViewById(R.id.ymtitlebar_right_btn);
        rightBtnImage = (ImageView) findViewById(R.id.ymtitlebar_right_btn_image);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    /**
     * Applies only the attributes that are given: an image or a text makes its view visible, and a
     * missing one leaves the layout's visibility as it is. The TypedArray is recycled in finally,
     * so it goes back to the pool even if a lookup throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YmTitleBar);
        try {
            Drawable leftBg = a.getDrawable(R.styleable.YmTitleBar_leftBgDrawable);
            if (leftBg != null) {
                leftBtnImage.setImageDrawable(leftBg);
                leftBtnImage.setVisibility(View.VISIBLE);
            }
            applyText(leftBtn, a.getString(R.styleable.YmTitleBar_leftText),
                    a.getColorStateList(R.styleable.YmTitleBar_leftTextColor),
                    a.getDimensionPixelSize(R.styleable.YmTitleBar_leftTextSize, 0));
            // -1 marks an absent padding because 0 is a valid value; a given padding of, for
            // example, 12px becomes 12px on the left and right of the whole button and 0 at top
            // and bottom.
            int leftPadding = a.getDimensionPixelSize(R.styleable.YmTitleBar_leftPadding, -1);
            if (leftPadding >= 0) {
                leftBtnLayout.setPadding(leftPadding, 0, leftPadding, 0);
            }
            Drawable rightBg = a.getDrawable(R.styleable.YmTitleBar_rightBgDrawable);
            if (rightBg != null) {
                rightBtnImage.setImageDrawable(rightBg);
                rightBtnImage.setVisibility(View.VISIBLE);
            }
            applyText(rightBtn, a.getString(R.styleable.YmTitleBar_rightText),
                    a.getColorStateList(R.styleable.YmTitleBar_rightTextColor),
                    a.getDimensionPixelSize(R.styleable.YmTitleBar_rightTextSize, 0));
            int rightPadding = a.getDimensionPixelSize(R.styleable.YmTitleBar_rightPadding, -1);
            if (rightPadding >= 0) {
                rightBtnLayout.setPadding(rightPadding, 0, rightPadding, 0);
            }
            Drawable logo = a.getDrawable(R.styleable.YmTitleBar_titleBgDrawable);
            if (logo != null) {
                titleLogo.setImageDrawable(logo);
                titleLogo.setVisibility(View.VISIBLE);
            }
            applyText(titleText, a.getString(R.styleable.YmTitleBar_titleText),
                    a.getColorStateList(R.styleable.YmTitleBar_titleTextColor),
                    a.getDimensionPixelSize(R.styleable.YmTitleBar_titleTextSize, 0));
            // The title margins fall back to the current layout values, so an absent attribute
            // keeps what the layout set. setLayoutParams is needed for the changed margins to take
            // effect.
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                mlp.leftMargin = a.getDimensionPixelSize(R.styleable.YmTitleBar_titleLeftMargin, mlp.leftMargin);
                mlp.rightMargin = a.getDimensionPixelSize(R.styleable.YmTitleBar_titleRightMargin, mlp.rightMargin);
                titleLayout.setLayoutParams(mlp);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Applies one text attribute group. Empty text, a null colour and a size of 0 (the default
     * when absent) each leave the view unchanged, so one attribute can be set without the others.
     * The size is used as raw pixels because getDimensionPixelSize has already converted it.
     */
    private static void applyText(TextView view, String text, ColorStateList color, int sizePx) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        if (color != null) {
            view.setTextColor(color);
        }
        if (sizePx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    /** Colour of a colour resource; a number that names no colour resource is taken as the colour. */
    protected int resolveColor(int colorRes) {
        // getColor throws NotFoundException for an id with no colour resource. A plain ARGB value
        // such as 0xFFFF0000 therefore falls through to the catch and is returned as it is.
        try {
            return getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            return colorRes;
        }
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        leftBtnLayout.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant and applies it to the whole left button, text and image
     * together.
     */
    public void setLeftVisiable(int visibility) {
        leftBtnLayout.setVisibility(visibility);
    }

    /** Shows the drawable on the left button; 0 removes the image. */
    public void setLeftDrawable(int drawableRes) {
        // 0 is never a valid resource id, so it serves as the no-image value. Clearing the
        // drawable as well as hiding the view drops the reference to the old image.
        if (drawableRes == 0) {
            leftBtnImage.setImageDrawable(null);
            leftBtnImage.setVisibility(View.GONE);
        } else {
            leftBtnImage.setImageResource(drawableRes);
            leftBtnImage.setVisibility(View.VISIBLE);
        }
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        rightBtnLayout.setOnClickListener(listener);
    }

    public void setRightVisiable(int visibility) {
        rightBtnLayout.setVisibility(visibility);
    }

    /** Shows the drawable on the right button; 0 removes the image. */
    public void setRightDrawable(int drawableRes) {
        if (drawableRes == 0) {
            rightBtnImage.setImageDrawable(null);
            rightBtnImage.setVisibility(View.GONE);
        } else {
            rightBtnImage.setImageResource(drawableRes);
            rightBtnImage.setVisibility(View.VISIBLE);
        }
    }

    /** Text of the right button; an empty text hides it. */
    public void setRightText(String text) {
        // Unlike the title, the visibility here follows the text, so passing null or "" removes
        // the text part and leaves only the image, if there is one.
        rightBtn.setText(text);
        rightBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Text colour of the right button, given as a colour resource. */
    public void setRightTextColor(int colorRes) {
        // Goes through resolveColor, so it also accepts a literal colour value in place of a
        // resource id.
        rightBtn.setTextColor(resolveColor(colorRes));
    }

    /** Margins of the right button in pixels. */
    public void setRightMargins(int left, int top, int right, int bottom) {
        // The margins are applied only when the parent gives margin params; otherwise the call
        // does nothing.
        ViewGroup.LayoutParams lp = rightBtnLayout.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            rightBtnLayout.setLayoutParams(lp);
        }
    }

    /**
     * Returns the clickable right container, not the inner TextView.
     */
    public View getRightButton() {
        return rightBtnLayout;
    }

    /**
     * Always makes the title visible, even for null or empty text, unlike setRightText.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /** Shows a logo beside the title; 0 hides it. */
    public void setTitleIcon(int drawableRes) {
        if (drawableRes == 0) {
            titleLogo.setImageDrawable(null);
            titleLogo.setVisibility(View.GONE);
        } else {
            titleLogo.setImageResource(drawableRes);
            titleLogo.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleListener(View.OnClickListener listener) {
        // The listener sits on the container holding both logo and text, so a tap on either
        // reaches it.
        titleLayout.setOnClickListener(listener);
    }
}
