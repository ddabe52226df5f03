package vk.sova.mods.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;
import stubs.api.AudioMethods;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.audio.AudioGet;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;
import vk.sova.data.VKList;
import vk.sova.mods.SOVA;

/** The API stand-in with its audio methods, the account, and media the shadow player knows (3:00 each). */
@RunWith(RobolectricTestRunner.class)
public abstract class AudioTestBase {
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        set(AudioFacade.class, "player", null);
        set(NAPAFragment.class, "lastTrackInfo", null);
        ((List<?>) get(vk.sova.audio.player.SavedTracks.class, "listeners")).clear();
        server = new ApiServer(0, new File("stubs/api-data/data.json"));
        AudioMethods.register(server);
        server.start();
        SOVA.pref.edit().putString("apiUrl", server.apiUrl()).putString("accessToken", "local-token").putInt("uid", 1).commit();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void set(Class<?> c, String field, Object v) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, v);
    }

    static Object get(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Idles the main looper until the condition holds (5 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** Plays the owner's tracks (audio.get). */
    static void playTracksOf(int ownerId) throws Exception {
        final boolean[] done = {false};
        new AudioGet(ownerId).setCallback(new Callback<VKList<MusicTrack>>() {
            public void success(VKList<MusicTrack> tracks) {
                AudioFacade.play(tracks, 0);
                done[0] = true;
            }

            public void fail(VKAPIRequest.VKErrorResponse error) {
            }
        }).exec();
        waitFor(() -> done[0]);
    }

    static ActivityController<NAPA> open() {
        ActivityController<NAPA> c = Robolectric.buildActivity(NAPA.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static NAPAFragment fragment(NAPA a) {
        return (NAPAFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
