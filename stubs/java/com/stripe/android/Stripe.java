/*
 * Stand-in for com.stripe.android.Stripe of the Stripe Android SDK (billing). Not the real
 * library, and no payment can be made through it. createToken checks the card the way the app
 * does (number, expiry month, expiry year, CVC; the first failing check answers onError naming
 * that field), then hands the card to Stripe.service, whose only implementation here, UNPAID,
 * always answers onError ("Card payments are not available: this build has no billing service").
 * Every answer comes synchronously, on the calling thread.
 *
 * Test seam: Stripe.service is replaced only by tests (code under src/test/java), which may assign
 * their own TokenService (for example one answering onSuccess with a Token) and put UNPAID back
 * afterwards. This stand-in holds no paid mode, flag, setting or key of its own.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;

public class Stripe {

    /** Turns a card that passed the checks into a token, answering the callback exactly once. */
    public interface TokenService {
        void requestToken(Card card, String publishableKey, TokenCallback callback);
    }

    /** The stand-in's only service: there is no billing here, so every request fails. */
    public static final TokenService UNPAID = new TokenService() {
        @Override
        public void requestToken(Card card, String publishableKey, TokenCallback callback) {
            callback.onError(new Exception(
                    "Card payments are not available: this build has no billing service"));
        }
    };

    /** Where createToken sends a checked card. Only tests replace it. */
    public static volatile TokenService service = UNPAID;

    private final String mPublishableKey;

    public Stripe(Context context, String publishableKey) {
        mPublishableKey = publishableKey;
    }

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("createToken needs a callback");
        }
        String failed = null;
        if (card == null || !card.validateNumber()) {
            failed = "Invalid card number";
        } else if (!card.validateExpMonth()) {
            failed = "Invalid card expiration month";
        } else if (!card.validateExpYear()) {
            failed = "Invalid card expiration year";
        } else if (!card.validateCVC()) {
            failed = "Invalid card CVC";
        }
        if (failed != null) {
            callback.onError(new Exception(failed));
            return;
        }
        service.requestToken(card, publishableKey != null ? publishableKey : mPublishableKey, callback);
    }
}
