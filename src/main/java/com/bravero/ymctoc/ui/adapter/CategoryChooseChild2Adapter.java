/*
 * Lists the second-level children of one parent category. Each row shows the child's name and a
 * CategoryLevel4View for the levels below it. Selection is tracked in two ways: as indices in the
 * adapter (selectedIndex for the row, selectedLevel3Index for the pick inside a row's widget) and
 * as isChecked flags on the Category objects. lastLevel2Category and lastLevel3Category remember
 * the flagged objects so cancelLastChecked can clear them later. Tapping a row with sub-categories
 * toggles its flag. Tapping a leaf row, or picking inside the widget, reports the chosen category
 * and its parent through OnItemClickListener. Data is loaded through setParentCategory.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.CategoryLevel4View;

import java.util.List;

public class CategoryChooseChild2Adapter extends YMBaseAdapter<Category> {
	
	public interface OnItemClickListener {
		void onItemClick(Category child, Category parent);
	}
	
	public static class ViewHolder {
        public TextView tvCategoryName;
        public CategoryLevel4View categoryLevel4View;
    }
	
	/**
	 * Kept so that a tapped leaf row can be reported together with the category it came from.
	 */
	private Category parentCategory;
    private OnItemClickListener itemClickListener;
    private int selectedIndex = -1;    // 当前二级菜单选中的项
    private int selectedLevel3Index = -1;  //当前4级菜单选中的项
    private Category lastLevel2Category;
    private Category lastLevel3Category;
    
    public CategoryChooseChild2Adapter(BaseActivity fragmentActivity) {
        super(fragmentActivity);
    }
    
    /**
     * Clears the remembered level-2 flag, and the level-3 flag only when cancelLevel3 is true. If
     * no level-2 category is remembered, nothing is cleared, even when a level-3 one is.
     */
    public void cancelLastChecked(boolean cancelLevel3) {
    	if (lastLevel2Category != null) {
			lastLevel2Category.isChecked = false;
			if (lastLevel3Category != null && cancelLevel3) {
				lastLevel3Category.isChecked = false;
			}
		}
    }
    
	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_choose_child_3_level, null);
            holder = new ViewHolder();
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.category_title);
            holder.categoryLevel4View = (CategoryLevel4View) convertView.findViewById(R.id.view_category_4_level);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Category item = getItem(position);
        holder.tvCategoryName.setText(item.getName());
        // The colour is set in both branches because a recycled row may still carry the red colour
        // of the row it showed before.
        if (selectedIndex == position) {
        	holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
        	holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        holder.categoryLevel4View.setData(item);
        final ViewHolder currentHolder = holder;
        // The listener is replaced on every bind so that a recycled row acts on the item at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Category> categoryLevel3List = item.getSubCategory();
				if (categoryLevel3List != null && !categoryLevel3List.isEmpty()) {
					// Moving to a different expandable row clears only the old level-2 flag; any
					// level-3 flag is left set.
					if (selectedIndex != position) {
						cancelLastChecked(false);
						selectedIndex = position;
						lastLevel2Category = item;
					}
					
					// The flag becomes the opposite of what is on screen: if the widget is
					// visible, the flag is set to false; if it is hidden, the flag is set to true.
					boolean categoryLevel4Shown = currentHolder.categoryLevel4View.isShown();
					item.isChecked = !categoryLevel4Shown ? true : false;
					notifyDataSetChanged();
				} else {
					// For a leaf row, both previous flags are cleared and the level-3 index goes
					// back to -1, because no deeper pick applies any more.
					selectedIndex = position;
					cancelLastChecked(true);
					lastLevel2Category = item;
					selectedLevel3Index = -1;
					notifyDataSetChanged();
					// Posting to the handler runs the listener on a later pass of the message
					// loop, after this click has returned.
					YmApp.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (itemClickListener != null) {
								itemClickListener.onItemClick(item, parentCategory);
							}
						}
					});
				}
			}
        });
        /*
         * 设置选择4级目录的回调监听器
         */
        holder.categoryLevel4View.setOnCategoryLevel4SelectedListener(new CategoryLevel4View.OnCategoryLevel4SelectedListener() {
			
			@Override
			public void onCategoryLevel4Selected(Category level2Category, Category level3Category, int index) {
				// Both old flags are cleared before the new level-2 and level-3 pair is marked, so
				// only one pair is checked at a time.
				cancelLastChecked(true);
				level2Category.isChecked = true;
				level3Category.isChecked = true;
				
				notifyDataSetChanged();
				
				selectedLevel3Index = index;
				
				if (itemClickListener != null) {
					itemClickListener.onItemClick(level3Category, level2Category);
				}
				
				// Stored so that the next selection can clear this pair through cancelLastChecked.
				lastLevel2Category = level2Category;
				lastLevel3Category = level3Category;
			}
		});
		return convertView;
	}
	
	public void setParentCategory(Category parentCategory) {
		// A null argument is ignored, and the previous parent and list stay as they were.
		if (parentCategory != null) {
			this.parentCategory = parentCategory;
			setData(parentCategory.getSubCategory());
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		this.itemClickListener = l;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getSelectedLevel3Index() {
		return selectedLevel3Index;
	}
	
	/**
	 * The list is redrawn only when the index actually changes.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (this.selectedIndex != selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Lets a caller restore an earlier selection so that a later cancelLastChecked can clear its
	 * flags.
	 */
	public void setLastCategoryLevel2(Category category2) {
		this.lastLevel2Category = category2;
	}
	
	public void setLastCategoryLevel3(Category category3) {
		this.lastLevel3Category = category3;
	}

}
