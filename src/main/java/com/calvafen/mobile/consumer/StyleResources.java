package com.calvafen.mobile.consumer;

import com.gpshopper.charlotterusse.R;

/**
 * The attribute sets the app's custom views read from XML, by index in declaration order
 * (res/values/attrs_style_resources.xml).
 */
public final class StyleResources {

    /**
     * This class holds constants only and cannot be instantiated.
     */
    private StyleResources() {
    }

    public static final class Styleables {
        /** calvaFenStyle: the named config style of a Styleable view. */
        public static final int[] CalvaFenStyleable = R.styleable.CalvaFenStyleable;
        /** The progress views: progress, angle, stroke, max, colours, texts and their sizes. */
        public static final int[] ArcProgress = R.styleable.ArcProgress;

        private Styleables() {
        }
    }
}
