/*
 * Shows a paged timeline of tweets for the stored user and lets the user spend coins to create a
 * campaign of action type 1, 2 or 3, either on the profile itself or on a chosen tweet. onCreate
 * reads settings from App prefs, builds the list and requests the first page, and reaching the
 * bottom of the list requests the next page through loadTimeline and timelineCallback, with maxId
 * as the paging cursor. Choosing an action fills the shared fields targetId, retweetId, mediaUrl
 * and tweetText, and showQuantityDialog then sets quantity and coinMultiplier. Submit calls
 * submitCampaign, which sends those fields, and campaignCallback updates the coin count and the
 * result intent. A response code found in sessionErrorCodes clears the session and leads to
 * LoginActivity.
 */
package com.ixtavia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.api.ApiClient;
import core.api.TweetAdapter;
import core.api.TwitterApi;
import core.api.TwitterClient;
import com.squareup.picasso.Picasso;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

public class CreateActivity extends AppCompatActivity {

    /**
     * Passed to setResult in onCreate; campaignCallback later puts the "new" extra on it.
     */
    public Intent resultIntent = new Intent();

    /**
     * Paging cursor: null means no page has been requested yet, empty means stop paging (last page
     * reached or a failure), and any other value is the id of the last tweet loaded.
     */
    public String maxId;
    /**
     * Per-unit coin cost of the action in the open dialog, copied from coinCosts by
     * showQuantityDialog.
     */
    public int coinMultiplier = 10;

    public App app;

    public List<Tweet> tweets;
    public TweetAdapter adapter;

    /**
     * Quantity chosen in the dialog, read by submitCampaign; it starts at 10 each time the dialog
     * opens.
     */
    public int quantity;

    public int pageSize = 21;

    public String userId, accountId, targetId, retweetId;
    public String mediaUrl, tweetText, campaignUsername;

    // coin cost per unit for each action type, index 0 unused
    public int[] coinCosts = {0, 5, 2, 2};

    // response codes that mean the session has expired
    public String sessionErrorCodes;

    @Override
    public void onPause() {
        super.onPause();
        App.isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.isForeground = true;
    }

    /**
     * Guards loadTimeline so only one page request is in flight at a time.
     */
    public boolean isLoading = false;

    public final void loadTimeline(){
        // Any request in flight, a closing activity or an empty pref "j" stops the load before
        // anything is sent.
        if(isLoading || isFinishing() || app.getPref("j").isEmpty())
            return;
        isLoading = true;
        Log.v("timeline", "x" + maxId);
        TwitterApi api = TwitterClient.getInstance().api;
        Call<List<Tweet>> call;
        // The first page has no cursor; later pages ask for tweets before maxId, with pageSize 21
        // each time.
        if (maxId == null) {
            call = api.getTimeline(userId, pageSize);
        } else {
            // An empty cursor means paging has ended, so no request is sent.
            if(maxId.isEmpty())
                return;
            findViewById(R.id.loading_bottom).setVisibility(View.VISIBLE);
            call = api.getTimelineBefore(userId, pageSize, maxId);
        }
        call.enqueue(timelineCallback);
    }

    public Callback<List<Tweet>> timelineCallback = new Callback<List<Tweet>>(){
        @Override
        public void onFailure(Call<List<Tweet>> call, Throwable t) {
            t.printStackTrace();
            // Clearing the cursor stops further page loads from scrolling after a failure.
            maxId = "";
            isLoading = false;
            App.toast("An error occurred, please try again later");

            if(findViewById(R.id.loading) != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loading_bottom).setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(Call<List<Tweet>> call, Response<List<Tweet>> res) {
            if(findViewById(R.id.loading) != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loading_bottom).setVisibility(View.GONE);
            }

            // The code is matched as a substring of the pref text, so for example 401 matches
            // whenever "401" appears anywhere in it.
            if(sessionErrorCodes.contains(String.valueOf(res.code()))){
                App.instance.clearSession();
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateActivity.this);
                    builder.setTitle(getString(R.string.title_session_expired));
                    builder.setMessage(getString(R.string.text_logged));
                    // The dialog cannot be cancelled, so the only way out is the OK button that
                    // opens LoginActivity.
                    builder.setPositiveButton("OK", CreateActivity.this::openLoginActivity);
                    builder.setCancelable(false);
                    builder.show();
                }
                return;
            }

