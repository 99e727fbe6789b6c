package com.sydara.app.client.catalogue;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs in a list and never puts their indicator
 * views into the TabWidget, so MainTabActivity's getChildTabViewAt(0) is null. These empty shadows
 * take the place of that shadow and its TabSpec shadow, so the framework's own TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
