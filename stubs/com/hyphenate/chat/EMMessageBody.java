/*
 * Stand-in for the Hyphenate chat SDK's EMMessageBody: what a message carries.
 * The served hyphenate-chat 3.9.2 is not used: its EMClient.init loads an Android-only native
 * library, which cannot load on this JVM.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
