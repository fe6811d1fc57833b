/*
 * Builds and configures the SDK's dialog from one inflated layout. The Builder records the title,
 * content, list rows and buttons. createYmDialog inflates the layout, hides each part that was not
 * set, wires the buttons and list rows to close the dialog, and sets the view as the dialog's
 * content. The builder keeps the last dialog, its content view and its adapter, so the gravity and
 * text-size setters still reach a dialog already made.
 */
package com.bravero.ymsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymsdk.R;

/**
 * The SDK's dialog: a title, a text (or HTML) content or a list, and up to two buttons at the
 * bottom, the left one first. Made by {@link Builder}; its views exist from createYmDialog() on,
 * so callers may find ymdialog_content before show(). Any button closes the dialog after its
 * listener (a null listener only closes it); tapping a list row reports the position and closes.
 */
public class YmDialog extends Dialog {

    /** Hears the row tapped in a list set by {@link Builder#setItems(int, YmListDialogInterface)}. */
    public interface YmListDialogInterface {
        /**
         * position is the tapped row, and item is its text from the items array.
         */
        void onItemClick(YmDialog dialog, int position, String item);
    }

    public YmDialog(Context context) {
        super(context);
        // Requested before any content is set, as the framework requires, so the window draws no
        // title bar of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // A transparent window background lets the inflated layout's own background and shape
            // show.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Collects settings; the setters return the builder for chaining, and createYmDialog may be
     * called again after more setters, building a fresh dialog each time.
     */
    public static class Builder {

        /**
         * Used for strings, resources and inflation; it is the dialog's context too.
         */
        private final Context context;
        private String title;
        /**
         * Plain text or HTML source, told apart by htmlContent; empty content hides the content
         * view.
         */
        private CharSequence content;
        private View.OnClickListener htmlClickListener;
        /**
         * Each setContent clears it and setHtmlContent sets it, so the last of those calls
         * decides.
         */
        private boolean htmlContent;
        private String leftText;
        private OnClickListener leftListener;
        private String rightText;
        private OnClickListener rightListener;
        private String[] items;
        private int[] itemIcons;
        private String[] itemDetails;
        /**
         * Index of the row drawn large and bold; -1 matches no position.
         */
        private int largeItem = -1;
        /**
         * Called with the raw adapter arguments before listDialogInterface; both run when both are
         * set.
         */
        private AdapterView.OnItemClickListener itemClickListener;
        private YmListDialogInterface listDialogInterface;
        /**
         * Gravity of the content text; CENTER until setIsGravity changes it.
         */
        private int gravity = Gravity.CENTER;
        private boolean largeText;
        /**
         * The dialog made by the latest createYmDialog; button clicks report to and dismiss this
         * one.
         */
        private YmDialog dialog;
        /**
         * Set by createYmDialog so that later style setters can update it; null before that.
         */
        private TextView contentView;
        /**
         * Stays null when the dialog has no rows.
         */
        private BaseAdapter itemAdapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setContent(String content) {
            this.content = content;
            // Switching back to plain text also drops HTML handling from an earlier setHtmlContent
            // call.
            this.htmlContent = false;
            return this;
        }

        public Builder setContent(int contentRes) {
            return setContent(context.getString(contentRes));
        }

        /** Content from HTML; tapping one of its links calls the listener (when there is one). */
        public Builder setHtmlContent(String html, View.OnClickListener listener) {
            // The HTML stays as source text here; linkify parses it when the dialog is made.
            this.content = html;
            this.htmlContent = true;
            this.htmlClickListener = listener;
            return this;
        }

        public Builder setLeftBtn(String text, OnClickListener listener) {
            // An empty or null text leaves the left button hidden.
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public Builder setLeftBtn(int textRes, OnClickListener listener) {
            return setLeftBtn(context.getString(textRes), listener);
        }

        public Builder setRightBtn(String text, OnClickListener listener) {
            // Likewise, empty text hides the right button.
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        public Builder setRightBtn(int textRes, OnClickListener listener) {
            return setRightBtn(context.getString(textRes), listener);
        }

        /**
         * A list of rows. withIcons gives each row an icon (drawable ids) and hideItems a second,
         * smaller line; either may be null. The row at largeItemsId is drawn large (-1: none).
         */
        public Builder setItems(String[] items, int[] withIcons, String[] hideItems, int largeItemsId,
                                AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemIcons = withIcons;
            this.itemDetails = hideItems;
            this.largeItem = largeItemsId;
            // Setting rows here keeps any listDialogInterface set before, so its row callback
            // still runs.
            this.itemClickListener = listener;
            return this;
        }

        /** As above, from array resources; ids of 0 or less mean none. */
        public Builder setItems(int itemsArrayRes, int withIconsRes, int hideItemsRes, int largeItemsId,
                                AdapterView.OnItemClickListener listener) {
            // An id of 0 or less gives null: no rows hides the list, and no icons or details
            // selects the plain row layout.
            String[] rows = itemsArrayRes > 0 ? context.getResources().getStringArray(itemsArrayRes) : null;
            int[] icons = null;
            if (withIconsRes > 0) {
                TypedArray array = context.getResources().obtainTypedArray(withIconsRes);
                icons = new int[array.length()];
                for (int i = 0; i < icons.length; i++) {
                    // An entry that is not a resource reads as 0, which the adapter shows as a row
                    // without an icon.
                    icons[i] = array.getResourceId(i, 0);
                }
                // The typed array is recycled once its ids are copied into the int array.
                array.recycle();
            }
            String[] details = hideItemsRes > 0 ? context.getResources().getStringArray(hideItemsRes) : null;
            return setItems(rows, icons, details, largeItemsId, listener);
        }

        public Builder setItems(int itemsArrayRes, YmListDialogInterface listener) {
            // This form resets icons, details and the large row, so its rows always use the plain
            // layout and normal weight.
            this.items = context.getResources().getStringArray(itemsArrayRes);
            this.itemIcons = null;
            this.itemDetails = null;
            this.largeItem = -1;
            // The position and the row's text reach this listener after any itemClickListener.
            this.listDialogInterface = listener;
            return this;
        }

        /** Gravity of the content text (e.g. Gravity.CENTER or Gravity.LEFT); also after createYmDialog(). */
        public Builder setIsGravity(int gravity) {
            this.gravity = gravity;
            // A content view exists only after createYmDialog; before that, the value waits for
            // it.
            if (contentView != null) {
                contentView.setGravity(gravity);
            }
            return this;
        }

        /** True draws the content and the rows in the larger text size; also after createYmDialog(). */
        public Builder isSetTextSize(boolean largeText) {
            this.largeText = largeText;
            if (contentView != null) {
                // 17 sp when large and 15 sp when normal, the same choice createYmDialog makes.
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeText ? 17 : 15);
            }
            if (itemAdapter != null) {
                // Rows are redrawn so that getView applies the new size to the visible rows.
                itemAdapter.notifyDataSetChanged();
            }
            return this;
        }

        public YmDialog createYmDialog() {
            final YmDialog ymDialog = new YmDialog(context);
            // Stored before the views are wired, since the button clicks read this field when they
            // fire.
            dialog = ymDialog;
            // Inflated without a parent; the dialog becomes its parent in setContentView.
            View root = LayoutInflater.from(context).inflate(R.layout.ymsdk_widget_ymdialog, null);

            TextView titleView = (TextView) root.findViewById(R.id.ymdialog_title);
            View titleSeperator = root.findViewById(R.id.ymdialog_title_seperator);
            // Without a title, its separator is hidden too, so no line sits above the content.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                titleSeperator.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            contentView = (TextView) root.findViewById(R.id.ymdialog_content);
            // Empty content hides the view, but it is still styled below, so later setters still
            // work on it.
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else if (htmlContent) {
                contentView.setText(linkify(content.toString()));
                // LinkMovementMethod is what makes the ClickableSpans from linkify react to taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentView.setText(content);
            }
            contentView.setGravity(gravity);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeText ? 17 : 15);

            ListView listView = (ListView) root.findViewById(R.id.ymdialog_listview);
            // An empty array counts as no list, the same as null.
            if (items != null && items.length > 0) {
                itemAdapter = new ItemAdapter();
                listView.setAdapter(itemAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(parent, view, position, id);
                        }
                        if (listDialogInterface != null) {
                            listDialogInterface.onItemClick(ymDialog, position, items[position]);
                        }
                        // The dialog closes after both listeners have run, whichever of them are
                        // set.
                        ymDialog.dismiss();
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
            }

            View bottomLayout = root.findViewById(R.id.ymdialog_bottom_btn_layout);
            View contentSeperator = root.findViewById(R.id.ymdialog_content_seperator);
            TextView leftButton = (TextView) root.findViewById(R.id.ymdialog_left_button);
            TextView rightButton = (TextView) root.findViewById(R.id.ymdialog_right_button);
            View buttonSeperator = root.findViewById(R.id.ymdialog_button_seperator);
            // Visibility comes from the text alone: a listener with empty text shows no button.
            boolean hasLeft = !TextUtils.isEmpty(leftText);
            boolean hasRight = !TextUtils.isEmpty(rightText);
            // The left button reports BUTTON_POSITIVE as which, and the right one BUTTON_NEGATIVE.
            setupButton(leftButton, hasLeft, leftText, leftListener, DialogInterface.BUTTON_POSITIVE);
            setupButton(rightButton, hasRight, rightText, rightListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider between the buttons shows only when both buttons do.
            buttonSeperator.setVisibility(hasLeft && hasRight ? View.VISIBLE : View.GONE);
            // With no buttons, the bottom bar and the line above it are hidden, leaving the title,
            // content and list.
            if (!hasLeft && !hasRight) {
                bottomLayout.setVisibility(View.GONE);
                contentSeperator.setVisibility(View.GONE);
            }

            ymDialog.setContentView(root);
            return ymDialog;
        }

        /**
         * Hides the button when it is not shown; otherwise sets its text and a click that reports
         * which and dismisses.
         */
        private void setupButton(TextView button, boolean shown, String text, final OnClickListener listener,
                                 final int which) {
            if (!shown) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the builder's dialog field and this button's fixed
                        // which value.
                        listener.onClick(dialog, which);
                    }
                    // Dismissal follows the listener, so the listener still runs while the dialog
                    // is shown.
                    dialog.dismiss();
                }
            });
        }

        /** The HTML as text whose links call the html listener instead of opening a browser. */
        private CharSequence linkify(String html) {
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
            // Every URLSpan from Html.fromHtml is swapped for a ClickableSpan over the same range,
            // so taps never open the address.
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                // Start and end are read before removal, since a removed span has no position.
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Without a listener, a tapped link does nothing.
                        if (htmlClickListener != null) {
                            htmlClickListener.onClick(widget);
                        }
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }

        /**
         * Reads the builder's fields on every getView, so changes to largeText show after
         * notifyDataSetChanged.
         */
        private class ItemAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // The adapter exists only when items was non-empty at createYmDialog.
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id passed to itemClickListener.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Icons or details given for any row switch every row to the detailed layout.
                // Because the choice is the same for all rows, a recycled convertView always has
                // the views looked up below.
                boolean detailed = itemIcons != null || itemDetails != null;
                LayoutInflater inflater = LayoutInflater.from(context);
                TextView textView;
                if (detailed) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.ymsdk_widget_refund_ymdialog_item, parent, false);
                    }
                    textView = (TextView) convertView.findViewById(R.id.refundText);
                    ImageView icon = (ImageView) convertView.findViewById(R.id.refundicon);
                    TextView detail = (TextView) convertView.findViewById(R.id.refundDetail);
                    // A position past the end of the icon array, or a 0 id, hides the icon, so the
                    // arrays may be shorter than items.
                    if (itemIcons != null && position < itemIcons.length && itemIcons[position] != 0) {
                        icon.setImageResource(itemIcons[position]);
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                    // Empty or missing details hide the second line for that row.
                    if (itemDetails != null && position < itemDetails.length && !TextUtils.isEmpty(itemDetails[position])) {
                        detail.setText(itemDetails[position]);
                        detail.setVisibility(View.VISIBLE);
                    } else {
                        detail.setVisibility(View.GONE);
                    }
                } else {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.ymsdk_widget_ymdialog_item, parent, false);
                    }
                    textView = (TextView) convertView.findViewById(R.id.text);
                }
                textView.setText(items[position]);
                // With largeItem 2, the third row is 19 sp bold; the others are 17 or 15 sp
                // depending on largeText, and normal weight is reset for recycled views.
                boolean large = position == largeItem;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 19 : (largeText ? 17 : 15));
                textView.setTypeface(large ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                return convertView;
            }
        }
    }
}
