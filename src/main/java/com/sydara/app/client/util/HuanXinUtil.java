/*
 * Adapts the Hyphenate chat SDK's message callbacks to the app's own HuanXinMsgListener. The
 * public huanXinMsgListener field is an EMMessageListener, and each of its five callbacks passes
 * its arguments unchanged to the listener given to the constructor, so the wrapper adds no
 * filtering, threading or state of its own.
 */
package com.sydara.app.client.util;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.sydara.app.client.iface.HuanXinMsgListener;

import java.util.List;

public class HuanXinUtil {

	private HuanXinMsgListener mListener;
	
	public HuanXinUtil(HuanXinMsgListener l) {
		this.mListener = l;
	}
	
	/**
	 * Every callback dereferences mListener without a null check, so building this wrapper with a
	 * null listener makes the first delivered event throw NullPointerException.
	 */
	public EMMessageListener huanXinMsgListener = new EMMessageListener() {

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			mListener.onMessageChanged(message, change);
		}

		@Override
		public void onMessageDelivered(List<EMMessage> message) {
			mListener.onMessageDelivered(message);
		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {
			mListener.onMessageRead(messages);
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			mListener.onCmdMessageReceived(messages);
		}

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			mListener.onMessageReceived(messages);
		}
	};
}
