package com.bravero.ymctoc.ui.activity;

/**
 * Publishing a text topic (words and up to 8 pictures) instead of a product topic: the topic form
 * opened without extras, which PublicTopicActivity takes as a text topic with no preset tag.
 */
public class TextActivity extends PublicTopicActivity {
}
