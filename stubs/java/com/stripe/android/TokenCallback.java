/*
 * Stand-in for com.stripe.android.TokenCallback of the Stripe Android SDK (billing). Not the real
 * library: the callback the stand-in Stripe.createToken answers, exactly once, on the calling
 * thread.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {
    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
