/*
 * A subclass supplies createAdapter and doLoadData, and doLoadData must answer by calling
 * onDataLoaded, which appends to data (or replaces it after reload) and redraws. Three private
 * flags drive paging: loading blocks a second request, refreshing restarts at offset 0, and
 * moreAvailable lets the scroll listener ask for more. Nothing loads until loadData or reload is
 * called, because moreAvailable starts false.
 */
package vk.sova.fragments.base;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.Screen;

import java.util.ArrayList;
import java.util.List;

import me.grishka.appkit.views.UsableRecyclerView;

import vk.sova.R;
import vk.sova.navigation.ToolbarHelper;
import vk.sova.ui.holder.RecyclerHolder;
import vk.sova.ui.recyclerview.CardItemDecoration;

/**
 * A list loaded page by page: doLoadData asks for a page and onDataLoaded adds it to data. The
 * next page is asked for when the list is scrolled to its end and the last page was full.
 */
public abstract class GridFragment<T> extends Fragment {
    protected final ArrayList<T> data = new ArrayList<>();
    /**
     * loaded turns true once the first page has arrived; isTablet is set in onCreate.
     */
    protected boolean loaded, isTablet;
    protected UsableRecyclerView list;
    /**
     * The count asked for in each request, and also the size at which a page counts as full.
     */
    private final int perPage;
    private int layout = R.layout.grid_fragment;
    private boolean refreshEnabled = true, loading, refreshing, moreAvailable;
    private GridAdapter<?> adapter;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;

    public GridFragment(int perPage) {
        this.perPage = perPage;
    }

    /**
     * Read only in onCreateView, so call it before the view is made; the layout must contain the
     * toolbar, refresh_layout and list ids.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * Before the view exists, the value is kept and then applied in onCreateView.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null)
            refreshLayout.setEnabled(enabled);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public GridAdapter<?> getAdapter() {
        // Created once, lazily, and reused, so the list and updateList share one adapter.
        if (adapter == null)
            adapter = createAdapter();
        return adapter;
    }

    protected abstract GridAdapter<?> createAdapter();

    /**
     * Must end in a call to onDataLoaded, or loading stays true and scrolling never asks for more.
     */
    protected abstract void doLoadData(int offset, int count);

    protected int getColumnsCount() {
        return 1;
    }

    protected CardItemDecoration onCreateCardDecorator() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = Screen.isTablet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.onViewCreated(toolbar);
        // The toolbar is not the action bar, so it shows the fragment's menu and hands its clicks on.
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        list = view.findViewById(R.id.list);
        // The column count is read only here, so a change takes effect only with a new view.
        list.setLayoutManager(new GridLayoutManager(getActivity(), getColumnsCount()));
        list.setAdapter(getAdapter());
        CardItemDecoration decoration = onCreateCardDecorator();
        if (decoration != null)
            list.addItemDecoration(decoration);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
                // Example: with 20 items and item 19 visible, 19 ≥ 19 loads the next page. With no
                // items, both sides are -1, so an empty list that has more to load asks at once.
                if (moreAvailable && !loading && lm.findLastVisibleItemPosition() >= data.size() - 1)
                    loadData();
            }
        });
        return view;
    }

    /** Asks for the page after what is loaded. */
    public void loadData() {
        loading = true;
        // The offset is 0 on refresh and otherwise the number of items held, so 40 loaded items
        // give doLoadData(40, perPage).
        doLoadData(refreshing ? 0 : data.size(), perPage);
    }

    /** Loads the first page again; the list is replaced when it comes. */
    public void reload() {
        refreshing = true;
        loadData();
    }

    protected void onDataLoaded(List<T> page) {
        // With perPage 20, a page of 20 keeps paging on, while a page of 13 ends it.
        onDataLoaded(page, page.size() >= perPage);
    }

    protected void onDataLoaded(List<T> page, boolean more) {
        // On refresh the old items are dropped only once the new page is in, so the list is never
        // shown empty in between.
        if (refreshing)
            data.clear();
        data.addAll(page);
        // Both flags clear together, so the next scroll asks from the new end of the list.
        refreshing = loading = false;
        moreAvailable = more;
        loaded = true;
        dataLoaded();
    }

    protected void dataLoaded() {
        // Null when data arrives before the view is made; in that case only the adapter is told.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        updateList();
    }

    /** Hooks for a subclass whose dialogs are cancelled or dismissed. */
    public void onCancel(DialogInterface dialog) {
    }

    public void onDismiss(DialogInterface dialog) {
    }

    public void updateList() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so adapters read the enclosing fragment's data directly.
     */
    public abstract class GridAdapter<VH extends UsableRecyclerView.ViewHolder> extends UsableRecyclerView.Adapter<VH> {
        /**
         * By default each item has 0 images and no URL to go with them.
         */
        public int getImageCountForItem(int item) {
            return 0;
        }

        public String getImageURL(int item, int image) {
            return null;
        }

        /** Binds a RecyclerHolder row to its item; adapters with other holders override this. */
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(VH holder, int position) {
            ((RecyclerHolder<T>) holder).bind(data.get(position));
        }

        /** The card part a position draws as, for CardItemDecoration. */
        public int getBlockType(int position) {
            // Every position gets type 0 unless a subclass overrides this.
            return 0;
        }
    }
}
