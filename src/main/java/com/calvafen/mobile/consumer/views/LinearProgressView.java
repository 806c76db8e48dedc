/*
 * Draws a horizontal progress bar as two round-capped lines: a track in the unfinished color and,
 * over it, a fill in the finished color sized by progress over max. Colors, max, progress and
 * stroke width come from the ArcProgress styleable, with defaults, and the setters change them and
 * redraw. invalidate is overridden to rebuild the Paint, so every redraw picks up the current
 * stroke width. The fields, including the point counters, are saved to and restored from a Bundle.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.calvafen.mobile.consumer.StyleResources;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.gpshopper.charlotterusse.R;

public class LinearProgressView extends View {
    /**
     * Used as the finished color when the attribute is absent.
     */
    private final int unsetColor = Color.WHITE;
    private final int defaultUnfinishedColor = Color.rgb(72, 106, 176);
    private final int defaultMax = 100;

    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private float strokeWidth;
    private int max;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * 100 dp in pixels, reported as the suggested minimum for both width and height.
     */
    private int minSize;
    private float defaultStrokeWidth;
    private int progress = 0;
    private int currentPoints = 0;
    private int nextPoints = 0;

    private Paint paint;

    public LinearProgressView(Context context) {
        this(context, null);
    }

    public LinearProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read from the ArcProgress styleable by its R.styleable indices.
     */
    public LinearProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minSize = (int) ViewUtils.dipToPixels(getResources(), 100);
        defaultStrokeWidth = ViewUtils.dipToPixels(getResources(), 2);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.ArcProgress, defStyleAttr, 0);
        readAttributes(attributes);
        attributes.recycle();

        initPaint();
    }

    protected void readAttributes(TypedArray attributes) {
        finishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_finished_color, unsetColor);
        unfinishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_unfinished_color, defaultUnfinishedColor);
        // setMax runs before setProgress because progress above max is wrapped by max; with the
        // default max of 100, an attribute progress of 150 becomes 50.
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max, defaultMax));
        setProgress(attributes.getInt(R.styleable.ArcProgress_arc_progress, 0));

        // Stroke width is read after the setters, whose invalidate calls rebuild the paint with
        // the earlier width; the constructor's initPaint call after this picks up the value read
        // here.
        strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, defaultStrokeWidth);
    }

    protected void initPaint() {
        paint = new Paint();
        // This color is overwritten in onDraw, which sets the unfinished or finished color before
        // each line.
        paint.setColor(defaultUnfinishedColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void invalidate() {
        // Rebuilding the paint on each invalidate is what makes a stroke width change take effect
        // on the next draw.
        initPaint();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // A value above max wraps by modulo, so max 100 and progress 250 give 50; a value equal to
        // max stays as a full bar, and negative values are stored as given.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max is kept; the current progress
        // is not re-wrapped against the new max.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    /**
     * Stored and carried through onSaveInstanceState and onRestoreInstanceState.
     */
    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public int getNextPoints() {
        return nextPoints;
    }

    public void setNextPoints(int nextPoints) {
        this.nextPoints = nextPoints;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return minSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The sizes from the measure specs, not the measured dimensions, are kept for drawing.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bottom Paint
        paint.setColor(unfinishedStrokeColor);
        // The track runs at y = 20 from x = 20 to x = viewWidth - 40, for example from 20 to 400
        // for a width of 440.
        canvas.drawLine(20f, 20, viewWidth-(20+20), 20, paint);
        // Top Paint
        if (progress != 0) {
            // Fill length is the track length times progress/max, using integer math. For width
            // 440, progress 50 and max 100 that is 400*50/100 = 200.
            int showProgress  = ((viewWidth -(20+20)) * progress /max);
            // A fill shorter than 26 px is replaced by a short fixed stub from x 20 to 25, so
            // small non-zero progress still shows.
            if (showProgress < 26) {
                paint.setColor(finishedStrokeColor);
                canvas.drawLine(20f, 20, 25f, 20, paint);
            } else {
                paint.setColor(finishedStrokeColor);
                // The end x is the computed length itself, without the 20 px start offset added.
                canvas.drawLine(20f, 20, ((viewWidth -(20+20)) * progress /max), 20, paint);
            }
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under saved_instance so it can be handed back on restore;
        // the other keys hold this view's own fields.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", getStrokeWidth());
        bundle.putInt("progress", getProgress());
        bundle.putInt("max", getMax());
        bundle.putInt("currentPoints", getCurrentPoints());
        bundle.putInt("nextPoints", getNextPoints());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // Stroke width and colors are assigned directly, without triggering redraws. setMax
            // runs before setProgress so the saved progress is checked against the restored max,
            // and initPaint then applies the restored stroke width.
            strokeWidth = bundle.getFloat("stroke_width");
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            setCurrentPoints(bundle.getInt("currentPoints"));
            setNextPoints(bundle.getInt("nextPoints"));
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            initPaint();

            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            // A state that is not a Bundle was not saved by this view, so it goes straight to the
            // superclass.
            super.onRestoreInstanceState(state);
        }
    }
}
