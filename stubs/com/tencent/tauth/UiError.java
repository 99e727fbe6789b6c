/*
 * Stand-in for the QQ SDK's error value; the app reads nothing from it.
 */
package com.tencent.tauth;

public class UiError {
}
