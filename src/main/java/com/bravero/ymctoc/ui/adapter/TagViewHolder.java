/*
 * Holds the name TextView of one TagsAdapter cell for reuse.
 */
package com.bravero.ymctoc.ui.adapter;

import android.widget.TextView;

/**
 * The view of one TagsAdapter cell: the tag's name.
 */
class TagViewHolder {

    TextView textView;

    TagViewHolder(TagsAdapter adapter) {
    }
}
