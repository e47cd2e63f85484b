/*
 * Stand-in for the app's API server: the routes of the home tab's columns. Tables: "stories"
 * (storyType 0 bedtime stories, 1 wake-up songs, 2 parent-child videos; albumId when in an
 * album; "likes" the member ids who liked it), "albums" (storyType), "story_replies" (storyId, memberid, "likes") and "surveys" (memberid,
 * acked "1" once answered); whether a baby's information is complete is read from ClassRoutes'
 * "class_checkins". The viewer is the signed-in account, when there is one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("feed_story_list", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("data", viewedRows(Routes.page(s, "stories", "storyId", r, "storyType"), r));
            return a;
        });
        s.on("parent_album_list", false, r -> {
            r.params.put("pageSize", "100");
            return Routes.list(s, "albums", "albumId", "data", r, "storyType");
        });
        s.on("parent_album_info", false, r -> {
            JsonObject album = s.find("albums", "albumId", r.p("albumId"));
            if (album == null) {
                return ApiServer.answer(404, "专辑不存在");
            }
            JsonObject data = new JsonObject();
            data.add("album", album);
            data.add("storys", viewedRows(Routes.page(s, "stories", "storyId", r, "albumId"), r));
            data.add("columnType", album.get("storyType"));
            JsonObject a = ApiServer.ok();
            a.add("data", data);
            return a;
        });
        s.on("parent_story_get", false, r -> {
            JsonObject story = s.find("stories", "storyId", r.p("storyId"));
            if (story == null) {
                return ApiServer.answer(404, "故事不存在");
            }
            JsonObject a = ApiServer.ok();
            a.add("data", viewed(story, r));
            return a;
        });
        s.on("parent_story_recommendList", false, r -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonElement e : s.table("stories")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("storyType").getAsString().equals(r.p("storyType"))
                        && !t.get("storyId").getAsString().equals(r.p("storyId"))) {
                    others.add(t);
                }
            }
            JsonObject a = ApiServer.ok();
            a.add("data", viewedRows(array(others, 0, 3), r));
            return a;
        });
        s.on("parent_story_like", true, r -> Routes.like(s, "stories", "storyId", r, true));
        s.on("parent_story_unlike", true, r -> Routes.like(s, "stories", "storyId", r, false));
        s.on("parent_story_reply_like", true, r -> Routes.like(s, "story_replies", "replyId", r, true));
        s.on("parent_story_reply_unlike", true, r -> Routes.like(s, "story_replies", "replyId", r, false));
        s.on("parent_story_reply_list", false, r -> replies(s, r));
        s.on("parent_story_reply_save", true, r -> {
            if (s.find("stories", "storyId", r.p("storyId")) == null) {
                return ApiServer.answer(404, "故事不存在");
            }
            if (r.p("content").trim().isEmpty() && r.p("pic").isEmpty()) {
                return ApiServer.answer(400, "评论不能为空");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("replyId", Routes.nextId(s.table("story_replies"), "replyId"));
            reply.addProperty("storyId", r.p("storyId"));
            reply.add("memberid", r.account.get("openid"));
            reply.add("nick", r.account.get("name"));
            reply.addProperty("photo", r.account.has("photo") ? r.account.get("photo").getAsString() : "");
            reply.addProperty("content", r.p("content"));
            reply.addProperty("pic", r.p("pic"));
            reply.addProperty("picSize", r.p("picSize"));
            reply.addProperty("createdatetime", System.currentTimeMillis() / 1000);
            s.table("story_replies").add(reply);
            JsonObject a = ApiServer.ok();
            a.add("data", viewed(reply, r));
            return a;
        });
        s.on("parent_baby_check", true, r -> babyCheck(s, r));
        s.on("notify_parent_noack_survey", true, r -> {
            JsonObject a = ApiServer.ok();
            int count = 0;
            for (JsonElement e : s.table("surveys")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("memberid").getAsString().equals(r.account.get("openid").getAsString())
                        && !"1".equals(t.get("acked").getAsString())) {
                    if (count++ == 0) {
                        for (String f : new String[]{"icon", "title", "content", "url"}) {
                            a.add(f, t.get(f));
                        }
                    }
                }
            }
            a.addProperty("noAckNum", count);
            return a;
        });
    }

    /**
     * Whether the user's baby in the class (kindergartenid, classid; the classes of ClassRoutes'
     * "class_checkins") still lacks its birthday: needFlag 1 with the class and baby to complete.
     */
    static JsonObject babyCheck(ApiServer s, ApiServer.Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("needFlag", 0);
        for (JsonElement e : s.table("class_checkins")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray babys = c.getAsJsonArray("babys");
            if (c.get("memberid").equals(r.account.get("openid")) && c.get("kindergartenid").getAsString().equals(r.p("kindergartenid"))
                    && c.get("classid").getAsString().equals(r.p("classid")) && babys != null && babys.size() > 0) {
                JsonObject baby = babys.get(0).getAsJsonObject();
                boolean noBirthday = !baby.has("birth") || baby.get("birth").getAsString().isEmpty();
                data.addProperty("needFlag", noBirthday ? 1 : 0);
                JsonObject classBaby = new JsonObject();
                for (String f : new String[]{"checkinid", "kindergartenid", "kindergartenname", "classid", "classname", "nick"}) {
                    classBaby.add(f, c.get(f));
                }
                classBaby.addProperty("babyId", baby.get("babyId").getAsString());
                classBaby.add("babyName", baby.get("babyName"));
                classBaby.add("babyPhoto", baby.get("babyPhoto"));
                data.add("baby", classBaby);
            }
        }
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    /** A story's replies, newest first, 10 a page after the reply lastId; totalCount counts all. */
    static JsonObject replies(ApiServer s, ApiServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("story_replies")) {
            if (e.getAsJsonObject().get("storyId").getAsString().equals(r.p("storyId"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        Collections.reverse(rows);
        int from = 0;
        for (int i = 0; i < rows.size() && !r.p("lastId").isEmpty(); i++) {
            if (rows.get(i).get("replyId").getAsString().equals(r.p("lastId"))) {
                from = i + 1;
            }
        }
        JsonObject a = ApiServer.ok();
        a.add("data", viewedRows(array(rows, from, 10), r));
        a.addProperty("totalCount", rows.size());
        return a;
    }

    static JsonArray array(List<JsonObject> rows, int from, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Rows as the viewer sees them (see viewed). */
    static JsonArray viewedRows(JsonArray rows, ApiServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            out.add(viewed(e.getAsJsonObject(), r));
        }
        return out;
    }

    /** A story or reply with likeCount and isLike (1 when the viewer liked it) in place of its likes. */
    static JsonObject viewed(JsonObject row, ApiServer.Request r) {
        JsonObject v = row.deepCopy();
        JsonArray likes = v.has("likes") ? v.remove("likes").getAsJsonArray() : new JsonArray();
        v.addProperty("likeCount", likes.size());
        v.addProperty("isLike", r.account != null && likes.contains(r.account.get("openid")) ? 1 : 0);
        return v;
    }
}
