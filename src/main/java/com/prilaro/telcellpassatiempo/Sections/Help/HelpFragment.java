/*
 * Help menu screen plus shared dialog helpers for the help forms. onCreateView logs a visit event
 * and wires five rows; each row creates a new tutorial, FAQ, report, suggestion or about fragment
 * and passes it with its tag to the hosting BaseActivity. The report and suggestion forms call the
 * static showSuccessDialog and showErrorDialog after validating or sending. The success dialog
 * also turns off the host's loading state and, once closed, removes the form fragment, while the
 * error dialog only closes itself.
 */
package com.prilaro.telcellpassatiempo.Sections.Help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.telcellpassatiempo.Activities.BaseActivity;
import com.prilaro.telcellpassatiempo.Activities.HelpActivity;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;

public class HelpFragment extends BaseFragment {

    /**
     * The host must be a HelpActivity: the cast and the loading reset run before the try, so
     * another host throws rather than skipping the dialog. Any exception while building or showing
     * the dialog is swallowed, so loading is cleared even when no dialog appears.
     */
    public static void showSuccessDialog(final Fragment fragment, int sectionName) {
        HelpActivity mActivity = ((HelpActivity) fragment.getActivity());

        mActivity.setLoading(false);

        try {
            final MessageDialog mMessageDialog = new MessageDialog()
                    .initMessage(fragment.getContext(), sectionName, R.string.help_fragment_success);
            mMessageDialog.setCancelButton(fragment.getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessageDialog.getDialog().cancel();
                    // Closing the dialog removes the form that sent the request.
                    if (fragment.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) fragment.getActivity()).removeFragment(fragment);
                    }
                }
            });

            mMessageDialog.show(fragment.getFragmentManager(), "HELP_SUCCESS_DIALOG");
        }catch (Exception ignored) {}
    }

    /**
     * Unlike the success dialog, this does not touch the loading state or remove the fragment, and
     * it has no try block, so failures reach the caller; the form stays open for the user to
     * correct.
     */
    public static void showErrorDialog(Fragment f, int title, int message) {
        final MessageDialog mMessageDialog = new MessageDialog()
                .initMessage(f.getContext(), title, message);
        mMessageDialog.setCancelButton(f.getString(R.string.close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageDialog.getDialog().cancel();
            }
        });

        mMessageDialog.show(f.getFragmentManager(), "ERROR_HELP_SUCCESS_DIALOG");
    }

    /**
     * Muestra al fragment.
     */
    private void showFragment(final Fragment fragment, final int helpKey, String fragmentTag) {
        // Only a BaseActivity host can show the fragment; for any other host, or if showing
        // throws, the click does nothing.
        try {
            FragmentActivity mActivity = getActivity();
            if (mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).showFragmentWithTag(fragment, fragmentTag);
            }
        }catch (Exception ignored) {}
    }

    public static HelpFragment newInstance() {
        return newInstance(null);
    }

    public static HelpFragment newInstance(Bundle arguments) {
        HelpFragment fragment = new HelpFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help, container, false);

        // Logged once per onCreateView call, with an empty parameter bundle.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).logEvent("help_visit_counter", new Bundle());
        }
        // Each click builds a fresh fragment instead of reusing one; the tag string identifies it
        // to showFragmentWithTag.
        root.findViewById(R.id.tutorial_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(TutorialFragment.newInstance(), R.string.help_fragment_tutorial_title, "tutorial_fragment");
            }
        });

        root.findViewById(R.id.faq_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FaqFragment.newInstance(), R.string.help_fragment_faq_title, "faq_fragment");
            }
        });

        root.findViewById(R.id.report_problem_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(ReportProblemFragment.newInstance(), R.string.help_fragment_report_problems_title, "report_problem_fragment");
            }
        });

        root.findViewById(R.id.suggestion_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(SuggestionsFragment.newInstance(), R.string.help_fragment_suggestions_title, "suggestions_fragment");
            }
        });

        root.findViewById(R.id.about_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(AboutFragment.newInstance(), R.string.help_fragment_about, "about_fragment");
            }
        });

        return root;
    }
}
