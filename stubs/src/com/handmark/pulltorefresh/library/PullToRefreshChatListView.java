/* Replacement for the PullToRefresh package's chat list: pull-to-refresh around a ChatListView with one header row. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshChatListView extends PullToRefreshBase<ChatListView> {

	public PullToRefreshChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ChatListView createRefreshableView(Context context, AttributeSet attrs) {
		ChatListView list = new ChatListView(context, attrs);
		addHeaderRow(list);
		return list;
	}
}
