/*
 * Drives a full-screen music player built on a ViewPager with up to three pages: lyrics, player
 * controls and the current track list. Each page is built once as a holder and re-bound from the
 * shared Item whenever the player reports a state change. The fragment registers as player and
 * saved-tracks listener in onResume and unregisters in onPause, so player callbacks are only
 * registered between those two calls. curDots picks the page set (three pages when the track has
 * lyrics, two otherwise), and onStateChanged resets the adapter when that count changes. Track
 * actions from bottom sheets arrive in onActionClick and fan out to add, delete, download,
 * broadcast, playlist and share requests, while the repeat mode is a static int restored in
 * onCreate and saved in onDestroy.
 */
package vk.sova.mods.audio;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.core.util.DrawableUtils;
import com.vk.core.util.Resourcer;
import com.vk.core.util.ToastUtils;
import com.vk.imageloader.view.VKImageView;
import com.vk.music.dto.Playlist;
import com.vk.music.fragment.PlaylistsFragment;
import com.vk.music.fragment.menu.ActionsBottomSheet;
import com.vk.music.fragment.menu.NAudioActionsBottomSheet;
import com.vk.music.graphics.PlayingDrawable;
import com.vk.music.model.PlayerModelImpl;
import com.vk.music.utils.BoomHelper;
import com.vk.music.view.ThumbsImageView;
import com.vk.music.view.adapter.ItemAdapter;
import com.vk.sharing.Sharing;
import com.vk.sharing.action.Actions;
import com.vk.sharing.attachment.Attachments;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.UsableRecyclerView;

import vk.sova.Log;
import vk.sova.VKAlertDialog;
import vk.sova.ViewUtils;
import vk.sova.api.Callback;
import vk.sova.api.Group;
import vk.sova.api.ResultlessCallback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.audio.AudioAdd;
import vk.sova.api.audio.AudioAddToPlaylist;
import vk.sova.api.audio.AudioDelete;
import vk.sova.api.audio.AudioGetLyrics;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;
import vk.sova.audio.player.LoopMode;
import vk.sova.audio.player.Player;
import vk.sova.audio.player.PlayerIntents;
import vk.sova.audio.player.PlayerListener;
import vk.sova.audio.player.PlayerRefer;
import vk.sova.audio.player.PlayerState;
import vk.sova.audio.player.PlayerTrack;
import vk.sova.audio.player.SavedTracks;
import vk.sova.audio.player.TrackInfo;
import vk.sova.auth.VKAccountManager;
import vk.sova.data.Groups;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;
import vk.sova.ui.ErrorViewHelper;
import vk.sova.ui.drawable.RecoloredDrawable;
import vk.sova.ui.holder.RecyclerHolder;
import vk.sova.utils.Utils;

/**
 * One instance serves as click handler for shuffle, repeat and hide, as player and saved-tracks
 * listener, and as the bottom-sheet callback, so the screen's buttons, player events and track
 * menu all meet here.
 */
public class NAPAFragment extends Fragment implements View.OnClickListener, PlayerListener, SavedTracks.SavedTracksListener, ActionsBottomSheet.Callback<MusicTrack>{

    /**
     * Last TrackInfo that carried a track. Being static, it outlives a single fragment instance,
     * and it is the fallback that holders, download and the settings button read when a state
     * change arrives without a track.
     */
    private static TrackInfo lastTrackInfo;
    /**
     * In-flight request handles: non-null means a request is running, and deleteTrack and
     * addCurrent return early then. Each is cleared in both its success and its fail callback.
     */
    private VKAPIRequest deleteRequest, addRequest;
    /**
     * Track waiting for a playlist choice; set in onActionClick before the picker is started with
     * request code 0xa and consumed in onActivityResult.
     */
    private MusicTrack reqMT;
    public ViewPager pager;
    public PagerAdapter pagerAdapter;
    /**
     * Page tables where each entry is a page kind read by instantiateItem: 0 lyrics, 1 player, 2
     * track list. dotsA has all three and dotsB omits lyrics; curDots is the active table, and the
     * adapter's getCount returns its length.
     */
    private int[] dotsA = {0, 1, 2}, dotsB = {1, 2}, curDots = dotsA;
    /**
     * Shared model handed to every holder's onBind; onStateChanged overwrites its state and tinfo
     * before re-binding the holders.
     */
    public final Item item = new Item();
    /**
     * Player model used for "play similar" and for the playing indicator on track-list rows.
     */
    public PlayerModelImpl player = new PlayerModelImpl(PlayerRefer.none);
    public ImageView shuffle, repeat;
    public View lyricsDot, shadow;
    /**
     * Repeat setting as used by updateLoop and updateRepeat: 0 no loop, 1 loop list, 2 loop single
     * track.
     */
    public static int repeatMode = 0;
    /**
     * Used by download instead of a direct download when the account's music is restricted.
     */
    private BoomHelper boomHelper = new BoomHelper();

    /**
     * Mutable player snapshot shared by the holders. state starts as IDLE so a holder can bind
     * before the first callback, while tinfo may stay null.
     */
    public static final class Item{
        public PlayerState state = PlayerState.IDLE;
        public PlayerRefer refer = PlayerRefer.none;
        public TrackInfo tinfo;
    }

