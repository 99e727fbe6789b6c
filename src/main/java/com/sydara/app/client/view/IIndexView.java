/*
 * A contract for an index screen that builds a pager adapter from image URLs and supplies a radio
 * group view.
 */
package com.sydara.app.client.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public interface IIndexView {

    PagerAdapter setPagerAdapter(String[] urls);

    View addRadioGroupView();
}
