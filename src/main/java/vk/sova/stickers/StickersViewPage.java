/*
 * Each keyboard page supplies its tab art, either as a drawable or as URLs, reloads either fully
 * or for one StickerStockItem, and builds its content in getView, which releaseView lets go of.
 */
package vk.sova.stickers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import vk.sova.data.orm.StickerStockItem;

/** One page of the sticker keyboard: its tab and its content view. */
public abstract class StickersViewPage {
    public abstract int getId();

    public abstract Drawable getTitleDrawable();

    public abstract String getIconURL();

    public abstract String getServerBackgroundURL();

    public abstract void reload();

    public abstract void reload(StickerStockItem sticker);

    public abstract View getView(Context context);

    public abstract void releaseView();

    public abstract void onConfigurationChanged(Configuration newConfig);
}
