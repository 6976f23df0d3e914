/*
 * Runs the main screen: a navigation drawer of menu items, a toolbar title, a help button, a
 * loading overlay and one content frame whose home fragment is the transfer request section. Menu
 * clicks go through onClick to showFragment, which closes the drawer, ignores the section already
 * shown, resets to home state, pops the back stack and then replaces the frame with the chosen
 * fragment, tracking homeTag and currentTag. drawerLocked, set from outside, blocks the drawer,
 * the menu, help and exit on back. Each resume honours a stored push redirect and validates the
 * saved token, logging out on failure.
 */
package com.prilaro.telcellpassatiempo.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Components.Dialogs.BaseDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Components.LoadingOverlay;
import com.prilaro.telcellpassatiempo.Models.Response.ValidateToken;
import com.prilaro.telcellpassatiempo.NetworkRequests.LoginBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.RequestManager;
import com.prilaro.telcellpassatiempo.Notifications.PushRedirectEnum;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.Friends.FriendsFragment;
import com.prilaro.telcellpassatiempo.Sections.History.HistoryFragment;
import com.prilaro.telcellpassatiempo.Sections.PrizesFragment;
import com.prilaro.telcellpassatiempo.Sections.Spin.SpinWheelFragment;
import com.prilaro.telcellpassatiempo.Sections.TermsAndConditions.TermsAndConditionsFragment;
import com.prilaro.telcellpassatiempo.Sections.TransferRequest.TransferRequestFragment;
import com.prilaro.telcellpassatiempo.Utils.CallManager;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

