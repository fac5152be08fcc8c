// Stand-in for the app's web API, for running the app and tests here: the endpoints' answers,
// computed from the data file (stubs/data.json) and the request. Shapes follow the app's api/
// classes: pages are {"meta": {"total_count", "limit", "offset"}, "objects": [...]}, keys as their
// @SerializedName say, numbers partly as strings as the app's deserializers expect.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final String DONOR_ADVISORY = "Donor Advisory";

    /** Keys of a data record that only the stand-in reads; left out of organization objects. */
    private static final String HISTORY = "history";

    static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class User {
        final JsonObject record;
        final List<JsonObject> charities = new ArrayList<>();

        User(JsonObject record) {
            this.record = record;
            for (JsonElement entry : array(record, "charities")) {
                charities.add(entry.getAsJsonObject());
            }
        }

        String token() {
            return str(record, "token");
        }
    }

    private final JsonObject mFilters;
    private final JsonObject mOrgDefaults;
    private final List<JsonObject> mCharities = new ArrayList<>();
    private final Map<String, JsonObject> mByEin = new LinkedHashMap<>();
    private final List<JsonObject> mLists = new ArrayList<>();
    private final List<JsonObject> mArticles = new ArrayList<>();
    private final String mWatchListId;
    private final List<JsonObject> mWatchArticles = new ArrayList<>();
    private final List<User> mUsers = new ArrayList<>();
    private int mNextMyCharityId = 1;
    private int mDonations;

    private Api(JsonObject root) {
        mFilters = root.has("filters") ? root.getAsJsonObject("filters") : new JsonObject();
        mOrgDefaults = root.has("org_defaults") ? root.getAsJsonObject("org_defaults") : new JsonObject();
        for (JsonElement e : array(root, "charities")) {
            JsonObject charity = e.getAsJsonObject();
            mCharities.add(charity);
            mByEin.put(digits(str(charity, "ein")), charity);
        }
        for (JsonElement e : array(root, "lists")) {
            mLists.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(root, "articles")) {
            mArticles.add(e.getAsJsonObject());
        }
        JsonObject watch = root.has("watch_list") ? root.getAsJsonObject("watch_list") : new JsonObject();
        mWatchListId = str(watch, "id");
        for (JsonElement e : array(watch, "articles")) {
            mWatchArticles.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(root, "users")) {
            User user = new User(e.getAsJsonObject());
            mUsers.add(user);
            for (JsonObject entry : user.charities) {
                mNextMyCharityId = Math.max(mNextMyCharityId, (int) num(entry.get("id"), 0) + 1);
            }
        }
    }

    static Api load(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            return new Api(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    synchronized Reply answer(String method, String path, Map<String, String> q, String body) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        String resource = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        if (parts.length > 2) {
            return error(404, "No such resource: " + path);
        }
        if (isEmpty(q.get("app_id")) || isEmpty(q.get("app_key"))) {
            return error(401, "app_id and app_key are required");
        }
        String expected = "charities".equals(resource) ? (id == null ? "GET POST" : "DELETE")
                : "token".equals(resource) || "donate".equals(resource) ? "POST" : "GET";
        if (!Arrays.asList(expected.split(" ")).contains(method)) {
            return error(405, method + " is not allowed on " + path);
        }
        if (id != null && !"article".equals(resource) && !"charities".equals(resource)) {
            return error(404, "No such resource: " + path);
        }
        switch (resource) {
            case "article":
                return id == null ? topics(q) : article(id);
            case "lists":
                return page(listItems(), q);
            case "lists-orgs":
                return listCharities(q);
            case "search":
                return search(q);
            case "organizations":
                return organizations(q);
            case "revenue-history":
                return revenueHistory(q);
            case "watch-list-articles":
                return watchList(q);
            case "token":
                return token(parse(body));
            case "charities":
                return myCharities(method, id, q, parse(body));
            case "donate":
                return donate(parse(body));
            default:
                return error(404, "No such resource: " + path);
        }
    }

    // ------------------------------------------------------------------------------- articles

    /** GET /article/ : TopicPage; featured=1 keeps the featured topics. */
    private Reply topics(Map<String, String> q) {
        boolean featuredOnly = "1".equals(q.get("featured"));
        List<JsonElement> topics = new ArrayList<>();
        for (JsonObject article : mArticles) {
            boolean featured = article.has("featured") && bool(article.get("featured"));
            if (featuredOnly && !featured) {
                continue;
            }
            JsonObject topic = copy(article);
            topic.addProperty("featured", featured);
            topic.addProperty("listid", (int) num(article.get("listid"), 0));
            putIfAbsent(topic, "resource_uri", ApiServer.CONTEXT + "/article/" + str(article, "pageid") + "/");
            topics.add(topic);
        }
        return page(topics, q);
    }

    /** GET /article/{id}/ : one AboutArticle (title, content). */
    private Reply article(String id) {
        for (JsonObject article : mArticles) {
            if (id.equals(str(article, "pageid"))) {
                JsonObject result = copy(article);
                putIfAbsent(result, "resource_uri", ApiServer.CONTEXT + "/article/" + id + "/");
                return new Reply(200, result);
            }
        }
        return error(404, "No article " + id);
    }

    // ---------------------------------------------------------------------------------- lists

    private List<JsonElement> listItems() {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject list : mLists) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"listid", "listname", "description", "list_type"}) {
                item.addProperty(key, str(list, key));
            }
            item.addProperty("typeid", (int) num(list.get("typeid"), 0));
            item.addProperty("resource_uri", ApiServer.CONTEXT + "/lists/" + str(list, "listid") + "/");
            items.add(item);
        }
        return items;
    }

    /** GET /lists-orgs/?listid= : CharityPage of the list's charities, with rank, value, value_label. */
    private Reply listCharities(Map<String, String> q) {
        String listId = q.get("listid");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject list : mLists) {
            if (!str(list, "listid").equals(listId)) {
                continue;
            }
            int rank = 0;
            for (JsonElement row : array(list, "rows")) {
                JsonObject member = row.isJsonObject() ? row.getAsJsonObject() : new JsonObject();
                JsonObject charity = mByEin.get(digits(row.isJsonObject() ? str(member, "ein") : row.getAsString()));
                rank++;
                if (charity == null) {
                    continue;
                }
                JsonObject view = charityView(charity);
                view.addProperty("rank", rank);
                view.addProperty("value", str(member, "value"));
                view.addProperty("value_label", str(member, "value_label"));
                rows.add(view);
            }
        }
        return page(rows, q);
    }

    // --------------------------------------------------------------------------------- search

    /** GET /search/ : term against names, each filter narrows (see the data file's filters._about). */
    private Reply search(Map<String, String> q) {
        String term = q.containsKey("term") ? q.get("term").trim().toLowerCase(Locale.US) : "";
        String rating = filterValue("rating", q.get("rating"));
        String category = filterValue("category", q.get("category"));
        String scope = filterValue("scope", q.get("scope"));
        JsonElement size = filterEntry("size", q.get("size"));
        String state = q.get("state");
        String zip = digits(q.get("zip"));
        boolean ratedOnly = "1".equals(q.get("rated"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject charity : mCharities) {
            int stars = rating(charity);
            if (!term.isEmpty() && !str(charity, "charity_name").toLowerCase(Locale.US).contains(term)) {
                continue;
            }
            if (ratedOnly && stars < 0) {
                continue;
            }
            if (!isEmpty(rating)) {
                boolean advisory = "donor advisory".equalsIgnoreCase(rating);
                if (advisory ? stars != -2 : stars < 0 || stars != num(new JsonPrimitive(rating), -9)) {
                    continue;
                }
            }
            if (!isEmpty(category) && !category.equalsIgnoreCase(str(charity, "category"))) {
                continue;
            }
            if (!isEmpty(scope) && !scope.equalsIgnoreCase(str(charity, "scope"))) {
                continue;
            }
            if (!isEmpty(state) && !state.equalsIgnoreCase(str(charity, "state"))
                    && !state.equalsIgnoreCase(str(mFilters.getAsJsonObject("states"), str(charity, "state")))) {
                continue;
            }
            if (!zip.isEmpty()) {
                String prefix = zip.substring(0, Math.min(3, zip.length()));
                if (!digits(str(charity, "zip")).startsWith(prefix)) {
                    continue;
                }
            }
            if (size != null) {
                double expenses = num(organizationView(charity).get("total_expenses"), 0);
                if (size.isJsonObject()) {
                    JsonObject bounds = size.getAsJsonObject();
                    if (expenses < num(bounds.get("min"), Double.NEGATIVE_INFINITY)
                            || expenses >= num(bounds.get("max"), Double.POSITIVE_INFINITY)) {
                        continue;
                    }
                }
            }
            found.add(charityView(charity));
        }
        return page(found, q);
    }

    /** A filter value the app sent as a spinner position: the data file's entry at that position, else the value. */
    private String filterValue(String name, String value) {
        JsonElement entry = filterEntry(name, value);
        if (entry == null) {
            return null;
        }
        if (entry.isJsonObject()) {
            return str(entry.getAsJsonObject(), "label");
        }
        return entry.isJsonNull() ? null : entry.getAsString();
    }

    private JsonElement filterEntry(String name, String value) {
        if (isEmpty(value)) {
            return null;
        }
        JsonArray entries = array(mFilters, name);
        if (value.matches("\\d+")) {
            int position = Integer.parseInt(value);
            if (position < entries.size()) {
                JsonElement entry = entries.get(position);
                return entry.isJsonPrimitive() && entry.getAsString().isEmpty() ? null : entry;
            }
        }
        for (JsonElement entry : entries) {
            if (entry.isJsonObject() && value.equalsIgnoreCase(str(entry.getAsJsonObject(), "label"))) {
                return entry;
            }
        }
        return new JsonPrimitive(value);
    }

    // ---------------------------------------------------------------------------- organizations

    /** GET /organizations/?ein= : OrganizationPage with the full organization, or none. */
    private Reply organizations(Map<String, String> q) {
        List<JsonElement> found = new ArrayList<>();
        JsonObject charity = mByEin.get(digits(q.get("ein")));
        if (charity != null) {
            found.add(organizationView(charity));
        }
        return page(found, q);
    }

    /** GET /revenue-history/?ID= (organization id) : RevenueExpensesPage rows by tax year, oldest first. */
    private Reply revenueHistory(Map<String, String> q) {
        String id = q.containsKey("ID") ? q.get("ID") : q.get("id");
        JsonObject charity = null;
        for (JsonObject candidate : mCharities) {
            if (candidate.has("orgid") && !isEmpty(id) && str(candidate, "orgid").equals(id.trim())) {
                charity = candidate;
            }
        }
        if (charity == null && q.containsKey("ein")) {
            charity = mByEin.get(digits(q.get("ein")));
        }
        List<JsonElement> rows = new ArrayList<>();
        if (charity != null) {
            List<JsonArray> years = new ArrayList<>();
            for (JsonElement year : array(charity, HISTORY)) {
                years.add(year.getAsJsonArray());
            }
            years.sort((a, b) -> Double.compare(a.get(0).getAsDouble(), b.get(0).getAsDouble()));
            for (JsonArray year : years) {
                JsonObject row = new JsonObject();
                row.addProperty("ein", str(charity, "ein"));
                row.addProperty("orgid", str(charity, "orgid"));
                row.addProperty("tax_year", year.get(0).getAsInt());
                row.addProperty("primaryrev", year.get(1).getAsString());
                row.addProperty("program_expenses", year.get(2).getAsString());
                rows.add(row);
            }
        }
        return page(rows, q);
    }

    // ------------------------------------------------------------------------------ watch list

    /** GET /watch-list-articles/ : ArticlePage; id= the watch list (177), ein= one charity's articles. */
    private Reply watchList(Map<String, String> q) {
        List<JsonElement> found = new ArrayList<>();
        if (!q.containsKey("id") || q.get("id").equals(mWatchListId)) {
            String ein = q.containsKey("ein") ? digits(q.get("ein")) : null;
            for (JsonObject article : mWatchArticles) {
                if (ein != null && !ein.equals(digits(str(article, "ein")))) {
                    continue;
                }
                JsonObject view = copy(article);
                JsonObject charity = mByEin.get(digits(str(article, "ein")));
                if (charity != null) {
                    view.addProperty("charity_name", str(charity, "charity_name"));
                    view.add("orgid", orNothing(charity.get("orgid")));
                    view.add("org_rating", orNothing(charity.get("overall_rating")));
                } else {
                    view.addProperty("orgid", "");
                    view.addProperty("org_rating", "");
                }
                found.add(view);
            }
        }
        return page(found, q);
    }

    // ------------------------------------------------------------------------ login, My Charities

    /** POST /token/ {email, password} : {"token": ...}; a wrong login answers 200 with an empty token. */
    private Reply token(JsonObject login) {
        for (User user : mUsers) {
            if (str(user.record, "email").equalsIgnoreCase(str(login, "email").trim())
                    && str(user.record, "password").equals(str(login, "password"))) {
                JsonObject token = new JsonObject();
                token.addProperty("token", user.token());
                return new Reply(200, token);
            }
        }
        JsonObject refused = new JsonObject();
        refused.addProperty("token", "");
        refused.addProperty("error_message", "Wrong e-mail or password");
        return new Reply(200, refused);
    }

    /** GET, POST /charities/ and DELETE /charities/{id}/ of the user whose token is in the query. */
    private Reply myCharities(String method, String id, Map<String, String> q, JsonObject body) {
        User user = null;
        for (User candidate : mUsers) {
            if (!isEmpty(q.get("token")) && q.get("token").equals(candidate.token())) {
                user = candidate;
            }
        }
        if (user == null) {
            return error(401, "Please log in");
        }
        if ("POST".equals(method)) {
            JsonObject charity = null;
            String orgId = str(body, "orgid");
            if (num(body.get("orgid"), -1) > 0) {
                for (JsonObject candidate : mCharities) {
                    if (orgId.equals(str(candidate, "orgid"))) {
                        charity = candidate;
                    }
                }
            }
            if (charity == null && !isEmpty(str(body, "org_ein"))) {
                charity = mByEin.get(digits(str(body, "org_ein")));
            }
            if (charity == null) {
                return error(400, "Unknown organization");
            }
            for (JsonObject entry : user.charities) {
                if (digits(str(entry, "ein")).equals(digits(str(charity, "ein")))) {
                    return error(404, "This charity is already in My Charities");
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", mNextMyCharityId++);
            entry.addProperty("ein", str(charity, "ein"));
            entry.addProperty("dateadded", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
            user.charities.add(entry);
            return myCharityPage(user, 201, q);
        }
        if ("DELETE".equals(method)) {
            for (JsonObject entry : user.charities) {
                if (str(entry, "id").equals(id)) {
                    user.charities.remove(entry);
                    return myCharityPage(user, 200, q);
                }
            }
            return error(404, "No charity " + id + " in My Charities");
        }
        return myCharityPage(user, 200, q);
    }

    private Reply myCharityPage(User user, int status, Map<String, String> q) {
        List<JsonElement> objects = new ArrayList<>();
        for (JsonObject entry : user.charities) {
            JsonObject charity = mByEin.get(digits(str(entry, "ein")));
            if (charity == null) {
                continue;
            }
            JsonObject myCharity = new JsonObject();
            myCharity.addProperty("dateadded", str(entry, "dateadded"));
            myCharity.addProperty("mychargroupid", (int) num(user.record.get("mychargroupid"), 1));
            myCharity.addProperty("mychargroupname", "My Charities");
            myCharity.add("org", organizationView(charity));
            myCharity.addProperty("userid", (int) num(user.record.get("userid"), 0));
            myCharity.addProperty("resource_uri", ApiServer.CONTEXT + "/charities/" + str(entry, "id") + "/");
            objects.add(myCharity);
        }
        Reply page = page(objects, q);
        return new Reply(status, page.body);
    }

    // ---------------------------------------------------------------------------------- donate

    /** POST /donate/ {token, amount, first_name, last_name, email} : DonateResult, HTTP 200 either way. */
    private Reply donate(JsonObject donation) {
        JsonObject result = new JsonObject();
        double amount = num(donation.get("amount"), -1);
        String failure = isEmpty(str(donation, "token")) ? "The card was not accepted: no card token"
                : !(amount > 0) ? "Please enter an amount greater than zero"
                : null;
        if (failure == null) {
            result.addProperty("status", "SUCCESS");
            result.addProperty("result", "approved");
            result.addProperty("token", "donation-" + (++mDonations));
            String name = (str(donation, "first_name") + " " + str(donation, "last_name")).trim();
            result.addProperty("description", String.format(Locale.US, "Thank you%s! Your donation of $%.2f was received.",
                    name.isEmpty() ? "" : ", " + name, amount));
        } else {
            result.addProperty("status", "FAILED");
            result.addProperty("result", "declined");
            result.addProperty("description", failure);
        }
        return new Reply(200, result);
    }

    // ----------------------------------------------------------------------------------- views

    /** A list/search row (api/Charity): the primitives the app unboxes are always present. */
    private JsonObject charityView(JsonObject charity) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"charity_name", "ein", "category", "cause", "city", "state", "zip",
                "tag_line", "charity_url"}) {
            view.addProperty(key, str(charity, key));
        }
        view.add("orgid", orNothing(charity.get("orgid")));
        view.add("overallrtg", orNothing(charity.get("overall_rating")));
        view.add("overallscore", orNothing(charity.get("overall_score")));
        view.addProperty("rank", "");
        boolean articles = false;
        for (JsonObject article : mWatchArticles) {
            articles |= digits(str(article, "ein")).equals(digits(str(charity, "ein")));
        }
        view.addProperty("has_articles", articles);
        return view;
    }

    /** The full organization (api/Organization): the record over the data file's org_defaults. */
    private JsonObject organizationView(JsonObject charity) {
        JsonObject view = copy(mOrgDefaults);
        for (Map.Entry<String, JsonElement> entry : charity.entrySet()) {
            if (!HISTORY.equals(entry.getKey())) {
                view.add(entry.getKey(), entry.getValue());
            }
        }
        for (String key : new String[] {"orgid", "overall_rating", "overall_score", "financial_score",
                "accountability_score"}) {
            view.add(key, orNothing(charity.get(key)));
        }
        if (rating(charity) == -2) {
            putIfAbsent(view, "donor_advisory", DONOR_ADVISORY);
            putIfAbsent(view, "donoradvisorytext", "<p>" + DONOR_ADVISORY + "</p>");
        }
        return view;
    }

    /** Star rating 0..4; -2 for a donor advisory; -1 for unrated (as the app's IntegerDeserializer reads it). */
    private static int rating(JsonObject charity) {
        JsonElement value = charity.get("overall_rating");
        if (value != null && value.isJsonPrimitive() && DONOR_ADVISORY.equalsIgnoreCase(value.getAsString())) {
            return -2;
        }
        return (int) num(value, -1);
    }

    /** A page: meta.total_count of all rows, objects limited by limit (none or 0: all) from offset. */
    private static Reply page(List<JsonElement> rows, Map<String, String> q) {
        int offset = (int) Math.max(0, num(q.containsKey("offset") ? new JsonPrimitive(q.get("offset")) : null, 0));
        int limit = (int) num(q.containsKey("limit") ? new JsonPrimitive(q.get("limit")) : null, 0);
        int end = limit > 0 ? (int) Math.min(rows.size(), (long) offset + limit) : rows.size();
        JsonArray objects = new JsonArray();
        for (int i = offset; i < end; i++) {
            objects.add(rows.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", rows.size());
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        return new Reply(200, page);
    }

    static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error_message", message);
        return new Reply(status, body);
    }

    // --------------------------------------------------------------------------------- helpers

    private static JsonObject parse(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject copy(JsonObject source) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    private static void putIfAbsent(JsonObject object, String key, String value) {
        if (isEmpty(str(object, key))) {
            object.addProperty(key, value);
        }
    }

    /** The value, or "" for a missing one: the API's "no value", read as -1 by the app's number deserializers. */
    private static JsonElement orNothing(JsonElement value) {
        return value == null || value.isJsonNull() ? new JsonPrimitive("") : value;
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static double num(JsonElement value, double fallback) {
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean bool(JsonElement value) {
        String text = value.isJsonPrimitive() ? value.getAsString() : "";
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
