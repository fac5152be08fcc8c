/*
 * Fills a card of read-only text fields from an Organization passed in through the fragment's
 * arguments. newInstance stores the organization as a Parcelable, and onCreateView reads it back
 * and copies each getter's value into the matching TextView. Keeping the data in arguments lets
 * the framework rebuild the fragment with the same organization after it is recreated.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;

public class AboutUnratedCharityCard extends Fragment {

    private static final String KEY_ORGANIZATION = "organization";

    /**
     * Use this factory rather than the constructor: onCreateView reads the organization only from
     * these arguments and dereferences it without a null check, so the organization passed here
     * must not be null.
     */
    public static AboutUnratedCharityCard newInstance(Organization organization) {
        AboutUnratedCharityCard fragment = new AboutUnratedCharityCard();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_unrated_charity, null);
        // This is the Parcelable stored by newInstance. The income field below is formatted with
        // "$ %.2f" in the default locale, so 1234.5 shows as "$ 1234.50", and the decimal
        // separator follows the device locale.
        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);
        ((TextView) view.findViewById(R.id.ntee_code)).setText(organization.getNteeCode());
        ((TextView) view.findViewById(R.id.ntee_type)).setText(organization.getNteeType());
        ((TextView) view.findViewById(R.id.ntee_classification)).setText(organization.getNteeClassification());
        ((TextView) view.findViewById(R.id.classification)).setText(organization.getClassification());
        ((TextView) view.findViewById(R.id.subsection)).setText(organization.getSubsection());
        ((TextView) view.findViewById(R.id.foundation_status)).setText(organization.getFoundationStatus());
        ((TextView) view.findViewById(R.id.deductibility)).setText(organization.getDeductibility());
        ((TextView) view.findViewById(R.id.affiliation)).setText(organization.getAffiliation());
        ((TextView) view.findViewById(R.id.group_name)).setText(organization.getGroupName());
        ((TextView) view.findViewById(R.id.exempt_organization_status)).setText(organization.getExemptOrganizationStatus());
        ((TextView) view.findViewById(R.id.ruling_date)).setText(organization.getRulingDate());
        ((TextView) view.findViewById(R.id.accounting_period)).setText(organization.getAccountingPeriod());
        ((TextView) view.findViewById(R.id.filing_requirement)).setText(organization.getFilingRequirement());
        ((TextView) view.findViewById(R.id.income_amount)).setText(String.format("$ %.2f", organization.getIncomeAmount()));
        ((TextView) view.findViewById(R.id.latest_form_990_return)).setText(organization.getDateForLatestPublishedForm990());

        return view;
    }

}
