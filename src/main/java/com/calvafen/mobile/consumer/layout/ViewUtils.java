/*
 * Stateless static helpers that turn dp and sp into pixels by display density, read font sizes,
 * and style a TextView from either of two text-style models. Both styling paths set colour, size,
 * type and alignment, then the font last, so the new typeface keeps the bold or italic style the
 * type step set. The remaining helpers give a view a filled, bordered background, a bottom margin
 * or a fade-in.
 */
package com.calvafen.mobile.consumer.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Alignment;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LayoutTextModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Size;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Type;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import java.util.Locale;

/**
 * Unit conversions and the text, border and fade helpers shared by the views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Rounds to the nearest pixel, e.g. 8 dp at density 2.625 gives 21 px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Math.round on a double returns a long, hence the cast; e.g. 1.5 dp at density 3.0 gives 4.5,
     * rounded up to 5 px.
     */
    public static int dpToPxDouble(double dp, Context context) {
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Unlike dpToPx this keeps the fractional pixel value.
     */
    public static float dipToPixels(Resources resources, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }

    /**
     * Sp values are also scaled by the user's font-size setting, so this can differ from
     * dipToPixels for the same number.
     */
    public static float spToPixels(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * Reads the system resources, so it needs no Context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A size name (tiny, small, medium, large) or a number, in sp; anything else is medium.
     */
    public static float parseFontSize(String size) {
        // Names match after trimming and ignoring case, so " Large " gives LARGE; "14.5" fails the
        // lookup and is parsed as 14.5; null or "abc" fails both and gives medium.
        try {
            return Size.valueOf(size.trim().toUpperCase(Locale.US)).getSizeInSp();
        } catch (IllegalArgumentException | NullPointerException e) {
            try {
                return Float.parseFloat(size);
            } catch (NumberFormatException | NullPointerException e2) {
                return Size.MEDIUM.getSizeInSp();
            }
        }
    }

    public static void applyTextStyles(AssetManager assets, TextView view, TextStylesModel style) {
        if (style == null) {
            return;
        }
        // Only fields present in the model are applied, so absent ones leave the view's current
        // values.
        if (style.getColor().isPresent()) {
            view.setTextColor(style.getColor().get().toAndroidColor());
        }
        if (style.getSize().isPresent()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseFontSize(style.getSize().get()));
        }
        if (style.getType().isPresent()) {
            // An unknown type string becomes REGULAR, which applyType leaves unchanged; an unknown
            // alignment becomes CENTER.
            applyType(view, parseEnum(Type.class, style.getType().get(), Type.REGULAR));
        }
        if (style.getAlignment().isPresent()) {
            view.setGravity(parseEnum(Alignment.class, style.getAlignment().get(), Alignment.CENTER).getAlignment());
        }
        if (style.getMaxLines().isPresent()) {
            view.setMaxLines(style.getMaxLines().get());
        }
        applyFont(assets, view, style.getFont().orNull());
    }

    public static void applyTextStyles(AssetManager assets, TextView view, LayoutTextModel style) {
        if (style == null) {
            return;
        }
        // Here colour and type are applied unconditionally, while size and alignment only when
        // non-null.
        view.setTextColor(style.getColor().toAndroidColor());
        if (style.getSize() != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getSize().getSizeInSp());
        }
        applyType(view, style.getType());
        if (style.getAlignment() != null) {
            view.setGravity(style.getAlignment().getAlignment());
        }
        applyFont(assets, view, style.getAndroidFont());
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E fallback) {
        try {
            // Matching ignores case and surrounding spaces; an unmatched name returns the fallback
            // instead of throwing.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static void applyType(TextView view, Type type) {
        // Each type adds one effect; the underline and strikethrough cases OR their flag in,
        // keeping any paint flags already set.
        switch (type) {
            case BOLD:
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
                break;
            case ITALIC:
                view.setTypeface(view.getTypeface(), Typeface.ITALIC);
                break;
            case UNDERLINE:
                view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case STRIKETHROUGH:
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case UPPERCASE:
                view.setAllCaps(true);
                break;
            case CAPITALIZE:
                // This changes the text itself and only its first character, e.g. "hello world"
                // becomes "Hello world"; text set on the view later is not capitalized.
                CharSequence text = view.getText();
                if (text.length() > 0) {
                    view.setText(Character.toUpperCase(text.charAt(0)) + text.toString().substring(1));
                }
                break;
            default:
                break;
        }
    }

    private static void applyFont(AssetManager assets, TextView view, String font) {
        // The font is applied only when preloading reports success; otherwise the view keeps its
        // typeface.
        if (font != null && TypefaceHelper.preload(assets, font)) {
            Typeface current = view.getTypeface();
            // A view with no typeface yet is given normal style.
            view.setTypeface(TypefaceHelper.getTypeface(assets, font), current == null ? Typeface.NORMAL : current.getStyle());
        }
    }

    /**
     * Fills the view's background with a colour and draws the model's border around it.
     */
    public static void applyBorder(View view, int backgroundColor, BorderModel border) {
        // A new drawable is built each call, replacing any earlier background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        // The width is in dp; a zero or negative width draws no stroke.
        if (border != null && border.getWidth() > 0) {
            drawable.setStroke(dpToPx(border.getWidth(), view.getContext()), border.getColor().toAndroidColor());
        }
        view.setBackground(drawable);
    }

    /**
     * Leaves a gap under a view stacked in a list.
     */
    public static void setBottomMargin(View view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Existing margin params are reused so other margins survive; otherwise new params fill
        // the parent's width and wrap the content's height, replacing the old width and height.
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params
                : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.bottomMargin = dpToPx(8, context);
        view.setLayoutParams(margins);
    }

    public static void fadeIn(View view, int durationMillis) {
        // Alpha is zeroed before the view becomes visible, so it never shows at full opacity
        // before the animation starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMillis).start();
    }
}
