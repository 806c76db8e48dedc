/*
 * Ways to fit an image into its frame: centered whole, or cropped.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum ImageFitMode {
  CENTER_FIT,
  CENTER_CROP
}
