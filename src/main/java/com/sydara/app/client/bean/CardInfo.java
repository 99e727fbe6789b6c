/*
 * Read-only holder for the fields of one identity card, with getters only and no Parcel support.
 */
package com.sydara.app.client.bean;

/**
 * ID-card data for real-name verification; dates are "yyyyMMdd", cardSex "2" is female.
 */
public class CardInfo {

    private String realName;
    private String cardNumber;
    private String cardAddress;
    private String cardSex;
    /**
     * Validity bounds as yyyyMMdd text; for fixed-width strings like these, string order matches
     * date order.
     */
    private String cardStartDate;
    private String cardEndDate;
    private String cardImgUrl;
    private String cardSideImgUrl;

    public String getRealName() {
        return realName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardAddress() {
        return cardAddress;
    }

    public String getCardSex() {
        return cardSex;
    }

    public String getCardStartDate() {
        return cardStartDate;
    }

    public String getCardEndDate() {
        return cardEndDate;
    }

    public String getCardImgUrl() {
        return cardImgUrl;
    }

    public String getCardSideImgUrl() {
        return cardSideImgUrl;
    }
}
