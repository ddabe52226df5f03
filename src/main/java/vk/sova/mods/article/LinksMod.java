/*
 * Recognizes vk.com and m.vk.com links whose path starts with "/@" and resolves them through
 * articles.getByLink. The first returned article opens in ArticleFragment, and the redirect
 * activity is then finished. Any other link returns false and is left to the caller.
 */
package vk.sova.mods.article;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import vk.sova.LinkRedirActivity;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.data.VKList;
import vk.sova.mods.SOVA;
import vk.sova.navigation.Navigate;

public class LinksMod {
    public static boolean intercept(final LinkRedirActivity act, Uri uri){
        if (uri != null && uri.getHost() != null && uri.getPath() != null
                && (uri.getHost().equals("m.vk.com") || uri.getHost().equals("vk.com")) && uri.getPath().startsWith("/@")){
                new VKAPIRequest<VKList<Article>>("articles.getByLink"){
                    @Override
                    public VKList<Article> parse(JSONObject json) throws Exception{
                        return new VKList<>(json.getJSONObject("response"), Article.class);
                    }
                }.setCallback(new Callback<VKList<Article>>() {
                    @Override
                    public void fail(VKAPIRequest.VKErrorResponse error) {
                        error.showToast(SOVA.instance);
                        // On failure the error is toasted and the activity still finishes, so it
                        // does not stay open after either outcome.
                        act.finish();
                    }

                    @Override
                    public void success(final VKList<Article> list){

                        // Only the first returned article is opened; an empty list opens nothing.
                        if (!list.isEmpty()) {
                            Article article = list.get(0);

                            Bundle b = new Bundle();
                            b.putParcelable("article", article);
                            Navigate.to(ArticleFragment.class, b, act);
                        }
                        act.finish();

                    }
                }).param("v", "5.83").param("links", uri.toString()).param("extended", 1).wrapProgress(act).exec();
             // Returns true as soon as the request is started, before any result arrives.
             return true;
        }
        return false;
    }
}
