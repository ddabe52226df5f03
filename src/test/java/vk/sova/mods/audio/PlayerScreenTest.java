/*
 * Exercises the NAPA player screen: opening it from the main drawer, the player page's labels and
 * buttons, seeking, and shuffle and repeat with the repeat mode saved in preferences. It also
 * covers the lyrics page's load and retry, the playlist page's rows, and the layout rules of
 * NPlayerContainer and NPlayerControls. Each test starts playback through AudioTestBase, opens the
 * screen, and waits for asynchronous updates to reach the views before asserting.
 */
package vk.sova.mods.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevan.drawereditor.DrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import vk.sova.MainActivity;
import vk.sova.R;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.player.PlayerState;
import vk.sova.ytka.util.ReflectionUtil;

public class PlayerScreenTest extends AudioTestBase {
    @Test
    public void musicItemOpensPlayerThatShowsAndControlsTheQueue() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        // Searches the drawer for the item whose id is 8 and clicks it, which starts the player
        // activity.
        for (int i = 0; i < list.getCount(); i++)
            if (((DrawerItem) list.getItemAtPosition(i)).id == 8)
                list.performItemClick(null, i, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<NAPA> c = Robolectric.buildActivity(NAPA.class, next).setup();
        NAPAFragment f = fragment(c.get());
        // The duration reads 3:00 once the track, reported as 180000 ms by the base setup, is
        // prepared.
        waitFor(() -> "3:00".equals(f.mPlayerHolder.duration.getText().toString()));
        NAPAFragment.PlayerHolder p = f.mPlayerHolder;
        assertEquals("Полёт", p.title.getText().toString());
        assertEquals("Ночные Совы", p.artist.getText().toString());
        assertEquals("0:00", p.textTime.getText().toString());
        assertEquals(server.fileUrl("audio/cover1.png"), ReflectionUtil.getObject(p.cover, "url"));
        // With the first of two tracks playing, the pager has three pages and shows page 1. On the
        // last track below, it has two pages and shows page 0.
        assertEquals(3, f.pagerAdapter.getCount());
        assertEquals(1, f.pager.getCurrentItem());

        p.itemView.findViewById(R.id.play_pause).performClick();
        assertEquals(PlayerState.PAUSED, AudioFacade.getPlayerState());
        p.itemView.findViewById(R.id.next).performClick();
        waitFor(() -> "Тишина".equals(p.title.getText().toString()));
        assertEquals(2, f.pagerAdapter.getCount());
        assertEquals(0, f.pager.getCurrentItem());
        p.itemView.findViewById(R.id.prev).performClick();
        waitFor(() -> "3:00".equals(p.duration.getText().toString()) && "Полёт".equals(p.title.getText().toString()));
        // while the thumb is held, progress reports leave it where the finger is
        p.onStartTrackingTouch(p.seekProgress);
        p.seekProgress.setProgress(50);
        f.onProgress(AudioFacade.getPlayer().getTrackInfo());
        assertEquals(50, p.seekProgress.getProgress());
        p.onStopTrackingTouch(p.seekProgress);
        // Releasing the thumb at 50 seeks to half of 3:00, shown as 1:30.
        waitFor(() -> "1:30".equals(p.textTime.getText().toString()));

        f.shuffle.performClick();
        assertTrue(AudioFacade.isShuffle() && f.shuffle.isSelected());
        // Repeat cycles 0, 1, 2 and then back to off. Two clicks leave mode 2, which is written to
        // preferences when the screen is destroyed.
        f.repeat.performClick();
        assertTrue(f.repeat.isSelected());
        f.repeat.performClick();
        c.get().findViewById(R.id.aplayer_hide).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals(2, vk.sova.mods.SOVA.pref.getInt("repeatMode", 0));

        // Clearing the static field makes the new screen restore the mode from preferences, so it
        // shows as selected. One more click from 2 turns it off.
        NAPAFragment.repeatMode = 0;
        NAPAFragment again = fragment(open().get());
        assertTrue(again.repeat.isSelected());
        again.repeat.performClick();
        assertFalse(again.repeat.isSelected());

        // With an empty queue, the screen finishes as soon as it opens.
        AudioFacade.play(Collections.emptyList(), 0);
        assertTrue(open().get().isFinishing());
    }

