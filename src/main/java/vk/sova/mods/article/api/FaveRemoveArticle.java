/*
 * Builds a fave.removeArticle request that names the article by its owner ID and article ID, and
 * returns no result.
 */
package vk.sova.mods.article.api;

import vk.sova.api.ResultlessAPIRequest;

public class FaveRemoveArticle extends ResultlessAPIRequest {
    public FaveRemoveArticle(int oid, int aid) {
        super("fave.removeArticle");
        param("owner_id", oid);
        param("article_id", aid);
    }
}
