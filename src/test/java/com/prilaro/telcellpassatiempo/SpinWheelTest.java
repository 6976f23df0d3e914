/*
 * Robolectric tests of the spin wheel section against a test backend. openWheel opens the wheel
 * and waits until its spin counter matches the backend; drag synthesises a finger gesture around
 * the wheel centre, and spin drives the main looper one task at a time until a condition holds.
 * Results are checked against the backend's recorded prizes and the bundled seed.json. The main
 * field is read by openWheel, text and shown, so each test sets it first.
 */
package com.prilaro.telcellpassatiempo;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Sections.Spin.SpinWheel;
import com.prilaro.telcellpassatiempo.Utils.Constants;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SpinWheelTest extends AppTest {
    private static final String USER = "5512345678";
    private MainActivity main;

    private SpinWheel openWheel(final String msisdn) {
        main = launch(msisdn, MainActivity.class);
        main.findViewById(R.id.menu_item_spin).performClick();
        // Waiting for the counter to equal backend.spins shows the home data has loaded, not just
        // that the view exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View spins = main.findViewById(R.id.available_spins);
                return spins != null && ((TextView) spins).getText().toString().equals(String.valueOf(backend.spins(msisdn)));
            }
        });
        return (SpinWheel) main.findViewById(R.id.wheel_spin);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static void drag(SpinWheel wheel, boolean fast) {
        // cx is the horizontal centre and cy half the shorter side, with r half of cy; on a 400 by
        // 600 view that is cx 200, cy 200, r 100, and the finger starts at (300, 200), angle 0.
        float cx = wheel.getWidth() / 2f, cy = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f, r = cy / 2;
        long t = SystemClock.uptimeMillis();
        // Angles run counter-clockwise on screen from the right-hand horizontal, since y is
        // subtracted: the finger moves to 45 degrees, then is released at 80 degrees when fast or
        // stays at 45 when slow.
        double a = Math.toRadians(45), b = Math.toRadians(fast ? 80 : 45);
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(wheel, t, t + 10, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a), cy - r * (float) Math.sin(a));
        // The slow drag holds still at 45 degrees for 600 ms, and its release is 10 ms later at
        // the same point.
        if (!fast) touch(wheel, t, t + 600, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a), cy - r * (float) Math.sin(a));
        // A fast release comes 20 ms after the down, 35 degrees past the last move; with r 100 it
        // lands near (217, 102).
        touch(wheel, t, t + (fast ? 20 : 610), MotionEvent.ACTION_UP, cx + r * (float) Math.cos(b), cy - r * (float) Math.sin(b));
    }

    private static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void spin(boolean fling, Callable<Boolean> done) throws Exception {
        if (fling) Thread.sleep(2100);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // At most 20 s of real time is allowed before the test fails with "the wheel did not
        // stop".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("the wheel did not stop");
            // With no main-looper task scheduled, a 5 ms real sleep lets other threads post work
            // before runOneTask is tried again.
            if (Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) Thread.sleep(5);
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        settle();
    }

    private Callable<Boolean> shown(final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    /**
     * Reads /seed.json from the test classpath and returns the first prize whose prizeTitle equals
     * the title, failing with an AssertionError naming it otherwise.
     */
    private static JsonObject seedPrize(String title) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(SpinWheelTest.class.getResourceAsStream("/seed.json"))).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("prizes"))
            if (p.getAsJsonObject().get("prizeTitle").getAsString().equals(title)) return p.getAsJsonObject();
        throw new AssertionError(title);
    }

    // Guards the spin: home refresh, wheel image, fling, the server's prize in the dialog, counters, and the stop on that prize's sector.
    @Test
    public void flingWinsTheServersPrize() throws Exception {
        // Five spins on the backend, so one spin must leave the counter at 4.
        backend.user(USER).spins = 5;
        final SpinWheel wheel = openWheel(USER);
        assertEquals("40 puntos", text(R.id.points_1));
        assertEquals("Sorteo mensual de $50,000", text(R.id.points_2_title));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wheel.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        // The server's wheel has the bundled wheel's scaled size, and its centre is the turning point.
        int side = Constants.WHEEL_HEIGHT;
        assertEquals(side, wheel.getDrawable().getIntrinsicWidth());
        assertEquals(side, wheel.getDrawable().getIntrinsicHeight());

        drag(wheel, true);
        // The transfer button is disabled while the wheel turns and must be enabled again once the
        // prize is shown.
        assertFalse(main.findViewById(R.id.home_transfer_button).isEnabled());
        spin(true, shown("PRIZE_DIALOG"));

        List<Object[]> won = backend.user(USER).prizesWon;
        assertEquals(1, won.size());
        JsonObject prize = seedPrize((String) won.get(0)[1]);
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), "PRIZE_DIALOG");
        assertEquals(prize.get("prizeDescription").getAsString(), text(dialog, R.id.prize_description));
        assertEquals("4", text(R.id.available_spins));
        assertEquals(backend.user(USER).points.get("1") + " puntos", text(R.id.points_1));
        assertEquals(backend.user(USER).points.get("2") + " puntos", text(R.id.points_2));
        assertTrue(main.findViewById(R.id.home_transfer_button).isEnabled());

        // The drawable centre, mapped through the image matrix, must land on the view's horizontal
        // centre and at side / 2 vertically, within 1 px.
        float[] centre = {side / 2f, side / 2f};
        wheel.getImageMatrix().mapPoints(centre);
        assertEquals(wheel.getWidth() / 2f, centre[0], 1);
        assertEquals(side / 2f, centre[1], 1);

        float[] m = new float[9];
        wheel.getImageMatrix().getValues(m);
        // The rotation is read as atan2 of skew-x over scale-x, rounded to whole degrees and
        // brought into 0 to 359: -30 gives (-30 + 360) % 360 = 330, and 30 stays 30.
        long stop = (Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_X], m[Matrix.MSCALE_X]))) + 360) % 360;
        boolean onSector = false;
        for (JsonElement angle : prize.getAsJsonArray("prizeAngles"))
            onSector |= Math.abs(stop - angle.getAsInt()) <= 12;
        assertTrue("stopped at " + stop + " for " + prize, onSector);
    }

    // Guards the no-spins dialog: a user without spins touching the wheel is told so and nothing is asked of the server.
    @Test
    public void touchWithoutSpinsShowsNoSpinsDialog() {
        String user = "5523456789";
        SpinWheel wheel = openWheel(user);
        assertEquals("0", text(R.id.available_spins));
        touch(wheel, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f + 10, wheel.getHeight() / 2f);
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), "SPIN_WHEEL_NO_SPINS");
        assertEquals(main.getString(R.string.no_available_spins), text(dialog, R.id.dialog_description));
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SPIN_WHEEL_NO_SPINS"));
        assertTrue(backend.user(user).prizesWon.isEmpty());
    }

    // Guards the spins without a prize: a slow release asks to spin faster; a spin the server refuses shows the error and frees the screen.
    @Test
    public void slowReleaseAndRefusedSpinGiveNoPrize() throws Exception {
        SpinWheel wheel = openWheel(USER);
        // The slow drag releases with no angular movement, and spin runs until any toast appears,
        // expected to be spin_faster.
        drag(wheel, false);
        spin(false, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(main.getString(R.string.spin_faster), ShadowToast.getTextOfLatestToast());

        // Spins are zeroed on the backend only after the wheel loaded, so the screen still allows
        // the fling and the server's refusal shows as the generic error.
        backend.user(USER).spins = 0;
        drag(wheel, true);
        spin(true, shown("base_request_error_dialog"));
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), "base_request_error_dialog");
        assertEquals(main.getString(R.string.generic_error), text(dialog, R.id.dialog_description));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PRIZE_DIALOG"));
        assertTrue(main.findViewById(R.id.home_transfer_button).isEnabled());
    }

    // Guards the home refresh error: an expired session gets the invalid-token dialog, whose close logs out.
    @Test
    public void homeRefreshWithExpiredSessionLogsOut() {
        main = launch(USER, MainActivity.class);
        // Tokens are revoked after launch, so it is the home refresh on opening the wheel that
        // meets the expired session.
        backend.revokeTokens(USER);
        main.findViewById(R.id.menu_item_spin).performClick();
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), "HOME_LOAD_USER_INVALID_TOKEN");
        assertEquals(main.getString(R.string.invalid_token), text(dialog, R.id.dialog_description));
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        next(main, LoginActivity.class);
    }
}
