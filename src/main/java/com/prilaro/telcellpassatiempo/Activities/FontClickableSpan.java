/*
 * A clickable text span that draws its text without underline and in the typeface held by its
 * field; clicking it does nothing.
 */
package com.prilaro.telcellpassatiempo.Activities;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn without underline in the given typeface
 */
class FontClickableSpan extends ClickableSpan
{
    Typeface typeface;

    @Override
    public void updateDrawState(TextPaint textPaint)
    {
        textPaint.setUnderlineText(false);
        textPaint.setTypeface(typeface);
    }

    @Override
    public void onClick(View view)
    {

    }
}
