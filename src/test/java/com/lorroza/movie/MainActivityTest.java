/*
 * Drives MainActivity end to end under Robolectric: Start launches it after the local stories
 * server is listening, and waitUntil advances the paused main looper while fetches run on real
 * threads. Each test then checks what the user would see: list titles, banner views and their unit
 * ids, dialog and toast state, the intents started for VidioActivity, and interstitial unit ids
 * read back from the log lines the ads classes write. The server is static and shared by every
 * test in the JVM, and one test briefly points the JVM-wide proxy port at a closed port, restoring
 * it in finally.
 */
package com.lorroza.movie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stories.StoriesServer;

/** The app's jobs, through MainActivity against the stories stand-in (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Common prefix of the expected ad unit ids: banners end in 1001 and 1002, pop-ups in 2001 and
     * 2002.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/";

    /**
     * ListView children are only the visible rows, so an adapter position becomes a child index by
     * subtracting the first visible position: with row 8 first on screen, position 10 is child 2.
     * Gives null for a row that is not on screen.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String startedVideo(MainActivity activity) {
        return started(activity).getStringExtra("vidiolink");
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each call consumes one start,
     * and fails unless it targets VidioActivity.
     */
    private static Intent started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VidioActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info, getActiveNetworkInfo returns null for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void listShowsDecodedStoriesInFeedOrderWithOneBannerPerUnitId() throws Exception {
        MainActivity activity = Start.launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        List<String> expected = new ArrayList<>();
        for (int n = 1; n <= 12; n++) {
            expected.add("Story " + n);
        }
        assertEquals(expected, Start.titles(list));

        LinearLayout banners = activity.findViewById(R.id.adViewContainer);
        List<String> unitIds = new ArrayList<>();
        // Every child is checked in the order it was added, so an extra or missing banner changes
        // the list and fails the final compare.
        for (int i = 0; i < banners.getChildCount(); i++) {
            AdView banner = (AdView) banners.getChildAt(i);
            assertEquals(AdSize.BANNER, banner.getAdSize());
            unitIds.add(banner.getAdUnitId());
        }
        assertEquals(List.of(UNIT + "1001", UNIT + "1002"), unitIds);
    }

    @Test
    public void failedFetchesCloseTheDialogAndAddNothing() throws Exception {
        ListView loaded = Start.launchLoaded().findViewById(R.id.list_vidio);
        // Saved for the finally block, since the property is JVM-wide and the other tests'
        // requests go through it.
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port, and closing the socket at once leaves a port nothing listens
        // on, so every proxied request is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MainActivity activity;
        try {
            loaded.smoothScrollBy(200, 100); // two pop-up fetches
            activity = Start.launch();
            // Waits for at least four logged JSONParser errors, one per failed request.
            Start.waitUntil(() -> ShadowLog.getLogsForTag("JSONParser").size() >= 4);
            // Lets the failures' results run on the paused looper before the dialog and views are
            // checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // No adapter means no stories reached the list.
        assertNull(((ListView) activity.findViewById(R.id.list_vidio)).getAdapter());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adViewContainer)).getChildCount());
        // The latest dialog must exist and be dismissed; a null here throws rather than passes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recreatingWhileTheFeedLoadsKeepsOneWorkingList() throws Exception {
        // Parks a task on AsyncTask's serial executor, so AsyncTasks started with execute queue
        // behind it and cannot finish before the recreate.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        StoriesServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroys the first activity while its feed is still pending; the new one gets the
        // restored fragment.
        MainActivity activity = controller.recreate().get();
        // Releases the queue, so the pending work now finishes after the first activity is gone.
        held.countDown();
        Start.waitLoaded(activity);
        // One child in the content view: the restored fragment only, with no second one added by
        // onCreate.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(12, ((ListView) activity.findViewById(R.id.list_vidio)).getAdapter().getCount());
    }

    @Test
    public void rowTapPlaysThatStorysVideo() throws Exception {
        MainActivity activity = Start.launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        list.performItemClick(row(list, 2), 2, 2);
        Intent intent = started(activity);
        assertEquals("mov03story", intent.getStringExtra("vidiolink"));

        // Feeds the same intent to VidioActivity; its WebView is the content view's first child
        // because setContentView put it there.
        VidioActivity video = Robolectric.buildActivity(VidioActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/mov03story", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thumbnailTapOnScrolledRowOpensItsOwnVideo() throws Exception {
        MainActivity activity = Start.launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        // Scrolling to the end makes the bottom rows recycled views, and waiting for the last
        // visible position ensures row(list, 10) is laid out.
        list.smoothScrollToPosition(11);
        Start.waitUntil(() -> list.getLastVisiblePosition() == 11);
        View row = row(list, 10);
        // The thumbnail tap and the row tap on position 10 must both name the eleventh story, so a
        // recycled row must not keep an earlier position.
        row.findViewById(R.id.videoimg).performClick();
        assertEquals("mov11story", startedVideo(activity));
        list.performItemClick(row, 10, 10);
        assertEquals("mov11story", startedVideo(activity));
    }

    @Test
    public void offlineStartFetchesNothing() throws Exception {
        goOffline();
        MainActivity activity = Start.launch();
        // A real sleep, since any fetch would run on a background thread, then the looper runs
        // whatever it posted.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ListView) activity.findViewById(R.id.list_vidio)).getAdapter());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adViewContainer)).getChildCount());
        // Null means no dialog was created at all in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineTapsStillOpenTheVideoAndToast() throws Exception {
        MainActivity activity = Start.launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        // Goes offline only after loading, so the list exists but the later taps see no network.
        goOffline();
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("mov01story", startedVideo(activity));
        row(list, 1).findViewById(R.id.videoimg).performClick();
        assertEquals("mov02story", startedVideo(activity));
        // One toast per tap, and the text is compared exactly as the app spells it.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("not diaply ads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollStateChangeShowsAnInterstitialPerPopupUnitId() throws Exception {
        MainActivity activity = Start.launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // The scroll changes the list's scroll state, which sets off the pop-up fetches.
        list.smoothScrollBy(200, 100);
        List<String> popups = List.of(UNIT + "2001", UNIT + "2002");
        // containsAll tolerates other or repeated entries and only requires both pop-up unit ids.
        Start.waitUntil(() -> shown().containsAll(popups));
        // waitUntil gives up silently after its rounds, so the condition is asserted here.
        assertTrue(shown().containsAll(popups));
    }

    /**
     * Each InterstitialAd log line holds one unit id after the fixed prefix that show writes.
     */
    private static List<String> shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .map(log -> log.msg.replace("interstitial shown: ", "")).collect(Collectors.toList());
    }
}
