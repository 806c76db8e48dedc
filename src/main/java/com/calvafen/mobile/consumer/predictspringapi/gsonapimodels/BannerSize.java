/*
 * Three plain banner size constants, S, M and L, with no attached values.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum BannerSize {
    S,
    M,
    L
}
