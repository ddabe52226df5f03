/*
 * Saves tracks to files on one background thread and tells listeners on the UI thread. download
 * skips or toggles tracks already on disk, announces each start and queues fetch. When each fetch
 * ends, it reports the finish and, on success, the changed set. isSaved and remove work from the
 * "owner_track" mid, turned into the same file path.
 */
package vk.sova.audio.player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.vk.core.network.Network;

import okhttp3.Request;
import okhttp3.Response;
import vk.sova.Log;
import vk.sova.ViewUtils;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;

/** Tracks saved for playing without the network: each in AudioFacade.getTrackDownloadFile(oid, aid). */
public class SavedTracks {
    public interface SavedTracksListener {
        void onSavedTracksChanged();

        void onSavedTracksSaved();

        void onDownloadStarted();

        void onDownloadFinished(boolean success);
    }

    /**
     * One thread, so downloads run one at a time in the order they were asked for.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The list is not locked; download callbacks reach it through ViewUtils.runOnUiThread.
     */
    private static final List<SavedTracksListener> listeners = new ArrayList<>();

    public static void addListener(SavedTracksListener l, boolean notifyNow) {
        listeners.add(l);
        if (notifyNow)
            l.onSavedTracksChanged();
    }

    public static void removeListener(SavedTracksListener l) {
        listeners.remove(l);
    }

    public static boolean isSaved(String mid) {
        return fileOf(mid).exists();
    }

    public static void remove(String mid) {
        // delete() is false when no file was there, so listeners then hear nothing.
        if (fileOf(mid).delete())
            notifyChanged();
    }

    /** Saves the tracks not saved yet; with toggle, a track already saved is removed instead. */
    public static void download(List<? extends MusicTrack> tracks, boolean toggle) {
        for (final MusicTrack t : tracks) {
            final File f = AudioFacade.getTrackDownloadFile(t.oid, t.aid);
            // An existing file is never fetched again; toggle turns the call into a switch that
            // deletes it.
            if (f.exists()) {
                if (toggle)
                    remove(t.getMid());
                continue;
            }
            // Sent once per queued track, on the caller's thread, before the download begins.
            for (SavedTracksListener l : new ArrayList<>(listeners))
                l.onDownloadStarted();
            // The link is read now, so a later change to the track does not change what is
            // fetched.
            final String url = t.url;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = fetch(url, f);
                    // Listener calls move to the UI thread; onDownloadFinished comes for every
                    // attempt, and the change notices come only on success.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (SavedTracksListener l : new ArrayList<>(listeners))
                                l.onDownloadFinished(ok);
                            if (ok) {
                                notifyChanged();
                                for (SavedTracksListener l : new ArrayList<>(listeners))
                                    l.onSavedTracksSaved();
                            }
                        }
                    });
                }
            });
        }
    }

    /** Writes the link's body to the file (through a temporary file); false when that fails. */
    public static boolean fetch(String url, File to) {
        // Writing to name.part and renaming at the end keeps a half-written file from counting as
        // saved, since isSaved only checks that the file exists.
        File tmp = new File(to.getPath() + ".part");
        to.getParentFile().mkdirs();
        try (Response r = Network.getDefaultClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer ends in the catch like any other failure, which deletes the partial
            // file.
            if (!r.isSuccessful())
                throw new java.io.IOException("HTTP " + r.code());
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream; 0 cannot come here because the buffer
                // is not empty.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            return tmp.renameTo(to);
        } catch (Exception e) {
            Log.e("sova", "download of " + url + " failed", e);
            tmp.delete();
            return false;
        }
    }

    private static File fileOf(String mid) {
        // "-5_7" splits into "-5" and "7"; a mid without "_" or with non-numbers throws here.
        String[] ids = mid.split("_");
        return AudioFacade.getTrackDownloadFile(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
    }

    private static void notifyChanged() {
        for (SavedTracksListener l : new ArrayList<>(listeners))
            l.onSavedTracksChanged();
    }
}
