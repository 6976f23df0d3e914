/*
 * Robolectric tests of the friends screen, run against the BackendServer that AppTest starts for
 * each test, checking both the visible list and the friends the server holds. Each test launches
 * the app through the start-up chain with a phone number, opens the friends section from the menu
 * and finds its fragment by the MenuSections.FRIENDS tag. The Contacts provider answers the
 * contact queries with one fixed row. Tokens revoked on the backend make the following requests
 * fail, which drives the error paths.
 */
package com.prilaro.telcellpassatiempo;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Sections.Friends.FriendsFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FriendsTest extends TransferRequestBase {

    /**
     * Registered under ContactsContract.AUTHORITY by the tests that add from contacts; every
     * query, whatever its uri or selection, returns the same single row, and the write methods
     * change nothing.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // After non-digits and the leading 52 are dropped this is 5545678901, the ten digits
            // the add test expects the server to store.
            c.addRow(new Object[]{"Maria Ruiz", "+52 (55) 4567-8901"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity main;
    private View screen;

    /**
     * Leaves main and screen set for the test; screen is taken only after the wait, once the
     * fragment has a view.
     */
    private void open(String msisdn) {
        main = launch(msisdn, MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.menu_item_friends);
        // Read from the backend first, so a counter of "Amigos: N" shows the screen has loaded the
        // server's whole list.
        final int count = backend.friends(msisdn).size();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FriendsFragment f = (FriendsFragment) main.getSupportFragmentManager().findFragmentByTag(MenuSections.FRIENDS.getTag());
                return f != null && f.getView() != null && counter(f.getView()).equals("Amigos: " + count);
            }
        });
        screen = main.getSupportFragmentManager().findFragmentByTag(MenuSections.FRIENDS.getTag()).getView();
    }

    private static String counter(View screen) {
        return ((TextView) screen.findViewById(R.id.friends_counter)).getText().toString();
    }

    private void waitForCounter(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return counter(screen).equals(text);
            }
        });
    }

    // Guards the friends list: the server's friends listed, removal by the arrow saved to the server, and a refused save leaving the list as it was.
    @Test
    public void removeByArrowSavesToServerFirst() {
        open("5512345678");
        row(screen, "Luis Perez");
        row(screen, "Ana Lopez").findViewById(R.id.item_arrow).performClick();
        waitForCounter("Amigos: 1");
        assertEquals("Luis Perez", backend.friends("5512345678").get(0).friendName);
        assertNull(withText(screen, "Ana Lopez"));
        // From here the backend refuses this number's requests, so the next removal's save fails.
        backend.revokeTokens("5512345678");
        row(screen, "Luis Perez").findViewById(R.id.item_arrow).performClick();
        dialog(main.getSupportFragmentManager(), "UPDATE_FRIENDS_ERROR_DIALOG");
        // Counter, row and server count all stay as they were: a refused save must not remove the
        // friend on screen.
        assertEquals("Amigos: 1", counter(screen));
        row(screen, "Luis Perez");
        assertEquals(1, backend.friends("5512345678").size());
    }

    // Guards adding from the contacts (permission granted): the picked number, normalized, saved to the server and listed.
    @Test
    public void addFromContactsSavesToServer() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting up front means checkSelfPermission reports the contacts permission as granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open("5523456789");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_list_label).getVisibility());
        click(screen, R.id.add_contact_button);
        DialogFragment contacts = dialog(main.getSupportFragmentManager(), "CONTACTS_DIALOG");
        row(view(contacts), "Maria Ruiz").performClick();
        click(view(contacts), R.id.dialog_button_ok);
        waitForCounter("Amigos: 1");
        assertEquals("5545678901", backend.friends("5523456789").get(0).friendMsisdn);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_list_label).getVisibility());
        row(screen, "Maria Ruiz");
    }

    // A contact picked while the list failed to load leaves the server's list as it is.
    @Test
    public void pickWithoutLoadedListChangesNothing() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main = launch("5512345678", MainActivity.class);
        // Revoked before the menu click, so the list load fails and its error dialog appears;
        // cancelling it leaves the fragment without a loaded list.
        backend.revokeTokens("5512345678");
        click(main.getWindow().getDecorView(), R.id.menu_item_friends);
        click(view(dialog(main.getSupportFragmentManager(), "GET_FRIENDS_ERROR_DIALOG")), R.id.dialog_button_cancel);
        screen = main.getSupportFragmentManager().findFragmentByTag(MenuSections.FRIENDS.getTag()).getView();
        click(screen, R.id.add_contact_button);
        DialogFragment contacts = dialog(main.getSupportFragmentManager(), "CONTACTS_DIALOG");
        row(view(contacts), "Maria Ruiz").performClick();
        click(view(contacts), R.id.dialog_button_ok);
        // Nothing should change, so there is no condition to wait on; settle gives any save time
        // to reach the server.
        settle();
        // Two is what the backend holds for this number at the start, so the picked contact was
        // not saved.
        assertEquals(2, backend.friends("5512345678").size());
    }

    // A list that arrives after the screen was left (a rotation) is dropped; the recreated screen lists the friends.
    @Test
    public void listAfterLeavingTheScreenIsDropped() {
        ActivityController<MainActivity> recreated = mainScreen("5512345678");
        clickThenRecreate(recreated.get().getWindow().getDecorView(), R.id.menu_item_friends, recreated, "friends", 2);
        main = recreated.get();
        screen = main.getSupportFragmentManager().findFragmentByTag(MenuSections.FRIENDS.getTag()).getView();
        // Looks at the fragment in the recreated activity, which must show the server's two
        // friends.
        waitForCounter("Amigos: 2");
    }
}
