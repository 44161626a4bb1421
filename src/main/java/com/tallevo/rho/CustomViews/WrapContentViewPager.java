package com.tallevo.rho.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose wrap_content height is the height of one page, the one last passed to
 * reMeasureCurrentPage (page 0 at first). With an exact height it behaves as a plain ViewPager.
 */
public class WrapContentViewPager extends ViewPager {
    /**
     * ViewPager keeps each page's adapter position in a package-private LayoutParams field and
     * offers no public way to read it, and its children are not in page order.
     */
    private static Field positionField;

    static {
        try {
            positionField = ViewPager.LayoutParams.class.getDeclaredField("position");
            positionField.setAccessible(true);
        } catch (Exception e) {
            positionField = null;
        }
    }

    private int currentPagePosition = 0;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the pager take the height of the page at position on its next layout.
     */
    public void reMeasureCurrentPage(int position) {
        currentPagePosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager create its pages, so the page to measure exists below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            return;
        }
        View page = findPage(currentPagePosition);
        if (page == null) {
            return;
        }
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        page.measure(MeasureSpec.makeMeasureSpec(Math.max(pageWidth, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The page view the adapter made for position, or null if it does not exist (yet).
     */
    private View findPage(int position) {
        if (positionField == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof LayoutParams) || ((LayoutParams) params).isDecor) {
                continue;
            }
            try {
                if (positionField.getInt(params) == position) {
                    return child;
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
