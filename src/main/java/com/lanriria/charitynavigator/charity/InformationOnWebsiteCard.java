/*
 * Shows a card of five transparency indicators for one charity: donor privacy policy, board
 * members listed, audited financials, Form 990, and key staff listed. Each indicator is a checkbox
 * handed to a matching Organization method, using the organization stored in the fragment
 * arguments. Five info buttons share one click listener. It maps the clicked id to a glossary page
 * URL and opens it in an InformationDialog, which is added to the activity's content container and
 * the back stack.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;

public class InformationOnWebsiteCard extends Fragment {

    /**
     * Bundle key under which newInstance stores the Organization and onCreateView reads it back.
     */
    private static final String KEY_ORGANIZATION = "organization";

    /**
     * Use this factory: onCreateView reads the organization from the arguments and would fail if
     * they were missing.
     */
    public static InformationOnWebsiteCard newInstance(Organization organization) {
        InformationOnWebsiteCard fragment = new InformationOnWebsiteCard();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Glossary page URLs, one per info button. Each is passed unchanged to
     * InformationDialog.newInstance by the switch in onCreateView.
     */
    private static final String URL_DONOR_PRIVACY_POLICY = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=66&print=1&clean=1";

    private static final String URL_BOARD_MEMBERS_LISTED = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=63&print=1&clean=1";

    private static final String URL_AUDITED_FINANCIALS = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=64&print=1&clean=1";

    private static final String URL_FORM_990 = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=65&print=1&clean=1";

    private static final String URL_KEY_STAFF_LISTED = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=62&print=1&clean=1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information_on_website, null);

        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);
        // Each checkbox is looked up by id and passed to the matching Organization method. A
        // mismatched id would put one indicator's state in another's box.
        organization.setPrivacyStatusToCheckBox((CheckBox) view.findViewById(R.id.donor_privacy_policy));
        organization.setBoardMemberListedToCheckBox((CheckBox) view.findViewById(R.id.board_members_listed));
        organization.setAuditedFinancialToCheckBox((CheckBox) view.findViewById(R.id.audited_financials));
        organization.setForm990ToCheckBox((CheckBox) view.findViewById(R.id.form_990));
        organization.setStaffListToCheckBox((CheckBox) view.findViewById(R.id.key_staff_listed));

        // Works like the income statement card's listener: one instance for all info buttons, told
        // apart only by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = null;
                switch (v.getId()) {
                    case R.id.donor_privacy_policy_info:
                        dialog = InformationDialog.newInstance(URL_DONOR_PRIVACY_POLICY);
                        break;
                    case R.id.board_members_listed_info:
                        dialog = InformationDialog.newInstance(URL_BOARD_MEMBERS_LISTED);
                        break;
                    case R.id.audited_financials_info:
                        dialog = InformationDialog.newInstance(URL_AUDITED_FINANCIALS);
                        break;
                    case R.id.form_990_info:
                        dialog = InformationDialog.newInstance(URL_FORM_990);
                        break;
                    case R.id.key_staff_listed_info:
                        dialog = InformationDialog.newInstance(URL_KEY_STAFF_LISTED);
                        break;
                }
                // An unmatched id leaves dialog null, so the click is ignored.
                if (dialog != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Using a container id places the dialog's view in the activity content. The
                    // named back-stack entry is what InformationDialog's close button pops.
                    transaction.add(R.id.content, dialog);
                    transaction.addToBackStack("InformationDialog");
                    transaction.commit();
                }
            }
        };

        // Each of the five info ids registered here has a matching case in the switch; a new
        // button needs both.
        view.findViewById(R.id.donor_privacy_policy_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.board_members_listed_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.audited_financials_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.form_990_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.key_staff_listed_info).setOnClickListener(onClickListener);
        return view;
    }
}
