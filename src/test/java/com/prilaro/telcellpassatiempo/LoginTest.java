package com.prilaro.telcellpassatiempo;

import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Activities.TutorialActivity;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Models.Response.LoginResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login screen tests. Each number drives a different reply from the fake backend.
 */
public class LoginTest extends AppTest {

    // A typed number logs in: the first time to the tutorial, later straight to the main screen.
    @Test
    public void loginOpensTutorialFirstThenMain() {
        LoginActivity login = launch(null, LoginActivity.class);
        // Spaces are accepted in the field, and the stored number has none.
        submit(login, "55 12345 678");
        next(login, TutorialActivity.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.user("5512345678").deviceToken);
        assertEquals("5512345678", PrefsAccount.getLoginMsisdn(login));
        assertEquals(3, PrefsAccount.getAvailableSpins(login));

        // A fresh screen with the same number skips the tutorial.
        login = submit(open(), "5512345678");
        next(login, MainActivity.class);
    }

    // A number that is not ten digits shows an inline error and sends nothing.
    @Test
    public void wrongNumberShowsInlineError() {
        LoginActivity login = submit(open(), "55123");
        settle();
        assertEquals(login.getString(R.string.wrong_msisdn), field(login).getActualText());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the login fragment exists, so no error dialog was added.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
    }

    // A number unknown to the carrier's sign-on is offered the registration page.
    @Test
    public void notRegisteredOffersRegistration() {
        LoginActivity login = submit(open(), "5578901234");
        DialogFragment dialog = dialog(login.getSupportFragmentManager(), "NOT_REGISTED_ERROR_DIALOG");
        assertTrue(texts(dialog).contains(login.getString(R.string.not_registed)));
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("REGISTER_WEBVIEW_FRAGMENT").isVisible());
    }

    // A USSD prompt left unanswered or answered no offers to try again, which logs in once the user says yes.
    @Test
    public void unansweredOrRefusedPromptOffersRetry() {
        // Both a timeout and a "no" show under the same dialog tag. Only the message differs.
        LoginActivity login = submit(open(), "5567890123");
        assertTrue(texts(dialog(login.getSupportFragmentManager(), "USER_NOT_RESPONDED_USSD_ERROR_DIALOG")).contains(login.getString(R.string.user_timeout)));

        login = submit(open(), "5556789012");
        DialogFragment dialog = dialog(login.getSupportFragmentManager(), "USER_NOT_RESPONDED_USSD_ERROR_DIALOG");
        assertTrue(texts(dialog).contains(login.getString(R.string.user_clicked_no)));
        // The answer changes before retry, so pressing OK sends a new login that succeeds.
        backend.user("5556789012").ussdAnswer = "yes";
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        next(login, TutorialActivity.class);
    }

    // Any other failure, such as an unreachable server, shows the generic error with a retry.
    @Test
    public void otherFailureShowsGenericError() {
        // Port 1 on loopback refuses connections, which stands for any failure that is not a known
        // reply.
        URL.setBaseUrl("http://127.0.0.1:1/");
        LoginActivity login = submit(open(), "5512345678");
        List<String> texts = texts(dialog(login.getSupportFragmentManager(), "LOGIN_SSO_ERROR_DIALOG"));
        assertTrue(texts.contains(login.getString(R.string.generic_error)));
        assertTrue(texts.contains(login.getString(R.string.try_again)));
    }

    // Leaving the screen before the login answers stops the login there, answered or refused; a recreated screen keeps one login form.
    @Test
    public void leavingOrRecreatingTheScreen() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screen.recreate();
        // Recreation must not stack a second login form.
        assertEquals(1, count(screen.get().getSupportFragmentManager(), "LOGIN_FRAGMENT"));

        AtomicInteger logins = finished("login");
        for (String number : new String[]{"5512345678", "5578901234"}) {
            ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
            // Submit and destroy both run while holding the backend's monitor, so any reply built
            // under that monitor comes after the screen is gone.
            synchronized (backend) {
                submit(left.get(), number);
                left.pause().stop().destroy();
            }
        }
        // Both requests must have finished before checking, or the null below could just mean "not
        // yet".
        waitFor(() -> logins.get() == 2);
        settle();
        // The registered number's login stopped with its screen, so no device token was sent.
        assertNull(backend.user("5512345678").deviceToken);
    }

    // Each reset of the field (configure, setText) keeps one copy of its watcher, so an edit runs it once.
    @Test
    public void fieldRunsItsWatcherOncePerEdit() {
        EditTextWithValidation field = new EditTextWithValidation(open());
        final int[] runs = {0};
        field.configureWithWatcher(EditTextWithValidation.Type.Text, "", new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { runs[0]++; }
        });
        field.setText("a");
        field.setText("b");
        // The setText calls themselves run the watcher, so the count is reset before the edit that
        // is measured.
        runs[0] = 0;
        ((EditText) field.findViewById(R.id.password_edit_text)).append("c");
        // A watcher added again on each reset would run two or three times here.
        assertEquals(1, runs[0]);
    }

    // A login reply passed on through a Parcel still tells whether it is an error.
    @Test
    public void loginReplyKeepsItsErrorThroughParcel() {
        LoginResponse reply = new Gson().fromJson("{\"errorTO\":{\"code\":0,\"desc\":\"SUCCESS\",\"error\":false},\"tokenId\":\"t1\"}", LoginResponse.class);
        LoginResponse copy = parcelled(reply, LoginResponse.CREATOR);
        assertFalse(copy.isError());
        assertEquals("t1", copy.getToken());
    }

    /** The login screen as the app opens it after logout: no extras. */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the same screen so calls can be chained.
     */
    private static LoginActivity submit(LoginActivity login, String number) {
        field(login).setText(number);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static EditTextWithValidation field(LoginActivity login) {
        return (EditTextWithValidation) login.findViewById(R.id.phone_field);
    }

    /**
     * Reads every text in the dialog's window, title and buttons included.
     */
    private static List<String> texts(DialogFragment dialog) {
        return AppTest.texts(dialog.getDialog().getWindow().getDecorView());
    }
}
