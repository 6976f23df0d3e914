package com.prilaro.telcellpassatiempo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Adapters.AmountCardAdapter;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Models.Response.BalanceRequestResponse;
import com.prilaro.telcellpassatiempo.Sections.Friends.FriendsFragment;
import com.prilaro.telcellpassatiempo.Sections.TransferRequest.TransferFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransferTest extends TransferRequestBase {

    private MainActivity main;
    private TransferFragment transfer;
    private View screen;

    private void open(String msisdn) {
        open(launch(msisdn, MainActivity.class));
    }

    private void open(MainActivity main) {
        this.main = main;
        transfer = tab(main, "TRANSFER_REQUEST_TRANSFER");
        screen = transfer.getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) screen.findViewById(R.id.grid_view)).getAdapter() != null;
            }
        });
    }

    private FragmentManager fm() {
        return transfer.getFragmentManager();
    }

    private void send(String phone, String amount) {
        type(screen, R.id.transfer_request_phone_field, phone);
        type(screen, R.id.amount_field, amount);
        click(screen, R.id.airtime_transfer_button);
        click(view(dialog(fm(), "TRANSFER_REQUEST_INVALID_FIELDS")), R.id.dialog_button_ok);
    }

    private String header(int headerId, int id) {
        return ((TextView) screen.findViewById(headerId).findViewById(id)).getText().toString();
    }

    // Guards the transfer: headers with validity, confirmation, the transfer moving balance on the server, the success dialog.
    @Test
    public void transferMovesBalanceOnServer() {
        open("5512345678");
        assertEquals("Vigencia: " + backend.user("5512345678").friendBalanceExpDate, header(R.id.friend_balance_header, R.id.balance_validity));
        assertEquals("$10", header(R.id.present_balance_header, R.id.balance_value));
        type(screen, R.id.transfer_request_phone_field, "5523456789");
        type(screen, R.id.amount_field, "20");
        click(screen, R.id.airtime_transfer_button);
        DialogFragment confirm = dialog(fm(), "TRANSFER_REQUEST_INVALID_FIELDS");
        assertTrue(texts(confirm).contains("¿Deseas transferir $20 de saldo al número 5523456789?"));
        click(view(confirm), R.id.dialog_button_ok);
        DialogFragment done = dialog(fm(), "TRANSFER_REQUEST_SUCESS");
        assertTrue(texts(done).contains("Transferiste $20 al 5523456789. Ganaste 2 giros."));
        assertEquals(125, backend.balance("5512345678"), 0.001);
        assertEquals(20, backend.user("5523456789").friendBalance, 0.001);
        assertEquals("$125.0", header(R.id.friend_balance_header, R.id.balance_value));

        // "Not now" clears the form and stays; "spin" after the next transfer opens the wheel with its title.
        final String wheel = MenuSections.SPIN_THE_WHEEL.getTag();
        click(view(done), R.id.dialog_button_cancel);
        waitFor(() -> fm().findFragmentByTag("TRANSFER_REQUEST_SUCESS") == null && text(screen, R.id.amount_field).isEmpty());
        assertEquals("", text(screen, R.id.transfer_request_phone_field));
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(wheel));
        send("5523456789", "20");
        click(view(dialog(fm(), "TRANSFER_REQUEST_SUCESS")), R.id.dialog_button_ok);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(wheel) != null);
        assertEquals(main.getString(MenuSections.SPIN_THE_WHEEL.getTitleRes()), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(100, backend.balance("5512345678"), 0.001);
    }

    // Guards submitTransfer's rules and the amount cards: each bad form gets its toast and no confirmation.
    @Test
    public void fieldRulesStopBeforeConfirmation() {
        open("5512345678");
        assertFalse(row(screen, "$150").isEnabled());
        row(screen, "$20").performClick();
        assertEquals("20", text(screen, R.id.amount_field));
        String[][] cases = {{"5523456789", "", "Ingresa el monto a transferir."}, {"5523456789", "0", "Ingresa el monto a transferir."},
                {"552345", "20", "El número debe tener 10 dígitos."}, {"5512345678", "20", "No puedes transferir saldo a tu propio número."},
                {"5523456789", "3", "El monto es menor al costo de la transferencia."}};
        for (String[] c : cases) {
            type(screen, R.id.transfer_request_phone_field, c[0]);
            type(screen, R.id.amount_field, c[1]);
            click(screen, R.id.airtime_transfer_button);
            assertEquals(c[2], toast());
            assertNull(fm().findFragmentByTag("TRANSFER_REQUEST_INVALID_FIELDS"));
        }
    }

    // Guards the expired friend balance: red validity and a dialog that leads to the request tab.
    @Test
    public void expiredFriendBalanceLeadsToRequest() {
        open("5589012345");
        DialogFragment expired = dialog(fm(), "BALANCE_EXPIRED_GOTO_REQUEST");
        assertTrue(texts(expired).contains("Tu saldo amigo venció. ¿Deseas solicitar saldo a tus amigos?"));
        TextView validity = (TextView) screen.findViewById(R.id.friend_balance_header).findViewById(R.id.balance_validity);
        assertEquals(main.getResources().getColor(R.color.header_expired_date), validity.getCurrentTextColor());
        click(view(expired), R.id.dialog_button_ok);
        tab(main, "TRANSFER_REQUEST_REQUEST");
    }

    // Guards the blocked plans: mix without balance and postpaid lose the headers (postpaid the tabs too); the server refuses a blocked transfer.
    @Test
    public void postpaidAndMixWithoutBalanceAreBlocked() {
        open("5534567890");
        assertEquals("Tu plan no permite transferir saldo. Puedes solicitarlo a tus amigos.", toast());
        assertHeadersHidden();
        assertFalse(field(screen, R.id.amount_field).isEnabled());
        PrefsAccount.clearToken(main);
        open("5545678901");
        assertHeadersHidden();
        assertEquals(View.GONE, transfer.getParentFragment().getView().findViewById(R.id.fragmentTabHost).getVisibility());
        assertTrue(row(screen, "$500").isEnabled());
        type(screen, R.id.transfer_request_phone_field, "5523456789");
        row(screen, "$300").performClick();
        click(screen, R.id.airtime_transfer_button);
        assertEquals("El monto máximo es de $200.", toast());
        send("5523456789", "200");
        assertTrue(texts(dialog(fm(), "TRANSFER_REQUEST_BACKEND_ERROR")).contains("Servicio no disponible para planes de renta"));
        assertTrue(backend.transfers().isEmpty());
    }

    // A transfer answered after the screen was left (a rotation) is made by the server and dropped by the old screen.
    @Test
    public void answerAfterLeavingTheScreenIsDropped() {
        ActivityController<MainActivity> recreated = mainScreen("5512345678");
        open(recreated.get());
        type(screen, R.id.transfer_request_phone_field, "5523456789");
        type(screen, R.id.amount_field, "20");
        click(screen, R.id.airtime_transfer_button);
        DialogFragment confirm = dialog(fm(), "TRANSFER_REQUEST_INVALID_FIELDS");
        clickThenRecreate(view(confirm), R.id.dialog_button_ok, recreated, "transfer", 1);
        assertEquals(1, backend.transfers().size());
    }

    // A card tapped while other cards were never drawn is selected and fills the amount.
    @Test
    public void cardTapWithUndrawnCards() {
        open("5512345678");
        AmountCardAdapter cards = new AmountCardAdapter(main, new int[]{5, 10, 15}, (EditTextWithValidation) screen.findViewById(R.id.amount_field), 100);
        cards.getView(0, null, (GridView) screen.findViewById(R.id.grid_view)).performClick();
        assertEquals("5", text(screen, R.id.amount_field));
    }

    // A balance reply passed on through a Parcel still tells whether it is an error.
    @Test
    public void balanceReplyKeepsItsErrorThroughParcel() {
        BalanceRequestResponse reply = new Gson().fromJson("{\"errorTO\":{\"code\":0,\"error\":false},\"currentFriendBalance\":\"30\"}", BalanceRequestResponse.class);
        BalanceRequestResponse copy = parcelled(reply, BalanceRequestResponse.CREATOR);
        assertFalse(copy.isError());
        assertEquals("30", copy.getCurrentFriendBalance());
    }

    private void assertHeadersHidden() {
        assertEquals(View.GONE, screen.findViewById(R.id.friend_balance_header).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.present_balance_header).getVisibility());
    }

    // Guards the transfer reply's error groups: invalid value (own text), other codes (generic dialog).
    @Test
    public void transferErrorsShowTheirDialogs() {
        open("5512345678");
        send("5523456789", "NaN");
        assertTrue(texts(dialog(fm(), "TRANSFER_REQUEST_INVALID_VALUE")).contains("El monto a transferir no es válido."));
        backend.revokeTokens("5512345678");
        send("5523456789", "20");
        assertTrue(texts(dialog(fm(), "base_request_error_dialog")).contains("Ocurrió un error. Por favor intenta de nuevo."));
        assertTrue(backend.transfers().isEmpty());
    }

    // Guards the friends picker: it lists the server's friends and the pick fills the number.
    @Test
    public void friendsPickerFillsNumber() {
        open("5512345678");
        click(screen, R.id.transfer_friends_button);
        DialogFragment friends = dialog(fm(), "FRIENDS_DIALOG");
        assertTrue(texts(friends).containsAll(Arrays.asList("Ana Lopez", "Luis Perez")));
        row(view(friends), "Luis Perez").performClick();
        click(view(friends), R.id.dialog_button_ok);
        assertEquals("5534567890", text(screen, R.id.transfer_request_phone_field));
    }

    // Guards a user under $2 without friends: the low-balance prompt, and the friends button leading to the friends section.
    @Test
    public void userWithoutFriendsIsSentToFriends() {
        open("5523456789");
        dialog(fm(), "NO_BALANCE_GOTO_REQUEST");
        click(screen, R.id.transfer_friends_button);
        click(view(dialog(fm(), "FRIENDS_GOTO_REQUEST")), R.id.dialog_button_ok);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(MenuSections.FRIENDS.getTag()) instanceof FriendsFragment;
            }
        });
    }

    // Guards the contacts picker: a tap asks for READ_CONTACTS and the grant opens the contacts dialog.
    @Test
    public void contactsPickerAsksPermission() {
        open("5512345678");
        click(screen, R.id.transfer_contacts_button);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        dialog(fm(), "CONTACTS_DIALOG");
    }
}
