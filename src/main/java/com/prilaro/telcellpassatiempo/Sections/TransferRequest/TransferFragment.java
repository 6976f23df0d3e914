/*
 * Runs the transfer screen: it loads the user's balances, lets the user pick a recipient number
 * and an amount, validates both and submits the transfer. On creation, refreshBalances fills the
 * two balance headers and checks their expiry dates, then chains into loadBalances, which fetches
 * the transfer options, sets transferBlocked and hands off to updateBalance. updateBalance
 * rebuilds the amount grid and may open the spin wheel or prompt about friends. The balance,
 * pendingAmount and transferBlocked fields are shared by these callbacks and by the amount field's
 * watcher, which caps typed amounts at balance minus the transfer price. The transfer button runs
 * submitTransfer, then showConfirmation, then requestTransfer, whose result dialog reloads the
 * options.
 */
package com.prilaro.telcellpassatiempo.Sections.TransferRequest;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.BaseActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Adapters.AmountCardAdapter;
import com.prilaro.telcellpassatiempo.Components.ActionButton;
import com.prilaro.telcellpassatiempo.Components.Dialogs.BaseDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.ContactsDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.FriendsDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Components.ExpandableHeightGridView;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.Models.Request.TransferRequestRequest;
import com.prilaro.telcellpassatiempo.Models.Response.BalanceRequestResponse;
import com.prilaro.telcellpassatiempo.Models.Response.FriendsResponse;
import com.prilaro.telcellpassatiempo.Models.Response.TransferRequestResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.BalanceBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.FriendsBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Sections.Friends.FriendsFragment;
import com.prilaro.telcellpassatiempo.Sections.Spin.SpinWheelFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.Enums.ResponseCodes;
import com.prilaro.telcellpassatiempo.Utils.FragmentPermissionsManager;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.text.SimpleDateFormat;

public class TransferFragment extends BaseFragment
{
    /**
     * Holds the recipient's number as typed, without the "52" prefix that submitTransfer adds
     * before confirming.
     */
    private EditTextWithValidation phoneField;
    private EditTextWithValidation amountField;

    private View transferButton;
    private ActionButton friendsButton;
    private ActionButton contactsButton;

    /**
     * This is the friend header's balance_value view, so refreshBalances and setBalance both write
     * into it, and the later setBalance call from updateBalance replaces the friend balance text.
     */
    private TextView balanceText;
    /**
     * Current balance from the latest options or transfer response; the amount watcher and the
     * grid adapter both cap amounts at this minus pendingAmount.
     */
    private float balance;
    /**
     * Transfer price reported by the options response (5 after an options load failure);
     * submitTransfer rejects any amount below it.
     */
    private float pendingAmount;

    private ExpandableHeightGridView amountGrid;
    /**
     * Replaced with a new adapter on every updateBalance, so it always reflects the latest balance
     * and blocked state.
     */
    private AmountCardAdapter amountAdapter;

    /**
     * Created in onCreateView before setupContactsButton reads it, and consulted again in
     * onRequestPermissionsResult.
     */
    private FragmentPermissionsManager permissionsManager;

    private View friendBalanceHeader;
    private View presentBalanceHeader;

    /**
     * True when the options response marks the account postpaid, or when it is a mix account with
     * no current balance. While true, the amount field is disabled, the watcher applies no cap and
     * the larger option list is used.
     */
    boolean transferBlocked;

    /**
     * Saves the balance to preferences and shows it with String.valueOf formatting, so 10 appears
     * as "$10.0" and 12.5 as "$12.5".
     */
    private void setBalance(float balance)
    {
        this.balance = balance;
        PrefsAccount.saveBalance(getContext(), this.balance);
        balanceText.setText("$" + String.valueOf(this.balance));
    }

