/*
 * Stand-in for com.stripe.android.model.Card of the Stripe Android SDK (billing). Not the real
 * library: holds the card details and checks them locally (number: 12-19 digits passing the Luhn
 * check; month 1..12; year of two (20YY) or four digits, not past, nor an expired month of this
 * year; CVC of 3 or 4 digits).
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public boolean validateNumber() {
        if (!isDigits(mNumber, 12, 19)) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = mNumber.length() - 1; i >= 0; i--) {
            int digit = mNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpMonth() {
        return mExpMonth != null && mExpMonth >= 1 && mExpMonth <= 12;
    }

    public boolean validateExpYear() {
        if (mExpYear == null || mExpYear < 0 || (mExpYear >= 100 && mExpYear < 1000)
                || mExpYear > 9999) {
            return false;
        }
        int year = mExpYear < 100 ? 2000 + mExpYear : mExpYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (year != thisYear) {
            return year > thisYear;
        }
        // A card is good through the end of its expiry month.
        return !validateExpMonth() || mExpMonth >= now.get(Calendar.MONTH) + 1;
    }

    public boolean validateCVC() {
        return isDigits(mCvc, 3, 4);
    }

    private static boolean isDigits(String text, int minLength, int maxLength) {
        if (text == null || text.length() < minLength || text.length() > maxLength) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
