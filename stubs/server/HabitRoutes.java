/*
 * Stand-in for the app's API server: the routes of habits (a baby's habits, their days and
 * check-offs, posts), habit check-in posts, courses and their units, class notifications and quick
 * letters, over the tables of stubs/server/data-habit.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HabitRoutes {
    private HabitRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("parent_habit_listv2", true, r -> habitList(s, r));
        s.on("parent_habit_detail", true, r -> habitDetail(s, r));
        s.on("parent_habit_draw", true, r -> drawHabit(s, r));
        s.on("parent_habit_finish", true, r -> finishDay(s, r));
        s.on("api_parent_v1_habit_list", false, r -> Routes.list(s, "habit_posts", "id", "data", r, "tags"));
        s.on("parent_course_user_course_list", true, r -> userCourses(s, r));
        s.on("activity_user_course_list", true, r -> userCourses(s, r));
        s.on("activity_course_list", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("curriculumList", courseList(s, r, "curriculum"));
            a.add("contentList", courseList(s, r, "content"));
            return a;
        });
        s.on("parent_course_user_course_info", false, r -> courseInfo(s, r));
        s.on("notify_parent_list", true, r -> notifications(s, r));
        s.on("parent_kuaixin_add", true, r -> Routes.add(s, "kuaixins", "id", r,
                "kindergartenid", "classid", "checkinid", "groupid", "content", "pics", "video", "size"));
    }

    // ------------------------------------------------------------------ habits

    /** The baby's task of a habit in its class, or null when it has not joined. */
    static JsonObject task(ApiServer s, String templateid, String checkinid) {
        for (JsonElement e : s.table("habit_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("templateid").getAsString().equals(templateid) && t.get("checkinid").getAsString().equals(checkinid)) {
                return t;
            }
        }
        return null;
    }

    static JsonObject habitList(ApiServer s, ApiServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("habit_templates")) {
            JsonObject tpl = e.getAsJsonObject();
            JsonObject task = task(s, tpl.get("templateid").getAsString(), r.p("checkinid"));
            JsonObject row = new JsonObject();
            row.add("templateid", tpl.get("templateid"));
            row.addProperty("taskid", task == null ? "" : task.get("taskid").getAsString());
            row.add("name", tpl.get("name"));
            row.addProperty("done", task == null ? 0 : task.getAsJsonArray("records").size());
            row.add("days", tpl.get("days"));
            list.add(row);
        }
        JsonObject a = ApiServer.ok();
        a.add("list", list);
        return a;
    }

    static JsonObject habitDetail(ApiServer s, ApiServer.Request r) {
        JsonObject tpl = s.find("habit_templates", "templateid", r.p("templateid"));
        JsonObject checkin = s.find("habit_checkins", "checkinid", r.p("checkinid"));
        if (tpl == null || checkin == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonObject info = tpl.deepCopy();
        JsonObject task = task(s, r.p("templateid"), r.p("checkinid"));
        info.addProperty("taskid", task == null ? 0 : task.get("taskid").getAsInt());
        JsonArray babys = new JsonArray();
        for (JsonElement e : s.table("habit_tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject joined = s.find("habit_checkins", "checkinid", t.get("checkinid").getAsString());
            if (t.get("templateid").equals(tpl.get("templateid")) && joined != null) {
                babys.add(joined.get("avatar"));
            }
        }
        info.add("babys", babys);
        info.addProperty("join_count", babys.size());
        int days = tpl.get("days").getAsInt();
        JsonArray tasks = new JsonArray();
        int recorded = 0;
        if (task != null) {
            int today = task.get("today").getAsInt();
            for (int order = 1; order <= Math.min(today, days); order++) {
                JsonObject day = new JsonObject();
                day.add("taskid", task.get("taskid"));
                day.addProperty("subtaskid", task.get("taskid").getAsInt() * 100 + order);
                day.addProperty("order", order);
                day.addProperty("today", order == today ? 1 : 0);
                JsonObject record = record(task, order);
                day.addProperty("recordid", record == null ? 0 : record.get("recordid").getAsInt());
                day.addProperty("last", order == days ? 1 : 0);
                recorded += record == null ? 0 : 1;
                tasks.add(day);
            }
        }
        JsonObject a = ApiServer.ok();
        a.add("classname", checkin.get("classname"));
        a.add("kindergartenname", checkin.get("kindergartenname"));
        a.add("babyname", checkin.get("babyname"));
        a.addProperty("babyid", checkin.get("babyid").getAsLong());
        a.add("info", info);
        a.add("tasks", tasks);
        if (recorded == days) {
            JsonObject medal = new JsonObject();
            medal.add("url", tpl.get("medal"));
            a.add("medal", medal);
        }
        return a;
    }

    static JsonObject record(JsonObject task, int order) {
        for (JsonElement e : task.getAsJsonArray("records")) {
            if (e.getAsJsonObject().get("order").getAsInt() == order) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject drawHabit(ApiServer s, ApiServer.Request r) {
        JsonObject checkin = s.find("habit_checkins", "babyid", r.p("babyid"));
        if (checkin == null || s.find("habit_templates", "templateid", r.p("templateid")) == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonObject task = task(s, r.p("templateid"), checkin.get("checkinid").getAsString());
        if (task == null) {
            task = new JsonObject();
            task.addProperty("taskid", String.valueOf(Routes.nextId(s.table("habit_tasks"), "taskid")));
            task.addProperty("templateid", r.p("templateid"));
            task.add("checkinid", checkin.get("checkinid"));
            task.add("babyid", checkin.get("babyid"));
            task.addProperty("today", 1);
            task.add("records", new JsonArray());
            s.table("habit_tasks").add(task);
        }
        JsonObject a = ApiServer.ok();
        a.addProperty("taskid", task.get("taskid").getAsInt());
        a.addProperty("subtaskid", task.get("taskid").getAsInt() * 100 + task.get("today").getAsInt());
        return a;
    }

    /** subtaskid is the task's id times 100 plus the day's number; only today's day is checked off. */
    static JsonObject finishDay(ApiServer s, ApiServer.Request r) {
        int subtask = (int) Routes.number(r, 0, "subtaskid");
        JsonObject task = s.find("habit_tasks", "taskid", String.valueOf(subtask / 100));
        if (task == null || !task.get("checkinid").getAsString().equals(r.p("checkinid"))) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        int order = subtask % 100;
        if (order != task.get("today").getAsInt()) {
            return ApiServer.answer(3101, "只能完成今天的任务");
        }
        if (record(task, order) != null) {
            return ApiServer.answer(3102, "今天已经打过卡了");
        }
        JsonObject record = new JsonObject();
        record.addProperty("order", order);
        record.addProperty("recordid", 9000 + Routes.nextId(s.table("habit_records"), "recordid"));
        record.addProperty("duration", r.p("duration"));
        task.getAsJsonArray("records").add(record);
        JsonObject row = record.deepCopy();
        row.add("taskid", task.get("taskid"));
        s.table("habit_records").add(row);
        return ApiServer.ok();
    }

    // ------------------------------------------------------------------ courses

    /** A course as listed: id, name, and the units the baby finished of all. */
    static JsonObject courseRow(ApiServer s, JsonObject course, String babyId) {
        JsonObject row = new JsonObject();
        row.add("courseId", course.get("courseId"));
        row.add("name", course.get("name"));
        row.addProperty("finishedUnit", done(s, course, babyId).size());
        row.addProperty("totalUnit", course.getAsJsonArray("units").size());
        return row;
    }

    /** The sequence ids of the units of the course the baby finished. */
    static JsonArray done(ApiServer s, JsonObject course, String babyId) {
        for (JsonElement e : s.table("course_users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("babyId").getAsString().equals(babyId) && u.get("courseId").equals(course.get("courseId"))) {
                return u.getAsJsonArray("done");
            }
        }
        return new JsonArray();
    }

    static JsonObject userCourses(ApiServer s, ApiServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("course_users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject course = s.find("courses", "courseId", u.get("courseId").getAsString());
            if (u.get("babyId").getAsString().equals(r.p("babyId")) && course != null) {
                list.add(courseRow(s, course, r.p("babyId")));
            }
        }
        JsonObject a = ApiServer.ok();
        a.add("list", list);
        return a;
    }

    static JsonObject courseList(ApiServer s, ApiServer.Request r, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("courses")) {
            if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) {
                list.add(courseRow(s, e.getAsJsonObject(), r.p("babyId")));
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        return info;
    }

    static JsonObject courseInfo(ApiServer s, ApiServer.Request r) {
        JsonObject course = s.find("courses", "courseId", r.p("courseId"));
        if (course == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonArray done = done(s, course, r.p("babyId"));
        JsonArray units = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject().deepCopy();
            unit.addProperty("status", done.contains(unit.get("sequenceId")) ? 1 : 0);
            units.add(unit);
        }
        JsonObject a = courseRow(s, course, r.p("babyId"));
        a.addProperty("errcode", 0);
        a.add("cover", course.get("cover"));
        a.add("plateId", course.get("plateId"));
        a.add("units", units);
        return a;
    }

    // ------------------------------------------------------------------ notifications

    /**
     * A page of the notifications of a type (type -1: all) that have not expired, after lastid or
     * by page; with the number of all notifications not yet acknowledged, and the number of the
     * type expired.
     */
    static JsonObject notifications(ApiServer s, ApiServer.Request r) {
        String type = r.p("type");
        JsonArray live = new JsonArray();
        int noAck = 0;
        int expired = 0;
        for (JsonElement e : s.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            boolean ofType = type.equals("-1") || n.get("type").getAsString().equals(type);
            if (n.get("expired").getAsInt() == 1) {
                expired += ofType ? 1 : 0;
                continue;
            }
            noAck += n.get("ack").getAsInt() == 0 ? 1 : 0;
            if (ofType) {
                live.add(n);
            }
        }
        s.data.add("notifications_live", live);
        JsonObject data = new JsonObject();
        data.add("list", Routes.page(s, "notifications_live", "id", r));
        s.data.remove("notifications_live");
        data.addProperty("noAckNum", noAck);
        data.addProperty("expiredCount", expired);
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }
}
