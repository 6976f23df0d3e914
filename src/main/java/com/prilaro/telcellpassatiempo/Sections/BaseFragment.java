/*
 * Base for the app's section fragments: it falls back to the hosting activity when no context is
 * returned, and forwards loading-indicator changes to a MainActivity host.
 */
package com.prilaro.telcellpassatiempo.Sections;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;

public abstract class BaseFragment extends Fragment {

    @Override
    public Context getContext() {
        if(super.getContext() != null)
            return super.getContext();

        return super.getActivity();
    }

    protected void setLoading(boolean show) {
        if(getActivity() != null)
            ((MainActivity)getActivity()).setLoading(show);
    }
}
