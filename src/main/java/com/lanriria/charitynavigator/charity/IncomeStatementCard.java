/*
 * Builds a read-only income statement card for one charity. The organization given to newInstance
 * is read back from the fragment arguments, and its money figures are formatted as whole-dollar
 * strings and written into the layout's text fields. The CEO compensation title is filled from a
 * string template and the organization's latest Form 990 date. Ten info buttons share one click
 * listener, which maps the clicked view id to a glossary page URL and opens it in an
 * InformationDialog stacked over the activity content. Nothing is kept in fields; the whole view
 * is rebuilt each time it is created.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class IncomeStatementCard extends Fragment {

    /**
     * Bundle key under which newInstance stores the Organization parcelable and onCreateView reads
     * it back.
     */
    private static final String KEY_ORGANIZATION = "organization";

    /**
     * Use this factory rather than the bare constructor: onCreateView reads the organization from
     * the arguments and would fail on null arguments. Keeping the organization in the arguments
     * also lets the framework recreate the fragment with the same data.
     */
    public static IncomeStatementCard newInstance(Organization organization) {
        IncomeStatementCard fragment = new IncomeStatementCard();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Glossary page URLs, one per info button. Each is passed unchanged to
     * InformationDialog.newInstance by the switch in onCreateView, which loads it in a WebView.
     */
    private static final String URL_TOTAL_FUNCTIONAL_EXPENSES = "http://www.ratings.example/index.cfm?bay=glossary.word&word=TOTAL%20FUNCTIONAL%20EXPENSES&print=1&clean=1";

    private static final String URL_NET_ASSETS = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Net%20Assets&print=1&clean=1";

    private static final String URL_COMPENSATION_CEO = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Compensation&print=1&clean=1";

    private static final String URL_FUNDRAISING_EXPENSES = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Fundraising%20Expenses&print=1&clean=1";

    private static final String URL_ADMINISTRATIVE_EXPENSES = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Administrative%20Expenses&print=1&clean=1";

    private static final String URL_PROGRAM_EXPENSES = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Program%20Expenses&print=1&clean=1";

    private static final String URL_EXPENSES = "http://www.ratings.example/index.cfm?bay=glossary.word&word=EXPENSES&print=1&clean=1";

    private static final String URL_OTHER_REVENUE = "http://www.ratings.example/index.cfm?bay=glossary.word&word=Other%20Revenue&print=1&clean=1";

    private static final String URL_TOTAL_PRIMARY_REVENUE = "http://www.ratings.example/index.cfm?bay=glossary.word&gid=10&print=1&clean=1";

    private static final String URL_REVENUE = "http://www.ratings.example/index.cfm?bay=glossary.word&word=REVENUE&print=1&clean=1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root layout parameters are not applied against the
        // container. The view is attached later by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_income_statement, null);

        // The grouping separator is set to a comma explicitly, so the figures read like 1,234,567
        // whatever grouping character the default locale would supply.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        // The quoted dollar sign is a literal prefix, and the pattern has no decimal places, so
        // any fraction is rounded away. For example, 1234567 becomes "$1,234,567", and a negative
        // value gets a leading minus, as in "-$2,500".
        DecimalFormat formatter = new DecimalFormat("'$'#,###", symbols);
        formatter.setGroupingSize(3);

        // The same organization instance feeds every field below. If the arguments lack this key,
        // the first getter call fails.
        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);
        TextView totalContributions = (TextView) view.findViewById(R.id.total_contributions);
        // All ten money fields go through this one formatter, so they share the same dollar and
        // comma style.
        totalContributions.setText(formatter.format(organization.getTotalContributions()));

        TextView totalPrimaryRevenue = (TextView) view.findViewById(R.id.total_primary_revenue);
        totalPrimaryRevenue.setText(formatter.format(organization.getTotalPrimaryRevenue()));

        TextView otherRevenue = (TextView) view.findViewById(R.id.other_revenue);
        otherRevenue.setText(formatter.format(organization.getOtherRevenue()));

        TextView totalRevenue = (TextView) view.findViewById(R.id.total_revenue);
        totalRevenue.setText(formatter.format(organization.getTotalRevenue()));

        TextView programExpenses = (TextView) view.findViewById(R.id.program_expenses_metrics);
        programExpenses.setText(formatter.format(organization.getProgramExpenses()));

        TextView administrationExpenses = (TextView) view.findViewById(R.id.administrative_expenses);
        administrationExpenses.setText(formatter.format(organization.getAdministrationExpenses()));

        TextView fundRaisingExpenses = (TextView) view.findViewById(R.id.fundraising_expenses);
        fundRaisingExpenses.setText(formatter.format(organization.getFundraisingExpenses()));

        TextView totalExpenses = (TextView) view.findViewById(R.id.total_functional_expenses);
        totalExpenses.setText(formatter.format(organization.getTotalExpenses()));

        TextView totalNetAssets = (TextView) view.findViewById(R.id.net_assets);
        totalNetAssets.setText(formatter.format(organization.getTotalNetAssets()));

        TextView ceoSalary = (TextView) view.findViewById(R.id.compensation_of_ceo);
        ceoSalary.setText(formatter.format(organization.getCeoSalary()));

        TextView ceoSalaryHint = (TextView) view.findViewById(R.id.compensation_of_ceo_title);
        // The string resource is used as a format template, with the Form 990 date as its
        // argument. A template with no format specifier would show without the date.
        ceoSalaryHint.setText(String.format(getString(R.string.compensation_of_ceo), organization.getDateForLatestPublishedForm990()));

        // A single listener serves all ten info buttons. It tells them apart only by the clicked
        // view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = null;
                // Each case pairs an info button id with its glossary URL. Every id registered
                // below has a case here.
                switch (v.getId()) {
                    case R.id.revenue_info:
                        dialog = InformationDialog.newInstance(URL_REVENUE);
                        break;
                    case R.id.total_primary_revenue_info:
                        dialog = InformationDialog.newInstance(URL_TOTAL_PRIMARY_REVENUE);
                        break;
                    case R.id.other_revenue_info:
                        dialog = InformationDialog.newInstance(URL_OTHER_REVENUE);
                        break;
                    case R.id.expenses_info:
                        dialog = InformationDialog.newInstance(URL_EXPENSES);
                        break;
                    case R.id.program_expenses_metrics_info:
                        dialog = InformationDialog.newInstance(URL_PROGRAM_EXPENSES);
                        break;
                    case R.id.administrative_expenses_info:
                        dialog = InformationDialog.newInstance(URL_ADMINISTRATIVE_EXPENSES);
                        break;
                    case R.id.fundraising_expenses_info:
                        dialog = InformationDialog.newInstance(URL_FUNDRAISING_EXPENSES);
                        break;
                    case R.id.total_functional_expenses_info:
                        dialog = InformationDialog.newInstance(URL_TOTAL_FUNCTIONAL_EXPENSES);
                        break;
                    case R.id.net_assets_info:
                        dialog = InformationDialog.newInstance(URL_NET_ASSETS);
                        break;
                    case R.id.compensation_of_ceo_info:
                        dialog = InformationDialog.newInstance(URL_COMPENSATION_CEO);
                        break;
                }

                // An id with no case leaves dialog null, so the click is ignored instead of
                // committing an empty transaction.
                if (dialog != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Adding with a container id shows the dialog's view inside the activity's
                    // content area, not as a separate floating window.
                    transaction.add(R.id.content, dialog);
                    // The back-stack entry lets the back key or the dialog's close button remove
                    // it again.
                    transaction.addToBackStack("InformationDialog");
                    transaction.commit();
                }
            }
        };
        // Each info button must be registered here to reach the switch above. A button added to
        // the layout but not listed stays inert.
        view.findViewById(R.id.revenue_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.total_primary_revenue_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.other_revenue_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.program_expenses_metrics_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.administrative_expenses_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.fundraising_expenses_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.total_functional_expenses_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.net_assets_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.compensation_of_ceo_info).setOnClickListener(onClickListener);
        view.findViewById(R.id.expenses_info).setOnClickListener(onClickListener);

        return view;
    }
}
