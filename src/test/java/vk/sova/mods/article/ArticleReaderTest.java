/*
 * Drives the article reader end to end under Robolectric: it builds an Article, opens
 * ArticleFragment in a FragmentWrapperActivity, and then uses each control in turn against the
 * test server, checking both the screen and the server's stored data. The steps share one activity
 * and build on each other. The favorite checks assume the article starts as a favorite, and the
 * subscribe checks assume the group list has loaded. Started activities are read back as intents
 * from the shadow and, where needed, built into activities of their own.
 */
package vk.sova.mods.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vk.sova.FragmentWrapperActivity;
import vk.sova.Photo;
import vk.sova.R;
import vk.sova.TestApi;
import vk.sova.data.Groups;
import vk.sova.fragments.ProfileFragment;
import vk.sova.fragments.fave.FaveFragment;
import vk.sova.mods.ThemeMod;

public class ArticleReaderTest extends TestApi {
    /**
     * Consumes the intent, so each call returns the next activity started after the one read
     * before.
     */
    private static Intent next(android.app.Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    /** Picks an item of the options popup by its position. */
    private static void option(FragmentWrapperActivity act, int position) {
        act.findViewById(R.id.options).performClick();
        // The popup is taken as the application shadow's latest popup window, so this must run
        // right after the click that opened it.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        lv.performItemClick(null, position, 0);
    }

    @Test
    public void readerShowsArticleAndActsOnIt() throws Exception {
        Article a = new Article();
        a.aid = 1;
        // A negative owner marks a group, here group 10. Together with aid 1 it forms the favorite
        // key "-10_1" checked below.
        a.oid = -10;
        a.views = 12345;
        a.isFavorite = true;
        a.url = "https://vk.com/@owls-how-owls-see";
        a.view_url = server.fileUrl("article1.html");
        a.authorPhoto = server.fileUrl("group10.png");
        a.photo = new Photo();
        ArticleFragment.open(a, RuntimeEnvironment.getApplication());
        final FragmentWrapperActivity act = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ArticleFragment f = (ArticleFragment) act.getFragmentManager().findFragmentById(android.R.id.content);
        // The web view loads view_url, not the public url that sharing and the first option use.
        assertEquals(a.view_url, shadowOf(f.webView).getLastLoadedUrl());
        // 12345 views are shown with a space grouping the thousands, "12 345", followed by the
        // word for views.
        assertEquals("12 345 просмотров", ((TextView) act.findViewById(R.id.tvView)).getText().toString());

        act.findViewById(R.id.group_photo).performClick();
        Intent profile = next(act);
        assertEquals(ProfileFragment.class.getName(), profile.getStringExtra(FragmentWrapperActivity.EXTRA_CLASS));
        final FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, profile).setup().get();
        TestApi.waitFor(() -> "Клуб любителей сов".equals(((TextView) page.findViewById(R.id.profile_name)).getText().toString()));

        assertTrue(act.findViewById(R.id.favorite).isSelected());
        act.findViewById(R.id.favorite).performClick();
        TestApi.waitFor(() -> !act.findViewById(R.id.favorite).isSelected());
        // Unfavoriting removes "-10_1" and leaves only the entry the server already held.
        assertEquals("[\"1_2\"]", server.data.getJSONArray("fave_articles").toString());
        act.findViewById(R.id.favorite).performClick();
        TestApi.waitFor(() -> act.findViewById(R.id.favorite).isSelected());
        // Favoriting again puts the article's key ahead of the existing one.
        assertEquals("[\"-10_1\",\"1_2\"]", server.data.getJSONArray("fave_articles").toString());

        final TextView subscribe = act.findViewById(R.id.tvSubscribe);
        // Waiting for membership of group 20 ensures the group list has loaded before the button
        // label is read.
        TestApi.waitFor(() -> Groups.isGroupMember(20));
        assertEquals("Подписаться", subscribe.getText().toString());
        subscribe.performClick();
        TestApi.waitFor(() -> "Отписаться".equals(subscribe.getText().toString()));
        // The server's first group entry is the one the subscribe button toggles: is_member goes
        // to 1, then back to 0.
        JSONObject group = server.data.getJSONArray("groups").getJSONObject(0);
        assertEquals(1, group.getInt("is_member"));
        subscribe.performClick();
        TestApi.waitFor(() -> "Подписаться".equals(subscribe.getText().toString()));
        assertEquals(0, group.getInt("is_member"));

        act.findViewById(R.id.share).performClick();
        Intent chooser = next(act);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Option 0 opens the article's url, option 1 opens the favorites screen on tab 3, and
        // option 2 turns the dark theme on.
        option(act, 0);
        assertEquals(a.url, next(act).getDataString());
        option(act, 1);
        Intent fave = next(act);
        assertEquals(FaveFragment.class.getName(), fave.getStringExtra(FragmentWrapperActivity.EXTRA_CLASS));
        assertEquals(3, fave.getBundleExtra(FragmentWrapperActivity.EXTRA_ARGS).getInt("sova_tab"));
        assertFalse(ThemeMod.isDarkThemeEnabled());
        option(act, 2);
        assertTrue(ThemeMod.isDarkThemeEnabled());

        act.findViewById(R.id.tvBack).performClick();
        assertTrue(act.isFinishing());
    }
}
