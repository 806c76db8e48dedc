/*
 * Style and end time for a countdown shown in a layout, parsed by Gson. Colors are returned as
 * Android color ints through ColorModel.toAndroidColor. A missing background gives 0, which is
 * fully transparent, and a missing font color gives 0xFF000000, which is opaque black. Font, size
 * and expiry time may be null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LayoutTimerModel {
    @SerializedName("bgColor")
    private ColorModel bgColor;
    
    @SerializedName("androidFont")
    private String font;
    
    @SerializedName("color")
    private ColorModel fontColor;
    
    @SerializedName("fontSize")
    private Integer fontSize;
    
    @SerializedName("expiryTime")
    private Long expireTime;

    public Integer getBgColor() {
        return bgColor != null ? bgColor.toAndroidColor() : Integer.valueOf(0);
    }
    
    public Long getExpireTime() {
        return expireTime;
    }
    
    public String getFont() {
        return font;
    }
    
    public Integer getFontColor() {
        return fontColor != null ? fontColor.toAndroidColor() : Integer.valueOf(0xFF000000);
    }
    
    public Integer getFontSize() {
        return fontSize;
    }
}
