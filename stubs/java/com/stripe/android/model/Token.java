/*
 * Stand-in for com.stripe.android.model.Token of the Stripe Android SDK (billing). Not the real
 * library: an id only. The stand-in Stripe never makes one; only a test's Stripe.TokenService does.
 */
package com.stripe.android.model;

public final class Token {
    private final String mId;

    public Token(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
