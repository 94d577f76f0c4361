/*
 * Retrofit description of the user_timeline call, parsed into a list of Tweet, with count capping
 * the page size.
 */
package core.api;

import com.ixtavia.Tweet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TwitterApi {
    @GET("statuses/user_timeline.json")
    Call<List<Tweet>> getTimeline(@Query("user_id") String userId, @Query("count") int count);

    /**
     * Here max_id asks only for tweets with ids up to it, which is how older pages are fetched.
     */
    @GET("statuses/user_timeline.json")
    Call<List<Tweet>> getTimelineBefore(@Query("user_id") String userId, @Query("count") int count,
            @Query("max_id") String maxId);
}
