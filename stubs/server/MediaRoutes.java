/*
 * Stand-in for the app's API server: the routes of the baby's album (memories: a group of
 * pictures and videos with their captions, memory ids, source posts and video details, in the
 * shape of BabyMemoryBean), uploads (each kept with its type in "uploads"), and the members and
 * contacts a shared page goes to.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MediaRoutes {
    private static final String[] LISTS = {"pics", "texts", "ridList", "rtidList", "rstyleList"};

    private MediaRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("parent_memory_list", true, r -> Routes.list(s, "memories", "unique_id", "data", r, "babyid"));
        s.on("parent_lifetime_pic_add", true, r -> addMemory(s, r, r.p("pic"), null));
        s.on("parent_lifetime_vedio_add", true, r -> addMemory(s, r, r.p("video"), r.p("video")));
        s.on("parent_lifetime_delete", true, r -> deleteMemory(s, r.p("id")));
        s.on("upload_file", true, r -> {
            if (r.p("file").isEmpty()) {
                return ApiServer.answer(400, "没有文件");
            }
            JsonObject a = ApiServer.ok();
            a.addProperty("imageurl", "http://127.0.0.1:" + ApiServer.PORT + "/files/uploads/" + r.p("file"));
            JsonObject kept = new JsonObject();
            kept.add("imageurl", a.get("imageurl"));
            kept.addProperty("type", r.p("type"));
            s.table("uploads").add(kept);
            return a;
        });
        s.on("parent_class_members", true, r -> Routes.list(s, "class_members", "memberid", "data", r, "checkinid"));
        s.on("parent_contact_list", true, r -> Routes.list(s, "contacts", "memberid", "data", r));
    }

    /** A new memory of one picture (or a video, shown by its address) from the post r names. */
    static JsonObject addMemory(ApiServer s, ApiServer.Request r, String pic, String video) {
        if (pic.isEmpty()) {
            return ApiServer.answer(400, "缺少图片或视频");
        }
        long rid = 0;
        for (JsonElement e : s.table("memories")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("ridList")) {
                rid = Math.max(rid, id.getAsLong());
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("unique_id", String.valueOf(Routes.nextId(s.table("memories"), "unique_id")));
        m.addProperty("babyid", r.p("babyid"));
        m.addProperty("createdatetime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        String[] values = {pic, "", String.valueOf(rid + 1), r.p("id"), "1"};
        for (int i = 0; i < LISTS.length; i++) {
            JsonArray list = new JsonArray();
            list.add(values[i]);
            m.add(LISTS[i], list);
        }
        m.addProperty("rtid", r.p("id"));
        m.addProperty("rstyle", "1");
        JsonObject videos = new JsonObject();
        if (video != null) {
            JsonObject info = new JsonObject();
            info.addProperty("data", video);
            info.addProperty("status", "3");
            videos.add(pic, info);
        }
        m.add("videoMap", videos);
        s.table("memories").add(m);
        return ApiServer.ok();
    }

    /** Removes the picture or video with memory id from its memory (the memory too when it empties). */
    static JsonObject deleteMemory(ApiServer s, String id) {
        for (JsonElement e : s.table("memories")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray rids = m.getAsJsonArray("ridList");
            for (int i = 0; i < rids.size(); i++) {
                if (rids.get(i).getAsString().equals(id)) {
                    m.getAsJsonObject("videoMap").remove(m.getAsJsonArray("pics").get(i).getAsString());
                    for (String list : LISTS) {
                        m.getAsJsonArray(list).remove(i);
                    }
                    if (rids.size() == 0) {
                        s.table("memories").remove(m);
                    }
                    JsonObject a = ApiServer.ok();
                    a.addProperty("id", id);
                    return a;
                }
            }
        }
        return ApiServer.answer(404, "不存在或已删除");
    }
}
