/*
 * Maps four named sizes to fixed integers, from TINY at 10 to LARGE at 16, returned by
 * getSizeInSp.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum Size {
    TINY(10),
    SMALL(12),
    MEDIUM(14),
    LARGE(16);

    private int sizeInSp;

    Size(int sizeInSp) {
        this.sizeInSp = sizeInSp;
    }

    public int getSizeInSp() {
        return sizeInSp;
    }
}
