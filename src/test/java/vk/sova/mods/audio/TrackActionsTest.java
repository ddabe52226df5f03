package vk.sova.mods.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import vk.sova.FragmentWrapperActivity;
import vk.sova.R;
import vk.sova.audio.AudioFacade;
import vk.sova.data.Groups;

public class TrackActionsTest extends AudioTestBase {
    /** Picks the action in the overflow button's sheet. */
    private static void act(NAPAFragment f, int id) throws Exception {
        f.mPlayerHolder.itemView.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static String title() {
        return AudioFacade.getCurrentTrack().title;
    }

    @Test
    public void downloadsAndPlaySimilar() throws Exception {
        playTracksOf(1);
        NAPAFragment f = fragment(open().get());
        act(f, R.id.music_action_download);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ночные Совы - Полёт.mp3");
        waitFor(() -> saved.length() == 834);
        File cached = AudioFacade.getTrackDownloadFile(1, 1);
        act(f, R.id.music_action_toggle_download);
        waitFor(cached::exists);
        act(f, R.id.music_action_toggle_download);
        assertFalse(cached.exists());
        act(f, R.id.music_action_play_similar);
        waitFor(() -> AudioFacade.getActualTrackList().size() == 3);
        assertEquals(Arrays.asList("Тишина", "Рассвет", "Эхо"), Arrays.asList(title(),
                AudioFacade.getActualTrackList().get(1).title, AudioFacade.getActualTrackList().get(2).title));
    }

    @Test
    public void addToMyMusicMovesDownloadAndOwnedTrackIsDeleted() throws Exception {
        playTracksOf(5);
        NAPAFragment f = fragment(open().get());
        act(f, R.id.music_action_toggle_download);
        waitFor(() -> AudioFacade.getTrackDownloadFile(5, 3).exists());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.music_action_remove_from_my_music));
        act(f, R.id.music_action_add_to_my_music);
        waitFor(() -> AudioFacade.getCurrentTrack().oid == 1);
        assertEquals(8, AudioFacade.getCurrentTrack().aid);
        assertTrue(AudioFacade.getTrackDownloadFile(1, 8).exists());
        assertFalse(AudioFacade.getTrackDownloadFile(5, 3).exists());
        f.onActionClick(AudioFacade.getCurrentTrack(), R.id.music_action_add_to_my_music);
        waitFor(() -> AudioFacade.getActualTrackList().size() == 1);
        assertEquals("Эхо", title());
    }

    @Test
    public void removeFromMyMusicAfterConfirmationClosesWhenNothingLeft() throws Exception {
        playTracksOf(1);
        NAPA napa = open().get();
        NAPAFragment f = fragment(napa);
        for (int left = 1; left >= 0; left--) {
            act(f, R.id.music_action_remove_from_my_music);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int n = left;
            waitFor(() -> AudioFacade.getActualTrackList().size() == n);
        }
        assertTrue(napa.isFinishing());
    }

    @Test
    public void broadcastPlayNextPlaylistAndShare() throws Exception {
        server.register("groups.get", p -> {
            try {
                return new JSONObject().put("count", 1).put("items", new JSONArray().put(new JSONObject().put("id", 7).put("name", "Совиный клуб").put("is_admin", 1)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Groups.reload(true);
        waitFor(() -> Groups.isGroupMember(7));
        playTracksOf(1);
        NAPA napa = open().get();
        NAPAFragment f = fragment(napa);

        act(f, R.id.aplayer_broadcast);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = d.getListView();
        assertEquals(2, choices.getCount());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AudioFacade.getBroadcastTargets().equals(Arrays.asList(1, -7)));

        act(f, R.id.music_action_play_next);
        assertEquals(3, AudioFacade.getActualTrackList().size());
        assertEquals("Полёт", AudioFacade.getActualTrackList().get(1).title);

        act(f, R.id.music_action_add_to_playlist);
        Intent pick = shadowOf(napa).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FragmentWrapperActivity.class, pick).setup().get();
        ListView lv = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> lv.getCount() == 2);
        lv.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(napa).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> "Аудиозапись добавлена в плейлист".equals(ShadowToast.getTextOfLatestToast()));

        act(f, R.id.music_action_share);
        Intent send = shadowOf(napa).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://vk.com/audio1_1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ночные Совы — Полёт", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
