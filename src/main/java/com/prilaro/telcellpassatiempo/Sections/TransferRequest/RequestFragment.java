/*
 * Builds a money request to up to five phone numbers. Numbers reach the phone field by typing, or
 * through addContact from a device contact or a friend fetched from the server. The add button
 * moves a valid field value into the adapter's list, and the request button combines the list with
 * any pending field value, asks for confirmation and only then calls the balance broker.
 * updateFriendCounter keeps the "n / 5" label in step after every edit, add or fill change.
 * Network callbacks clear the loading state first and stop if the fragment has lost its activity.
 */
package com.prilaro.telcellpassatiempo.Sections.TransferRequest;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Adapters.RequestMsisdnListAdapter;
import com.prilaro.telcellpassatiempo.Components.ActionButton;
import com.prilaro.telcellpassatiempo.Components.Dialogs.BaseDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.ContactsDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.FriendsDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.Models.Response.FriendsResponse;
import com.prilaro.telcellpassatiempo.Models.Response.RequestResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.BalanceBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.FriendsBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Sections.Friends.FriendsFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.FragmentPermissionsManager;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

public class RequestFragment extends BaseFragment {

    /**
     * Shows how many numbers would be sent, out of five, as computed by updateFriendCounter.
     */
    private TextView friendCounter;

    /**
     * Holds the numbers already added; isAlreadyAdded, the counter and the request button read it
     * by index, and it reports fill changes to filledListListener.
     */
    private RequestMsisdnListAdapter msisdnAdapter;
    private EditTextWithValidation phoneField;
    private ActionButton contactsButton;
    private ActionButton friendsButton;
    private View addButton;
    private View requestButton;

    /**
     * Created in onCreateView; the contacts button and onRequestPermissionsResult rely on it being
     * set.
     */
    private FragmentPermissionsManager permissionsManager;

    /**
     * When the adapter reports the list is full, the add controls and phone field are disabled
     * (enabled again when it is not) and the counter is recomputed.
     */
    private RequestMsisdnListAdapter.FilledListListener filledListListener = new RequestMsisdnListAdapter.FilledListListener() {
        @Override
        public void onListFilledChanged(boolean filled) {
            Utils.getInstance().setViewDisabled(addButton, filled);
            Utils.getInstance().setViewDisabled(phoneField, filled);
            Utils.getInstance().setViewDisabled(contactsButton, filled);
            Utils.getInstance().setViewDisabled(friendsButton, filled);
            updateFriendCounter();
        }
    };

