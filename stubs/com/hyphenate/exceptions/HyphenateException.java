/*
 * Stand-in for the Hyphenate chat SDK's HyphenateException: a refused call, with the service's
 * description of why.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

	public HyphenateException(String description) {
		super(description);
	}

	public String getDescription() {
		return getMessage();
	}
}
