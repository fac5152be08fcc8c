/*
 * Shows the About screen, a set of tappable entries that open content in DetailsActivity, an
 * external link, or a donation dialog. Four articles (about us, terms, privacy policy, donation
 * thanks) are fetched with sendRequest when the view is built, unless saved state already holds
 * them. Results come back through onSuccess, which routes each one to its field by the request
 * action. The fields are written to the saved-state bundle so they survive recreation. Entries
 * that need an article do nothing until it has arrived.
 */
package com.lanriria.charitynavigator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.service.RequestService;

/**
 * Class manage showing About information
 */
public class AboutFragment extends BaseFragment
{
    /**
     * Bundle keys for the four articles. onSaveInstanceState writes under them and onCreateView
     * reads them back, so both must use the same keys.
     */
    private static final String KEY_ABOUT = "About";
    private static final String KEY_POLICY_PRIVACY = "PolicyPrivacy";
    private static final String KEY_TERMS_AND_CONDITIONS = "TermsAndConditions";
    private static final String KEY_THANKS_FOR_DONATION = "ThanksForDonation";

    /**
     * Each article stays null until saved state restores it or onSuccess delivers it. While it is
     * null, the matching entry ignores taps.
     */
    private AboutArticle mAboutUs;
    private AboutArticle mPrivacyPolicy;
    private AboutArticle mTermsAndConditions;
    private AboutArticle mThanksForDonation;

