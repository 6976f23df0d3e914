/*
 * Shows the user's friend list from the server and lets the user add a friend picked from the
 * phone's contacts or remove one by tapping it. The contacts field holds the current list.
 * loadFriends fills it when the view is created, and every add or remove builds a new array and
 * sends the whole list through saveContacts. saveContacts stores the list locally through
 * setFriends only after the server accepts it. On Android 6.0 and later, adding goes through a
 * runtime permission handled by the permissions manager and onRequestPermissionsResult.
 */
package com.prilaro.telcellpassatiempo.Sections.Friends;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Adapters.FriendsAdapter;
import com.prilaro.telcellpassatiempo.Components.Dialogs.ContactsDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.Models.Response.FriendsResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.FriendsBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.FragmentPermissionsManager;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.util.Arrays;
import java.util.LinkedList;

public class FriendsFragment extends BaseFragment implements FriendsAdapter.OnContactClick {

    private RecyclerView friendsList;
    private FriendsAdapter friendsAdapter;
    /**
     * Current list as last confirmed by the server; null until loadFriends succeeds. Edits build a
     * new array rather than changing this one.
     */
    private Contact[] contacts;
    private TextView friendsCounter;
    private TextView addContactButton;
    private FragmentPermissionsManager permissionsManager;
    private TextView emptyListLabel;

    /**
     * Sends the complete list to the server. The local list and counter change only on success, so
     * a failed update leaves the previous list on screen; the error dialog offers closing but no
     * retry.
     */
    private void saveContacts(final Contact[] contacts) {

        setLoading(true);
        FriendsBroker.updateFriends(getContext(), contacts, new Response.Listener<FriendsResponse>() {

            @Override
            public void onResponse(FriendsResponse friendsResponse) {

                setLoading(false);
                // Once the user left the screen there is nothing to show.
                if (getActivity() == null)
                    return;
                // The list that was sent is shown, not one read back from the response.
                setFriends(contacts);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                setLoading(false);
                if (getActivity() == null)
                    return;

                final MessageDialog dialog = new MessageDialog().initMessage(getContext(), R.string.empty, R.string.generic_error);
                dialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                dialog.show(getFragmentManager(), "UPDATE_FRIENDS_ERROR_DIALOG");
            }
        });
    }

    private void addFriend(String name, String msisdn) {

        // The array is copied and extended by one, so contacts must already be loaded; before
        // loadFriends succeeds it is null, and the pick is dropped rather than replacing the
        // server's list.
        if (contacts == null)
            return;
        // Example: with 3 loaded friends the new array has 4 slots; indices 0 to 2 are copied and
        // the picked contact goes in index 3.
        Contact[] newContacts = new Contact[contacts.length + 1];
        for (int i = 0; i < contacts.length; i++) {

            newContacts[i] = contacts[i];
        }

        // The new entry gets 0 as its first argument, as loadFriends gives every server entry.
        newContacts[newContacts.length - 1] = new Contact(0, name, msisdn);

        saveContacts(newContacts);
    }

    public static FriendsFragment newInstance() {

        return newInstanceWithArguments(null);
    }

    /**
     * Arguments are attached only when given, so newInstance leaves getArguments returning null.
     */
    public static FriendsFragment newInstanceWithArguments(Bundle arguments) {

        FriendsFragment fragment = new FriendsFragment();

        if (arguments != null) {

            fragment.setArguments(arguments);
        }

        return fragment;
    }