    /**
     * Routes the hardware volume keys to the music stream while this screen is resumed.
     */
    public void onResume() {
        super.onResume();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // With no current track there is nothing to show, so the hosting activity is closed and no
        // listeners are added.
        if (AudioFacade.getCurrentTrack() == null) getActivity().finish();
        else {
            AudioFacade.addPlayerListener(this, true);
            AudioFacade.addSavedTracksListener(this, true);
        }
    }

    /**
     * Mirrors onResume by restoring the default volume stream and removing both listeners, so
     * player events stop reaching this fragment once it is paused.
     */
    public void onPause() {
        super.onPause();
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        AudioFacade.removePlayerListener(this);
        AudioFacade.removeSavedTracksListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the playlist picker result is handled. That needs request code 0xa (the code
        // onActionClick starts the picker with), a pending reqMT and an intent carrying a "result"
        // extra; anything else is ignored.
        if (reqMT == null || data == null || !data.hasExtra("result") || requestCode != 0xa) return;
        Playlist pl = data.getParcelableExtra("result");
        // Adds the pending track to the chosen playlist by its id and owner id. reqMT is cleared
        // in both callbacks, so a later result without a new pick does nothing.
        new AudioAddToPlaylist.Builder().addAudio(reqMT).playlistId(pl.id).ownerId(pl.ownerId).build()
                .setCallback(new Callback<AudioAddToPlaylist.Result>() {
                    public void success(AudioAddToPlaylist.Result res) {
                        ToastUtils.showToast(vk.sova.R.string.music_toast_audio_addition_to_playlist_done);
                        reqMT = null;
                    }

                    public void fail(VKAPIRequest.VKErrorResponse err) {
                        err.showToast(SOVA.instance);
                        reqMT = null;
                    }
                }).exec(getActivity());
    }

    /**
     * Asks before deleting; a null track does nothing. Only the positive button calls deleteTrack,
     * while the negative button has no listener and just dismisses.
     */
    private void confirmAndDelete(final PlayerTrack track) {
        if (track == null) return;
        new VKAlertDialog.Builder(getActivity())
                .setTitle(vk.sova.R.string.confirm).setMessage(vk.sova.R.string.delete_audio_confirm_profile)
                .setPositiveButton(vk.sova.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTrack(track);
                    }
                })
                .setNegativeButton(vk.sova.R.string.no, null).show();
    }

    /**
     * Builds a multi-choice list with the user's own page first, then each administered group,
     * keeping items, ids and checked aligned by index. The user's id is stored as is and group ids
     * negated; for example, group 42 is stored as -42 and starts checked when the broadcast
     * targets contain -42.
     */
    private void showBroadcastDialog() {
        final ArrayList<Group> grps = new ArrayList<Group>();
        Groups.getAdminedGroups(grps);
        final ArrayList<String> items = new ArrayList<String>();
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        final ArrayList<Integer> targets = AudioFacade.getBroadcastTargets();
        items.add(getResources().getString(vk.sova.R.string.my_page));
        for (Group g : grps) items.add(g.name);
        // Sized to items, so index 0 is the user's page and index k is the k-th group.
        final boolean[] checked = new boolean[items.size()];
        checked[0] = targets.contains(VKAccountManager.getCurrent().getUid());
        ids.add(VKAccountManager.getCurrent().getUid());
        int i = 1;
        for (Group g : grps) {
            checked[i] = targets.contains(-g.id);
            ids.add(-g.id);
            i++;
        }
        new VKAlertDialog.Builder(getActivity()).setTitle(vk.sova.R.string.audio_broadcast)
                .setMultiChoiceItems(items.toArray(new String[items.size()]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    // Toggles write into the same array the OK handler reads. Cancelling leaves
                    // broadcasting unchanged because setBroadcast is only called from OK.
                    public void onClick(DialogInterface dlg, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(vk.sova.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Collects the ids at checked indices; with nothing checked, an empty list
                        // is passed.
                        ArrayList<Integer> selected = new ArrayList<Integer>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) selected.add(ids.get(i));
                        }
                        AudioFacade.setBroadcast(selected);
                    }
                }).setNegativeButton(vk.sova.R.string.cancel, null).show();
    }

    /**
     * Holders are created lazily by the pager adapter, so any of them may still be null when a
     * state change arrives; a null holder is skipped.
     */
    private void bind(@Nullable final RecyclerHolder<Item> h) {
        if (h == null) return;
        Log.d("sova", "NAPAF " + h.getClass().toString());
        h.onBind(item);
    }

    /**
     * Allows one deletion at a time. On success AudioFacade.deleteAudio removes the track locally
     * and reports whether playback stopped, in which case the screen closes because nothing is
     * left to show.
     */
    private void deleteTrack(final PlayerTrack track) {
        if (deleteRequest != null) return;

        deleteRequest = new AudioDelete(track).setCallback(new ResultlessCallback(this) {
            public void success() {
                Toast.makeText(getActivity(), vk.sova.R.string.audio_deleted, Toast.LENGTH_SHORT).show();
                final boolean playerStopped = AudioFacade.deleteAudio(track);
                deleteRequest = null;
                if (playerStopped) getActivity().finish();
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                super.fail(error);
                deleteRequest = null;
            }
        }).exec(this);
    }

    /**
     * Works as a toggle. It does nothing while the player is idle or an add is pending, and a
     * track owned by the current user is deleted through deleteTrack without the confirmation
     * dialog. A null track leads to no request.
     */
    private synchronized void addCurrent(final PlayerTrack track) {
        if (AudioFacade.getPlayerState() == PlayerState.IDLE) return;
        if (addRequest != null) return;
        if (track != null && VKAccountManager.isCurrentUser(track.oid)) {
            deleteTrack(track);
            return;
        }
        if (track != null) addRequest = new AudioAdd(track.oid, track.aid, 0).setCallback(new Callback<Integer>() {
            public void success(final Integer id) {
                // The server returns the id of the new copy, which now belongs to the current
                // user, so the new owner id is the user's id.
                final int oid = VKAccountManager.getCurrent().getUid(), aid = id;
                // Moves an already downloaded file from the old owner/id path to the new one, so
                // the local audio follows the track's new ids.
                File oldFile = AudioFacade.getTrackDownloadFile(track.oid, track.aid), newFile = AudioFacade.getTrackDownloadFile(oid, aid);
                if (oldFile.exists()) oldFile.renameTo(newFile);

                // Applies when this track is cached or audio caching is on. The saved entry under
                // the old id is removed before changeIds and the download restarted after it, so
                // the copy is stored under the new ids.
                final boolean cachedTrack = AudioFacade.isCached(track.getMid()) || AudioFacade.isAudioCacheEnable();
                if (cachedTrack) PlayerIntents.removeSavedTrack(track.getMid());
                track.changeIds(oid, aid);
                if (cachedTrack) PlayerIntents.startDownloadTracks(track, false);

                Toast.makeText(getActivity(), vk.sova.R.string.audio_added, Toast.LENGTH_SHORT).show();

                AudioFacade.sendUserAudioAdded(track);
                addRequest = null;
            }

            public void fail(VKAPIRequest.VKErrorResponse error) {
                Toast.makeText(getActivity(), vk.sova.R.string.audio_add_error, Toast.LENGTH_SHORT).show();
                addRequest = null;
            }
        }).exec(this);
    }

    /**
     * Loads the stored repeat mode (default 0) and hands it to the player before any view exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatMode = SOVA.pref.getInt("repeatMode", 0);
        updateLoop();
    }

    /**
     * Maps repeatMode to a LoopMode: 1 gives LIST, 2 gives TRACK, and 0 or any other value gives
     * NONE.
     */
    private void updateLoop() {
        LoopMode lm = LoopMode.NONE;
        switch (repeatMode) {
            case 1:
                lm = LoopMode.LIST;
                break;
            case 2:
                lm = LoopMode.TRACK;
                break;
        }
        AudioFacade.setRepeatMode(lm);
    }

    /**
     * Stores the repeat mode before the fragment is torn down, so the next onCreate restores it.
     */
    public void onDestroy() {
        SOVA.pref.edit().putInt("repeatMode", repeatMode).apply();
        super.onDestroy();
    }

    /**
     * Scroller using either a decelerate curve or the quintic ease-out f(x) = (x-1)^5 + 1. Traced:
     * x=0 gives 0, x=0.5 gives 1 - 0.03125 = 0.96875, and x=1 gives 1, so almost all the movement
     * happens in the first half.
     */
    static class VKScroller extends Scroller {
        VKScroller(Context context, boolean haveTabs) {
            super(context, haveTabs ? new DecelerateInterpolator() : new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    x -= 1.0f;
                    return x * x * x * x * x + 1.0f;
                }
            });
        }
    }

    /**
     * Inflates the pager layout, tints the page dots, and wires the pager and the shuffle, repeat
     * and hide buttons. The adapter already exists from the constructor, so it can be attached
     * right away.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(vk.sova.R.layout.music_audio_pager, container, false);
        shadow = view.findViewById(vk.sova.R.id.shadow);
        lyricsDot = view.findViewById(vk.sova.R.id.dot_0);
        final int[] dotIds = {vk.sova.R.id.dot_0, vk.sova.R.id.dot_1, vk.sova.R.id.dot_2};
        final View[] dots = new View[dotIds.length];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = view.findViewById(dotIds[i]);
            dots[i].setBackground(new RecoloredDrawable(dots[i].getBackground(), getResources().getColorStateList(vk.sova.R.color.music_nav_normal)));
        }
        pager = view.findViewById(vk.sova.R.id.pager);
        // A limit of 3 covers the three possible pages, so every page stays instantiated while
        // swiping instead of being destroyed and re-added.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            // Without a lyrics page, the two pages map onto dots 1 and 2, so offset 1 skips the
            // lyrics dot; with dotsB, position 0 selects dots[1], the player dot. The playlist
            // scroll is then re-checked for the new page.
            public void onPageSelected(int position) {
                final int offset = curDots.length == 3 ? 0 : 1;
                for (int i = 0; i < curDots.length; i++) {
                    if (dots[i + offset].getVisibility() != View.VISIBLE) i++;
                    else dots[i + offset].setSelected(position == i);
                }
                if (mPlaylistHolder != null) mPlaylistHolder.checkScroll();
            }

            public void onPageScrolled(int pos, float off, int offpx) {
                if (shadow == null) return;
                // From any page but the second-to-last, alpha is 1 - off; from the second-to-last
                // page toward the list, it is off. With three pages, pos 0 at off 0.25 gives 0.75,
                // and pos 1 at off 0.25 gives 0.25.
                float alpha = pos != pagerAdapter.getCount() - 2 ? 1.0f - off : off;
                shadow.setAlpha(alpha);
            }
        });

        // Starts on the player page. curDots.length - 2 is 1 with three pages (lyrics, player,
        // list) and 0 with two (player, list), and both are the index of page kind 1.
        pager.setCurrentItem(curDots.length - 2);

        shuffle = view.findViewById(vk.sova.R.id.shuffle);
        repeat = view.findViewById(vk.sova.R.id.repeat);
        shuffle.setOnClickListener(this);
        repeat.setOnClickListener(this);
        shuffle.setImageDrawable(new RecoloredDrawable(shuffle.getDrawable(), getResources().getColorStateList(vk.sova.R.color.music_nav_image)));
        shuffle.setSelected(AudioFacade.isShuffle());
        // Needs the repeat field assigned just above, since updateRepeat sets its drawable.
        updateRepeat();
        ImageButton bt = view.findViewById(vk.sova.R.id.aplayer_hide);
        bt.setOnClickListener(this);
        Drawable close = ViewUtils.getDrawable(inflater.getContext(), vk.sova.R.drawable.ic_close_24dp);
        // Uses the dark theme's secondary text color when dark theme is on, otherwise a fixed
        // translucent black.
        close.setColorFilter(ThemeMod.isDarkThemeEnabled() ? ThemeMod.darkTextColorSecondary : 0x52000000, PorterDuff.Mode.SRC_IN);
        bt.setImageDrawable(close);
        return view;
    }

    /**
     * Mode 2 (single track) gets the inner repeat icon, and modes 0 and 1 the plain one. The
     * button shows as selected whenever any looping is on.
     */
    private void updateRepeat() {
        Drawable d;
        if (repeatMode == 2) {
            d = getResources().getDrawable(vk.sova.R.drawable.ic_repeat_audio_inner_24dp);
        } else d = getResources().getDrawable(vk.sova.R.drawable.ic_repeat_audio_24dp);
        repeat.setImageDrawable(new RecoloredDrawable(d, getResources().getColorStateList(vk.sova.R.color.music_nav_image)));
        repeat.setSelected(repeatMode != 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case vk.sova.R.id.shuffle:
                // The icon state comes from the value read before toggling, inverted, rather than
                // from reading the setting again.
                boolean wasShuffle = AudioFacade.isShuffle();
                AudioFacade.toggleShuffle();
                shuffle.setSelected(!wasShuffle);
                break;
            case vk.sova.R.id.repeat:
                // Cycles 0 → 1 → 2 → 0; from 2, the increment gives 3 and subtracting 3 gives 0.
                // The new loop mode reaches the player before the icon is refreshed.
                if (++repeatMode > 2) repeatMode -= 3;
                updateLoop();
                updateRepeat();
                break;
            case vk.sova.R.id.aplayer_hide:
                getActivity().finish();
                break;
        }
    }

    /**
     * Buffering goes to the seek bar's secondary progress and is ignored until the player page has
     * been built.
     */
    public void onBufferingProgress(TrackInfo info) {
        if (mPlayerHolder == null) return;
        mPlayerHolder.seekProgress.setSecondaryProgress(info.getBufferingPercent());
    }

    public void onParametersChanged(Player changed) {
    }

    /**
     * The seek bar is only written while canUpdateProgress is true. PlayerHolder clears that flag
     * during a drag so playback updates don't pull the thumb from the user's finger, while the
     * time text keeps updating.
     */
    public void onProgress(TrackInfo info) {
        if (mPlayerHolder == null) return;
        // The value is in seconds. It is shown as m:ss, so 125000 ms gives 125 s
        // and "2:05".
        long seconds = info.getPosition() / 1000;
        if (mPlayerHolder.seekProgress != null && mPlayerHolder.canUpdateProgress) mPlayerHolder.seekProgress.setProgress(info.getPositionPercent());
        if (mPlayerHolder.textTime != null) mPlayerHolder.textTime.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Central refresh for player events. lastTrackInfo only changes when a track is present, so it
     * keeps the last real track. A null state is treated as IDLE, then all three holders are
     * re-bound and the list rows refreshed before the page set is re-evaluated.
     */
    public void onStateChanged(PlayerState ps, TrackInfo ti) {
        if (ti != null && ti.getTrack() != null) lastTrackInfo = ti;
        if (ps == null) ps = PlayerState.IDLE;
        // Captured before any adapter change so the selected page can be shifted afterwards.
        int i = pager.getCurrentItem();
        Log.d("sova", "onStateChanged: " + ps.toString() + ", " + (ti == null ? null : ti.getTitle()) + " | " + (ti == null ? null : ti.getSubTitle()) + " | " + i);
        item.state = ps;
        item.tinfo = ti;
        bind(mLyricsHolder);
        bind(mPlayerHolder);
        bind(mPlaylistHolder);
        if (mPlaylistHolder != null) mPlaylistHolder.adapter.notifyDataSetChanged();
        if (ti == null || ti.getTrack() == null) return;
        // A nonzero lyricsID counts as having lyrics; that decides the dot's visibility and which
        // page table is used.
        final boolean haveLyrics = ti.getTrack().lyricsID != 0;
        lyricsDot.setVisibility(haveLyrics ? View.VISIBLE : View.INVISIBLE);

        final int prevLen = curDots.length;
        curDots = haveLyrics ? dotsA : dotsB;

        // Update pager scroll if needed
        if (prevLen != curDots.length) {
            // The page count changed, so the adapter is re-set to make the pager rebuild its pages
            // from the new curDots.
            pagerAdapter.notifyDataSetChanged();
            pager.setAdapter(pagerAdapter);
            pager.setOffscreenPageLimit(curDots.length);
            // Re-setting the adapter can fire onPageSelected, and this flag makes the playlist
            // skip the scroll check that call would trigger.
            if (mPlaylistHolder != null) mPlaylistHolder.ignoreOnce = true;
            // Shifts the index by the change in page count so the same page stays shown. If lyrics
            // appear while the player is shown in the two-page set (i=0), 3+0-2=1 is still the
            // player; if they vanish while the list is shown (i=2), 2+2-3=1 is still the list.
            pager.setCurrentItem(curDots.length + i - prevLen, false);
            // The list is only re-scrolled when it isn't the page on screen, matching
            // checkScroll's own rule.
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 1 || mPlaylistHolder == null) return;
            mPlaylistHolder.checkScroll();
        }
    }

    /**
     * Row count and content come straight from AudioFacade, so notifying the adapter is enough to
     * show the new queue.
     */
    public void onTrackListChanged(List<PlayerTrack> tracks) {
        if (mPlaylistHolder != null) mPlaylistHolder.adapter.notifyDataSetChanged();
        bind(mPlaylistHolder);
    }

    /**
     * The saved-track and download callbacks required by the listener interfaces take no action on
     * this screen.
     */
    public void onSavedTracksChanged() {
    }

    public void onSavedTracksSaved() {
    }

    public void onDownloadStarted() {

    }

    public void onDownloadFinished(boolean success) {

    }

    /**
     * Inflates the same playlist page layout as PlaylistHolder but binds nothing, so its views
     * keep their inflated content.
     */
    public class PlaylistsHolder extends RecyclerHolder {
        RecyclerView list = (RecyclerView) $(vk.sova.R.id.recycle);
        TextView artist = (TextView) $(vk.sova.R.id.artist);
        ItemAdapter<MusicTrack> adapter;

        public PlaylistsHolder(ViewGroup v) {
            super(vk.sova.R.layout.music_audio_pager_playlist, v);
        }

        @Override
        public void onBind(Object newItem) {

        }

    }

    /**
     * Lyrics page showing title, artist and lyric text. Text is fetched on bind when the track has
     * a lyrics id but no text yet; the error view starts hidden, and its retry button calls load
     * again.
     */
    public static class LyricsHolder extends RecyclerHolder<Item> implements View.OnClickListener {
        TextView title = (TextView) $(vk.sova.R.id.title);
        TextView artist = (TextView) $(vk.sova.R.id.artist);
        TextView lyrics = (TextView) $(vk.sova.R.id.lyrics);

        ErrorViewHelper err = new ErrorViewHelper($(vk.sova.R.id.error));
        View progress = $(vk.sova.R.id.progress);
        View content = $(vk.sova.R.id.content);
        /**
         * Blocks a second fetch while one is in flight; set before the request runs and cleared in
         * both callbacks.
         */
        AtomicBoolean loadLock = new AtomicBoolean(false);

        public LyricsHolder(ViewGroup vg) {
            super(vk.sova.R.layout.music_audio_lyrics, vg);
            ThemeMod.setLighterTextView(title);
            ThemeMod.setLighterTextView(lyrics);
            err.setOnRetryListener(new View.OnClickListener() {
                public void onClick(View v) {
                    load();
                }
            });
            err.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {

        }

        final void load() {
            // Fetches only when no fetch is running, a track is present, its text is not loaded
            // yet and its lyricsID is nonzero. The text is stored on the track itself, so later
            // binds of the same track skip the request.
            if (!loadLock.get() && getItem() != null && getItem().tinfo != null && getItem().tinfo.getTrack() != null && getItem().tinfo.getTrack().lyricsText == null && getItem().tinfo != null && getItem().tinfo.getTrack().lyricsID != 0) {
                final MusicTrack tr = getItem().tinfo.getTrack();
                loadLock.set(true);
                new AudioGetLyrics(tr.lyricsID).setCallback(new vk.sova.api.Callback<AudioGetLyrics.Result>() {
                    public void fail(VKAPIRequest.VKErrorResponse e) {
                        loadLock.set(false);
                        err.setVisibility(View.VISIBLE);
                        content.setVisibility(View.INVISIBLE);
                    }

                    public void success(AudioGetLyrics.Result res) {
                        loadLock.set(false);
                        tr.lyricsText = res.text;
                        // The text view is updated through runOnUiThread.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyrics.setText(tr.lyricsText);
                            }
                        });
                        err.setVisibility(View.INVISIBLE);
                        content.setVisibility(View.VISIBLE);
                    }
                }).exec(itemView.getContext());
            }
        }

        @Override
        public void onBind(Item newItem) {
            if (item == null) item = newItem;
            load();
            // Falls back to lastTrackInfo when the passed item has no track info, so the page
            // keeps showing the last track after an event without one.
            TrackInfo tinfo = newItem.tinfo;
            if (newItem.tinfo == null) {
                tinfo = lastTrackInfo;
            }
            if (tinfo != null) {
                if (tinfo == null || tinfo.getTrack() != null) {
                    Log.d("sova", "onBind lyrics");
                    title.setText(tinfo.getTrack().title);
                    artist.setText(tinfo.getTrack().artist);
                    artist.setTextColor(SOVA.getThemedColor(SOVA.getColor(vk.sova.R.color.music_link_text_normal)));
                    lyrics.setText(tinfo.getTrack().lyricsText);
                }
            }
        }
    }

    /**
     * Track-list page. Its adapter reads AudioFacade's actual track list on every bind and count,
     * so the outer code only needs notifyDataSetChanged; onBind itself does nothing.
     */
    public class PlaylistHolder extends RecyclerHolder<Item> {
        private UsableRecyclerView recycle = (UsableRecyclerView) $(vk.sova.R.id.recycle);
        private Adapter adapter = new Adapter();
        /**
         * One-shot flag that makes the next checkScroll return without scrolling; set by
         * onStateChanged around an adapter reset.
         */
        boolean ignoreOnce = false;

        public PlaylistHolder(ViewGroup vg) {
            super(vk.sova.R.layout.music_audio_pager_playlist, vg);
            recycle.setAdapter(adapter);
            checkScroll();
            ThemeMod.setLighterTextView((TextView) $(vk.sova.R.id.title));
        }

        private class Adapter extends UsableRecyclerView.Adapter<AudioHolder> {

            public void onBindViewHolder(AudioHolder vh, int position) {
                vh.bind(AudioFacade.getActualTrackList().get(position));
            }

            public int getItemCount() {
                return AudioFacade.getActualTrackList().size();
            }

            @Override
            public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AudioHolder(parent);
            }
        }

        /**
         * While the pager is not on the list page (the last one), installs a fresh
         * LinearLayoutManager and scrolls to the current track's index, so the list is already
         * positioned when the user swipes to it. On the list page, the user's own scroll is left
         * alone. Returns whether it scrolled.
         */
        private boolean checkScroll() {
            if (ignoreOnce) {
                ignoreOnce = false;
                return false;
            }
            Log.d("sova", "Checking scroll on playlists " + pager.getCurrentItem() + " | " + pagerAdapter.getCount());
            if (pager.getCurrentItem() != pagerAdapter.getCount() - 1) {
                Log.d("sova", "Checked ok " + pager.getCurrentItem() + " != " + (pagerAdapter.getCount() - 1) + ", " + AudioFacade.getActualTrackIndex());
                recycle.setLayoutManager(new LinearLayoutManager(getActivity()));
                recycle.scrollToPosition(AudioFacade.getActualTrackIndex());
                return true;
            }
            return false;
        }

        public void onBind(Item newItem) {
        }
    }

    /**
     * Player page with title, artist, cover, times, seek bar and buttons. canUpdateProgress lets a
     * drag on the seek bar take priority over progress events.
     */
    public class PlayerHolder extends RecyclerHolder<Item> implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        SeekBar seekProgress = (SeekBar) $(vk.sova.R.id.seekbar);
        TextView title = (TextView) $(vk.sova.R.id.title);
        TextView artist = (TextView) $(vk.sova.R.id.artist);
        TextView textTime = (TextView) $(vk.sova.R.id.time);
        TextView duration = (TextView) $(vk.sova.R.id.duration);
        VKImageView cover = (VKImageView) $(vk.sova.R.id.image);
        private Drawable
                pauseIcon = DrawableUtils.tint(SOVA.instance, vk.sova.R.drawable.ic_pause_48dp, vk.sova.R.color.music_full_screen_btn),
                playIcon = DrawableUtils.tint(SOVA.instance, vk.sova.R.drawable.ic_play_48dp, vk.sova.R.color.music_full_screen_btn);
        boolean canUpdateProgress = true;
        ImageView buttonAdd;

        public PlayerHolder(ViewGroup vg) {
            super(vk.sova.R.layout.music_audio_pager_player, vg);
            seekProgress.setOnSeekBarChangeListener(this);
            initProgress(seekProgress, true);
            setColorAndListener(vk.sova.R.id.add, vk.sova.R.drawable.ic_download_24dp);
            setColorAndListener(vk.sova.R.id.prev, vk.sova.R.drawable.ic_skip_previous_48dp);
            setColorAndListener(vk.sova.R.id.next, vk.sova.R.drawable.ic_skip_next_48dp);
            setColorAndListener(vk.sova.R.id.setting, vk.sova.R.drawable.ic_overflow_48dp);
            $(vk.sova.R.id.play_pause).setOnClickListener(this);
            if (ThemeMod.isDarkThemeEnabled()) title.setTextColor(ThemeMod.darkTextColor);
        }

        /**
         * Tints the thumb (color 0 when tintThumb is false) and layers 1 and 2 of the progress
         * LayerDrawable, so that drawable must have at least three layers. Each drawable is
         * mutated so the filter doesn't change the shared drawable state other views use.
         */
        private void initProgress(SeekBar seekBar, boolean tintThumb) {
            final int color = itemView.getContext().getResources().getColor(vk.sova.R.color.header_blue);
            seekBar.getThumb().mutate().setColorFilter(tintThumb ? color : 0, PorterDuff.Mode.SRC_IN);
            LayerDrawable progress = (LayerDrawable) seekBar.getProgressDrawable().mutate();
            progress.getDrawable(1).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progress.getDrawable(2).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * The tinted drawable replaces the plain resource set just before, and this holder becomes
         * the click handler. The add button is drawn with a download icon, and its click calls
         * download.
         */
        private ImageView setColorAndListener(int id, int drawable) {
            ImageView iv = (ImageView) $(id);
            iv.setImageResource(drawable);
            iv.setImageDrawable(DrawableUtils.tint(iv.getContext(), drawable, vk.sova.R.color.music_full_screen_btn));
            iv.setOnClickListener(this);
            return iv;
        }

        /**
         * When track info is missing, it falls back to lastTrackInfo and writes that back into
         * both items; with no fallback, it returns and the views keep their old content. Times are
         * shown as m:ss, so a duration of 245000 ms becomes 245 s and "4:05".
         */
        public void onBind(Item newItem) {
            if (item == null) item = newItem;
            if (item.tinfo == null || newItem == null) {
                if (lastTrackInfo == null) return;
                item.tinfo = newItem.tinfo = lastTrackInfo;
            }
            if (newItem.tinfo.getTrack() == null) return;
            title.setText(newItem.tinfo.getTrack().title);
            artist.setText(newItem.tinfo.getTrack().artist);
            artist.setTextColor(SOVA.getThemedColor(SOVA.getColor(vk.sova.R.color.music_link_text_normal)));
            String cov = newItem.tinfo.getTrack().getThumbUrl(V.dp(300));
            // A null or empty cover URL clears the image; otherwise a 300dp thumbnail is loaded.
            if ((cov != null && cov.isEmpty()) || cov == null)
                cover.setController(null);
            else cover.load(cov);
            long dur = newItem.tinfo.getDuration() / 1000;
            duration.setText(String.format("%d:%02d", dur / 60, dur % 60));
            ImageView tb = (ImageView) $(vk.sova.R.id.play_pause);
            tb.setSelected(newItem.state.isPlayState());
            // The button shows pause while the state counts as playing and play otherwise.
            tb.setImageDrawable(newItem.state.isPlayState() ? pauseIcon : playIcon);
            seekProgress.setProgress(newItem.tinfo.getPositionPercent());
            seekProgress.setSecondaryProgress(newItem.tinfo.getBufferingPercent());
            long positionSeconds = newItem.tinfo.getPosition() / 1000;
            textTime.setText(String.format("%d:%02d", positionSeconds / 60, positionSeconds % 60));
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops onProgress from moving the bar while the user drags it.
            canUpdateProgress = false;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks with the bar's own progress value, the same scale onProgress fills it with,
            // then lets playback updates resume.
            AudioFacade.seekTo(seekBar.getProgress());
            canUpdateProgress = true;
        }

        /**
         * Play/pause, previous and next go through PlayerIntents. add downloads the current track
         * (null selects lastTrackInfo's track), and setting opens the action sheet for the last
         * track with flags based on whether the current user owns it.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case vk.sova.R.id.play_pause:
                    PlayerIntents.toggleResumePause();
                    break;
                case vk.sova.R.id.prev:
                    PlayerIntents.prev();
                    break;
                case vk.sova.R.id.next:
                    PlayerIntents.next();
                    break;
                case vk.sova.R.id.add:
                    download(null);
                    break;
                case vk.sova.R.id.setting:
                    new NAudioActionsBottomSheet.Builder(lastTrackInfo.getTrack(), NAPAFragment.this,
                            !VKAccountManager.isCurrentUser(lastTrackInfo.getTrack().oid), VKAccountManager.isCurrentUser(lastTrackInfo.getTrack().oid)).show(getActivity());
                    break;
            }
        }
    }

    /**
     * Row in the track list. The menu button opens the action sheet for the row's track, and a tap
     * on the row either toggles pause for the playing track or plays another one by uuid.
     */
    public class AudioHolder extends RecyclerHolder<MusicTrack> implements View.OnClickListener {
        final TextView textViewTitle;
        final TextView textViewSubtitle;
        final ThumbsImageView imageView;
        final ImageView playingIndicator;

        AudioHolder(ViewGroup parent) {
            super(vk.sova.R.layout.music_audio_item1, parent);
            $(vk.sova.R.id.audio_menu).setOnClickListener(this);
            itemView.setOnClickListener(this);
            textViewTitle = (TextView) $(vk.sova.R.id.audio_title);
            ThemeMod.setLighterTextView(textViewTitle);
            textViewSubtitle = (TextView) $(vk.sova.R.id.audio_artist);
            imageView = (ThumbsImageView) $(vk.sova.R.id.audio_image);
            playingIndicator = (ImageView) $(vk.sova.R.id.audio_playing_indicator);
            playingIndicator.setImageDrawable(new PlayingDrawable.ResourceBuilder(Resourcer.from(itemView))
                    .count(vk.sova.R.integer.music_playing_drawable_rect_count)
                    .rectWidth(vk.sova.R.dimen.music_playing_drawable_rect_width)
                    .rectHeight(vk.sova.R.dimen.music_playing_drawable_rect_height)
                    .rectMinHeight(vk.sova.R.dimen.music_playing_drawable_rect_min_height)
                    .rectColor(vk.sova.R.color.music_playing_drawable_rect_white)
                    .gapWidth(vk.sova.R.dimen.music_playing_drawable_gap)
                    .build());
        }

        @Override
        public void onBind(MusicTrack audio) {
            textViewTitle.setText(audio.title);
            textViewSubtitle.setText(audio.artist);
            imageView.setThumb(audio.getThumb());
            updatePlayingState();
        }

        /**
         * The matching row shows the indicator, activated only while the player is playing. Other
         * rows are hidden, and the visibility check avoids repeating that work for rows already
         * GONE.
         */
        void updatePlayingState() {
            if (Utils.equals(item, player.getPlayingTrack())) {
                playingIndicator.setVisibility(View.VISIBLE);
                playingIndicator.setActivated(player.isPlayerPlaying());
            } else if (playingIndicator.getVisibility() != View.GONE) {
                playingIndicator.setVisibility(View.GONE);
                playingIndicator.setActivated(false);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == vk.sova.R.id.audio_menu) {
                new NAudioActionsBottomSheet.Builder(getItem(), NAPAFragment.this,
                        !VKAccountManager.isCurrentUser(getItem().oid), VKAccountManager.isCurrentUser(getItem().oid))
                        .show(getActivity());
            }
            else {
                PlayerTrack current = lastTrackInfo.getTrack();
                if (TextUtils.equals(current == null ? null : current.uuid, ((PlayerTrack) item).uuid))
                    PlayerIntents.toggleResumePause();
                else {
                    PlayerIntents.playTrack(((PlayerTrack) item).uuid);
                    // Re-binds the list page after switching tracks; bind ignores a null holder.
                    NAPAFragment.this.bind(mPlaylistHolder);
                }
            }
        }
    }

    /**
     * The adapter is created here so it exists before onCreateView attaches it. Positions map
     * through curDots to a page kind, and each holder is created and bound on first use, then
     * reused.
     */
    public NAPAFragment() {
        pagerAdapter = new PagerAdapter() {
            public Object instantiateItem(ViewGroup vg, int pos) {
                RecyclerHolder holder;
                switch (curDots[pos]) {
                    case 0:
                        if (mLyricsHolder == null) {
                            mLyricsHolder = new LyricsHolder(vg);
                            bind(mLyricsHolder);
                        }
                        vg.addView(mLyricsHolder.itemView);
                        holder = mLyricsHolder;
                        break;
                    case 1:
                        if (mPlayerHolder == null) {
                            mPlayerHolder = new PlayerHolder(vg);
                            bind(mPlayerHolder);
                        }
                        vg.addView(mPlayerHolder.itemView);
                        holder = mPlayerHolder;
                        break;
                    default:
                        if (mPlaylistHolder == null) {
                            mPlaylistHolder = new PlaylistHolder(vg);
                            bind(mPlaylistHolder);
                        }
                        // Only the list page is detached from a previous parent before being
                        // added, since its view can still be attached after the adapter is reset.
                        if (mPlaylistHolder.itemView.getParent() != null) {
                            ((ViewGroup) mPlaylistHolder.itemView.getParent()).removeView(mPlaylistHolder.itemView);
                        }
                        vg.addView(mPlaylistHolder.itemView);
                        holder = mPlaylistHolder;
                        break;
                }
                return holder;
            }

            // Removes only the view; the holder is kept in its field for the next instantiateItem.
            public void destroyItem(ViewGroup vg, int pos, Object object) {
                if (object != null)
                    vg.removeView(((RecyclerHolder) object).itemView);
            }

            public int getCount() {
                return curDots.length;
            }

            // instantiateItem returns the holder itself, so a page view matches when it is that
            // holder's itemView.
            public boolean isViewFromObject(View view, Object object) {
                return ((RecyclerHolder) object).itemView == view;
            }
        };
    }

    /**
     * Routes action ids from the bottom sheet. Add and remove cast the track to PlayerTrack, and
     * broadcasting is ignored while the player is idle.
     */
    public void onActionClick(MusicTrack mt, int id) {
        switch (id) {
            case vk.sova.R.id.music_action_download:
                SOVA.downloadAudio(mt);
                break;
            case vk.sova.R.id.music_action_toggle_download:
                download(mt);
                break;
            case vk.sova.R.id.music_action_play_similar:
                player.loadAndPlayTheSame(getActivity(), mt);
                break;
            case vk.sova.R.id.music_action_add_to_my_music:
                addCurrent((PlayerTrack) mt);
                break;
            case vk.sova.R.id.music_action_remove_from_my_music:
                confirmAndDelete((PlayerTrack) mt);
                break;
            case vk.sova.R.id.aplayer_broadcast:
                if (AudioFacade.getPlayerState() == PlayerState.IDLE) return;
                showBroadcastDialog();
                break;
            case vk.sova.R.id.music_action_play_next:
                AudioFacade.addToPlayNext(getActivity(), Collections.singleton(mt));
                ToastUtils.showToast(vk.sova.R.string.music_toast_add_to_play_next);
                break;
            case vk.sova.R.id.music_action_add_to_playlist:
                // The track is kept for onActivityResult, which matches the picker's result by the
                // same request code 0xa.
                reqMT = mt;
                startActivityForResult(new PlaylistsFragment.Builder().selectMy(true).intent(getActivity()), 0xa);
                break;
            case vk.sova.R.id.music_action_share:
                Sharing.from(getActivity())
                        .withAttachment(Attachments.createInfo(mt, "music"))
                        .withActions(Actions.createInfo(mt))
                        .share();
                break;
        }
    }

    /**
     * A null track means the current one from lastTrackInfo. Restricted accounts go through
     * boomHelper instead of starting a direct download.
     */
    private void download(MusicTrack mt) {
        if (mt == null) mt = lastTrackInfo.getTrack();
        if (VKAccountManager.getCurrent().isMusicRestricted()) {
            boomHelper.loadTrack(getActivity(), mt, BoomHelper.From.menu);
            return;
        }
        AudioFacade.startDownloadTracks(Collections.singletonList(mt), true);
    }

    /**
     * The holders stay null until the pager adapter first builds their page, which is why callers
     * check for null before using them.
     */
    public PlaylistHolder mPlaylistHolder;
    public PlayerHolder mPlayerHolder;
    public LyricsHolder mLyricsHolder;
}
