// Stand-in for the article, bookmark, community and profile methods of the social network's API
// (see ApiServer): answers from the data file's "articles", "fave_articles", "groups" and "users",
// changing them as the calls do. File names in the data become full addresses of this server.
package stubs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;

public class ArticleMethods {
    public static void register(final ApiServer s) {
        s.register("articles.getByLink", p -> {
            JSONArray items = new JSONArray();
            for (String link : ApiServer.require(p, "links").split(","))
                items.put(article(s, byLink(s, link)));
            return list(items, items.length());
        });
        s.register("fave.getArticles", p -> {
            JSONArray fave = s.data.getJSONArray("fave_articles"), items = new JSONArray();
            int offset = optInt(p, "offset", 0), count = optInt(p, "count", 50);
            for (int i = offset; i < Math.min(fave.length(), offset + count); i++) {
                String[] key = fave.getString(i).split("_");
                items.put(article(s, byId(s, Integer.parseInt(key[0]), Integer.parseInt(key[1]))));
            }
            return list(items, fave.length());
        });
        s.register("fave.addArticle", p -> {
            JSONObject a = byLink(s, ApiServer.require(p, "url"));
            if (faveIndex(s, key(a)) < 0)
                insertFirst(s.data.getJSONArray("fave_articles"), key(a));
            return 1;
        });
        s.register("fave.removeArticle", p -> {
            JSONObject a = byId(s, ApiServer.requireInt(p, "owner_id"), ApiServer.requireInt(p, "article_id"));
            int i = faveIndex(s, key(a));
            if (i >= 0)
                s.data.getJSONArray("fave_articles").remove(i);
            return 1;
        });
        s.register("groups.get", p -> {
            // The user_id, offset and count that the real groups.get takes are ignored: every
            // group flagged is_member comes back, and count is their number.
            JSONArray items = new JSONArray(), groups = s.data.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++)
                if (groups.getJSONObject(i).optInt("is_member") == 1)
                    items.put("1".equals(p.get("extended")) ? group(s, groups.getJSONObject(i)) : groups.getJSONObject(i).get("id"));
            return list(items, items.length());
        });
        s.register("groups.join", p -> {
            // Membership is set at once even for closed groups, where the real API only sends a
            // request to join.
            group(s, ApiServer.requireInt(p, "group_id")).put("is_member", 1);
            return 1;
        });
        s.register("groups.leave", p -> {
            group(s, ApiServer.requireInt(p, "group_id")).put("is_member", 0);
            return 1;
        });
        s.register("groups.getById", p -> {
            JSONArray items = new JSONArray();
            // Only group_id is read, not the real group_ids, and screen names fail here with error
            // 100; every stored field is returned whatever "fields" asks for.
            for (String id : ApiServer.require(p, "group_id").split(","))
                items.put(group(s, group(s, parseId(id))));
            return items;
        });
        s.register("users.get", p -> {
            JSONArray items = new JSONArray();
            // user_ids is required here, where the real API falls back to the current user, and
            // the stored record comes back whole rather than trimmed to the requested fields.
            for (String id : ApiServer.require(p, "user_ids").split(","))
                items.put(user(s, parseId(id)));
            return items;
        });
    }

    private static JSONObject list(JSONArray items, int count) throws JSONException {
        return new JSONObject().put("count", count).put("items", items);
    }

    private static int optInt(Map<String, String> p, String name, int def) throws ApiServer.ApiError {
        return p.containsKey(name) ? ApiServer.requireInt(p, name) : def;
    }

    private static int parseId(String id) throws ApiServer.ApiError {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(100, "One of the parameters specified was missing or invalid: " + id + " is not an id");
        }
    }

    /** A name in the data folder as this server's address; full addresses stay. */
    private static String file(ApiServer s, String name) {
        return name == null || name.contains("://") ? name : s.fileUrl(name);
    }

    private static String key(JSONObject article) throws JSONException {
        return article.getInt("owner_id") + "_" + article.getInt("id");
    }

    private static int faveIndex(ApiServer s, String key) throws JSONException {
        JSONArray fave = s.data.getJSONArray("fave_articles");
        for (int i = 0; i < fave.length(); i++)
            if (fave.getString(i).equals(key))
                return i;
        return -1;
    }

    private static void insertFirst(JSONArray arr, Object value) throws JSONException {
        for (int i = arr.length(); i > 0; i--)
            arr.put(i, arr.get(i - 1));
        arr.put(0, value);
    }

    private static JSONObject byId(ApiServer s, int ownerId, int id) throws Exception {
        JSONArray articles = s.data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++)
            if (articles.getJSONObject(i).getInt("owner_id") == ownerId && articles.getJSONObject(i).getInt("id") == id)
                return articles.getJSONObject(i);
        throw new ApiServer.ApiError(100, "One of the parameters specified was missing or invalid: article " + ownerId + "_" + id + " not found");
    }

    /** The article of that link, by its path, on vk.com or m.vk.com alike. */
    private static JSONObject byLink(ApiServer s, String link) throws Exception {
        JSONArray articles = s.data.getJSONArray("articles");
        String path = URI.create(link.trim()).getPath();
        for (int i = 0; i < articles.length(); i++)
            if (URI.create(articles.getJSONObject(i).getString("url")).getPath().equals(path))
                return articles.getJSONObject(i);
        throw new ApiServer.ApiError(100, "One of the parameters specified was missing or invalid: article " + link + " not found");
    }

    private static JSONObject group(ApiServer s, int id) throws Exception {
        JSONArray groups = s.data.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++)
            if (groups.getJSONObject(i).getInt("id") == id)
                return groups.getJSONObject(i);
        throw new ApiServer.ApiError(100, "One of the parameters specified was missing or invalid: group " + id + " not found");
    }

    private static JSONObject group(ApiServer s, JSONObject g) throws JSONException {
        return new JSONObject(g.toString()).put("photo_100", file(s, g.optString("photo_100", null)));
    }

    private static JSONObject user(ApiServer s, int id) throws Exception {
        JSONArray users = s.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getInt("id") == id)
                return new JSONObject(users.getJSONObject(i).toString()).put("photo_100", file(s, users.getJSONObject(i).optString("photo_100", null)));
        throw new ApiServer.ApiError(113, "Invalid user id");
    }

    /** The article as the API gives it: with its owner's name and photo and the bookmark flag. */
    private static JSONObject article(ApiServer s, JSONObject a) throws Exception {
        JSONObject o = new JSONObject(a.toString());
        int owner = a.getInt("owner_id");
        JSONObject ownerObj = owner < 0 ? group(s, group(s, -owner)) : user(s, owner);
        o.put("owner_name", owner < 0 ? ownerObj.getString("name") : ownerObj.getString("first_name") + " " + ownerObj.getString("last_name"));
        o.put("owner_photo", ownerObj.optString("photo_100"));
        o.put("is_favorite", faveIndex(s, key(a)) >= 0);
        o.put("view_url", file(s, a.getString("view_url")));
        if (o.has("photo")) {
            JSONArray sizes = o.getJSONObject("photo").getJSONArray("sizes");
            for (int i = 0; i < sizes.length(); i++)
                sizes.getJSONObject(i).put("url", file(s, sizes.getJSONObject(i).getString("url")));
        }
        return o;
    }
}
