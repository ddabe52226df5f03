/*
 * Shared setup for the audio player tests. Before each test it clears static player state and
 * listeners left from an earlier test in the same JVM and registers the audio API methods on the
 * test server. It also makes every media source report 180000 ms, shown as 3:00, with no
 * preparation delay. Helpers then start playback of an owner's tracks through audio.get, open the
 * NAPA player screen, and read or write private static fields by reflection.
 */
package vk.sova.mods.audio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import stubs.api.AudioMethods;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.audio.AudioGet;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;
import vk.sova.data.VKList;
import vk.sova.TestApi;

/** The API stand-in (TestApi) with its audio methods, the account, and media the shadow player knows (3:00 each). */
public abstract class AudioTestBase extends TestApi {
    @Before
    public void startAudio() throws Exception {
        set(AudioFacade.class, "player", null);
        set(NAPAFragment.class, "lastTrackInfo", null);
        ((List<?>) get(vk.sova.audio.player.SavedTracks.class, "listeners")).clear();
        AudioMethods.register(server);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * Works on static fields only, because the receiver passed is null.
     */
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

    /** Plays the owner's tracks (audio.get). */
    static void playTracksOf(int ownerId) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the wait can read. A
        // failed request never sets it.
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
        // Running the main looper's queued tasks lets work posted during setup finish before the
        // test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static NAPAFragment fragment(NAPA a) {
        return (NAPAFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
