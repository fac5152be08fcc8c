/*
 * Shows the header card for one charity: name, tag line, star rating, postal address, EIN, and
 * buttons to dial its phone, email it, or add it to the user's saved charity list. The
 * Organization and a banner type arrive through fragment arguments. onViewCreated wires the
 * buttons, then fills the views from the organization. The add button's selected state doubles as
 * the "already added" flag. A click sends an add request through the base class's sendRequest, and
 * onSuccess or onFailure later updates the button when the response matches this fragment's
 * request. A missing login token sends the user to the login screen and finishes the current
 * activity.
 */
package com.lanriria.charitynavigator.charity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment.BannerType;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

public class InfoCard extends BaseFragment {

    /**
     * Stores the banner type. showOrganizationData compares it to DONOR_ADVISORY to decide whether
     * the rating is shown.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORGANIZATION = "organization";

    /**
     * The organization goes in as a parcelable and the type as a serializable. Both must be
     * present, because onViewCreated and showOrganizationData read them back without checks.
     */
    public static InfoCard newInstance(BannerType type, Organization organization) {
        InfoCard fragment = new InfoCard();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        args.putSerializable(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onViewCreated after the click listeners are installed. The listeners read it only
     * when clicked, by which point it is filled.
     */
    private Organization mOrganization;

    private TextView mTitle;

    private TextView mTagLine;

    private RatingBar mRatingBar;

    private TextView mAddress;

    private TextView mEin;

    private ImageView mPhoneNumber;

    private ImageView mEmail;

    /**
     * Its selected state means the charity is already in the user's list: true paints white
     * "added" text, false paints the second color "add" text.
     */
    private Button mAddToMyCharity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, and all lookup and wiring happens in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_info_card, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mTagLine = (TextView) view.findViewById(R.id.tag_line);
        mRatingBar = (RatingBar) view.findViewById(R.id.rating);
        mAddress = (TextView) view.findViewById(R.id.address_1);
        mPhoneNumber = (ImageView) view.findViewById(R.id.phone);
        mPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens a dialer with the number filled in; nothing is called
                    // until the user confirms.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mOrganization.getPhoneNumber()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't have any phone app", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mEin = (TextView) view.findViewById(R.id.ein);
        mEmail = (ImageView) view.findViewById(R.id.email);
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the
                    // organization's address as recipient.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + mOrganization.getEmail()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't have any email client", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAddToMyCharity = (Button) view.findViewById(R.id.add_to_my_charity);
        mAddToMyCharity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means the charity was already added, so further clicks do
                // nothing.
                if (!mAddToMyCharity.isSelected()) {
                    // Only a null token counts as logged out here. Without one, an alert is shown,
                    // the login screen is requested and this activity is finished.
                    if (PreferenceUtils.getToken(getActivity()) != null) {
                        // The request body identifies the charity by EIN, display name and
                        // organization id.
                        MyCharityBody body = new MyCharityBody();
                        body.setEin(mOrganization.getEin());
                        body.setName(mOrganization.getCharityName());
                        body.setOrganizationId(mOrganization.getId());
                        sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                    } else {
                        showAlertToast(getString(R.string.please_login_to_charity_navigator));
                        PreferenceUtils.requestLoginScreen(getActivity());
                        getActivity().finish();
                    }
                }
            }
        });

        // This must run before showOrganizationData, which reads every field from mOrganization.
        mOrganization = getArguments().getParcelable(KEY_ORGANIZATION);
        showOrganizationData(view);
    }

    private void showOrganizationData(View v) {
        mTitle.setText(mOrganization.getCharityName());
        mTagLine.setText(mOrganization.getTagLine());
        // An empty or null tag line hides the view, so no blank line takes up space.
        if (TextUtils.isEmpty(mOrganization.getTagLine())) {
            mTagLine.setVisibility(View.GONE);
        }
        mRatingBar.setProgress(mOrganization.getOverallRating());
        // Max and star count are both MAX_RATING, so one unit of progress equals one full star.
        mRatingBar.setMax(Charity.MAX_RATING);
        mRatingBar.setNumStars(Charity.MAX_RATING);
        StringBuilder addressSB = new StringBuilder();
        addressSB.append(mOrganization.getStreetAddressPart1());
        // The newline is added only after a non-empty first street line. With an empty one, the
        // text is just "City, ST" with no leading blank line.
        if (addressSB.length() > 0) {
            addressSB.append("\n");
        }
        addressSB.append(mOrganization.getCity() + ", " + mOrganization.getState());
        mAddress.setText(addressSB.toString());
        // The initial button state comes from locally stored preferences keyed by EIN, not from a
        // server request.
        if (PreferenceUtils.isCharityInMyCharities(getActivity(), mOrganization.getEin())) {
            mAddToMyCharity.setSelected(true);
            mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
            mAddToMyCharity.setText(R.string.added_to_my_charities);
        } else {
            mAddToMyCharity.setSelected(false);
            mAddToMyCharity.setTextColor(getResources().getColor(R.color.second_color));
            mAddToMyCharity.setText(R.string.add_to_my_charity);
        }
        mEin.setText(getString(R.string.ein_format, mOrganization.getEinFormatted()));
        // Donor advisory banners hide the star rating altogether.
        if (getArguments().getSerializable(KEY_TYPE) == BannerType.DONOR_ADVISORY) {
            mRatingBar.setVisibility(View.GONE);
        }
    }

    public void setType(BannerType type) {

    }

    @Override
    public void onSuccess(String id, String action, Object result) {
        // The response is handled only for the add-charity action, and only when isSentRequest
        // accepts its id. Other requests passing through the base class are ignored.
        if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action) && isSentRequest(id)) {
            mAddToMyCharity.setSelected(true);
            mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
            mAddToMyCharity.setText(R.string.added_to_my_charities);
            showInfoToast(getString(R.string.toast_charity_added));
        }
    }

    @Override
    public void onFailure(String id, String action, RequestError error) {
        if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action) && isSentRequest(id)) {
            // An empty or missing token at failure time is treated as a lost login, with the same
            // redirect as in the click handler.
            if (TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
                showAlertToast(getString(R.string.please_login_to_charity_navigator));
                PreferenceUtils.requestLoginScreen(getActivity());
                getActivity().finish();
            } else if (error.isCharityAlreadyAddedError()) {
                mAddToMyCharity.setSelected(true);
                mAddToMyCharity.setTextColor(getResources().getColor(android.R.color.white));
                mAddToMyCharity.setText(R.string.added_to_my_charities);
            } else {
                showAlertToast("Charity cannot be added to My Charities");
            }
        }
    }
}
