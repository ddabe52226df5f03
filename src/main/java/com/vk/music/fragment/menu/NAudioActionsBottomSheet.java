/*
 * Builds and shows a bottom sheet of track actions. The Builder keeps the track, the callback and
 * two flags. show lays out one text row per enabled action, in table order, inside a vertical
 * LinearLayout, and returns the dialog already showing. A tap closes the sheet and passes the
 * track and that row's view id to the callback, so the callback tells actions apart by id.
 */
package com.vk.music.fragment.menu;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.music.fragment.menu.ActionsBottomSheet.Callback;

import me.grishka.appkit.utils.V;
import vk.sova.R;
import vk.sova.audio.MusicTrack;

/** The actions on a track, as a bottom sheet; "add" and "remove" only where they apply. */
public class NAudioActionsBottomSheet {
    public static class Builder {
        private final MusicTrack track;
        private final Callback<MusicTrack> callback;
        /**
         * canAdd and canRemove only decide whether the add and remove rows appear; every other row
         * is always shown.
         */
        private final boolean canAdd, canRemove;

        public Builder(MusicTrack track, Callback<MusicTrack> callback, boolean canAdd, boolean canRemove) {
            this.track = track;
            this.callback = callback;
            this.canAdd = canAdd;
            this.canRemove = canRemove;
        }

        public BottomSheetDialog show(Activity activity) {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            // Each row is {view id, text resource, shown flag}; the flag is 1 or 0, and the rows
            // appear on screen in this order.
            int[][] actions = {
                    {R.id.music_action_download, R.string.music_action_download, 1},
                    {R.id.music_action_toggle_download, R.string.music_action_toggle_download, 1},
                    {R.id.music_action_play_similar, R.string.music_action_play_similar, 1},
                    {R.id.music_action_add_to_my_music, R.string.music_action_add_to_my_music, canAdd ? 1 : 0},
                    {R.id.music_action_remove_from_my_music, R.string.music_action_remove_from_my_music, canRemove ? 1 : 0},
                    {R.id.aplayer_broadcast, R.string.audio_broadcast, 1},
                    {R.id.music_action_play_next, R.string.music_action_play_next, 1},
                    {R.id.music_action_add_to_playlist, R.string.music_action_add_to_playlist, 1},
                    {R.id.music_action_share, R.string.share, 1}};
            for (final int[] action : actions) {
                // A zero flag skips the row, so with both flags false seven rows are built.
                if (action[2] == 0)
                    continue;
                TextView tv = new TextView(activity);
                // The view id is the same value the callback receives, so a row can also be found
                // by id inside the list.
                tv.setId(action[0]);
                tv.setText(action[1]);
                // setTextSize takes scaled pixels here, while the padding is converted from dp by
                // V.dp.
                tv.setTextSize(16);
                tv.setPadding(V.dp(16), V.dp(14), V.dp(16), V.dp(14));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the callback runs, so the callback already
                        // sees it closed.
                        dialog.dismiss();
                        callback.onActionClick(track, action[0]);
                    }
                });
                list.addView(tv);
            }
            dialog.setContentView(list);
            dialog.show();
            return dialog;
        }
    }
}
