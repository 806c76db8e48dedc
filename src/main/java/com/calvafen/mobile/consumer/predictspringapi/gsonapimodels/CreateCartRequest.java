/*
 * Cart request subtype with a protected constructor, so only this package or subclasses can create
 * it.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public class CreateCartRequest extends CartRequest {
    protected CreateCartRequest() {
        super();
    }
}