            isLoading = false;

            List<Tweet> tweetList = res.body();
            if (tweetList != null) {
                // The server can return the cursor tweet itself as the first item. If the last
                // page ended at id X and the next page starts with X, that tweet is dropped, so 21
                // results add 20 new tweets.
                if(maxId != null && !maxId.isEmpty() && tweetList.size() > 0) {
                    Tweet first = tweetList.get(0);
                    if (maxId.equals(first.getIdStr()))
                        tweetList.remove(0);
                }

                tweets.addAll(tweetList);
                Log.v("max_id1", maxId+" "+tweetList.size());
                // The last tweet's id becomes the cursor for the next page; an empty page sets the
                // cursor to empty and ends paging.
                if (tweetList.size() > 0) {
                    Tweet last = tweetList.get(tweetList.size() - 1);
                    maxId = last.getIdStr();
                    adapter.notifyDataSetChanged();
                    Log.v("max_id2", "a "+maxId);
                } else
                    maxId = "";
            } else {
                adapter.notifyDataSetChanged();
                maxId = "";
                Log.v("max_id", "a"+maxId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener((View v) -> finish());

        ((TextView) findViewById(R.id.tv_username)).setText(getTitle());
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        tweets = new ArrayList<>();

        app = App.instance;
        ((TextView) findViewById(R.id.tv_coins)).setText(app.getPref("a"));
        // Sets a fresh result intent, so the caller gets RESULT_OK even if no campaign is created.
        setResult(RESULT_OK, resultIntent = new Intent());

        sessionErrorCodes = app.getPref("o");
        userId = app.getPref("c");
        accountId = app.getPref("i");
        String costPref = app.getPref("n");
        // Pref "n" must hold only digits and spaces and split on single spaces into exactly four
        // numbers, for example "0 5 2 2"; otherwise the default costs are kept.
        if(costPref.matches("^[0-9 ]+$")) {
            String[] costs = costPref.split(" ");
            if(costs.length == 4){
                for (int i = 0; i < costs.length; i++){
                    // Index i matches actionType, so costs[1]..costs[3] set the per-unit cost of actions
                    // 1..3 and costs[0] is never read.
                    coinCosts[i] = Integer.parseInt(costs[i]);
                }
            }
        }

        // The campaign header and follow button are shown only when pref "e" is set.
        if (!isFinishing() && !app.getPref("e").isEmpty()) {
            campaignUsername = app.getPref("e");
            String campaignName = app.getPref("g");

            ((TextView) findViewById(R.id.tv_campaign_username)).setText(campaignUsername);
            ((TextView) findViewById(R.id.tv_campaign_name)).setText(campaignName);

            String profileImage = app.getPref("f");
            if (!profileImage.isEmpty()) {
                ImageView img = findViewById(R.id.img_profile);
                Picasso.get().load(profileImage).into(img, null);
            }
            findViewById(R.id.btn_campaign_follow).setVisibility(View.VISIBLE);
        }

        // The adapter is created after this call; the first page arrives later through the
        // callback, which adds to the same tweets list the adapter is given.
        loadTimeline();
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);

        adapter = new TweetAdapter(tweets);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), layoutManager.getOrientation()));

        // The follow action targets the stored user and uses pref "f" with "_normal" removed as
        // its image and pref "e" as its text.
        findViewById(R.id.btn_campaign_follow).setOnClickListener((View v) -> {
            targetId = userId;
            retweetId = "";
            mediaUrl = app.getPref("f");
            mediaUrl = mediaUrl.replace("_normal", "");//bigger image
            tweetText = app.getPref("e");
            showQuantityDialog(1);
        });

        // actionType is 1, 2 or 3, which is the range both actionIcons and coinCosts are indexed
        // by.
        adapter.actionListener = (int actionType, int pos) -> {//position from 0
            Tweet tweet = tweets.get(pos);
            targetId = tweet.getIdStr();
            tweetText = tweet.getText();
            mediaUrl = retweetId = "";

            // Takes the first media item of the tweet. The check below is a separate if, not
            // else-if, so a retweet's own media replaces it when present.
            if (tweet.getExtendedEntities() != null) {
                mediaUrl = tweet.getExtendedEntities().getMedia().get(0).getMediaUrlHttps();
            } if (tweet.getRetweetedStatus() != null) {
                retweetId = tweet.getRetweetedStatus().getIdStr();
                if (tweet.getRetweetedStatus().getExtendedEntities() != null)
                    mediaUrl = tweet.getRetweetedStatus().getExtendedEntities().getMedia().get(0).getMediaUrlHttps();
            }
            showQuantityDialog(actionType);
        };

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) being false means the list cannot scroll further down.
                // The cursor check skips the first load and ended paging.
                if (!recyclerView.canScrollVertically(1) && maxId != null && !maxId.isEmpty()) {//at bottom
                    loadTimeline();
                }
            }
        });
    }

    public void openLoginActivity(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes this activity and the rest of the task, so back does
        // not return here after login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public Callback<Data> campaignCallback = new Callback<Data>(){
        @Override
        public void onResponse(Call<Data> call, Response<Data> res) {
            if(findViewById(R.id.loading) != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            Log.v("create", "ok "+res.code());
            // Only a 200 response with a body counts as success; anything else falls through to
            // the error toast.
            if(res.code() == 200){
                Data data = res.body();

                if (data != null) {
                    // A toast in the response marks a created campaign, so the "new" extra is set
                    // for the caller.
                    if (data.getToast() != null) {
                        App.toast(data.getToast());
                        resultIntent.putExtra("new", 1);
                    }
                    // The new coin balance is saved to pref "a" and then shown in tv_coins.
                    if (data.getCoin() != null) {
                        app.setPref("a", data.getCoin());
                        ((TextView) findViewById(R.id.tv_coins)).setText(app.getPref("a"));
                    }
                    return;
                }
            }
            App.toast("An error occurred, please try again later");
        }

        @Override
        public void onFailure(Call<Data> call, Throwable t) {
            if(findViewById(R.id.loading) != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            App.toast("An error occurred, please try again later");
        }
    };

    public final void submitCampaign(int actionType){
        if(isFinishing())
            return;
        Log.v("quantity", "" + quantity);

        // Rejects any quantity below the picker's minimum of 10.
        if(quantity < 10){
            App.toast("Quantity must at least 10");
            return;
        }
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        ApiClient.getInstance().service.createCampaign(userId, accountId, targetId, retweetId, actionType, quantity, mediaUrl, tweetText, 12)
                .enqueue(campaignCallback);
    }

    public int[] actionIcons = {R.drawable.ic_action_follow, R.drawable.ic_action_retweet, R.drawable.ic_action_like};

    public final void showQuantityDialog(int actionType) {
        if(isFinishing())
            return;
        // The icon index is actionType minus 1 because actionIcons has no unused first entry,
        // unlike coinCosts.
        final int iconValue = actionIcons[actionType-1];
        coinMultiplier = coinCosts[actionType];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_quantity, null);
        builder.setView(view);

        // The lambda captures actionType, so Submit sends the action this dialog was opened for,
        // together with the current quantity.
        builder.setPositiveButton("Submit", (dialogInterface, which) -> submitCampaign(actionType));

        Dialog dialog = builder.create();

        ImageView img_campaign_type = view.findViewById(R.id.img_campaign_type);
        img_campaign_type.setImageResource(iconValue);

        NumberPicker numberPicker1 = view.findViewById(R.id.numberPicker1);

        // The picker allows 10 to 1000. With the default cost of 5 for action type 1, the label
        // starts at 10 × 5 = 50 coins.
        final int minValue = 10;
        quantity = minValue;

        numberPicker1.setMinValue(minValue);
        numberPicker1.setMaxValue(1000);
        numberPicker1.setValue(quantity);
        // Wrapping lets the wheel move from 1000 back to 10.
        numberPicker1.setWrapSelectorWheel(true);

        TextView tv_campaign_coin = view.findViewById(R.id.tv_campaign_coin);
        tv_campaign_coin.setText(String.valueOf(quantity * coinMultiplier));

        numberPicker1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // quantity is shared with submitCampaign, so the value picked last is the one that is
            // submitted.
            quantity = newVal;
            tv_campaign_coin.setText(String.valueOf(quantity * coinMultiplier));
        });
        dialog.show();
    }
}
