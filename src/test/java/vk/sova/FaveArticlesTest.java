/*
 * Drives the bookmarks screen end to end. MainActivity opens FaveFragment in a
 * FragmentWrapperActivity on its articles tab, and the grid there loads saved articles from the
 * local ApiServer. Tests edit server.data to change what the next load returns, then reload the
 * grid and inspect the rows, clicks, options menu and paging.
 */
package vk.sova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galvevan.drawereditor.DrawerItem;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import vk.sova.fragments.fave.FaveFragment;
import vk.sova.mods.SOVA;
import vk.sova.mods.article.Article;
import vk.sova.mods.article.ArticleFragment;

public class FaveArticlesTest extends TestApi {
    private FragmentWrapperActivity openBookmarks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer item 10 must start FaveFragment with sova_tab 3. The wrapper activity is then
        // built from that same intent so it receives those arguments.
        main.open(DrawerItem.fromId(main, 10));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FaveFragment.class.getName(), next.getStringExtra(FragmentWrapperActivity.EXTRA_CLASS));
        assertEquals(3, next.getBundleExtra(FragmentWrapperActivity.EXTRA_ARGS).getInt("sova_tab"));
        return Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup().get();
    }

    private static vk.sova.fragments.base.GridFragment<?> gridOf(FragmentWrapperActivity act) {
        Fragment fave = act.getFragmentManager().findFragmentById(android.R.id.content);
        // FaveFragment sits in the wrapper's content view, and the grid is its child fragment
        // inside R.id.fave_content.
        return (vk.sova.fragments.base.GridFragment<?>) fave.getChildFragmentManager().findFragmentById(R.id.fave_content);
    }

    private static Article opened(FragmentWrapperActivity act) {
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ArticleFragment.class.getName(), i.getStringExtra(FragmentWrapperActivity.EXTRA_CLASS));
        return i.getBundleExtra(FragmentWrapperActivity.EXTRA_ARGS).getParcelable("article");
    }

    @Test
    public void bookmarksShowOpenAndRemoveArticles() throws Exception {
        FragmentWrapperActivity act = openBookmarks();
        final RecyclerView list = act.findViewById(R.id.list);
        // View holders only exist after layout, so the count is awaited and the list is laid out
        // first; without layout, findViewHolderForAdapterPosition returns null.
        TestApi.waitFor(() -> list.getAdapter().getItemCount() == 2);
        TestApi.layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Клуб любителей сов", ((TextView) row.itemView.findViewById(0x7f10267c)).getText().toString());
        assertEquals("Как видит сова", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Глаза, которые не вращаются", ((TextView) row.itemView.findViewById(R.id.tv_text)).getText().toString());
        assertNull(((android.widget.ImageView) row.itemView.findViewById(R.id.iv_deleted_blocked)).getDrawable());
        assertNotNull(((android.widget.ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_deleted_blocked)).getDrawable());

        // after a refresh in the other order, the row that had no cover shows the article with one
        JSONArray order = server.data.getJSONArray("fave_articles");
        // Writing the swapped order into server.data changes what the next reload returns.
        server.data.put("fave_articles", new JSONArray().put(order.get(1)).put(order.get(0)));
        boolean[] changed = {false};
        // onChanged signals that the reload has reached the adapter, so the row checked below
        // already reflects the new order.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                changed[0] = true;
            }
        });
        gridOf(act).reload();
        TestApi.waitFor(() -> changed[0]);
        TestApi.layout(list);
        row = list.findViewHolderForAdapterPosition(1);
        com.vk.imageloader.view.VKImageView cover = row.itemView.findViewById(R.id.vkiv_photo);
        assertSame(cover.getTopLevelDrawable(), cover.getDrawable());

        row.itemView.performClick();
        // Clicking the row opens the reader for the article now at that position.
        assertEquals(1, opened(act).aid);

        row.itemView.findViewById(R.id.iv_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are fired through the popup's own listener. Item 0 opens the article, and
        // item 1 removes the bookmark from the server and from the list.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("Как видит сова", opened(act).title);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        TestApi.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Only the entry that was not removed is left in the server's list.
        assertEquals("[\"1_2\"]", server.data.getJSONArray("fave_articles").toString());

        // commit writes synchronously, so the next request already carries the bad token.
        SOVA.pref.edit().putString("accessToken", "wrong").commit();
        gridOf(act).reload();
        TestApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User authorization failed: invalid access_token", ShadowToast.getTextOfLatestToast());
        // A failed reload shows the API error and keeps the rows that were already loaded.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void nextPageLoadsOnlyAfterAFullPage() throws Exception {
        // Padding to 60 entries gives a full first page of 50 and a second page of 10.
        JSONArray fave = server.data.getJSONArray("fave_articles");
        while (fave.length() < 60)
            fave.put("-10_1");
        FragmentWrapperActivity act = openBookmarks();
        final RecyclerView list = act.findViewById(R.id.list);
        TestApi.waitFor(() -> list.getAdapter().getItemCount() == 50);
        TestApi.layout(list);
        list.scrollBy(0, 1000000);
        TestApi.waitFor(() -> list.getAdapter().getItemCount() == 60);
        // Adds one more entry on the server. The last page came back short, so scrolling must not
        // ask for more.
        fave.put("-10_1");
        TestApi.layout(list);
        list.scrollBy(0, 1000000);
        // A negative result cannot be awaited, so this gives any request time to arrive and run
        // before the count is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(60, list.getAdapter().getItemCount());
    }
}
