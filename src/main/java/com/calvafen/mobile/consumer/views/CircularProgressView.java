/*
 * Draws a ring-shaped progress arc with a gap at the bottom, a points number in the middle, two
 * reward text lines under it and an optional caption on the chord across the gap. The constructor
 * reads styled attributes through applyAttributes, then initPaints builds the two paints. Every
 * setter that calls invalidate rebuilds the paints through the overridden invalidate before the
 * redraw. onMeasure derives the arc rectangle and the gap-chord offset from the measure specs, and
 * onDraw combines them with progress and max. State is saved to and read back from a Bundle under
 * string keys.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calvafen.mobile.consumer.StyleResources;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.gpshopper.charlotterusse.R;

/**
 * A plain View that paints everything itself in onDraw, taking its attributes from the ArcProgress
 * styleable.
 */
public class CircularProgressView extends View {

    /**
     * the inner rectangle used to draw the progress {@linkplain CircularProgressView}
     */
    private RectF    arcRect      = new RectF();
    /**
     * the paint for the finished and unfinished strokes of the progress {@linkplain CircularProgressView}
     */
    private Paint            arcPaint;
    /**
     * the paint for the full progress {@linkplain CircularProgressView} text
     */
    protected Paint            textPaint;
    /**
     * the typeface for the progress {@linkplain CircularProgressView} text
     */
    private Typeface         textTypeface;
    /**
     * the current points shown in the middle of the progress {@linkplain CircularProgressView}
     */
    private int              currentPoints=0;
    /**
     * Points to the next reward point{@linkplain CircularProgressView}
     */
    private int              nextPoints=0;
    /**
     * the suffix text of the progress {@linkplain CircularProgressView}
     */
    private String           suffixText="%";
    /**
     * the first line of the next reward text of the progress {@linkplain CircularProgressView}
     */
    private String           nextRewardText="";
    /**
     * the second line of the next reward text
     */
    private String           nextRewardTextTwo="";
    /**
     * the text shown at the bottom
     */
    private String           bottomText;
    /**
     * the color of the unfinished stroke of the progress {@linkplain CircularProgressView}
     */
    private int              unfinishedStrokeColor;

    /**
     * the color of the finished stroke of the progress {@linkplain CircularProgressView}
     */
    private int              finishedStrokeColor;
    /**
     * the value of the progress {@linkplain CircularProgressView}
     */
    private int              progress;
    /**
     * the maximum value allowed for the progress {@linkplain CircularProgressView}
     */
    private int              max;
    /**
     * the width of the stroke
     */
    private float            strokeWidth;
    /**
     * the angle between the two edges of the progress {@linkplain CircularProgressView}
     */
    private float            arcAngle;
    /**
     * the size of the suffix text size
     */
    private float            suffixTextSize;
    /**
     * the size of the bottom text size
     */
    private float            bottomTextSize;
    /**
     * the distance between the bottom of the view and the bottom chord
     */
    private float            bottomTextOffset;
    /**
     * the padding before the suffix text
     */
    private float            suffixTextPadding;
    /**
     * the color of the full progress {@linkplain CircularProgressView} text
     */
    private int              textColor;
    /**
     * the color of the next reward texts
     */
    private int              progressTextColor;
    /**
     * the size of the full progress {@linkplain CircularProgressView} text
     */
    private float            textSize;

