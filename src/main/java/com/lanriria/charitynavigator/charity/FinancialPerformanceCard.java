/*
 * Fills a financial performance card for one organization with formatted metrics and wires small
 * info buttons to explanatory glossary pages. Percent metrics are ratios times 100 printed with
 * one decimal, fundraising efficiency is formatted as US dollars, and the working capital and
 * liabilities-to-assets values go to setText as given. One shared click listener maps each info
 * button's ID to a glossary URL. It opens an InformationDialog for that URL in the activity's
 * R.id.content and puts it on the back stack.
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

import java.text.NumberFormat;
import java.util.Locale;

public class FinancialPerformanceCard extends Fragment {
    private static final String KEY_ORGANIZATION = "organization";
    /**
     * Glossary page addresses, one per explained metric, each handed unchanged to
     * InformationDialog.newInstance by the click listener.
     */
    private static final String URL_WORKING_CAPITAL_RATIO = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Working%20Capital%20Ratio&mid=4&cid=17&print=1&clean=1";
    private static final String URL_FUNDRAISING_EFFICIENCY = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Fundraising%20Efficiency&mid=1&cid=17&print=1&clean=1";
    private static final String URL_FUNDRAISING_EXPENSES = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Fundraising%20Expenses&mid=2&cid=17&print=1&clean=1";
    private static final String URL_ADMINISTRATIVE_EXPENSES = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Administrative%20Expenses&mid=3&cid=17&print=1&clean=1";
    private static final String URL_PRIMARY_REVENUE_GROWTH = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Primary%20Revenue%20Growth&mid=5&cid=17&print=1&clean=1";
    private static final String URL_PROGRAM_EXPENSES_GROWTH = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Program%20Expenses%20Growth&mid=6&cid=17&print=1&clean=1";
    private static final String URL_PROGRAM_EXPENSES = "http://www.rating-site.example/index.cfm?bay=glossary.word&word=Program%20Expenses&mid=7&cid=17&print=1&clean=1";

    /**
     * Stores the organization in the arguments, where onCreateView reads it on every view
     * creation.
     */
    public static FinancialPerformanceCard newInstance(Organization organization) {
        FinancialPerformanceCard fragment = new FinancialPerformanceCard();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_financial_performance, null);

        // US currency formatter. A fundraising efficiency of 0.1 is shown as "$0.10".
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        // The setText calls that follow print ratios times 100 with one decimal, so a program
        // ratio of 0.823 shows "82.3%". String.format uses the default locale, so the decimal
        // separator follows the device, while the currency format is always US.
        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);

        ((TextView) layout.findViewById(R.id.program_expenses_metrics)).setText(String.format("%.1f%%", organization.getProgramExpensesRatio() * 100));
        ((TextView) layout.findViewById(R.id.administrative_expenses)).setText(String.format("%.1f%%", organization.getAdministrationExpensesRatio() * 100));
        ((TextView) layout.findViewById(R.id.fundraising_expenses)).setText(String.format("%.1f%%", organization.getFundraisingExpensesRatio() * 100));
        ((TextView) layout.findViewById(R.id.fundraising_efficiency)).setText(currencyFormat.format(organization.getFundraisingEfficiency()));
        ((TextView) layout.findViewById(R.id.program_expenses_growth)).setText(String.format("%.1f%%", organization.getProgramExpensesGrowth() * 100));
        ((TextView) layout.findViewById(R.id.working_capital_ratio)).setText(organization.getWorkingCapitalRatio());
        ((TextView) layout.findViewById(R.id.liabilities_to_assets)).setText(organization.getLiabilitiesToAssetsRatio());

        // One listener serves all six info buttons and tells them apart by view ID.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for an ID with no case, and then nothing is shown.
                DialogFragment dialog = null;

                // Each case pairs an info button ID with the glossary URL for the same metric.
                switch (v.getId()) {
                    case R.id.program_expenses_metrics_info:
                        dialog = InformationDialog.newInstance(URL_PROGRAM_EXPENSES);
                        break;

                    case R.id.administrative_expenses_info:
                        dialog = InformationDialog.newInstance(URL_ADMINISTRATIVE_EXPENSES);
                        break;

                    case R.id.fundraising_expenses_info:
                        dialog = InformationDialog.newInstance(URL_FUNDRAISING_EXPENSES);
                        break;

                    case R.id.fundraising_efficiency_info:
                        dialog = InformationDialog.newInstance(URL_FUNDRAISING_EFFICIENCY);
                        break;

                    case R.id.program_expenses_growth_info:
                        dialog = InformationDialog.newInstance(URL_PROGRAM_EXPENSES_GROWTH);
                        break;

                    case R.id.working_capital_ratio_info:
                        dialog = InformationDialog.newInstance(URL_WORKING_CAPITAL_RATIO);
                        break;
                }

                if (dialog != null) {
                    // Uses the activity's fragment manager rather than the child manager, so the
                    // dialog goes into the activity's R.id.content instead of inside this card.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.content, dialog);
                    // The back stack entry lets the back key remove the dialog again; every click
                    // adds a new entry.
                    transaction.addToBackStack("InformationDialog");

                    transaction.commit();
                }
            }
        };

        // Registers the listener on six buttons, each matching one case above; an ID registered
        // here without a case would do nothing.
        layout.findViewById(R.id.program_expenses_metrics_info).setOnClickListener(onClick);
        layout.findViewById(R.id.administrative_expenses_info).setOnClickListener(onClick);
        layout.findViewById(R.id.fundraising_expenses_info).setOnClickListener(onClick);
        layout.findViewById(R.id.fundraising_efficiency_info).setOnClickListener(onClick);
        layout.findViewById(R.id.program_expenses_growth_info).setOnClickListener(onClick);
        layout.findViewById(R.id.working_capital_ratio_info).setOnClickListener(onClick);

        return layout;
    }
}
