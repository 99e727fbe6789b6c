/*
 * Passes image URL arrays from callers straight to the index view's pager adapter.
 */
package com.sydara.app.client.presenter;

import com.sydara.app.client.view.IIndexView;

/**
 * <p>类介绍：首页</p>
 */
public class IndexPresenter {
    private IIndexView mIndexView;

    public IndexPresenter(IIndexView iIndexView) {
        this.mIndexView = iIndexView;
    }

    public void setPagerAdapter(String[] imgUrl){
        mIndexView.setPagerAdapter(imgUrl);
    }

}
