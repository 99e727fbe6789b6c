/*
 * Stand-in for the Hyphenate chat SDK's EMCallBack: the result of a login, logout or message send.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	default void onProgress(int progress, String status) {
	}
}
