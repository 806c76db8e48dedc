/*
 * Names the layout templates; PdpLayoutModel matches templateId to these exactly and defaults to
 * classic.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

@SuppressWarnings("unused")
public enum PdpTemplateId {
    scrollingSwatches,
    pdpSwatchesTopImage,
    classicImageTop,
    classic,
    classicV2
}
