/*
 * Stand-in for the Hyphenate chat SDK's EMOptions: the client settings the app gives init.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

public class EMOptions {

	// The in-process service keeps no contacts and no login across starts, so neither setting
	// changes what it does.
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setAutoLogin(boolean autoLogin) {
	}
}
