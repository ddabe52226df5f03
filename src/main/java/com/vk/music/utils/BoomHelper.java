/*
 * Opens a track's url in another app that handles audio, and shows a toast when no such app
 * exists.
 */
package com.vk.music.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.vk.core.util.ToastUtils;

import vk.sova.R;
import vk.sova.audio.MusicTrack;

/** Stand-in for the external music app's hand-over: the track's link goes to whatever app plays audio. */
public class BoomHelper {
    public enum From {
        menu
    }

    public void loadTrack(Activity activity, MusicTrack track, From from) {
        try {
            // The MIME type audio/mpeg limits the choice to apps that claim audio; when there is
            // none, startActivity throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(track.url), "audio/mpeg"));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.err_text);
        }
    }
}
