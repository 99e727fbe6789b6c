package com.sydara.app.client.bean;

/**
 * Used and total amount of the cloud space or the SMS pack, as numeric strings.
 */
public class CloudSpaceInfo {

    private String usedCount;
    private String totalCount;

    public String getUsedCount() {
        return usedCount;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
