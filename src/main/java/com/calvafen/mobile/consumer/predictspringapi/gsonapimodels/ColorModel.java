package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * A colour as the config sends it: {"r":0-255, "g":0-255, "b":0-255, "a":0-1}. The no-arg
 * default is transparent black.
 */
public class ColorModel {

    @SerializedName("a")
    private double a;

    @SerializedName("r")
    private int r;

    @SerializedName("g")
    private int g;

    @SerializedName("b")
    private int b;

    /**
     * Used by Gson and by BorderModel's default; every field stays 0.
     */
    public ColorModel() {
    }

    public ColorModel(double a, int r, int g, int b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Splits an Android colour int; its alpha becomes a fraction.
     */
    public ColorModel(int color) {
        // Alpha 255 becomes 1.0 and 0 becomes 0.0; the channels are copied as they are.
        this(Color.alpha(color) / 255.0, Color.red(color), Color.green(color), Color.blue(color));
    }

    public double getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public int toAndroidColor() {
        // The cast truncates: a = 0.5 gives 127.5, stored as alpha 127.
        return Color.argb((int) (a * 255.0), r, g, b);
    }
}
