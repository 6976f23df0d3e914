/*
 * Drawer menu row that inflates a fixed icon-and-title layout and fills it from the custom XML
 * attributes drawerIcon and drawerTitle. A touch listener on the inflated content switches the
 * title to a pressed color on touch-down and back to white on any later event.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;

public class DrawerMenuItem extends LinearLayout
{
    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private TextView titleView;

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    public DrawerMenuItem(Context context, AttributeSet attrs)
    {
        // Only this two-argument constructor is defined, so the row can be created through XML
        // inflation but not with new DrawerMenuItem(context).
        super(context, attrs);

        applyAttributes(attrs);
    }

    ///////////////////////////////////////
    //Private Methods
    ///////////////////////////////////////

    private void applyAttributes(AttributeSet attrs)
    {
        View view = inflate(getContext(), R.layout.drawer_menu_item, this);

        // Reads the DrawerMenuItem styleable set with no default style. The array must be
        // recycled, which the finally block does even if a lookup throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerMenuItem, 0, 0);

        try
        {
            // customize text and icon according to XML parameters.
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            // Without the icon attribute the home icon is used.
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), a.getResourceId(R.styleable.DrawerMenuItem_drawerIcon, R.drawable.ico_home)));

            TextView title = (TextView) view.findViewById(R.id.item_text);
            // getString returns null when drawerTitle is absent, which leaves the title empty.
            title.setText(a.getString(R.styleable.DrawerMenuItem_drawerTitle));
        }
        finally
        {
            a.recycle();
        }

        // Kept as a field so the touch listener can reach the same title view.
        titleView = (TextView) view.findViewById(R.id.item_text);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN shows the pressed color, and every other action, including MOVE, UP
                // and CANCEL, restores white. The pressed color therefore lasts only until the
                // finger first moves or lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.drawer_menu_separator));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }
                // Returning false leaves the event unconsumed, so the row's own touch and click
                // handling still runs.
                return false;
            }
        });

    }
}