    /**
     * Defaults used when an attribute is absent. defaultUnfinishedStrokeColor is also the color
     * initPaints gives arcPaint, and onDraw replaces it before each arc.
     */
    private final int defaultFinishedStrokeColor   = Color.WHITE;
    private final int defaultUnfinishedStrokeColor = Color.rgb(72, 106, 176);
    private final int defaultProgressColor=Color.rgb(66, 145, 241);
    private float defaultSuffixTextSize;
    private float defaultSuffixTextPadding;
    private final int defaultMax = 100;
    private final int defaultProgress = 0;
    private final int defaultNextPoints = 0;
    /**
     * Integer arithmetic: 360 / 5 = 72, times 4 gives 288 degrees, which leaves a 72-degree gap.
     */
    private final float defaultArcAngle = 360 / 5 * 4;
    /**
     * Field initializers run after the View super constructor returns, so getResources() works
     * here. The constructor replaces this 18sp value with 45sp before attributes are read.
     */
    private float defaultTextSize = ViewUtils.spToPixels(getResources(), 18);;
    /**
     * Returned as both suggested minimum sizes, so super.onMeasure uses 100dp when a measure spec
     * is UNSPECIFIED.
     */
    private int minimumSize = (int) ViewUtils.dipToPixels(getResources(), 100);
    private float defaultBottomTextSize;
    private String defaultSuffixText = "%";
    private float defaultStrokeWidth;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructor for the {@linkplain CircularProgressView}
     *
     * @param context the current context
     * @param attrs the attribute set from the XML
     * @param defStyleAttr the attribute's default style
     */
    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        // applyAttributes calls setMax and setProgress, which run the overridden invalidate and
        // therefore initPaints before stroke width and text size are read. The closing initPaints
        // call rebuilds both paints from the finished attributes.
        super(context, attrs, defStyleAttr);

        // Initialize the rest of the default values
        defaultTextSize = ViewUtils.spToPixels(getResources(), 45);
         // Text sizes are converted as sp, so they follow the user's font scale; padding and
         // stroke width follow density only.
         defaultSuffixTextSize = ViewUtils.spToPixels(getResources(), 12);
         defaultSuffixTextPadding = ViewUtils.dipToPixels(getResources(), 4);
         defaultBottomTextSize = ViewUtils.spToPixels(getResources(), 10);
         defaultStrokeWidth = ViewUtils.dipToPixels(getResources(), 4);

