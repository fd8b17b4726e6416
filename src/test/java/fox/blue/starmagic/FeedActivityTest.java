/*
 * Robolectric tests drive FeedActivity against a local MockWebServer. Each test queues a JSON
 * body, sets feedUrl on the not-yet-created activity, then runs the paused AsyncTask executor and
 * idles the main looper, in that order, so both the background fetch and its result on the UI
 * thread finish. Rows are read back as the category text of the RecyclerView's attached children.
 * Search filtering happens off the main thread, so those checks poll. Other tests fire the refresh
 * listener, menu items, the share sheet and a fake Play update manager, then check the intents
 * started and the lines logged.
 */
package fox.blue.starmagic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The h1280dp qualifier gives a tall screen, so every row of these short feeds gets laid out;
 * rows() can read only rows that are attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class FeedActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * shuts down; queued bodies are served one per request, in order.
     */
    public MockWebServer server = new MockWebServer();
    /**
     * Holds AsyncTask work instead of running it, so the test chooses when a load's background
     * half runs.
     */
    public PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void runTasksByHand() {
        // Runs before each test body, so the load that setup starts in openAt is queued here
        // rather than run on the default executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void tearDown() throws IOException {
        // Resets Glide's singleton so that image requests from one test don't carry over into the
        // next.
        Glide.tearDown();
        server.shutdown();
    }

    /** A feed whose episode n is named "episode n" and has the video id "idn". */
    public static String feed(String... numbers) {
        StringBuilder episodes = new StringBuilder();
        for (String n : numbers) {
            // The comma is added before every episode except the first, judged by whether the
            // builder is still empty.
            episodes.append(episodes.length() == 0 ? "" : ",").append("{\"episodeNumber\":\"").append(n)
                    .append("\",\"url\":\"id").append(n).append("\",\"name\":\"episode ").append(n).append("\"}");
        }
        // Example: feed("2") gives
        // {"status":true,"data":{"episodes":[{"episodeNumber":"2","url":"id2","name":"episode
        // 2"}]}}; with no numbers the array is empty.
        return "{\"status\":true,\"data\":{\"episodes\":[" + episodes + "]}}";
    }

    public FeedActivity open(String body) {
        server.enqueue(new MockResponse().setBody(body));
        // The path has the /program/<id>/ shape, but MockWebServer answers any path with the next
        // queued body.
        return openAt(server.url("/program/5d3bcb0c96be21135df7e8ea/").toString());
    }

    public FeedActivity openAt(String feedUrl) {
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class);
        // Assigned before setup(), because setup runs onCreate and the rest of the start, which
        // need the address already in place.
        controller.get().feedUrl = feedUrl;
        FeedActivity activity = controller.setup().get();
        load();
        return activity;
    }

    public void load() {
        // runAll does the fetch on this thread. Idling afterwards delivers the result that the
        // task posts to the main looper; idling first would leave that post undelivered.
        tasks.runAll();
        idle();
    }

    public static void idle() {
        // Idling for a second also runs messages scheduled up to one second ahead, not just those
        // due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static List<String> rows(FeedActivity activity) {
        // Idles first so that any pending layout pass has attached the rows before they are read.
        idle();
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so a row scrolled off the screen would be missing from
        // the result.
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            rows.add(((TextView) activity.recyclerView.getChildAt(i).findViewById(R.id.category)).getText().toString());
        }
        return rows;
    }

    /** The filters run on a thread of their own. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loadShowsEachEpisodeInUpperCaseWithItsThumbnail() {
        FeedActivity activity = open(feed("1", "2"));

        assertEquals(List.of("EPISODE 1", "EPISODE 2"), rows(activity));
        // Glide stores the request for an image view under its custom view target tag; the
        // request's private "model" field holds the address that was asked for.
        Object thumbnailRequest = activity.recyclerView.getChildAt(1).findViewById(R.id.thumbnail)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertEquals("http://img.youtube.com/vi/id2/mqdefault.jpg", ReflectionHelpers.getField(thumbnailRequest, "model"));
    }

    @Test
    public void failedLoadsLeaveTheListEmptyAndAnIncompleteEpisodeEndsIt() throws IOException {
        // Each open() builds a fresh activity but shares this test's server, and each one queues
        // exactly one body.
        assertEquals(List.of(), rows(open("{\"status\":false}")));
        assertEquals(List.of(), rows(open("not json")));
        // Episode 2's name key is renamed to an unknown key, so it has no name; the list keeps
        // episode 1 rather than dropping everything.
        assertEquals(List.of("EPISODE 1"), rows(open(feed("1", "2").replace("\"name\":\"episode 2\"", "\"title\":\"\""))));

        // Starting a server and then shutting it down leaves a port with nothing listening, so the
        // request fails to connect.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String unreachable = closed.url("/").toString();
        closed.shutdown();
        assertEquals(List.of(), rows(openAt(unreachable)));
    }

    @Test
    public void pullToRefreshLoadsAgainAndStopsTheIndicator() {
        FeedActivity activity = open(feed("1"));
        refresh(activity, feed("1", "2"));
        assertEquals(List.of("EPISODE 1", "EPISODE 2"), rows(activity));
        assertFalse(activity.swipeRefresh.isRefreshing());

        // A refresh that fails after rows were shown clears them and stops the indicator too.
        refresh(activity, "{\"status\":false}");
        assertEquals(List.of(), rows(activity));
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    public void refresh(FeedActivity activity, String body) {
        server.enqueue(new MockResponse().setBody(body));
        // Set by hand because calling the listener directly skips the swipe that would show the
        // indicator; the asserts then check that the activity turns it off.
        activity.swipeRefresh.setRefreshing(true);
        // mListener is SwipeRefreshLayout's private listener field; calling it reaches the
        // activity's refresh handler without simulating a gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.swipeRefresh, "mListener").onRefresh();
        load();
    }

    @Test
    public void tapOnARowPlaysThatEpisode() {
        FeedActivity activity = open(feed("1", "2"));
        // Lays out the rows first, because getChildAt(1) needs an attached second row to click.
        rows(activity);

        activity.recyclerView.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("id2", started.getStringExtra("url"));
        // Building the player from the same intent checks the whole path from the tapped row to
        // the loaded address.
        MainActivity player = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("https://www.youtube.com/embed/id2", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void searchFiltersByEpisodeNumberPrefixInEitherLayout() throws InterruptedException {
        FeedActivity activity = open(feed("1", "12", "21", "10b"));
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // The spaces are trimmed and the match is a prefix: "1", "12" and "10b" start with 1, "21"
        // does not, and the list keeps its original order.
        search.setQuery(" 1 ", false);
        // Each poll calls rows(), which idles the looper, so results posted from the filter thread
        // get delivered between tries.
        waitFor(() -> rows(activity).equals(List.of("EPISODE 1", "EPISODE 12", "EPISODE 10B")));
        search.setQuery("", false);
        // An empty query brings back all four episodes.
        waitFor(() -> rows(activity).size() == 4);

        shadowOf(activity).clickMenuItem(R.id.action_layout);
        search.setQuery("2", false);
        // After the layout switch, "2" matches only "21"; "12" contains a 2 but does not start
        // with one.
        waitFor(() -> rows(activity).equals(List.of("EPISODE 21")));
    }

    @Test
    public void layoutSwitchesToCompactRowsAndBackOverTheSameList() {
        FeedActivity activity = open(feed("1", "2"));

        shadowOf(activity).clickMenuItem(R.id.action_layout);
        // The compact layout swaps in a different adapter class over the same episode list.
        assertTrue(activity.recyclerView.getAdapter() instanceof FeedActivity.ListItemAdapter);
        assertEquals(List.of("EPISODE 1", "EPISODE 2"), rows(activity));

        // A load while the compact rows are attached refreshes them.
        refresh(activity, feed("3"));
        assertEquals(List.of("EPISODE 3"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_layout);
        assertTrue(activity.recyclerView.getAdapter() instanceof FeedActivity.ItemListAdapter);
        assertEquals(List.of("EPISODE 3"), rows(activity));
    }

    @Test
    public void exitClosesTheScreen() {
        FeedActivity activity = open(feed("1"));

        shadowOf(activity).clickMenuItem(R.id.action_exit);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonHidesOnScrollDownAndShowsOnScrollUp() {
        FeedActivity activity = open(feed("1", "2", "3", "4", "5", "6", "7", "8"));
        rows(activity);

        // A scroll down, then a smaller scroll back up; idling after each lets the button's hide
        // or show finish before isShown is read.
        activity.recyclerView.scrollBy(0, 300);
        idle();
        assertFalse(activity.fab.isShown());

        activity.recyclerView.scrollBy(0, -100);
        idle();
        assertTrue(activity.fab.isShown());
    }

    @Test
    public void shareSheetSharesAndRates() {
        FeedActivity activity = open(feed("1"));

        activity.fab.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose One", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the share text is fixed: the store query carrying the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=fox.blue.starmagic"));
        assertFalse(sheet.isShowing());

        activity.fab.performClick();
        // The ratezone view also opens the store page by market URI; rate is checked separately
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.ratezone).performClick();
        assertEquals("market://details?id=fox.blue.starmagic", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app to take it, rate does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.fab.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        // With checkActivities on, an intent that nothing can handle is not recorded as started,
        // so null means the rate tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void flexibleUpdateDownloadsAndInstalls() {
        FeedActivity activity = open(feed("1"));
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        // Replaces the real manager after setup, so onCreate's own update check went to the real
        // one and is repeated below by hand.
        activity.updateManager = updates;
        List<Integer> heard = new ArrayList<>();
        InstallStateUpdatedListener appListener = activity.installListener;
        // Wraps the activity's listener so every status is recorded before being passed on
        // unchanged.
        activity.installListener = state -> {
            heard.add(state.installStatus());
            appListener.onStateUpdate(state);
        };
        updates.registerListener(activity.installListener);

        // Announces version 2 as a flexible update, which onUpdateAvailable should start.
        updates.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        // What onCreate does with the manager that it makes.
        activity.updateManager.getAppUpdateInfo().addOnSuccessListener(activity::onUpdateAvailable);
        idle();
        assertTrue(updates.isConfirmationDialogVisible());
        assertEquals(AppUpdateType.FLEXIBLE, (int) updates.getTypeForUpdateInProgress());
        // Request code 100 with a cancelled result makes the activity log a failed download under
        // its class tag.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // get(0) assumes no earlier FeedActivity log line in this test.
        assertEquals("onActivityResult: app download failed", ShadowLog.getLogsForTag("FeedActivity").get(0).msg);

        updates.userAcceptsUpdate();
        updates.downloadStarts();
        // Going through acceptance, download start and download completion reaches DOWNLOADED,
        // which should bring up a snackbar with an Install action.
        updates.downloadCompletes();
        idle();
        TextView install = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        // Tapping Install completes the update, which the fake shows as its install splash.
        assertTrue(updates.isInstallSplashScreenVisible());

        updates.installCompletes();
        idle();
        // Unregistered on INSTALLED: the next update's download is not heard.
        updates.setUpdateAvailable(3, AppUpdateType.FLEXIBLE);
        activity.updateManager.getAppUpdateInfo().addOnSuccessListener(activity::onUpdateAvailable);
        idle();
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        // The download start sent after INSTALLED was not recorded, so the last recorded status is
        // still INSTALLED, which shows that the listener was removed.
        assertEquals(InstallStatus.INSTALLED, (int) heard.get(heard.size() - 1));
    }
}
