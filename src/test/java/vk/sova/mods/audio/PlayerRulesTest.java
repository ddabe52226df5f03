/*
 * Checks player rules apart from the screen layout: parsing of audio-message attachments, what
 * happens when a track ends under each loop mode, and how shuffle reorders the queue. It also
 * covers playback from a saved file, a source that fails, and failed downloads and adds. Track
 * ends are produced by giving the shadow media player a short duration and advancing the main
 * looper's clock past it.
 */
package vk.sova.mods.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vk.sova.R;
import vk.sova.attachments.AudioMessageAttachment;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.player.LoopMode;
import vk.sova.audio.player.Player;
import vk.sova.audio.player.PlayerState;
import vk.sova.audio.player.SavedTracks;
import vk.sova.mods.SOVA;

public class PlayerRulesTest extends AudioTestBase {
    @Test
    public void audioMessageParsedOnlyFromCompleteAudioMessage() throws Exception {
        // A complete audio message carries both links, a duration, a waveform and ids. The parser
        // returns null when the type isn't audio_message or when the waveform is missing.
        JSONObject m = new JSONObject("{type:'audio_message',audio_message:{link_ogg:'a.ogg',link_mp3:'a.mp3',duration:5,waveform:[1,200],owner_id:1,id:9}}");
        AudioMessageAttachment a = NewAudioMessageAttachment.parse(m, null, null, null);
        assertEquals("a.ogg", a.oggLink);
        assertEquals("a.mp3", a.mp3Link);
        assertEquals(5, a.duration);
        // 200 doesn't fit a signed byte, so it is stored as (byte) 200, that is -56.
        assertArrayEquals(new byte[]{1, (byte) 200}, a.waveform);
        assertEquals(1, a.ownerId);
        assertEquals(9, a.id);
        // The local file name is the ogg link, and the extension adds ".mp3", giving "a.ogg.mp3".
        assertEquals("a.ogg.mp3", a.localFile + a.extension);
        assertNull(NewAudioMessageAttachment.parse(new JSONObject("{type:'photo',photo:{}}"), null, null, null));
        m.getJSONObject("audio_message").remove("waveform");
        assertNull(NewAudioMessageAttachment.parse(m, null, null, null));
    }

    private static void finishTrack() {
        shadowOf(Looper.getMainLooper()).idle();
        // 1100 ms is just past the 1000 ms duration set in the next test, so the completion
        // callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void endOfTrackFollowsLoopModeAndShuffleKeepsCurrentFirst() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        playTracksOf(1);
        Player p = AudioFacade.getPlayer();
        // With the default loop mode, the end of track 0 moves on to track 1, and the end of the
        // last track pauses on it.
        finishTrack();
        assertEquals(1, p.getActualTrackIndex());
        finishTrack();
        assertEquals(PlayerState.PAUSED, p.getState());
        assertEquals(1, p.getActualTrackIndex());
        p.setLoopMode(LoopMode.LIST);
        p.toggleResumePause();
        finishTrack();
        // Under LIST the end of the last track wraps to index 0 and keeps playing. Under TRACK the
        // same track is played again.
        assertEquals(0, p.getActualTrackIndex());
        assertEquals(PlayerState.PLAYING, p.getState());
        p.setLoopMode(LoopMode.TRACK);
        finishTrack();
        assertEquals(0, p.getActualTrackIndex());
        assertEquals(PlayerState.PLAYING, p.getState());

        p.next();
        // Turning shuffle on puts the current track, "Тишина", at index 0 of the shuffled list.
        // Turning it off returns it to index 1 and restores the original order, with "Полёт"
        // first.
        p.toggleShuffle();
        assertEquals(0, p.getActualTrackIndex());
        assertEquals("Тишина", p.getCurrentTrack().title);
        p.toggleShuffle();
        assertEquals(1, p.getActualTrackIndex());
        assertEquals("Полёт", p.getActualTrackList().get(0).title);
    }

    @Test
    public void savedCopyIsPlayedAndUnplayableTrackLeavesPlayerPaused() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        // An empty file at the download path for owner 1, track 1 is enough for the player to play
        // it instead of the URL, as the first recorded data source shows.
        File saved = AudioFacade.getTrackDownloadFile(1, 1);
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        // The second track's URL throws when it is prepared, so after next() the player stays
        // paused on that track.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.fileUrl("audio/track2.mp3")), new IOException("no network"));
        playTracksOf(1);
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), played.get(0));
        AudioFacade.getPlayer().next();
        assertEquals(PlayerState.PAUSED, AudioFacade.getPlayerState());
        assertEquals("Тишина", AudioFacade.getCurrentTrack().title);
    }

    @Test
    public void downloadFailuresAndRestrictedAccount() throws Exception {
        playTracksOf(5);
        NAPA napa = open().get();
        NAPAFragment f = fragment(napa);
        // Starts true so that the wait can see the listener report a failure.
        boolean[] result = {true};
        SavedTracks.addListener(new SavedTracks.SavedTracksListener() {
            public void onSavedTracksChanged() {
            }

            public void onSavedTracksSaved() {
            }

            public void onDownloadStarted() {
            }

            public void onDownloadFinished(boolean ok) {
                result[0] = ok;
            }
        }, false);
        AudioFacade.getCurrentTrack().url = server.fileUrl("audio/missing.mp3");
        f.onActionClick(AudioFacade.getCurrentTrack(), R.id.music_action_toggle_download);
        waitFor(() -> !result[0]);
        assertFalse(AudioFacade.getTrackDownloadFile(5, 3).exists());

        // After the ids are changed to owner 5, track 99, adding the track to the user's music
        // ends in the failure toast.
        AudioFacade.getCurrentTrack().changeIds(5, 99);
        f.onActionClick(AudioFacade.getCurrentTrack(), R.id.music_action_add_to_my_music);
        waitFor(() -> "Не удалось добавить аудиозапись".equals(ShadowToast.getTextOfLatestToast()));

        // With musicRestricted set, the player's add button starts an ACTION_VIEW activity of type
        // audio/mpeg instead.
        SOVA.pref.edit().putBoolean("musicRestricted", true).commit();
        f.mPlayerHolder.itemView.findViewById(R.id.add).performClick();
        Intent boom = shadowOf(napa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, boom.getAction());
        assertEquals("audio/mpeg", boom.getType());
    }
}
