/*
 * Inflates the profile layout, then sends one API request chosen by the sign of the "id" argument
 * and fills in the name and photo when it answers. Builder packs the id and opens this fragment
 * through Navigate.
 */
package vk.sova.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.imageloader.view.VKCircleImageView;

import org.json.JSONObject;

import vk.sova.R;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.navigation.Navigate;
import vk.sova.navigation.ToolbarHelper;

/** The page of a user, or of a community for a negative id: its name and photo. */
public class ProfileFragment extends Fragment {
    /**
     * Kept in a field so the asynchronous callback can still reach the views after onCreateView
     * has returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.onViewCreated(toolbar);
        toolbar.setTitle(R.string.profile);
        // getArguments() must not be null; Builder always supplies "id".
        int id = getArguments().getInt("id");
        // Example: -42 asks groups.getById with group_id 42, and 42 asks users.get with user_ids
        // 42; in both cases the first element of the response array is taken.
        new VKAPIRequest<JSONObject>(id < 0 ? "groups.getById" : "users.get") {
            @Override
            public JSONObject parse(JSONObject o) throws Exception {
                return o.getJSONArray("response").getJSONObject(0);
            }
        }.param(id < 0 ? "group_id" : "user_ids", Math.abs(id)).param("fields", "photo_100").setCallback(new Callback<JSONObject>() {
            @Override
            public void success(JSONObject o) {
                // Communities carry "name"; for users, the first and last names are joined with a
                // space.
                String name = o.has("name") ? o.optString("name") : o.optString("first_name") + " " + o.optString("last_name");
                ((TextView) view.findViewById(R.id.profile_name)).setText(name);
                ((VKCircleImageView) view.findViewById(R.id.profile_photo)).load(o.optString("photo_100", null));
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                // On failure only a toast is shown, and the name and photo views keep their layout
                // defaults.
                error.showToast(getActivity());
            }
        }).exec(getActivity());
        return view;
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /**
         * Negative ids stand for communities, which is how onCreateView reads them.
         */
        public Builder(int ownerId) {
            args.putInt("id", ownerId);
        }

        public void go(Activity activity) {
            Navigate.to(ProfileFragment.class, args, activity);
        }
    }
}
