package core.api;

import com.ixtavia.App;

import okhttp3.OkHttpClient;

/** The Twitter REST API v1.1, or what the setting twitter.url names. */
public class TwitterClient {
    private static TwitterClient instance;

    public final TwitterApi api;

    /**
     * The pref is read on every request, not when the client is built, so a session saved later is
     * still sent.
     */
    private TwitterClient() {
        // Each request carries the session (pref "j").
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request()
                .newBuilder().header("Authorization", "Bearer " + App.instance.getPref("j")).build())).build();
        // twitter.url is read once, by the first getInstance, and must end in "/".
        api = ApiClient.retrofit(System.getProperty("twitter.url", "https://api.twitter.com/1.1/"), client)
                .create(TwitterApi.class);
    }

    public static synchronized TwitterClient getInstance() {
        if (instance == null)
            instance = new TwitterClient();
        return instance;
    }
}
