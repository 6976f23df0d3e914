/*
 * Runs the launch sequence as a chain of asynchronous server calls, where each success callback
 * starts the next step and most failures end in a dialog whose button exits the process. After a
 * short delay it checks connectivity, then compares the server's app and prize versions with the
 * stored ones, refreshing the cached prize list when needed. It then validates a stored session or
 * logs in, registers the device for push messages, loads the user's home data and opens the main
 * screen. Two flags let the chain resume at the right step when the user comes back from system
 * settings or the app store.
 */
package com.prilaro.telcellpassatiempo.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Components.LoadingOverlay;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.Response.LoginResponse;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesResponse;
import com.prilaro.telcellpassatiempo.Models.Response.UserHomeResponse;
import com.prilaro.telcellpassatiempo.Models.Response.ValidateToken;
import com.prilaro.telcellpassatiempo.Models.Response.VersionResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.LoginBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.MsisdnForwardChecker;
import com.prilaro.telcellpassatiempo.NetworkRequests.PrizesBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.UserBroker;
import com.prilaro.telcellpassatiempo.Notifications.InstanceIDService;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.CallManager;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

public class SplashActivity extends BaseActivity {

    /**
     * Set when the no-connection dialog sends the user to system settings; onResume uses it to run
     * the connectivity check once more on return.
     */
    private boolean returnedFromSettings;
    /**
     * Set when the update dialog opens the store; onResume uses it to repeat the version check on
     * return.
     */
    private boolean returnedFromStore;
    /**
     * Captured in checkConnectivity and read later by startLoginFlow to decide whether the phone
     * number can be detected over the mobile network.
     */
    private boolean mobileConnected;
    private boolean wifiConnected;


