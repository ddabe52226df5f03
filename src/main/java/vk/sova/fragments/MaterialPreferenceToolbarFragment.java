/*
 * Assembles a vertical layout by hand, with a styled toolbar on top and the preference list that
 * PreferenceFragment builds beneath it.
 */
package vk.sova.fragments;

import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.grishka.appkit.utils.V;

import vk.sova.R;
import vk.sova.navigation.ToolbarHelper;

/**
 * A preference screen under a toolbar titled by getTitle(). Subclasses build their screen in
 * onCreate; the toolbar's back arrow goes to the hosting activity.
 */
public abstract class MaterialPreferenceToolbarFragment extends PreferenceFragment {
    protected abstract String getTitle();

    /**
     * Empty, but it must be present because the method is abstract in PreferenceFragment.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(getActivity());
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The hosting activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        toolbar.setNavigationOnClickListener((View.OnClickListener) getActivity());
        ToolbarHelper.onViewCreated(toolbar);
        layout.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, V.dp(56));
        // The list takes the full width and the height left below the 56dp toolbar; passing layout
        // as its parent lets it size against it.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
    }
}
