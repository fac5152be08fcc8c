/*
 * Shows a donor advisory for one charity. The charity passed to newInstance supplies a provisional
 * title and an EIN. onActivityCreated then looks up the full organization by that EIN, or restores
 * it from saved state, and onSuccess stores the result and calls refresh to render the advisory
 * HTML into the WebView. A separate "about" article request runs alongside, and its text is
 * appended below the advisory when it is already present at render time. The show-charity button
 * hands the resolved organization to DetailsActivity, so it does nothing until that lookup
 * succeeds.
 */
package com.lanriria.charitynavigator.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.api.OrganizationPage;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.interfaces.ICharity;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.Log;

import java.util.HashMap;

public class DonorAdvisoryDetails extends BaseFragment {

    /**
     * Argument key for the charity given to newInstance; onCreateView reads the same entry back as
     * a Charity.
     */
    private static final String KEY_DATA = "data";

    /**
     * Saved-state key for the resolved organization, which lets a recreated fragment skip the EIN
     * lookup.
     */
    private static final String KEY_ORGANIZATION = "organization";

    private TextView mTitle;

    private WebView mDescription;

    private View mProgress;

    private Charity mData;

    /**
     * Stays null until the EIN lookup returns at least one organization or saved state restores
     * one; both refresh and the show-charity click test it.
     */
    private Organization mOrganization;

    /**
     * Stays null until the ACTION_REQUEST_DONOR_ABOUT response arrives; refresh appends it only
     * when it is set.
     */
    private AboutArticle mAbout;

    public static final DonorAdvisoryDetails newInstance(ICharity data) {
        final DonorAdvisoryDetails fragment = new DonorAdvisoryDetails();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, data);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Tracker tracker = getTracker(getActivity());

        tracker.setScreenName("DonorAdvisoryDetails");
        tracker.send(new  HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        // Clearing the screen name before sending ends the tracked screen as the fragment stops.
        final Tracker tracker = getTracker(getActivity());

        tracker.setScreenName(null);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_donor_advisory_details, null);
        mTitle = (TextView) layout.findViewById(R.id.title_donor_advisory_details);
        mDescription = (WebView) layout.findViewById(R.id.description);
        mProgress = layout.findViewById(R.id.progress);

        // The result of this request only sets mAbout and does not redraw, so the about text
        // appears only if it lands before refresh runs.
        sendRequest(RequestService.ACTION_REQUEST_DONOR_ABOUT);

        mData = getArguments().getParcelable(KEY_DATA);
        // Provisional title from the passed charity's name; refresh replaces it with the
        // organization's charity name once that is resolved.
        mTitle.setText(getString(R.string.title_donor_advisory, mData.getName()));

        View showCharity = layout.findViewById(R.id.show_charity);
        showCharity.setSelected(true);
        showCharity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the organization is resolved are ignored, because the intent needs
                // the organization's charity form and name.
                if (mOrganization != null) {
                    final Tracker tracker = getTracker(getActivity());

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Charity")
                            .setAction("open")
                            .setLabel("from: DonorAdvisoryDetails")
                            .build());

                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.setAction("ACTION_DONOR_ADVISORY_CHARITY_DETAILS");
                    intent.putExtra("details_data", mOrganization.toCharity());
                    intent.putExtra("title", mOrganization.getCharityName());
                    startActivity(intent);
                }
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored organization skips the network lookup and is rendered at once through
        // refresh.
        if (savedInstanceState != null) {
            mOrganization = savedInstanceState.getParcelable(KEY_ORGANIZATION);
        }

        if (mOrganization == null) {
            final HashMap<String, String> parameters = new HashMap<String, String>(1);
            // The lookup is keyed only by the charity's EIN.
            parameters.put(RequestClient.PARAMETER_EIN, mData.getEin());
            
            sendRequest(RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS, parameters);
        } else {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ORGANIZATION, mOrganization);
    }

    private void refresh() {
        // organization could not be resolved; nothing to show
        if (mOrganization == null) {
            mProgress.setVisibility(View.GONE);
            return;
        }

        mTitle.setText(getString(R.string.title_donor_advisory, mOrganization.getCharityName()));

        // Example: with about title T and content C, the page becomes the advisory text, then a
        // horizontal rule, then a list block holding bold T, a line break and C.
        if (mAbout != null) {
            mDescription.loadData(mOrganization.getDonorAdvisoryText()
                    + String.format("<hr><ul><b>%s</b><br/>%s</ul>", mAbout.getTitle(), mAbout.getContent()),
                    "text/html",
                    "UTF-8");
        } else {
            mDescription.loadData(mOrganization.getDonorAdvisoryText(), "text/html", "UTF-8");
        }

        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS.equals(action) && resultData instanceof PageItem) {
                final OrganizationPage page = (OrganizationPage)resultData;
                // Only the first organization of the page is used; an empty page leaves
                // mOrganization unchanged and only logs a warning.
                if (page.getOrganizations().isEmpty()) {
                    Log.w(DonorAdvisoryDetails.class.getSimpleName(), "Unable to resolve organization");
                } else {
                    mOrganization = page.getOrganizations().get(0);
                }

                // Runs on both branches, so the progress view is hidden even when no organization
                // was found.
                refresh();
            } else if (RequestService.ACTION_REQUEST_DONOR_ABOUT.equals(action)) {
                // Stored only; the WebView is not redrawn here.
                mAbout = (AboutArticle) resultData;
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
    }

}
