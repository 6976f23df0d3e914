package com.prilaro.telcellpassatiempo.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Starts activities and places fragments. Remembers the fragments it placed, so that
 * getFragmentTags can tell which sections are on screen.
 */
public class CallManager {

    /**
     * Created on first use. After reset() the next call builds a fresh instance with an empty
     * fragment set.
     */
    private static CallManager instance;

    // Weak keys: fragments that are gone from every fragment manager drop out by themselves
    private final Set<Fragment> fragments = Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>());

    public static CallManager getInstance() {
        if (instance == null)
            instance = new CallManager();

        return instance;
    }

    /**
     * Forgets every fragment placed so far.
     */
    public static void reset() {
        // A caller that kept the old instance still sees its fragments. Only getInstance() callers
        // start over.
        instance = null;
    }

    ///////////////////////////////////////
    //Activities
    ///////////////////////////////////////

    public void openActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /**
     * A non-null extra goes under "msisdn"; with a null one the activity gets no extras.
     */
    public void startActivity(Context context, Class<?> activity, String extra) {
        Intent intent = new Intent(context, activity);
        if (extra != null)
            intent.putExtra("msisdn", extra);

        context.startActivity(intent);
    }

    /**
     * Starts the activity as the only one of a new task, so back leaves the app from it.
     */
    public void navigateTo(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK also lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a system screen by its action, e.g. Settings.ACTION_SETTINGS.
     */
    public void startIntentAction(Context context, String action) {
        // No component is set, so the system resolves the action. startActivity throws
        // ActivityNotFoundException when nothing handles it.
        context.startActivity(new Intent(action));
    }

    ///////////////////////////////////////
    //Fragments
    ///////////////////////////////////////

    /**
     * Adds a first fragment to the container, off the back stack.
     */
    public void addFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, String tag) {
        // commit() runs later on the main thread. Until it does, isAdded() is false and
        // getFragmentTags leaves the fragment out.
        fragments.add(fragment);
        fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commit();
    }

    /**
     * Replaces the container's fragment and puts the change on the back stack, so back returns
     * to the fragment underneath.
     */
    public void replaceFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, String tag) {
        replace(fragmentManager.beginTransaction(), container, fragment, tag);
    }

    public void replaceFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, String tag, int enterAnimation, int exitAnimation) {
        replace(fragmentManager.beginTransaction().setCustomAnimations(enterAnimation, exitAnimation), container, fragment, tag);
    }

    private void replace(FragmentTransaction transaction, ViewGroup container, Fragment fragment, String tag) {
        fragments.add(fragment);
        // The back stack entry is named by the tag, so placing the same tag twice gives two
        // entries.
        transaction.replace(container.getId(), fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Puts the fragment in the container in place of any other, off the back stack.
     */
    public void loadFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, String tag) {
        fragments.add(fragment);
        // Not on the back stack, so back does not bring the replaced fragment again.
        fragmentManager.beginTransaction().replace(container.getId(), fragment, tag).commit();
    }

    /**
     * Tags of the placed fragments that are on screen now: added and not being removed. A
     * fragment replaced onto the back stack is not, until back brings it again.
     */
    public List<String> getFragmentTags() {
        List<String> tags = new ArrayList<>();
        // WeakHashMap iteration has no fixed order, so the tags come in no particular order.
        // Collected fragments are simply absent.
        for (Fragment fragment : fragments) {
            // A fragment placed with a null tag is never reported.
            if (fragment.isAdded() && !fragment.isRemoving() && fragment.getTag() != null)
                tags.add(fragment.getTag());
        }

        return tags;
    }
}
