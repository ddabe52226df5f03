/*
 * A plain WebView subclass that adds nothing beyond the context constructor.
 */
package vk.sova.mods.article;

import android.content.Context;
import android.webkit.WebView;

public class ArticleWebView extends WebView {
    public ArticleWebView(Context ctx) {
        super(ctx);
    }


}
