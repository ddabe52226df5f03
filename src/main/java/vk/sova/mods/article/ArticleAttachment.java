/*
 * Wraps an Article as a post attachment that can be parsed from an API attachment object, written
 * to and read from a Serializer, and rendered as a card. parse and setSmall decide isSmall, which
 * then picks the layout, the size limits, the corner radius and whether the author line is filled.
 * getViewForList styles the reused or newly obtained view. bind then fills it with the cover or a
 * blurred author photo, the state icons and the title, and makes a tap open ArticleFragment with
 * the article parceled under "article".
 */
package vk.sova.mods.article;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.common.view.SolidColorView;
import com.vk.core.util.Screen;
import com.vk.imageloader.transform.BlurPostProcessor;
import com.vk.imageloader.view.VKImageView;

import java.util.ArrayList;

import me.grishka.appkit.utils.V;

import org.json.JSONException;
import org.json.JSONObject;

import vk.sova.NewsEntry;
import vk.sova.Photo;
import vk.sova.R;
import vk.sova.attachments.Attachment;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;
import vk.sova.navigation.Navigate;
import vk.sova.ui.ConstrainedFrameLayout;
import vk.sova.ui.posts.AttachContainerPostDisplayItem;
import vk.sova.ui.posts.PostDisplayItem;
import vk.sova.utils.Serializer;

/*
 * Прикреплённая к другому сообщению статья
 *
 * */
@SuppressWarnings("ConstantConditions")
public class ArticleAttachment extends Attachment {
    /**
     * Defaults to true; parse sets it from whether post_names is null, and setSmall can change it
     * before a view is built.
     */
    private boolean isSmall = true;
    /**
     * Serializer factory that restores attachments through the Serializer constructor.
     */
    public static final Serializer.Creator<ArticleAttachment> CREATOR = new Serializer.CreatorAdapter<ArticleAttachment>() {
        @Override
        public ArticleAttachment createFromSerializer(Serializer s) {
            return new ArticleAttachment(s);
        }

        @Override
        public ArticleAttachment[] newArray(int count) {
            return new ArticleAttachment[count];
        }
    };
    /**
     * Null until parse or the Serializer constructor fills it; it must be set before serializeTo
     * or any view method runs, as they read it directly.
     */
    private Article article;

    public Article getArticle(){
        return article;
    }
    public ArticleAttachment(){
        super();
    }

    public ArticleAttachment(Serializer s) {
        // Must read in serializeTo's order. hasPhoto is not stored: it follows the restored
        // photo's sizes.
        isSmall = s.readByte() == 1;
        // The fields follow the isSmall byte in the same order as Article's Parcel form.
        article = new Article();
        article.title = s.readString();
        article.subtitle = s.readString();
        article.author = s.readString();
        article.authorPhoto = s.readString();
        article.access_key = s.readString();
        article.url = s.readString();
        article.view_url = s.readString();
        article.aid = s.readInt();
        article.oid = s.readInt();
        article.views = s.readInt();
        article.date = s.readLong();
        article.isBlocked = s.readByte() == 1;
        article.isDeleted = s.readByte() == 1;
        article.isFavorite = s.readByte() == 1;
        article.photo = new Photo();
        article.photo.deserializeImages(s.readString());
        article.hasPhoto = !article.photo.sizes.isEmpty();
    }

    /**
     * Wraps the single attachment in a one-element list for AttachContainerPostDisplayItem; entry,
     * withMargin and isRepost pass through unchanged.
     */
    public static PostDisplayItem createPostDisplayItem(NewsEntry entry, ArticleAttachment att, boolean withMargin, boolean isRepost) {
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.add(att);
        return new AttachContainerPostDisplayItem(entry, atts, withMargin, isRepost);
    }

