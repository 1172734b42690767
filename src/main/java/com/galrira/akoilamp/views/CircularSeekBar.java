/*
 * Draws a light grey ring and, over it, a progress arc whose angle is progress / max × 360, plus a
 * short pointer arc at the arc's end. Every appearance setter stores its value and calls
 * invalidate, and onDraw rebuilds the geometry and shader from those fields on each pass.
 * setLockEnabled and setNegativeEnabled only change how later setProgress calls clamp their input.
 * The view handles no touch input, so progress changes only through setProgress.
 */
package com.galrira.akoilamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a progress arc of progress / max, drawn clockwise from the top, in the gradient
 * colours when asked. Used as the progress ring while a lamp is being added.
 */
public class CircularSeekBar extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * Defaults to 100; a max of 0 draws no arc rather than dividing by zero.
     */
    private float mMax = 100;
    private float mProgress;
    private boolean mIsGradient;
    private int[] mGradientColors;
    private float[] mGradientPos;
    private boolean mLockEnabled;
    private boolean mNegativeEnabled;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);
        mPointerPaint.setStyle(Paint.Style.STROKE);
        mPointerPaint.setStrokeCap(Paint.Cap.ROUND);
        // Both widths start at 10 pixels; the pointer colour stays the Paint default, black, until
        // setPointerColor is called.
        setCircleStrokeWidth(10);
        setPointerStrokeWidth(10);
    }

    public void setCircleStrokeWidth(float width) {
        mCirclePaint.setStrokeWidth(width);
        // The ring and progress arc share one width so the arc covers the ring exactly.
        mProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPointerStrokeWidth(float width) {
        mPointerPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPointerColor(int color) {
        mPointerPaint.setColor(color);
        invalidate();
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    public void setIsGradient(boolean isGradient) {
        mIsGradient = isGradient;
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        mGradientColors = colors;
        invalidate();
    }

    public void setGradientPos(float[] positions) {
        mGradientPos = positions;
        invalidate();
    }

    /**
     * Lock keeps the progress at max once it is reached; negative lets it go below 0.
     */
    public void setLockEnabled(boolean lockEnabled) {
        mLockEnabled = lockEnabled;
    }

    public void setNegativeEnabled(boolean negativeEnabled) {
        mNegativeEnabled = negativeEnabled;
    }

    /**
     * Clamps in order. Below 0 becomes 0 unless negatives are allowed. With lock on, a stored
     * value already at max holds at max. Then the result is capped at max.
     */
    public void setProgress(float progress) {
        if (!mNegativeEnabled && progress < 0) {
            progress = 0;
        }
        // Tests the stored value before this update, so with max 100 setProgress(100) is stored
        // and a later setProgress(20) still leaves 100; without lock it would drop to 20.
        if (mLockEnabled && mProgress >= mMax) {
            progress = mMax;
        }
        // Caps values above max, e.g. 130 with max 100 stores 100.
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the path, so insetting by half the wider stroke keeps the ring
        // and pointer inside the padded bounds.
        float inset = Math.max(mCirclePaint.getStrokeWidth(), mPointerPaint.getStrokeWidth()) / 2;
        mRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mRect, mCirclePaint);

        // E.g. progress 25 of max 100 gives a 90 degree sweep, a quarter ring.
        float sweep = mMax == 0 ? 0 : 360f * mProgress / mMax;
        if (mIsGradient && mGradientColors != null) {
            // A new SweepGradient is made on each draw at the current centre; null positions
            // spread the colours evenly round the circle.
            SweepGradient gradient = new SweepGradient(mRect.centerX(), mRect.centerY(), mGradientColors, mGradientPos);
            mProgressPaint.setShader(gradient);
        } else {
            mProgressPaint.setShader(null);
        }
        // The arc starts at the top; the gradient is rotated with it by drawing from -90 degrees.
        canvas.save();
        canvas.rotate(-90, mRect.centerX(), mRect.centerY());
        canvas.drawArc(mRect, 0, sweep, false, mProgressPaint);
        // A 0.1 degree arc with a round cap draws as a dot of the pointer width at the end of the
        // progress.
        canvas.drawArc(mRect, sweep, 0.1f, false, mPointerPaint);
        // Undoes the rotation so later drawing on the canvas is unaffected.
        canvas.restore();
    }
}
