/*
 * Robolectric test of registration from the login screen: the register button must show the
 * registration WebView fragment loading REGISTER_NEW_ACCOUNT, and both its continue and back
 * buttons must bring the login fragment and its button back.
 */
package com.prilaro.telcellpassatiempo;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    // The register button shows the registration page; continue and back both return to login.
    @Test
    public void registrationPageLoadsAndReturnsToLogin() {
        LoginActivity login = launch(null, LoginActivity.class);
        // Runs twice, once per exit button, pressing register again each time so each exit starts
        // from a freshly shown page.
        for (int button : new int[]{R.id.continue_button, R.id.back_button}) {
            login.findViewById(R.id.register_button).performClick();
            settle();
            Fragment page = login.getSupportFragmentManager().findFragmentByTag("REGISTER_WEBVIEW_FRAGMENT_CONTAINER");
            WebView web = (WebView) page.getView().findViewById(R.id.terms_web_view);
            // The shadow records the last URL handed to loadUrl.
            assertEquals(URL.REGISTER_NEW_ACCOUNT.toString(), shadowOf(web).getLastLoadedUrl());
            assertTrue(web.isShown());

            login.findViewById(button).performClick();
            settle();
            assertTrue(login.getSupportFragmentManager().findFragmentByTag("LOGIN_FRAGMENT").isVisible());
            assertTrue(login.findViewById(R.id.login_button).isShown());
        }
    }
}
