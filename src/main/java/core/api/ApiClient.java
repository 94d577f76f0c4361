/*
 * Holds one lazily built Retrofit service for the campaign backend: createCampaign sends a
 * form-encoded POST, and Gson turns the JSON reply into Data. The base URL comes from the system
 * property campaign.url when the singleton is first made, so the property must be set before then.
 * The static retrofit helper is reused by TwitterClient with its own OkHttpClient.
 */
package core.api;

import android.os.Handler;
import android.os.Looper;

import com.ixtavia.Data;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The app's campaign backend, at the setting campaign.url. */
public class ApiClient {
    private static ApiClient instance;

    public final Service service = retrofit(System.getProperty("campaign.url", "http://localhost:8080/"),
            new OkHttpClient()).create(Service.class);

    public interface Service {
        @FormUrlEncoded
        @POST("campaigns")
        Call<Data> createCampaign(@Field("user_id") String userId, @Field("account_id") String accountId,
                @Field("target_id") String targetId, @Field("retweet_id") String retweetId,
                @Field("type") int actionType, @Field("quantity") int quantity, @Field("media") String mediaUrl,
                @Field("text") String text, @Field("version") int version);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    // Callbacks on the main thread, as Retrofit does on a device.
    static Retrofit retrofit(String baseUrl, OkHttpClient client) {
        // Retrofit rejects a base URL whose path does not end in a slash; with the slash,
        // "campaigns" resolves under the base path.
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
    }
}
