/*
 * Stand-in for the app's API server, the class area: the user's classes (class_checkins: one row
 * a member's place in a class, with the babies bound there), the class timeline (class_timelines,
 * with the member ids that like each post, and class_replies), the fee notices, banners, babies
 * waiting to be claimed, enrollments, each class's entries (class_settings), the kindergartens
 * near a place and the style of a kindergarten that has one (kindergarten_styles).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

final class ClassRoutes {
    private ClassRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("parent_class_list", true, r -> classList(s, r));
        s.on("parent_combine_data", true, r -> combine(s, r));
        s.on("parent_timeline_feed", true, r -> feed(s, r));
        s.on("parent_timeline_class_style", true, r -> classStyle(s, r));
        s.on("parent_timeline_top", true, r -> top(s, r));
        s.on("parent_timeline_detail", true, r -> detail(s, r));
        s.on("parent_fees_getBabyFeesInfo", true, r -> rows(s, "class_fees", "feeid", r, "babyid", "classid"));
        s.on("parent_class_baby", true, r -> rows(s, "class_babies", "babyid", r, "classid"));
        s.on("enroll_bind_info", true, r -> {
            r.params.put("memberid", r.account.get("openid").getAsString());
            return rows(s, "class_enrolls", "url", r, "memberid");
        });
        s.on("parent_activityad_banners", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("banner", Routes.page(s, "class_banners", "ad_id", r, "kindergartenid"));
            return a;
        });
        s.on("parent_class_exit", true, r -> {
            JsonObject me = myCheckin(s, r);
            if (me == null) {
                return notInClass();
            }
            s.table("class_checkins").remove(me);
            return ApiServer.ok();
        });
        s.on("parent_baby_update", true, r -> r.params.containsKey("title") ? FamilyRoutes.retitle(s, r) : bindBaby(s, r));
        s.on("parent_timeline_add", true, r -> addPost(s, r));
        s.on("parent_timeline_like", true, r -> {
            JsonObject a = Routes.like(s, "class_timelines", "timelineid", r, "1".equals(r.p("like")));
            JsonObject post = s.find("class_timelines", "timelineid", r.p("timelineid"));
            if (post != null) {
                a.add("list", likes(s, post));
            }
            return a;
        });
        s.on("parent_timeline_reply", true, r -> addReply(s, r));
        s.on("parent_reply_delete", true, r -> {
            JsonObject reply = s.find("class_replies", "replyid", r.p("replyid"));
            if (reply == null) {
                return ApiServer.answer(404, "不存在或已删除");
            }
            if (!isMine(reply, r)) {
                return ApiServer.answer(403, "只能删除自己的评论");
            }
            s.table("class_replies").remove(reply);
            return ApiServer.ok();
        });
        s.on("parent_timeline_delete", true, r -> deletePost(s, r));
        s.on("parent_kindergarten_nearby", false, r -> nearby(s, r));
    }

    /** The kindergartens by their distance from the request's lat and lng, nearest first, a page at a time. */
    static JsonObject nearby(ApiServer s, ApiServer.Request r) {
        if (r.p("lat").isEmpty() || r.p("lng").isEmpty()) {
            return ApiServer.answer(400, "无法获取您的位置");
        }
        double lat = Math.toRadians(Double.parseDouble(r.p("lat")));
        double lng = Math.toRadians(Double.parseDouble(r.p("lng")));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : s.table("kindergartens")) {
            JsonObject k = e.getAsJsonObject().deepCopy();
            double kLat = Math.toRadians(k.get("lat").getAsDouble());
            double kLng = Math.toRadians(k.get("lng").getAsDouble());
            // the great-circle distance on the earth (radius 6371 km), in metres
            long m = Math.round(6371000 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(kLat)
                    + Math.cos(lat) * Math.cos(kLat) * Math.cos(kLng - lng))));
            k.addProperty("metres", m);
            k.addProperty("distance", m < 1000 ? m + "m" : Math.round(m / 100.0) / 10.0 + "km");
            near.add(k);
        }
        near.sort(Comparator.comparingLong(k -> k.get("metres").getAsLong()));
        JsonArray all = new JsonArray();
        near.forEach(all::add);
        return pageOf(all, r);
    }

    // ------------------------------------------------------------------ classes

    static JsonObject classList(ApiServer s, ApiServer.Request r) {
        JsonObject a = ApiServer.ok();
        a.add("checkins", myCheckins(s, r));
        a.addProperty("hasEnroll", s.find("class_enrolls", "memberid", r.account.get("openid").getAsString()) != null);
        return a;
    }

    static JsonArray myCheckins(ApiServer s, ApiServer.Request r) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.table("class_checkins")) {
            if (isMine(e.getAsJsonObject(), r)) {
                JsonObject checkin = e.getAsJsonObject().deepCopy();
                checkin.add("style", s.find("kindergarten_styles", "kindergartenid", checkin.get("kindergartenid").getAsString()));
                mine.add(checkin);
            }
        }
        return mine;
    }

    /** The class list, the first class's feed and its baby's fee notices in one answer. */
    static JsonObject combine(ApiServer s, ApiServer.Request r) {
        JsonObject a = ApiServer.ok();
        JsonObject classes = classList(s, r);
        a.add("parentClassList", classes);
        JsonArray checkins = classes.getAsJsonArray("checkins");
        if (checkins.size() > 0) {
            JsonObject first = checkins.get(0).getAsJsonObject();
            HashMap<String, String> params = new HashMap<>(r.params);
            params.put("checkinid", first.get("checkinid").getAsString());
            params.put("classid", first.get("classid").getAsString());
            JsonArray babys = first.getAsJsonArray("babys");
            params.put("babyid", babys == null || babys.size() == 0 ? "0"
                    : babys.get(0).getAsJsonObject().get("babyId").getAsString());
            ApiServer.Request sub = new ApiServer.Request(params);
            sub.account = r.account;
            a.add("parentTimelines", feed(s, sub));
            a.add("parentBabyFees", rows(s, "class_fees", "feeid", sub, "babyid", "classid"));
        }
        return a;
    }

    /** The user's place in the class the request's checkinid names, or null. */
    static JsonObject myCheckin(ApiServer s, ApiServer.Request r) {
        JsonObject checkin = s.find("class_checkins", "checkinid", r.p("checkinid"));
        return checkin != null && isMine(checkin, r) ? checkin : null;
    }

    static boolean isMine(JsonObject row, ApiServer.Request r) {
        return row.has("memberid") && row.get("memberid").equals(r.account.get("openid"));
    }

    static JsonObject notInClass() {
        return ApiServer.answer(3010, "你不在该班级");
    }

    /** The rows of a table whose fields equal the request's parameters of those names, in "data". */
    static JsonObject rows(ApiServer s, String table, String idField, ApiServer.Request r, String... filters) {
        JsonObject a = ApiServer.ok();
        a.add("data", Routes.page(s, table, idField, r, filters));
        return a;
    }

    /**
     * Binds a baby to the user's place in a class: one of the class's babies waiting to be claimed
     * (babyid), or a new one, with the name and birthday given.
     */
    static JsonObject bindBaby(ApiServer s, ApiServer.Request r) {
        JsonObject me = myCheckin(s, r);
        if (me == null) {
            return notInClass();
        }
        JsonObject waiting = s.find("class_babies", "babyid", r.p("babyid"));
        if (waiting != null) {
            s.table("class_babies").remove(waiting);
        }
        long babyId = waiting != null ? waiting.get("babyid").getAsLong() : 7000 + Routes.nextId(s.table("class_babies"), "babyid");
        JsonObject baby = new JsonObject();
        baby.addProperty("babyId", babyId);
        baby.addProperty("babyName", r.p("name"));
        baby.addProperty("birth", r.p("birth"));
        baby.add("babyPhoto", waiting != null ? waiting.get("photo") : null);
        baby.addProperty("title", 2);
        JsonArray babys = new JsonArray();
        babys.add(baby);
        me.add("babys", babys);
        JsonObject data = new JsonObject();
        data.addProperty("babyid", String.valueOf(babyId));
        data.add("photo", baby.get("babyPhoto"));
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    // ------------------------------------------------------------------ the timeline

    /**
     * One page of a class's posts, newest first: those of the given style ("" or "0": all)
     * older than lasttime (seconds; "0" or none: from the newest), pagesize of them (10 if not given).
     */
    static JsonArray posts(ApiServer s, ApiServer.Request r, String classid, String style) {
        List<JsonObject> rows = new ArrayList<>();
        long last = Routes.number(r, 0, "lasttime");
        for (JsonElement e : s.table("class_timelines")) {
            JsonObject row = e.getAsJsonObject();
            boolean styleMatches = style.isEmpty() || style.equals("0") || style.equals(row.get("style").getAsString());
            if (row.get("classid").getAsString().equals(classid) && styleMatches
                    && (last == 0 || row.get("createdatetime").getAsLong() < last)) {
                rows.add(row);
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("createdatetime").getAsLong(), x.get("createdatetime").getAsLong()));
        JsonArray out = new JsonArray();
        int size = (int) Routes.number(r, 10, "pagesize", "pageSize");
        for (int i = 0; i < Math.min(size, rows.size()); i++) {
            out.add(item(s, rows.get(i), r));
        }
        return out;
    }

    static JsonObject feed(ApiServer s, ApiServer.Request r) {
        JsonObject me = myCheckin(s, r);
        if (me == null) {
            return notInClass();
        }
        String classid = me.get("classid").getAsString();
        JsonObject a = ApiServer.ok();
        JsonObject settings = s.find("class_settings", "classid", classid);
        if (settings != null) {
            for (String key : settings.keySet()) {
                a.add(key, settings.get(key));
            }
        }
        a.add("checkinid", me.get("checkinid"));
        a.add("checkin", me);
        JsonArray top = pinned(s, r, classid);
        a.add("top", top);
        a.addProperty("moretop", top.size() > 5 ? 1 : 0);
        a.add("main", posts(s, r, classid, ""));
        return a;
    }

    static JsonArray pinned(ApiServer s, ApiServer.Request r, String classid) {
        JsonArray top = new JsonArray();
        for (JsonElement e : s.table("class_timelines")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("classid").getAsString().equals(classid) && "1".equals(row.get("top").getAsString())) {
                top.add(item(s, row, r));
            }
        }
        return top;
    }

    static JsonObject classStyle(ApiServer s, ApiServer.Request r) {
        JsonObject me = myCheckin(s, r);
        if (me == null) {
            return notInClass();
        }
        JsonObject a = ApiServer.ok();
        JsonArray checkin = new JsonArray();
        checkin.add(me);
        a.add("checkin", checkin);
        a.addProperty("count_review", 0);
        a.add("main", posts(s, r, me.get("classid").getAsString(), r.p("style")));
        return a;
    }

    static JsonObject top(ApiServer s, ApiServer.Request r) {
        JsonObject me = myCheckin(s, r);
        if (me == null) {
            return notInClass();
        }
        return pageOf(pinned(s, r, me.get("classid").getAsString()), r);
    }

    /** An answer holding the page of the rows that the request's page and pageSize name, in "data". */
    static JsonObject pageOf(JsonArray all, ApiServer.Request r) {
        int size = (int) Routes.number(r, 20, "pageSize", "pagesize");
        int from = (int) (Routes.number(r, 1, "page") - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        JsonObject a = ApiServer.ok();
        a.add("data", page);
        return a;
    }

    /** A post as the list beans read it: the row, its author, likes and replies. */
    static JsonObject item(ApiServer s, JsonObject row, ApiServer.Request r) {
        JsonObject data = row.deepCopy();
        data.remove("likes");
        JsonObject author = s.find("class_checkins", "checkinid", row.get("checkinid").getAsString());
        for (String key : new String[]{"memberid", "nick", "photo", "imid", "mtype"}) {
            data.add(key, author == null ? null : author.get(key));
        }
        data.addProperty("liked", row.getAsJsonArray("likes").contains(r.account.get("openid")) ? "1" : "0");
        data.add("like", likes(s, row));
        JsonArray replies = new JsonArray();
        for (JsonElement e : s.table("class_replies")) {
            JsonObject reply = e.getAsJsonObject();
            if (reply.get("timelineid").equals(row.get("timelineid"))) {
                replies.add(reply(s, reply));
            }
        }
        data.add("reply_data", replies);
        data.addProperty("reply_data_count", String.valueOf(replies.size()));
        JsonObject item = new JsonObject();
        item.add("listid", row.get("timelineid"));
        item.add("createdatetime", row.get("createdatetime"));
        item.addProperty("unread", "0");
        item.addProperty("type", 1);
        item.add("data", data);
        return item;
    }

    static JsonArray likes(ApiServer s, JsonObject post) {
        JsonArray out = new JsonArray();
        for (JsonElement member : post.getAsJsonArray("likes")) {
            JsonObject like = new JsonObject();
            like.add("memberid", member);
            for (JsonElement e : s.table("class_checkins")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("memberid").equals(member) && c.get("classid").equals(post.get("classid"))) {
                    like.add("nick", c.get("nick"));
                    like.add("photo", c.get("photo"));
                }
            }
            out.add(like);
        }
        return out;
    }

    /** A reply with its author's name and the member it answers. */
    static JsonObject reply(ApiServer s, JsonObject row) {
        JsonObject reply = row.deepCopy();
        reply.addProperty("status", "1");
        JsonObject author = s.find("class_checkins", "checkinid", row.get("checkinid").getAsString());
        for (String key : new String[]{"nick", "photo", "imid", "mtype"}) {
            reply.add(key, author == null ? null : author.get(key));
        }
        JsonObject quoted = s.find("class_replies", "replyid", row.get("quoteid").getAsString());
        JsonObject quotedAuthor = quoted == null ? null : s.find("class_checkins", "checkinid", quoted.get("checkinid").getAsString());
        if (quotedAuthor != null) {
            reply.add("quotename", quotedAuthor.get("nick"));
            reply.add("quotememberid", quotedAuthor.get("memberid"));
            reply.add("quoteimid", quotedAuthor.get("imid"));
            reply.add("quotemtype", quotedAuthor.get("mtype"));
        }
        return reply;
    }

    /** A post with its replies in the shape of the detail screen (quote as an object). */
    static JsonObject detail(ApiServer s, ApiServer.Request r) {
        JsonObject row = s.find("class_timelines", "timelineid", r.p("timelineid"));
        if (row == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonObject data = item(s, row, r).getAsJsonObject("data");
        JsonArray replies = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("reply_data")) {
            JsonObject reply = e.getAsJsonObject();
            if (reply.has("quotename")) {
                JsonObject quote = new JsonObject();
                quote.add("quoteid", reply.get("quoteid"));
                quote.add("nick", reply.get("quotename"));
                quote.add("memberid", reply.get("quotememberid"));
                reply.add("quote", quote);
            }
            replies.add(reply);
        }
        data.add("reply", replies);
        data.add("reply_count", data.get("reply_data_count"));
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    /** A post of the user's into each class whose checkinid (comma separated) the request names. */
    static JsonObject addPost(ApiServer s, ApiServer.Request r) {
        List<JsonObject> places = new ArrayList<>();
        for (String checkinid : r.p("checkinid").split(",")) {
            JsonObject place = s.find("class_checkins", "checkinid", checkinid);
            if (place == null) {
                // a habit check-in posts to the class of the baby's habit
                place = s.find("habit_checkins", "checkinid", checkinid);
            } else if (!isMine(place, r)) {
                place = null;
            }
            if (place == null) {
                return notInClass();
            }
            places.add(place);
        }
        JsonArray pics = new JsonArray();
        for (String url : r.p("images").split(",")) {
            if (!url.isEmpty()) {
                pics.add(url);
            }
        }
        JsonObject a = ApiServer.ok();
        for (JsonObject place : places) {
            String id = String.valueOf(Routes.nextId(s.table("class_timelines"), "timelineid"));
            JsonObject row = new JsonObject();
            row.addProperty("timelineid", id);
            row.addProperty("unique_id", "tl" + id);
            row.add("classid", place.get("classid"));
            row.add("checkinid", place.get("checkinid"));
            row.addProperty("style", r.p("style").isEmpty() ? "1" : r.p("style"));
            row.addProperty("status", "1");
            row.addProperty("top", "0");
            row.addProperty("createdatetime", String.valueOf(System.currentTimeMillis() / 1000));
            row.addProperty("content", r.p("content"));
            row.addProperty("viewcount", "0");
            row.add("vpics", pics);
            row.add("links", new JsonArray());
            row.add("likes", new JsonArray());
            if (!r.p("video").isEmpty()) {
                row.addProperty("video_url", r.p("video"));
            }
            for (String f : new String[]{"plateid", "tag"}) {
                if (!r.p(f).isEmpty()) {
                    row.addProperty(f, r.p(f));
                }
            }
            s.table("class_timelines").add(row);
            a.addProperty("timelineid", id);
        }
        return a;
    }

    /** A reply to a post (quoteid "0") or to one of its replies; a picture marks the text "[图片]". */
    static JsonObject addReply(ApiServer s, ApiServer.Request r) {
        JsonObject me = myCheckin(s, r);
        if (me == null) {
            return notInClass();
        }
        if (s.find("class_timelines", "timelineid", r.p("timelineid")) == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        String id = String.valueOf(Routes.nextId(s.table("class_replies"), "replyid"));
        JsonObject row = new JsonObject();
        row.addProperty("replyid", id);
        row.addProperty("timelineid", r.p("timelineid"));
        row.add("checkinid", me.get("checkinid"));
        row.add("memberid", me.get("memberid"));
        row.addProperty("content", r.p("content") + (r.p("vpic").isEmpty() ? "" : "[图片]"));
        row.addProperty("quoteid", r.p("quoteid").isEmpty() ? "0" : r.p("quoteid"));
        row.addProperty("vpic", r.p("vpic"));
        row.addProperty("createdatetime", String.valueOf(System.currentTimeMillis() / 1000));
        s.table("class_replies").add(row);
        JsonObject a = ApiServer.ok();
        a.addProperty("replyid", id);
        a.add("checkinid", me.get("checkinid"));
        return a;
    }

    /** type 1 deletes the user's own post with its replies, type 2 hides it or shows it again. */
    static JsonObject deletePost(ApiServer s, ApiServer.Request r) {
        JsonObject post = s.find("class_timelines", "timelineid", r.p("timelineid"));
        if (post == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonObject author = s.find("class_checkins", "checkinid", post.get("checkinid").getAsString());
        if (author == null || !isMine(author, r)) {
            return ApiServer.answer(403, "只能删除自己发布的动态");
        }
        if ("2".equals(r.p("type"))) {
            post.addProperty("status", "3".equals(post.get("status").getAsString()) ? "1" : "3");
            return ApiServer.ok();
        }
        s.table("class_timelines").remove(post);
        JsonArray replies = s.table("class_replies");
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i).getAsJsonObject().get("timelineid").equals(post.get("timelineid"))) {
                replies.remove(i);
            }
        }
        return ApiServer.ok();
    }
}
