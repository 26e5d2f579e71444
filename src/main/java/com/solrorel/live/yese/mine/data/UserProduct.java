/*
 * Immutable holder for one owned product: the constructor sets the values once and the getters
 * only read them back.
 */
package com.solrorel.live.yese.mine.data;

/**
 * One product (car) the user owns, from mall!getUserProduct: code is the product id, inUse 1 when
 * it is in use, affectTime the expiry time.
 */
public class UserProduct {
    private String code;
    private int inUse;
    /**
     * Kept as the raw string; nothing here parses it or compares it with the current time.
     */
    private String affectTime;

    public UserProduct(String code, int inUse, String affectTime) {
        this.code = code;
        this.inUse = inUse;
        this.affectTime = affectTime;
    }

    public String getCode() {
        return code;
    }

    public int getInUse() {
        return inUse;
    }

    public String getAffectTime() {
        return affectTime;
    }
}
