package com.prilaro.telcellpassatiempo;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers shared by TransferTest, RequestTest and FriendsTest. */
abstract class TransferRequestBase extends AppTest {

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(MainActivity main, final String tag) {
        final Fragment home = main.getSupportFragmentManager().findFragmentByTag(MenuSections.TRANSFER_REQUEST.getTag());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = home.getChildFragmentManager().findFragmentByTag(tag);
                return f != null && f.isResumed();
            }
        });
        return (T) home.getChildFragmentManager().findFragmentByTag(tag);
    }

    protected static EditText field(View root, int fieldId) {
        return (EditText) root.findViewById(fieldId).findViewById(R.id.password_edit_text);
    }

    protected static void type(View root, int fieldId, String text) {
        field(root, fieldId).setText(text);
    }

    protected static String text(View root, int fieldId) {
        return field(root, fieldId).getText().toString().replace(" ", "");
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks while the server holds its answers, recreates the screen (a rotation), then waits until that many requests to the path have ended. */
    protected void clickThenRecreate(View root, int id, ActivityController<MainActivity> screen, String path, final int requests) {
        final AtomicInteger ended = finished(path);
        synchronized (backend) {
            click(root, id);
            screen.recreate();
        }
        waitFor(() -> ended.get() == requests);
    }

    protected static View view(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    protected static List<String> texts(DialogFragment dialog) {
        return texts(view(dialog));
    }

    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    protected static View row(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return withText(root, text) != null;
            }
        });
        View v = withText(root, text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof GridView)) v = (View) v.getParent();
        return v;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
