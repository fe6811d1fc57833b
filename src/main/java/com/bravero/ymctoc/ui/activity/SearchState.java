/*
 * The views of the topic search screen that can be shown, one at a time.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * What the topic search screen shows: the history, its empty hint, the results, the no-result
 * hint or the error view.
 */
enum SearchState {
    SEARCH_HISTORY, SEARCH_HISTORY_EMPTY, SEARCH_RESULT, SEARCH_RESULT_EMPTY, ERROR
}
