/*
 * Static helpers over one private SharedPreferences file named "charity", holding login state and
 * the user's saved charities. Login state is the e-mail, the encrypted password, the token and a
 * flag asking for the login screen. Saved charities are a string set of EINs, and each EIN is also
 * the key of a stored delete id. Every write goes through commit(), which writes synchronously and
 * whose boolean result is ignored.
 */
package com.lanriria.charitynavigator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanriria.charitynavigator.api.LoginParameters;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreferenceUtils {

    private static final String PREFERENCE_NAME = "charity";

    private static final String KEY_EMAIL = "email";

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_ENCRYPTED_PASSWORD = "encryptedPassword";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_LOGIN_SCREEN_REQUESTED = "loginScreenRequested";

    private static final String KEY_EIN_NUMBERS = "einNumbers";

    private static final SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the e-mail and the encrypted password; the plain password is not stored.
     */
    public static final void saveCredentials(Context context, String email, String password, String encryptedPassword) {
        getSharedPreferences(context).edit().putString(KEY_EMAIL, email).putString(KEY_ENCRYPTED_PASSWORD, encryptedPassword).commit();
    }

    public static final void saveToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(KEY_TOKEN, token).commit();
    }

    public static final String getToken(Context context) {
        return getSharedPreferences(context).getString(KEY_TOKEN, null);
    }

    /**
     * Always builds a new object; any field with nothing stored comes back null.
     */
    public static final LoginParameters getCredentials(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        LoginParameters credentials = new LoginParameters();
        credentials.setEmail(sharedPreferences.getString(KEY_EMAIL, null));
        credentials.setPassword(sharedPreferences.getString(KEY_PASSWORD, null));

        return credentials;
    }

    public static final void clearCredentials(Context context) {
        // Removes the token along with the login data, but leaves the login-screen flag and the
        // saved charities in place.
        getSharedPreferences(context).edit().remove(KEY_EMAIL).remove(KEY_PASSWORD).remove(KEY_ENCRYPTED_PASSWORD).remove(KEY_TOKEN).commit();
    }

    public static final void requestLoginScreen(Context context) {
        getSharedPreferences(context).edit().putBoolean(KEY_LOGIN_SCREEN_REQUESTED, true).commit();
    }

    public static final boolean isLoginScreenRequested(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_LOGIN_SCREEN_REQUESTED, false);
    }

    public static final void deleteLoginScreenRequested(Context context) {
        getSharedPreferences(context).edit().remove(KEY_LOGIN_SCREEN_REQUESTED).commit();
    }

    public static final String getEncryptedPassword(Context context) {
        return getSharedPreferences(context).getString(KEY_ENCRYPTED_PASSWORD, null);
    }

    public static final void addMyCharityData(Context context, LinkedHashSet<String> einNumbers) {
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // adding. Duplicates merge, and the order of the LinkedHashSet is not kept.
        Set<String> numbers = new HashSet<>(getSharedPreferences(context).getStringSet(KEY_EIN_NUMBERS, new HashSet<String>()));
        numbers.addAll(einNumbers);
        getSharedPreferences(context).edit().putStringSet(KEY_EIN_NUMBERS, numbers).commit();
    }

    public static final void deleteCharity(Context context, String ein) {
        Set<String> set = getSharedPreferences(context).getStringSet(KEY_EIN_NUMBERS, new HashSet<String>());
        // Copied for the same reason as in addMyCharityData. Removing an EIN that is not in the
        // set still clears any value stored under that key.
        HashSet<String> einNumbers = new HashSet<>(set);
        einNumbers.remove(ein);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Each EIN is also the key of its stored delete id
        editor.remove(ein);
        editor.putStringSet(KEY_EIN_NUMBERS, einNumbers);
        editor.commit();
    }

    public static final void clearMyCharityData(Context context) {
        Set<String> einNumbers = getSharedPreferences(context).getStringSet(KEY_EIN_NUMBERS, new HashSet<String>());
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        // Each EIN key is removed before the set itself, since within this class the set is the
        // only record of which delete-id keys exist.
        for (String einNumber : einNumbers) {
            edit.remove(einNumber);
        }
        edit.remove(KEY_EIN_NUMBERS).commit();
    }

    public static final boolean isCharityInMyCharities(Context context, String ein) {
        // This method only reads, so the returned set is used without copying.
        Set<String> einNumbers = getSharedPreferences(context).getStringSet(KEY_EIN_NUMBERS, new HashSet<String>());
        return einNumbers.contains(ein);
    }

    public static final String getCharityDeleteId(Context context, String ein) {
        // Returns null when no delete id is stored under this EIN.
        return getSharedPreferences(context).getString(ein, null);
    }

}
