/*
 * Hosts one child list inside R.id.fave_content: onActivityCreated adds it for the articles tab,
 * and onStart titles its toolbar once the child's view exists.
 */
package vk.sova.fragments.fave;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vk.sova.R;

/**
 * Bookmarks. The int argument "sova_tab" picks the tab; the articles (3) are the one this app
 * has, shown by FaveArticleListFragment.
 */
public class FaveFragment extends Fragment {
    /**
     * Also the default when the arguments carry no "sova_tab".
     */
    public static final int TAB_ARTICLES = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fave_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped after recreation, because the child fragment manager restores the earlier child
        // and adding it again would stack a second list.
        if (savedInstanceState == null && getArguments().getInt("sova_tab", TAB_ARTICLES) == TAB_ARTICLES)
            getChildFragmentManager().beginTransaction().add(R.id.fave_content, new FaveArticleListFragment()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list's toolbar is there once its view is made, after onActivityCreated.
        Fragment list = getChildFragmentManager().findFragmentById(R.id.fave_content);
        // Any other tab value leaves the container empty, and this check then does nothing.
        if (list instanceof FaveArticleListFragment) {
            ((FaveArticleListFragment) list).getToolbar().setTitle(R.string.favorites);
            ((FaveArticleListFragment) list).getToolbar().setSubtitle(R.string.articles);
        }
    }
}
