/*
 * A DialogFragment base that builds an AlertDialog from one shared layout: a content frame plus
 * optional cancel, neutral and OK buttons and an underlined link. Subclasses or callers store
 * settings first, through the setters and setContentView, and onCreateDialog reads those fields
 * when the dialog is created. So every setter must be called before the dialog is built, and later
 * calls do not change a dialog that is already showing. The dialog is made non-cancelable, so only
 * the buttons' handlers or the caller close it.
 */
package com.prilaro.telcellpassatiempo.Components.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prilaro.telcellpassatiempo.R;

public abstract class BaseDialog extends DialogFragment {
    private View cancelButton;
    private boolean showCancel = false;

    private View neutralButton;
    private boolean showNeutral = false;

    private View okButton;
    private boolean showOk = false;

    private TextView urlView;
    private String urlText;
    private boolean showUrl = false;

    private View.OnClickListener cancelListener;
    private String cancelText;

    private View.OnClickListener neutralListener;
    private String neutralText;

    private View.OnClickListener okListener;
    private String okText;

    private View.OnClickListener urlListener;

    private FrameLayout contentFrame;

    private View customView;

    /**
     * Adds the fragment through its own transaction with commitAllowingStateLoss, so a commit
     * after the activity saved its state does not throw. Any exception is logged to Crashlytics
     * and not rethrown, so a failed show is silent to the caller.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Shows the cancel button; the listener may be null, and then onCreateDialog installs a
     * handler that cancels the dialog.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        setCancelButton(true, text, listener);
    }

    public void setCancelButton(boolean show, String text, View.OnClickListener listener) {
        this.showCancel = show;
        this.cancelText = text;
        this.cancelListener = listener;
    }

    public void setUrlLink(String text, View.OnClickListener listener) {
        this.showUrl = true;
        this.urlText = text;
        this.urlListener = listener;
    }

    public void setOkButton(boolean show, String text, View.OnClickListener listener) {
        this.showOk = show;
        this.okText = text;
        this.okListener = listener;
    }

    /**
     * A null listener here selects the default handler, which cancels the dialog when tapped.
     */
    public void setCancelButton(String text) {
        setCancelButton(text, null);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setOkButton(true, text, listener);
    }

    /**
     * Stores the view only; it is attached to the content frame when onCreateDialog runs.
     */
    public void setContentView(View customView) {
        this.customView = customView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View myView = inflater.inflate(R.layout.base_dialog_layout, null);

        contentFrame = (FrameLayout) myView.findViewById(R.id.dialog_content);
        if (customView != null) {
            // The custom view is added to a freshly inflated frame each time the dialog is
            // created.
            contentFrame.addView(customView);
        }

        okButton = myView.findViewById(R.id.dialog_button_ok);
        neutralButton = myView.findViewById(R.id.dialog_button_neutral);
        cancelButton = myView.findViewById(R.id.dialog_button_cancel);
        urlView = (TextView) myView.findViewById(R.id.dialog_url);


        // The background is set whether or not the cancel button is shown.
        cancelButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.request_button_blue_round_corners));


        // Each button's label goes into its child view with the request_text id, so every button
        // layout must contain that view.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            ((TextView) cancelButton.findViewById(R.id.request_text)).setText(cancelText);
            if (cancelListener != null) {
                cancelButton.setOnClickListener(cancelListener);
            } else {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel fires even though setCancelable(false) is set, because it is
                        // called directly rather than through back or outside touch.
                        BaseDialog.this.getDialog().cancel();
                    }
                });
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (showNeutral) {
            neutralButton.setVisibility(View.VISIBLE);
            ((TextView) neutralButton.findViewById(R.id.request_text)).setText(neutralText);
            // Unlike cancel, neutral and OK get no fallback handler here when their listener is
            // null.
            if (neutralListener != null) {
                neutralButton.setOnClickListener(neutralListener);
            }
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        if (showOk) {
            okButton.setVisibility(View.VISIBLE);
            ((TextView) okButton.findViewById(R.id.request_text)).setText(okText);
            if (okListener != null) {
                okButton.setOnClickListener(okListener);
            }
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (showUrl) {
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(urlText);
            // OR-ing the flag adds underlining while keeping the view's other paint flags.
            urlView.setPaintFlags(urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if (urlListener != null) {
                urlView.setOnClickListener(urlListener);
            }
        } else {
            urlView.setVisibility(View.GONE);
            urlView.setOnClickListener(urlListener);
        }

        builder.setView(myView);

        AlertDialog dlg = builder.create();
        // The animation style is written into the window attributes before the dialog is shown.
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background means only the inflated layout's own drawing is visible.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Back presses and outside touches will not dismiss the dialog.
        this.setCancelable(false);
        return dlg;
    }
}