    /**
     * Stores the transfer price as pendingAmount, saves and shows the balance, and rebuilds the
     * amount grid. showSpinWheel opens the spin wheel. When showSpinWheel is false, validate together
     * with a balance under 2 on a transfer that is not blocked triggers the friends check. Runs
     * only after loadBalances, so transferBlocked is already set.
     */
    private void updateBalance(final float balance, final float pendingAmount, boolean isError, boolean showSpinWheel, boolean validate)
    {
        this.pendingAmount = pendingAmount;

        setBalance(balance);

        // The event logging casts to MainActivity and is skipped once the fragment is detached.
        if (getActivity() != null)
        {
            if (balance <= 0)
                ((MainActivity)getActivity()).logEventWithMsisdn("no_balance", PrefsAccount.getMsisdn(getContext()));
            else if (balance > 0 && balance < 2)
                ((MainActivity)getActivity()).logEventWithMsisdn("low_balance", PrefsAccount.getMsisdn(getContext()));
        }

        // Expanding the grid before setting the adapter lets it size itself to all the option
        // cards.
        amountGrid.setExpanded(true);

        // The fourth adapter argument is a limit. When blocked it is one more than the last option
        // (500 + 1 = 501); otherwise it is balance minus price, e.g. 30 - 5 = 25, the same cap the
        // amount watcher applies.
        if (transferBlocked)
        {
            int[] values = amountOptions(transferBlocked, balance);
            amountAdapter = new AmountCardAdapter(getContext(), values, amountField, values[values.length - 1] + 1);
        }
        else
            amountAdapter = new AmountCardAdapter(getContext(), amountOptions(transferBlocked, balance), amountField, balance - this.pendingAmount);

        amountGrid.setAdapter(amountAdapter);

        amountAdapter.notifyDataSetChanged();

        // The friend and gift balance headers are hidden for blocked accounts; the mix-error toast
        // only applies to accounts that are not blocked.
        if (transferBlocked)
        {
            friendBalanceHeader.setVisibility(View.GONE);
            presentBalanceHeader.setVisibility(View.GONE);

        }
        else if (isError)
            Toast.makeText(getContext(), this.getString(R.string.transfer_mix_error), Toast.LENGTH_LONG).show();

        // Clears the spinner started by refreshBalances or by requestTransfer, since loadBalances
        // itself never starts one.
        if (getActivity() != null)
            setLoading(false);

        // Opening the spin wheel takes priority, so a low-balance friends check never runs on the
        // path from the transfer dialog's spin button.
        if (showSpinWheel)
        {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showFragmentWithTitle(SpinWheelFragment.newInstance(), MenuSections.SPIN_THE_WHEEL.getTag(), this.getString(MenuSections.SPIN_THE_WHEEL.getTitleRes()));
        }
        else if (balance < 2 && !transferBlocked && validate)
            checkFriendsBalance();
    }

