/*
 * Image view whose drawee hierarchy gets rounded corners: 14 dp when the roundMessages preference
 * is set and 4 dp otherwise, the same choice ArticleAttachment makes for the small card's
 * background.
 */
package vk.sova.mods.article;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.vk.imageloader.view.VKImageView;

import me.grishka.appkit.utils.V;

import vk.sova.mods.SOVA;

public class ArticleSmallPhotoImageView extends VKImageView {
    public ArticleSmallPhotoImageView(Context context) {
        super(context);
    }

    public ArticleSmallPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildHierarchy(GenericDraweeHierarchyBuilder builder) {
        super.buildHierarchy(builder);
        // The preference is read when the hierarchy is built, so a change reaches only hierarchies
        // built afterwards.
        builder.setRoundingParams(RoundingParams.fromCornersRadius(V.dp(SOVA.pref.getBoolean("roundMessages", false) ? 14 : 4)));
    }

}
