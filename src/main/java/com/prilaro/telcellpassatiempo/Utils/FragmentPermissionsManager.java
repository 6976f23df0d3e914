package com.prilaro.telcellpassatiempo.Utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.prilaro.telcellpassatiempo.R;

/**
 * Contacts permission for one fragment. The fragment passes its onRequestPermissionsResult here.
 */
public class FragmentPermissionsManager {

    private static final String PERMISSION = Manifest.permission.READ_CONTACTS;
    /**
     * Results for other request codes belong to someone else. Check isOwnRequest before reading
     * grantResults.
     */
    private static final int REQUEST_CODE = 101;

    // Remembers that the permission was asked once, to tell "never asked" from "never ask again"
    private static final String PREFS_NAME = "permissions";

    /**
     * Every call goes through getActivity(), so the fragment must be attached. Detached,
     * getActivity() returns null.
     */
    private Fragment fragment;

    public FragmentPermissionsManager(Fragment fragment) {
        this.fragment = fragment;
    }

    private SharedPreferences getPrefs() {
        return fragment.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True while the permission is not granted, so it must be asked before the contacts open.
     */
    public boolean isPermissionNeeded() {
        return ContextCompat.checkSelfPermission(fragment.getActivity(), PERMISSION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True after a denial that may still be asked again; false before the first ask and after
     * "never ask again".
     */
    public boolean shouldShowRationale() {
        return fragment.shouldShowRequestPermissionRationale(PERMISSION);
    }

    /**
     * Blocked: asked before, not granted and no rationale, i.e. denied with "never ask again".
     */
    public boolean isPermanentlyDenied() {
        // The stored flag separates the first run, where the rationale is also false but the user
        // was never asked.
        return isPermissionNeeded() && getPrefs().getBoolean(PERMISSION, false) && !shouldShowRationale();
    }

    public void requestPermission() {
        // Written before the request, so isPermanentlyDenied already sees it when the result
        // arrives.
        getPrefs().edit().putBoolean(PERMISSION, true).apply();
        // Fragment.requestPermissions delivers the result to this fragment's
        // onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
    }

    public boolean isOwnRequest(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    /**
     * True when the result holds grants only; an empty result (request cancelled) is no grant.
     */
    public boolean isGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * After a denial that may be asked again: tells why the contacts are needed; the next tap
     * asks again.
     */
    public void showRationale() {
        Toast.makeText(fragment.getActivity(), R.string.contacts_permission_rationale, Toast.LENGTH_LONG).show();
    }

    /**
     * After "never ask again" only the system settings can grant it: opens the app's page there.
     */
    public void openAppSettings() {
        // The "package" URI picks this app's details page rather than the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
