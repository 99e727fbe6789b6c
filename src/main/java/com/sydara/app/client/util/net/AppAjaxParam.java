package com.sydara.app.client.util.net;

import org.xutils.http.RequestParams;

/**
 * Request parameters of one call to the server; fName is the endpoint the request is for.
 */
public class AppAjaxParam extends RequestParams {

    /** The endpoint this request is for. */
    private final String fName;

    public AppAjaxParam(String fName, String url) {
        super(url);
        this.fName = fName;
    }
}
