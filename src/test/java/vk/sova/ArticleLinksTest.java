/*
 * Opens links through LinkRedirActivity and checks where each one leads. Article links are
 * resolved through the API and open the article reader, and other links go to a browser. Lookups
 * that fail or find nothing end without starting anything.
 */
package vk.sova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vk.sova.mods.article.Article;
import vk.sova.mods.article.ArticleFragment;

public class ArticleLinksTest extends TestApi {
    private static LinkRedirActivity open(String link) throws Exception {
        final LinkRedirActivity act = Robolectric.buildActivity(LinkRedirActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The activity must finish itself for every link; if it does not, this waits the full 30 s
        // and fails.
        TestApi.waitFor(act::isFinishing);
        return act;
    }

    @Test
    public void articleLinkOpensReader() throws Exception {
        Intent next = shadowOf(open("https://m.vk.com/@owls-how-owls-see")).getNextStartedActivity();
        assertEquals(ArticleFragment.class.getName(), next.getStringExtra(FragmentWrapperActivity.EXTRA_CLASS));
        Article a = next.getBundleExtra(FragmentWrapperActivity.EXTRA_ARGS).getParcelable("article");
        assertEquals("Как видит сова", a.title);
        assertEquals(server.fileUrl("article1.html"), a.view_url);
    }

    @Test
    public void otherLinksGoToBrowserAndErrorsToast() throws Exception {
        Intent next = shadowOf(open("https://vk.com/id1")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://vk.com/id1", next.getDataString());
        // The browser is chosen through the intent's selector, not through a category on the
        // intent itself.
        assertTrue(next.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));

        // An unknown article makes the lookup fail, so nothing starts and the toast text contains
        // "not found".
        assertNull(shadowOf(open("https://vk.com/@no-such-article")).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not found"));

        // a link that finds no article closes without opening anything
        server.register("articles.getByLink", p -> new org.json.JSONObject().put("count", 0).put("items", new org.json.JSONArray()));
        assertNull(shadowOf(open("https://vk.com/@owls-how-owls-see")).getNextStartedActivity());
    }
}
