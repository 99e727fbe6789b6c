package com.sydara.app.client.bean;

/**
 * A home banner. type 1 opens detailPage as a web page, 2 a course and 3 a bundle by that id.
 */
public class ActivityInfo {

    private String image;
    private String detailPage;
    private int type;
    private String name;

    public String getImage() {
        return image;
    }

    public String getDetailPage() {
        return detailPage;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