    @Override
    protected void showFragment(Fragment fragment, String TAG) {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // All flags start false on each creation, so a recreated activity begins the whole chain
        // again from the timer.
        returnedFromSettings = false;
        returnedFromStore = false;
        mobileConnected = false;
        wifiConnected = false;
        ((LoadingOverlay) findViewById(R.id.progress_bar)).showLoadingOut();
        ((LoadingOverlay) findViewById(R.id.progress_bar)).setOverlayVisible(true);
        CallManager.reset();
        // Interval equals duration, so onTick does no useful work; onFinish starts the chain about
        // one second after the splash appears.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                checkConnectivity();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when both flags are false, so the first check
        // comes only from the timer. Each flag is cleared before its step reruns, so a later
        // resume does not repeat it.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            checkConnectivity();
        } else if (returnedFromStore) {
            returnedFromStore = false;
            checkVersion();
        }
    }

    private void checkConnectivity() {
        // Cleared here as well, so a check started by the timer leaves no stale flag for the next
        // resume.
        returnedFromSettings = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is treated the same
        // as a network that is not connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Both types are read even when only one is active; isConnectedOrConnecting also
            // counts a network that is still coming up. A device without the radio has no info.
            NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileConnected = mobile != null && mobile.isConnectedOrConnecting();
            wifiConnected = wifi != null && wifi.isConnectedOrConnecting();
            checkVersion();
        } else {
            // Without a connection there is no automatic retry; the user either exits or opens
            // settings, and the check reruns on return.
            final MessageDialog dialog = new MessageDialog().initMessage(this, R.string.error, R.string.no_connection);
            dialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitApp();
                }
            });
            dialog.setOkButton(getString(R.string.settings), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before leaving the activity so the onResume that follows the
                    // return from settings reruns checkConnectivity.
                    returnedFromSettings = true;
                    dialog.getDialog().cancel();
                    CallManager.getInstance().startIntentAction(SplashActivity.this, Settings.ACTION_SETTINGS);
                }
            });
            dialog.show(getSupportFragmentManager(), "splash_no_connection_dialog");
        }
    }


    /**
     * A stored token is checked with the server. On success the device is registered under the
     * stored number. On any error the account is cleared and the login flow starts. With no token,
     * the login flow starts directly.
     */
    private void validateStoredToken() {
        if (PrefsAccount.getToken(SplashActivity.this) != null) {
            LoginBroker.validateToken(SplashActivity.this, new Response.Listener<ValidateToken>() {
                @Override
                public void onResponse(ValidateToken response) {
                    registerDevice(PrefsAccount.getMsisdn(SplashActivity.this));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Invalid token: clear it and start the login flow
                    PrefsAccount.clearAccount(SplashActivity.this);
                    startLoginFlow();
                }
            });
        } else {
            startLoginFlow();
        }
    }

    /**
     * The server reports the current app and prize versions. Prizes are fetched again when the
     * stored prize version is missing or differs, or when no list is cached. For example, stored
     * "3" against server "4" goes to fetchPrizes, while stored "4" with a cached list goes
     * straight to checkAppVersion. A failed request shows a dialog whose button exits.
     */
    private void checkVersion() {
        LoginBroker.checkVersion(SplashActivity.this, new Response.Listener<VersionResponse>() {
            @Override
            public void onResponse(VersionResponse response) {
                String storedAppVersion = PrefsAccount.getAppVersion(SplashActivity.this);
                String storedPrizesVersion = PrefsAccount.getPrizesVersion(SplashActivity.this);
                boolean shouldFetchPrizes = false;
                if (storedPrizesVersion == null || !storedPrizesVersion.equals(response.getPrizeVersion())) {
                    shouldFetchPrizes = true;
                }
                if (PrefsAccount.getPrizes(SplashActivity.this) == null) {
                    shouldFetchPrizes = true;
                }
                if (shouldFetchPrizes) {
                    fetchPrizes(response.getPrizeVersion(), storedAppVersion, response.getAppVersion());
                } else {
                    checkAppVersion(storedAppVersion, response.getAppVersion());
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseRequest.showErrorDialog(SplashActivity.this, getSupportFragmentManager(), error.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitApp();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Versions are compared as exact strings with no ordering, so any difference triggers the
     * update prompt. For example, "1.2" and "1.2.0" count as different, and so does a server
     * version that is older. Only a match continues to session validation.
     */
    private void checkAppVersion(String storedAppVersion, final String serverAppVersion) {
        if (storedAppVersion.equals(serverAppVersion)) {
            validateStoredToken();
        } else {
            final MessageDialog dialog = new MessageDialog().initMessage(this, R.string.error, R.string.wrong_version);
            dialog.setCancelButton(getString(R.string.update_later), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitApp();
                }
            });
            dialog.setOkButton(getString(R.string.update_now), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the store opens so the onResume after the return runs
                    // checkVersion again, which shows this prompt again if the versions still
                    // differ.
                    returnedFromStore = true;
                    dialog.getDialog().cancel();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=mx.com.lm.pasatiempo.telcel"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // No store app: fall back to the web store
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mx.com.lm.pasatiempo.telcel"));
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }

                }
            });
            dialog.show(getSupportFragmentManager(), "splash_wrong_app_version_dialog");
        }
    }

    /**
     * The app versions are only carried through so that checkAppVersion runs after the prizes are
     * saved, keeping the order prizes first, then the app version check.
     */
    private void fetchPrizes(final String prizesVersion, final String storedAppVersion, final String serverAppVersion) {
        // The new prizes version is saved with the list it belongs to, so a failed fetch is
        // repeated on the next launch.
        PrizesBroker.getPrizeList(SplashActivity.this, new Response.Listener<PrizesResponse>() {
            @Override
            public void onResponse(PrizesResponse response) {
                PrefsAccount.savePrizesVersion(SplashActivity.this, prizesVersion);
                PrefsAccount.savePrizes(SplashActivity.this, response);
                checkAppVersion(storedAppVersion, serverAppVersion);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseRequest.showErrorDialog(SplashActivity.this, getSupportFragmentManager(), error.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitApp();
                    }
                });
            }
        });
    }

    /**
     * finish alone would close only this screen; System.exit(0) then ends the whole process.
     */
    private void exitApp() {
        finish();
        System.exit(0);
    }

    /**
     * MsisdnForwardChecker supplies the number seen on the network, or null. With null, a failure
     * event is logged and the login screen opens empty. Otherwise the formatted number is logged
     * and used to log in without user input.
     */
    private void checkMsisdnForwarding() {
        new MsisdnForwardChecker().checkMsisdnForwarded(SplashActivity.this, new MsisdnForwardChecker.MsisdnForwardedResultListener() {
            @Override
            public void onMsisdnForwarded(String msisdn) {
                if (msisdn == null) {
                    logEvent("header_enrichment_failure", new Bundle());
                    goToLogin(null);
                } else {
                    logEventWithMsisdn("header_enrichment_success", Utils.getInstance().formatMsisdn(msisdn));
                    loginWithMsisdn(Utils.getInstance().formatMsisdn(msisdn));
                }
            }
        });
    }

    /**
     * On success the number and token are stored before registration, so later launches take the
     * validateStoredToken path. On failure the login screen opens with this number passed along.
     */
    private void loginWithMsisdn(final String msisdn) {
        LoginBroker.login(SplashActivity.this, msisdn, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                PrefsAccount.saveMsisdn(SplashActivity.this, msisdn);
                PrefsAccount.saveToken(SplashActivity.this, response.getToken());
                registerDevice(msisdn);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                goToLogin(msisdn);
            }
        });
    }

    /**
     * Number detection is tried only when mobile data was connected or connecting at the time of
     * checkConnectivity. Otherwise, for example on Wi-Fi alone, the login screen opens without a
     * number.
     */
    private void startLoginFlow() {
        if (mobileConnected) {
            checkMsisdnForwarding();
        } else {
            goToLogin(null);
        }
    }

    /**
     * msisdn may be null when no number was detected; it is passed through formatMsisdn and handed
     * to LoginActivity as the extra.
     */
    private void goToLogin(String msisdn) {
        String extras = Utils.getInstance().formatMsisdn(msisdn);
        CallManager.getInstance().startActivity(SplashActivity.this, LoginActivity.class, extras);
    }

    /**
     * Last step of the chain. The number from the response overwrites the stored one, and the
     * plan, spins and points are cached before MainActivity opens. A failure shows a dialog whose
     * button exits.
     */
    private void loadUserHome() {
        UserBroker.getHome(this, new Response.Listener<UserHomeResponse>() {
            @Override
            public void onResponse(UserHomeResponse response) {
                PrefsAccount.saveMsisdn(SplashActivity.this, response.getMsisdn());
                PrefsAccount.saveBestPlan(SplashActivity.this, response.getBestPlan());
                PrefsAccount.saveAvailableSpins(SplashActivity.this, response.getAvailableSpins());
                PrefsAccount.saveInfoPoints(SplashActivity.this, response.getInfoPoints());
                CallManager.getInstance().navigateTo(SplashActivity.this, MainActivity.class);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseRequest.showErrorDialog(SplashActivity.this, getSupportFragmentManager(), error.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitApp();
                    }
                });
            }
        });
    }

    /**
     * The number is sent together with the push token from InstanceIDService. The response body is
     * ignored; only success versus failure decides whether loading the home data follows or a
     * dialog offers to exit.
     */
    private void registerDevice(String msisdn) {
        LoginBroker.registerDevice(SplashActivity.this, msisdn, InstanceIDService.getToken(), new Response.Listener<ErrorTO>() {
            @Override
            public void onResponse(ErrorTO response) {
                loadUserHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseRequest.showErrorDialog(SplashActivity.this, getSupportFragmentManager(), error.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitApp();
                    }
                });
            }
        });
    }
}
