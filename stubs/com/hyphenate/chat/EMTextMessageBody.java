/*
 * Stand-in for the Hyphenate chat SDK's EMTextMessageBody: the text of a text message.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

	private final String mMessage;

	public EMTextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