    /**
     * Sends all numbers in one call. Both callbacks clear the loading state before the activity
     * check, so the indicator is turned off even when nothing is shown.
     */
    private void sendTransferRequest(String[] msisdns) {
        setLoading(true);
        BalanceBroker.requestMoney(getContext(), msisdns, new Response.Listener<RequestResponse>() {

            @Override
            public void onResponse(RequestResponse response) {
                setLoading(false);
                // Once the user left the screen (a rotation, say) there is nothing to show.
                if (getActivity() == null)
                    return;
                // The dialog text is the description carried in the response's error object, shown
                // with an empty title and only a close button.
                BaseDialog requestTransferDialog = new MessageDialog().initMessage(getContext(), R.string.empty, response.getErrorTO().getDesc());
                requestTransferDialog.setCancelButton(getString(R.string.close));
                requestTransferDialog.show(getFragmentManager(), "TRANSFER_SUCCESS_DIALOG");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                if (getActivity() == null)
                    return;
                // A BaseResponseError carries the server's own message; any other Volley failure
                // falls back to the generic text.
                if (error instanceof BaseResponseError) {
                    BaseRequest.showErrorDialog(getContext(), getFragmentManager(), ((BaseResponseError) error).getMessage());
                }
                else {
                    BaseRequest.showErrorDialog(getContext(), getFragmentManager(), getString(R.string.generic_error));
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty value that, once normalized, is exactly 10 characters long
     * and differs from the stored account number. showMessage decides whether a failed check shows
     * a toast; an empty value fails silently. The normalized form is used only for these checks
     * and is not returned.
     */
    private boolean validateMsisdn(String msisdn, boolean showMessage) {
        if (TextUtils.isEmpty(msisdn)) {
            return false;
        }
        // Normalize msisdn
        msisdn = msisdn.replace(" ", "");
        msisdn = msisdn.replace("(", "");
        msisdn = msisdn.replace(")", "");
        msisdn = msisdn.replace("-", "");
        msisdn = msisdn.replace("/", "");
        // Separators are stripped before this call, e.g. "(809) 555-1234" becomes "8095551234", so
        // removeCountryCode sees only the remaining characters.
        msisdn = Utils.getInstance().removeCountryCode(msisdn);
        // A leading 1 is dropped only when more than 10 characters remain, e.g. "18095551234" (11)
        // becomes "8095551234"; a 10-character value starting with 1 is kept.
        if (msisdn.startsWith("1") && msisdn.length() > 10) {
            msisdn = msisdn.substring(1);
        }

        // Check if is the same user msisdn
        String userMsisdn = PrefsAccount.getMsisdn(getContext());
        // Compared after normalization, so the user's own number is caught even when typed with
        // spaces or dashes, as long as the stored number has the same plain form.
        if (userMsisdn != null && userMsisdn.equals(msisdn)) {
            if (showMessage) Toast.makeText(getContext(), getString(R.string.invalid_user_msisdn_request), Toast.LENGTH_LONG).show();
            return false;
        }

        // Check if is a valid msisdn
        if (msisdn.length() != 10) {
            if (showMessage) Toast.makeText(getContext(), getString(R.string.request_invalid_user_msisdn), Toast.LENGTH_LONG).show();
            return false;
        }

        // Length is the only format check here; this method does not test that the characters are
        // digits.
        return true;
    }

    /**
     * Expects an attached activity, since getActivity() is used without a null check to hide the
     * keyboard.
     */
    private void showConfirmation(String[] msisdns) {
        Utils.getInstance().hideKeyboard(getActivity().getCurrentFocus(), this);
        // Msisdn string
        String msisdnsStr = "";
        // Each number gets its own line, e.g. {"8095551234", "8295550000"} gives
        // "8095551234\n8295550000\n", which fills the format string's placeholder.
        for (String msisdn : msisdns) {
            msisdnsStr += msisdn + "\n";
        }
        String confirmationText = String.format(getString(R.string.request_confirmation_dialog), msisdnsStr);
        final MessageDialog dialog = new MessageDialog().initMessage(getContext(), R.string.request, confirmationText);
        // The terms link closes this dialog and asks MainActivity to open the terms screen when an
        // activity is attached; any exception from that is ignored.
        dialog.setUrlLink(getString(R.string.transfer_confirmation_tc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                    try {
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).openTerms();
                        }
                    } catch (Exception e) { }
            }
        });

        dialog.setCancelButton(getString(R.string.no));
        // Only "yes" sends the request; "no" just closes the dialog.
        dialog.setOkButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The array was built fresh by the request button, so the confirmed numbers are
                // exactly the ones sent.
                sendTransferRequest(msisdns);
            }
        });
        dialog.show(getFragmentManager(), "REQUEST_CONFIRMATION_MESSAGE");
    }

    /**
     * Normalizes a picked number the same way validateMsisdn does, but always shows a toast on
     * rejection. A valid number that is not yet listed is only placed in the phone field, so the
     * user must still press add; a duplicate is dropped without a message.
     */
    private void addContact(String msisdn) {
        msisdn = msisdn.replace(" ", "");
        msisdn = msisdn.replace("(", "");
        msisdn = msisdn.replace(")", "");
        msisdn = msisdn.replace("-", "");
        msisdn = msisdn.replace("/", "");
        msisdn = Utils.getInstance().removeCountryCode(msisdn);
        if (msisdn.startsWith("1") && msisdn.length() > 10) {
            msisdn = msisdn.substring(1);
        }
        // Check if is the same user
        String userMsisdn = PrefsAccount.getMsisdn(getContext());
        if (userMsisdn != null && userMsisdn.equals(msisdn)) {
            Toast.makeText(getContext(), getString(R.string.invalid_user_msisdn_request), Toast.LENGTH_LONG).show();
            return;
        }
        // The duplicate check uses the normalized value.
        if (msisdn.length() == 10) {
            if (!isAlreadyAdded(msisdn)) {
                phoneField.setText(msisdn);
            } else {
                return;
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.invalid_contact_msisdn), Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only when the field was filled.
        this.updateFriendCounter();
    }

    /**
     * Uses exact string equality, so "809 555 1234" and "8095551234" count as different numbers.
     */
    private boolean isAlreadyAdded(String msisdn) {
        for (int i=0;i<msisdnAdapter.getItemCount();i++) {
            if (msisdnAdapter.getMsisdn(i).equals(msisdn)) {
                return true;
            }
        }
        return false;
    }

    public static RequestFragment create() {
        return RequestFragment.createWithArgs(null);
    }

    /**
     * Arguments are attached only when non-null; the shown code never reads them.
     */
    public static RequestFragment createWithArgs(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Counts the listed numbers plus one when the field holds a valid number not yet listed, e.g.
     * three listed and "8095551234" typed show "4 / 5". validateMsisdn runs without messages here,
     * so typing never raises toasts.
     */
    private void updateFriendCounter() {
        int friendCount = msisdnAdapter.getItemCount();
        if (this.validateMsisdn(phoneField.getText().toString(), false) && !this.isAlreadyAdded(phoneField.getText().toString())) {
            friendCount+=1;
        }
        friendCounter.setText(friendCount + " / 5");
    }

    /**
     * The dialog is cancelled before the selection is used; with nothing selected, nothing is
     * added.
     */
    private void showContactsDialog() {
        final ContactsDialog contactsDialog = new ContactsDialog().init(getContext(), R.string.add_contact);
        contactsDialog.setOkButton(getString(R.string.add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contact selectedContact = contactsDialog.getSelectedContact();
                contactsDialog.getDialog().cancel();
                if (selectedContact != null) {
                    addContact(selectedContact.getLocalMsisdn());
                }
            }
        });
        contactsDialog.show(getFragmentManager(), "CONTACTS_DIALOG");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_request, container, false);

        this.selectMenuSection();
        // Must exist before the contacts button setup below, which queries it.
        permissionsManager = new FragmentPermissionsManager(this);

        friendCounter = (TextView) view.findViewById(R.id.friend_counter);

        // The adapter gets filledListListener, so reaching or leaving a full list toggles the add
        // controls.
        msisdnAdapter = new RequestMsisdnListAdapter(getContext(), filledListListener);

        phoneField = (EditTextWithValidation) view.findViewById(R.id.request_phone_field);
        phoneField.configureFull(EditTextWithValidation.Type.Msisdn, getString(R.string.transfer_to), 12, new TextWatcher() {

            // Text length before each change; a longer result marks typing or pasting, a shorter
            // one a deletion.
            int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do
            }

            @Override
            public void afterTextChanged(Editable inputText) {
                // Spaces are added only while the text grows, so deleting a space is not undone.
                // Digits end up grouped two, four, four: pasting "8095551234" becomes "80 9555
                // 1234", since each inserted space runs this watcher again.
                if (lastLength < inputText.length()) {
                    // Typing the second or seventh character appends the separator right away,
                    // e.g. "80" becomes "80 ".
                    if (inputText.length() ==2 || inputText.length() == 7) {
                        inputText.append(" ");
                    }
                    // Covers digits that land in a separator slot, as after pasting or editing in
                    // the middle.
                    if (inputText.length() > 2) {
                        if (Character.isDigit(inputText.charAt(2))) {
                            inputText.insert(2, " ");
                        }
                    }
                    if (inputText.length() > 7) {
                        if (Character.isDigit(inputText.charAt(7))) {
                            inputText.insert(7, " ");
                        }
                    }
                }
              // Runs on deletions too, so the counter drops when the field stops holding a valid
              // new number.
              RequestFragment.this.updateFriendCounter();
            }
        });

        friendsButton = (ActionButton) view.findViewById(R.id.request_friends_button);
        friendsButton.setText(getString(R.string.friends));
        friendsButton.setIconResource(R.drawable.ico_user_blue, true);
        friendsButton.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is set before the friends request and cleared first in both callbacks.
                setLoading(true);
                FriendsBroker.getFriendsList(getContext(), new Response.Listener<FriendsResponse>() {

                    @Override
                    public void onResponse(FriendsResponse friendsResponse) {
                        setLoading(false);
                        if (getActivity() == null)
                            return;
                        BaseDialog dialog;
                        FragmentManager fragmentManager;
                        String tag;

                        // With no friends, a yes/no dialog offers to open the friends section
                        // through MainActivity instead of showing a picker.
                        if (friendsResponse.getFriends().length == 0) {
                            final MessageDialog messageDialog = new MessageDialog().initMessage(RequestFragment.this.getContext(), R.string.empty, getString(R.string.transfer_request_no_friends));
                            messageDialog.setOkButton(getString(R.string.yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).showFragmentWithTitle(FriendsFragment.newInstance(), MenuSections.FRIENDS.getTag(), getString(MenuSections.FRIENDS.getTitleRes()));
                                    }
                                }
                            });
                            messageDialog.setCancelButton(getString(R.string.no));

                            dialog = messageDialog;
                            fragmentManager = getFragmentManager();
                            tag = "FRIENDS_GOTO_REQUEST";
                        } else {

                            // Friends become Contact objects with 0 as the first value, so this
                            // picker feeds addContact just like the contacts dialog.
                            Contact[] friendsArray = new Contact[friendsResponse.getFriends().length];
                            for (int i = 0; i < friendsResponse.getFriends().length; i++) {
                                FriendsResponse.Friend friend = friendsResponse.getFriends()[i];
                                friendsArray[i] = new Contact(0, friend.getName(), friend.getMsisdn());
                            }

                            final FriendsDialog friendsDialog = new FriendsDialog().init(getContext(), friendsArray);
                            friendsDialog.setOkButton(getString(R.string.add), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Contact selectedContact = friendsDialog.getSelectedContact();
                                    friendsDialog.getDialog().cancel();
                                    if (selectedContact != null) {
                                        addContact(selectedContact.getLocalMsisdn());
                                    }
                                }
                            });

                            dialog = friendsDialog;
                            fragmentManager = getFragmentManager();
                            tag = "FRIENDS_DIALOG";
                        }

                        // Both branches fill dialog, manager and tag, so one show call serves
                        // either.
                        dialog.show(fragmentManager, tag);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setLoading(false);
                        if (getActivity() == null)
                            return;
                        // Any failure here shows the generic error, while sendTransferRequest can
                        // show the server's message.
                        BaseDialog dialog = new MessageDialog().initMessage(RequestFragment.this.getContext(), R.string.empty, R.string.generic_error);
                        dialog.setCancelButton(RequestFragment.this.getString(R.string.close));
                        dialog.show(RequestFragment.this.getFragmentManager(), "REQUEST_GET_FRIENDS_ERROR_DIALOG");
                    }
                });
            }
        });

        contactsButton = (ActionButton) view.findViewById(R.id.request_contacts_button);
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setIconResource(R.drawable.ico_contacts_blue, true);

        // Below Marshmallow, or unless the permission is blocked, the button opens the dialog or
        // asks for permission on click; otherwise it is greyed out and disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !permissionsManager.isPermanentlyDenied()) {
            contactsButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Marshmallow and later, a missing permission triggers a request whose
                    // outcome arrives in onRequestPermissionsResult; otherwise the dialog opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsManager.isPermissionNeeded()) {
                        permissionsManager.requestPermission();
                    } else {
                        showContactsDialog();
                    }
                }
            });
        } else {
            Utils.getInstance().setViewDisabled(contactsButton, true);
        }

        addButton = view.findViewById(R.id.request_add_button);
        // The add button reuses the action button layout with its icon hidden and only the label
        // shown.
        addButton.findViewById(R.id.action_button_icon).setVisibility(View.GONE);
        TextView addText = (TextView) addButton.findViewById(R.id.action_button_text);
        addText.setText(R.string.request_msisdn_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // phoneField.getText() returns a String here, as typed, spaces included.
                String phone = phoneField.getText();
                // A number already in the list just clears the field, with no message.
                if (isAlreadyAdded(phone)) {
                    phoneField.setText("");
                    return;
                } else {
                    // A valid number is stored as typed, not normalized, and the field is cleared;
                    // an invalid one shows a toast and stays in the field. Adding may fill the
                    // list and fire filledListListener.
                    if (validateMsisdn(phone, true)) {
                        msisdnAdapter.addMsisdn(phone);
                        phoneField.setText("");
                    }
                }
                RequestFragment.this.updateFriendCounter();
            }
        });

        RecyclerView msisdnList = (RecyclerView) view.findViewById(R.id.recycler_view);
        msisdnList.setLayoutManager(new LinearLayoutManager(getContext()));
        msisdnList.setAdapter(msisdnAdapter);

        requestButton = view.findViewById(R.id.request_button);
        TextView requestText = (TextView) requestButton.findViewById(R.id.request_text);
        requestText.setText(getString(R.string.request));
        requestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is allowed, and then only the list is sent; a non-empty invalid
                // field blocks the whole request, after validateMsisdn has shown its toast.
                boolean isFormValid = true;
                boolean isMsisdnValid = validateMsisdn(phoneField.getText(), true);
                if (!phoneField.getText().isEmpty() && !isMsisdnValid) {
                    isFormValid = false;
                }
                // A field value already in the list is not counted a second time.
                if (isAlreadyAdded(phoneField.getText())) {
                    isMsisdnValid = false;
                }
                if (isFormValid) {

                    // Array size is the list size plus one for a new valid field value, capped at
                    // five. E.g. two listed plus a valid field give three slots: two copied from
                    // the adapter and the last set to the field text. Five listed plus a valid
                    // field give five slots, and the field value is left out.
                    int msisdnCount = msisdnAdapter.getItemCount() + (isMsisdnValid ? 1 : 0);
                    String[] msisdns = new String[msisdnCount <= 5 ? msisdnCount : 5];
                    // Copies min(array length, list size) entries, so the cap also holds if the
                    // list alone is longer than five.
                    for (int i=0; i < (msisdns.length > msisdnAdapter.getItemCount() ? msisdnAdapter.getItemCount() : msisdns.length); i++) {
                        msisdns[i] = msisdnAdapter.getMsisdn(i);
                    }
                    if (msisdns.length > msisdnAdapter.getItemCount()) {
                        msisdns[msisdns.length - 1] = phoneField.getText();
                    }

                    // An empty list with an empty field sends nothing and shows no dialog.
                    if (msisdns.length > 0) {
                        RequestFragment.this.showConfirmation(msisdns);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for this manager's own request are handled. A grant opens the contacts
        // dialog. Otherwise the button is disabled when isPermanentlyDenied is false, and the app
        // settings open when it is true.
        if (permissionsManager.isOwnRequest(requestCode)) {
            if (permissionsManager.isGranted(grantResults)) {
                showContactsDialog();
            } else if (!permissionsManager.isPermanentlyDenied()) {
                Utils.getInstance().setViewDisabled(contactsButton, true);
            } else { // from never ask again
                permissionsManager.openAppSettings();
            }
        }
    }

    public void selectMenuSection() {
        // Skipped while detached; the cast assumes MainActivity hosts this fragment.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitleRes(R.string.menu_item_request_2);
        }
    }
}
