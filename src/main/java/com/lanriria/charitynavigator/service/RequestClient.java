/*
 * Declares the synchronous REST calls to the charity API for Retrofit 1, along with the shared
 * constants callers use to build them. Each method's annotation gives the HTTP verb and a path
 * that starts with a slash. Every call takes its query string from a map whose keys are the
 * PARAMETER_ constants. Several methods share a path and differ only in the options their callers
 * pass. The paged list and grid views also read LIMIT to turn a total item count into a page
 * count.
 */
package com.lanriria.charitynavigator.service;

import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.ArticlePage;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.Donate;
import com.lanriria.charitynavigator.api.DonateResult;
import com.lanriria.charitynavigator.api.ListsPage;
import com.lanriria.charitynavigator.api.LoginParameters;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.MyCharityPage;
import com.lanriria.charitynavigator.api.OrganizationPage;
import com.lanriria.charitynavigator.api.RevenueExpensesPage;
import com.lanriria.charitynavigator.api.Token;
import com.lanriria.charitynavigator.api.TopicPage;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface RequestClient {

    /**
     * This is the page size. The paged views divide an item total by it, so 45 items give 2 full
     * pages plus 1 partial page, 3 in all, while 15 items give 0 pages, which leaves paging off.
     */
    int LIMIT = 20;

    /**
     * Has no trailing slash, while every method path below starts with one.
     */
    String API_ENDPOINT = "https://api.charitynavigator.org/api/v1";

    String API_KEY = "YOUR_APP_KEY";

    String API_APP_ID = "YOUR_APP_ID";

    String DONOR_ADVISORY = "donor advisory";

    String ENABLED = "1";

    String ID_WATCH_LIST = "177";

    String ID_RECENTLY = "178";

    /**
     * Keys for the query maps passed to every method; the values are always strings because each
     * map is typed Map<String, String>.
     */
    String PARAMETER_API_KEY = "app_key";

    String PARAMETER_APP_ID = "app_id";

    String PARAMETER_FORMAT = "format";

    String PARAMETER_ZIP = "zip";

    String PARAMETER_ID = "id";

    String PARAMETER_FEATURED = "featured";

    String PARAMETER_CATEGORY = "category";

    String PARAMETER_STATE = "state";

    String PARAMETER_LIMIT = "limit";

    String PARAMETER_OFFSET = "offset";

    String PARAMETER_TERM = "term";

    String PARAMETER_RATED = "rated";

    String PARAMETER_RATING = "rating";

    String PARAMETER_EIN = "ein";

    String PARAMETER_SIZE = "size";

    String PARAMETER_LIST_ID = "listid";

    String PARAMETER_TOKEN = "token";

    String PARAMETER_SCOPE = "scope";

    /**
     * Uses the same path as getTopTenCharityList; the two differ only in the options map, so which
     * list comes back depends on what the caller puts there.
     */
    @GET("/lists-orgs/")
    CharityPage getRecentlyCharities(@QueryMap Map<String, String> options);

    @GET("/watch-list-articles/")
    ArticlePage getArticles(@QueryMap Map<String, String> options);

    /**
     * This call, and the other calls with a number in an /article/ path, fetch that fixed article;
     * their options only fill the query string.
     */
    @GET("/article/1701/")
    AboutArticle getWatchListAbout(@QueryMap Map<String, String> options);

    @GET("/organizations/")
    OrganizationPage getOrganizations(@QueryMap Map<String, String> options);

    @GET("/article/1824/")
    AboutArticle getThanksForDonate(@QueryMap Map<String, String> options);

    @GET("/article/1092/")
    AboutArticle getDonorAbout(@QueryMap Map<String, String> options);

    @GET("/search/")
    CharityPage getDonorAdvisories(@QueryMap Map<String, String> options);

    @GET("/article/")
    TopicPage getHotCharities(@QueryMap Map<String, String> options);

    @GET("/lists-orgs/")
    CharityPage getTopTenCharityList(@QueryMap Map<String, String> options);

    @GET("/lists/")
    ListsPage getLists(@QueryMap Map<String, String> options);

    @GET("/article/1722/")
    AboutArticle getPrivacyPolicy(@QueryMap Map<String, String> options);

    @GET("/article/37/")
    AboutArticle getTermsAndConditions(@QueryMap Map<String, String> options);

    @GET("/article/1653/")
    AboutArticle getAboutUs(@QueryMap Map<String, String> options);

    @GET("/revenue-history/")
    RevenueExpensesPage getRevenueHistory(@QueryMap Map<String, String> options);

    @GET("/watch-list-articles/")
    ArticlePage getWatchList(@QueryMap Map<String, String> options);

    @GET("/search/")
    CharityPage searchCharities(@QueryMap Map<String, String> options);

    /**
     * The login parameters go in the request body through the adapter's converter, while the
     * options still go in the query string.
     */
    @POST("/token/")
    Token authorize(@Body LoginParameters loginParameters, @QueryMap Map<String, String> options);

    @GET("/charities/")
    MyCharityPage getMyCharities(@QueryMap Map<String, String> options);

    @POST("/charities/")
    MyCharityPage addCharity(@Body MyCharityBody body, @QueryMap Map<String, String> options);

    @POST("/donate/")
    DonateResult donate(@Body Donate donate, @QueryMap Map<String, String> options);

    /**
     * The deleteId is put into the {delete_id} segment of the path. A delete id kept under a
     * charity's EIN is read by PreferenceUtils.getCharityDeleteId.
     */
    @DELETE("/charities/{delete_id}/")
    MyCharityPage deleteCharity(@Path("delete_id") String deleteId, @QueryMap Map<String, String> options);

}
