/*
 * Answers every mock server request: form posts to /campaigns debit coins by type cost, and all
 * other requests get a timeline.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Stand-ins, for a MockWebServer on loopback, of the Twitter API's user timeline and the campaign backend. */
public class StandIns extends Dispatcher {
    private static final int[] COSTS = {0, 5, 2, 2};

    public final Set<String> sessions = new HashSet<>();
    public final Map<String, Integer> coins = new HashMap<>();
    public final List<HttpUrl> campaigns = new ArrayList<>();
    private final Map<String, TreeMap<Long, String>> timelines = new HashMap<>();

    public void add(String userId, String tweetJson) {
        long id = new Gson().fromJson(tweetJson, JsonObject.class).get("id_str").getAsLong();
        timelines.computeIfAbsent(userId, k -> new TreeMap<>()).put(id, tweetJson);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url.encodedPath().endsWith("/campaigns"))
            return campaign(HttpUrl.get("http://form/?" + request.getBody().readUtf8()));
        // Any other path is treated as the timeline here, whereas the real Twitter API rejects
        // unknown paths.
        if (!sessions.contains(String.valueOf(request.getHeader("Authorization")).replaceFirst("^Bearer ", "")))
            return new MockResponse().setResponseCode(401);
        // user_timeline.json: newest first, at most count, and with max_id up to that id (inclusive).
        NavigableMap<Long, String> tweets = timelines.getOrDefault(url.queryParameter("user_id"), new TreeMap<>())
                .descendingMap();
        String maxId = url.queryParameter("max_id");
        if (maxId != null)
            tweets = tweets.tailMap(Long.parseLong(maxId), true);
        return new MockResponse().setBody(tweets.values().stream().limit(Integer.parseInt(url.queryParameter("count")))
                .collect(Collectors.joining(",", "[", "]")));
    }

    private MockResponse campaign(HttpUrl form) {
        String account = form.queryParameter("account_id");
        int left = coins.getOrDefault(account, 0)
                - Integer.parseInt(form.queryParameter("quantity")) * COSTS[Integer.parseInt(form.queryParameter("type"))];
        if (left < 0)
            return new MockResponse().setResponseCode(402);
        coins.put(account, left);
        campaigns.add(form);
        return new MockResponse().setBody("{\"toast\":\"Campaign created\",\"coin\":\"" + left + "\"}");
    }
}
