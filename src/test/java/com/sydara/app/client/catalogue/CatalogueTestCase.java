package com.sydara.app.client.catalogue;

import com.sydara.app.client.AppTestCase;

import org.robolectric.annotation.Config;

/** Base of the catalogue tests: the framework's own TabHost (see RealTabHost). */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class CatalogueTestCase extends AppTestCase {
}
