/*
 * Holds the display settings for one message in final fields: alignment, avatar and timestamp
 * visibility, title, subtitle, header and footer text, text styles for title, subtitle, body,
 * timestamp and links, and four paddings. Instances come from the sixteen-argument constructor,
 * from the no-argument constructor or from the Builder, and the values are read back only through
 * getters. The no-argument constructor and an empty Builder give different defaults, so code
 * reading alignment, padding or the flags must cope with values from either route.
 */
package com.calvafen.mobile.consumer.v2.messageCenter;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;

public class MessageStyles {

    /**
     * Stored unchanged; the no-argument constructor sets -1 and a Builder without setAlignment
     * sets 0.
     */
    private final int alignment;

    /**
     * Indicates if the user avatar should be rendered
     */
    private final boolean showAvatar;

    /**
     * Null when built through a Builder without setTitle, and empty from the no-argument
     * constructor.
     */
    private final String title;

    /**
     * Indicates if a timestamp should be visible
     */
    private final boolean showTimestamp;

    /**
     * Null both from the no-argument constructor and from a Builder without setSubtitle, so
     * readers must handle null.
     */
    private final String subtitle;

    /**
     * Text styles for the subtitle.
     */
    private final TextStylesModel subtitleStyle;

    /**
     * Text styles for the body.
     */
    private final TextStylesModel bodyStyle;

    /**
     * Text styles for the timestamp.
     */
    private final TextStylesModel timestampStyle;

    /**
     * Text styles for links.
     */
    private final TextStylesModel linkStyle;

    /**
     * Indicates the left padding
     */
    private final int paddingLeft;

    /**
     * Indicates the top padding
     */
    private final int paddingTop;

    /**
     * Indicates the right padding
     */
    private final int paddingRight;

    /**
     * Indicates the bottom padding
     */
    private final int paddingBottom;
    /**
     * Both come last in the constructor with footer before header, the reverse of the field order
     * here.
     */
    private final String header;
    private final String footer;

    /**
     * Taken as the sixth constructor argument, ahead of the other styles, though it is assigned
     * last.
     */
    private final TextStylesModel titleStyle;

    /**
     * Arguments are positional and several share a type. The five styles run title, subtitle,
     * body, timestamp, link, the paddings run left, top, right, bottom, and the last two strings
     * are footer then header, so swapping neighbours still compiles. References are stored as
     * given, with no null checks.
     */
    public MessageStyles(
            int alignment,
            boolean showAvatar,
            String title,
            boolean showTimestamp,
            String subtitle,
            TextStylesModel titleStyle,
            TextStylesModel subtitleStyle,
            TextStylesModel bodyStyle,
            TextStylesModel timestampStyle,
            TextStylesModel linkStyle,
            int paddingLeft,
            int paddingTop,
            int paddingRight,
            int paddingBottom,
            String footer,
            String header) {
        this.alignment = alignment;
        this.showAvatar = showAvatar;
        this.title = title;
        this.showTimestamp = showTimestamp;
        this.subtitle = subtitle;
        this.subtitleStyle = subtitleStyle;
        this.bodyStyle = bodyStyle;
        this.timestampStyle = timestampStyle;
        this.linkStyle = linkStyle;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.header = header;
        this.footer = footer;
        this.titleStyle = titleStyle;
    }

    /**
     * Defaults: alignment and all four paddings -1, avatar and timestamp shown, title, header and
     * footer empty, subtitle null, and a new TextStylesModel for each style.
     */
    public MessageStyles() {
        this(
                -1,
                true,
                "",
                true,
                null,
                new TextStylesModel(),
                new TextStylesModel(),
                new TextStylesModel(),
                new TextStylesModel(),
                new TextStylesModel(),
                -1,
                -1,
                -1,
                -1,
                "",
                "");
    }

    public int getAlignment() {
        return alignment;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public TextStylesModel getSubtitleStyle() {
        return subtitleStyle;
    }

    public TextStylesModel getBodyStyle() {
        return bodyStyle;
    }

    public TextStylesModel getTimestampStyle() {
        return timestampStyle;
    }

    public TextStylesModel getLinkStyle() {
        return linkStyle;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public TextStylesModel getTitleStyle() {
        return titleStyle;
    }

    /**
     * Unset fields keep Java defaults, unlike the no-argument constructor. new Builder().build()
     * gives alignment 0, paddings 0, showAvatar and showTimestamp false, and null title, header
     * and footer, whereas new MessageStyles() gives -1, true and empty strings. Each style starts
     * as a new TextStylesModel.
     */
    public static class Builder {
        private int alignment;
        private boolean showAvatar;
        private String title;
        private boolean showTimestamp;
        private String subtitle;
        private String footer;
        private String header;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        private TextStylesModel titleStyle = new TextStylesModel();
        private TextStylesModel subtitleStyle = new TextStylesModel();
        private TextStylesModel bodyStyle = new TextStylesModel();
        private TextStylesModel timestampStyle = new TextStylesModel();
        private TextStylesModel linkStyle = new TextStylesModel();

        public Builder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setShowAvatar(boolean showAvatar) {
            this.showAvatar = showAvatar;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowTimestamp(boolean showTimestamp) {
            this.showTimestamp = showTimestamp;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Null is ignored and the current style is kept, so every style reaching build is
         * non-null; the four style setters below follow the same rule.
         */
        public Builder setTitleStyle(TextStylesModel titleStyle) {
            if(titleStyle != null) {
                this.titleStyle = titleStyle;
            }
            return this;
        }

        public Builder setSubtitleStyle(TextStylesModel subtitleStyle) {
            if(subtitleStyle != null) {
                this.subtitleStyle = subtitleStyle;
            }
            return this;
        }

        public Builder setBodyStyle(TextStylesModel bodyStyle) {
            if(bodyStyle != null) {
                this.bodyStyle = bodyStyle;
            }
            return this;
        }

        public Builder setTimestampStyle(TextStylesModel timestampStyle) {
            if(timestampStyle != null) {
                this.timestampStyle = timestampStyle;
            }
            return this;
        }

        public Builder setLinkStyle(TextStylesModel linkStyle) {
            if(linkStyle != null) {
                this.linkStyle = linkStyle;
            }
            return this;
        }

        public Builder setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Builder setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public Builder setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public Builder setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public Builder setFooter(String footer) {
            this.footer = footer;
            return this;
        }

        public Builder setHeader(String header) {
            this.header = header;
            return this;
        }

        /**
         * Each call creates a new MessageStyles but hands it the builder's own style objects, so
         * two builds from one builder share them.
         */
        public MessageStyles build() {
            return new MessageStyles(
                    alignment,
                    showAvatar,
                    title,
                    showTimestamp,
                    subtitle,
                    titleStyle,
                    subtitleStyle,
                    bodyStyle,
                    timestampStyle,
                    linkStyle,
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom,
                    footer,
                    header
            );
        }
    }
}
