package com.prilaro.telcellpassatiempo.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.prilaro.telcellpassatiempo.Components.LoadingOverlay;
import com.prilaro.telcellpassatiempo.Models.Response.LoginResponse;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.Authentication.LoginFragment;
import com.prilaro.telcellpassatiempo.Sections.RegisterWebView;
import com.prilaro.telcellpassatiempo.Utils.CallManager;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

/**
 * Main activity Login
 * Contains fragment containers for: Login
 *
 * @see com.prilaro.telcellpassatiempo.Sections.Authentication.LoginFragment
 *
 */
public class LoginActivity extends BaseActivity
{
    /**
     * Container that every fragment in LoginActivity is placed in.
     */
    private FrameLayout baseContainer;

    /**
     * Loading spinner
     */
    private LoadingOverlay loadingOverlay;

    /**
     * Loading spinner control
     * @param isLoadingActive
     */
    public void setLoading(boolean isLoadingActive)
    {
        loadingOverlay.setOverlayVisible(isLoadingActive);
    }

    /**
     * Go back
     */
    public void goBack()
    {
        onBackPressed();
    }

    /**
     * Open registration fragment
     */
    public void openRegister()
    {
        showFragment(RegisterWebView.newInstance(), "REGISTER_WEBVIEW_FRAGMENT");
    }

    /**
     * Save account, save token and open the given activity
     *
     * @param msisdn
     * @param response
     */
    public void saveAccountAndNavigate( String msisdn, LoginResponse response, Class navigateTo, String from )
    {
        saveAccount(msisdn, response);

        CallManager.getInstance().navigateTo(this, navigateTo);
    }

    /**
     * Save Account and Token to device
     *
     * @param msisdn
     * @param response
     */
    private void saveAccount(String msisdn, LoginResponse response)
    {
        // The number is stored as the account value, and the token from the response is stored
        // as the token.
        PrefsAccount.setAccount(getBaseContext(), msisdn);
        PrefsAccount.saveToken(getBaseContext(), response.getToken());
    }

    /**
     * Show the login fragment in the base container
     */
    private void showLoginFragment(String msisdn)
    {
        //Open fragment in base container
        CallManager.getInstance().addFragment(getSupportFragmentManager(), baseContainer, LoginFragment.newInstance(msisdn), "LOGIN_FRAGMENT");
    }

    @Override
    protected void showFragment(Fragment f, String tag)
    {
        CallManager.getInstance().replaceFragment(getSupportFragmentManager(), baseContainer, f, tag);
    }

    /**
     * Activity entry point
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The extra is read under the key "msisdn" and may be null when the activity starts
        // without extras.
        String msisdn = getIntent().getExtras() != null ? getIntent().getExtras().getString("msisdn") : null;

        baseContainer = (FrameLayout) findViewById(R.id.activity_base_container);

        // Bind progress bar
        loadingOverlay = (LoadingOverlay) findViewById(R.id.progress_bar);
        // Uses the outgoing loading animation, while MainActivity and HelpActivity use the
        // incoming one.
        loadingOverlay.showLoadingOut();

        // Passes the value on to LoginFragment, which may receive null; a recreated activity keeps
        // the one it restored.
        if (savedInstanceState == null)
            showLoginFragment(msisdn);
    }
}
