/*
 * Response to cart submission; declares nothing beyond CartResponse.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public class SubmitCartResponse extends CartResponse {
}
