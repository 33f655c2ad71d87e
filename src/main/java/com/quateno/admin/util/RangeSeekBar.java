/*
 * Stores the two thumbs as fractions of the range, with normalizedMin never above normalizedMax.
 * It maps them to pixels inset by thumbRadius on each side and converts back to the type of the
 * bounds only when reporting. A press picks the nearer thumb, each move drags it, and up or cancel
 * releases it. The listener hears every move and the release, but not the press or the two
 * setters. Drawing reads the same fractions, so every change calls invalidate.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. Values are kept
 * normalized (0 to 1) and reported in the type of the bounds given (Float, Integer, Long or
 * Double). The minimum thumb never passes the maximum one.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Values for pressedThumb: NONE means no drag is in progress, so moves and releases are
     * ignored.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    /**
     * Kept only for its runtime class, which normalizedToValue checks to decide which Number type
     * to return.
     */
    private final T absoluteMin;
    private final double absoluteMinValue, absoluteMaxValue;
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = NONE;
    private final float thumbRadius, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        absoluteMinValue = absoluteMin.doubleValue();
        absoluteMaxValue = absoluteMax.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 12dp and track height 4dp; at the ends of the range a thumb's centre sits
        // thumbRadius in from each edge, so the circle is never clipped.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current maximum to keep min ≤ max; when widening both ends, set the max
        // first. For example, with max at 0.5, setting min to 0.7 leaves min at 0.5.
        normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width the bar asks for 16 radii, which is 192px at density 1;
        // otherwise it takes the width it is offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 16) : MeasureSpec.getSize(widthMeasureSpec);
        // Asks for three radii of height, giving a thumb room above and below the track.
        int height = resolveSize((int) (thumbRadius * 3), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin), maxX = normalizedToScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        // The grey track runs between the outermost possible thumb centres, and the blue span
        // between the two thumbs is drawn over it.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? Color.rgb(0, 153, 204) : Color.rgb(51, 181, 229));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one spot, the side touched decides.
                float minDistance = Math.abs(x - normalizedToScreen(normalizedMin));
                float maxDistance = Math.abs(x - normalizedToScreen(normalizedMax));
                // For example, with both thumbs at x=100, a touch at x=90 gives equal distances
                // and lies left of the thumbs, so MIN is taken and can move left; a touch at x=110
                // takes MAX. If MAX were always taken, a drag to the left would be clamped at min
                // and the pair could not be split.
                pressedThumb = minDistance < maxDistance
                        || (minDistance == maxDistance && x < normalizedToScreen(normalizedMin)) ? MIN : MAX;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once a thumb is
                    // pressed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // On a press the chosen thumb jumps straight to the finger, but the listener is
                // not told until the next move or the release.
                trackTouch(x);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                    // Cleared only after the last trackTouch, so the release position still
                    // counts; the invalidate then redraws the thumb in its unpressed colour.
                    pressedThumb = NONE;
                    invalidate();
                    notifyListener();
                }
                break;
        }
        // Returns true for every event so this view keeps receiving the move and up events that
        // follow a press.
        return true;
    }

    private void trackTouch(float x) {
        double value = screenToNormalized(x);
        if (pressedThumb == MIN) {
            normalizedMin = Math.min(value, normalizedMax);
        } else {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax));
        }
    }

    private double valueToNormalized(T value) {
        // When the bounds are equal, every value maps to 0 instead of dividing by zero.
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        double normalized = (value.doubleValue() - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
        // For example, with bounds 299..799, the value 524 gives 225 / 500 = 0.45; values outside
        // the bounds are clamped to 0 or 1.
        return Math.max(0d, Math.min(1d, normalized));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // For example, 0.45 of 299..799 gives 524.0. Integer and Long bounds round this to the
        // nearest whole number, Float narrows it, and any other type is returned as a Double.
        double value = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
        if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float normalizedToScreen(double normalized) {
        // For example, with width 400 and radius 12, fraction 0 maps to x=12 and fraction 1 to
        // x=388.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so the track has no length and every touch maps to 0
        // instead of dividing by zero or a negative width.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }
}
