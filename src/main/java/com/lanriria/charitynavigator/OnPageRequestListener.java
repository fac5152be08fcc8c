/*
 * Callback asking the listener to load the page with the given number.
 */
package com.lanriria.charitynavigator;

public interface OnPageRequestListener {

    public void onNextPageRequest(int pageNumber);
}
