/*
 * Stand-in for the Umeng push SDK's message. The click handler parses extra.toString() as JSON,
 * so the extra key-values are held as a JSONObject.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public JSONObject extra = new JSONObject();
}
