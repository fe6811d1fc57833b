/*
 * Checks the home search screen. Hot words load, typing shows suggestions drawn from the catalog,
 * and the search button starts the result screen with the keyword. After the search screen comes
 * back to the front, the word appears in its history. A blank keyword is refused with a toast and
 * is neither searched nor remembered.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.model.Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Builds the search screen with HOME_SEARCH as its source and returns the controller, so a
     * test can drive the lifecycle later.
     */
    private ActivityController<SearchActivity> open() {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_from", Search.SEARCH_FROM.HOME_SEARCH);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    @Test
    public void searchShowsHotWordsAndSuggestionsThenResultsAndRemembersTheWord() {
        String seller = Catalog.seller("13810010004");
        // One product whose title holds the typed word, so the suggestions and the results both
        // have something to show.
        Catalog.product(seller, "胶片相机 经典款", 680, "相机", "杭州", 30.27, 120.15);
        ActivityController<SearchActivity> screen = open();
        SearchActivity activity = screen.get();
        final View hotWords = activity.findViewById(R.id.key_hot_search);
        TestSupport.waitFor("the hot words", () -> Catalog.texts(hotWords).contains("手机"));

        EditText box = (EditText) activity.findViewById(R.id.text_search_keyword);
        box.setText("胶片");
        final ListView suggestions = (ListView) activity.findViewById(R.id.keylist);
        // The wait needs more than one row because the row at position 1 is checked; getView is
        // called on the adapter directly rather than reading laid-out rows.
        TestSupport.waitFor("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE
                && suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 1);
        View echo = suggestions.getAdapter().getView(1, null, suggestions);
        assertEquals("胶片相机 经典款", Catalog.texts(echo).get(0));

        activity.findViewById(R.id.button_search).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("胶片", ((SearchKeyword) results.getSerializableExtra("search_key_word")).getKeyword());

        final ProductResultActivity resultScreen = Robolectric.buildActivity(ProductResultActivity.class, results).setup().get();
        TestSupport.waitFor("the results", () -> Catalog.resultTitles(resultScreen).contains("胶片相机 经典款"));
        // The history is checked only after the screen has gone through stop, restart and resume,
        // as when the user comes back from the results.
        screen.pause().stop().restart().start().resume();
        final View history = activity.findViewById(R.id.keyayout);
        TestSupport.waitFor("the history", () -> Catalog.texts(history).contains("胶片"));
    }

    @Test
    public void aBlankKeywordIsNotSearched() {
        SearchActivity activity = open().get();
        ((EditText) activity.findViewById(R.id.text_search_keyword)).setText("   ");
        activity.findViewById(R.id.button_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // No screen is started and, as the next line checks, nothing is added to the history.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Catalog.texts(activity.findViewById(R.id.keyayout)).isEmpty());
    }
}
