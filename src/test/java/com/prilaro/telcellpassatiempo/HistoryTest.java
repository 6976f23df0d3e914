/*
 * Drives MainActivity's history section under Robolectric against the test backend. Each test
 * first seeds the backend with transfers and spins, then openHistory launches main for a number
 * and opens history from the menu. tab switches tabs through their "tab_n" tags, and shown and
 * list wait until the container shows a view; a list must also have at least one row. oldestRow
 * scrolls to load the remaining pages and reads the last row. Rows are compared with the backend's
 * own records, with days formatted as dd/MM/yyyy.
 */
package com.prilaro.telcellpassatiempo;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTest {
    /**
     * USER is seeded with transfers to FRIEND and with spins; the empty-history test uses a number
     * that has none.
     */
    private static final String USER = "5512345678", FRIEND = "5523456789";
    private MainActivity main;

    private void openHistory(String msisdn) {
        main = launch(msisdn, MainActivity.class);
        main.findViewById(R.id.menu_item_history).performClick();
        settle();
    }

    private void tab(int n) {
        main.findViewById(R.id.fragmentTabHostHistory).findViewWithTag("tab_" + n).findViewById(R.id.tab_text).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A switch counts as done when the container holds one child again, so the old
                // tab's view is gone.
                return ((ViewGroup) main.findViewById(R.id.container)).getChildCount() == 1;
            }
        });
    }

    private View shown(final int id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = main.findViewById(R.id.container).findViewById(id);
                // A RecyclerView counts only once it has at least one child, so callers can read
                // getChildAt(0) right away.
                return v != null && v.getVisibility() == View.VISIBLE && (!(v instanceof RecyclerView) || ((RecyclerView) v).getChildCount() > 0);
            }
        });
        return main.findViewById(R.id.container).findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) shown(R.id.recycler_view);
    }

    /** Scrolls to the end, which loads the next page, until the list holds every item; gives the oldest item's row. */
    private List<String> oldestRow(final RecyclerView list, final int items) {
        list.scrollBy(0, 100000);
        // The adapter counts one entry more than the items, just as the first page of 30 counts 31
        // in the test below; with 32 items it waits for 33.
        waitFor(() -> list.getAdapter().getItemCount() == items + 1);
        list.scrollToPosition(items - 1);
        // Scrolling to the oldest position only schedules the layout; waiting for its holder makes
        // sure the row has been bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(items - 1) != null);
        return texts(list.findViewHolderForAdapterPosition(items - 1).itemView);
    }

    private static String day(long millis) {
        // The millis are passed as a Long, which format accepts as a date in the default time
        // zone.
        return new SimpleDateFormat("dd/MM/yyyy").format(millis);
    }

    // Guards the history tabs: every item shows, transfers and spins paged 30 at a time as the list scrolls, and two prizes.
    @Test
    public void tabsShowTransfersPagedSpinsAndPrizes() {
        // A balance of 2000 covers the 32 transfers of 11 to 42, which add up to 848.
        backend.user(USER).balance = 2000;
        for (int i = 1; i <= 32; i++) backend.transfer(USER, FRIEND, String.valueOf(10 + i));
        backend.spin(USER);
        backend.spin(USER);
        openHistory(USER);
        assertEquals(Arrays.asList("Transferencias", "Giros", "Premios"), texts(main.findViewById(R.id.fragmentTabHostHistory)));
        RecyclerView transfers = list();
        // Index 31 is the last transfer made, of 42, and the list puts it first as "$42".
        BackendServer.Transfer newest = backend.transfers().get(31);
        assertEquals(Arrays.asList("52" + FRIEND, day(newest.date), newest.id, "$42", String.valueOf(newest.spins)), texts(transfers.getChildAt(0)));
        // The first page holds 30 of the 32 transfers, plus the one extra entry.
        assertEquals(31, transfers.getAdapter().getItemCount());
        assertTrue(oldestRow(transfers, 32).contains(backend.transfers().get(0).id));

        tab(2);
        List<long[]> credits = backend.user(USER).spinsAdded;
        // Element 1 of each entry is shown as text and element 0 as its day; index 31 is the
        // newest and appears first.
        long[] lastSpins = credits.get(31), firstSpins = credits.get(0);
        assertEquals(Arrays.asList(String.valueOf(lastSpins[1]), day(lastSpins[0])), texts(list().getChildAt(0)));
        assertEquals(Arrays.asList(String.valueOf(firstSpins[1]), day(firstSpins[0])), oldestRow(list(), 32));
        tab(3);
        List<Object[]> prizes = backend.user(USER).prizesWon;
        // The two spins gave two prizes, each with its day in element 0 and its name in element 1;
        // the newer one, at index 1, is listed first.
        assertEquals(Arrays.asList((String) prizes.get(1)[1], day((Long) prizes.get(1)[0]), (String) prizes.get(0)[1], day((Long) prizes.get(0)[0])),
                texts(list()));
    }

    // Guards the empty label of each tab for a user without history.
    @Test
    public void userWithoutHistorySeesEmptyLabels() {
        openHistory("5589012345");
        assertEquals(main.getString(R.string.empty_list_transfers), ((TextView) shown(R.id.empty_list_label)).getText().toString());
        tab(2);
        assertEquals(main.getString(R.string.empty_list_spins), ((TextView) shown(R.id.empty_list_label)).getText().toString());
        tab(3);
        assertEquals(main.getString(R.string.empty_list_prizes), ((TextView) shown(R.id.empty_list_label)).getText().toString());
    }

    // Guards the load error: the dialog's retry loads the transfers once the server can be reached again.
    @Test
    public void errorDialogRetriesTheTransfers() {
        backend.transfer(USER, FRIEND, "10");
        main = launch(USER, MainActivity.class);
        // Port 1 on loopback refuses connections; the URL changes only after launch, so the
        // history request alone fails.
        URL.setBaseUrl("http://127.0.0.1:1/");
        main.findViewById(R.id.menu_item_history).performClick();
        settle();
        // The error dialog lives in the history fragment's child manager, not the activity's.
        DialogFragment dialog = dialog(main.getSupportFragmentManager().findFragmentByTag("HISTORY_FRAGMENT").getChildFragmentManager(), "TRANSFER_HISTORY_ERROR_DIALOG");
        View content = dialog.getDialog().findViewById(R.id.dialog_content);
        assertEquals(Arrays.asList(main.getString(R.string.generic_error), main.getString(R.string.home), main.getString(R.string.try_again)),
                texts((View) content.getParent()));

        // The real URL comes back before retry, so the retry loads the seeded transfer.
        URL.setBaseUrl(backend.baseUrl());
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(texts(list()).contains(backend.transfers().get(0).id));
    }
}
