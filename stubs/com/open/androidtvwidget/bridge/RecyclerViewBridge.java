/*
 * Stand-in for androidtvwidget's RecyclerViewBridge, the effect bridge used with RecyclerViewTV
 * items: the frame follows the item the OnItemListener callbacks report.
 */
package com.open.androidtvwidget.bridge;

public class RecyclerViewBridge extends BaseEffectBridge {
}
