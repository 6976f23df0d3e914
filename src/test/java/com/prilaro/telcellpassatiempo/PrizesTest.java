/*
 * Robolectric tests of the prize list opened from MainActivity's menu, run against a test backend.
 * openPrizes clicks the menu item and shownList waits for rows. The visible row texts are then
 * checked against an expected run of type titles, prize names and award counts, with the counts
 * worked out from the backend's own record of won prizes. Other tests point the base URL at a dead
 * or silent port to reach the error dialog, recreate the activity mid-request, and round-trip a
 * parsed catalogue.
 */
package com.prilaro.telcellpassatiempo;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesInformation;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PrizesTest extends AppTest {
    private static final String USER = "5512345678";
    private MainActivity main;

    private RecyclerView openPrizes() {
        main.findViewById(R.id.menu_item_prize_list).performClick();
        return shownList();
    }

    private RecyclerView shownList() {
        // Polls until the recycler view exists and has laid out at least one row, then looks it up
        // again for the caller.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
                return list != null && list.getChildCount() > 0;
            }
        });
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private String awarded(String title) {
        int n = 0;
        // Counts the backend's won entries whose second element equals the title and returns the
        // count as text, to match the row text; e.g. two wins of "10 puntos" give "2".
        for (Object[] won : backend.user(USER).prizesWon) if (won[1].equals(title)) n++;
        return String.valueOf(n);
    }

    /**
     * Returns the separator of the first laid-out row whose texts contain the prize; a prize off
     * screen fails with an AssertionError carrying its name.
     */
    private static View separatorOf(RecyclerView list, String prize) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(prize)) return list.getChildAt(i).findViewById(R.id.separator);
        throw new AssertionError(prize);
    }

    // Guards the prize list: the server's prizes under their type titles, each with how many were awarded.
    @Test
    public void listShowsAwardedTotalsGroupedByType() {
        for (int i = 0; i < 3; i++) backend.spin(USER);
        main = launch(USER, MainActivity.class);
        RecyclerView list = openPrizes();
        assertEquals(main.getString(R.string.menu_item_prize_list), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // Expected order: each type title, then each of its prizes followed by its awarded count.
        List<String> all = Arrays.asList("Datos", "1 GB de datos", awarded("1 GB de datos"), "Videos", "Video 24 horas", awarded("Video 24 horas"),
                "Puntos", "10 puntos", awarded("10 puntos"), "20 puntos", awarded("20 puntos"), "Juegos", "Juego gratis", awarded("Juego gratis"),
                "Otros", "Sigue participando", awarded("Sigue participando"));
        List<String> top = texts(list);
        // Only the rows laid out at the top are compared, against the expected prefix of the same
        // length; eight visible texts are checked against the first eight.
        assertEquals(all.subList(0, top.size()), top);
        // A prize ending its group has no separator, while "10 puntos", followed by "20 puntos" in
        // the same group, shows one.
        assertEquals(View.GONE, separatorOf(list, "1 GB de datos").getVisibility());
        assertEquals(View.VISIBLE, separatorOf(list, "10 puntos").getVisibility());

        // Scrolling to the last adapter position lays out the bottom rows, which must equal the
        // expected suffix.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        List<String> bottom = texts(list);
        assertEquals(all.subList(all.size() - bottom.size(), all.size()), bottom);
    }

    // Guards the load error: the dialog's retry loads the list once the server can be reached again.
    @Test
    public void errorDialogRetriesTheList() {
        main = launch(USER, MainActivity.class);
        // Loopback port 1 is expected to refuse the connection, so the first load ends in the
        // error dialog.
        URL.setBaseUrl("http://127.0.0.1:1/");
        main.findViewById(R.id.menu_item_prize_list).performClick();
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), "PRIZES_ERROR_DIALOG");
        assertEquals(main.getString(R.string.generic_error), ((TextView) dialog.getDialog().findViewById(R.id.dialog_description)).getText().toString());

        URL.setBaseUrl(backend.baseUrl());
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals("Datos", texts(shownList()).get(0));
    }

    // A load that fails after the screen was left (a rotation) is dropped; the recreated screen offers its retry.
    @Test
    public void failureAfterLeavingTheScreenIsDropped() throws Exception {
        final ActivityController<MainActivity> screen = mainScreen(USER);
        AtomicInteger totals = finished("prizes/total");
        // A loopback socket that is never accepted from lets requests connect but get no answer;
        // closing it as the block ends, after the recreate, makes the pending load fail once the
        // first screen is gone.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            URL.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            screen.get().findViewById(R.id.menu_item_prize_list).performClick();
            waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(MenuSections.PRIZE_LIST.getTag()) != null);
            screen.recreate();
            settle();
        }
        // The counter must reach two finished prizes/total calls before the dialog is looked up on
        // the recreated screen.
        waitFor(() -> totals.get() == 2);
        dialog(screen.get().getSupportFragmentManager(), "PRIZES_ERROR_DIALOG");
    }

    // The parsed catalogue can be passed on as a Serializable or through a Parcel.
    @Test
    public void cataloguePassesOn() throws Exception {
        // The total arrives as the JSON number 2 and is read back as the string "2".
        PrizesInformation catalogue = new Gson().fromJson("{\"errorTO\":{},\"listPrizeTypes\":[{\"prizeTitle\":\"Datos\",\"prizeList\":[{\"prizeName\":\"1 GB de datos\",\"total\":2}]}]}", PrizesInformation.class);
        for (PrizesInformation copy : new PrizesInformation[]{serialized(catalogue), parcelled(catalogue, PrizesInformation.CREATOR)}) {
            assertFalse(copy.isError());
            PrizesInformation.Prizes prize = copy.getPrizeInfos()[0].getPrizes()[0];
            assertEquals("1 GB de datos", prize.getName());
            assertEquals("2", prize.getTotal());
        }
    }
}
