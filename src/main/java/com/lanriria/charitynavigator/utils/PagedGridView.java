/*
 * Extends GridView with paging driven by scrolling. Every constructor installs its own scroll
 * listener, which asks the OnPageRequestListener for the next page number once fewer than
 * mRowsLeft full rows remain below the visible ones, while pages remain. The page total comes from
 * setAvailableItemsCount and the loading flag only from setLoading. The save and restore methods
 * write and read the page counters and the threshold through a Bundle.
 */
package com.lanriria.charitynavigator.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.service.RequestClient;

public class PagedGridView extends GridView implements IPagination {

    private static final String KEY_CURRENT_PAGE = "current_page";

    private static final String KEY_ROWS_LEFT = "rows_left";

    private static final String KEY_MAX_PAGE = "max_page";

    private int mRowsLeft = DEFAULT_ROWS_LEFT;

    private OnPageRequestListener mOnPageRequestListener;

    private boolean mLoading;

    /**
     * Number of the last page requested; it is 0 before any request, so the first request asks for
     * page 1.
     */
    private int mCurrentPage;

    private int mMaxPage;

    public PagedGridView(Context context) {
        super(context);
        setPagination();
    }

    public PagedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagination();
    }

    public PagedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPagination();
    }

    public void setPaginationRowsLeft(int itemsLeft) {
        mRowsLeft = itemsLeft;
    }

    /**
     * Example: 45 items give 45 / 20 = 2, and the remainder of 5 raises it to 3. 20 items give 1.
     * 15 items give 0, which keeps paging off because onScroll needs mMaxPage above 0.
     */
    @Override
    public void setAvailableItemsCount(int count) {
        mMaxPage = (count / RequestClient.LIMIT);
        if (count > RequestClient.LIMIT && count % RequestClient.LIMIT != 0) {
            mMaxPage++;
        }
    }

    public void setOnPageRequestListener(OnPageRequestListener onPageRequestListener) {
        mOnPageRequestListener = onPageRequestListener;
    }

    /**
     * The scroll listener never changes this flag itself, so requests pause only while a caller
     * keeps it true.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    // Only the internal pagination listener is accepted once paging is active
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (mMaxPage == 0) {
            super.setOnScrollListener(l);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // A page still loading is saved as not loaded yet; the live counter stays as it is.
        saveState.putInt(KEY_CURRENT_PAGE, mLoading ? mCurrentPage - 1 : mCurrentPage);
        saveState.putInt(KEY_ROWS_LEFT, mRowsLeft);
        saveState.putInt(KEY_MAX_PAGE, mMaxPage);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        // mLoading is not restored and keeps its current value.
        mCurrentPage = savedState.getInt(KEY_CURRENT_PAGE);
        mRowsLeft = savedState.getInt(KEY_ROWS_LEFT);
        mMaxPage = savedState.getInt(KEY_MAX_PAGE);
    }

    private void setPagination() {
        setOnScrollListener(new OnScrollListener() {
            private int mPreviousItemCount;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) {
                    Log.d("TAG", "Empty list");
                } else {
                    if (mMaxPage > 0) {
                        if (!mLoading) {
                            // Rows left is the number of items below the visible range divided by
                            // the column count, rounded down. For example, 40 items with the first
                            // at 20, 12 visible and 3 columns give 8 / 3 = 2 rows. That is under
                            // the default of 5, so page mCurrentPage + 1 is requested.
                            if ((totalItemCount - firstVisibleItem - visibleItemCount) / getNumColumns() < mRowsLeft
                                    && mCurrentPage < mMaxPage) {
                                // Without a listener the page counter does not advance, so the
                                // same page is tried again on later scrolls.
                                if (mOnPageRequestListener != null) {
                                    mOnPageRequestListener.onNextPageRequest(++mCurrentPage);
                                    Log.d("TAG", "Request page: " + mCurrentPage);
                                }
                            } else {
                                Log.d("TAG", "Not request");
                            }
                        }
                    }
                }
            }
        });
    }

}
