package com.prilaro.telcellpassatiempo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Activities.SplashActivity;
import com.prilaro.telcellpassatiempo.NetworkRequests.RequestManager;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.fail;

/** Shared set-up: the backend stand-in on this machine, the app pointed at it, and helpers that run the app's loopers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server for every test, so no state carries over between tests.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // Every URL constant now resolves against this test's server, because toString reads the
        // base on each call.
        URL.setBaseUrl(backend.baseUrl());
        // The request queue is a process-wide singleton; each test has a new application.
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next RequestManager.getInstance builds a queue for this
        // test's application.
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (Volley and the app's threads answer on it) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Fifteen seconds of wall time, not looper time, since the server answers on real threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                // Runs main-looper tasks due within 10 ms, then sleeps so network threads can post
                // their answers.
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Runs whatever the last answer queued after the condition turned true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending answers arrive and settle without a condition. */
    protected static void settle() {
        // About 300 ms of wall time: 30 rounds of 10 ms. Used where no condition marks the end.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException ignore) {}
        }
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so each poll sees a later start.
                started[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // Fails on the first start that is not the expected class, since starts before it were
        // already consumed.
        if (!started[0].getComponent().getClassName().equals(expected.getName()))
            fail("started " + started[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would.
        return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Runs the start-up chain from the launcher activity with the number that the carrier's network adds (null: none). */
    protected <T extends Activity> T launch(String networkMsisdn, Class<T> landing) {
        // Set before the splash screen exists, so its first request already sees it.
        backend.setNetworkMsisdn(networkMsisdn);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by a second so posted and delayed start-up work runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return next(splash, landing);
    }

    /** A main screen that the test can recreate (a rotation), once the start-up chain has logged the user in. */
    protected ActivityController<MainActivity> mainScreen(String msisdn) {
        launch(msisdn, MainActivity.class);
        // A new controller, separate from the one the chain started, so the test can recreate it.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The dialog fragment shown under the tag, waiting for it. */
    protected static DialogFragment dialog(final FragmentManager fm, final String tag) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // instanceof also rules out null while the dialog is not shown yet.
                return fm.findFragmentByTag(tag) instanceof DialogFragment;
            }
        });
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden parent hides all of its children, so the walk stops there. INVISIBLE counts the
        // same as GONE.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Counts the app's requests to the path that end (answered, failed or cancelled) from now on. */
    protected static AtomicInteger finished(final String path) {
        final AtomicInteger count = new AtomicInteger();
        // Only requests that finish after the listener is added are counted.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            public void onRequestFinished(Request<Object> request) {
                // Matched on the URL's ending, so a path with a query string after it is never
                // counted.
                if (request.getUrl().endsWith("/" + path)) count.incrementAndGet();
            }
        });
        return count;
    }

    /** How many fragments the manager holds under the tag. */
    protected static int count(FragmentManager fm, String tag) {
        int n = 0;
        // getFragments may hold null slots for removed fragments.
        for (Fragment f : fm.getFragments()) if (f != null && tag.equals(f.getTag())) n++;
        return n;
    }

    /** The value after a trip through a Parcel, as between screens. */
    protected static <T> T parcelled(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewind first, or createFromParcel would start reading at the end.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** The value after Java serialization, as a Serializable extra. */
    @SuppressWarnings("unchecked")
    protected static <T> T serialized(T value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        // Reading back a new object shows that every field survives serialization.
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
