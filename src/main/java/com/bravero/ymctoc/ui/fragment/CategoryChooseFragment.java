/*
 * Two-pane category picker: the left list shows top-level categories, and the right list, filled
 * through CategoryChooseChild2Adapter, shows the second and third levels of the tapped parent. On
 * creation it requests the user's categories and falls back to the full category list when that
 * request fails or returns nothing, rearranging the tree with flattenCategories before display.
 * Choices made in the right list are remembered in selectedIndexes and reported through
 * OnCategorySelectListener, and the title bar's left button reports a cancel. displaySelected and
 * displaySelectedByCategory redraw a stored or given selection and need categories to be loaded
 * first.
 */
package com.bravero.ymctoc.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CategoryApis;
import com.bravero.ymctoc.net.http.response.CategoryResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.CategoryChooseChild2Adapter;
import com.bravero.ymctoc.ui.adapter.CategoryChooseParentAdapter;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class CategoryChooseFragment extends BaseFragment {

    private BaseActivity activity;

    private ListView parentListView;
    private ListView childListView;
    private CategoryChooseChild2Adapter childAdapter;
    private CategoryChooseParentAdapter parentAdapter;

    /**
     * The top-level tree as shown in the parent list; null until a category request succeeds, and
     * it is the same list object that flattenCategories returned.
     */
    private List<Category> categories;

    private OnCategorySelectListener listener;

    /**
     * Indexes of the chosen parent, second-level and third-level entries, with -1 meaning none;
     * updated only when an item in the right list is tapped.
     */
    private int[] selectedIndexes = new int[]{-1,-1,-1};

    public interface OnCategorySelectListener{

        void onCategorySelect(Category parentCategory, Category childCategory);

        void onCancel();
    }

    /**
     * Looks up the first element of src in obj with indexOf, so a match relies on Category.equals.
     * Example: src [B] and obj [A, B, C] give 1. Null or empty lists give -1.
     */
    private int findMatchIndex(List<Category> src, List<Category> obj){
        int result = -1;
        if(src != null && !src.isEmpty() && obj != null && !obj.isEmpty()){
            Category match = src.get(0);
            result = obj.indexOf(match);
        }
        return result;
    }

    /**
     * Keeps the parent index, so a later displaySelected still opens that parent's children but
     * marks none of them.
     */
    public void resetSelectedIndex(){
        selectedIndexes[1] = -1;
        selectedIndexes[2] = -1;
    }

    public void displaySelectedByCategory(Category category){
        restoreSelection(computeSelectedIndexes(category));
    }

    public void displaySelected(){
        restoreSelection(selectedIndexes);
    }

    /**
     * Works in place and returns src itself. Inside the entry with id "13", the children of its
     * child with id "41" are inserted at the front of the "13" list, and the "41" entry is then
     * removed. Example: 13 → [a, 41 → [x, y], b] becomes 13 → [x, y, a, b]. Without a "41" child
     * that has children, nothing changes.
     */
    private List<Category> flattenCategories(List<Category> src){

        boolean foundFlag = false;

        List<Category> subCategory = null;
        Category rarelyUsed = null;

        for(Category category : src){
            if(category != null && "13".equals(category.getId())){
                subCategory = category.getSubCategory();
                if(subCategory != null && !subCategory.isEmpty()){
                    for(Category c : subCategory){
                        if(c != null && "41".equals(c.getId())){
                            List<Category> subList = c.getSubCategory();
                            if(subList != null && !subList.isEmpty()){
                                // The break right after this insert stops the for-each loop from
                                // carrying on over the list it has just changed.
                                subCategory.addAll(0, subList);
                                rarelyUsed = c;
                                foundFlag = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if(foundFlag){
            if(rarelyUsed != null){
                if(subCategory != null && !subCategory.isEmpty()){
                    // The removal waits until after the loop and goes by equals rather than by
                    // position, because the insert shifted every index.
                    subCategory.remove(rarelyUsed);
                }
            }
        }
        return src;
    }

    private void initViews(View view) {
        activity = (BaseActivity) getActivity();
        initTitleBar(view);
        parentListView = (ListView) view.findViewById(R.id.listCategoryParent);
        parentAdapter = new CategoryChooseParentAdapter(activity);
        parentListView.setAdapter(parentAdapter);

        childListView = (ListView) view.findViewById(R.id.listCategoryChild);
        childAdapter = new CategoryChooseChild2Adapter(activity);
        childAdapter.setOnItemClickListener(new CategoryChooseChild2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Category parent, Category child) {
                // The three indexes are read back from the adapters at the moment of the tap, so a
                // later displaySelected can redraw this choice.
                selectedIndexes[0] = parentAdapter.getSelecteIndex();
                selectedIndexes[1] = childAdapter.getSelectedIndex();
                selectedIndexes[2] = childAdapter.getSelectedLevel3Index();
                if (listener != null) {
                    listener.onCategorySelect(parent, child);
                }
            }
        });
        childListView.setAdapter(childAdapter);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before categories load are ignored. A new parent shows the right pane
                // with no child selected.
                if (categories != null && !categories.isEmpty()) {
                    parentAdapter.setSelectedIndex(position);
                    childListView.setVisibility(View.VISIBLE);
                    Category selectedCategory = categories.get(position);
                    childAdapter.setParentCategory(selectedCategory);
                    childAdapter.setSelectedIndex(-1);
                    childAdapter.cancelLastChecked(false);
                }
            }
        });
    }

    /**
     * Takes {parent, level2, level3}; a parent of -1 does nothing. Checked flags on the shown
     * children are cleared before the chosen second- and third-level entries are marked, so only
     * one path appears checked. categories must already be set, and each index must be in range
     * for the list it points into.
     */
    private void restoreSelection(int[] indexes) {
        if(indexes[0]!=-1){
            parentAdapter.setSelectedIndex(indexes[0]);
            Category cateoryParent = categories.get(indexes[0]);
            childListView.setVisibility(View.VISIBLE);
            childAdapter.setParentCategory(cateoryParent);
            parentListView.smoothScrollToPosition(indexes[0]);

            childAdapter.setSelectedIndex(indexes[1]);

            if(indexes[1]!= -1) {
                childAdapter.setSelectedIndex(indexes[1]);
                childListView.smoothScrollToPosition(indexes[1]);

                clearCheckedState();

                Category categoryChild = (Category) cateoryParent.getSubCategory().get(indexes[1]);
                categoryChild.isChecked = true;

                childAdapter.setLastCategoryLevel2(categoryChild);

                // A third-level index is only applied when the second-level entry has children.
                if (indexes[2] != -1 && categoryChild.getSubCategory() != null) {
                    Category categoryChild2 = (Category) categoryChild.getSubCategory().get(indexes[2]);
                    categoryChild2.isChecked = true;

                    childAdapter.setLastCategoryLevel3(categoryChild2);
                }
            }
        }
    }

    /**
     * Treats category as a selected path: it must equal a top-level entry, its first child names
     * the second level, and that child's first child names the third. Example: if category equals
     * categories[2] and its only child equals entry 5 of that parent's children, with no deeper
     * match, the result is {2, 5, -1}. Returns all -1 when categories is empty or the category is
     * absent.
     */
    private int[] computeSelectedIndexes(Category category) {
        int[] indexes = new int[]{-1, -1, -1};
        if (categories != null && !categories.isEmpty()) {
            indexes[0] = categories.indexOf(category);
            if (indexes[0] != -1) {
                Category cateoryParent = categories.get(indexes[0]);
                List<Category> parentSubs = cateoryParent.getSubCategory();
                List<Category> childSubs = category.getSubCategory();
                indexes[1] = findMatchIndex(childSubs, parentSubs);
                if (indexes[1] != -1) {
                    Category categoryChild = parentSubs.get(indexes[1]);
                    // childSubs is non-empty here, since findMatchIndex only returns an index when
                    // its source list has an element.
                    indexes[2] = findMatchIndex(childSubs.get(0).getSubCategory(), categoryChild.getSubCategory());
                }
            }
        }
        return indexes;
    }

    private void initTitleBar(View view) {
        final YmTitleBar titleBar = (YmTitleBar) view.findViewById(R.id.titlebar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Resets the isChecked flag on every second- and third-level entry the child adapter holds;
     * the parent list is not touched.
     */
    private void clearCheckedState() {
        List<Category> categories = childAdapter.getData();
        if (categories != null && !categories.isEmpty()) {
            for (Category category : categories) {
                category.isChecked = false;
                List<Category> subCategories = category.getSubCategory();
                if (subCategories != null && !subCategories.isEmpty()) {
                    for (Category subCategory : subCategories) {
                        subCategory.isChecked = false;
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_choose, container, false);
        initViews(view);
        loadUserCategories();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setOnCategorySelectListener(OnCategorySelectListener listener){
        this.listener = listener;
    }

    private void loadUserCategories() {
        CategoryApis.getUserCategory(getContext(), new ResponseCallbackImpl(CategoryResult.class) {
            @Override
            public void onSuccess(Object object) {
                onHandleUserCategories((CategoryResult) object);
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                loadAllCategories();
            }

            @Override
            public Object getContextOrFragment() {
                return CategoryChooseFragment.this;
            }
        });
    }

    /**
     * Runs the same rearrangement on a single category so that its children follow the order the
     * picker shows; the category object is changed in place and returned.
     */
    public Category transformData(Category selectedCategory){
        List<Category> list = new ArrayList<>();
        list.add(selectedCategory);
        list = flattenCategories(list);
        return (list != null && !list.isEmpty()) ? list.get(0) : selectedCategory;
    }

    private void onHandleUserCategories(CategoryResult result) {
        if (result != null && result.isSucceeded() && result.getCategoryList() != null && !result.getCategoryList().isEmpty()){

            // The parent adapter gets the rearranged tree; the right pane fills only when a parent
            // is tapped or a selection is restored.
            categories = flattenCategories(result.getCategoryList());

            if (categories != null && !categories.isEmpty()) {
                parentAdapter.setData(categories);
            }
        } else {
            loadAllCategories();
        }
    }

    private void onHandleAllCategories(CategoryResult result) {
        // Unlike the user list, an empty full list is accepted: categories becomes empty and the
        // parent adapter is left as it was.
        if (result != null && result.isSucceeded() && result.getCategoryList() != null) {

            categories = flattenCategories(result.getCategoryList());

            if (categories != null && !categories.isEmpty()) {
                parentAdapter.setData(categories);
            }
        }
    }

    private void loadAllCategories() {
        CategoryApis.getAllCategory(getContext(),1, new ResponseCallbackImpl(CategoryResult.class) {
            @Override
            public void onSuccess(Object o) {
                onHandleAllCategories((CategoryResult) o);
            }

            // A failure of this fallback request is ignored, so the lists keep whatever they
            // showed before.
            @Override
            public void onFailed(Throwable t, int errorNo) {

            }

            @Override
            public Object getContextOrFragment() {
                return CategoryChooseFragment.this;
            }
        });
    }
}
