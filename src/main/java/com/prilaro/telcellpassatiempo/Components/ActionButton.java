/*
 * Composite button that inflates its own layout of a text label and an optional icon into this
 * LinearLayout, then exposes setters for the label, the icon and a click callback. It registers
 * itself as its own click listener and forwards each click to the callback set through setOnClick.
 * Every constructor runs initViews, so the child views exist before any setter is used.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;

public class ActionButton extends LinearLayout implements View.OnClickListener
{
    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private TextView textView;
    private ImageView iconView;
    /**
     * Callback forwarded from onClick; while it is null, clicks are ignored. Set it through
     * setOnClick, because calling setOnClickListener on this view would replace the forwarding
     * listener installed in initViews.
     */
    private OnClickListener clickListener;

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    public ActionButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    public ActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ActionButton(Context context)
    {
        super(context);
        initViews();
    }

    public String getText()
    {
        return textView.getText().toString();
    }

    public void setIcon(boolean visible)
    {
        // Uses GONE rather than INVISIBLE, so a hidden icon gives its space back to the label.
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIconResource(int drawableId, boolean visible)
    {
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The drawable is loaded even when visible is false, so a later setIcon(true) shows it.
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
    }

    public void setOnClick(OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    public void setValue(int value)
    {
        // Formats an amount with a leading dollar sign and no grouping or decimals, e.g. 25
        // becomes "$25".
        setText("$" + String.valueOf(value));
    }

    ///////////////////////////////////////
    //Private Methods
    ///////////////////////////////////////

    private void initViews()
    {
        // Inflating with this as the root attaches the layout as children of the button, so the
        // child views are then looked up in the returned view.
        View view = LinearLayout.inflate(getContext(), R.layout.action_button, this);
        this.setOnClickListener(this);

        textView = (TextView) view.findViewById(R.id.action_button_text);
        iconView = (ImageView) view.findViewById(R.id.action_button_icon);
    }

    ///////////////////////////////////////
    //OnClickListener Methods
    ///////////////////////////////////////

    @Override
    public void onClick(View v)
    {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
