/*
 * Base for the screen tests: it starts one AsapServer per JVM on the port of Api.URL and gives
 * helpers that open activities, follow the intents they start, and type into or read views. It can
 * also tap RecyclerView rows, and it sets up riders and bookings straight through Api.query.
 * Robolectric only records an activity that another one starts, so follow takes that recorded
 * intent and builds the screen itself. Work done off the main thread shows up only after the main
 * looper is idled, which waitFor repeats until a condition holds. The server field is static, so
 * each test sees whatever earlier tests stored there.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.draratra.sirphoenix.asap.utils.Api;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AsapServer;

/**
 * Runs the screens under Robolectric against the server stand-in, which Api.URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Static so that one server, and its port, serve every test class in the JVM.
     */
    private static AsapServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once for each subclass, and binding the same port a second time would
        // make HttpServer.create throw, so the server is only made once.
        if (server == null) {
            // URI.getPort gives -1 when Api.URL names no port, and InetSocketAddress refuses -1.
            server = new AsapServer(URI.create(Api.URL).getPort());
        }
    }

    /** Idles the main looper until done holds, so that AsyncTasks and their onPostExecute run. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 10 s deadline with 20 ms sleeps allows at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper, such as onPostExecute, before the
            // condition is checked, so a condition that is already true costs one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Leaves background threads, such as an HTTP call, time to post their results.
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out and its onResume work has run.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the screen that from opens, checks that it is screen, and opens it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        // peek leaves the intent queued; getNextStartedActivity then removes it, so each follow
        // consumes one started screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Uses that same intent so its extras reach the new screen.
        return open(screen, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row at position, scrolled into view, as a finger would. */
    protected static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scrolled row gets laid out only when the looper runs; without this step
        // findViewByPosition can give null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Row bounds are relative to the list, so this is the row's centre in the list's
        // coordinates; a row at left 0, width 480, top 200 and height 100 is tapped at (240, 250).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come 50 ms apart at the same point, a plain tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read the app's LoginStat and UserID flags from
        // this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    /** Registers a new rider on the server and returns the rider's id. */
    protected static String register(String email, String name) throws Exception {
        // Values are joined without URL-encoding, so callers pass plain text that holds no & or =.
        JSONObject r = Api.query("source=register&pass=pw&phone=98765&email=" + email + "&name=" + name);
        // The new rider's id sits in the first row of "values".
        return r.getJSONArray("values").getJSONObject(0).getString("COL_USER_GLOBALID");
    }

    protected static String newEmail() {
        return "rider" + System.nanoTime() + "@asap.test";
    }

    /** Books a ride for the rider on the server and returns the booking's id. */
    protected static String book(String uid, String src, String des, String car) throws Exception {
        // Date, time, distance and cost are fixed; only the rider, the two places and the car
        // vary.
        JSONObject r = Api.query("source=book&date=1-1-2027&time=10:00&distance=10&cost=100&user=" + uid
                + "&src=" + src + "&des=" + des + "&car=" + car);
        return r.getJSONArray("values").getJSONObject(0).getString("COL_BOOK_GLOBALID");
    }

    /** The booking with that id, as the server holds it. */
    protected static JSONObject booking(String bid) throws Exception {
        // user is left empty so that only bid narrows the search, and the first row found is
        // returned.
        return Api.query("source=query&user=&bid=" + bid).getJSONArray("values").getJSONObject(0);
    }
}
