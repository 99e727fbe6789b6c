/*
 * Stand-in for the Hyphenate chat SDK's EMCursorResult: one page of a list and the cursor of the
 * next page.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {

	private final List<T> mData;
	private final String mCursor;

	EMCursorResult(List<T> data, String cursor) {
		mData = data;
		mCursor = cursor;
	}

	public String getCursor() {
		return mCursor;
	}

	public List<T> getData() {
		return mData;
	}
}
