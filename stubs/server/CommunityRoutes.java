/*
 * Stand-in for the app's API server: the community's routes (discover modules, banners,
 * headlines, hot topics, plates, posts and replies, experts, special topics, the coupons of a
 * post) over the tables of stubs/server/data-community.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CommunityRoutes {
    private CommunityRoutes() {
    }

    static void register(final ApiServer s) {
        // discover (v4): the modules asked for in "modules"
        s.on("api_parent_v2_community_discoverModule", false, r -> modules(s, r));
        s.on("api_parent_v1_community", false, r -> community(s, r));
        s.on("api_parent_plate_list_revision", false, r -> {
            // the plate's pinned posts come first on page 1, the others a page at a time after them
            int page = (int) Routes.number(r, 1, "page");
            List<JsonObject> top = new ArrayList<>();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : sorted(s.table("posts"), "createtime", false)) {
                if (!post.get("plate_id").getAsString().equals(r.p("plate_id")) || post.has("deleted")) {
                    continue;
                }
                if (!post.has("top")) {
                    posts.add(post);
                } else if (page == 1) {
                    top.add(post);
                }
            }
            JsonObject a = ApiServer.ok();
            a.add("top", slice(top, 1, top.size()));
            a.add("main", slice(posts, page, (int) Routes.number(r, 20, "pageSize")));
            return a;
        });
        // the older discover home
        s.on("api_parent_v1_banner_list", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("adBars", adBar(s));
            return a;
        });
        s.on("api_parent_v2_headline_list", false, r -> {
            JsonObject data = new JsonObject();
            data.add("module", s.table("headline_modules"));
            data.add("headline", s.table("headlines"));
            JsonObject a = ApiServer.ok();
            a.add("data", data);
            return a;
        });
        s.on("api_parent_v1_post_hot_with_ad", false, r -> {
            JsonArray page = hotTopics(s, (int) Routes.number(r, 1, "page"), (int) Routes.number(r, 20, "page_size"));
            JsonObject a = page.size() == 0 ? ApiServer.answer(10001, "没有更多了") : ApiServer.ok();
            a.add("data", page);
            return a;
        });
        s.on("api_parent_v2_baike_expert", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("baike", s.table("special_topics"));
            return a;
        });
        s.on("api_parent_v1_expert", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("data", slice(rows(s.table("experts")), (int) Routes.number(r, 1, "page"), (int) Routes.number(r, 20, "page_size")));
            return a;
        });
        s.on("api_parent_v1_expert_detail", false, r -> listOf(s, r, "experts", "expertid", "expert"));
        s.on("api_parent_v1_topic", false, r -> listOf(s, r, "special_topics", "topicid", "topic"));
        s.on("api_parent_v1_topic_history", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("data", slice(rows(s.table("special_topics")), (int) Routes.number(r, 1, "page"), (int) Routes.number(r, 20, "pageSize")));
            return a;
        });
        // a post and its replies
        s.on("api_parent_post_data", false, r -> postData(s, r));
        s.on("api_parent_v2_post_data", false, r -> postData(s, r));
        s.on("api_parent_post_replies", false, r -> replies(s, r));
        s.on("api_parent_ad_getAdByPostId", false, r -> {
            JsonObject ad = s.find("post_ads", "plate_id", r.p("plate_id"));
            if (ad == null) {
                return ApiServer.answer(10001, "没有广告");
            }
            JsonObject a = ApiServer.ok();
            a.add("data", ad);
            return a;
        });
        s.on("api_like_post", true, r -> Routes.like(s, "posts", "post_id", r, true));
        s.on("api_like_cancelLike_post", true, r -> Routes.like(s, "posts", "post_id", r, false));
        s.on("api_like_reply", true, r -> Routes.like(s, "replies", "replyid", r, true));
        s.on("api_like_cancelLike_reply", true, r -> Routes.like(s, "replies", "replyid", r, false));
        s.on("api_parent_reply_add", true, r -> addReply(s, r));
        s.on("api_parent_report", true, r -> {
            JsonObject report = new JsonObject();
            for (String f : new String[]{"postId", "plateId", "replyId", "reason"}) {
                report.addProperty(f, r.p(f));
            }
            report.add("memberid", r.account.get("openid"));
            s.table("reports").add(report);
            return ApiServer.ok();
        });
        s.on("api_parent_post_delete", true, r -> {
            JsonObject post = s.find("posts", "post_id", r.p("post_id"));
            if (post == null || post.has("deleted")) {
                return ApiServer.answer(10003, "帖子不存在");
            }
            if (!mine(post, r)) {
                return ApiServer.answer(1003, "只能删除自己的帖子");
            }
            post.addProperty("deleted", true);
            return ApiServer.ok();
        });
        s.on("api_parent_reply_delete", true, r -> {
            JsonObject reply = s.find("replies", "replyid", r.p("replyid"));
            if (reply == null || !reply.get("post_id").getAsString().equals(r.p("post_id"))) {
                return ApiServer.answer(10003, "回复不存在");
            }
            if (!mine(reply, r)) {
                return ApiServer.answer(1003, "只能删除自己的回复");
            }
            s.table("replies").remove(reply);
            return ApiServer.ok();
        });
    }

    private static boolean mine(JsonObject row, ApiServer.Request r) {
        return row.get("memberid").getAsString().equals(r.account.get("openid").getAsString());
    }

    private static String me(ApiServer.Request r) {
        return r.account == null ? "" : r.account.get("openid").getAsString();
    }

    private static boolean likedByMe(JsonObject row, ApiServer.Request r) {
        return row.has("likes") && row.getAsJsonArray("likes").contains(ApiServer.str(me(r)));
    }

    private static int likeCount(JsonObject row) {
        return row.has("likes") ? row.getAsJsonArray("likes").size() : 0;
    }

    private static JsonObject adBar(ApiServer s) {
        JsonArray ads = s.table("community_banners");
        JsonObject bar = new JsonObject();
        bar.add("ads", ads);
        bar.addProperty("width", ads.size() == 0 ? 0 : ads.get(0).getAsJsonObject().get("width").getAsInt());
        bar.addProperty("height", ads.size() == 0 ? 0 : ads.get(0).getAsJsonObject().get("height").getAsInt());
        return bar;
    }

    private static JsonObject modules(ApiServer s, ApiServer.Request r) {
        JsonObject a = ApiServer.ok();
        for (JsonElement e : JsonParser.parseString(r.p("modules")).getAsJsonArray()) {
            JsonObject module = e.getAsJsonObject();
            String name = module.get("module").getAsString();
            int page = module.has("page") ? module.get("page").getAsInt() : 1;
            int size = module.has("page_size") ? module.get("page_size").getAsInt() : 20;
            if (name.equals("tab")) {
                a.add("tab", s.table("community_tabs"));
            } else if (name.equals("adbar")) {
                a.add("adbar", adBar(s));
            } else if (name.equals("entrance")) {
                a.add("entrance", s.table("community_entrances"));
            } else if (name.equals("hotTopic")) {
                a.add("hotTopic", hotTopics(s, page, size));
            } else if (name.equals("exltPlate")) {
                a.add("exltPlate", slice(rows(s.table("expert_plates")), page, size));
            }
        }
        return a;
    }

    private static List<JsonObject> rows(JsonArray table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray slice(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** The hot posts, newest first, with the ads put in at their places on page 1. */
    private static JsonArray hotTopics(ApiServer s, int page, int size) {
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject post : sorted(s.table("posts"), "createtime", false)) {
            if (post.get("hot").getAsInt() == 1 && !post.has("deleted")) {
                JsonObject item = new JsonObject();
                item.addProperty("type", 0);
                item.add("post_id", post.get("post_id"));
                item.add("plate_id", post.get("plate_id"));
                item.add("title", post.get("title"));
                JsonObject plate = s.find("plates", "plate_id", post.get("plate_id").getAsString());
                item.add("plate_name", plate == null ? null : plate.get("name"));
                item.addProperty("replys", repliesOf(s, post.get("post_id").getAsString()).size());
                hot.add(item);
            }
        }
        List<JsonObject> out = rows(slice(hot, page, size));
        if (page == 1 && !out.isEmpty()) {
            for (JsonObject ad : rows(s.table("hot_ads"))) {
                out.add(Math.min(ad.get("index").getAsInt(), out.size()), ad);
            }
        }
        return slice(out, 1, out.size());
    }

    private static List<JsonObject> sorted(JsonArray rows, String field, boolean ascending) {
        List<JsonObject> list = rows(rows);
        Comparator<JsonObject> order = Comparator.comparingLong(o -> o.get(field).getAsLong());
        list.sort(ascending ? order : order.reversed());
        return list;
    }

    private static List<JsonObject> repliesOf(ApiServer s, String postId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("replies")) {
            if (e.getAsJsonObject().get("post_id").getAsString().equals(postId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The plates, and each plate's three newest posts. */
    private static JsonObject community(ApiServer s, ApiServer.Request r) {
        JsonArray plates = new JsonArray();
        JsonArray latests = new JsonArray();
        for (JsonElement e : s.table("plates")) {
            JsonObject plate = e.getAsJsonObject().deepCopy();
            JsonArray posts = new JsonArray();
            int count = 0;
            for (JsonObject post : sorted(s.table("posts"), "createtime", false)) {
                if (post.get("plate_id").equals(plate.get("plate_id")) && !post.has("deleted")) {
                    count++;
                    if (posts.size() < 3) {
                        JsonObject item = new JsonObject();
                        for (String f : new String[]{"post_id", "plate_id", "title", "nick"}) {
                            item.add(f, post.get(f));
                        }
                        item.addProperty("replys", repliesOf(s, post.get("post_id").getAsString()).size());
                        posts.add(item);
                    }
                }
            }
            plate.addProperty("post_count", count);
            plates.add(plate);
            JsonObject latest = plate.deepCopy();
            latest.add("posts", posts);
            latests.add(latest);
        }
        JsonObject a = ApiServer.ok();
        a.add("plates", plates);
        a.add("latests", latests);
        return a;
    }

    /** A special topic or an expert and, a page at a time, the posts gathered under it. */
    private static JsonObject listOf(ApiServer s, ApiServer.Request r, String table, String idField, String field) {
        JsonObject row = s.find(table, idField, r.p(idField));
        if (row == null) {
            return ApiServer.answer(10003, "不存在");
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement id : row.getAsJsonArray("post_ids")) {
            JsonObject post = s.find("posts", "post_id", id.getAsString());
            if (post != null && !post.has("deleted")) {
                posts.add(post);
            }
        }
        JsonObject data = new JsonObject();
        data.add(field, row);
        data.add("list", slice(posts, (int) Routes.number(r, 1, "page"), (int) Routes.number(r, 20, "page_size", "pageSize")));
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    /** errcode 10002 for a deleted post, 10003 for one that does not exist, else null. */
    private static JsonObject missing(JsonObject post) {
        if (post == null) {
            return ApiServer.answer(10003, "帖子不存在");
        }
        if (post.has("deleted")) {
            return ApiServer.answer(10002, "帖子已被删除");
        }
        return null;
    }

    private static JsonObject postData(ApiServer s, ApiServer.Request r) {
        JsonObject post = s.find("posts", "post_id", r.p("post_id"));
        if (missing(post) != null) {
            return missing(post);
        }
        JsonObject out = post.deepCopy();
        out.remove("likes");
        out.addProperty("likeCount", likeCount(post));
        out.addProperty("isLike", likedByMe(post, r) ? 1 : 0);
        out.addProperty("candelete", r.account != null && mine(post, r) ? 1 : 0);
        int replyLikes = 0;
        for (JsonObject reply : repliesOf(s, r.p("post_id"))) {
            replyLikes += likeCount(reply);
        }
        out.addProperty("replyLikeCount", replyLikes);
        out.addProperty("replys", repliesOf(s, r.p("post_id")).size());
        JsonObject plate = s.find("plates", "plate_id", post.get("plate_id").getAsString());
        out.add("plate_name", plate == null ? null : plate.get("name"));
        JsonObject a = ApiServer.ok();
        a.add("post", out);
        return a;
    }

    private static JsonObject reply(JsonObject row, ApiServer.Request r) {
        JsonObject out = row.deepCopy();
        out.remove("likes");
        out.addProperty("likeCount", likeCount(row));
        out.addProperty("isLike", likedByMe(row, r) ? 1 : 0);
        return out;
    }

    /**
     * A page of a post's replies, oldest first (order=asc) or newest first; type=hot gives the
     * three most liked ones that have likes. An empty page (not of hot ones) answers errcode 10001.
     */
    private static JsonObject replies(ApiServer s, ApiServer.Request r) {
        JsonObject post = s.find("posts", "post_id", r.p("post_id"));
        if (missing(post) != null) {
            return missing(post);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject row : sorted(s.table("replies"), "createdatetime", !"desc".equals(r.p("order")))) {
            if (row.get("post_id").getAsString().equals(r.p("post_id"))) {
                all.add(row);
            }
        }
        int size = (int) Routes.number(r, 20, "pagesize");
        int page = (int) Routes.number(r, 1, "page");
        if ("hot".equals(r.p("type"))) {
            all.removeIf(row -> likeCount(row) == 0);
            all.sort(Comparator.comparingInt(CommunityRoutes::likeCount).reversed());
            size = 3;
            page = 1;
        }
        JsonArray replies = new JsonArray();
        for (JsonElement row : slice(all, page, size)) {
            replies.add(reply(row.getAsJsonObject(), r));
        }
        JsonObject about = new JsonObject();
        for (String f : new String[]{"post_id", "memberid", "title"}) {
            about.add(f, post.get(f));
        }
        boolean end = replies.size() == 0 && !"hot".equals(r.p("type"));
        JsonObject a = end ? ApiServer.answer(10001, "没有更多了") : ApiServer.ok();
        a.add("post", about);
        a.add("replies", replies);
        a.addProperty("total_count", all.size());
        a.addProperty("total_page", (all.size() + size - 1) / size);
        return a;
    }

    private static JsonObject addReply(ApiServer s, ApiServer.Request r) {
        JsonObject post = s.find("posts", "post_id", r.p("post_id"));
        if (missing(post) != null) {
            return missing(post);
        }
        if (s.find("community_gags", "openid", me(r)) != null) {
            return ApiServer.answer(3041, "你已被禁言");
        }
        JsonObject row = new JsonObject();
        long id = 0;
        for (JsonObject other : rows(s.table("replies"))) {
            id = Math.max(id, Long.parseLong(other.get("replyid").getAsString().substring(1)));
        }
        row.addProperty("replyid", "r" + (id + 1));
        row.add("post_id", post.get("post_id"));
        row.add("memberid", r.account.get("openid"));
        row.add("nick", r.account.get("name"));
        row.addProperty("photo", "");
        row.addProperty("content", r.p("content"));
        row.addProperty("pics", r.p("pics"));
        row.addProperty("quoteid", r.p("quoteid"));
        row.addProperty("createdatetime", System.currentTimeMillis() / 1000);
        row.add("likes", new JsonArray());
        s.table("replies").add(row);
        JsonObject a = ApiServer.ok();
        a.add("reply", reply(row, r));
        return a;
    }
}
