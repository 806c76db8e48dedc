package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 *  Represents the template to be overlaid the Placement
 */
public enum TemplateId {

    /**
     * Constant names must match the template strings from the server.
     */
    NORMAL_PRICE_PROMO_NAME,

    NORMAL_NAME_PRICE_PROMO,

    OVERLAY_NAME_PRICE_PROMO,

    VARIANTS_WISHLIST_CELL
}
