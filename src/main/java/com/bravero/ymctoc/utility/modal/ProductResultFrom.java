/*
 * Gives each search source its own behaviour on the product result screen: which ad position heads
 * the list, whether it counts as a keyword search, and whether the brand filter is cleared. Each
 * constant prints as its SEARCH_FROM value, and a static map keyed by that text lets fromString
 * find the constant again. getTabHeaders loads the filter tab titles from resources and then
 * rewrites the first two from the chosen district and category.
 */
package com.bravero.ymctoc.utility.modal;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.model.AdPosition.AdPositionCode;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ProductResultFrom {

	// 城市特色标签列表
	CITY_TAG(Search.SEARCH_FROM.TAG) {
		@Override
		public AdPositionCode getAdPositionCode(SearchKeyword keyword) {
			return AdPositionCode.CATEGORY_TAG_LIST_HEADER;
		}
	},
	HOME_TAG(Search.SEARCH_FROM.HOME_TAG) {
		@Override
		public AdPositionCode getAdPositionCode(SearchKeyword keyword) {
			return AdPositionCode.CATEGORY_TAG_LIST_HEADER;
		}
	},
	NEARBY_SEARCH(Search.SEARCH_FROM.NEARBY_SEARCH) {
		@Override
		public boolean isSearch() {
			return true;
		}
	},
	HOME_SEARCH(Search.SEARCH_FROM.HOME_SEARCH) {
		@Override
		public boolean isSearch() {
			return true;
		}
	},
	BRAND(Search.SEARCH_FROM.BRAND) {
		@Override
		public boolean isClearBrand() {
			return false;
		}
	},
	NEARBY_HOME(Search.SEARCH_FROM.NEARBY_HOME),
	CATEGORY(Search.SEARCH_FROM.CATEGORY) {
		@Override
		public AdPositionCode getAdPositionCode(SearchKeyword keyword) {
			return AdPositionCode.CATEGORY_LIST_HEADER;
		}
	},
	HOME_LAYER(Search.SEARCH_FROM.HOME_LAYER) {
		@Override
		public AdPositionCode getAdPositionCode(SearchKeyword keyword) {
			return AdPositionCode.CATEGORY_TAG_LIST_HEADER;
		}
	},
	DISCOUNT(Search.SEARCH_FROM.DISCOUNT) {
		@Override
		public AdPositionCode getAdPositionCode(SearchKeyword keyword) {
			return AdPositionCode.CATEGORY_TAG_LIST_HEADER;
		}
	};

	/**
	 * Keyed by toString, which is the SEARCH_FROM text; if two constants shared a text, only the
	 * one declared later would stay in the map.
	 */
	private static final Map<String, ProductResultFrom> mapEnum = new HashMap<String, ProductResultFrom>();

	static {
		for (ProductResultFrom pageEnum : ProductResultFrom.values()) {
			mapEnum.put(pageEnum.toString(), pageEnum);
		}
	}

	public static ProductResultFrom fromString(String sfrom) {
		// Null falls back to HOME_SEARCH, but an unknown string returns null rather than a
		// default.
		return sfrom == null ? HOME_SEARCH : mapEnum.get(sfrom);
	}

	/**
	 * Each constant passes its own value to the constructor, so this initial value is always
	 * replaced.
	 */
	private Search.SEARCH_FROM searchFrom = Search.SEARCH_FROM.HOME_SEARCH;

	private ProductResultFrom(Search.SEARCH_FROM searchFrom) {
		this.searchFrom = searchFrom;
	}
	
	@Override
	public String toString() {
		return searchFrom.toString();
	}

	/**
	 * Only BRAND overrides this to return false.
	 */
	public boolean isClearBrand() {
		return true;
	}
	
	/**
	 * Only NEARBY_SEARCH and HOME_SEARCH override this to return true.
	 */
	public boolean isSearch() {
		return false;
	}
	
	/**
	 * 改变商品区域搜索结果列表头部筛选
	 * @param titleList
	 * @param filterOptions
	 */
	public void changeAreaHeadName(List<String> titleList, FilterOptions filterOptions) {
		// Without a named district the titles stay unchanged; otherwise index 0 is replaced by 全
		// plus the district name, so the list needs at least one entry.
		if(filterOptions.getDistrict()==null||TextUtils.isEmpty(filterOptions.getDistrict().getName())){
			return;
		} else {
			titleList.remove(0);
			titleList.add(0, "全"+filterOptions.getDistrict().getName());
		}	
	}
	/**
	 * 改变商品分类搜索结果列表头部筛选
	 * @param titleList
	 * @param filterOptions
	 */
	public void changeCategoryHeadName(List<String> titleList, FilterOptions filterOptions) {
		Category category = filterOptions.getCategory();
		if(category == null||TextUtils.isEmpty(category.getName())){
			return;
		} else {
			// Index 1 is replaced, so the list needs at least two entries.
			titleList.remove(1);
			String name = category.getName();
			// A top-level category (no parent id, or a parent id equal to its own id) shows as 全部
			// plus a name. For example, id 5 with parent id 5 and parent name Food gives 全部Food,
			// and the own name is used when the parent name is empty. A child category shows its
			// plain name.
			if (!TextUtils.isEmpty(category.getParentId())&&category.getParentId().equals(category.getId())) {
				if (!TextUtils.isEmpty(category.getParentName())) {
					name = "全部"+category.getParentName();
				} else {
					name = "全部"+category.getName();
				}
			} else if (TextUtils.isEmpty(category.getParentId())) {
				name = "全部"+category.getName();
			}
			titleList.add(1, name);
		}	
	}
	public String getTitle(SearchKeyword searchKeyword) {
		// Returns an empty string when there is no keyword or no label.
		return searchKeyword != null && searchKeyword.getLabel() != null ? searchKeyword.getLabel().getLabelName() : "";
	}
	public String getSearchText(SearchKeyword searchKeyword) {
		return searchKeyword != null && !TextUtils.isEmpty(searchKeyword.getKeyword()) ? searchKeyword.getKeyword() : "";
	}
	
	/**
	 * 搜索结果列表头
	 * @param context
	 * @param filterOptions
	 * @return
	 */
	public List<String> getTabHeaders(Context context,FilterOptions filterOptions){
		List<String> resultList = null;
		resultList = new ArrayList<String>(Arrays.asList(context.getResources()
				.getStringArray(R.array.filter_type)));
		// Area runs before category, and each edits only its own index, so the order does not
		// change the result.
		changeAreaHeadName(resultList, filterOptions);
		changeCategoryHeadName(resultList, filterOptions);
		return resultList;
	}

	/**
	 * 获取广告位置
	 * @return
	 */
	public AdPositionCode getAdPositionCode(SearchKeyword searchKeyword) {
		// Null means no header ad position. Only CITY_TAG, HOME_TAG, CATEGORY, HOME_LAYER and
		// DISCOUNT override this.
		return null;
	}
}
