/*
 * Checks the category tab of the main screen, which is opened by clicking the second tab. The
 * parent list and the grid of child categories fill from the server. Choosing a parent swaps the
 * children and hides the hot label. Tapping a child starts ProductResultActivity with a category
 * filter, and the result screen built from that intent must list only that sub category's product.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Test
    public void theCategoryTabListsCategoriesAndOpensASubCategorysProducts() {
        TestSupport.server();
        String seller = Catalog.seller("13810010007");
        // The two products sit in different sub categories, so the results must show one and not
        // the other.
        Catalog.product(seller, "帆布双肩包", 59, "箱包", "深圳", 22.54, 114.06);
        Catalog.product(seller, "折叠自行车", 420, "家具", "深圳", 22.54, 114.06);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(R.id.ll_tab_view)).getChildAt(1).performClick();

        final ListView parents = (ListView) main.findViewById(R.id.listCategoryParent);
        final View children = main.findViewById(R.id.category_child_view);
        // Before a parent is chosen, the grid shows the hot categories under a visible label, and
        // "手机" appearing shows they have loaded.
        TestSupport.waitFor("the categories", () -> Catalog.texts(children).contains("手机"));
        assertEquals("[手机数码, 电脑办公, 服饰鞋包, 家居生活]", Catalog.rows(parents).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_hot_label).getVisibility());

        // Position 2 is the third parent, "服饰鞋包" in the list above, whose children include "箱包".
        parents.performItemClick(null, 2, 2);
        TestSupport.waitFor("the sub categories", () -> Catalog.texts(children).contains("箱包"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_hot_label).getVisibility());
        for (View item : childrenNamed(children, "箱包")) {
            item.performClick();
        }
        // getNextStartedActivity reads the first screen started by the clicks above.
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(Search.SEARCH_FROM.CATEGORY, results.getSerializableExtra("search_from"));
        assertEquals("箱包", ((FilterOptions) results.getSerializableExtra("filter_option")).getCategory().getName());

        final ProductResultActivity resultScreen = Robolectric.buildActivity(ProductResultActivity.class, results).setup().get();
        TestSupport.waitFor("the sub category's products", () -> Catalog.resultTitles(resultScreen).contains("帆布双肩包"));
        List<String> titles = Catalog.resultTitles(resultScreen);
        assertTrue(titles.toString(), !titles.contains("折叠自行车"));
        assertTrue(Catalog.texts(resultScreen.findViewById(R.id.dropDownMenu)).contains("箱包"));
    }

    /** The clickable grid cells of the view whose texts hold the name. */
    private static List<View> childrenNamed(View grid, String name) {
        // Walks two levels: each child of the grid is a row, and each child of a row is a cell. A
        // cell counts when any text under it contains the name, so a longer name that holds it
        // also matches. A grid child that is not a ViewGroup makes the cast throw.
        List<View> out = new java.util.ArrayList<>();
        android.view.ViewGroup rows = (android.view.ViewGroup) grid;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (Catalog.texts(row.getChildAt(j)).contains(name)) {
                    out.add(row.getChildAt(j));
                }
            }
        }
        return out;
    }
}
