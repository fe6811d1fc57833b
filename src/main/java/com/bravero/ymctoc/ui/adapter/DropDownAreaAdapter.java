/*
 * Fills a drop-down area picker. Each row's look depends on three things: the AreaType, the
 * checked position and the location position. A checked area with no sub-areas always gets red
 * text on a transparent background. A checked area with sub-areas takes its text and background
 * colours from the AreaType. The location row shows a tag icon. setAreaType does not redraw the
 * list, so a new type takes effect on the next refresh.
 */
package com.bravero.ymctoc.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.activity.BaseActivity;

public class DropDownAreaAdapter extends YMBaseAdapter<YMCtoCArea> {
    /**
     * A value of -1 means no row is checked; the same holds for locationItem.
     */
    private int checkedItem = -1;
    /**
     * Province styling applies until setAreaType is called.
     */
    private DropDownAreaAdapter.AreaType areaType = DropDownAreaAdapter.AreaType.province;
    private int locationItem = -1;

    public DropDownAreaAdapter(BaseActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Reads the holder that getMyView stored as the view's tag. A null item leaves the row showing
     * whatever it held before.
     */
    private void bindItem(int position, View itemView) {
        YMCtoCArea item = getItem(position);

        DropDownItemViewHolder holder = (DropDownItemViewHolder) itemView.getTag();
        if (null != item) {
            holder.name.setText(item.getDisplayName());
            // The tag is hidden first and then shown only for the location row, because recycled
            // rows may still show it.
            holder.locationTag.setVisibility(View.GONE);
            holder.divider.setVisibility(areaType.isShowDivideLine() ? View.VISIBLE : View.GONE);
            if((locationItem != -1) && (locationItem == position))
                holder.locationTag.setVisibility(View.VISIBLE);
            // Unchecked styling is applied first, and only the checked row overrides it below.
            holder.name.setTextColor(mContext.getResources().getColor(R.color.c_66));
            itemView.setBackgroundColor(Color.TRANSPARENT);
            if(checkedItem != -1 && checkedItem == position){
                // For example, a checked province row with sub-areas uses c_66 text on c_ee, a
                // checked district row uses red on transparent, and any checked leaf area uses red
                // on transparent.
                if(item.getSubAreaList() == null || item.getSubAreaList().isEmpty()) {
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.red));
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                } else {
                    holder.name.setTextColor(mContext.getResources().getColor(areaType.getCheckedTextColor()));
                    itemView.setBackgroundColor(mContext.getResources().getColor(areaType.getCheckedBackgroundColor()));
                }
            }
        }
    }

    public int getCheckItem() {
        return this.checkedItem;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        DropDownItemViewHolder holder = null;
        View itemView;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_drop_down, null);
            holder = new DropDownItemViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.locationTag = (ImageView) convertView.findViewById(R.id.iv_location_tag);
            holder.divider = convertView.findViewById(R.id.view_line);
            itemView = convertView;
            // The holder is only attached here; bindItem reads it back from the tag, for new views
            // and recycled ones alike.
            convertView.setTag(holder);
        } else {
            itemView = convertView;
        }

        bindItem(position, itemView);
        return itemView;
    }

    public void setAreaType(DropDownAreaAdapter.AreaType areaType) {
        this.areaType = areaType;
    }

    public void setCheckItem(int checkItem) {
        setCheckItem(checkItem, true);
    }

    /**
     * Passing false stores the index without redrawing, so the caller can combine several changes
     * into one refresh.
     */
    public void setCheckItem(int checkItem, boolean notifyDataSetChanged) {
        this.checkedItem = checkItem;
        if (notifyDataSetChanged) {
            this.notifyDataSetChanged();
        }
    }

    public int getlocationItem() {
        return this.locationItem;
    }

    /**
     * Unlike setCheckItem, this always redraws, even when the value is unchanged.
     */
    public void setLocationItem(int location) {
        this.locationItem = location;
        this.notifyDataSetChanged();
    }

    static class DropDownItemViewHolder {
        TextView name;
        ImageView locationTag;
        View divider;

        DropDownItemViewHolder() {
        }
    }

    /**
     * Each constant supplies whether the divider line is shown and colour resource ids for checked
     * rows. The colours apply only to checked areas that have sub-areas.
     */
    public static enum AreaType {
        province {
            boolean isShowDivideLine() {
                return false;
            }

            int getCheckedTextColor() {
                return R.color.c_66;
            }

            int getCheckedBackgroundColor() {
                return R.color.c_ee;
            }
        },
        /**
         * Same as province, except that a checked row's background is white instead of c_ee.
         */
        city {
            boolean isShowDivideLine() {
                return false;
            }

            int getCheckedTextColor() {
                return R.color.c_66;
            }

            int getCheckedBackgroundColor() {
                return R.color.white;
            }
        },
        /**
         * Both district types show divider lines and use the same red-on-transparent styling that
         * leaf areas get.
         */
        district_province {
            boolean isShowDivideLine() {
                return true;
            }

            int getCheckedTextColor() {
                return R.color.red;
            }

            int getCheckedBackgroundColor() {
                return R.color.transparent;
            }
        },
        district_ProvinceLevelMunicipality {
            boolean isShowDivideLine() {
                return true;
            }

            int getCheckedTextColor() {
                return R.color.red;
            }

            int getCheckedBackgroundColor() {
                return R.color.transparent;
            }
        };

        private AreaType() {
        }

        abstract boolean isShowDivideLine();

        abstract int getCheckedTextColor();

        abstract int getCheckedBackgroundColor();
    }
}
