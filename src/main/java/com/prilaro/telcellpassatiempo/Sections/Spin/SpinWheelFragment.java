/*
 * Runs the spin wheel screen. It links the SpinWheel view's loading, spin and error callbacks to
 * dialogs, and keeps the available-spins count and two prize-draw point panels in step with server
 * data. That data comes from cached PrefsAccount values when the view is created, then from a
 * UserBroker home request repeated every two minutes, and from each spin result. Every path ends
 * in updateAvailableSpins and showPoints, which also write the values back to PrefsAccount. While
 * a spin is running, the transfer button is disabled and the drawer is locked.
 */
package com.prilaro.telcellpassatiempo.Sections.Spin;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Components.Dialogs.BaseDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.InfoPoints;
import com.prilaro.telcellpassatiempo.Models.Response.UserHomeResponse;
import com.prilaro.telcellpassatiempo.Models.SpinPrizeInformation;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.UserBroker;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.Enums.ResponseCodes;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Spin wheel fragment
 *
 */
public class SpinWheelFragment extends BaseFragment {

	/**
	 * The wheel only accepts spins while updateAvailableSpins has found a count above zero.
	 */
	private SpinWheel spinWheel;

	/**
	 * Stops a second no-spins dialog from stacking on an open one; it is cleared when that dialog
	 * is closed.
	 */
	private boolean noSpinsDialogShown;
	/**
	 * Set by the home request's error listener. While it is true, loadUserInfo returns at once, so
	 * the timer makes no further requests and opens no further dialogs after a failure.
	 */
	private boolean userLoadFailed;

	private View transferButton;

	private View points1Separator;
	private View points1View;
	private TextView points1Title;
	private TextView points1Value;

	private View points2Separator;
	private View points2View;
	private TextView points2Title;
	private TextView points2Value;

	private TextView availableSpins;

	public static SpinWheelFragment newInstance() {
		return newInstance(null);
	}

