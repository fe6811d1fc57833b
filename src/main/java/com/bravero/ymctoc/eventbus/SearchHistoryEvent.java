package com.bravero.ymctoc.eventbus;

/**
 * Tells the search page that the search history changed.
 */
public class SearchHistoryEvent {
}
