/*
 * Row layouts for a feed of Instagram posts; the constants are named in lower camel case.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum InstagramRowType {
  onePerRow,
  twoPerRow,
  threePerRow,
  collage,
  oneColumnShop
}