/**
 * Main activity
 * Main fragment container Activity and menu controller
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
    /**
     * Navigation drawer
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Toolbar
     */
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Main Fragment container
     */
    private FrameLayout contentFrame;

    /**
     * Loading spinner
     */
    private LoadingOverlay loadingOverlay;

    /**
     * Help Floating Button
     */
    private FloatingActionButton helpFab;

    /**
     * Lock navigation menu
     */
    private boolean drawerLocked;

    /**
     * Double click back button to exit functionality
     * Doubleclick resets at two seconds, see Runnable exitResetTask
     */
    private boolean exitPending = false;
    /**
     * Built in a field initializer, so it is tied to the thread that creates the activity;
     * exitResetTask runs there two seconds after a first back press.
     */
    private Handler handler = new Handler();
    /**
     * Clears exitPending, so a back press more than two seconds after the first one only warns
     * again instead of finishing.
     */
    private Runnable exitResetTask = new Runnable()
    {
        @Override
        public void run()
        {
            exitPending = false;
        }
    };

    /**
     * Tag of the fragment added by showHomeFragment; showFragment treats a request for it as going
     * home and places no new fragment.
     */
    private String homeTag;
    /**
     * Tag of the section now shown; showFragment ignores requests for this tag, and goHome resets
     * it to homeTag.
     */
    private String currentTag;

    /**
     * updateMenuItem acts only while this is non-null.
     */
    private MenuItem optionsMenuItem;

    /**
     * Drawer label that setupMenuClicks fills with the formatted stored number.
     */
    private TextView msisdnField;

    /**
     * By default the Transfer Request (or Transfer Credit) screen is shown
     * @param f
     * @param tag
     */
    private void showHomeFragment(Fragment f, String tag)
    {
        setToolbarTitle(getString(R.string.home_base_title));
        // Both tags start as the home tag, so a later request for the home section is seen as
        // already showing.
        homeTag = tag;
        currentTag = tag;

        // Added rather than replaced, so the home fragment stays under every later section; a
        // recreated activity keeps the one it restored.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            CallManager.getInstance().addFragment(getSupportFragmentManager(), contentFrame, f, tag);

    }

    /**
     * Wipe user session
     */
    private void clearSession()
    {
        // Removes both the stored account and the token; used by logout and by the confirm button
        // of the logout dialog.
        PrefsAccount.clearAccount(this);
        PrefsAccount.clearToken(this);
    }

    /**
     * Go back to the first menu screen
     */
    private void goHome()
    {
        // Resets the title and current tag to home, hides the loading overlay and cancels queued
        // requests carrying the shared tag; it moves no fragments, leaving that to showFragment
        // and onBackPressed.
        setToolbarTitle(getString(R.string.home_base_title));
        currentTag = homeTag;

        // Loading is used to disable navigation drawer
        setLoading(false);

        // Cancel requests
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll("TelcelPasatiempo");
    }

    /**
     * Dialog popup asking user confirmation to logout
     */
    private void showLogoutDialog()
    {
        // Cancel only closes the dialog; OK does the same as logout, clearing the session and
        // opening the login screen.
        BaseDialog dialog = new MessageDialog().initMessage(this, R.string.menu_item_logout, R.string.logout_confirmation);

        dialog.setCancelButton(getString(R.string.no));

        dialog.setOkButton(getString(R.string.yes), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearSession();
                CallManager.getInstance().navigateTo(MainActivity.this, LoginActivity.class);
            }
        });

        dialog.show(this.getSupportFragmentManager(), "LOGOUT_DIALOG");
    }

    /**
     * Bind menu items
     */
    private void setupMenuClicks()
    {
        findViewById(R.id.menu_item_home).setOnClickListener(this);
        findViewById(R.id.menu_item_transfer).setOnClickListener(this);
        findViewById(R.id.menu_item_request).setOnClickListener(this);
        findViewById(R.id.menu_item_spin).setOnClickListener(this);
        findViewById(R.id.menu_item_prize_list).setOnClickListener(this);
        findViewById(R.id.menu_item_history).setOnClickListener(this);
        findViewById(R.id.menu_item_friends).setOnClickListener(this);
        findViewById(R.id.menu_item_terms).setOnClickListener(this);
        findViewById(R.id.menu_item_support).setOnClickListener(this);
        findViewById(R.id.menu_item_logout).setOnClickListener(this);

        // The stored number is formatted before it is shown in the drawer.
        String msisdn = PrefsAccount.getMsisdn(this);

        msisdnField.setText(Utils.getInstance().formatMsisdn(msisdn));
    }

    /**
     * Enables or disables the options item and swaps its icon to the given drawable;
     * setToolbarTitle uses it to disable the item with a transparent icon on every title change.
     */
    public void updateMenuItem(int res, boolean state)
    {
        if (optionsMenuItem != null)
        {
            optionsMenuItem.setEnabled(state);
            optionsMenuItem.setIcon(ContextCompat.getDrawable(this, res));
        }
    }

    @Override
    protected void showFragment(Fragment f, String tag)
    {
        // Close navigation menu if opened
        drawerLayout.closeDrawers();

        // A null fragment only closes the drawer.
        if (f == null)
        {
            return;
        }

        // Choosing the section already showing only closes the drawer, keeping the current
        // fragment and its state.
        if ( tag.equals(currentTag) )
        {
            // Return to prevent the same fragment being loaded if clicking it's nav item
            return;
        }

        // goHome runs before the stack is cleared, so title and current tag are already home when
        // the home-tag case returns below.
        goHome();

        // popBackStack is asynchronous, so the count read here does not drop during the loop; the
        // pop queued for entry 0 is inclusive and so takes every later entry with it as well.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) // go through the stack and clear everything!
        {
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Going home places no fragment; it relies on the queued pops to bring the frame back to
        // the home fragment added at creation.
        if ( (tag != null) && tag.equals(homeTag) )
        {
            setToolbarTitle(getString(R.string.home_base_title));
            return;
        }

        // currentTag changes only when a new fragment is actually placed.
        currentTag = tag;

        CallManager.getInstance().replaceFragment(getSupportFragmentManager(), contentFrame, f, tag);
    }

    /**
     * Show fragment; the title is not used
     * @param f
     * @param tag
     * @param title
     */
    public void showFragmentWithTitle(Fragment f, String tag, String title)
    {
        // Only the fragment and tag reach showFragment, whose goHome call leaves the toolbar
        // showing the home title.
        showFragment(f, tag);
    }

    /**
     * Set toolbar text
     */
    public void setToolbarTitle(String title)
    {
        // The font is loaded from assets on every call, before the title text is set.
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/telcelnova_obscura.ttf"));

        // Sets the activity title as well as the custom toolbar text view.
        setTitle(title);
        toolbarTitle.setText(title);

        // Disable the options menu item
        updateMenuItem(R.drawable.ico_transparent, false);
    }

    /**
     * NavigationBar item clicked listener
     *
     * @param menuItem
     * @return
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        // Highlight the selected item, update the title, and close the drawer
        Toast.makeText(this, menuItem.getTitle().toString(), Toast.LENGTH_SHORT).show();
        // Marks the item checked and closes the drawer; sections open through onClick on the
        // drawer's item views, not through this listener.
        menuItem.setChecked(true);

        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Lock navigation bar
     * @param state boolean
     */
    public void setDrawerLocked(boolean state)
    {
        // Only records the flag; the drawer listener, onClick, openHelp and the empty-stack back
        // press all read it.
        drawerLocked = state;
    }

    /**
     * Set title for a fragment by resource id
     * @param titleRes
     */
    public void setTitleRes(@StringRes int titleRes)
    {
        setToolbarTitle(getString(titleRes));
    }

    public void setLoading(boolean isLoadingActive)
    {
        // The help button is hidden while loading and shown again when loading ends; goHome calls
        // this with false.
        loadingOverlay.setOverlayVisible(isLoadingActive);
        helpFab.setVisibility(isLoadingActive ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openHelp()
    {
        drawerLayout.closeDrawers();

        // The drawer closes either way, but help opens only while the drawer is unlocked.
        if(!drawerLocked)
        {
            super.openHelp();
        }
    }

    /**
     * User logout
     */
    public void logout()
    {
        // Same result as confirming the logout dialog, without asking; the invalid-token dialog
        // calls it.
        clearSession();
        CallManager.getInstance().navigateTo(this, LoginActivity.class);
    }

    public void onLogoutClicked()
    {
        showLogoutDialog();
    }

    public void openTerms()
    {
        // Passes through showFragmentWithTitle, so the same-section check and back stack clearing
        // in showFragment apply.
        showFragmentWithTitle(TermsAndConditionsFragment.create(), MenuSections.TERMS_AND_CONDITIONS.getTag(), getString(MenuSections.TERMS_AND_CONDITIONS.getTitleRes()));
    }

    public void openTransferRequest()
    {
        // Unlike the menu items, this does not check CallManager's tag list first; showFragment's
        // currentTag check is the only guard.
        showFragment(TransferRequestFragment.create(), MenuSections.TRANSFER_REQUEST.getTag());
    }

    /**
     * Back button behaviour
     */
    @Override
    public void onBackPressed()
    {
        // With back stack entries, the default back handling runs and goHome then sets the home
        // title and tag, even if more entries remain.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            super.onBackPressed();

            // Go back to initial screen when back button is pressed
            goHome();
        }
        else
        {
            // With an empty stack and a locked drawer, back does nothing.
            if( drawerLocked )
            {
                return;
            }
            else
            {
                // A second press within two seconds finishes the activity. For example, presses at
                // 0 s and 1.5 s finish it, but presses at 0 s and 2.5 s only warn twice, because
                // exitResetTask cleared the flag at 2 s.
                if (exitPending)
                {
                    handler.removeCallbacks(exitResetTask);
                    finish();
                }
                else
                {
                    exitPending = true;
                    Toast.makeText(this, R.string.exit_warning, Toast.LENGTH_SHORT).show();
                    // Any earlier reset is removed before posting, so only one is ever pending and
                    // the two-second window counts from the latest warning.
                    handler.removeCallbacks(exitResetTask);
                    handler.postDelayed(exitResetTask, 2000);
                }
            }
        }

        // Whenever the stack is empty after handling, the home title is set again.
        if ( getSupportFragmentManager().getBackStackEntryCount() == 0 )
        {
            setToolbarTitle(getString(R.string.home_base_title));
        }
    }

    /**
     * Menu item click listener
     *
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Close side menu if opened
        if (drawerLocked)
        {
            // While locked, any menu click only closes the drawer and opens nothing.
            drawerLayout.closeDrawer(navigationView);
            return;
        }

        switch (v.getId())
        {

            //
            // Transfer request group, move view to top
            //
            case R.id.menu_item_request:
            case R.id.menu_item_transfer:
            case R.id.menu_item_home:

                // All three items share one section; if CallManager's tag list already holds its
                // tag, only the drawer is closed.
                if ( CallManager.getInstance().getFragmentTags().contains(MenuSections.TRANSFER_REQUEST.getTag()) )
                {
                    // If fragment is already displayed
                    drawerLayout.closeDrawers();
                    return;
                }

                openTransferRequest();

                break;

            case R.id.menu_item_spin:
                // The title argument is not applied, so the toolbar keeps the home title set by
                // showFragment's goHome call.
                showFragmentWithTitle(SpinWheelFragment.newInstance(), MenuSections.SPIN_THE_WHEEL.getTag(), getString(MenuSections.SPIN_THE_WHEEL.getTitleRes()));
                break;

            case R.id.menu_item_prize_list:
                showFragmentWithTitle(PrizesFragment.newInstance(), MenuSections.PRIZE_LIST.getTag(), getString(MenuSections.PRIZE_LIST.getTitleRes()));
                break;

            case R.id.menu_item_history:

                // Same already-shown check as the transfer group, keyed on the history tag.
                if ( CallManager.getInstance().getFragmentTags().contains(MenuSections.HISTORY.getTag()) )
                {
                    // If fragment is already displayed
                    drawerLayout.closeDrawers();
                    return;
                }

                showFragmentWithTitle(HistoryFragment.newInstance(), MenuSections.HISTORY.getTag(), getString(MenuSections.HISTORY.getTitleRes()));
                break;

            case R.id.menu_item_friends:
                showFragmentWithTitle(FriendsFragment.newInstance(), MenuSections.FRIENDS.getTag(), getString(MenuSections.FRIENDS.getTitleRes()));
                break;

            case R.id.menu_item_terms:
                showFragmentWithTitle(TermsAndConditionsFragment.create(), MenuSections.TERMS_AND_CONDITIONS.getTag(), getString(MenuSections.TERMS_AND_CONDITIONS.getTitleRes()));
                break;

            case R.id.menu_item_support:
                // openHelp also closes the drawer; the lock check above has already returned when
                // locked.
                openHelp();
                break;

            case R.id.menu_item_logout:
                // Logging out from the menu asks for confirmation first, unlike logout().
                showLogoutDialog();
                break;
        }
    }

    /**
     * Main app activity
     * Set listeners
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening or sliding the drawer while locked closes it again at once, so the lock holds
        // for swipes as well as for clicks.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState)
            {

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                if(drawerLocked)
                    drawerLayout.closeDrawers();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {

            }

            /**
             * Listen for slide
             * @param drawerView
             * @param slideOffset
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                if(drawerLocked)
                    drawerLayout.closeDrawers();
            }
        });

        navigationView = (NavigationView) findViewById(R.id.left_drawer);
        navigationView.setNavigationItemSelectedListener(this);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_navdrawer);
        // With the toolbar as action bar, taps on its navigation icon arrive in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        // Must be bound before showHomeFragment adds the home fragment into it at the end of
        // onCreate.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Must be bound before setupMenuClicks, which writes the formatted number into it.
        msisdnField = (TextView) findViewById(R.id.msisdn_field);

        // Bind progress bar
        loadingOverlay = (LoadingOverlay) findViewById(R.id.progress_bar);
        loadingOverlay.showLoadingIn();

        // Navigation drawer unlocked by default
        drawerLocked = false;

        // Bind Help Floating Action Button
        helpFab = (FloatingActionButton) findViewById(R.id.help_fab);
        // Goes through openHelp, so a locked drawer blocks help from this button too.
        helpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openHelp();
            }
        });

        // Load listeners
        setupMenuClicks();

        // Load appropriate fragment!
        showHomeFragment(TransferRequestFragment.create(), MenuSections.TRANSFER_REQUEST.getTag());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Hides the keyboard, then closes the drawer if it is open or opens it if not.
                Utils.getInstance().hideKeyboard(getCurrentFocus(), this);

                if (drawerLayout.isDrawerOpen(navigationView))
                {
                    drawerLayout.closeDrawer(navigationView);
                }
                else
                {
                    // Opening here does not check the lock; the drawer listener closes it again if
                    // locked.
                    drawerLayout.openDrawer(navigationView);
                }
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        /**
         * PUSH: REDIRECT TO SPIN THE WHEEL FRAGMENT
         */
        int redirectTo = PrefsAccount.getPushRedirect(this);

        // A stored redirect to the wheel section opens it on resume; the flag is then cleared
        // whatever its value, so each redirect is acted on once.
        if ( redirectTo == PushRedirectEnum.SPIN_THE_WHEEL.getCode() )
        {
            showFragmentWithTitle(SpinWheelFragment.newInstance(), MenuSections.SPIN_THE_WHEEL.getTag(), getString(MenuSections.SPIN_THE_WHEEL.getTitleRes()));
        }

        // Clear redirect flag after validation
        PrefsAccount.clearPushRedirect(this);


        /**
         * Validate user token in each main resume
         */

        LoginBroker.validateToken(getBaseContext(), new Response.Listener<ValidateToken>()
        {
            // A valid token needs no action.
            @Override
            public void onResponse(ValidateToken validateToken)
            {
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any error from the validation request leads here; the dialog's close button logs
                // out, clearing the session and opening the login screen.
                BaseDialog dialog = new MessageDialog().initMessage(MainActivity.this, R.string.error, R.string.invalid_token);
                dialog.setCancelButton(getString(R.string.close), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        logout();
                    }
                });

                dialog.show(getSupportFragmentManager(), "logout_dialog");
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
