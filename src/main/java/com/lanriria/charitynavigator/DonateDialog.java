/*
 * Runs a two-step donation form inside a dialog. The donor step collects name and email; the card
 * step collects card number, expiry, CVC and amount. mCardDetails records which step is shown, and
 * the buttons and back key act on it. Card input is checked locally, then by the Stripe Card
 * checks, and then exchanged with Stripe for a token. The token, amount and donor fields go to
 * RequestService in an intent. The answer comes back as a broadcast, caught by the receiver
 * registered in onAttach and matched by mRequestId. Success closes the dialog and opens the
 * article passed to newInstance; failure shows the message and the form again.
 */
package com.lanriria.charitynavigator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.github.johnpersano.supertoasts.SuperToast;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.Donate;
import com.lanriria.charitynavigator.api.DonateResult;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.service.RequestReceiver;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.Log;

import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class DonateDialog extends DialogFragment implements RequestReceiver.OnRequestResultListener {

    public static final String TAG = DonateDialog.class.getSimpleName();

    private static final String PUBLISH_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Compiled once and used with matches(), so the whole email text must fit the pattern, not
     * just part of it.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    /**
     * Argument key for the article given to newInstance; it is read back only in onSuccess, after
     * a donation succeeds.
     */
    private static final String ARTICLE = "article";

    private EditText mFirstName;

    private EditText mLastName;

    private EditText mEmailAddress;

    private EditText mAmount;

    private EditText mCardNumber;

    private EditText mExpireDate;

    private EditText mCvc;

    private TextView mPositiveButton;

    private TextView mNegativeButton;

    private TextView mTitle;

    private TextView mError;

    private View mProgress;

    private View mContent;

    /**
     * Lives from onAttach to onDetach, so broadcasts are only handled while the fragment is
     * attached.
     */
    private RequestReceiver mReceiver;

    /**
     * UUID of the latest donate request. The receiver hears every RequestService success and
     * failure broadcast, so results with any other id are ignored. Before the first request this
     * is null, and requestId.equals(null) is false, so nothing is handled yet.
     */
    private String mRequestId;

    /**
     * False while the donor step is shown and true on the card step; the back key, both buttons
     * and the title text all follow it.
     */
    private boolean mCardDetails = false;

    /**
     * The article goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static DonateDialog newInstance(AboutArticle article) {
        DonateDialog fragment = new DonateDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listens for both result actions; onSuccess and onFailure sort them out by request id.
        mReceiver = new RequestReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestService.RESULT_ACTION_SUCCESS);
        intentFilter.addAction(RequestService.RESULT_ACTION_FAILURE);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.donate, container, true);
        // Drops the window title and makes the dialog background transparent, so only the inflated
        // layout is visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only the Cancel button or the back key can close the dialog, so a stray touch cannot
        // lose typed card data.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On the card step, back returns to the donor step and consumes the key. On the
                // donor step it returns false, leaving the dialog's normal back handling to run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCardDetails) {
                        showDonorDetails();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        mProgress = layout.findViewById(R.id.progress);
        mContent = layout.findViewById(R.id.content);
        mTitle = (TextView) layout.findViewById(R.id.title);
        mError = (TextView) layout.findViewById(R.id.error);
        mFirstName = (EditText) layout.findViewById(R.id.first_name);
        mLastName = (EditText) layout.findViewById(R.id.last_name);
        mEmailAddress = (EditText) layout.findViewById(R.id.email);
        mCardNumber = (EditText) layout.findViewById(R.id.credit_card_number);
        mExpireDate = (EditText) layout.findViewById(R.id.credit_card_expire_date);
        mExpireDate.addTextChangedListener(new TextWatcher() {
            // Last text this watcher accepted. Comparing it with the new length tells typing from
            // deleting.
            private String mCurrentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText calls below fire this callback again; mCurrentText already equals
                // the new text by then, so this check stops the loop.
                if (!mCurrentText.equals(s.toString())) {
                    if (mCurrentText.length() < s.length()) {
                        // Typing a second digit adds the slash: "0" then "08" becomes "08/", with
                        // the cursor moved past it.
                        if (s.length() == 2 && !s.toString().contains("/")) {
                            mCurrentText = s.toString() + "/";
                            mExpireDate.setText(mCurrentText);
                            mExpireDate.setSelection(mCurrentText.length());
                        } else {
                            mCurrentText = s.toString();
                        }
                    } else {
                        // Deleting back to two characters without a slash drops one more
                        // character: backspace on "08/" gives "08", which becomes "0". The slash
                        // and the digit before it go in one keypress.
                        if (s.length() == 2 && !s.toString().contains("/")) {
                            mCurrentText = String.valueOf(s.charAt(0));
                            mExpireDate.setText(mCurrentText);
                            mExpireDate.setSelection(mCurrentText.length());
                        } else {
                            mCurrentText = s.toString();
                        }
                    }
                }
            }
        });
        mCvc = (EditText) layout.findViewById(R.id.credit_card_cvc);
        mAmount = (EditText) layout.findViewById(R.id.donate_amount);
        mPositiveButton = (TextView) layout.findViewById(R.id.donate);
        mNegativeButton = (TextView) layout.findViewById(R.id.cancel);
        // On the donor step this validates and advances; on the card step it validates and starts
        // the donation.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardDetails) {
                    if (validCardDetails()) {
                        sendDonation();
                    }
                } else {
                    if (validateDonorDetails()) {
                        showCardDetails();
                    }
                }
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardDetails) {
                    showDonorDetails();
                } else {
                    dismiss();
                }
            }
        });
        // Every new view starts on the donor step, whatever step was shown before.
        showDonorDetails();
        return layout;
    }

    /**
     * Packs the token, the raw amount text and the donor fields into a Donate body, sent with an
     * empty parameter map. A fresh UUID per call means a later request replaces the id being
     * waited for. The result arrives later through the broadcast receiver, not as a return value.
     */
    protected void sendRequest(String token, String amount) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        Donate donate = new Donate();
        donate.setToken(token);
        donate.setAmount(amount);
        donate.setFirstName(mFirstName.getText().toString());
        donate.setLastName(mLastName.getText().toString());
        donate.setEmail(mEmailAddress.getText().toString());
        Intent donateIntent = new Intent(getActivity(), RequestService.class);
        donateIntent.setAction(RequestService.ACTION_REQUEST_DONATE);
        donateIntent.putExtra(RequestService.REQUEST_BODY, donate);
        donateIntent.putExtra(RequestService.REQUEST_PARAMETERS, parameters);
        mRequestId = UUID.randomUUID().toString();
        donateIntent.putExtra(RequestService.REQUEST_REQUEST_ID, mRequestId);
        getActivity().startService(donateIntent);
    }

    @Override
    public void onSuccess(String requestId, String action, Object responseData) {
        if (requestId.equals(mRequestId)) {
            // For this request's id, the response is taken to be a DonateResult.
            DonateResult result = (DonateResult) responseData;
            if (result.isSuccess()) {
                // The dialog is dismissed first, then DetailsActivity is opened with the title and
                // content of the article stored by newInstance.
                dismiss();
                AboutArticle article = getArguments().getParcelable(ARTICLE);
                Intent detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                detailsIntent.setAction("ACTION_ABOUT_CONTENT");
                detailsIntent.putExtra("title", article.getTitle());
                detailsIntent.putExtra("details_data", article.getContent());
                startActivity(detailsIntent);
            } else {
                //inform user about errors
                mError.setText(result.getDescription());
                // Shows the server's description and brings the form back in place of the progress
                // view, so the user can edit and retry.
                mError.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        // Transport or service failure: the same recovery as an unsuccessful result, using the
        // RequestError message.
        if (requestId.equals(mRequestId)) {
            mError.setText(error.getErrorMessage());
            mError.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Long-duration SuperToast with the app's second color, medium text and a dark info icon on
     * the left.
     */
    protected void showInfoToast(String message) {
        SuperToast toast = new SuperToast(getActivity());
        toast.setDuration(SuperToast.Duration.LONG);
        toast.setBackground(R.color.second_color);
        toast.setTextSize(SuperToast.TextSize.MEDIUM);
        toast.setText(message);
        toast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
        toast.show();
    }

    /**
     * Runs only after validCardDetails passed. That guarantees an expiry of at least 5 characters
     * with digits on both sides of one "/", e.g. "08/27" gives month 8 and year 27.
     */
    private void sendDonation() {
        //Input data from UI
        Card card = new Card(mCardNumber.getText().toString(),
                Integer.valueOf(mExpireDate.getText().toString().split("/")[0]),
                Integer.valueOf(mExpireDate.getText().toString().split("/")[1]),
                mCvc.getText().toString());

        //Check card is valid and show errors
        if (!card.validateNumber()) {
            // The Stripe checks run in this order and only the first failing one sets an error;
            // for example, a bad number hides any CVC problem until it is corrected.
            mCardNumber.setError("Please provide valid card number");
        } else if (!card.validateExpMonth()) {
            mExpireDate.setError("Please provide valid month");
        } else if (!card.validateExpYear()) {
            mExpireDate.setError("Please provide valid year");
        } else if (!card.validateCVC()) {
            mCvc.setError("Please provide valid CVC");
        } else {
            // Hides the old error and swaps the form for the progress view while the token is
            // created. The progress stays until a Stripe error or the service's broadcast restores
            // the form.
            mError.setVisibility(View.GONE);
            mContent.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            Stripe stripe = new Stripe(getActivity(), PUBLISH_KEY);
            stripe.createToken(card, PUBLISH_KEY, new TokenCallback() {
                public void onError(Exception error) {
                    // Token creation failed: logs the message, shows it to the user and returns to
                    // the form.
                    Log.d(TAG, "Create token: " + error.getMessage());
                    mError.setText(error.getLocalizedMessage());
                    mError.setVisibility(View.VISIBLE);
                    mContent.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                }

                public void onSuccess(Token token) {
                    Log.d(TAG, "Token created correctly");
                    // Only the token id leaves this method; the card number, expiry and CVC are
                    // not put in the request.
                    sendRequest(token.getId(), mAmount.getText().toString());
                }

            });
        }
    }

    /**
     * Runs every check instead of stopping at the first, so all empty or bad fields are marked at
     * once. The result is false if any of them fails.
     */
    private boolean validateDonorDetails() {
        boolean valid = true;
        if (TextUtils.isEmpty(mFirstName.getText().toString())) {
            valid = false;
            mFirstName.setError("First name is required");
        }
        if (TextUtils.isEmpty(mLastName.getText().toString())) {
            valid = false;
            mLastName.setError("Last name is required");
        }
        if (TextUtils.isEmpty(mEmailAddress.getText().toString())) {
            valid = false;
            mEmailAddress.setError("Email address is required");
        } else if (!EMAIL_PATTERN.matcher(mEmailAddress.getText().toString()).matches()) {
            valid = false;
            mEmailAddress.setError("Please provide valid email address");
        }
        return valid;
    }

    /**
     * All checks run. When two fail on one field, the later setError replaces the earlier one: an
     * empty card number ends up showing "Card number has at least 12 digits".
     */
    private boolean validCardDetails() {
        boolean valid = true;

        if (TextUtils.isEmpty(mCardNumber.getText().toString())) {
            valid = false;
            mCardNumber.setError("Please provide card number");
        }
        if (mCardNumber.getText().length() < 12) {
            valid = false;
            mCardNumber.setError("Card number has at least 12 digits");
        }
        if (TextUtils.isEmpty(mExpireDate.getText().toString())) {
            valid = false;
            mExpireDate.setError("Please provide card's expiration date");
        }
        // Shorter than "MM/YY", or anything but digits on both sides of one slash, is rejected
        // before the split below, so both parts are numbers.
        if (mExpireDate.length() < 5 || !mExpireDate.getText().toString().matches("\\d+/\\d+")) {
            valid = false;
            mExpireDate.setError("Please provide correct date");
        } else if (Integer.valueOf(mExpireDate.getText().toString().split("/")[0]) > 12) {
            valid = false;
            mExpireDate.setError("Please provide valid month");
        }
        if (TextUtils.isEmpty(mCvc.getText().toString())) {
            valid = false;
            mCvc.setError("Please provide CVC code");
        }
        // Exactly three characters are required, so an empty CVC also fails here and this message
        // replaces "Please provide CVC code".
        if (mCvc.getText().length() != 3) {
            valid = false;
            mCvc.setError("Please provide valid CVC code");
        }
        // Only the literal text "0" is refused besides empty; the amount text is otherwise passed
        // to sendRequest as typed.
        if (TextUtils.isEmpty(mAmount.getText().toString()) || mAmount.getText().toString()
                .equals("0")) {
            valid = false;
            mAmount.setError("Amount must be at least 1 dollar");
        }
        return valid;
    }

    /**
     * Donor fields are hidden, not cleared, so their text is still read by sendRequest when the
     * donation is sent.
     */
    private void showCardDetails() {
        mCardDetails = true;
        mTitle.setText("Card details");
        mPositiveButton.setText("Donate");
        mNegativeButton.setText("Back");
        mFirstName.setVisibility(View.GONE);
        mLastName.setVisibility(View.GONE);
        mEmailAddress.setVisibility(View.GONE);
        mCardNumber.setVisibility(View.VISIBLE);
        mAmount.setVisibility(View.VISIBLE);
        mCvc.setVisibility(View.VISIBLE);
        mExpireDate.setVisibility(View.VISIBLE);
    }

    private void showDonorDetails() {
        mCardDetails = false;
        mTitle.setText("Donor details");
        mPositiveButton.setText("Next");
        mNegativeButton.setText("Cancel");
        mFirstName.setVisibility(View.VISIBLE);
        mLastName.setVisibility(View.VISIBLE);
        mEmailAddress.setVisibility(View.VISIBLE);
        mCardNumber.setVisibility(View.GONE);
        mAmount.setVisibility(View.GONE);
        mCvc.setVisibility(View.GONE);
        mExpireDate.setVisibility(View.GONE);
    }
}
