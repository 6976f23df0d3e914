package com.prilaro.telcellpassatiempo;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Sections.TransferRequest.RequestFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "h800dp")
public class RequestTest extends TransferRequestBase {

    private RequestFragment request;
    private View screen;

    /**
     * Opens the tab logged in as 5512345678, the number the own-number check refuses.
     */
    private void open() {
        open(launch("5512345678", MainActivity.class));
    }

    /**
     * The transfer tab shows first; the request tab is reached by clicking "Solicitar".
     */
    private void open(MainActivity main) {
        tab(main, "TRANSFER_REQUEST_TRANSFER");
        withText(main.findViewById(R.id.fragmentTabHost), "Solicitar").performClick();
        request = tab(main, "TRANSFER_REQUEST_REQUEST");
        screen = request.getView();
    }

    private void add(String phone) {
        type(screen, R.id.request_phone_field, phone);
        click(screen, R.id.request_add_button);
    }

    private String counter() {
        return ((TextView) screen.findViewById(R.id.friend_counter)).getText().toString();
    }

    // Guards the request: listed and typed numbers, the confirmation, and the request stored by the server.
    @Test
    public void requestReachesServer() {
        open();
        add("5523456789");
        // Typed but not added, yet counted: one listed plus one typed gives "2 / 5".
        type(screen, R.id.request_phone_field, "5534567890");
        assertEquals("2 / 5", counter());
        click(screen, R.id.request_button);
        DialogFragment confirm = dialog(request.getFragmentManager(), "REQUEST_CONFIRMATION_MESSAGE");
        // Listed numbers come before the typed one, each followed by a newline.
        assertTrue(texts(confirm).contains("¿Deseas solicitar saldo a los siguientes números?\n5523456789\n5534567890\n"));
        click(view(confirm), R.id.dialog_button_ok);
        assertTrue(texts(dialog(request.getFragmentManager(), "TRANSFER_SUCCESS_DIALOG")).contains("Solicitud enviada"));
        // The server stores both numbers in the same order.
        assertEquals(Arrays.asList("5523456789", "5534567890"), backend.requests().get(0).to);
    }

    // Guards the add rules: own and short numbers refused with a toast, a duplicate dropped, the add button greyed out at five and back after a delete.
    @Test
    public void addTakesUpToFiveValidNumbers() {
        open();
        add("5512345678");
        assertEquals("No puedes solicitar saldo a tu propio número.", toast());
        // Five digits are refused; ten are required.
        add("55234");
        assertEquals("El número debe tener 10 dígitos.", toast());
        // Six adds with one duplicate leave five distinct numbers. The counter reads "5 / 5" only
        // because the duplicate is dropped.
        for (String n : new String[]{"5523456789", "5523456789", "5534567890", "5545678901", "5556789012", "5567890123"}) add(n);
        assertEquals("5 / 5", counter());
        View addButton = screen.findViewById(R.id.request_add_button);
        assertFalse(addButton.isEnabled());
        // Deleting one row re-enables adding and drops the count to four.
        row(screen, "5534567890").findViewById(R.id.delete_button).performClick();
        assertTrue(addButton.isEnabled());
        assertEquals("4 / 5", counter());
    }

    // A request answered after the screen was left (a rotation) is stored by the server and dropped by the old screen.
    @Test
    public void answerAfterLeavingTheScreenIsDropped() {
        ActivityController<MainActivity> main = mainScreen("5512345678");
        open(main.get());
        type(screen, R.id.request_phone_field, "5523456789");
        click(screen, R.id.request_button);
        DialogFragment confirm = dialog(request.getFragmentManager(), "REQUEST_CONFIRMATION_MESSAGE");
        clickThenRecreate(view(confirm), R.id.dialog_button_ok, main, "request", 1);
        // The server holds exactly one request despite the recreate.
        assertEquals(1, backend.requests().size());
    }

    // Guards the contacts picker of the request tab: a tap asks for READ_CONTACTS; with it granted, a tap opens the contacts.
    @Test
    public void contactsPickerAsksPermissionThenOpens() {
        open();
        click(screen, R.id.request_contacts_button);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(request.getActivity()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
        Shadows.shadowOf(request.getActivity()).getNextStartedActivity(); // the system's permission screen
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Opens a fresh screen after the grant, so the second tap sees the permission.
        open();
        click(screen, R.id.request_contacts_button);
        dialog(request.getFragmentManager(), "CONTACTS_DIALOG");
    }

    // Guards the friends picker of the request tab: the picked friend lands in the number field.
    @Test
    public void friendsPickerFillsNumber() {
        open();
        click(screen, R.id.request_friends_button);
        DialogFragment friends = dialog(request.getFragmentManager(), "FRIENDS_DIALOG");
        // Ana Lopez's number is 5523456789 in the backend's friends. A picked number left in the
        // field counts, giving "1 / 5".
        row(view(friends), "Ana Lopez").performClick();
        click(view(friends), R.id.dialog_button_ok);
        assertEquals("5523456789", text(screen, R.id.request_phone_field));
        assertEquals("1 / 5", counter());
    }
}
