/*
 * Two-level category picker: construction fetches all categories through CategoryApis, puts a
 * name-only "全部分类" entry in front and fills the parent column. A parent click with sub-categories
 * opens the child column; a parent without them, or any child click, commits the indexes and
 * reports that Category to OnCategoryClickListener. To preselect, call setCheckedCategory and then
 * checkedCategory, which runs locateCategory over the loaded parent list; the same locating also
 * runs when the fetch completes. Locating starts from the target category's parent id.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CategoryApis;
import com.bravero.ymctoc.net.http.response.CategoryResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.DropDownCategoryAdapter;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 *
 * 自定义控件必须强制关联一个Activity，因为adapter的初始化需要传递一个Activity作为参数
 */
public class LqDropDownCategoryView extends LinearLayout implements AdapterView.OnItemClickListener{

    private DropDownCategoryAdapter parentAdapter;
    private DropDownCategoryAdapter childAdapter;

    private ListView parentList;
    private ListView childList;

    private int checkedParentIndex = -1;
    private int checkedChildIndex = -1;

    private BaseActivity activity;

    /**
     * Category to locate, set by setCheckedCategory and cleared by resetChecked or by a failed
     * locate.
     */
    private Category checkedCategory;

    private OnCategoryClickListener categoryClickListener;
    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    public LqDropDownCategoryView(Context context) {
        super(context);
        initView();
    }

    public LqDropDownCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LqDropDownCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Any Context that is not a BaseActivity fails here with ClassCastException.
        activity = (BaseActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.view_drop_down_category, this);
        findViews();
        setupAdapters();
    }

    /**
     * 根据分类Id，定位选中的位置
     *
     * @param categories 分类列表数据
     */
    private void locateCategory(List<Category> categories){
        // The do/while(false) works as a breakable block: a missing checkedCategory or list breaks
        // out to hide the child column and reset everything, including checkedCategory.
        // checkedParentIndex is not cleared before the scan, so when no parent id matches it keeps
        // its earlier value, and if that is -1 the method returns with the view unchanged.
        // Example: a category with parent id P whose parent sits at index 3 marks row 3, loads
        // that parent's children and marks the child with the same id.
        do{
            if(null == checkedCategory || null == categories){
                break;
            }
            for(int i = 0; i < categories.size(); i++){
                Category category = categories.get(i);
                if(!TextUtils.isEmpty(checkedCategory.getParentId())
                        && checkedCategory.getParentId().equals(category.getId())){
                    checkedParentIndex = i;
                    break;
                }
            }
            if(checkedParentIndex != -1){
                // 父分类选项选中，listView同步滑动
                parentAdapter.setCheckItem(checkedParentIndex);
                parentList.setSelection(checkedParentIndex);
            }else{
                return;
            }

            // 子分类
            Category parentCategory = (Category) parentAdapter.getItem(checkedParentIndex);
            List<Category> childCategories = parentCategory.subCategory;
            if(null != childCategories && !childCategories.isEmpty()){
                childAdapter.setData(childCategories);
                checkedChildIndex = -1;
                for(int i = 0; i < childCategories.size(); i++){
                    Category category = childCategories.get(i);
                    // checkedCategory.getId() must be non-null here. A child with no match leaves
                    // checkedChildIndex at -1.
                    if(checkedCategory.getId().equals(category.getId())){
                        checkedChildIndex = i;
                        break;
                    }
                }
                if(checkedChildIndex != -1){
                    childAdapter.setCheckItem(checkedChildIndex);
                    // The child column is made visible only when a child matched; otherwise it
                    // keeps its earlier visibility.
                    childList.setVisibility(VISIBLE);
                    childList.setSelection(checkedChildIndex);
                }
            }else{
                // 父类分类没有子分类
                childList.setVisibility(GONE);
            }
            return;
        }while (false);

        childList.setVisibility(GONE);
        resetChecked();
    }

    private void findViews(){
        parentList = (ListView) findViewById(R.id.list_category_parent);
        childList = (ListView) findViewById(R.id.list_category_child);
        parentList.setOnItemClickListener(this);
        childList.setOnItemClickListener(this);
    }

    private void setupAdapters(){
        // true builds the parent-column adapter, false the child-column adapter.
        parentAdapter = new DropDownCategoryAdapter(activity, true);
        childAdapter = new DropDownCategoryAdapter(activity, false);

        parentList.setAdapter(parentAdapter);
        childList.setAdapter(childAdapter);
        loadCategories();
    }

    private void loadCategories(){
        CategoryApis.getAllCategory(getContext(), 0, new ResponseCallbackImpl(CategoryResult.class) {
            // Runs after the asynchronous fetch, so a category set through setCheckedCategory
            // before the fetch completes is located here.
            public void handleCategoryResult(CategoryResult categoryResult) {
                if (categoryResult != null && categoryResult.isSucceeded()) {
                    ArrayList<Category> categories = categoryResult.getCategoryList();
                    // 设置全部分类
                    Category category = new Category();
                    category.setName("全部分类");

                    // Changes the result's own list, so position 0 is the placeholder and real
                    // categories start at position 1.
                    categories.add(0, category);
                    parentAdapter.setData(categories);

                    locateCategory(categories);
                }
            }

            @Override
            public void onSuccess(Object responseObject) {
                handleCategoryResult((CategoryResult) responseObject);
            }

            @Override
            public void onFailed(Throwable throwable, int errorCode) {

            }

            @Override
            public Object getContextOrFragment() {
                return LqDropDownCategoryView.this.getContext();
            }
        });
    }

    /**
     * 选中点击的分类
     */
    public void checkedCategory () {
        List<Category> list = parentAdapter.getData();
        locateCategory(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.list_category_parent:
                ArrayList<Category> subCategory =
                        ((Category) parentAdapter.getItem(position)).subCategory;
                // A parent with children is only marked here; its index is committed when a child
                // is picked.
                parentAdapter.setCheckItem(position);
                if(null != subCategory && !subCategory.isEmpty()){
                    childAdapter.setData(((Category) parentAdapter.getItem(position)).subCategory);
                    childAdapter.setCheckItem(-1);
                    childList.setVisibility(VISIBLE);
                }else{
                    // A parent without children commits its index but leaves checkedChildIndex as
                    // it was.
                    checkedParentIndex = position;
                    // 没有子分类
                    if(null != categoryClickListener){
                        categoryClickListener.onCategoryClick(
                                (Category)parentAdapter.getItem(position));
                    }
                }
                break;
            case R.id.list_category_child:
                childAdapter.setCheckItem(position);
                // The parent index comes from the mark set by the preceding parent click.
                checkedParentIndex = parentAdapter.getCheckItem();
                checkedChildIndex = position;
                // 有子分类
                if(null != categoryClickListener){
                    categoryClickListener.onCategoryClick((Category) childAdapter.getItem(position));
                }
                break;
        }
    }

    /**
     * Clears both indexes, the target category and both adapter marks; the child column's data and
     * visibility stay.
     */
    public void resetChecked(){
        checkedParentIndex = -1;
        checkedChildIndex = -1;
        checkedCategory = null;

        parentAdapter.setCheckItem(-1);
        childAdapter.setCheckItem(-1);
    }

    /**
     * 外部设置需要选择的分类
     * @param category 分类
     */
    public void setCheckedCategory(Category category) {
        this.checkedCategory = category;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener){
        this.categoryClickListener = listener;
    }
}
