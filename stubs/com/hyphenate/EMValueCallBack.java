/*
 * Stand-in for the Hyphenate chat SDK's EMValueCallBack: the result of a call that answers with a
 * value, such as joining a chat room.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
