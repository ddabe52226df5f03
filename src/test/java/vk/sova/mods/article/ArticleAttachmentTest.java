/*
 * Round-trips an article attachment through parsing, Serializer, Bundle and Parcel, and checks its
 * list card and full view. Two articles are compared as one concatenated string of their fields,
 * so a failure prints both strings side by side.
 */
package vk.sova.mods.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vk.sova.FragmentWrapperActivity;
import vk.sova.NewsEntry;
import vk.sova.R;
import vk.sova.ui.ConstrainedFrameLayout;
import vk.sova.ui.posts.AttachContainerPostDisplayItem;
import vk.sova.utils.Serializer;

@RunWith(RobolectricTestRunner.class)
public class ArticleAttachmentTest {
    private static final String ARTICLE = "{'id':5,'owner_id':-10,'owner_name':'Клуб','owner_photo':'http://h/o.png','title':'Сова',"
            + "'subtitle':'Перья','views':3,'is_favorite':true,'url':'https://vk.com/@a','view_url':'http://h/a','access_key':'k',"
            + "'published_date':1700000000123,'state':'available','photo':{'sizes':[{'type':'s','url':'http://h/s.png','width':100},"
            + "{'type':'m','url':'http://h/m.png','width':400}]}}";

    /**
     * Calls with two Article arguments pick this overload over Assert.assertSame, so articles are
     * compared by field values, not by identity.
     */
    private static void assertSame(Article a, Article b) {
        assertEquals(a.title + a.subtitle + a.author + a.authorPhoto + a.access_key + a.url + a.view_url + a.aid + a.oid + a.views + a.date
                        + a.isBlocked + a.isDeleted + a.isFavorite + a.photo.serializeImages(),
                b.title + b.subtitle + b.author + b.authorPhoto + b.access_key + b.url + b.view_url + b.aid + b.oid + b.views + b.date
                        + b.isBlocked + b.isDeleted + b.isFavorite + b.photo.serializeImages());
    }

    @Test
    public void attachmentParsesSerializesShowsAndOpens() throws Exception {
        JSONObject o = new JSONObject("{'type':'article','article':" + ARTICLE + "}");
        // A JSON object whose type is not article parses to null.
        assertNull(ArticleAttachment.parse(new JSONObject("{'type':'photo'}"), null, null, null));
        ArticleAttachment small = ArticleAttachment.parse(o, null, null, null);
        Serializer out = new Serializer();
        small.serializeTo(out);
        // The attachment is written to bytes and a new one is built from them; both must carry the
        // same article fields.
        assertSame(small.getArticle(), new ArticleAttachment(new Serializer(out.toByteArray())).getArticle());
        NewsEntry post = new NewsEntry();
        // Passing true and then false gives withMargin set and isRepost clear, with the post and
        // attachment kept as given.
        AttachContainerPostDisplayItem item = (AttachContainerPostDisplayItem) ArticleAttachment.createPostDisplayItem(post, small, true, false);
        assertTrue(item.entry == post && item.attachments.get(0) == small && item.withMargin && !item.isRepost);

        Context ctx = RuntimeEnvironment.getApplication();
        // A null second argument creates a new view; passing v later refills that same view.
        View v = small.getViewForList(ctx, null);
        assertTrue(v instanceof ConstrainedFrameLayout);
        assertEquals("Сова", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.post).getVisibility());
        // an unspecified height follows the photo's 1.6 ratio, capped at 375 dp
        v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(228, v.getMeasuredHeight());
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At 1000 wide the 1.6 ratio would give 625, so here the cap sets the height.
        assertEquals(375, v.getMeasuredHeight());
        small.getArticle().isDeleted = true;
        small.getArticle().isBlocked = true;
        // With both flags set, the deleted mark shows, the blocked mark stays invisible and the
        // post area is hidden.
        small.getViewForList(ctx, v);
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_deleted).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_deleted_banned).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.post).getVisibility());
        small.getArticle().isDeleted = false;
        // Clearing only isDeleted switches the card to the blocked mark.
        small.getViewForList(ctx, v);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_deleted).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_deleted_banned).getVisibility());

        // a restored card without a cover shows the author's photo
        o.getJSONObject("article").remove("photo");
        out = new Serializer();
        ArticleAttachment.parse(o, null, null, null).serializeTo(out);
        // The photo was removed before serializing, so the restored card has no cover. The image
        // view's private url field, read by reflection, must hold owner_photo.
        View bare = new ArticleAttachment(new Serializer(out.toByteArray())).getViewForList(ctx, null);
        assertEquals("http://h/o.png", vk.sova.ytka.util.ReflectionUtil.getObject(bare.findViewById(R.id.vkiv_photo), "url"));

        // getFullView gets an empty SparseArray instead of null. The view found by that id shows
        // owner_name, and a click starts the reader with this article's id.
        View full = ArticleAttachment.parse(o, null, new SparseArray<String>(), null).getFullView(ctx);
        assertEquals("Клуб", ((TextView) full.findViewById(0x7f10267d)).getText().toString());
        full.performClick();
        Article opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getBundleExtra(FragmentWrapperActivity.EXTRA_ARGS).getParcelable("article");
        assertEquals(5, opened.aid);
    }

    @Test
    public void articleSurvivesBundleAndParcel() throws Exception {
        Article a = new Article(new JSONObject(ARTICLE));
        Bundle b = new Bundle();
        // The Bundle route and the Parcel route must each restore every compared field.
        a.writeToBundle(b);
        assertSame(a, new Article(b));
        Parcel p = Parcel.obtain();
        a.writeToParcel(p, 0);
        // Reading starts at the parcel's current position, so it is rewound to the start after
        // writing.
        p.setDataPosition(0);
        assertSame(a, Article.CREATOR.createFromParcel(p));
    }
}
