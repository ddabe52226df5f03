/*
 * Exercises the track actions offered in the player's bottom sheets and on the queue rows: saving
 * to Downloads, caching, playing similar tracks, adding to and removing from the user's music,
 * broadcasting, playing next, adding to a playlist and sharing. The helpers open a sheet from a
 * button and click an action in the latest dialog. Each action therefore applies to the track its
 * button belongs to: the current track for the overflow button, or a queue row's own track for the
 * row's menu. The queue and the current track are read back from AudioFacade after each action.
 */
package vk.sova.mods.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import vk.sova.FragmentWrapperActivity;
import vk.sova.MainActivity;
import vk.sova.R;
import vk.sova.audio.AudioFacade;
import vk.sova.data.Groups;
import vk.sova.mods.SOVA;

public class TrackActionsTest extends AudioTestBase {
    /** Picks the action in the sheet that the button opens. */
    private static void pick(View button, int id) throws Exception {
        button.performClick();
        // The sheet is found as the latest dialog, so this has to follow the click that shows it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Picks the action in the overflow button's sheet. */
    private static void act(NAPAFragment f, int id) throws Exception {
        pick(f.mPlayerHolder.itemView.findViewById(R.id.setting), id);
    }

    /** Picks the action in the sheet of the queue's row. */
    private static void rowAct(NAPAFragment f, int row, int id) throws Exception {
        RecyclerView queue = f.mPlaylistHolder.itemView.findViewById(R.id.recycle);
        // Rows exist only once the RecyclerView has laid them out.
        waitFor(() -> queue.getChildCount() > row);
        pick(queue.getChildAt(row).findViewById(R.id.audio_menu), id);
    }

    private static String title() {
        return AudioFacade.getCurrentTrack().title;
    }

    @Test
    public void downloadsAndPlaySimilar() throws Exception {
        playTracksOf(1);
        NAPAFragment f = fragment(open().get());
        act(f, R.id.music_action_download);
        // The saved file is named "artist - title.mp3" in the public Downloads directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ночные Совы - Полёт.mp3");
        waitFor(() -> saved.length() == 834);
        File cached = AudioFacade.getTrackDownloadFile(1, 1);
        // The toggle caches the track to its download file for owner 1, track 1, and a second
        // toggle deletes that file.
        act(f, R.id.music_action_toggle_download);
        waitFor(cached::exists);
        act(f, R.id.music_action_toggle_download);
        assertFalse(cached.exists());
        act(f, R.id.music_action_play_similar);
        // Play similar replaces the queue with three tracks, starting with "Тишина".
        waitFor(() -> AudioFacade.getActualTrackList().size() == 3);
        assertEquals(Arrays.asList("Тишина", "Рассвет", "Эхо"), Arrays.asList(title(),
                AudioFacade.getActualTrackList().get(1).title, AudioFacade.getActualTrackList().get(2).title));
    }

    @Test
    public void addToMyMusicMovesDownloadActsOnTheRowAndOwnedTrackIsDeleted() throws Exception {
        playTracksOf(5);
        NAPAFragment f = fragment(open().get());
        act(f, R.id.music_action_toggle_download);
        waitFor(() -> AudioFacade.getTrackDownloadFile(5, 3).exists());
        // The sheet just used for the owner 5 track offers no remove action.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.music_action_remove_from_my_music));
        act(f, R.id.music_action_add_to_my_music);
        // Adding the track gives it the user's ids, owner 1 and track 8, and moves its cached file
        // from (5, 3) to (1, 8).
        waitFor(() -> AudioFacade.getCurrentTrack().oid == 1);
        assertEquals(8, AudioFacade.getCurrentTrack().aid);
        assertTrue(AudioFacade.getTrackDownloadFile(1, 8).exists());
        assertFalse(AudioFacade.getTrackDownloadFile(5, 3).exists());
        // The row's action changes only the row's track, and the current track keeps id 8.
        rowAct(f, 1, R.id.music_action_add_to_my_music);
        waitFor(() -> AudioFacade.getActualTrackList().get(1).oid == 1);
        assertEquals(8, AudioFacade.getCurrentTrack().aid);
        // For a track already in the user's music, the same action removes it, and the queue
        // shrinks to the one remaining track, "Эхо".
        f.onActionClick(AudioFacade.getCurrentTrack(), R.id.music_action_add_to_my_music);
        waitFor(() -> AudioFacade.getActualTrackList().size() == 1);
        assertEquals("Эхо", title());
    }

    @Test
    public void removeFromMyMusicActsOnTheRowAfterConfirmationAndClosesWhenNothingLeft() throws Exception {
        playTracksOf(1);
        NAPA napa = open().get();
        NAPAFragment f = fragment(napa);
        rowAct(f, 1, R.id.music_action_remove_from_my_music);
        // Removing asks for confirmation first, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AudioFacade.getActualTrackList().size() == 1);
        assertEquals("Полёт", title());
        act(f, R.id.music_action_remove_from_my_music);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AudioFacade.getActualTrackList().isEmpty());
        // Once the queue is empty, the player screen finishes.
        assertTrue(napa.isFinishing());
    }

    @Test
    public void broadcastPlayNextPlaylistAndShare() throws Exception {
        // the main screen loads the user's groups at start, before the dialog asks for them
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> shadowOf(SOVA.instance).getBroadcastIntents().stream().anyMatch(i -> Groups.ACTION_GROUP_LIST_CHANGED.equals(i.getAction())));
        playTracksOf(1);
        NAPA napa = open().get();
        NAPAFragment f = fragment(napa);

        act(f, R.id.aplayer_broadcast);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = d.getListView();
        assertEquals(2, choices.getCount());
        // Choosing both entries sets the targets to the user, 1, and group 20, written as -20.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AudioFacade.getBroadcastTargets().equals(Arrays.asList(1, -20)));

        act(f, R.id.music_action_play_next);
        // Play next inserts the current track again right after itself, so the queue grows from
        // two to three with "Полёт" at index 1.
        assertEquals(3, AudioFacade.getActualTrackList().size());
        assertEquals("Полёт", AudioFacade.getActualTrackList().get(1).title);

        act(f, R.id.music_action_add_to_playlist);
        // The playlist picker is started for a result. Its result intent is handed back to the
        // player below with receiveResult.
        Intent pick = shadowOf(napa).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FragmentWrapperActivity.class, pick).setup().get();
        ListView lv = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker lists the user's two playlists once they have loaded.
        waitFor(() -> lv.getCount() == 2);
        lv.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(napa).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> "Аудиозапись добавлена в плейлист".equals(ShadowToast.getTextOfLatestToast()));

        act(f, R.id.music_action_share);
        Intent send = shadowOf(napa).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the track link built from owner and id, audio1_1. The subject joins
        // artist and title with an em dash.
        assertEquals("https://vk.com/audio1_1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ночные Совы — Полёт", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