    /**
     * Fetches the list, sets the counter, copies each server friend into a Contact and redraws. It
     * runs when the view is created and again from the error dialog's retry.
     */
    private void loadFriends() {

        setLoading(true);
        FriendsBroker.getFriendsList(getContext(), new Response.Listener<FriendsResponse>() {

            @Override
            public void onResponse(FriendsResponse response) {

                setLoading(false);
                if (getActivity() == null)
                    return;

                // The counter uses the response length; for 4 friends the friend_counter string is
                // formatted with 4.
                friendsCounter.setText(getString(R.string.friend_counter, response.getFriends().length));

                final Contact[] loadedContacts = new Contact[response.getFriends().length];
                for (int i = 0; i < response.getFriends().length; i++) {

                    FriendsResponse.Friend friend = response.getFriends()[i];
                    loadedContacts[i] = new Contact(0, friend.getName(), friend.getMsisdn());
                }
                contacts = loadedContacts;

                refreshFriendsList();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                setLoading(false);
                if (getActivity() == null)
                    return;

                final MessageDialog dialog = new MessageDialog().initMessage(getContext(), R.string.empty, R.string.generic_error);
                dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        loadFriends();
                    }
                });
                dialog.setCancelButton(getString(R.string.close));

                dialog.show(getFragmentManager(), "GET_FRIENDS_ERROR_DIALOG");
            }
        });
    }

    /**
     * An empty list shows the empty label and clears the adapter so no old rows remain. Otherwise
     * a new adapter is built over a LinkedList copy of the array, with arrow mode on.
     */
    private void refreshFriendsList() {

        RecyclerView.Adapter adapter;
        if (contacts.length == 0) {

            emptyListLabel.setVisibility(View.VISIBLE);
            adapter = null;
        }
        else {

            emptyListLabel.setVisibility(View.GONE);

            friendsAdapter = new FriendsAdapter(new LinkedList<>(Arrays.asList(contacts)), this);
            friendsAdapter.enableArrowMode();
            adapter = friendsAdapter;
        }
        friendsList.setAdapter(adapter);
    }

    /**
     * On Android 6.0 and later, a permanently denied permission disables the button and attaches
     * no click handler. Otherwise each click either requests the permission or opens the contact
     * picker directly.
     */
    private void setupAddContactButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsManager.isPermanentlyDenied())
            Utils.getInstance().setViewDisabled(addContactButton, true);
        else {

            addContactButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsManager.isPermissionNeeded())
                        permissionsManager.requestPermission();
                    else
                        showAddContactDialog();
                }
            });
        }
    }

    private void showAddContactDialog() {

        final ContactsDialog dialog = new ContactsDialog().init(getContext(), R.string.add_contact);
        dialog.setOkButton(getString(R.string.add), new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog is cancelled before the selection is checked, so an empty selection
                // just closes it.
                Contact contact = dialog.getSelectedContact();
                dialog.getDialog().cancel();
                if (contact != null) {

                    // Spaces, parentheses, dashes and slashes are stripped before the country code
                    // is removed and the length is checked.
                    String localMsisdn = contact.getLocalMsisdn().replace(" ", "").replace("(", "").replace(")", "")
                            .replace("-", "").replace("/", "");

                    String msisdn = Utils.getInstance().removeCountryCode(localMsisdn);

                    // A leading 1 is dropped only when more than 10 characters remain: 15512345678
                    // becomes 5512345678, while a 10-character number starting with 1 is kept.
                    if (msisdn.startsWith("1") && msisdn.length() > 10)
                        msisdn = msisdn.substring(1);

                    String userMsisdn = PrefsAccount.getLoginMsisdn(getContext());

                    // The user's own login number is refused with a toast.
                    if (userMsisdn != null && userMsisdn.equals(msisdn)) {

                        Toast.makeText(getContext(), getString(R.string.invalid_msisdn_equal), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only exactly 10 characters are accepted; anything shorter or longer gets a
                    // toast and nothing is sent.
                    if (msisdn.length() == 10)
                        addFriend(contact.getName(), msisdn);
                    else
                        Toast.makeText(getContext(), getString(R.string.invalid_contact_msisdn), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show(getFragmentManager(), "CONTACTS_DIALOG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);

        // Sets the host's title to the friends section title each time the view is built.
        showFriendsSection();
        // Created before setupAddContactButton, which reads it.
        permissionsManager = new FragmentPermissionsManager(this);

        friendsCounter = (TextView) view.findViewById(R.id.friends_counter);
        addContactButton = (TextView) view.findViewById(R.id.add_contact_button);
        setupAddContactButton();

        friendsList = (RecyclerView) view.findViewById(R.id.recycler_view);
        friendsList.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyListLabel = (TextView) view.findViewById(R.id.empty_list_label);

        // Loading starts only after every view field its callbacks write to has been assigned
        // above.
        loadFriends();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only results for the manager's own request code are handled; all others are ignored.
        if (permissionsManager.isOwnRequest(requestCode)) {

            // A grant opens the picker at once. A denial with no rationale to show disables the
            // button, as setupAddContactButton does for a permanent denial. Otherwise the
            // rationale is shown.
            if (permissionsManager.isGranted(grantResults))
                showAddContactDialog();
            else if(!permissionsManager.shouldShowRationale())
                Utils.getInstance().setViewDisabled(addContactButton, true);
            else
                permissionsManager.showRationale();
        }
    }

    /**
     * Removes the tapped contact by matching both name and number rather than by position, then
     * sends the shorter list; the change appears only after the server accepts it.
     */
    @Override
    public void onContactClick(Contact contact, int position) {

        // Example: tapping one of 4 friends builds a 3-slot array, filled in order with the 3 that
        // do not match.
        Contact[] newContacts = new Contact[contacts.length - 1];
        int newContactsIndex = 0;

        for (int i = 0; i < contacts.length; i++) {

            if (!contact.getName().equals(contacts[i].getName()) || !contact.getLocalMsisdn().equals(contacts[i].getLocalMsisdn())) {

                newContacts[newContactsIndex] = contacts[i];
                newContactsIndex++;
            }
        }
        saveContacts(newContacts);
    }

    /**
     * Replaces the list, sets the counter from its length and rebuilds the adapter; the array must
     * not be null.
     */
    public void setFriends(Contact[] contacts) {

        this.contacts = contacts;

        friendsCounter.setText(getString(R.string.friend_counter, contacts.length));
        refreshFriendsList();
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    public void showFriendsSection() {

        if (getActivity() != null)
            ((MainActivity) getActivity()).setTitleRes(MenuSections.FRIENDS.getTitleRes());
    }
}
