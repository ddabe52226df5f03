/*
 * Builds a fave.addArticle API request from an article URL; the request returns no result.
 */
package vk.sova.mods.article.api;

import vk.sova.api.ResultlessAPIRequest;

public class FaveAddArticle extends ResultlessAPIRequest {
    public FaveAddArticle(String url) {
        super("fave.addArticle");
        param("url", url);
    }
}
