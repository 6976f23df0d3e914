/*
 * Drives MainActivity under Robolectric, logged in as one number. The tests cover drawer
 * navigation and toolbar titles, the drawer toggle, the lock and back rules, logout, a revoked
 * token and a push redirect found on resume, recreation and the loading overlay. The helpers share
 * main. shown requires a fragment to be resumed and not being removed. waitShown also requires the
 * toolbar title to match the section's title resource. resume pauses and resumes through
 * Instrumentation, so the resume checks run again without recreating the activity.
 */
package com.prilaro.telcellpassatiempo;

import android.app.Instrumentation;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilaro.telcellpassatiempo.Activities.HelpActivity;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Components.LoadingOverlay;
import com.prilaro.telcellpassatiempo.Notifications.PushRedirectEnum;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTest {
    private MainActivity main;

    private FragmentManager fm() {
        return main.getSupportFragmentManager();
    }

    private void open() {
        main = launch("5512345678", MainActivity.class);
        settle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private boolean shown(String tag) {
        Fragment f = fm().findFragmentByTag(tag);
        return f != null && f.isResumed() && !f.isRemoving();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private void waitShown(final MenuSections section) {
        // A section counts as open only when both its fragment and the toolbar title have changed.
        waitFor(() -> shown(section.getTag()) && title().equals(main.getString(section.getTitleRes())));
    }

    private void resume() {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(main);
        // Only pause and resume run; the tests that call this depend on work done when the
        // activity resumes.
        i.callActivityOnResume(main);
    }

    private void press(DialogFragment d, int button) {
        d.getDialog().findViewById(button).performClick();
        settle();
    }

    private void assertStarted(Class<?> activity) {
        // Each call consumes one started intent, so two calls in a row check two separate starts.
        assertEquals(activity.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Every drawer item opens its section with its title; home, transfer and request return to the home section; help opens help.
    @Test
    public void drawerMenuOpensEverySection() {
        open();
        int[] items = {R.id.menu_item_spin, R.id.menu_item_home, R.id.menu_item_prize_list, R.id.menu_item_transfer,
                R.id.menu_item_history, R.id.menu_item_request, R.id.menu_item_friends, R.id.menu_item_terms};
        // Home, transfer and request all open TRANSFER_REQUEST, the home section.
        MenuSections[] sections = {MenuSections.SPIN_THE_WHEEL, MenuSections.TRANSFER_REQUEST, MenuSections.PRIZE_LIST, MenuSections.TRANSFER_REQUEST,
                MenuSections.HISTORY, MenuSections.TRANSFER_REQUEST, MenuSections.FRIENDS, MenuSections.TERMS_AND_CONDITIONS};
        for (int i = 0; i < items.length; i++) {
            // prev names the section that must disappear; for the first item it is index 1, the
            // home section, so opening spin checks that home was replaced.
            final int prev = i == 0 ? 1 : i - 1;
            click(items[i]);
            final String tag = sections[i].getTag(), other = sections[prev].getTag();
            waitFor(() -> shown(tag) && !shown(other));
            boolean home = sections[i] == MenuSections.TRANSFER_REQUEST;
            // Home leaves the back stack empty and every other section leaves exactly one entry,
            // so sections replace one another rather than stacking.
            assertEquals(home ? 0 : 1, fm().getBackStackEntryCount());
            // The title is checked through waitShown only for sections other than home.
            if (!home) waitShown(sections[i]);
        }
        click(R.id.menu_item_support);
        assertStarted(HelpActivity.class);
        click(R.id.help_fab);
        // The help button starts HelpActivity again, as a new intent after the menu item's.
        assertStarted(HelpActivity.class);
    }

    // The toolbar's menu icon opens the drawer and closes it again, with no focused field, on home and on History.
    @Test
    public void toolbarIconTogglesDrawer() {
        open();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        final View menu = main.findViewById(R.id.left_drawer);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        View icon = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) icon = toolbar.getChildAt(i);
        for (boolean history : new boolean[]{false, true}) {
            if (history) {
                click(R.id.menu_item_history);
                waitShown(MenuSections.HISTORY);
            }
            assertNull(main.getCurrentFocus());
            icon.performClick();
            // computeScroll moves the drawer on each poll so that it can reach its open or closed
            // state.
            waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(menu); });
            icon.performClick();
            waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(menu); });
        }
    }

    // A lock (spin in progress) ignores menu, help and back; unlocked, back leaves a section, then warns, then leaves within two seconds.
    @Test
    public void lockAndBackRules() {
        open();
        main.setDrawerLocked(true);
        click(R.id.menu_item_friends);
        click(R.id.help_fab);
        // Two back presses while locked leave no toast and do not finish, in addition to the
        // ignored menu and help clicks.
        main.onBackPressed();
        main.onBackPressed();
        settle();
        assertFalse(shown(MenuSections.FRIENDS.getTag()));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        main.setDrawerLocked(false);
        click(R.id.menu_item_prize_list);
        waitShown(MenuSections.PRIZE_LIST);
        // Back from a section returns home with the home title and no exit warning.
        main.onBackPressed();
        waitFor(() -> shown(MenuSections.TRANSFER_REQUEST.getTag()));
        assertEquals(main.getString(R.string.home_base_title), title());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first back on home only warns.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Advancing the looper 2.1 seconds lets the two-second window pass, so the next back warns
        // again; the back after that, inside the new window, finishes.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Logout asks first: "no" keeps the session, "yes" clears the account and opens login.
    @Test
    public void logoutAsksThenClearsAccount() {
        open();
        click(R.id.menu_item_logout);
        final DialogFragment first = dialog(fm(), "LOGOUT_DIALOG");
        assertTrue(texts(first.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.logout_confirmation)));
        press(first, R.id.dialog_button_cancel);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertNotNull(PrefsAccount.getToken(main));

        click(R.id.menu_item_logout);
        // The second menu click gives a new dialog instance, and waiting for it makes sure ok is
        // pressed on that one and not on the closed first one.
        waitFor(() -> fm().findFragmentByTag("LOGOUT_DIALOG") != first);
        press(dialog(fm(), "LOGOUT_DIALOG"), R.id.dialog_button_ok);
        next(main, LoginActivity.class);
        assertNull(PrefsAccount.getToken(main));
        assertNull(PrefsAccount.getMsisdn(main));
        // Logout clears the token, the number and the account number.
        assertNull(PrefsAccount.getAccountNumber(main));
    }

    // A token the server no longer accepts shows the session dialog on resume, and closing it logs out.
    @Test
    public void revokedTokenOnResumeLogsOut() {
        open();
        assertNull(fm().findFragmentByTag("logout_dialog"));
        // Once the backend revokes the tokens, the session check that runs on resume fails and
        // raises the "logout_dialog".
        backend.revokeTokens("5512345678");
        resume();
        DialogFragment d = dialog(fm(), "logout_dialog");
        assertTrue(texts(d.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.invalid_token)));
        press(d, R.id.dialog_button_cancel);
        next(main, LoginActivity.class);
        assertNull(PrefsAccount.getToken(main));
    }

    // A stored push redirect opens the wheel on resume, once.
    @Test
    public void pushRedirectOpensWheelOnResume() {
        open();
        PrefsAccount.setPushRedirect(main, PushRedirectEnum.SPIN_THE_WHEEL.getCode());
        resume();
        waitShown(MenuSections.SPIN_THE_WHEEL);
        // After opening the wheel the stored code is reset to NO_ACTION, so a later resume does
        // not open it again.
        assertEquals(PushRedirectEnum.NO_ACTION.getCode(), PrefsAccount.getPushRedirect(main));
    }

    // A recreated main screen (a rotation) keeps one home section.
    @Test
    public void recreatedScreenKeepsOneHome() {
        ActivityController<MainActivity> screen = mainScreen("5512345678");
        screen.recreate();
        settle();
        // Recreation must not add the home fragment a second time.
        assertEquals(1, count(screen.get().getSupportFragmentManager(), MenuSections.TRANSFER_REQUEST.getTag()));
    }

    // The loading overlay switched to its other look cycles that look's texts alone.
    @Test
    public void loadingOverlaySwitchesLook() {
        open();
        LoadingOverlay overlay = (LoadingOverlay) main.findViewById(R.id.progress_bar);
        overlay.showLoadingOut();
        // Three seconds of main-looper time after showLoadingOut leave the top text on
        // loading_out_s2_4seg, one of that look's texts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.loading_out_s2_4seg), ((TextView) overlay.findViewById(R.id.top_text)).getText().toString());
    }
}
