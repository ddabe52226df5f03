/*
 * Keeps two lists of the same PlayerTrack objects: ordered as given, and actual in play order,
 * which is a copy of ordered or, when shuffled, a shuffle with the chosen track first. index
 * points into actual. start(i) releases the old MediaPlayer, opens the saved file or the link and
 * prepares it asynchronously. onPrepared, onCompletion and onError carry playback on from there.
 * Changes reach listeners through setState, notifyTrackList or notifyParameters, and a main-thread
 * Handler sends progress every half second while playing.
 */
package vk.sova.audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import vk.sova.Log;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;

/**
 * Plays the queue with MediaPlayer, a saved copy before the link. It keeps the queue in play
 * order (shuffled or not), the current index, loop mode, position and buffering, and tells its
 * listeners on the main thread.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    private static final int PROGRESS_INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> listeners = new ArrayList<>();
    /**
     * Both lists hold the same objects, so every add or remove must change both to keep them in
     * step.
     */
    private final List<PlayerTrack> ordered = new ArrayList<>(), actual = new ArrayList<>();
    private MediaPlayer mp;
    private boolean prepared, shuffle;
    /**
     * index is -1 when nothing is current; buffering is the percent loaded, 100 for a saved file.
     */
    private int index = -1, buffering;
    private LoopMode loop = LoopMode.NONE;
    private PlayerState state = PlayerState.IDLE;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending post first keeps a single loop when setState calls run() while
            // one is already queued.
            handler.removeCallbacks(this);
            // Leaving PLAYING ends the loop until setState sets PLAYING again.
            if (state != PlayerState.PLAYING)
                return;
            TrackInfo info = getTrackInfo();
            // Iterating over a copy lets a listener remove itself during the callback.
            for (PlayerListener l : new ArrayList<>(listeners))
                l.onProgress(info);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void addListener(PlayerListener l, boolean notifyNow) {
        listeners.add(l);
        if (notifyNow) {
            l.onTrackListChanged(getActualTrackList());
            l.onStateChanged(state, getTrackInfo());
        }
    }

    public void removeListener(PlayerListener l) {
        listeners.remove(l);
    }

    /** Replaces the queue with these tracks and plays the one at start. */
    public void play(List<? extends MusicTrack> tracks, int start) {
        ordered.clear();
        for (MusicTrack t : tracks)
            ordered.add(new PlayerTrack(t));
        // start must be a valid index into tracks; an empty list stops playback instead.
        PlayerTrack first = ordered.isEmpty() ? null : ordered.get(start);
        rebuildActual(first);
        notifyTrackList();
        if (first == null)
            stop();
        else
            start(actual.indexOf(first));
    }

    public PlayerTrack getCurrentTrack() {
        return index >= 0 && index < actual.size() ? actual.get(index) : null;
    }

    public List<PlayerTrack> getActualTrackList() {
        return Collections.unmodifiableList(actual);
    }

    public int getActualTrackIndex() {
        return index;
    }

    public PlayerState getState() {
        return state;
    }

    /** The current track's info, or null when the queue is empty. */
    public TrackInfo getTrackInfo() {
        PlayerTrack t = getCurrentTrack();
        if (t == null)
            return null;
        // Before preparation, the duration comes from the track's seconds, e.g. 215 becomes 215000
        // ms, and the position is 0.
        int duration = prepared ? mp.getDuration() : t.duration * 1000;
        return new TrackInfo(t, prepared ? mp.getCurrentPosition() : 0, duration, buffering);
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setLoopMode(LoopMode loop) {
        this.loop = loop;
        notifyParameters();
    }

    /** Shuffled, the current track comes first and the rest follow in random order. */
    public void toggleShuffle() {
        shuffle = !shuffle;
        PlayerTrack current = getCurrentTrack();
        rebuildActual(current);
        // When shuffling, rebuildActual put current first; when unshuffling, its place is found
        // again, and with no current track index becomes -1.
        index = actual.indexOf(current);
        notifyTrackList();
        notifyParameters();
    }

    public void playTrack(String uuid) {
        for (int i = 0; i < actual.size(); i++)
            if (actual.get(i).uuid.equals(uuid)) {
                start(i);
                return;
            }
    }

    public void toggleResumePause() {
        if (state == PlayerState.PLAYING) {
            if (prepared)
                mp.pause();
            setState(PlayerState.PAUSED);
        } else if (state == PlayerState.PAUSED) {
            // mp is null after a failed start or a player error, so resuming opens the track
            // again.
            if (mp == null) {
                start(index);
                return;
            }
            // Before preparation only the state changes; onPrepared starts playback if the state
            // is still PLAYING.
            if (prepared)
                mp.start();
            setState(PlayerState.PLAYING);
        }
    }

    public void next() {
        // Both directions wrap: next after the last track plays index 0, and prev before the first
        // plays the last.
        if (!actual.isEmpty())
            start(index + 1 < actual.size() ? index + 1 : 0);
    }

    public void prev() {
        if (!actual.isEmpty())
            start(index > 0 ? index - 1 : actual.size() - 1);
    }

    /** Moves to that share (0–100) of the track. */
    public void seekTo(int percent) {
        if (!prepared)
            return;
        // Multiplied as a long so long durations cannot overflow; for example, 240000 ms at 50
        // gives 120000 ms.
        mp.seekTo((int) ((long) mp.getDuration() * percent / 100));
    }

    @Override
    public void onSeekComplete(MediaPlayer m) {
        TrackInfo info = getTrackInfo();
        for (PlayerListener l : new ArrayList<>(listeners))
            l.onProgress(info);
    }

    /** Puts the tracks right after the current one. */
    public void addToPlayNext(Collection<? extends MusicTrack> tracks) {
        // With no current track both positions are 0 (index -1 + 1, and indexOf(null) -1 + 1), so
        // the tracks go to the front.
        int at = index + 1, atOrdered = ordered.indexOf(getCurrentTrack()) + 1;
        for (MusicTrack t : tracks) {
            PlayerTrack pt = new PlayerTrack(t);
            actual.add(at++, pt);
            ordered.add(atOrdered++, pt);
        }
        notifyTrackList();
    }

    /** Takes the track out of the queue; true when nothing is left and playback stopped. */
    public boolean remove(MusicTrack track) {
        // indexOf uses equals, which MusicTrack does not override, so only the queue's own entry
        // is found.
        int i = actual.indexOf(track);
        if (i < 0)
            return false;
        actual.remove(i);
        ordered.remove(track);
        notifyTrackList();
        if (actual.isEmpty()) {
            stop();
            return true;
        }
        // Removing a track before the current one shifts index down by one; removing the current
        // track plays the one that took its place, or the first when it was last.
        if (i < index)
            index--;
        else if (i == index)
            start(i < actual.size() ? i : 0);
        return false;
    }

    /** A track changed (its ids, after audio.add): the queue is redrawn. */
    public void notifyTrackList() {
        for (PlayerListener l : new ArrayList<>(listeners))
            l.onTrackListChanged(getActualTrackList());
    }

    /**
     * Unshuffled, actual copies ordered; shuffled, first is moved to position 0 of a random order.
     */
    private void rebuildActual(PlayerTrack first) {
        actual.clear();
        actual.addAll(ordered);
        if (shuffle && first != null) {
            actual.remove(first);
            Collections.shuffle(actual);
            actual.add(0, first);
        }
    }

    private void start(int i) {
        release();
        index = i;
        PlayerTrack t = actual.get(i);
        File saved = AudioFacade.getTrackDownloadFile(t.oid, t.aid);
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnErrorListener(this);
        mp.setOnSeekCompleteListener(this);
        // A saved copy is used in place of the link and is already complete, so buffering starts
        // at 100.
        buffering = saved.exists() ? 100 : 0;
        // With caching on, the download runs in the background while this playback still streams
        // from the link.
        if (!saved.exists() && AudioFacade.isAudioCacheEnable())
            SavedTracks.download(Collections.singletonList(t), false);
        try {
            mp.setDataSource(saved.exists() ? saved.getAbsolutePath() : t.url);
            mp.prepareAsync();
            // PLAYING is set before preparation ends; onPrepared then calls mp.start().
            setState(PlayerState.PLAYING);
        } catch (Exception e) {
            Log.e("sova", "track " + t.getMid() + " not played", e);
            // Released so that mp is null and a later resume retries start(index).
            release();
            setState(PlayerState.PAUSED);
        }
    }

    private void stop() {
        release();
        index = -1;
        setState(PlayerState.IDLE);
    }

    private void release() {
        handler.removeCallbacks(progress);
        // prepared is cleared first, so nothing asks the released player for its position or
        // duration.
        prepared = false;
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    private void setState(PlayerState s) {
        state = s;
        TrackInfo info = getTrackInfo();
        for (PlayerListener l : new ArrayList<>(listeners))
            l.onStateChanged(s, info);
        // Restarts the progress loop when the new state is PLAYING and ends it otherwise.
        progress.run();
    }

    private void notifyParameters() {
        for (PlayerListener l : new ArrayList<>(listeners))
            l.onParametersChanged(this);
    }

    @Override
    public void onPrepared(MediaPlayer m) {
        prepared = true;
        // If the user paused during preparation, the track stays paused but is ready to play.
        if (state == PlayerState.PLAYING)
            mp.start();
        // Sent again with the same state so listeners get the real duration now that it is known.
        setState(state);
    }

    @Override
    public void onCompletion(MediaPlayer m) {
        // TRACK repeats the current track even at the end of the list; otherwise the next track
        // plays, and LIST then wraps to 0.
        if (loop == LoopMode.TRACK)
            start(index);
        else if (index + 1 < actual.size())
            start(index + 1);
        else if (loop == LoopMode.LIST)
            start(0);
        else {
            // NONE after the last track: rewinds and pauses, keeping the player prepared so resume
            // plays from the start.
            mp.seekTo(0);
            setState(PlayerState.PAUSED);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer m, int percent) {
        buffering = percent;
        TrackInfo info = getTrackInfo();
        for (PlayerListener l : new ArrayList<>(listeners))
            l.onBufferingProgress(info);
    }

    @Override
    public boolean onError(MediaPlayer m, int what, int extra) {
        Log.e("sova", "player error " + what + "/" + extra);
        release();
        setState(PlayerState.PAUSED);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }
}