    /**
     * Returns null when type is not "article", and also when any required field is missing, since
     * Article's JSON constructor throws and the exception is caught and printed here. isSmall
     * becomes true exactly when post_names is null.
     */
    public static ArticleAttachment parse(JSONObject o, String parentPage, @Nullable SparseArray<String> post_names, @Nullable SparseArray<String> post_photos){
        try {
            if (o.getString("type").equals("article")) {
                ArticleAttachment att = new ArticleAttachment();
                att.article = new Article(o.getJSONObject("article"));
                att.isSmall = post_names == null;
                return att;
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes isSmall first and then the article fields; the Serializer constructor reads them back
     * in this order, so both must change together.
     */
    @Override
    public void serializeTo(Serializer dest) {
        dest.writeByte((byte) (isSmall ? 1 : 0));
        dest.writeString(article.title);
        dest.writeString(article.subtitle);
        dest.writeString(article.author);
        dest.writeString(article.authorPhoto);
        dest.writeString(article.access_key);
        dest.writeString(article.url);
        dest.writeString(article.view_url);
        dest.writeInt(article.aid);
        dest.writeInt(article.oid);
        dest.writeInt(article.views);
        dest.writeLong(article.date);
        dest.writeByte((byte) (article.isBlocked ? 1 : 0));
        dest.writeByte((byte) (article.isDeleted ? 1 : 0));
        dest.writeByte((byte) (article.isFavorite ? 1 : 0));
        dest.writeString(article.photo.serializeImages());
    }
    @Override
    public View getFullView(Context ctx) {
        // Builds a fresh view, since no convertView is passed.
        return getViewForList(ctx, null);
    }
    /**
     * Fills a card view; the author text is set only for the large layout.
     */
    private void bind(View custom) {
        if(!isSmall) {
            TextView tv_author = custom.findViewById(R.id.article_author);
            tv_author.setText(article.author);
        }
        VKImageView vkiv_photo = custom.findViewById(R.id.vkiv_photo);
        // A cover loads at width Integer.MAX_VALUE; without one, the author photo is loaded
        // blurred in its place.
        if (article.hasPhoto) {
            // A reused view may still hold the blur of an article without a cover.
            vkiv_photo.setPostprocessor(null);
            vkiv_photo.load(article.photo.getImageByWidth(Integer.MAX_VALUE).url);
        } else {
            vkiv_photo.setPostprocessor(new BlurPostProcessor());
            vkiv_photo.load(article.authorPhoto);
        }
        FrameLayout post = custom.findViewById(R.id.post);
        // isDeleted is tested first, so it takes precedence over isBlocked. Each branch sets both
        // icons, so a reused view loses the other state's icon.
        if (article.isDeleted) {
            custom.findViewById(R.id.iv_deleted).setVisibility(View.VISIBLE);
            custom.findViewById(R.id.iv_deleted_banned).setVisibility(View.INVISIBLE);
            // Вид публикации скрыт для пользователя
            post.setVisibility(View.INVISIBLE);
        } else if (article.isBlocked) {
            custom.findViewById(R.id.iv_deleted).setVisibility(View.INVISIBLE);
            custom.findViewById(R.id.iv_deleted_banned).setVisibility(View.VISIBLE);
            // То же самое
            post.setVisibility(View.INVISIBLE);
        } else { // Нормальное состояние (статья не удалена и не заблокирована)
            custom.findViewById(R.id.iv_deleted).setVisibility(View.INVISIBLE);
            custom.findViewById(R.id.iv_deleted_banned).setVisibility(View.INVISIBLE);
            post.setVisibility(View.VISIBLE);
        }
        // The casts rely on the post frame's first two children being an ImageView and a TextView;
        // a layout with another order throws ClassCastException.
        ThemeMod.setDarkBackgroundSec(post);
        ThemeMod.setLighterImageTint((ImageView)post.getChildAt(0));
        ThemeMod.setLighterTextView((TextView)post.getChildAt(1));
        // 0 - img, 1 - текст
        TextView tv_title = custom.findViewById(R.id.tv_title);
        tv_title.setText(article.title);
        // The article itself goes into the Bundle as a Parcelable under "article", and
        // ArticleFragment is opened with that Bundle.
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putParcelable("article", article);
                Navigate.to(ArticleFragment.class, b, view.getContext());
            }
        });
    }

    /**
     * Affects only views built or rebound afterwards through getViewForList.
     */
    public void setSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }

    @Override
    public View getViewForList(Context ctx, View convertView) {
        // A given convertView is used as it is; only a null one makes getReusableView supply an
        // "article_small" or "article" view.
        View v = convertView != null ? convertView : getReusableView(ctx, isSmall ? "article_small" : "article");
        ((VKImageView) v.findViewById(R.id.vkiv_photo)).setAspectRatio(1.6f);
        // The small card is capped at 600 by 375 dp, the same 1.6 ratio set on the photo just
        // above.
        if (isSmall) {
            ConstrainedFrameLayout c = (ConstrainedFrameLayout) v;
            c.setMaxWidth(Screen.dp(600));
            c.setMaxHeight(Screen.dp(375));
        }
        // The bg_photo layer becomes half-transparent black. Its corner radius is 14 dp only when
        // roundMessages is on and the card is small, and 4 dp otherwise; roundMessages on with a
        // large card still gives 4.
        v.findViewById(R.id.bg_photo).setAlpha(0.5f);
        ((SolidColorView) v.findViewById(R.id.bg_photo)).setColor(SOVA.getColor(R.color.black));
        ((SolidColorView) v.findViewById(R.id.bg_photo)).setCornerRadius(V.dp(SOVA.pref.getBoolean("roundMessages", false) && isSmall ? 14 : 4));
        // bind runs last, after the styling, on both new and reused views.
        bind(v);
        return v;
    }
}
