/*
 * GridView that, once setExpanded(true) is called, measures itself tall enough to show every row
 * instead of scrolling inside a bounded height. When not expanded, it measures exactly like a
 * normal GridView.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{
    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private boolean expanded = false;

    ///////////////////////////////////////
    //Getters/Setters
    ///////////////////////////////////////

    public boolean isExpanded()
    {
        return expanded;
    }

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    // Constructor
    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // expanded is read on every measure pass, so a change takes effect at the next layout.
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // Given an AT_MOST spec this large, GridView measures its full content height.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Stores the measured height in the layout params so the parent sees a fixed height on
            // later passes. getLayoutParams must not be null, so the view needs layout params from
            // its parent before this runs.
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
