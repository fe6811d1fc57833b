package com.bravero.ymctoc.ui.widget;

/**
 * Callback taking no arguments, so it carries no topic or result.
 */
public interface TopicListItemView$AddFavorityCallbackTopicListItemView {
	
	
	/** 添加赞的回调*/
	void addFavcalBack();
}
