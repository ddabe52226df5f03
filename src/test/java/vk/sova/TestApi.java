/*
 * Base class for tests that talk to the app's API. Before each test it resets the load state in
 * Groups, starts a fresh ApiServer with the data file and article methods, and writes its URL, a
 * token and uid 1 into SOVA.pref. After each test the server is stopped. Subclasses inherit the
 * Robolectric runner and the waitFor and layout helpers.
 */
package vk.sova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;
import stubs.api.ArticleMethods;
import vk.sova.data.Groups;
import vk.sova.mods.SOVA;

/** Starts the API stand-in with its data file for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApi {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // a load that an earlier test left unfinished must not hold the group list
        for (String flag : new String[]{"loaded", "loading"}) {
            // The flags are private static fields, so reflection is used to set them to false.
            Field f = Groups.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
        server = new ApiServer(0, new File("stubs/api-data/data.json"));
        // Methods are registered before start so the first request can already reach them.
        ArticleMethods.register(server);
        // The URL is read back from the started server. commit writes at once, so the app's first
        // request already uses the new settings.
        SOVA.pref.edit().putString("apiUrl", server.start().apiUrl()).putString("accessToken", "local-token").putInt("uid", 1).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, at least once, until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(10)) {
            // Idling runs posted callbacks, and the sleep between tries lets background requests
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
        }
    }

    public static void layout(View v) {
        // Gives the view an exact 1080 by 1920 size so lists create and place their rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
