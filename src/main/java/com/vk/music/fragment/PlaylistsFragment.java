/*
 * Shows the current user's playlists in a list and, when opened to select, returns the tapped one
 * to the calling activity. Builder packs the arguments into an intent for FragmentWrapperActivity,
 * onCreateView builds the list and starts audio.getPlaylists, and the success callback fills the
 * playlists field and the adapter in the same order so a row's position indexes its Playlist.
 */
package com.vk.music.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vk.music.dto.Playlist;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vk.sova.FragmentWrapperActivity;
import vk.sova.R;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.auth.VKAccountManager;
import vk.sova.data.VKList;

/** The user's playlists (audio.getPlaylists); picking one returns it to the caller as extra "result". */
public class PlaylistsFragment extends Fragment {
    /**
     * Parallel to the adapter's titles: index i here is row i.
     */
    private final List<Playlist> playlists = new ArrayList<>();

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder selectMy(boolean select) {
            // Without select_my, taps do nothing and the screen only lists.
            args.putBoolean("select_my", select);
            return this;
        }

        public Intent intent(Activity activity) {
            return new Intent(activity, FragmentWrapperActivity.class)
                    .putExtra(FragmentWrapperActivity.EXTRA_CLASS, PlaylistsFragment.class.getName())
                    .putExtra(FragmentWrapperActivity.EXTRA_ARGS, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.music_playlists);
        final ListView list = new ListView(inflater.getContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows do nothing unless select_my was set through Builder.
                if (!getArguments().getBoolean("select_my"))
                    return;
                // Playlist is Parcelable, so it travels in the result intent, and the caller reads
                // the extra "result".
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("result", playlists.get(position)));
                getActivity().finish();
            }
        });
        new VKAPIRequest<VKList<Playlist>>("audio.getPlaylists") {
            @Override
            public VKList<Playlist> parse(JSONObject o) throws Exception {
                // The "response" object goes to VKList with Playlist.class as its element type.
                return new VKList<>(o.getJSONObject("response"), Playlist.class);
            }
        }.param("owner_id", VKAccountManager.getCurrent().getUid()).setCallback(new Callback<VKList<Playlist>>() {
            @Override
            public void success(VKList<Playlist> result) {
                // Added in response order to both the field and the adapter, keeping positions
                // aligned.
                playlists.addAll(result);
                for (Playlist p : result)
                    adapter.add(p.title);
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                // A failure shows the error as a toast and leaves the list empty.
                error.showToast(getActivity());
            }
        }).exec(getActivity());
        return list;
    }
}