    /**
     * Hides the keyboard and submits the transfer. On success it shows the new balance at once.
     * Either dialog button then reloads the options through loadBalances; "not now" also clears
     * both fields, and "spin" then opens the spin wheel.
     */
    private void requestTransfer(final String msisdn, final String value)
    {
        // Hides the keyboard before the spinner and request start.
        Utils.getInstance().hideKeyboard(getActivity().getCurrentFocus(), this);

        setLoading(true);

        BalanceBroker.transfer(getContext(), new TransferRequestRequest(msisdn, value), new Response.Listener<TransferRequestResponse>()
        {
            @Override
            public void onResponse(TransferRequestResponse response)
            {
                setLoading(false);

                // Once the user left the screen (a rotation, say) there is nothing to show.
                if (getActivity() == null)
                    return;

                // The balance returned by the transfer is shown at once, before the options reload
                // that both dialog buttons trigger.
                setBalance(response.getCurrentBalanceAmount());

                // The dialog text is the description of the response's error object, which carries
                // the server's success message here.
                MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                       R.string.success,
                                                                       response.getErrorTO().getDesc());
                // Clearing both fields keeps the completed transfer from being resubmitted by the
                // next button tap.
                dialog.setCancelButton(getString(R.string.not_now), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();

                        amountField.setText("");
                        phoneField.setText("");

                        // validate is false so a low balance after a transfer does not raise the
                        // friends prompt on top of this flow.
                        loadBalances(false, false);
                    }
                });

                // The spin path hides the keyboard itself and reloads the options with
                // showSpinWheel set, so updateBalance opens the spin wheel after the reload.
                dialog.setOkButton(getString(R.string.spin), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        try
                        {
                            View focusedView = getActivity().getCurrentFocus();
                            if (focusedView != null)
                            {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }

                            if (getActivity() != null)
                                ((MainActivity)getActivity()).logEventWithMsisdn("spin_now_button_tapped", PrefsAccount.getMsisdn(getContext()));

                            // Any exception in the spin path is swallowed, in which case the
                            // dialog is simply closed.
                            loadBalances(true, false);

                        }
                        catch (Exception e) {}
                    }
                });

                dialog.show(getFragmentManager(), "TRANSFER_REQUEST_SUCESS");
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                setLoading(false);

                if (getActivity() == null)
                    return;

                // Only BaseResponseError carries a backend error code; any other Volley error,
                // such as a timeout, falls through to the generic error dialog.
                if (error instanceof BaseResponseError)
                {
                    BaseResponseError errorResponse = (BaseResponseError) error;

                    // This code gets a fixed local message rather than the server's text.
                    if (errorResponse.getErrorCode() == ResponseCodes.INVALID_TRANSFER_VALUE.getCode())
                    {
                        BaseDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                            R.string.error,
                                                                            R.string.invalid_transfer_value);
                        dialog.setCancelButton(getString(R.string.close));
                        dialog.show(getFragmentManager(), "TRANSFER_REQUEST_INVALID_VALUE");
                    }
                    else if (errorResponse.getErrorCode() == ResponseCodes.INVALID_VALUE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.INVALID_USER_FOR_SERVICE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.NO_SERVICE_ACCOUNT.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.INVALID_BALANCE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.UNAVAILABLE_SERVICE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.AUTHOR_NOT_AVAILABLE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.DESTINY_NOT_AVAILABLE_FOR_SERVICE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.DESTINY_NUMBER_OF_TRANSFERS_EXCEEDED.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.TRANSFER_MESSAGE_INVALID.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.UNAVAILABLE_SERVICE_2.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.ORIGIN_NOT_PREPAID.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.DUPLICATED_PROCESS.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.PURCHASE_LIMIT_EXCEEDED.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.ORIGIN_NO_SERVICE_ACCOUNT.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.ORIGIN_NO_VALID_SERVICE.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.SERVICE_NOT_AVAILABEL_FOR_POSTPAID.getCode() ||
                                errorResponse.getErrorCode() == ResponseCodes.ORIGIN_NUMBER_OF_TRANSFERS_EXCEEDED.getCode())
                    {
                        // For every code in the list above the server's own message is shown in
                        // the dialog.
                        BaseDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                            R.string.error,
                                                                            errorResponse.getMessage());
                        dialog.setCancelButton(getString(R.string.close));
                        dialog.show(getFragmentManager(), "TRANSFER_REQUEST_BACKEND_ERROR");
                    }
                    else if (errorResponse.getErrorCode() == ResponseCodes.INVALID_TRANSACTION_TABLE.getCode())
                    {
                        // This code maps to a dedicated local string; any code not listed falls
                        // back to the generic error dialog.
                        BaseDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                            R.string.error,
                                                                            getString(R.string.transfer_request_error_7));
                        dialog.setCancelButton(getString(R.string.close));
                        dialog.show(getFragmentManager(), "TRANSFER_REQUEST_BACKEND_ERROR_7");
                    }
                    else
                        BaseRequest.showErrorDialog(getContext(), getFragmentManager(), getString(R.string.generic_error));
                }
                else
                    BaseRequest.showErrorDialog(getContext(), getFragmentManager(), getString(R.string.generic_error));
            }
        });
    }

    /**
     * Fetches the transfer options and passes balance and price on to updateBalance. showSpinWheel
     * and validate are carried through unchanged, including into the retry dialog on failure. It
     * does not start the loading spinner itself; callers either already started one or come from a
     * dialog.
     */
    private void loadBalances(final boolean showSpinWheel, final boolean validate)
    {
        BalanceBroker.getTransferOptions(getContext(), new Response.Listener<TransferRequestResponse>()
        {
            @Override
            public void onResponse(TransferRequestResponse response)
            {
                if (getActivity() == null)
                    return;

                // A postpaid account blocks typed amounts; the mix check below can also set this
                // to true.
                transferBlocked = response.isPostpaid();

                amountField.setEnabled(!transferBlocked);

                // The container TransferRequestFragment is looked up by its menu tag in the
                // activity's fragment manager, and its tabs are hidden for postpaid accounts.
                if (transferBlocked)
                {
                    Fragment transferRequestFragment = getActivity().getSupportFragmentManager().findFragmentByTag(MenuSections.TRANSFER_REQUEST.getTag());
                    if (transferRequestFragment != null)
                        ((TransferRequestFragment)transferRequestFragment).setTabsHidden(true);
                }

                // A mix account with no current balance is treated as blocked and told why with a
                // toast.
                if (response.isMix())
                {
                    if (response.getCurrentBalance() == null)
                    {
                        transferBlocked = true;
                        amountField.setEnabled(false);
                        Toast.makeText(getContext(), getString(R.string.transfer_mix_block), Toast.LENGTH_LONG).show();
                    }
                }

                // The price of transfer from this response becomes pendingAmount, the minimum
                // amount that submitTransfer accepts.
                updateBalance(response.getCurrentBalanceAmount(), response.getPriceOfTransfer(), false, showSpinWheel, validate);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() != null)
                {
                    setLoading(false);
                    // On failure the screen falls back to a non-blocked state with a zero balance
                    // and a price of 5, so the watcher cap is 0 - 5, clamped to 0, until a retry
                    // succeeds.
                    transferBlocked = false;

                    // showSpinWheel and validate are false here, so the fallback never opens the
                    // spin wheel or the friends check.
                    updateBalance(0, 5, false, false, false);

                    final MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                                 R.string.empty,
                                                                                 R.string.generic_error);
                    // The retry repeats this same call with the original flags.
                    dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            loadBalances(showSpinWheel, validate);
                        }
                    });
                    dialog.show(getFragmentManager(), "TRANSFER_REQUEST_ERROR_DIALOG");
                }
            }
        });
    }

    /**
     * Returns a fixed list of amounts: eight values up to 500 when blocked, otherwise twelve
     * values up to 200, which matches the 200 ceiling in submitTransfer.
     */
    private int[] amountOptions(boolean blocked, float balance)
    {
        return blocked ? new int[]{20, 30, 50, 100, 150, 200, 300, 500} : new int[] {5, 10, 15, 20, 25, 30, 40, 50, 70, 100, 150, 200};
    }

    /**
     * Asks the user to confirm before anything is sent; only the yes button calls requestTransfer,
     * while no just closes the dialog.
     */
    private void showConfirmation(final String msisdn, final String amount)
    {
        // The description shows the number as typed in phoneField, while msisdn already carries
        // the "52" prefix for the request.
        String description = String.format(this.getString(R.string.transfer_confirmation_description), amount, "$", phoneField.getText());

        final MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                     R.string.transfer_confirmation_title,
                                                                     description);
        // The terms link closes the confirmation, so after reading the terms the user has to tap
        // transfer again.
        dialog.setUrlLink(getString(R.string.transfer_confirmation_tc), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                try
                {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).openTerms();
                }
                catch (Exception e){}
            }
        });

        dialog.setCancelButton(getString(R.string.no));
        dialog.setOkButton(getString(R.string.yes), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                requestTransfer(msisdn, amount);
            }
        });

        dialog.show(getFragmentManager(), "TRANSFER_REQUEST_INVALID_FIELDS");
    }

    public static TransferFragment newInstance()
    {
        return newInstance(null);
    }

    /**
     * Arguments are only attached when a bundle is given; the no-argument overload passes null.
     */
    public static TransferFragment newInstance(Bundle args)
    {
        TransferFragment fragment = new TransferFragment();
        if(args!=null)
            fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the friend list only to decide whether to prompt; a non-empty list shows nothing,
     * and an empty one offers to switch to the request tab.
     */
    private void checkFriendsBalance()
    {
        setLoading(true);

        FriendsBroker.getFriendsList(getContext(), new Response.Listener<FriendsResponse>()
        {
            @Override
            public void onResponse(FriendsResponse response)
            {
                setLoading(false);

                if (getActivity() == null)
                    return;

                // The prompt is only shown when the user has no friends to ask for balance.
                if (response.getFriends().length == 0)
                {
                    final MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                                 R.string.empty,
                                                                                 getString(R.string.transfer_request_balance_bellow_limit));
                    dialog.setOkButton(getString(R.string.request), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();

                            // Unlike loadBalances, this reaches the container through
                            // getParentFragment and does nothing when the parent is another type.
                            Fragment fragment = getParentFragment();
                            if (fragment instanceof TransferRequestFragment)
                                ((TransferRequestFragment)getParentFragment()).selectRequestTab();
                        }
                    });

                    dialog.show(getFragmentManager(), "NO_BALANCE_GOTO_REQUEST");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                setLoading(false);

                if (getActivity() == null)
                    return;

                BaseDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                    R.string.empty,
                                                                    R.string.generic_error);
                dialog.setCancelButton(getString(R.string.close));
                dialog.show(getFragmentManager(), "TRANSFER_GET_FRIENDS_ERROR_DIALOG");
            }
        });
    }

    /**
     * Used both when permission is permanently denied at setup and when a denial comes back with
     * no rationale to show.
     */
    private void disableContactsButton()
    {
        Utils.getInstance().setViewDisabled(contactsButton, true);
    }

    /**
     * First step of the load chain: fills both balance headers, marks expired dates, and then
     * always calls loadBalances on success, even if parsing below fails.
     */
    private void refreshBalances()
    {
        setLoading(true);

        BalanceBroker.getBalance(getContext(), new Response.Listener<BalanceRequestResponse>()
        {
            @Override
            public void onResponse(final BalanceRequestResponse response)
            {
                if (getActivity() == null)
                    return;

                ((TextView)friendBalanceHeader.findViewById(R.id.balance_value)).setText("$" + response.getCurrentFriendBalance());
                ((TextView)presentBalanceHeader.findViewById(R.id.balance_value)).setText("$" + response.getCurrentGiftBalance());

                // Cleared when the friend balance has expired, so loadBalances does not also run
                // the low-balance friends check and stack a second dialog on the expiry prompt.
                boolean shouldCheck = true;

                try
                {
                    long now = System.currentTimeMillis();

                    // The validity label is only visible for a positive friend balance; a zero
                    // balance keeps its space but hides the text.
                    if (Float.parseFloat(response.getCurrentFriendBalance()) > 0)
                    {
                        friendBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.VISIBLE);

                        (((TextView)friendBalanceHeader.findViewById(R.id.balance_validity))).setText(String.format(getString(R.string.balance_validity), response.getFriendBalanceExpDate()));
                    }
                    else
                        friendBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.INVISIBLE);

                    // The expiry date is checked whenever one is present, even when the balance is
                    // zero.
                    if (!TextUtils.isEmpty(response.getFriendBalanceExpDate()))
                    {
                        // "dd/MM/yyyy" parses to midnight at the start of that day in the device
                        // time zone, so a date of 01/02/2020 counts as expired from its first
                        // millisecond onward, not after it ends.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        long expDate = sdf.parse(response.getFriendBalanceExpDate()).getTime();

                        // An expired friend balance turns the label to the expired color and
                        // offers to switch to the request tab.
                        if (expDate < now)
                        {
                            (((TextView)friendBalanceHeader.findViewById(R.id.balance_validity))).setTextColor(ContextCompat.getColor(getContext(), R.color.header_expired_date));

                            shouldCheck = false;

                            final MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                                         R.string.empty,
                                                                                         getString(R.string.transfer_request_balance_expired));
                            dialog.setOkButton(getString(R.string.request), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();

                                    Fragment fragment = getParentFragment();
                                    if (fragment instanceof TransferRequestFragment)
                                        ((TransferRequestFragment)getParentFragment()).selectRequestTab();

                                }
                            });

                            dialog.show(getFragmentManager(), "BALANCE_EXPIRED_GOTO_REQUEST");
                        }
                    }

                    // The gift balance gets the same label treatment, but an expired date only
                    // changes the color and raises no dialog.
                    if (Float.parseFloat(response.getCurrentGiftBalance()) > 0)
                    {
                        presentBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.VISIBLE);

                        (((TextView)presentBalanceHeader.findViewById(R.id.balance_validity))).setText(String.format(getString(R.string.balance_validity), response.getGiftBalanceExpDate()));
                    }
                    else
                    {
                        presentBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(response.getGiftBalanceExpDate()))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        long expDate = sdf.parse(response.getGiftBalanceExpDate()).getTime();

                        if (expDate < now)
                            (((TextView)presentBalanceHeader.findViewById(R.id.balance_validity))).setTextColor(ContextCompat.getColor(getContext(), R.color.header_expired_date));
                    }
                }
                catch (Exception e)
                {
                    // A non-numeric or missing balance, or an unparseable date, lands here and
                    // hides both validity labels; the chain still continues to loadBalances.
                    friendBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.INVISIBLE);
                    presentBalanceHeader.findViewById(R.id.balance_validity).setVisibility(View.INVISIBLE);
                }

                // validate is shouldCheck, so the friends check in updateBalance only runs when
                // the friend balance has not expired.
                loadBalances(false, shouldCheck);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() != null)
                {
                    setLoading(false);

                    final MessageDialog dialog = new MessageDialog().initMessage(getContext(),
                                                                                 R.string.empty,
                                                                                 R.string.generic_error);
                    // The retry restarts the whole chain, including the header refresh, not just
                    // the options load.
                    dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            refreshBalances();
                        }
                    });

                    dialog.show(getFragmentManager(), "TRANSFER_GET_BALANCES_REQUEST_ERROR_DIALOG");
                }
            }
        });
    }

    /**
     * Checks in this order: non-zero amount, a 10-digit number (52 + 10 = 12 characters), not the
     * user's own number, an amount of at least the transfer price, and an amount of at most 200.
     * Only after all of these does it confirm, with "52" prepended to the number.
     */
    private void submitTransfer()
    {
        String phone = phoneField.getText();
        String amount = amountField.getText().toString();

        try
        {
            // Empty or zero amounts stop here; a NumberFormatException is swallowed, so validation
            // goes on to the phone checks.
            if (TextUtils.isEmpty(amount) || Float.parseFloat(amount) == 0)
            {
                Toast.makeText(getContext(), this.getString(R.string.invalid_empty_value), Toast.LENGTH_LONG).show();
                return;
            }
        }
        catch (NumberFormatException e){}

        // Logged only after the amount is known to be non-empty and non-zero.
        if (getActivity() != null)
            ((BaseActivity)getActivity()).logEventWithMsisdn("pasatiempo_button_tapped", PrefsAccount.getMsisdn(getContext()));

        // The number is typed without the "52" country prefix
        if (phone.isEmpty() || ("52" + phone).length() != 12 || amount.isEmpty())
        {
            showInvalidContactError();

            if (getActivity() != null)
                ((BaseActivity)getActivity()).logEventWithMsisdn("pasatiempo_error_invalid_number", phone);
        }
        else
        {
            String userMsisdn = PrefsAccount.getMsisdn(getContext());
            // The stored number keeps its country code, so it is stripped before comparing with
            // the ten-digit field value.
            userMsisdn = Utils.getInstance().removeCountryCode(userMsisdn);

            if (userMsisdn != null && userMsisdn.equals(phone))
                showInvalidUserError();
            else
            {
                // pendingAmount is the transfer price; with a price of 5, an amount of 3 is
                // rejected here.
                if (Float.parseFloat(amount) < pendingAmount)
                {
                    Toast.makeText(getContext(), this.getString(R.string.invalid_amount), Toast.LENGTH_LONG).show();

                    if (getActivity() != null)
                        ((BaseActivity)getActivity()).logEventWithMsisdn("pasatiempo_error_qnt_insufficient", "MSISDN=" + phone + ";VALUE=" + amount);
                }
                else if (Float.parseFloat(amount) > 200)
                {
                    // Both limit checks log the same event name, with the number and value in the
                    // message.
                    Toast.makeText(getContext(), this.getString(R.string.invalid_max_amount), Toast.LENGTH_LONG).show();

                    if (getActivity() != null)
                        ((BaseActivity)getActivity()).logEventWithMsisdn("pasatiempo_error_qnt_insufficient", "MSISDN=" + phone + ";VALUE=" + amount);
                }
                else
                    showConfirmation("52" + phone, amount);
            }
        }
    }

    /**
     * The contacts button needs the permissions manager, so this runs after it is created in
     * onCreateView.
     */
    private void setupContactsButton()
    {
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setIconResource(R.drawable.ico_contacts_blue, true);

        // On Android 6.0 and later a permanently denied permission leaves the button disabled with
        // no click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsManager.isPermanentlyDenied())
            disableContactsButton();
        else
        {
            contactsButton.setOnClick(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Before Android 6.0 permissions are granted at install time, so the dialog
                    // opens directly; otherwise a request goes out and its answer arrives in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsManager.isPermissionNeeded())
                        permissionsManager.requestPermission();
                    else
                        showContactsDialog();
                }
            });
        }
    }

    /**
     * Lets the user pick a device contact and writes a cleaned ten-digit number into phoneField,
     * or shows an error toast.
     */
    private void showContactsDialog()
    {
        final ContactsDialog dialog = new ContactsDialog().init(getContext(), R.string.add_contact);
        dialog.setOkButton(getString(R.string.add), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Contact selectedContact = dialog.getSelectedContact();
                // The dialog is cancelled first; the selected contact was already read out, so it
                // is still used below.
                dialog.getDialog().cancel();

                if(selectedContact!=null)
                {
                    // Spaces, parentheses, dashes and slashes are removed before the country code,
                    // so "(55) 1234-5678" becomes "5512345678".
                    String msisdn = selectedContact.getLocalMsisdn();
                    msisdn = msisdn.replace(" ", "");
                    msisdn = msisdn.replace("(", "");
                    msisdn = msisdn.replace(")", "");
                    msisdn = msisdn.replace("-", "");
                    msisdn = msisdn.replace("/", "");
                    msisdn = Utils.getInstance().removeCountryCode(msisdn);

                    // A leading 1 is dropped only when more than ten digits remain, e.g.
                    // "15512345678" (eleven) becomes "5512345678".
                    if (msisdn.startsWith("1") && msisdn.length() > 10)
                        msisdn = msisdn.substring(1);

                    String userMsisdn = PrefsAccount.getMsisdn(getContext());
                    // A match with the user's own number is rejected, and anything that is not
                    // exactly ten digits after cleaning is reported as an invalid contact.
                    if (userMsisdn != null && userMsisdn.equals(msisdn))
                        showInvalidUserError();
                    else if (msisdn.length() == 10)
                        phoneField.setText(msisdn);
                    else
                        showInvalidContactError();
                }
            }
        });
        dialog.show(getFragmentManager(), "CONTACTS_DIALOG");
    }

    private void showInvalidContactError()
    {
        Toast.makeText(getContext(), this.getString(R.string.invalid_contact_msisdn), Toast.LENGTH_LONG).show();
    }

    private void showInvalidUserError()
    {
        Toast.makeText(getContext(), this.getString(R.string.invalid_user_msisdn), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Sets the activity title, and logs the visit only while attached to an activity.
        updateMenuSection();

        if (getActivity() != null)
            ((BaseActivity)getActivity()).logEventWithMsisdn("homepage_visit", PrefsAccount.getMsisdn(getContext()));

        permissionsManager = new FragmentPermissionsManager(this);

        friendBalanceHeader = v.findViewById(R.id.friend_balance_header);
        presentBalanceHeader = v.findViewById(R.id.present_balance_header);
        // The gift header's value gets the unselected background, so the two headers look
        // different.
        presentBalanceHeader.findViewById(R.id.balance_value).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.balance_header_background_unselected));

        ((TextView)v.findViewById(R.id.friend_balance_header).findViewById(R.id.balance_title)).setText(R.string.friend_balance);
        ((TextView)v.findViewById(R.id.present_balance_header).findViewById(R.id.balance_title)).setText(R.string.current_balance);

        // balanceText is the friend header's value view, which setBalance later overwrites with
        // the current balance.
        balanceText = (TextView)friendBalanceHeader.findViewById(R.id.balance_value);

        phoneField = (EditTextWithValidation)v.findViewById(R.id.transfer_request_phone_field);
        // The field allows up to 12 characters, but submitTransfer only accepts exactly 10.
        phoneField.configureWithMaxLength(EditTextWithValidation.Type.Msisdn, getString(R.string.transfer_to), 12);

        amountField = (EditTextWithValidation)v.findViewById(R.id.amount_field);
        // The watcher keeps the amount field to whole numbers within the balance, editing the text
        // in place.
        amountField.configureWithWatcher(EditTextWithValidation.Type.Number, "", new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                int value;

                try
                {
                    // Integer.valueOf fails on a decimal or empty text, which sets value to 0 for
                    // the cap check below.
                    value = Integer.valueOf(editable.toString());
                }
                catch (Exception e)
                {
                    value = 0;

                    // A trailing dot is deleted at once, which fires the watcher again with the
                    // shortened text, so decimals cannot be typed.
                    if (editable.length() > 0 && editable.toString().charAt(editable.toString().length() - 1) == '.')
                    {
                        editable.delete(editable.toString().length() - 1, editable.toString().length());
                        return;
                    }
                }

                // Blocked accounts get no cap, since their amounts come from the grid.
                if (!transferBlocked)
                {
                    // The cap is balance minus transfer price, floored at 0. With balance 30 and
                    // price 5 it is 25, so typing "2" then "6" gives "26", which is over the cap,
                    // and the 6 is removed. Before the options load both fields are 0, so any
                    // non-zero digit is removed.
                    float realBalance = balance - pendingAmount;
                    if (realBalance < 0)
                        realBalance = 0;

                    if (value > realBalance && !editable.toString().isEmpty())
                    {
                        int l = editable.toString().length();
                        editable.delete(l - 1, l);
                    }
                }
            }
        });

        transferButton = v.findViewById(R.id.airtime_transfer_button);
        ((TextView)transferButton.findViewById(R.id.request_text)).setText(getString(R.string.transfer));
        // The transfer button only starts validation; nothing is sent until the confirmation is
        // accepted.
        transferButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitTransfer();
            }
        });

        friendsButton = (ActionButton)v.findViewById(R.id.transfer_friends_button);
        friendsButton.setText(getString(R.string.friends));
        friendsButton.setIconResource(R.drawable.ico_user_blue, true);
        friendsButton.setOnClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap fetches the friend list again rather than reusing an earlier result.
                setLoading(true);

                FriendsBroker.getFriendsList(getContext(), new Response.Listener<FriendsResponse>()
                {
                    @Override
                    public void onResponse(FriendsResponse response)
                    {
                        setLoading(false);

                        if (getActivity() == null)
                            return;

                        BaseDialog dialog;
                        FragmentManager fragmentManager;
                        String tag;

                        // With no friends, a yes/no dialog offers to open the friends section; yes
                        // replaces this screen through MainActivity.
                        if (response.getFriends().length == 0)
                        {
                            final MessageDialog messageDialog = new MessageDialog().initMessage(getContext(),
                                                                                                R.string.empty,
                                                                                                getString(R.string.transfer_request_no_friends));
                            dialog = messageDialog;
                            dialog.setOkButton(getString(R.string.yes), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    messageDialog.dismiss();

                                    if (getActivity() != null)
                                        ((MainActivity) getActivity()).showFragmentWithTitle(FriendsFragment.newInstance(),MenuSections.FRIENDS.getTag(),
                                                                                             getString(MenuSections.FRIENDS.getTitleRes()));
                                }
                            });
                            dialog.setCancelButton(getString(R.string.no));
                            fragmentManager = getFragmentManager();
                            tag = "FRIENDS_GOTO_REQUEST";
                        }
                        else
                        {
                            // Each friend becomes a Contact with id 0, name and number, in the
                            // order the response lists them.
                            Contact[] contacts = new Contact[response.getFriends().length];

                            for (int i = 0 ; i < response.getFriends().length ; i++)
                            {
                                FriendsResponse.Friend friend = response.getFriends()[i];
                                Contact contact = new Contact(0, friend.getName(), friend.getMsisdn());

                                contacts[i] = contact;
                            }

                            final FriendsDialog friendsDialog = new FriendsDialog().init(getContext(), contacts);
                            dialog = friendsDialog;
                            friendsDialog.setOkButton(getString(R.string.add), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    Contact contact = friendsDialog.getSelectedContact();
                                    friendsDialog.getDialog().cancel();

                                    if(contact != null)
                                    {
                                        // The friend's local number is put into the field as is,
                                        // without the cleanup applied to device contacts.
                                        phoneField.setText(contact.getLocalMsisdn());
                                    }
                                }
                            });

                            fragmentManager = getFragmentManager();
                            tag = "FRIENDS_DIALOG";
                        }

                        dialog.show(fragmentManager, tag);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        setLoading(false);

                        if (getActivity() == null)
                            return;

                        BaseDialog errorDialog = new MessageDialog().initMessage(getContext(),
                                                                                 R.string.empty,
                                                                                 R.string.generic_error);
                        errorDialog.setCancelButton(getString(R.string.close));
                        // Uses the same tag as the error dialog in checkFriendsBalance.
                        errorDialog.show(getFragmentManager(), "TRANSFER_GET_FRIENDS_ERROR_DIALOG");
                    }
                });
            }
        });

        // contactsButton must be assigned before setupContactsButton, which sets its text, icon
        // and listener.
        contactsButton = (ActionButton)v.findViewById(R.id.transfer_contacts_button);
        setupContactsButton();

        // amountGrid must be assigned before the balance chain reaches updateBalance, which sets
        // its adapter.
        amountGrid = (ExpandableHeightGridView)v.findViewById(R.id.grid_view);

        // Starts the load chain: refreshBalances, then loadBalances, then updateBalance.
        refreshBalances();

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only results for this manager's own request code are handled; other request codes are
        // left alone.
        if (permissionsManager.isOwnRequest(requestCode))
        {
            // A grant opens the contacts dialog at once. A denial with no rationale to show
            // disables the button; otherwise the rationale is shown.
            if (permissionsManager.isGranted(grantResults))
                showContactsDialog();
            else if (!permissionsManager.shouldShowRationale())
                disableContactsButton();
            else
                permissionsManager.showRationale();
        }
    }

    /**
     * Sets the activity title to the transfer section's title; it casts to MainActivity and does
     * nothing once detached.
     */
    public void updateMenuSection()
    {
        if (getActivity() != null)
            ((MainActivity) getActivity()).setTitleRes(MenuSections.TRANSFER.getTitleRes());
    }
}
