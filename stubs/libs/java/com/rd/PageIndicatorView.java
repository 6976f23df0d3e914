// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview): a small view that draws
// one dot per page of the ViewPager found beside it (in its parent, or further up) and marks the
// selected page with a darker dot. The selection is set by the caller; nothing is animated.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.rd.animation.type.AnimationType;

/**
 * Draws one dot per adapter page of the first ViewPager found by searching each ancestor's subtree
 * depth-first, with the selected dot darker; an out-of-range selection marks no dot. At density 2,
 * three pages measure 3×16 + 2×16 = 80 px wide plus padding. The count is read again on each
 * measure and draw, and setAnimationType changes nothing.
 */
public class PageIndicatorView extends View {
    private static final int DOT_COLOR = 0xFFCCCCCC;
    private static final int SELECTED_COLOR = 0xFF666666;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private AnimationType animationType;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    private int getCount() {
        for (ViewParent p = getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ViewPager pager = findPager((ViewGroup) p);
            if (pager != null)
                return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        }
        return 0;
    }

    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager)
                return (ViewPager) child;
            if (child instanceof ViewGroup) {
                ViewPager pager = findPager((ViewGroup) child);
                if (pager != null)
                    return pager;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0)
            return;
        float contentWidth = count * 2 * radius + (count - 1) * gap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : DOT_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