        // Retrieve the styleable attributes
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.ArcProgress, defStyleAttr, 0);

        // Extract the attributes
        applyAttributes(attributes);

        // Recycle the TypedArray
        attributes.recycle();

        // And refresh the Paints
        initPaints();
    }

    /**
     * The indices are the R.styleable positions of StyleResources.Styleables.ArcProgress.
     */
    protected void applyAttributes(TypedArray attributes) {
        // Each lookup falls back to the matching default field when the attribute is missing.
        finishedStrokeColor = attributes.getColor(
                R.styleable.ArcProgress_arc_finished_color,
                defaultFinishedStrokeColor);

        unfinishedStrokeColor = attributes.getColor(
                R.styleable.ArcProgress_arc_unfinished_color,
                defaultUnfinishedStrokeColor);

         // Both text colors read arc_text_color, so they are equal until setTextColor or
         // setProgressTextColor changes one of them.
         textColor = attributes.getColor(R.styleable.ArcProgress_arc_text_color, defaultProgressColor);
        progressTextColor = attributes.getColor(R.styleable.ArcProgress_arc_text_color, defaultProgressColor);

        textSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_text_size,
                defaultTextSize);

        arcAngle = attributes.getFloat(R.styleable.ArcProgress_arc_angle, defaultArcAngle);
        // setMax must run before setProgress, because setProgress wraps values above getMax(). A
        // non-positive arc_max is ignored by setMax.
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max, defaultMax));
        setProgress(attributes.getInt(R.styleable.ArcProgress_arc_progress, defaultProgress));
        strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, defaultStrokeWidth);

        suffixTextSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_suffix_text_size,
                defaultSuffixTextSize);

        // An absent or empty suffix attribute yields the default "%".
        suffixText = TextUtils.isEmpty(attributes.getString( R.styleable.ArcProgress_arc_suffix_text)) ? defaultSuffixText
                : attributes.getString(R.styleable.ArcProgress_arc_suffix_text);

        suffixTextPadding = attributes.getDimension(
                R.styleable.ArcProgress_arc_suffix_text_padding,
                defaultSuffixTextPadding);

        bottomTextSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_bottom_text_size,
                defaultBottomTextSize);

        bottomText = attributes.getString(R.styleable.ArcProgress_arc_bottom_text);

        // The two reward lines always start from these fixed strings, whatever the attributes
        // hold; callers replace them through the setters.
        nextRewardText="NEXT REWARD";
        nextRewardTextTwo="IN 0 POINTs";
    }

    /**
     * Creates new Paint objects on each call rather than updating the old ones. onDraw resets text
     * color and size for each line, so only the typeface and anti-aliasing carry over from here.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(textTypeface);
        textPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setColor(defaultUnfinishedStrokeColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void invalidate() {
        // Every invalidate, including those from the setters, rebuilds both paints first. This is
        // how a new stroke width or typeface reaches the drawing.
        initPaints();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        this.invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        this.invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Values above max wrap around. With max 100, progress 250 becomes 50, while exactly 100
        // stays 100 and draws a full arc.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max is kept.
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    /**
     * Does not call invalidate, so the new number appears on the next redraw from another cause.
     */
    public void setCurrentPoints(int points) {
        this.currentPoints = points;
    }

    public int getNextPoints() {
        return nextPoints;
    }

    /**
     * Only stored and saved; onDraw does not read this value.
     */
    public void setNextPoints(int points) {
        this.nextPoints = points;
    }

    public float getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        this.invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressTextColor(int textColor) {
        this.progressTextColor = textColor;
        this.invalidate();
    }


    public Typeface getTextTypeFace() {
        return textTypeface;
    }

    public void setTextTypeFace(Typeface fontFamily) {
        this.textTypeface = fontFamily;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;

        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;

        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;

        this.invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;

        this.invalidate();
    }

    public String getNextRewardText() {
        return nextRewardText;
    }

    /**
     * No invalidate here either; the text shows on the next redraw.
     */
    public void setNextRewardText(String nextRewardText) {
        this.nextRewardText = nextRewardText;

    }

    public String getNextRewardTextTwo() {
        return nextRewardTextTwo;
    }

    public void setNextRewardTextTwo(String nextRewardTextTwo) {
        this.nextRewardTextTwo = nextRewardTextTwo;

    }


    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;

        this.invalidate();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return minimumSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minimumSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure settles the measured size first. The arc rectangle is built from the
        // spec sizes and inset by half the stroke, so the stroke's outer edge meets the view
        // bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        arcRect.set(strokeWidth / 2f, strokeWidth / 2f, width - strokeWidth / 2f,
                height - strokeWidth / 2f);

        // Distance from the bottom of the circle up to the chord across the gap: r(1 - cos(gap/2))
        // with r = width/2. With 288 degrees the gap is 72 and half of it is 36; cos 36° ≈ 0.809,
        // so a 400px-wide view gives 200 × 0.191 ≈ 38px.
        bottomTextOffset = width / 2f * (float) (1.0 - Math
                .cos((360 - arcAngle) / 2f / 180 * Math.PI));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas angles run clockwise from 3 o'clock, so 270 points straight up. Starting at 270 -
        // arcAngle/2 centers the arc on the top and the gap on the bottom; for 288 the arc starts
        // at 126 and ends at 414, which is 54.
        final float startAngle = 270 - arcAngle / 2f;
        // Fraction of the full arc, e.g. progress 25 of max 100 over 288 degrees sweeps 72
        // degrees.
        final float sweepAngle = (float) progress / getMax() * arcAngle;
        // With progress 0 the sweep is 0, and the finished arc is anchored at 0.01 degrees instead
        // of at startAngle.
        final float finishedStartAngle = progress == 0 ? 0.01f : startAngle;

        // The unfinished track is drawn over the whole arc first, then the finished part on top in
        // its own color. Both share one paint whose color is switched between the calls.
        arcPaint.setColor(unfinishedStrokeColor);

        canvas.drawArc(arcRect, startAngle, arcAngle, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);

        canvas.drawArc(arcRect, finishedStartAngle, sweepAngle, false, arcPaint);

        String text = String.valueOf(getCurrentPoints());
        // String.valueOf of an int is never empty, so this block runs on every draw.
        if (!TextUtils.isEmpty(text)) {

            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            // ascent is negative, so this sum is negative. With ascent -40 and descent 10 it is
            // -30, and the baseline (height + 30) / 2 puts the number's vertical center at height
            // / 2.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float textBaseline = (getHeight() - textHeight) / 2.0f;
            canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2.0f, textBaseline, textPaint);

            // The reward lines reuse textPaint with progressTextColor and suffixTextSize. These
            // settings stay on the paint afterwards and are what the bottom caption inherits.
            textPaint.setColor(progressTextColor);
            textPaint.setTextSize(suffixTextSize);
            float suffixHeight = textPaint.descent() + textPaint.ascent();

            //show next Reward text
            float textBaseline2 = textBaseline-textHeight;
            // The second reward line sits one number-height below the number's baseline: with
            // textHeight -30 it is at baseline + 30.
            canvas.drawText(nextRewardTextTwo, (getWidth() - textPaint.measureText(nextRewardTextTwo)) / 2.0f, textBaseline2, textPaint);

            // The first reward line goes above the second by the suffix height plus twice the
            // padding. With suffixHeight -10 and padding 4 it lands 18 above the second line, at
            // baseline + 12 with the numbers above, which is between the number and the second
            // line.
            float textBaseline3= textBaseline2- (-suffixHeight + suffixTextPadding*2);
            canvas.drawText(nextRewardText, (getWidth() - textPaint.measureText(nextRewardText)) / 2.0f, textBaseline3, textPaint);
        }
        // Computes the gap-chord offset from the laid-out width when onMeasure left it at 0.
        if(bottomTextOffset==0f) {
            bottomTextOffset = getWidth() / 2f * (float) (1.0 - Math.cos((360 - arcAngle) / 2f / 180 * Math.PI));
        }
        if (!TextUtils.isEmpty(getBottomText())) {

            // Only the size changes, so the caption is drawn in the progressTextColor left on the
            // paint by the block above.
            textPaint.setTextSize(bottomTextSize);
            // Subtracting half of (descent + ascent) shifts the baseline down. This centers the
            // caption's glyphs on the chord line, bottomTextOffset above the view's bottom.
            float bottomTextBaseline = getHeight() - bottomTextOffset - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(getBottomText(), (getWidth() - textPaint.measureText(getBottomText())) / 2.0f, bottomTextBaseline, textPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the View's own state under "saved_instance" and stores each setter-backed value
        // except the typeface under a string key. These keys must match the ones read in
        // onRestoreInstanceState.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());

        bundle.putFloat("stroke_width", getStrokeWidth());
        bundle.putFloat("suffix_text_size", getSuffixTextSize());
        bundle.putFloat("suffix_text_padding", getSuffixTextPadding());
        bundle.putFloat("bottom_text_size", getBottomTextSize());
        bundle.putString("bottom_text", getBottomText());
        bundle.putFloat("text_size", getTextSize());
        bundle.putInt("text_color", getTextColor());
        bundle.putInt("progress_text_color", getProgressTextColor());
        bundle.putInt("progress", getProgress());
        bundle.putInt("max", getMax());
        bundle.putInt("currentPoints", getCurrentPoints());
        bundle.putInt("nextPoints", getNextPoints());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", getArcAngle());
        bundle.putString("suffix", getSuffixText());
        bundle.putString("nextRewardText", getNextRewardText());
        bundle.putString("nextRewardTextTwo", getNextRewardTextTwo());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked here; any other state goes to View unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;

            // Most fields are assigned directly rather than through setters, so they do not cause
            // one invalidate per field.
            strokeWidth = bundle.getFloat("stroke_width");
            suffixTextSize = bundle.getFloat("suffix_text_size");
            suffixTextPadding = bundle.getFloat("suffix_text_padding");
            bottomTextSize = bundle.getFloat("bottom_text_size");
            bottomText = bundle.getString("bottom_text");
            textSize = bundle.getFloat("text_size");
            textColor = bundle.getInt("text_color");
            progressTextColor = bundle.getInt("progress_text_color");
            // max is restored before progress so setProgress wraps against the saved max, not the
            // one from attributes. For example, a saved max 50 and progress 40 keep 40 even if the
            // XML max was 30.
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            setCurrentPoints(bundle.getInt("currentPoints"));
            setNextPoints(bundle.getInt("nextPoints"));
            setNextRewardText(bundle.getString("nextRewardText"));
            setNextRewardTextTwo(bundle.getString("nextRewardTextTwo"));
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            suffixText = bundle.getString("suffix");


            // Rebuilds both paints from the restored sizes and colors.
            initPaints();

            // The View's own state is unwrapped from the bundle and handed back to super last.
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
}
    }

}
