/*
 * Hosts a single content fragment that depends on the intent. The title extra, if present, becomes
 * the activity title. On first creation createScreen switches on the intent action to build the
 * fragment and adds it to R.id.content. Charity screens go through createCharityDetails, which
 * chooses between the full and the unrated details page. The up arrow finishes the activity.
 */
package com.lanriria.charitynavigator;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Article;
import com.lanriria.charitynavigator.api.ArticleGroup;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.ListItem;
import com.lanriria.charitynavigator.api.Topic;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment.BannerType;
import com.lanriria.charitynavigator.charity.InformationDialog;
import com.lanriria.charitynavigator.charity.UnratedCharityDetailsFragment;
import com.lanriria.charitynavigator.dashboard.HotTopicDetailsFragment;
import com.lanriria.charitynavigator.lists.DonorAdvisoryDetails;
import com.lanriria.charitynavigator.lists.TopTenListFragment;
import com.lanriria.charitynavigator.lists.WatchListDetails;
import com.lanriria.charitynavigator.search.SearchFragment;

/**
 * Shows one screen, chosen by the intent's action, with the intent's "details_data" and "title".
 */
public class DetailsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // When there is no title extra, the activity keeps its default title.
        if (intent.hasExtra("title")) {
            setTitle(intent.getStringExtra("title"));
        }
        // On recreation the fragment manager brings the screen back itself.
        if (savedInstanceState == null) {
            // Only the search screen is added with a tag, SearchFragment.TAG, which lets the
            // fragment manager find it later by that tag.
            String tag = Intent.ACTION_SEARCH.equals(intent.getAction()) ? SearchFragment.TAG : null;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, createScreen(intent), tag)
                    .commit();
        }
    }

    private Fragment createScreen(Intent intent) {
        String title = intent.getStringExtra("title");
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException. Each case reads details_data with the type that its sender put in.
        switch (intent.getAction()) {
            case "ACTION_ABOUT_CONTENT":
                return InformationDialog.newInstanceWithContent(intent.getStringExtra("details_data"));
            case "ACTION_WEB_VIEW":
                return InformationDialog.newInstance(intent.getStringExtra("details_data"));
            case "ACTION_HOT_TOPIC":
                return HotTopicDetailsFragment.newInstance((Topic) intent.getParcelableExtra("details_data"));
            case "ACTION_CHARITIES_LIST":
                return TopTenListFragment.newInstance((ListItem) intent.getParcelableExtra("details_data"));
            case "ACTION_DONOR_ADVISORY_DETAILS":
                return DonorAdvisoryDetails.newInstance((Charity) intent.getParcelableExtra("details_data"));
            case "ACTION_ARTICLES":
                // openCharityDetails in BaseFragment sends an EIN for this action, whereas other
                // senders put an ArticleGroup in details_data.
                if (intent.hasExtra("ein")) {
                    return WatchListDetails.newInstance(title, intent.getStringExtra("ein"));
                }
                return WatchListDetails.newInstance(title, (ArticleGroup) intent.getParcelableExtra("details_data"));
            case "ACTION_DONOR_ADVISORY_CHARITY_DETAILS":
                return createCharityDetails((Charity) intent.getParcelableExtra("details_data"),
                        BannerType.DONOR_ADVISORY);
            case "ACTION_WATCH_LIST_CHARITY_DETAILS":
                // The watch-list entry arrives as an Article and is turned into a Charity before
                // the same rated/unrated choice is made.
                return createCharityDetails(((Article) intent.getParcelableExtra("details_data")).toCharity(),
                        BannerType.WATCH_LIST);
            case Intent.ACTION_SEARCH:
                return SearchFragment.newInstance(intent.getStringExtra(SearchManager.QUERY));
            // Any action not listed above ends up here and must carry a Charity. Its own
            // donor-advisory flag decides whether the banner is shown.
            default: // ACTION_CHARITY_DETAILS
                Charity charity = intent.getParcelableExtra("details_data");
                return createCharityDetails(charity,
                        charity.isDonorAdvisory() ? BannerType.DONOR_ADVISORY : BannerType.NONE);
        }
    }

    /**
     * Rated charities and donor advisories get the full details with their tabs, unrated ones
     * (rating -1) the short page.
     */
    private Fragment createCharityDetails(Charity charity, BannerType bannerType) {
        // Examples: rating -1 and not a donor advisory gives the unrated page, built from the EIN
        // alone; rating -1 with a donor advisory, or any rating other than -1, gives the full
        // page, which also takes the organization id as a string.
        if (charity.getOverallRating() == -1 && !charity.isDonorAdvisory()) {
            return UnratedCharityDetailsFragment.newInstance(charity.getEin(), bannerType);
        }
        return CharityDetailsFragment.newInstance(charity.getEin(),
                String.valueOf(charity.getOrganizationId()), bannerType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
