/*
 * Stand-in for the Hyphenate chat SDK's EMCmdMessageBody: the action of a command message.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

	private final String mAction;

	public EMCmdMessageBody(String action) {
		mAction = action;
	}

	public String action() {
		return mAction;
	}
}
