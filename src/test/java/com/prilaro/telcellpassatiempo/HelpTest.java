/*
 * Drives HelpActivity under Robolectric to check its section pages, its two contact forms, its
 * back and exit handling and its recreation. It also checks that a HelpRequest keeps its body
 * through a Parcel and through serialization. The helpers share the help field, which start or the
 * login click sets. open clicks a section and waits for that fragment to be resumed, then returns
 * its view. send fills a form, presses its button, reads the resulting dialog's text and dismisses
 * it. The tests then read the backend from AppTest to see what a form posted.
 */
package com.prilaro.telcellpassatiempo;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilaro.telcellpassatiempo.Activities.HelpActivity;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Models.Request.HelpRequest;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpTest extends AppTest {
    /**
     * Every helper reads this activity, so it must be set by start or by next before any of them
     * runs.
     */
    private HelpActivity help;

    private void start(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // The "msisdn" extra is added only when a value is given; backAndExitRules passes
        // "tutorial", which makes help open on the tutorial page and exit to main.
        if (extra != null) intent.putExtra("msisdn", extra);
        // setup() takes the activity through create, start and resume, so its first fragments are
        // attached before settle runs.
        help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        settle();
    }

    private boolean shown(String tag) {
        Fragment f = help.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts only while it is resumed and not being removed, so one being popped by
        // a back press does not pass.
        return f != null && f.isResumed() && !f.isRemoving();
    }

    private View open(int section, final String tag) {
        help.findViewById(section).performClick();
        // The click only schedules the fragment change; waiting until it is shown makes the lookup
        // below return the new fragment with its view instead of null.
        waitFor(() -> shown(tag));
        return help.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String url(int section, String tag) {
        // The tutorial and FAQ pages each hold a WebView with this id; the shadow reports the URL
        // last loaded into it.
        return Shadows.shadowOf((WebView) open(section, tag).findViewById(R.id.terms_web_view)).getLastLoadedUrl();
    }

    private void back() {
        help.onBackPressed();
        settle();
    }

    private String started() {
        Intent next = Shadows.shadowOf(help).getNextStartedActivity();
        // getNextStartedActivity consumes the intent it returns, so a later call sees only
        // activities started after this one; null means nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    private String send(View form, int button, String mail, int option, String message, final String dialogTag) {
        ((EditText) form.findViewById(R.id.mail_field)).setText(mail);
        ((EditText) form.findViewById(R.id.message)).setText(message);
        RadioGroup options = (RadioGroup) form.findViewById(R.id.radio_group);
        // A positive option is a view id to check, a negative one clears the group, and 0 leaves
        // it untouched; a form without this group gives null, so option is ignored.
        if (options != null && option > 0) options.check(option);
        if (options != null && option < 0) options.clearCheck();
        form.findViewById(button).performClick();
        final FragmentManager fm = help.getSupportFragmentManager();
        // The click must raise a dialog under dialogTag; its description text is the message the
        // form chose.
        DialogFragment d = dialog(fm, dialogTag);
        String text = ((TextView) d.getDialog().findViewById(R.id.dialog_description)).getText().toString();
        d.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        // Waiting until the tag is gone keeps the next send from finding this closed dialog.
        waitFor(() -> fm.findFragmentByTag(dialogTag) == null);
        return text;
    }

    private String error(View form, int button, String mail, int option, String message) {
        // Refused forms all report through the tag "ERROR_HELP_SUCCESS_DIALOG"; a send that goes
        // through uses "HELP_SUCCESS_DIALOG" instead, so those cases call send directly.
        return send(form, button, mail, option, message, "ERROR_HELP_SUCCESS_DIALOG");
    }

    // From the login screen's help button, each section opens its page; back returns to the menu, then leaves.
    @Test
    public void sectionsOpenTheirPages() {
        LoginActivity login = launch(null, LoginActivity.class);
        login.findViewById(R.id.help_button).performClick();
        help = next(login, HelpActivity.class);
        // The tutorial URL is built from the test backend's base URL, while the FAQ page loads
        // URL.FAQ unchanged.
        assertEquals(backend.baseUrl() + "pim/app?p=10", url(R.id.tutorial_section, "tutorial_fragment"));
        back();
        assertEquals(URL.FAQ.toString(), url(R.id.faq_section, "faq_fragment"));
        back();
        View about = open(R.id.about_section, "about_fragment");
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_textview)).getText().toString());
        back();
        // Back from each section returns to the menu tagged "TERMS_SUPPORT_FRAGMENT" without
        // finishing; only a back on the menu finishes the screen.
        assertTrue(shown("TERMS_SUPPORT_FRAGMENT"));
        assertFalse(help.isFinishing());
        back();
        assertTrue(help.isFinishing());
        // Help opened from login with no extra starts nothing when it finishes.
        assertNull(started());
    }

    // A problem report needs an option, a message and a valid mail, checked in that order; a sent one reaches the server.
    @Test
    public void reportProblemFormRules() {
        start(null);
        View form = open(R.id.report_problem_section, "report_problem_fragment");
        int button = R.id.report_problem_button;
        // Each case fixes the previous fault, which proves the order: all empty gives missing
        // fields, then no option, then an empty message, then the bad mail "ana@".
        assertEquals(help.getString(R.string.help_fragment_missing_fields), error(form, button, "", -1, ""));
        assertEquals(help.getString(R.string.invalid_option), error(form, button, "ana@", -1, "Se cierra"));
        assertEquals(help.getString(R.string.invalid_fields), error(form, button, "ana@", R.id.option_c02, ""));
        assertEquals(help.getString(R.string.invalid_mail), error(form, button, "ana@", R.id.option_c02, "Se cierra"));
        // None of the four refused tries reached the server.
        assertNull(backend.lastReport());
        assertEquals(help.getString(R.string.help_fragment_success), send(form, button, "ana@correo.mx", R.id.option_c02, "Se cierra", "HELP_SUCCESS_DIALOG"));
        JsonObject sent = backend.lastReport().getAsJsonObject("help");
        // With option_c02 checked, the posted message is "C02", then "*", then the typed text.
        assertEquals("C02*Se cierra", sent.get("message").getAsString());
        assertEquals("ana@correo.mx", sent.get("userMail").getAsString());
    }

    // A suggestion needs a valid mail, then a message; a sent one reaches the server, one the server refuses shows the error.
    @Test
    public void suggestionFormRules() {
        start(null);
        View form = open(R.id.suggestion_section, "suggestions_fragment");
        int button = R.id.send_button;
        assertEquals(help.getString(R.string.help_fragment_missing_fields), error(form, button, "", 0, ""));
        // "ana@" with an empty message reports the mail, so the mail is checked before the message
        // here, the reverse of the report form.
        assertEquals(help.getString(R.string.invalid_mail), error(form, button, "ana@", 0, ""));
        assertEquals(help.getString(R.string.invalid_fields), error(form, button, "ana@correo.mx", 0, ""));
        // Two spaces pass the form, but the reply comes back as the generic error under
        // "base_request_error_dialog", and the check below shows no suggestion was recorded.
        assertEquals(help.getString(R.string.generic_error), send(form, button, "ana@correo.mx", 0, "  ", "base_request_error_dialog"));
        assertNull(backend.lastSuggestion());
        assertEquals(help.getString(R.string.help_fragment_success), send(form, button, "ana@correo.mx", 0, "Más premios", "HELP_SUCCESS_DIALOG"));
        JsonObject sent = backend.lastSuggestion().getAsJsonObject("help");
        assertEquals("Más premios", sent.get("message").getAsString());
        assertEquals("ana@correo.mx", sent.get("userMail").getAsString());
    }

    // Opened from the tutorial, help shows the tutorial; back returns to the menu, then opens main; the exit button opens main only then.
    @Test
    public void backAndExitRules() {
        start("tutorial");
        assertTrue(shown("tutorial_fragment"));
        back();
        assertTrue(shown("TERMS_SUPPORT_FRAGMENT"));
        // The first back only returns from the tutorial to the menu; the second finishes and
        // starts MainActivity.
        assertNull(started());
        back();
        assertTrue(help.isFinishing());
        assertEquals(MainActivity.class.getName(), started());

        start("tutorial");
        help.findViewById(R.id.exit_button).performClick();
        assertTrue(help.isFinishing());
        assertEquals(MainActivity.class.getName(), started());

        // Without the extra, the exit button finishes help and starts nothing.
        start(null);
        help.findViewById(R.id.exit_button).performClick();
        assertTrue(help.isFinishing());
        assertNull(started());
    }

    // A help screen opened with the tutorial and then recreated (a rotation) keeps one menu and one tutorial.
    @Test
    public void recreatedScreenKeepsOneOfEachPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("msisdn", "tutorial");
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity; a count of 1 per tag shows the restored
        // fragments were not added a second time.
        screen.recreate();
        settle();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        assertEquals(1, count(fm, "TERMS_SUPPORT_FRAGMENT"));
        assertEquals(1, count(fm, "tutorial_fragment"));
    }

    // A help request passed on through a Parcel or as a Serializable keeps its whole body.
    @Test
    public void helpRequestKeepsItsBodyWhenPassedOn() throws Exception {
        HelpRequest request = new HelpRequest("device", "agent", "1", "1.0", "15", "5512345678", "ana@correo.mx", "Se cierra");
        String body = request.toJson().toString();
        // Comparing the JSON strings checks every field at once; the CREATOR is what rebuilds the
        // copy from the Parcel.
        assertEquals(body, parcelled(request, HelpRequest.CREATOR).toJson().toString());
        assertEquals(body, serialized(request).toJson().toString());
    }
}
