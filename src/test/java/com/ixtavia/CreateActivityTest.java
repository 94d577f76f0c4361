/*
 * Robolectric tests of CreateActivity against one MockWebServer, which serves both the Twitter
 * timeline and the campaign backend through the StandIns dispatcher. Before each test, user 42
 * gets 30 tweets, session s1 is valid and account 7 holds 500 coins, with prefs to match. start
 * launches the activity and waits until the loading view hides; order checks and confirms the
 * campaign dialog, then waits again. Network callbacks are posted to the main looper, so await
 * alternates short sleeps with idling that looper.
 */
package com.ixtavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    static final MockWebServer http = new MockWebServer();
    static final String ERROR = "An error occurred, please try again later";
    /**
     * JUnit makes a new instance per test, so sessions, coins, timelines and recorded campaigns
     * start empty each time.
     */
    final StandIns servers = new StandIns();
    final App app = App.instance;
    CreateActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        http.start();
        // These are set before any client singleton is built, because each client reads its
        // property only when it is first created.
        System.setProperty("twitter.url", http.url("/1.1/").toString());
        System.setProperty("campaign.url", http.url("/").toString());
    }

    @Before
    public void signIn() {
        // The dispatcher is reset each time because one test swaps in a failing one.
        http.setDispatcher(servers);
        for (int id = 1; id <= 30; id++)
            servers.add("42", "{\"id_str\":\"" + id + "\",\"text\":\"t" + id + "\"}");
        servers.sessions.add("s1");
        servers.coins.put("7", 500);
        // The prefs are key and value pairs: balance a is 500, c 42 goes out as user_id, i 7 as
        // account_id, j s1 as the Bearer session, and f supplies the follow campaign's media.
        String[] prefs = {"a", "500", "c", "42", "i", "7", "j", "s1", "f", "http://localhost:1/p_normal.png"};
        for (int i = 0; i < prefs.length; i += 2)
            app.setPref(prefs[i], prefs[i + 1]);
    }

    void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.ixtavia");
        activity = Robolectric.buildActivity(CreateActivity.class, launcher).setup().get();
        await(() -> find(R.id.loading).getVisibility() == View.GONE);
    }

    static void await(BooleanSupplier done) {
        // Waits at most 500 rounds of 20 ms, about 10 seconds, and the assert after the loop fails
        // the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    View find(int id) {
        View view = activity.findViewById(id);
        // Falls back to the latest dialog, where the campaign views live.
        return view != null ? view : dialog().findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    static void clickOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void order(int icon, int quantity, String cost) {
        assertEquals(icon, shadowOf(((ImageView) find(R.id.img_campaign_type)).getDrawable()).getCreatedFromResId());
        NumberPicker picker = (NumberPicker) find(R.id.numberPicker1);
        // Fires the listener directly, from old value 10 to the new quantity, so the cost text is
        // recalculated; for example, 20 follows at 5 coins each show 100.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, quantity);
        assertEquals(cost, text(R.id.tv_campaign_coin));
        clickOk();
        await(() -> find(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void unitCostsComeFromPrefNOnlyAsFourNumbers() {
        app.setPref("e", "ana");
        // Pref n with four numbers sets the follow cost from its second number, so with the picker
        // at 10 the cost is 10 × 7 = 70. Three numbers, or a non-number, fall back to 5 each,
        // giving 10 × 5 = 50.
        for (String[] c : new String[][] {{"0 7 3 3", "70"}, {"7 3 3", "50"}, {"0 7 x 3", "50"}}) {
            app.setPref("n", c[0]);
            start();
            find(R.id.btn_campaign_follow).performClick();
            assertEquals(c[0], c[1], text(R.id.tv_campaign_coin));
        }
    }

    @Test
    public void listsFirstPageNewestFirstThenPagesBeforeLastIdUntilAnEmptyPage() {
        start();
        RecyclerView list = (RecyclerView) find(R.id.recycler_view);
        // The first page holds 21 tweets, newest first, so row 0 shows t30.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("t30", text(R.id.tv_text));
        list.scrollToPosition(20);
        await(() -> activity.tweets.size() == 30);
        // Ids 10 then 9 at the page seam show that the older page continues without repeating an
        // id.
        assertEquals("10 9", activity.tweets.get(20).getIdStr() + " " + activity.tweets.get(21).getIdStr());
        list.scrollToPosition(29);
        // An empty page sets maxId to "", which ends paging.
        await(() -> "".equals(activity.maxId));
    }

    @Test
    public void failureShowsErrorAndEndsPaging() {
        QueueDispatcher down = new QueueDispatcher();
        // Every request is cut off after it is read, so each call fails.
        down.setFailFast(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        http.setDispatcher(down);
        start();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        // A failure ends paging just as an empty page does.
        assertEquals("", activity.maxId);
    }

    @Test
    public void expiredSessionIsClearedAndOkOpensLogin() {
        app.setPref("o", "401");
        // The value old is not in servers.sessions, so the timeline request gets 401.
        app.setPref("j", "old");
        start();
        assertEquals("", app.getPref("j"));
        assertEquals("Session expired", text(androidx.appcompat.R.id.alertTitle));
        clickOk();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // These flags make the login screen replace the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags());
    }

    @Test
    public void followCampaignChargesTheBalanceAndBackClosesWithResultOk() {
        app.setPref("e", "ana");
        app.setPref("g", "Ana Lee");
        start();
        assertEquals("Create campaign 500 ana Ana Lee", text(R.id.tv_username) + " " + text(R.id.tv_coins) + " "
                + text(R.id.tv_campaign_username) + " " + text(R.id.tv_campaign_name));
        assertEquals(View.VISIBLE, find(R.id.btn_campaign_follow).getVisibility());
        find(R.id.btn_campaign_follow).performClick();
        order(R.drawable.ic_action_follow, 20, "100");
        // For a follow, target_id is the user id and retweet_id is empty. The media is pref f with
        // _normal dropped.
        assertEquals("user_id=42&account_id=7&target_id=42&retweet_id=&type=1&quantity=20"
                + "&media=http://localhost:1/p.png&text=ana&version=12", servers.campaigns.get(0).query());
        assertEquals("Campaign created", ShadowToast.getTextOfLatestToast());
        // The reply's 500 − 20 × 5 = 400 is written to pref a and to the header.
        assertEquals("400 400", app.getPref("a") + " " + text(R.id.tv_coins));
        find(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries new = 1 after a campaign was created.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("new", 0));
    }

    @Test
    public void rowCampaignTakesTheRetweetedStatus() {
        // Tweet 31 is the newest entry, a retweet of 5 with media m5, so it fills the first row.
        servers.add("42", "{\"id_str\":\"31\",\"text\":\"RT\",\"retweeted_status\":{\"id_str\":\"5\","
                + "\"extended_entities\":{\"media\":[{\"media_url_https\":\"m5\"}]}}}");
        start();
        assertEquals(View.GONE, find(R.id.btn_campaign_follow).getVisibility());
        find(R.id.btn_like).performClick();
        order(R.drawable.ic_action_like, 10, "20");
        // The like takes target_id 31 and text RT from the outer tweet, and retweet_id 5 and media
        // m5 from the retweeted one; it costs 10 × 2 = 20 coins.
        assertEquals("user_id=42&account_id=7&target_id=31&retweet_id=5&type=3&quantity=10"
                + "&media=m5&text=RT&version=12", servers.campaigns.get(0).query());
    }

    @Test
    public void refusesShortCoinsAndQuantitiesUnderTen() {
        // Ten follows cost 50, which is more than 40, so StandIns answers 402; the activity then
        // shows ERROR and the header keeps 500.
        servers.coins.put("7", 40);
        app.setPref("e", "ana");
        start();
        find(R.id.btn_campaign_follow).performClick();
        order(R.drawable.ic_action_follow, 10, "50");
        assertEquals(ERROR + " 500", ShadowToast.getTextOfLatestToast() + " " + text(R.id.tv_coins));
        int requests = http.getRequestCount();
        find(R.id.btn_campaign_follow).performClick();
        order(R.drawable.ic_action_follow, 9, "45");
        assertEquals("Quantity must at least 10", ShadowToast.getTextOfLatestToast());
        // A quantity of nine is refused before any request is made, so the server's request count
        // is unchanged.
        assertEquals(requests, http.getRequestCount());
    }
}
