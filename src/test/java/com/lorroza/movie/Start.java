/*
 * Launches the app under Robolectric, both for the tests and for a manual run. launch starts the
 * local stories server, which listens once per JVM on the http proxy port, then builds
 * MainActivity. Background work finishes on real threads while the main looper stays paused, so
 * callers poll with waitUntil, which advances the looper in steps, until the rows and banners
 * exist. The start test then waits for thumbnails, prints titles and banner unit ids, and saves a
 * screenshot.
 */
package com.lorroza.movie;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stories.StoriesServer;

/**
 * Starts the app with Robolectric as its host: the stories stand-in, then MainActivity. The
 * README's start command runs it; the tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static MainActivity launch() throws Exception {
        StoriesServer.start();
        // setup runs create, start, postCreate, resume and visible, so the views are attached when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches and runs the main looper until the list is laid out and the banners are added. */
    static MainActivity launchLoaded() throws Exception {
        return waitLoaded(launch());
    }

    static MainActivity waitLoaded(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list_vidio);
        LinearLayout banners = activity.findViewById(R.id.adViewContainer);
        // Both are needed: rows appear once the adapter is set and laid out, and banners are added
        // separately.
        waitUntil(() -> list.getChildCount() > 0 && banners.getChildCount() > 0);
        return activity;
    }

    /** AsyncTasks and Picasso work on real threads and deliver on the paused main looper. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, about 10 seconds of looper time and 5 seconds of real time. When
        // that runs out it returns quietly, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Runs the posted tasks due within 100 ms, then sleeps so background threads can post
            // more.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Each row's title as the adapter binds it. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binds each position into a fresh row with a null convertView, so every item is
            // covered, not only the visible rows.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.videotitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = launchLoaded();
        ListView list = activity.findViewById(R.id.list_vidio);
        // Thumbnails arrive asynchronously, so this waits until every visible row's image view has
        // a drawable.
        waitUntil(() -> IntStream.range(0, list.getChildCount())
                .allMatch(i -> ((ImageView) list.getChildAt(i).findViewById(R.id.videoimg)).getDrawable() != null));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); // Picasso fades the thumbnails in
        for (String title : titles(list)) {
            System.out.println("story: " + title);
        }
        LinearLayout banners = activity.findViewById(R.id.adViewContainer);
        for (int i = 0; i < banners.getChildCount(); i++) {
            System.out.println("banner: " + ((AdView) banners.getChildAt(i)).getAdUnitId());
        }
        View screen = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, because createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder makes the open
        // fail.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
