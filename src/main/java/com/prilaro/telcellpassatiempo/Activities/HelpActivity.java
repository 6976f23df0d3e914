/*
 * Shows the help screen in one content frame. On first creation it adds the help fragment, and if
 * the starting intent carries any extras it then replaces that with the tutorial fragment. The
 * launchedWithExtras flag, set in onCreate, decides whether the exit arrow, and a back press with
 * an empty back stack, start MainActivity before finishing. A loading overlay is shown at start
 * and toggled through setLoading.
 */
package com.prilaro.telcellpassatiempo.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaro.telcellpassatiempo.Components.LoadingOverlay;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.Help.HelpFragment;
import com.prilaro.telcellpassatiempo.Sections.Help.TutorialFragment;
import com.prilaro.telcellpassatiempo.Utils.CallManager;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.Utils;

/**
 * Help activity
 * Hosts the help and tutorial fragments
 *
 * @see BaseActivity
 */
public class HelpActivity extends BaseActivity
{
    private LoadingOverlay loadingOverlay;

    private FrameLayout contentFrame;

    /**
     * True when the starting intent had extras; both exit paths read it to open MainActivity
     * before finishing.
     */
    private boolean launchedWithExtras;

    @Override
    protected void showFragment(Fragment f, String tag) {
        CallManager.getInstance().replaceFragment(getSupportFragmentManager(), contentFrame, f, tag);
    }

    public void setLoading(boolean isLoadingActive)
    {
        loadingOverlay.setOverlayVisible(isLoadingActive);
    }

    /**
     * Back button behaviour
     */
    @Override
    public void onBackPressed()
    {
        // With entries on the back stack the default back pops one; otherwise the keyboard is
        // hidden and the screen closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            super.onBackPressed();
        }
        else
        {
            //Close keyboard
            Utils.getInstance().hideKeyboard(getCurrentFocus(), this);

            if(launchedWithExtras)
            {
                CallManager.getInstance().navigateTo(this, MainActivity.class);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Bind progress bar
        loadingOverlay = (LoadingOverlay) findViewById(R.id.progress_bar);
        loadingOverlay.showLoadingIn();

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);


        // First fragment to load; a recreated activity keeps the ones it restored
        if (savedInstanceState == null)
            CallManager.getInstance().addFragment(getSupportFragmentManager(), contentFrame, HelpFragment.newInstance(), MenuSections.TERMS_SUPPORT.getTag());

        // Back arrow action
        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(launchedWithExtras)
                {
                    CallManager.getInstance().navigateTo(HelpActivity.this, MainActivity.class);
                }
                finish();
            }
        });

        /**
        * Tutorial fragment launch
        */
        if (getIntent().getExtras() != null)
        {
            // Set on every creation, recreation included, since the field itself is not saved;
            // only the fragment change below is limited to first creation so restored fragments
            // stay in place.
            launchedWithExtras = true;
            if (savedInstanceState == null)
                showFragment(TutorialFragment.newInstance(), "tutorial_fragment");
        }
        else
        {
            launchedWithExtras = false;
        }
    }

}