	/**
	 *
	 * Creates new instance of this fragment
	 *
	 */
	public static SpinWheelFragment newInstance(Bundle args) {
		SpinWheelFragment fragment = new SpinWheelFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * The TimerTask runs on a background thread, so it posts loadUserInfo through this Handler.
	 * The Handler is created in startRefreshTimer on the thread that calls it, which is the thread
	 * running onCreateView.
	 */
	private Timer refreshTimer;
	private Handler handler;

	private void startRefreshTimer() {
		handler = new Handler();
		refreshTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadUserInfo();
					}
				});
			}
		};
		// Delay 0 makes the first load run at once; after that the period is 2 * 60 * 1000 =
		// 120000 ms, one request every two minutes.
		refreshTimer.schedule(timerTask, 0, 2 * 60 * 1000);
	}

	private void loadUserInfo() {

		if (userLoadFailed) {
			return;
		}

		// On success, user status, balance and info points are stored first, then the spin count
		// and point panels are refreshed from the same response.
		UserBroker.getHome(getContext(), new Response.Listener<UserHomeResponse>() {
			@Override
			public void onResponse(UserHomeResponse response) {
				PrefsAccount.setUserStatus(getContext(), response.getUserStatus());
				PrefsAccount.saveBalance(getContext(), response.getBalance());
				PrefsAccount.saveInfoPoints(getContext(), response.getInfoPoints());

				updateAvailableSpins(response.getAvailableSpins());
				showPoints(response.getInfoPoints());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				userLoadFailed = true;

				MessageDialog d;
				FragmentManager fm;
				String tag;

				// For an invalid token, the Close button logs out and userLoadFailed stays true,
				// so refreshing stays stopped.
				if (error instanceof BaseResponseError && ((BaseResponseError) error).getErrorCode() == ResponseCodes.INVALID_TOKEN.getCode()) {
					d = new MessageDialog().initMessage(getContext(), R.string.error, R.string.invalid_token);
					d.setCancelButton(getString(R.string.close), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								((MainActivity) getActivity()).logout();
							}
						}
					});
					fm = getFragmentManager();
					tag = "HOME_LOAD_USER_INVALID_TOKEN";
				} else {
					d = new MessageDialog().initMessage(getContext(), R.string.empty, R.string.generic_error);
					final MessageDialog dialog = d;
					d.setOkButton(getString(R.string.try_again), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The flag is cleared before the call; otherwise loadUserInfo would
							// return at its first check and never retry.
							userLoadFailed = false;
							loadUserInfo();
						}
					});
					d.setCancelButton(getString(R.string.close), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Closing also clears the flag, so the timer resumes requests on its
							// next tick.
							userLoadFailed = false;
							if (getActivity() != null) {
								((MainActivity) getActivity()).onLogoutClicked();
							}
						}
					});
					fm = getFragmentManager();
					tag = "HOME_LOAD_USER_INFO_ERROR";
				}
				d.show(fm, tag);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each onCreateView starts a new Timer, so the current one is cancelled here together with
		// its view.
		refreshTimer.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_spin_wheel, container, false);
		selectSpinMenu();

		if (getActivity() != null) {
			((MainActivity) getActivity()).logEventWithMsisdn("spin_wheel_page_visited",
					PrefsAccount.getMsisdn(getContext()));
		}

		((TextView) contentView.findViewById(R.id.msisdn_field)).setText(
				Utils.getInstance().formatMsisdn(PrefsAccount.getMsisdn(getContext())));

		spinWheel = (SpinWheel) contentView.findViewById(R.id.wheel_spin);
		// Spinning is allowed at first; updateAvailableSpins then sets the real permission from
		// the cached count further down.
		spinWheel.setSpinPermission(true);
		spinWheel.setOnLoadingWheel(new SpinWheel.OnLoadingWheel() {
			@Override
			public void onImageLoaded(boolean success, Exception exception, final View.OnClickListener retryListener) {
				// The loading state is cleared for both success and failure; only failure opens a
				// dialog offering the wheel's own retry listener.
				setLoading(false);

				if (!success) {
					final MessageDialog msgDialog = new MessageDialog().initMessage(getContext(), R.string.empty, getString(R.string.generic_error));
					msgDialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();

							if (retryListener != null) {
								retryListener.onClick(v);
							}
						}
					});
					msgDialog.setCancelButton(getString(R.string.close));
					msgDialog.show(getFragmentManager(), "GET_WHEEL_ERROR_DIALOG");
				}
			}

			@Override
			public void onLoadingStarted() {
				setLoading(true);
			}
		});
		spinWheel.setOnSpinFinishListener(new SpinWheel.OnSpinFinishListener() {

			@Override
			public void onSpinReleased() {
				setSpinIdle(false);
			}

			@Override
			public void onSpinFinished(SpinPrizeInformation reward, boolean error) {
				// A reward carries the prize, the new spin count and the points. A null reward
				// without an error means the spin did not produce a prize request, so the user is
				// told to spin faster. A null reward with an error shows nothing here.
				if (reward != null) {
					BaseDialog prizeDialog = new MessageDialog().initPrize(getContext(), reward.getPrizeReceived());
					prizeDialog.setCancelButton(getString(R.string.close));
					prizeDialog.show(getFragmentManager(), "PRIZE_DIALOG");

					PrefsAccount.saveInfoPoints(getContext(), reward.getInfoPoints());
					updateAvailableSpins(reward.getAvailableSpins());
					showPoints(reward.getInfoPoints());
				} else if (!error) {
					Toast.makeText(getContext(), R.string.spin_faster, Toast.LENGTH_SHORT).show();
				}
				// Always ends the spin; this pairs with setSpinIdle(false) in onSpinReleased,
				// unlocking the drawer and the transfer button again.
				setSpinIdle(true);
			}
		});
		spinWheel.setOnSpinErrorListener(new SpinWheel.OnSpinError() {
			@Override
			public void onNoSpin() {
				// The dialog appears only when the cached count is exactly 0 and no such dialog is
				// already open.
				if (!noSpinsDialogShown && PrefsAccount.getAvailableSpins(getContext()) == 0) {
					noSpinsDialogShown = true;
					final MessageDialog msgDialog = new MessageDialog().initMessage(getContext(), R.string.empty, getString(R.string.no_available_spins));
					msgDialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
							noSpinsDialogShown = false;
						}
					});
					msgDialog.show(getFragmentManager(), "SPIN_WHEEL_NO_SPINS");
				}
			}

			@Override
			public void onPrizeError(VolleyError error) {
				BaseRequest.showErrorDialog(getContext(), getFragmentManager(), error.getMessage());
			}
		});
		// Reset every time the view is built, so a new view does not inherit a stale open-dialog
		// state.
		noSpinsDialogShown = false;

		transferButton = contentView.findViewById(R.id.home_transfer_button);
		((TextView) transferButton.findViewById(R.id.request_text)).setText(getString(R.string.transfer));
		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).openTransferRequest();
				}
			}
		});

		availableSpins = (TextView) contentView.findViewById(R.id.available_spins);

		points1Separator = contentView.findViewById(R.id.points_1_separator);
		points1View = contentView.findViewById(R.id.points_1_view);
		points1Title = (TextView) contentView.findViewById(R.id.points_1_title);
		points1Value = (TextView) contentView.findViewById(R.id.points_1);
		points2Separator = contentView.findViewById(R.id.points_2_separator);
		points2View = contentView.findViewById(R.id.points_2_view);
		points2Title = (TextView) contentView.findViewById(R.id.points_2_title);
		points2Value = (TextView) contentView.findViewById(R.id.points_2);

		// Cached values fill the screen before the timer's first request returns.
		updateAvailableSpins(PrefsAccount.getAvailableSpins(getContext()));
		showPoints(PrefsAccount.getInfoPoints(getContext()));

		startRefreshTimer();

		return contentView;
	}

	/**
	 * Both panels are hidden and their values cleared first, so an empty array shows neither. Only
	 * entries with draw id 1 or 2 and more than zero points reveal a panel. For example, [{id 2, 5
	 * points}] shows only the second panel, with the value "5 " plus the points label. If one id
	 * appears twice, the later entry overwrites the earlier.
	 */
	private void showPoints(InfoPoints[] infoPoints) {
		points1Value.setText("");
		points2Value.setText("");
		points1Separator.setVisibility(View.GONE);
		points1View.setVisibility(View.GONE);
		points2Separator.setVisibility(View.GONE);
		points2View.setVisibility(View.GONE);
		for (int i = 0; i < infoPoints.length; i++) {
			if (infoPoints[i].getPrizeDrawId() == 1 && infoPoints[i].getNumberOfPoints() > 0) {
				points1Separator.setVisibility(View.VISIBLE);
				points1View.setVisibility(View.VISIBLE);
				points1Title.setText(infoPoints[i].getMonetaryValue());
				points1Value.setText(infoPoints[i].getNumberOfPoints() + " " + getString(R.string.points));
			}
			if (infoPoints[i].getPrizeDrawId() == 2 && infoPoints[i].getNumberOfPoints() > 0) {
				points2Separator.setVisibility(View.VISIBLE);
				points2View.setVisibility(View.VISIBLE);
				points2Title.setText(infoPoints[i].getMonetaryValue());
				points2Value.setText(infoPoints[i].getNumberOfPoints() + " " + getString(R.string.points));
			}
		}
	}

	/**
	 * Stores, displays and applies the count in one place; for example, 0 shows "0" and blocks
	 * further spins.
	 */
	private void updateAvailableSpins(int numSpins) {
		PrefsAccount.saveAvailableSpins(getContext(), numSpins);
		availableSpins.setText(String.valueOf(numSpins));
		spinWheel.setSpinPermission(numSpins > 0);
	}

	/**
	 * Passing false disables the transfer button and locks the drawer, so neither can be used
	 * mid-spin; true restores both.
	 */
	private void setSpinIdle(boolean enabled) {
		Utils.getInstance().setViewDisabled(transferButton, !enabled);

		if (getActivity() != null) {
			((MainActivity) getActivity()).setDrawerLocked(!enabled);
		}
	}

	/**
	 * Sets the activity title to the spin section's title when the fragment is attached.
	 */
	public void selectSpinMenu() {
		if (getActivity() != null) {
			((MainActivity) getActivity()).setTitleRes(MenuSections.SPIN_THE_WHEEL.getTitleRes());
		}
	}

}