    @Test
    public void lyricsPageLoadsOnceAndRetriesAfterFailure() throws Exception {
        playTracksOf(5);
        // Port 1 on the loopback address has no listener, so API calls fail and the lyrics page
        // shows its error.
        apiUrl("http://127.0.0.1:1/method/");
        NAPAFragment f = fragment(open().get());
        NAPAFragment.LyricsHolder l = f.mLyricsHolder;
        waitFor(() -> l.itemView.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, l.content.getVisibility());
        apiUrl(server.apiUrl());
        l.itemView.findViewById(R.id.error_retry).performClick();
        waitFor(() -> l.lyrics.getText().toString().startsWith("Солнце встаёт"));
        assertEquals(View.VISIBLE, l.content.getVisibility());
        assertNotEquals(View.VISIBLE, l.itemView.findViewById(R.id.error).getVisibility());
        apiUrl("http://127.0.0.1:1/method/");
        // A state change for the same track must not reload lyrics that already loaded. Otherwise
        // the broken API URL would bring the error back, and the real sleep and the idle give that
        // time to show.
        f.onStateChanged(PlayerState.PLAYING, AudioFacade.getPlayer().getTrackInfo());
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, l.itemView.findViewById(R.id.error).getVisibility());
    }

    private static void apiUrl(String url) {
        vk.sova.mods.SOVA.pref.edit().putString("apiUrl", url).commit();
    }

    @Test
    public void playlistPageMarksPlayingRowAndPlaysOrPausesOnTap() throws Exception {
        playTracksOf(1);
        NAPAFragment f = fragment(open().get());
        android.support.v7.widget.RecyclerView list = f.mPlaylistHolder.itemView.findViewById(R.id.recycle);
        // Owner 1 has two tracks, so there are two rows, and the first is the playing one.
        waitFor(() -> list.getChildCount() == 2);
        View indicator0 = list.getChildAt(0).findViewById(R.id.audio_playing_indicator);
        assertEquals(View.VISIBLE, indicator0.getVisibility());
        assertTrue(indicator0.isActivated());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.audio_playing_indicator).getVisibility());
        assertEquals("Тишина", ((TextView) list.getChildAt(1).findViewById(R.id.audio_title)).getText().toString());

        // Tapping a row that isn't playing plays it, and tapping the playing row pauses it.
        list.getChildAt(1).performClick();
        waitFor(() -> list.getChildAt(1).findViewById(R.id.audio_playing_indicator).getVisibility() == View.VISIBLE);
        assertEquals(1, AudioFacade.getActualTrackIndex());
        list.getChildAt(1).performClick();
        assertEquals(PlayerState.PAUSED, AudioFacade.getPlayerState());
    }

    @Test
    public void containerPlacesArtByShapeAndControlsCentreSquareButtons() throws Exception {
        playTracksOf(1);
        NAPA napa = open().get();
        NPlayerContainer box = (NPlayerContainer) android.view.LayoutInflater.from(napa).inflate(R.layout.music_audio_pager_player, null);
        View art = box.findViewById(R.id.player_art), info = box.findViewById(R.id.info_wrap), title = box.findViewById(R.id.block_title);
        // Tall shape: the art sits above the info block and is at least 96 pixels high.
        layout(box, 400, 800);
        assertTrue(art.getBottom() <= info.getTop() && art.getHeight() >= 96 && art.getVisibility() == View.VISIBLE);
        // Wide shape: the art sits at the left with a 16-pixel inset, before the title.
        layout(box, 800, 400);
        assertTrue(art.getRight() <= title.getLeft() && art.getLeft() == 16);
        // Too short: the art is moved out of view and hidden.
        layout(box, 400, 300);
        assertTrue(art.getRight() <= 0);
        assertEquals(View.INVISIBLE, art.getVisibility());
        // taller than wide, but shorter than the three rows
        layout(box, 120, 150);
        assertTrue(art.getRight() <= 0);

        NPlayerControls controls = box.findViewById(R.id.player_controls);
        // The three buttons are squares as high as the bar, 90, and each is centred in a third of
        // the 600 width, at 100, 300 and 500.
        layout(controls, 600, 90);
        for (int i = 0; i < 3; i++) {
            View b = controls.getChildAt(i);
            assertEquals(90, b.getWidth());
            assertEquals(90, b.getHeight());
            assertEquals(100 + 200 * i, (b.getLeft() + b.getRight()) / 2);
        }
    }

    private static void layout(View v, int w, int h) {
        // EXACTLY specs make the view take the given size whatever its layout params say.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }
}
