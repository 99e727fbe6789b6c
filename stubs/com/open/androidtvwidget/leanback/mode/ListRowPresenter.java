/*
 * Stand-in for androidtvwidget's ListRowPresenter, the presenter of titled rows of items. The app
 * only tests for it with instanceof.
 */
package com.open.androidtvwidget.leanback.mode;

public abstract class ListRowPresenter extends OpenPresenter {
}
