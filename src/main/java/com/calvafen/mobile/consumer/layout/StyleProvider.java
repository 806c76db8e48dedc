/*
 * Gives callers access to a FullscreenVideoHelper instance.
 */
package com.calvafen.mobile.consumer.layout;

import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;

public interface StyleProvider {
    FullscreenVideoHelper getFullscreenVideoHelper();
}
