/*
 * Drives the donate dialog opened from the About screen through its two pages, donor details then
 * card details, which share one Donate button and one Cancel/Back button. openDialog stores the
 * dialog's root view in mDialog, so the field, text and tap helpers need it (or the manual setup
 * in the About-request test) to run first. The card token service is a static slot on Stripe:
 * paid() swaps in one that always succeeds, and the @After method puts the unpaid one back.
 * Outcomes are read from the requests the host's api recorded, the dialog's views and the activity
 * opened afterwards.
 */
package com.lanriria.charitynavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.charitynavigator.service.RequestService;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DonateDialogTest extends Host {

    /**
     * Set by openDialog and used to look the dialog fragment up by its tag.
     */
    private MainActivity mActivity;
    /**
     * The dialog fragment's root view, captured once the dialog shows; every view lookup below
     * goes through it.
     */
    private View mDialog;

    /**
     * Runs after each test, so a paid service set by one test cannot carry into the next one.
     */
    @After
    public void unpaid() {
        Stripe.service = Stripe.UNPAID;
    }

    /** A test's own token service: the card is paid. */
    private static void paid() {
        // Answers every card at once through onSuccess with a fixed token, so the dialog goes on
        // to send the donation.
        Stripe.service = new Stripe.TokenService() {
            @Override
            public void requestToken(Card card, String publishableKey, TokenCallback callback) {
                callback.onSuccess(new Token("tok_test"));
            }
        };
    }

    /** About from the drawer, then its donate button. */
    private void openDialog() {
        // Yields the activity with the About screen showing, whose donate button opens the dialog.
        mActivity = AboutFragmentTest.openAbout();
        mActivity.findViewById(R.id.donate).performClick();
        settle();
        // Fails here if the click did not leave the dialog on screen.
        assertTrue(dialog().getDialog().isShowing());
        mDialog = dialog().getView();
    }

    private DonateDialog dialog() {
        // Null once the dialog has been dismissed, which the tests use to tell that it closed.
        return (DonateDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DonateDialog.TAG);
    }

    private EditText field(int id) {
        return (EditText) mDialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) mDialog.findViewById(id)).getText().toString();
    }

    /**
     * Each click is paired with settle(), so callers look at the dialog only after it.
     */
    private void tap(int id) {
        mDialog.findViewById(id).performClick();
        settle();
    }

    private void donorDetails() {
        field(R.id.first_name).setText("Ann");
        field(R.id.last_name).setText("Lee");
        field(R.id.email).setText("ann.lee@example.com");
        // The same Donate button moves valid donor details on to the card page.
        tap(R.id.donate);
    }

    /** Types the card and amount and taps Donate. */
    private void donate(String number, String expiry, String amount) {
        field(R.id.credit_card_number).setText(number);
        field(R.id.credit_card_expire_date).setText(expiry);
        // The CVC is fixed, so only number, expiry and amount vary between calls.
        field(R.id.credit_card_cvc).setText("123");
        field(R.id.donate_amount).setText(amount);
        tap(R.id.donate);
    }

    /**
     * The state after a refused donation: the message shows, the form is still visible and the
     * progress indicator is hidden again.
     */
    private void assertFormWithError(String error) {
        assertEquals(error, text(R.id.error));
        assertEquals(View.VISIBLE, mDialog.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, mDialog.findViewById(R.id.content).getVisibility());
        assertEquals(View.INVISIBLE, mDialog.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void unpaidCardShowsBillingError() {
        openDialog();
        donorDetails();
        donate("4242424242424242", "12/39", "25");
        assertFormWithError("Card payments are not available: this build has no billing service");
        // The recorded requests are the failure message; none may contain /donate/, so the unpaid
        // service stops the donation before any request goes out.
        assertTrue(api.getRequests().toString(), api.getRequests().toString().indexOf("/donate/") < 0);
    }

    @Test
    public void paidDonationOpensThanksArticle() {
        paid();
        openDialog();
        donorDetails();
        donate("4242424242424242", "12/39", "25");
        // The donation is the newest request recorded once the card has a token.
        String donation = api.getRequests().get(api.getRequests().size() - 1);
        assertTrue(donation, donation.startsWith("POST /donate/?"));
        // A successful donation closes the dialog and opens a details screen with the thank-you
        // article.
        assertNull(dialog());
        DetailsActivity thanks = open(DetailsActivity.class);
        assertEquals("Thank You for Your Donation", thanks.getSupportActionBar().getTitle());
        assertTrue(shadowOf((android.webkit.WebView) thanks.findViewById(R.id.web_view))
                .getLastLoadData().data.startsWith("<p>Thank you! Your gift"));
    }

    @Test
    public void failedDonationShowsServerDescription() {
        paid();
        openDialog();
        donorDetails();
        // The dialog refuses only "0"; the server refuses any amount that is not above zero.
        donate("4242424242424242", "12/39", "00");
        // "00" passes the dialog's own check, so this message is the server's refusal shown in the
        // form, and no activity is started.
        assertFormWithError("Please enter an amount greater than zero");
        assertNull(nextStartedActivity());
    }

    @Test
    public void failureOfAboutsOwnRequestLeavesTheDialogAsItIs() {
        // About opens; its thanks article arrives while its other article requests are still out.
        mActivity = launch();
        // Position 3 of the drawer is About, following the menu order Dashboard, My Charities,
        // Lists, About.
        shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> pending = new ArrayList<>();
        // Each call takes one started-service intent off the queue, so the loop drains every
        // request About queued and keeps them for replay.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            pending.add(intent);
        }
        for (Intent intent : pending) {
            // Only the thanks article is delivered now; About's other requests stay unsent.
            if (RequestService.ACTION_REQUEST_THANKS_FOR_DONATION.equals(intent.getAction())) {
                mActivity.startService(intent);
            }
        }
        settle();
        mActivity.findViewById(R.id.donate).performClick();
        settle();
        mDialog = dialog().getView();

        // From here the api refuses requests, so About's remaining requests fail while the dialog
        // is open.
        api.setAvailable(false);
        for (Intent intent : pending) {
            if (!RequestService.ACTION_REQUEST_THANKS_FOR_DONATION.equals(intent.getAction())) {
                mActivity.startService(intent);
            }
        }
        settle();

        // Those failures belong to About: the dialog stays on its first page with no error shown.
        assertTrue(dialog().getDialog().isShowing());
        assertEquals("Donor details", text(R.id.title));
        assertEquals(View.GONE, mDialog.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void donorAndCardDetailsAreValidated() {
        openDialog();
        assertEquals("Donor details", text(R.id.title));
        tap(R.id.donate);
        // An empty submit marks all three donor fields at once and stays on the donor page.
        assertEquals("First name is required", field(R.id.first_name).getError().toString());
        assertEquals("Last name is required", field(R.id.last_name).getError().toString());
        assertEquals("Email address is required", field(R.id.email).getError().toString());
        field(R.id.first_name).setText("Ann");
        field(R.id.last_name).setText("Lee");
        field(R.id.email).setText("ann.lee@example");
        tap(R.id.donate);
        assertEquals("Please provide valid email address", field(R.id.email).getError().toString());
        assertEquals("Donor details", text(R.id.title));

        field(R.id.email).setText("ann.lee@example.com");
        tap(R.id.donate);
        // Valid donor details switch to the card page, whose Cancel button reads Back and returns
        // to the donor page.
        assertEquals("Card details", text(R.id.title));
        assertEquals("Back", text(R.id.cancel));
        tap(R.id.cancel);
        assertEquals("Donor details", text(R.id.title));
        tap(R.id.donate);

        // The slash comes as the month's second digit is typed and goes with it.
        EditText expiry = field(R.id.credit_card_expire_date);
        expiry.append("1");
        expiry.append("2");
        assertEquals("12/", expiry.getText().toString());
        // Deleting the slash, index 2 to 3 of "12/", also drops the month's second digit, leaving
        // "1".
        expiry.getText().delete(2, 3);
        assertEquals("1", expiry.getText().toString());

        // The number, CVC and amount fields were never filled, so with the expiry cleared all four
        // card errors show together.
        expiry.setText("");
        tap(R.id.donate);
        assertEquals("Card number has at least 12 digits", field(R.id.credit_card_number).getError().toString());
        assertEquals("Please provide correct date", expiry.getError().toString());
        assertEquals("Please provide valid CVC code", field(R.id.credit_card_cvc).getError().toString());
        assertEquals("Amount must be at least 1 dollar", field(R.id.donate_amount).getError().toString());

        // Each call breaks one part of an otherwise valid form: month 13, a misplaced slash, a
        // card number differing from the accepted one only in its last digit, and year 20 where 39
        // passes.
        donate("4242424242424242", "13/39", "25");
        assertEquals("Please provide valid month", expiry.getError().toString());
        donate("4242424242424242", "/1239", "25");
        assertEquals("Please provide correct date", expiry.getError().toString());
        donate("4242424242424241", "12/39", "25");
        assertEquals("Please provide valid card number", field(R.id.credit_card_number).getError().toString());
        donate("4242424242424242", "12/20", "25");
        assertEquals("Please provide valid year", expiry.getError().toString());
        assertEquals("Card details", text(R.id.title));

        // The first tap goes Back to donor details, the second closes the dialog.
        tap(R.id.cancel);
        tap(R.id.cancel);
        assertNull(dialog());
    }
}
