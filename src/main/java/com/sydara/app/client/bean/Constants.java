package com.sydara.app.client.bean;

/**
 * Marker interface shared by AppHttpClient and SharePreferencesUtil; neither reads a member of it.
 */
public interface Constants {
}
