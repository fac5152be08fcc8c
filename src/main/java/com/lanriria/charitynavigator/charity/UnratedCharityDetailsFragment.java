/*
 * Detail screen for a charity looked up by EIN. It shows the name, address, formatted EIN, a
 * banner chosen by type, an add-to-my-charities button and a child about card. On first creation
 * it requests donor advisory details for the EIN, while a restored state reuses the saved
 * organization instead. onSuccess and onFailure handle only requests this fragment sent. The first
 * organization returned is kept, and updateUI swaps the loading view for the content.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.github.johnpersano.supertoasts.SuperToast;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.api.OrganizationPage;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment.BannerType;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.Log;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.util.HashMap;

public class UnratedCharityDetailsFragment extends BaseFragment {

    private static final String KEY_EIN = "ein";

    private static final String KEY_BANNER_TYPE = "bannerType";

    private static final String KEY_ORGANIZATION = "organization";

    private Organization mOrganization;

    private Button mAddToMyCharity;

    /**
     * The EIN is kept as a string for the lookup request, and the banner type as a Serializable
     * enum that updateUI reads.
     */
    public static UnratedCharityDetailsFragment newInstance(String ein, CharityDetailsFragment.BannerType type) {
        final UnratedCharityDetailsFragment instance = new UnratedCharityDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_EIN, ein);
        arguments.putSerializable(KEY_BANNER_TYPE, type);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_unrated_charity_details, null);

        mAddToMyCharity = (Button) layout.findViewById(R.id.add_to_my_charity);
        mAddToMyCharity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected button means the charity is already in the list, so clicks on it send
                // nothing.
                if (!mAddToMyCharity.isSelected()) {
                    MyCharityBody requestBody = new MyCharityBody();
                    // A positive id identifies the organization directly; an id of zero or below
                    // falls back to the EIN.
                    if (mOrganization.getId() > 0) {
                        requestBody.setOrganizationId(mOrganization.getId());
                    } else {
                        requestBody.setEin(mOrganization.getEin());
                    }
                    requestBody.setName(mOrganization.getCharityName());
                    sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, requestBody);
                }
            }
        });

        return layout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring the saved organization avoids a second network request after re-creation.
        // updateUI can run here because the view already exists by the time onActivityCreated is
        // called.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ORGANIZATION)) {
            mOrganization = savedInstanceState.getParcelable(KEY_ORGANIZATION);
            updateUI();
        } else {
            // The request parameters map the "ein" key to the EIN taken from the arguments.
            final HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(KEY_EIN, getArguments().getString(KEY_EIN));

            sendRequest(RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS, parameters);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a loaded organization is kept, so a restore never shows an empty one
        if (mOrganization != null) {
            outState.putParcelable(KEY_ORGANIZATION, mOrganization);
        }
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {

        // isSentRequest gates both results, so responses to any other request id are ignored here.
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS.equals(action)) {
                // An empty page only logs a warning and leaves the loading view on screen.
                if (((OrganizationPage) resultData).getOrganizations().isEmpty()) {
                    Log.w(CharityOverviewFragment.class.getSimpleName(), "Invalid EIN number");
                } else {
                    // Only the first organization of the page is used.
                    mOrganization =
                        ((OrganizationPage) resultData).getOrganizations().get(0);
                    updateUI();
                }
            } else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                // onClick checks this selected state, so setting it stops further add requests.
                mAddToMyCharity.setSelected(true);
                mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
                mAddToMyCharity.setText(R.string.added_to_my_charities);

                showInfoToast(getString(R.string.toast_charity_added));
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                // An empty or missing token means no user is logged in. The fragment then shows a
                // long info toast asking the user to log in, requests the login screen and closes
                // the current activity.
                if (TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
                    SuperToast superToast = new SuperToast(getActivity());
                    superToast.setDuration(SuperToast.Duration.LONG);
                    superToast.setBackground(R.color.background_advisory);
                    superToast.setTextSize(SuperToast.TextSize.MEDIUM);
                    superToast.setText(getString(R.string.please_login_to_charity_navigator));
                    superToast.setIcon(SuperToast.Icon.Dark.INFO,
                            SuperToast.IconPosition.LEFT);
                    superToast.show();

                    PreferenceUtils.requestLoginScreen(getActivity());
                    getActivity().finish();
                } else if (error.isCharityAlreadyAddedError()) {
                    mAddToMyCharity.setSelected(true);
                    mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
                    mAddToMyCharity.setText(R.string.added_to_my_charities);
                }
            }
        }
    }

    private void updateUI() {
        // The content is made visible and the loading view hidden before the fields are filled.
        getView().findViewById(R.id.charity_content).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loading).setVisibility(View.GONE);

        ((TextView)(getView().findViewById(R.id.name))).setText(mOrganization.getCharityName());
        ((TextView)(getView().findViewById(R.id.address))).setText(mOrganization.getStreetAddressPart1());
        ((TextView)(getView().findViewById(R.id.ein))).setText("EIN: " + mOrganization.getEinFormatted());

        View banner = getView().findViewById(R.id.banner);
        BannerType type = (BannerType) getArguments().getSerializable(KEY_BANNER_TYPE);
        // Donor advisory hides the banner image, watch list keeps it, and NONE hides the whole
        // banner.
        switch (type) {
            case DONOR_ADVISORY:
                banner.findViewById(R.id.image).setVisibility(View.GONE);
                ((TextView) banner.findViewById(R.id.title)).setText(R.string.donor_advisory_banner);
                banner.setVisibility(View.VISIBLE);
                break;
            case WATCH_LIST:
                ((TextView) banner.findViewById(R.id.title)).setText(R.string.watch_list_banner);
                banner.setVisibility(View.VISIBLE);
                break;
            case NONE:
                banner.setVisibility(View.GONE);
                break;
        }
        // Tapping the banner closes the activity.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The button state comes from the stored preferences, looked up by EIN. It is set both
        // ways, so the button also returns to its unselected look when the charity is not listed
        // there.
        if (PreferenceUtils.isCharityInMyCharities(getActivity(), mOrganization.getEin())) {
            mAddToMyCharity.setSelected(true);
            mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
            mAddToMyCharity.setText(R.string.added_to_my_charities);
        } else {
            mAddToMyCharity.setSelected(false);
            mAddToMyCharity.setTextColor(getResources().getColor(R.color.second_color));
            mAddToMyCharity.setText(R.string.add_to_my_charity);
        }

        updateAboutCard();
    }

    private void updateAboutCard() {
        // The child fragment manager restores its fragments after re-creation, and updateUI can
        // run more than once. The about card is therefore added only while the container is still
        // empty, so no second card is stacked on top.
        if (getChildFragmentManager().findFragmentById(R.id.about) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.about, AboutUnratedCharityCard.newInstance(mOrganization));
            transaction.commit();
        }
    }
}
