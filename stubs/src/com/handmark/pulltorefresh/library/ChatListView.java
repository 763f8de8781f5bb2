/* Replacement for the chat list of the PullToRefresh package: a plain ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListView extends ListView {

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
