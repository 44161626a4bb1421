/*
 * Draws a pill-shaped switch from one boolean state. A tap goes through performClick, which flips
 * the state with setChecked. setChecked is the only place that stores the state, redraws and tells
 * the listener, so a tap and a call from code are reported the same way. onMeasure asks for a
 * default size in dp plus padding. onDraw then paints the track and the thumb inside the padding,
 * reading the current state on every redraw.
 */
package com.tallevo.rho.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb on the right when
 * checked, grey with the thumb on the left when not. A tap toggles it.
 */
public class SwitchButton extends View {
    private static final int ON_TRACK_COLOR = 0xFF4CD964;
    private static final int OFF_TRACK_COLOR = 0xFFBDBDBD;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    /**
     * Told whenever the checked state changes, by a tap or by setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /**
     * One Paint and one RectF are reused on every draw, so onDraw allocates nothing; the paint's
     * colour is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A clickable view takes taps, which is what makes the framework call performClick when
        // one is released.
        setClickable(true);
    }

    /**
     * Redraws and tells the listener only when the state actually changes.
     */
    public void setChecked(boolean checked) {
        // Setting the value it already holds returns here, so repeated calls neither redraw nor
        // tell the listener again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener set on this view
        // already sees the new value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the default under UNSPECIFIED, the smaller of default and spec size
        // under AT_MOST, and the spec size under EXACTLY; e.g. 50dp at density 2 is 100px, plus
        // padding.
        int width = resolveSize(Math.round(DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.round(DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // When padding leaves no room, the method returns and nothing is painted.
        if (right <= left || bottom <= top) {
            return;
        }
        // The corner radius is half the track's height, which makes both ends of the track full
        // semicircles.
        float radius = (bottom - top) / 2f;
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? ON_TRACK_COLOR : OFF_TRACK_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb sits an eighth of the radius inside the track, never less than 2px: a
        // 30px-high track gives radius 15, inset 2 (15/8 = 1.875 is raised to 2) and thumb radius
        // 13.
        float inset = Math.max(2f, radius / 8f);
        float thumbRadius = radius - inset;
        // The centre is one radius in from the chosen end, so the thumb lines up with that end's
        // round cap.
        float centerX = checked ? right - radius : left + radius;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(centerX, top + radius, thumbRadius, paint);
    }
}
