/*
 * Lets the user pick a brand for a category and hands it back to the caller as the "brand" extra
 * with RESULT_OK. One ListView (historyList) serves two modes, tracked by searchState: 0 shows
 * recent picks from a JSON list kept in ConfigUtils, and 1 shows server suggestions that each text
 * change requests through SearchApis.suggestBrand and suggestCallback. Clearing the text returns
 * to history mode. Picking a suggestion puts it at the front of the history (five entries at most)
 * before finishing. When the server allows it, a first row lets the user create a new brand from
 * the typed text.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.SuggestBrandResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.Utils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BrandSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    /**
     * Preference key under which the history list is stored as JSON; clearSearchHistory removes
     * it.
     */
    public static final String HISTORYPREFERENCE = "com.bravero.ym.ui.activity.BrandSearchActivity.history";

    /**
     * Brands from the latest suggestion response; mode-1 item clicks index into it, so it must be
     * the same list BrandListAdapter shows.
     */
    private ArrayList<Brand> brandList;

    private HistoryAdapter historyAdapter;
    private BrandListAdapter brandListAdapter;

    private TextView cancelButton;
    private TextView clearHistoryView;

    private ImageView clearButton;
    private TextView reloadButton;
    private EditText keywordEdit;
    private ListView historyList;
    private TextView noHistoryTextView;

    /**
     * Recent picks, newest first, capped at five by saveSearchHistory; rebuilt from preferences by
     * loadSearchHistory.
     */
    private ArrayList<Brand> historyBrands;

    private List<Brand> suggestedBrands;
    private Brand selectedBrand;
    /**
     * Mirrors the adapter's flag: when true, row 0 is the create-a-brand row and real brands start
     * at position 1.
     */
    private boolean showBrandBySelf;
    private String showBrandBySelfMsg;

    private LinearLayout searchEmptyLayout;
    private LinearLayout searchErrorLayout;

    private int pageSize = 20;
    private int pageOffset = 0;

    /**
     * Set both by startActivityForResult and by initData from the intent extra; the text watcher
     * skips suggestions while it or its id is null or empty.
     */
    private static Category category;    //品牌列表对应的类目

    /**
     * Decides how list clicks are read; loadSearchHistory sets 0, and suggestCallback sets 1 on a
     * succeeded response or a failure.
     */
    private int searchState = 0; // 0: 显示历史搜索; 1：显示搜索结果

    private Dialog maskDialog;

    /**
     * A category of type BRAND is searched under its parent id; any other type uses its own id.
     * The category must be non-null.
     */
    private String resolveCategoryId(Category category) {
        String categoryId = category.getId();
        if(category.getType() == Category.CategoryType.BRAND) {
            categoryId = category.getParentId();
        }
        return categoryId;
    }

    /**
     * Runs first in onCreate; the category comes from the "category" extra put by
     * startActivityForResult.
     */
    private void initData() {
        brandList = new ArrayList<Brand>();
        category = (Category)getIntent().getSerializableExtra("category");
        brandListAdapter = new BrandListAdapter();
        historyAdapter = new HistoryAdapter();

    }

    /**
     * Shows a full-screen overlay once per app version: if the stored "pub_brand_version" is empty
     * or differs from SysConstant.VERSION_NAME, the dialog opens and the current version is stored
     * at once, so later openings skip it until the version changes. Tapping imgMask dismisses it.
     */
    private void showMaskIfNeeded() {
        String version = ConfigUtils.getString("pub_brand_version");
        if (TextUtils.isEmpty(version) || !version.equals(SysConstant.VERSION_NAME)) {
            maskDialog = new Dialog(this, R.style.myDialogTheme);
            maskDialog.setCanceledOnTouchOutside(false);
            Window window = maskDialog.getWindow();
            // Android requires window features to be requested before content is set, so this
            // comes before show and setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            maskDialog.show();
            Utils.getStatusBarHeight(this);
            maskDialog.setContentView(R.layout.brandmask);
            // Anchoring at top-left and sizing to the stored screen width and height makes the
            // overlay cover the whole screen.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = SysConstant.SCREENWIDTH;
            lp.height = SysConstant.SCREENHEIGHT;
            window.setAttributes(lp);
            maskDialog.findViewById(R.id.imgMask).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    maskDialog.dismiss();
                }
            });
            ConfigUtils.putString("pub_brand_version", SysConstant.VERSION_NAME);
        }
    }

    /**
     * Moves selectedBrand to the front and writes the whole list back as JSON. remove(Object) uses
     * Brand.equals, so an earlier entry is dropped only when equals treats the two as the same
     * brand.
     */
    private void saveSearchHistory() {

        if (historyBrands == null) {
            historyBrands = new ArrayList<Brand>();
        }
        historyBrands.remove(selectedBrand);
        historyBrands.add(0, selectedBrand);
        // Trims from the end down to five; for example, six entries after the insert give index 6,
        // which removes element 5, and then the loop stops at 5.
        for (int index = historyBrands.size(); index > 5; index--) {
            historyBrands.remove(index - 1);
        }

        ConfigUtils.putString(BrandSearchActivity.HISTORYPREFERENCE, new Gson().toJson(historyBrands));

    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.button_search_clear);
        keywordEdit = (EditText) findViewById(R.id.text_search_keyword);
        historyList = (ListView) findViewById(R.id.history_list);
        cancelButton = (TextView)findViewById(R.id.button_cancel);
        searchEmptyLayout = (LinearLayout) findViewById(R.id.search_empty_layout);
        searchErrorLayout = (LinearLayout) findViewById(R.id.search_error_layout);
        reloadButton = (TextView)findViewById(R.id.search_reload_button);
        noHistoryTextView = (TextView)findViewById(R.id.no_history_textview);
        clearHistoryView = (TextView)findViewById(R.id.clear_history);
        clearHistoryView.setClickable(true);
        keywordEdit.requestFocus();
    }

    /**
     * Clicks and the editor action go to this activity's own handlers; the text watcher and the
     * item listener below drive the two list modes.
     */
    private void setListeners() {
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(this);
        reloadButton.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text requests suggestions for the whole current text; the answer
                // arrives in suggestCallback. setText calls from the click handlers also pass
                // through here.
                if (s.length() > 0) {
                    // Keeps the caret at the end, including after text is set from code.
                    keywordEdit.setSelection(s.length());
                    if (category == null || TextUtils.isEmpty(category.id)) {
                        return;
                    }
                    String categoryId = resolveCategoryId(category);
                    SearchApis.suggestBrand(s.toString(), categoryId, suggestCallback);

                } else {

                    // Empty text drops the suggestions and switches the list back to history mode.
                    brandList.clear();
                    brandListAdapter.setBrands(brandList);
                    brandListAdapter.notifyDataSetChanged();
                    loadSearchHistory();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The same item listener serves both adapters, so the row meaning depends on which
                // mode is showing.
                if(searchState == 0) {
                    // Row 0 is the header inflated by HistoryAdapter, so history brands sit at
                    // position - 1.
                    if (position > 0) {
                        selectedBrand = historyBrands.get(position - 1);

                        String categoryId = resolveCategoryId(category);
                        // Checks the chosen history brand against current suggestions for the
                        // category before returning it, using its own callback instead of
                        // suggestCallback.
                        SearchApis.suggestBrand(historyBrands.get(position - 1).name, categoryId, new ResponseCallbackImpl(SuggestBrandResult.class) {
                            @Override
                            public Object getContextOrFragment() {
                                return BrandSearchActivity.this;
                            }

                            @Override
                            public void onSuccess(Object response) {
                                SuggestBrandResult result = (SuggestBrandResult) response;
                                handleSuggestResult(result);
                            }

                            private void handleSuggestResult(SuggestBrandResult result) {
                                if (result.isSucceeded()) {
                                    if (result.brandList != null) {
                                        suggestedBrands = result.brandList;
                                        if (suggestedBrands != null) {
                                            // When the server does not offer a self-made brand, a
                                            // new Brand with the history entry's name and id is
                                            // returned and the screen finishes; the history is not
                                            // rewritten on this path.
                                            if (!result.isShowBrandBySelf) {
                                                // 有合适的品牌选择返回结果
                                                selectedBrand = new Brand();
                                                selectedBrand.name = historyBrands.get(position - 1).name;
                                                selectedBrand.id = historyBrands.get(position - 1).id;
                                                Intent intent = new Intent();
                                                intent.putExtra("brand", selectedBrand);
                                                setResult(RESULT_OK, intent);

                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);

                                                BrandSearchActivity.this.finish();
                                            } else {
                                                // 把品牌名称填充到品牌输入框
                                                keywordEdit.setText(selectedBrand.name);
                                            }
                                        }
                                    } else {
                                        // 把品牌名称填充到品牌输入框
                                        keywordEdit.setText(selectedBrand.name);
                                    }
                                }

                            }

                            // On a failed request the name is also put into the box, leading to
                            // the same suggestion search.
                            @Override
                            public void onFailed(Throwable t, int errorNo) {
                                // 把品牌名称填充到品牌输入框
                                keywordEdit.setText(selectedBrand.name);
                            }

                        });
                    }
                }else {
                    // The create row returns a Brand carrying only the trimmed typed name, with no
                    // id set, and it is not saved to the history.
                    if(position == 0 && showBrandBySelf) { // 自建品牌
                        selectedBrand = new Brand();
                        selectedBrand.name = keywordEdit.getText().toString().trim();
                        Intent intent = new Intent();
                        intent.putExtra("brand", selectedBrand);
                        setResult(RESULT_OK, intent);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);

                        BrandSearchActivity.this.finish();
                    }else {
                        // Shifts past the create row; for example, with showBrandBySelf true,
                        // position 3 maps to brandList index 2.
                        int index = showBrandBySelf ? position - 1 : position;
                        selectedBrand = brandList.get(index);

                        // 把品牌名称填充到品牌输入框
                        keywordEdit.setText(selectedBrand.name);

                        // Only a brand picked from the suggestions is written to the history.
                        saveSearchHistory();
                        Intent intent = new Intent();
                        intent.putExtra("brand", selectedBrand);
                        setResult(RESULT_OK, intent);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);

                        BrandSearchActivity.this.finish();
                    }
                }

            }
        });
    }

    /**
     * Shared by every text change. On a succeeded response it switches to mode 1 and puts
     * BrandListAdapter on the list; a response that is not succeeded changes nothing on screen.
     */
    ResponseCallbackImpl<SuggestBrandResult> suggestCallback = new ResponseCallbackImpl(SuggestBrandResult.class) {
        @Override
        public Object getContextOrFragment() {
            return BrandSearchActivity.this;
        }

        @Override
        public void onSuccess(Object response) {
            SuggestBrandResult result = (SuggestBrandResult) response;
            handleSuggestResult(result);
        }

        private void handleSuggestResult(SuggestBrandResult result) {
            if (result.isSucceeded()) {
                searchState = 1;
                noHistoryTextView.setVisibility(View.GONE);
                clearHistoryView.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                // Keeps brandList as the response's own list so clicks index the same data the
                // adapter draws.
                if(result.brandList != null){
                    searchEmptyLayout.setVisibility(View.GONE);
                    searchErrorLayout.setVisibility(View.GONE);
                    brandList = result.brandList;
                    brandListAdapter.setBrands(result.brandList);
                    brandListAdapter.setShowBrandBySelf(result.isShowBrandBySelf);
                    showBrandBySelf = result.isShowBrandBySelf;
                    showBrandBySelfMsg = result.showBrandBySelfMsg;
                    historyList.setAdapter(brandListAdapter);
                    brandListAdapter.notifyDataSetChanged();

                } else { // 空列表 显示自建品牌
                    brandList = new ArrayList<Brand>();
                    searchEmptyLayout.setVisibility(View.GONE);
                    searchErrorLayout.setVisibility(View.GONE);

                    brandListAdapter.setBrands(brandList);
                    if(!TextUtils.isEmpty(result.showBrandBySelfMsg)) {
                        showBrandBySelfMsg = result.showBrandBySelfMsg;
                    }else {
                        showBrandBySelfMsg = "自建品牌商品,需审核后上架";
                    }
                    showBrandBySelf = result.isShowBrandBySelf;
                    brandListAdapter.setShowBrandBySelf(result.isShowBrandBySelf);
                    historyList.setAdapter(brandListAdapter);
                    brandListAdapter.notifyDataSetChanged();

                }
            }

        }


        @Override
        public void onFailed(Throwable t, int errorNo) {
            searchState = 1;
            brandList = new ArrayList<Brand>();
            searchEmptyLayout.setVisibility(View.GONE);
            searchErrorLayout.setVisibility(View.GONE);

            brandListAdapter.setBrands(brandList);
            brandListAdapter.setShowBrandBySelf(true);
            showBrandBySelf = true;
            showBrandBySelfMsg ="自建品牌商品,需审核后上架";
            historyList.setAdapter(brandListAdapter);
            brandListAdapter.notifyDataSetChanged();

        }

    };

    /**
     * Switches to mode 0 and reloads the history from preferences. Gson returns null for the empty
     * default string, which is handled like an empty list.
     */
    private void loadSearchHistory() {

        searchState = 0;
        searchEmptyLayout.setVisibility(View.GONE);
        searchErrorLayout.setVisibility(View.GONE);
        String json = ConfigUtils.getString(BrandSearchActivity.HISTORYPREFERENCE, "");
        Type typeBrands = new TypeToken<ArrayList<Brand>>() {
        }.getType();

        historyBrands = new Gson().fromJson(json, typeBrands);
        // With no history, only the prompt text shows and the clear link is hidden; the list's
        // adapter is not changed on this path.
        if (historyBrands == null || historyBrands.isEmpty()) {
            historyBrands = new ArrayList<Brand>();
            noHistoryTextView.setVisibility(View.VISIBLE);
            noHistoryTextView.setText("请输入品牌名称");
            clearHistoryView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            noHistoryTextView.setVisibility(View.GONE);
            if(historyBrands.size() > 0) {
                clearHistoryView.setVisibility(View.VISIBLE);
            }
            historyAdapter.setBrands(historyBrands);
            historyList.setVisibility(View.VISIBLE);
            historyList.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Entry point for callers: the chosen brand comes back in the caller's onActivityResult under
     * requestCode.
     */
    public static void startActivityForResult(Activity sourceActivity, Category category, int requestCode) {
        BrandSearchActivity.category = category;  //打开品牌搜索页面时传入的类目
        Intent intent = new Intent(sourceActivity, BrandSearchActivity.class);
        intent.putExtra("category", category);
        sourceActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Draws one header row followed by one row per history brand, so getCount is size + 1.
     * setBrands must run before the list calls getCount, which loadSearchHistory does before
     * setAdapter.
     */
    private class HistoryAdapter extends BaseAdapter {
        private ArrayList<Brand> historyBrands;

        public void setBrands(ArrayList<Brand> brands) {
            this.historyBrands = brands;
        }


        @Override
        public int getCount() {
            return historyBrands.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new view is inflated for every call; both layouts have a LinearLayout root whose first
         * child is the text view. Brand rows also carry their Brand as the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView keywordTextView;
            if (position == 0) {
                convertView = LayoutInflater.from(BrandSearchActivity.this).inflate(
                        R.layout.brand_history_item_header, parent, false);

            } else if (position < historyBrands.size() + 1) {
                convertView = LayoutInflater.from(BrandSearchActivity.this).inflate(
                        R.layout.brand_history_item_keyword, parent, false);

            }
            if (position == 0) {
                keywordTextView = (TextView) ((LinearLayout) convertView).getChildAt(0);

            } else {

                keywordTextView = (TextView) ((LinearLayout) convertView).getChildAt(0);
                Brand brand = historyBrands.get(position - 1);

                if (brand != null) {
                    keywordTextView.setText(brand.name);
                    keywordTextView.setTag(brand);
                }
            }

            return convertView;
        }

    }
    /**
     * Caches the name view of a recycled BrandListAdapter row.
     */
    class ViewHolder{
        TextView nameView;
    }

    /**
     * Rows are the suggested brands, preceded by the create row when showBrandBySelf is set.
     */
    class BrandListAdapter extends BaseAdapter {
        private ArrayList<Brand> brands;
        private boolean showBrandBySelf;

        public void setBrands(ArrayList<Brand> brands) {
            this.brands = brands;
        }

        public void setShowBrandBySelf(boolean showBrandBySelf) {
            this.showBrandBySelf = showBrandBySelf;
        }

        @Override
        public int getCount() {
            // For example, with showBrandBySelf true, three brands give 4 rows and a null or empty
            // list gives 1 (the create row alone); with it false, a null list gives 0.
            return showBrandBySelf ? ((brands == null || brands.size() <= 0) ? 1: brands.size() + 1) : ((brands == null) ? 0: brands.size());
        }

        @Override
        public Object getItem(int position) {
            return showBrandBySelf ? (position == 0 ? null : brands.get(position - 1)) : (brands.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BrandSearchActivity.this).inflate(R.layout.brand_item, null);
                holder.nameView = (TextView)convertView.findViewById(R.id.brand_item_name);
                convertView.setTag(holder);

            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Row 0 reads the keyword text each time it is drawn and hides itself while the text
            // is blank. Since rows are recycled, brand rows clear the drawable and padding the
            // create row set.
            if(showBrandBySelf) {
                if (position == 0) {
                    String newBrandName = keywordEdit.getText().toString().trim();
                    holder.nameView.setText("自建品牌"+":"+newBrandName);
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_new_brand, 0, 0, 0);
                    holder.nameView.setCompoundDrawablePadding(12);
                    if(TextUtils.isEmpty(newBrandName)) {
                        holder.nameView.setVisibility(View.GONE);
                    }else{
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.nameView.setText(brands.get(position - 1).name);
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.nameView.setCompoundDrawablePadding(0);
                }
            } else {
                holder.nameView.setText(brands.get(position).name);
            }

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_clear:
                keywordEdit.setText("");
                loadSearchHistory();
                break;
            case R.id.button_cancel:
                // Hides the keyboard and finishes without setting a result, so the caller sees
                // Android's default RESULT_CANCELED.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                finish();
                break;
            case R.id.clear_history:
                //清空历史搜索
                clearSearchHistory();
                break;
            default:
                break;

        }
    }



    /**
     * initData, initViews and setListeners must run in this order before loadSearchHistory, since
     * each step uses fields the earlier ones set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_search);
        initData();
        initViews();
        setListeners();
        loadSearchHistory();
        showMaskIfNeeded();
    }



    /**
     * Removes the stored key and empties the in-memory list; historyBrands is non-null here once
     * loadSearchHistory has run in onCreate. The prompt stays hidden until the next reload.
     */
    public void clearSearchHistory(){
        ConfigUtils.remove(HISTORYPREFERENCE);
        searchEmptyLayout.setVisibility(View.GONE);
        searchErrorLayout.setVisibility(View.GONE);
        noHistoryTextView.setVisibility(View.GONE);
        historyBrands.clear();
        historyAdapter.notifyDataSetChanged();

        clearHistoryView.setVisibility(View.GONE);
    }

    /**
     * The keyboard action does not search: it only shows a toast asking the user to pick from the
     * list, and returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        v.getText().toString().trim();
        YmToastUtils.showToast(this, getString(R.string.toast_brand_search_require_select));
        return true;
    }


}
