/*
 * Forwards Hyphenate chat events: command messages, normal messages, delivery receipts and read
 * receipts come as lists, and a single changed message comes with its change.
 */
package com.sydara.app.client.iface;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface HuanXinMsgListener {
    public void onCmdMessageReceived(List<EMMessage> msgs);
    public void onMessageReceived(List<EMMessage> msgs);
    public void onMessageDelivered(List<EMMessage> msgs);
    public void onMessageChanged(EMMessage msg, Object change);
    public void onMessageRead(List<EMMessage> msgs);
}
