/*
 * At application start, loads a font from assets and writes it by reflection into Typeface's
 * static SERIF field, so text asking for the serif family draws in that font. Any failure, such as
 * a missing asset or field, is only logged and leaves the default in place.
 */
package com.prilaro.telcellpassatiempo;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TelcelApplication extends Application
{
    private void setCustomFont(Context context, String staticTypefaceFieldName, String fontAssetName)
    {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field typefaceField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            typefaceField.setAccessible(true);
            // The target is null because the field is static.
            typefaceField.set(null, regular);
        } catch (Exception e) {
            Log.i("SETTING_FONT", "Can not set custom font " + fontAssetName + " instead of " + staticTypefaceFieldName);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        setCustomFont(this.getApplicationContext(), "SERIF", "fonts/TelcelNova-Ligera.ttf");
    }
}
