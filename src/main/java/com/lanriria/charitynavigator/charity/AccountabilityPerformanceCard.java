/*
 * Shows an organization's accountability and transparency checks as checkboxes, each with an info
 * view that opens an explanation. Organization sets each checkbox's state itself through its
 * set...ToCheckBox methods, so this class only finds the views and hands them over. There are
 * twelve items, each with a checkbox, an info view and a URL constant. One shared click listener
 * maps the clicked info view's id to its URL and adds an InformationDialog for it to the
 * activity's content container, with a back-stack entry.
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

public class AccountabilityPerformanceCard extends Fragment {

    /**
     * Shared by newInstance and onCreateView as the key under which the organization is parcelled
     * into the arguments.
     */
    private static final String KEY_ORGANIZATION = "organization";

    /**
     * Each URL constant is passed to InformationDialog.newInstance by the click listener below.
     * Which info view opens which URL is fixed only by the switch cases there, not by the order of
     * these constants.
     */
    private static final String URL_INDEPENDENT_BOARD = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=50&print=1&clean=1";
    private static final String URL_DOCUMENTS_BOARD_MEETING = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=51&print=1&clean=1";
    private static final String URL_PROVIDED_COPY_FORM_990 = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=52&print=1&clean=1";
    private static final String URL_CONFLICT_OF_INTEREST = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=53&print=1&clean=1";
    private static final String URL_WHISTLEBLOWER_POLICY = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=54&print=1&clean=1";
    private static final String URL_DOES_NOT_PROVIDE_LOAN = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=55&print=1&clean=1";
    private static final String URL_NO_MATERIAL_DIVERSION = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=56&print=1&clean=1";
    private static final String URL_AUDITED_FINANCIALS = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=57&print=1&clean=1";
    private static final String URL_RECORDS_RETENTION = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=58&print=1&clean=1";
    private static final String URL_CEO_LISTED_WITH_SALARY = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=59&print=1&clean=1";
    private static final String URL_BOARD_LISTED_NOT_COMPENSATED = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=60&print=1&clean=1";
    private static final String URL_PROCESS_FOR_DETERMINING_CEO_COMPENSATION = "http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=61&print=1&clean=1";

    /**
     * The organization is stored in the arguments bundle so it survives fragment recreation. It
     * must not be null, because onCreateView calls methods on it without a check.
     */
    public static AccountabilityPerformanceCard newInstance(Organization organization) {
        AccountabilityPerformanceCard fragment = new AccountabilityPerformanceCard();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accountability_transparency_performance, null);
        // This returns the organization parcelled by newInstance. A fragment built with the plain
        // constructor has no arguments, and this line would then fail.
        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);
        // The logic that decides whether each box is checked lives in Organization; this fragment
        // only passes the inflated view. Each call touches a different checkbox, so the order of
        // these calls does not matter.
        organization.setBoardCompositionToCheckBox((CheckBox) view.findViewById(R.id.independent_voting_board_members));
        organization.setMaterialDiversionAssetsToCheckBox((CheckBox) view.findViewById(R.id.no_material_diversion_of_assets));
        organization.setIndependentAuditToCheckBox((CheckBox) view.findViewById(R.id.audited_financials_prepared_by_independent_accountant));
        organization.setLoanFromOfficersToCheckBox((CheckBox) view.findViewById(R.id.does_not_provide_loan_from_related_parties));
        organization.setBoardMeetingMinutesToCheckBox((CheckBox) view.findViewById(R.id.documents_board_meeting_minutes));
        organization.setDistributesForm990ToCheckBox((CheckBox) view.findViewById(R.id.provided_copy_of_form_990));
        organization.setConflictOfInterestPolicyToCheckBox((CheckBox) view.findViewById(R.id.conflict_of_interest_policy));
        organization.setWhistleblowerPolicyToCheckBox((CheckBox) view.findViewById(R.id.whistleblower_policy));
        organization.setRecordRetentionPolicyToCheckBox((CheckBox) view.findViewById(R.id.records_retention_and_destruction_policy));
        organization.setReportCeoSalaryToCheckBox((CheckBox) view.findViewById(R.id.ceo_listed_with_salary));
        organization.setCeoCompensationProcedureToCheckBox((CheckBox) view.findViewById(R.id.process_for_determining_ceo_compensation));
        organization.setCompensateBoardToCheckBox((CheckBox) view.findViewById(R.id.board_listed_not_compensated));

        // A single listener serves all twelve info views and tells them apart by view id, so
        // adding an item means adding both a case here and a registration below.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment stays null for any id that has no case, and the null check after
                // the switch then skips the transaction, so an unmatched click does nothing.
                DialogFragment fragment = null;
                switch (v.getId()) {
                    case R.id.independent_voting_board_members_info:
                        fragment = InformationDialog.newInstance(URL_INDEPENDENT_BOARD);
                        break;
                    case R.id.no_material_diversion_of_assets_info:
                        fragment = InformationDialog.newInstance(URL_NO_MATERIAL_DIVERSION);
                        break;
                    case R.id.audited_financials_prepared_by_independent_accountant_info:
                        fragment = InformationDialog.newInstance(URL_AUDITED_FINANCIALS);
                        break;
                    case R.id.does_not_provide_loan_from_related_parties_info:
                        fragment = InformationDialog.newInstance(URL_DOES_NOT_PROVIDE_LOAN);
                        break;
                    case R.id.documents_board_meeting_minutes_info:
                        fragment = InformationDialog.newInstance(URL_DOCUMENTS_BOARD_MEETING);
                        break;
                    case R.id.provided_copy_of_form_990_info:
                        fragment = InformationDialog.newInstance(URL_PROVIDED_COPY_FORM_990);
                        break;
                    case R.id.conflict_of_interest_policy_info:
                        fragment = InformationDialog.newInstance(URL_CONFLICT_OF_INTEREST);
                        break;
                    case R.id.whistleblower_policy_info:
                        fragment = InformationDialog.newInstance(URL_WHISTLEBLOWER_POLICY);
                        break;
                    case R.id.records_retention_and_destruction_info:
                        fragment = InformationDialog.newInstance(URL_RECORDS_RETENTION);
                        break;
                    case R.id.ceo_listed_with_salary_info:
                        fragment = InformationDialog.newInstance(URL_CEO_LISTED_WITH_SALARY);
                        break;
                    case R.id.process_for_determining_ceo_compensation_info:
                        fragment = InformationDialog.newInstance(URL_PROCESS_FOR_DETERMINING_CEO_COMPENSATION);
                        break;
                    case R.id.board_listed_not_compensated_info:
                        fragment = InformationDialog.newInstance(URL_BOARD_LISTED_NOT_COMPENSATED);
                        break;
                }

                if (fragment != null) {
                    // The transaction runs on the activity's fragment manager, not this fragment's
                    // child manager. The dialog is therefore placed in the activity-level
                    // R.id.content container, outside this card's own view tree.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.content, fragment);
                    // The back-stack entry makes the Back key pop this transaction and remove the
                    // dialog. Every click adds another entry, so repeated taps stack dialogs that
                    // are closed one Back press at a time.
                    ft.addToBackStack("InformationDialog");
                    ft.commit();
                }
            }
        };

        // Every id registered here has a matching case in the switch above. The registration order
        // is independent of the switch order and has no effect.
        view.findViewById(R.id.independent_voting_board_members_info).setOnClickListener(l);
        view.findViewById(R.id.no_material_diversion_of_assets_info).setOnClickListener(l);
        view.findViewById(R.id.audited_financials_prepared_by_independent_accountant_info).setOnClickListener(l);
        view.findViewById(R.id.documents_board_meeting_minutes_info).setOnClickListener(l);
        view.findViewById(R.id.provided_copy_of_form_990_info).setOnClickListener(l);
        view.findViewById(R.id.conflict_of_interest_policy_info).setOnClickListener(l);
        view.findViewById(R.id.whistleblower_policy_info).setOnClickListener(l);
        view.findViewById(R.id.records_retention_and_destruction_info).setOnClickListener(l);
        view.findViewById(R.id.ceo_listed_with_salary_info).setOnClickListener(l);
        view.findViewById(R.id.process_for_determining_ceo_compensation_info).setOnClickListener(l);
        view.findViewById(R.id.board_listed_not_compensated_info).setOnClickListener(l);
        view.findViewById(R.id.does_not_provide_loan_from_related_parties_info).setOnClickListener(l);

        return view;
    }

}
