/*
 * Adds nothing to the support library FileProvider; all behavior is inherited.
 */
package com.calvafen.mobile.consumer.util;

import android.support.v4.content.FileProvider;

public class PSFileProvider extends FileProvider {
}