    /**
     * Use this factory method to create a new instance of
     * AboutFragment.
     * @return A new instance of fragment AboutFragment.
     */
    public static AboutFragment newInstance()
    {
        AboutFragment fragment = new AboutFragment();
        // The arguments bundle is empty because the fragment takes no parameters.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search item would not be
        // removed.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_about, null);
        layout.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap made before the article has loaded is ignored without any message.
                if (mAboutUs != null)
                {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    // DetailsActivity picks its display mode from the action. With
                    // ACTION_ABOUT_CONTENT, "details_data" holds article content; with
                    // ACTION_WEB_VIEW below, the same key holds a URL.
                    intent.setAction("ACTION_ABOUT_CONTENT");
                    intent.putExtra("title", mAboutUs.getTitle());
                    intent.putExtra("details_data", mAboutUs.getContent());
                    startActivity(intent);
                }
            }
        });

        layout.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mPrivacyPolicy != null)
                {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.setAction("ACTION_ABOUT_CONTENT");
                    intent.putExtra("title", mPrivacyPolicy.getTitle());
                    intent.putExtra("details_data", mPrivacyPolicy.getContent());
                    startActivity(intent);
                }
            }
        });

        layout.findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mTermsAndConditions != null)
                {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.setAction("ACTION_ABOUT_CONTENT");
                    intent.putExtra("title", mTermsAndConditions.getTitle());
                    intent.putExtra("details_data", mTermsAndConditions.getContent());
                    startActivity(intent);
                }
            }
        });

        layout.findViewById(R.id.support_us).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Web entries need no fetched article, so they work at any time.
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.setAction("ACTION_WEB_VIEW");
                intent.putExtra("title", "Support Us");
                intent.putExtra("details_data", "https://www.donation-guide.example/index.cfm?bay=content.support");
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.setAction("ACTION_WEB_VIEW");
                intent.putExtra("title", "Contact us");
                intent.putExtra("details_data", "http://support.donation-guide.example/?force_mobile=1");
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.powered_by_lanriria).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses ACTION_VIEW, so the link opens in whatever app handles it rather than in
                // DetailsActivity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app-studio.example"));
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.donate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mThanksForDonation != null)
                {
                    // The dialog receives the thanks article, so the donate entry stays inert
                    // until that request succeeds.
                    DonateDialog.newInstance(mThanksForDonation).show(getFragmentManager(), DonateDialog.TAG);
                }
            }
        });

        // Restoring comes before the null checks below, so only missing articles are requested
        // again. For example, if only the terms arrived before a rotation, three requests are sent
        // and the terms are reused.
        if (savedInstanceState != null)
        {
            mAboutUs = savedInstanceState.getParcelable(KEY_ABOUT);
            mPrivacyPolicy = savedInstanceState.getParcelable(KEY_POLICY_PRIVACY);
            mTermsAndConditions = savedInstanceState.getParcelable(KEY_TERMS_AND_CONDITIONS);
            mThanksForDonation = savedInstanceState.getParcelable(KEY_THANKS_FOR_DONATION);
        }

        // Each missing article is requested separately. onSuccess stores the result by matching
        // these same actions.
        if (mAboutUs == null)
        {
            sendRequest(RequestService.ACTION_REQUEST_ABOUT_US);
        }

        if (mTermsAndConditions == null)
        {
            sendRequest(RequestService.ACTION_REQUEST_TERMS_AND_CONDITIONS);
        }

        if (mPrivacyPolicy == null)
        {
            sendRequest(RequestService.ACTION_REQUEST_POLICY_PRIVACY);
        }

        if (mThanksForDonation == null)
        {
            sendRequest(RequestService.ACTION_REQUEST_THANKS_FOR_DONATION);
        }

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.content_about);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Rebuilds the host's options menu once this fragment leaves, so the menu is no longer
        // shaped by this fragment's onCreateOptionsMenu.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (menu != null)
        {
            // The search item is removed from the menu the host has already filled, so search is
            // hidden while About is shown.
            menu.removeItem(R.id.search);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false leaves every menu item for other handlers, such as the host activity.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Articles still null are saved as null, so onCreateView requests them again after
        // recreation.
        savedInstanceState.putParcelable(KEY_ABOUT, mAboutUs);
        savedInstanceState.putParcelable(KEY_POLICY_PRIVACY, mPrivacyPolicy);
        savedInstanceState.putParcelable(KEY_TERMS_AND_CONDITIONS, mTermsAndConditions);
        savedInstanceState.putParcelable(KEY_THANKS_FOR_DONATION, mThanksForDonation);
    }

    @Override
    public void onSuccess(String requestId, String action, Object responseData)
    {
        // The cast assumes each of these actions delivers an AboutArticle. Actions that match none
        // of the four are ignored.
        if (RequestService.ACTION_REQUEST_ABOUT_US.equals(action))
        {
            mAboutUs = (AboutArticle)responseData;
        }
        else
        if (RequestService.ACTION_REQUEST_TERMS_AND_CONDITIONS.equals(action))
        {
            mTermsAndConditions = (AboutArticle)responseData;
        }
        else
        if (RequestService.ACTION_REQUEST_POLICY_PRIVACY.equals(action))
        {
            mPrivacyPolicy = (AboutArticle)responseData;
        }
        else
        if (RequestService.ACTION_REQUEST_THANKS_FOR_DONATION.equals(action))
        {
            mThanksForDonation = (AboutArticle)responseData;
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error)
    {
        // Only a 404 status shows a toast. Any other failure leaves the article null with no
        // message, and the entry stays inert until the view is created again and the request is
        // re-sent.
        if (error.getStatusCode() == 404)
        {
            if (RequestService.ACTION_REQUEST_ABOUT_US.equals(action))
            {
                showAlertToast("Problem with internet connection");
            }
            else
            if (RequestService.ACTION_REQUEST_TERMS_AND_CONDITIONS.equals(action))
            {
                showAlertToast("Problem with internet connection");
            }
            else
            if (RequestService.ACTION_REQUEST_POLICY_PRIVACY.equals(action))
            {
                showAlertToast("Problem with internet connection");
            }
            else
            if (RequestService.ACTION_REQUEST_THANKS_FOR_DONATION.equals(action))
            {
                showAlertToast("Problem with internet connection");
            }
        }
    }
}
