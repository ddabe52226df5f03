package vk.sova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;
import stubs.api.ArticleMethods;
import vk.sova.data.Groups;
import vk.sova.mods.SOVA;

/** Starts the API stand-in with its data file and points the app at it. */
public class TestApi {
    public static ApiServer start() throws Exception {
        // a load that an earlier test left unfinished must not hold the group list
        for (String flag : new String[]{"loaded", "loading"}) {
            Field f = Groups.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
        ApiServer s = new ApiServer(0, new File("stubs/api-data/data.json"));
        ArticleMethods.register(s);
        SOVA.pref.edit().putString("apiUrl", s.start().apiUrl()).putString("accessToken", "local-token").putInt("uid", 1).commit();
        return s;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
