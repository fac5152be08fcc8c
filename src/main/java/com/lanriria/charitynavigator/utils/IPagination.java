/*
 * Contract shared by the paged list and grid views: callers set the item total, threshold and
 * loading flag, receive next-page requests through the listener, and save or restore paging state
 * in a Bundle.
 */
package com.lanriria.charitynavigator.utils;

import android.os.Bundle;

import com.lanriria.charitynavigator.OnPageRequestListener;

public interface IPagination {

    int DEFAULT_ROWS_LEFT = 5;

    void setPaginationRowsLeft(int itemsLeft);

    void setAvailableItemsCount(int count);

    void setOnPageRequestListener(OnPageRequestListener onPageRequestListener);

    void setLoading(boolean loading);

    void onSaveInstanceState(Bundle saveState);

    void onRestoreInstanceState(Bundle savedState);

}
