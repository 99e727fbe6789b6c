/*
 * Stand-in for the Hyphenate chat SDK's EMCmdMessageBody: the action of a command message. The
 * in-process service carries the app's text messages only, so no command message is ever made.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

	public String action() {
		return null;
	}
}
