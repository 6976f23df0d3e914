package com.prilaro.telcellpassatiempo;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class TermsTest extends AppTest {

    private static String pageOf(View root) {
        return Shadows.shadowOf((WebView) root.findViewById(R.id.terms_web_view)).getLastLoadedUrl();
    }

    // Guards the terms section: two tabs, each loading its page from the URL enum.
    @Test
    public void tabsLoadServiceAndSpinTerms() {
        MainActivity main = launch("5512345678", MainActivity.class);
        main.findViewById(R.id.menu_item_terms).performClick();
        settle();
        assertEquals(main.getString(R.string.menu_item_terms), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        View tabs = main.findViewById(R.id.fragmentTabHostLogin);
        assertEquals(Arrays.asList("Servicio", "Ruleta"), texts(tabs));
        assertEquals(URL.TERMS_AND_CONDITIONS_SERVICE.toString(), pageOf(main.findViewById(R.id.container)));

        tabs.findViewWithTag("tab_2").findViewById(R.id.tab_text).performClick();
        settle();
        assertEquals(URL.TERMS_AND_CONDITIONS_SPIN.toString(), pageOf(main.findViewById(R.id.container)));
    }
}
