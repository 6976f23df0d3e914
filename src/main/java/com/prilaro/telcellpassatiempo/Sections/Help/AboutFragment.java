/*
 * Shows the about screen: inflates its layout and, when the app's own package info can be read,
 * writes the installed version name into the version text view.
 */
package com.prilaro.telcellpassatiempo.Sections.Help;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;

public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null bundle leaves the fragment with no arguments; nothing in this class reads them.
     */
    public static AboutFragment newInstance(Bundle arguments) {
        AboutFragment fragment = new AboutFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        // Stays null if the package lookup throws, and then the layout's own text for the version
        // view is left as it is.
        String versionName = null;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        if (versionName != null) {
            TextView versionTextView = (TextView) root.findViewById(R.id.version_textview);
            versionTextView.setText(versionName);
        }
        return root;
    }
}
