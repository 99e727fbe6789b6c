package com.sydara.app.client.activity;

/**
 * Base of the TV screens (MainTabActivity2, HistoryCourseActivity): the same services as
 * BaseActivity; their layouts carry no title bar.
 */
public class BaseActivity2 extends BaseActivity {
}
