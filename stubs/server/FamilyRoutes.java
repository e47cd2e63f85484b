/*
 * Stand-in for the app's API server: the routes of babies and their families (members, invitations,
 * requests to join), attendance cards, reward points, lost-child alerts and the version check, over
 * the tables of stubs/server/data-family.json, and the user's own title in a family (sent as a baby
 * update, see ClassRoutes). A family row is one member of one baby's family: title 1..7, flag 0
 * while the member has not confirmed.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class FamilyRoutes {
    private FamilyRoutes() {
    }

    static void register(final ApiServer s) {
        // a baby's family
        s.on("parent_family_info", true, r -> {
            JsonObject a = ApiServer.ok();
            JsonArray family = new JsonArray();
            for (JsonObject row : members(s, babyOf(s, r), false)) {
                family.add(row);
            }
            a.add("family", family);
            return a;
        });
        s.on("parent_family_myself_exit", true, r -> {
            JsonObject row = member(s, babyOf(s, r), me(r));
            if (row == null) {
                return ApiServer.answer(7003, "您不在该家庭中");
            }
            s.table("family").remove(row);
            return ApiServer.ok();
        });
        s.on("parent_family_info_delete", true, r -> {
            String baby = babyOf(s, r);
            if (!confirmed(s, baby, me(r))) {
                return ApiServer.answer(7003, "您不在该家庭中");
            }
            JsonObject row = member(s, baby, r.p("targetid"));
            if (row == null) {
                return ApiServer.answer(404, "该家人已不在家庭中");
            }
            s.table("family").remove(row);
            return ApiServer.ok();
        });
        // invitations and requests
        s.on("parent_family_v2_invite", true, r -> {
            String baby = babyOf(s, r);
            JsonObject account = s.find("accounts", "mobile", r.p("mobile"));
            String memberid = account == null ? "m" + r.p("mobile") : account.get("openid").getAsString();
            String name = account == null || !account.has("name") ? r.p("mobile") : account.get("name").getAsString();
            return invite(s, r, baby, memberid, name);
        });
        s.on("parent_family_invite", true, r -> {
            // the title sent is the inviter's own: the one invited chooses theirs on answering
            r.params.remove("title");
            String baby = babyOf(s, r);
            String name = r.p("targetid");
            for (JsonElement e : s.table("family")) {
                if (e.getAsJsonObject().get("memberid").getAsString().equals(r.p("targetid"))) {
                    name = e.getAsJsonObject().get("name").getAsString();
                }
            }
            return invite(s, r, baby, r.p("targetid"), name);
        });
        s.on("parent_family_apply", true, r -> {
            if (s.find("family_babies", "babyId", r.p("babyId")) == null) {
                return ApiServer.answer(404, "宝宝不存在");
            }
            if (member(s, r.p("babyId"), me(r)) != null) {
                return ApiServer.answer(7004, "您已在该家庭中");
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("applyId", String.valueOf(Routes.nextId(s.table("family_applies"), "applyId")));
            apply.addProperty("babyId", r.p("babyId"));
            apply.addProperty("memberid", me(r));
            apply.add("name", r.account.get("name"));
            apply.addProperty("title", r.p("title"));
            apply.addProperty("status", 0);
            s.table("family_applies").add(apply);
            return ApiServer.ok();
        });
        s.on("parent_family_list", true, r -> {
            JsonObject mine = s.find("family_babies", "babyId", babyOf(s, r));
            String classid = !r.p("classid").isEmpty() ? r.p("classid") : mine == null ? "" : mine.get("classid").getAsString();
            JsonArray family = new JsonArray();
            JsonArray other = new JsonArray();
            for (JsonElement e : s.table("family_babies")) {
                JsonObject baby = e.getAsJsonObject();
                String id = baby.get("babyId").getAsString();
                List<JsonObject> parents = members(s, id, true);
                if (!baby.get("classid").getAsString().equals(classid) || parents.isEmpty() || confirmed(s, id, me(r))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("memberid", parents.get(0).get("memberid"));
                item.add("name", baby.get("name"));
                JsonObject b = new JsonObject();
                b.addProperty("babyid", Long.parseLong(id));
                b.add("name", baby.get("name"));
                b.add("memberid", parents.get(0).get("memberid"));
                item.add("baby", b);
                JsonArray list = new JsonArray();
                parents.forEach(list::add);
                item.add("parents", list);
                (parents.size() > 1 ? family : other).add(item);
            }
            JsonObject a = ApiServer.ok();
            a.add("family", family);
            a.add("other", other);
            return a;
        });
        // answering them
        s.on("parent_family_babyinfo", true, r -> {
            JsonObject baby = s.find("family_babies", "babyId", r.p("babyId"));
            if (baby == null) {
                return ApiServer.answer(404, "宝宝不存在");
            }
            JsonObject b = new JsonObject();
            b.add("name", baby.get("name"));
            b.add("photo", baby.get("photo"));
            JsonArray parents = new JsonArray();
            members(s, r.p("babyId"), true).forEach(parents::add);
            b.add("parents", parents);
            JsonObject a = ApiServer.ok();
            a.add("baby", b);
            return a;
        });
        s.on("parent_family_inform_apply", true, r -> {
            JsonObject apply = s.find("family_applies", "applyId", r.p("applyId"));
            if (apply == null) {
                return ApiServer.answer(7002, "该申请已失效");
            }
            String baby = apply.get("babyId").getAsString();
            if (!confirmed(s, baby, me(r))) {
                return ApiServer.answer(7003, "您不在该家庭中");
            }
            if (apply.get("status").getAsInt() != 0) {
                return ApiServer.answer(7011, "该申请已处理");
            }
            JsonObject answer = join(s, baby, apply.get("memberid").getAsString(), apply.get("name").getAsString(), r);
            if (answer.get("errcode").getAsInt() == 0) {
                apply.addProperty("status", 1);
            }
            return answer;
        });
        s.on("parent_family_inform_agree", true, r -> {
            JsonObject invite = s.find("family_invites", "inviteId", r.p("inviteId"));
            if (invite == null || !invite.get("memberid").getAsString().equals(me(r))) {
                return ApiServer.answer(7002, "该邀请已失效");
            }
            if (invite.get("status").getAsInt() != 0) {
                return ApiServer.answer(7011, "该邀请已处理");
            }
            JsonObject answer = join(s, invite.get("babyId").getAsString(), me(r), r.account.get("name").getAsString(), r);
            if (answer.get("errcode").getAsInt() == 0) {
                invite.addProperty("status", 1);
            }
            return answer;
        });
        // registering a baby: the user becomes the first member of its family
        s.on("parent_baby_add", true, r -> {
            if (r.p("nick").isEmpty() || Routes.number(r, 0, "title") < 1 || Routes.number(r, 0, "title") > 7) {
                return ApiServer.answer(400, "宝宝信息不完整");
            }
            JsonObject baby = new JsonObject();
            String id = String.valueOf(Routes.nextId(s.table("family_babies"), "babyId"));
            baby.addProperty("babyId", id);
            baby.addProperty("name", r.p("nick"));
            baby.addProperty("photo", "");
            baby.addProperty("gender", r.p("gender"));
            baby.addProperty("birth_day", r.p("birth_day"));
            baby.addProperty("classFlag", r.p("classFlag"));
            baby.addProperty("classid", "");
            s.table("family_babies").add(baby);
            addMember(s, id, me(r), MeRoutes.self(r.account).get("name").getAsString(), (int) Routes.number(r, 0, "title"), 1);
            JsonObject a = ApiServer.ok();
            a.addProperty("babyId", id);
            return a;
        });
        // attendance cards
        s.on("parent_card_list", true, r -> {
            JsonArray list = new JsonArray();
            for (String id : r.p("babyids").split(",")) {
                JsonObject baby = s.find("family_babies", "babyId", id);
                if (baby == null) {
                    continue;
                }
                JsonObject card = s.find("family_cards", "babyid", id);
                JsonObject item = new JsonObject();
                item.addProperty("babyid", id);
                item.add("baby_name", baby.get("name"));
                item.add("baby_image", baby.get("photo"));
                item.add("kindergarten_name", baby.get("kindergarten_name"));
                item.add("class_name", baby.get("class_name"));
                String num = card == null ? "" : card.get("card_num").getAsString();
                item.addProperty("card_num", num);
                item.addProperty("card_num_show", num.replaceAll("(\\d{4})(?=\\d)", "$1 "));
                item.addProperty("bind_time", card == null ? "" : card.get("bind_time").getAsString());
                item.addProperty("can_unbind", card == null ? "1" : card.get("can_unbind").getAsString());
                list.add(item);
            }
            JsonObject a = ApiServer.ok();
            a.add("list", list);
            return a;
        });
        s.on("parent_card_bind_card", true, r -> {
            if (!r.p("cardnum").matches("\\d{10}")) {
                return ApiServer.answer(8007, "卡号格式不正确");
            }
            if (s.find("family_babies", "babyId", r.p("babyid")) == null) {
                return ApiServer.answer(404, "宝宝不存在");
            }
            if (s.find("family_cards", "card_num", r.p("cardnum")) != null) {
                return ApiServer.answer(7007, "该卡已被绑定");
            }
            if (s.find("family_cards", "babyid", r.p("babyid")) != null) {
                return ApiServer.answer(7007, "宝宝已绑定考勤卡");
            }
            JsonObject card = new JsonObject();
            card.addProperty("babyid", r.p("babyid"));
            card.addProperty("card_num", r.p("cardnum"));
            card.addProperty("bind_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            card.addProperty("can_unbind", "1");
            s.table("family_cards").add(card);
            return ApiServer.ok();
        });
        s.on("parent_card_unbind_card", true, r -> {
            JsonObject card = s.find("family_cards", "card_num", r.p("cardnum"));
            if (card == null || !card.get("babyid").getAsString().equals(r.p("babyid"))) {
                return ApiServer.answer(8008, "该卡未绑定");
            }
            if ("0".equals(card.get("can_unbind").getAsString())) {
                return ApiServer.answer(8008, "该卡由幼儿园管理，不能解除绑定");
            }
            s.table("family_cards").remove(card);
            return ApiServer.ok();
        });
        // reward points
        s.on("parent_reward_account", true, r -> {
            JsonObject row = s.find("reward_accounts", "openid", me(r));
            JsonObject a = ApiServer.ok();
            JsonObject account = new JsonObject();
            account.addProperty("reward", row == null ? "0" : row.get("reward").getAsString());
            a.add("account", account);
            a.addProperty("todayDelta", row == null ? "0" : row.get("todayDelta").getAsString());
            a.addProperty("mall_status", row == null ? -1 : row.get("mall_status").getAsInt());
            a.add("mall_note", row == null ? null : row.get("mall_note"));
            a.add("gift_vote", row == null ? null : row.get("gift_vote"));
            return a;
        });
        s.on("parent_reward_task", true, r -> {
            JsonObject a = ApiServer.ok();
            JsonArray task = new JsonArray();
            for (JsonElement e : s.table("reward_tasks")) {
                if (e.getAsJsonObject().get("openid").getAsString().equals(me(r))) {
                    task.add(e);
                }
            }
            a.add("task", task);
            return a;
        });
        s.on("parent_reward_history", true, r -> Routes.list(s, "reward_logs", "logid", "logs", r, "openid"));
        // the user's own lost-child alerts
        s.on("parent_lost_history", true, r -> Routes.list(s, "lost_alerts", "lostid", "babyLosts", r, "openid"));
        // a lost-child notice: the alert item_number names, else the newest, as its page shows it
        s.on("parent_lost_info", false, r -> {
            JsonObject alert = null;
            for (JsonElement e : s.table("lost_alerts")) {
                JsonObject t = e.getAsJsonObject();
                if (r.p("item_number").isEmpty() ? alert == null || t.get("lost_time").getAsLong() > alert.get("lost_time").getAsLong()
                        : t.get("lostid").getAsString().equals(r.p("item_number"))) {
                    alert = t;
                }
            }
            if (alert == null) {
                return ApiServer.answer(404, "该信息不存在");
            }
            JsonObject baby = alert.getAsJsonObject("baby");
            JsonObject contact = alert.getAsJsonObject("contact_member");
            JsonObject data = new JsonObject();
            data.addProperty("title", "寻找走失宝贝：" + baby.get("nick").getAsString());
            data.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alert.get("lost_time").getAsLong())));
            data.add("address", alert.get("lost_addr"));
            data.addProperty("content", baby.get("nick").getAsString() + "，" + baby.get("gender").getAsString() + "，"
                    + baby.get("age").getAsString() + "岁。" + alert.get("lost_desc").getAsString() + "。联系人："
                    + contact.get("name").getAsString() + " " + contact.get("mobile").getAsString());
            data.add("pics", alert.get("baby_img"));
            JsonObject a = ApiServer.ok();
            a.add("data", data);
            return a;
        });
        // the version check: the newest version above the one asked about
        s.on("parent_update", false, r -> {
            JsonObject latest = null;
            for (JsonElement e : s.table("family_versions")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("versionCode").getAsLong() > Routes.number(r, 0, "versionCode")
                        && (latest == null || v.get("versionCode").getAsLong() > latest.get("versionCode").getAsLong())) {
                    latest = v;
                }
            }
            JsonObject a = ApiServer.ok();
            a.add("latest", latest);
            return a;
        });
    }

    static String me(ApiServer.Request r) {
        return r.account.get("openid").getAsString();
    }

    /** The baby the request names, or (babyId 0 or none) the first baby the user is a confirmed member of. */
    static String babyOf(ApiServer s, ApiServer.Request r) {
        if (!r.p("babyId").isEmpty() && !r.p("babyId").equals("0")) {
            return r.p("babyId");
        }
        for (JsonElement e : s.table("family")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("memberid").getAsString().equals(me(r)) && row.get("flag").getAsInt() == 1) {
                return row.get("babyId").getAsString();
            }
        }
        return "";
    }

    /** The family rows of a baby (only the confirmed ones when confirmedOnly). */
    static List<JsonObject> members(ApiServer s, String baby, boolean confirmedOnly) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("family")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("babyId").getAsString().equals(baby) && (!confirmedOnly || row.get("flag").getAsInt() == 1)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static JsonObject member(ApiServer s, String baby, String memberid) {
        for (JsonObject row : members(s, baby, false)) {
            if (row.get("memberid").getAsString().equals(memberid)) {
                return row;
            }
        }
        return null;
    }

    static boolean confirmed(ApiServer s, String baby, String memberid) {
        JsonObject row = member(s, baby, memberid);
        return row != null && row.get("flag").getAsInt() == 1;
    }

    static boolean titleTaken(ApiServer s, String baby, int title) {
        for (JsonObject row : members(s, baby, true)) {
            if (row.get("title").getAsInt() == title) {
                return true;
            }
        }
        return false;
    }

    static void addMember(ApiServer s, String baby, String memberid, String name, int title, int flag) {
        JsonObject row = new JsonObject();
        row.addProperty("babyId", baby);
        row.addProperty("memberid", memberid);
        row.addProperty("name", name);
        row.addProperty("photo", "");
        row.addProperty("title", title);
        row.addProperty("flag", flag);
        s.table("family").add(row);
    }

    /** Gives the user the title (1..7, free or already the user's) in the family of the baby (babyid). */
    static JsonObject retitle(ApiServer s, ApiServer.Request r) {
        JsonObject row = member(s, r.p("babyid"), me(r));
        int title = (int) Routes.number(r, 0, "title");
        if (row == null || row.get("flag").getAsInt() != 1) {
            return ApiServer.answer(7003, "您不在该家庭中");
        }
        if (title < 1 || title > 7 || title != row.get("title").getAsInt() && titleTaken(s, r.p("babyid"), title)) {
            return ApiServer.answer(7005, "该身份已有家人");
        }
        row.addProperty("title", title);
        return ApiServer.ok();
    }

    /** Invites someone to the baby's family: a waiting member row and an invitation to answer. */
    static JsonObject invite(ApiServer s, ApiServer.Request r, String baby, String memberid, String name) {
        if (!confirmed(s, baby, me(r))) {
            return ApiServer.answer(7003, "您不在该家庭中");
        }
        if (member(s, baby, memberid) != null) {
            return ApiServer.answer(7004, "对方已在家庭中或已被邀请");
        }
        int title = (int) Routes.number(r, 0, "title");
        if (title > 0 && titleTaken(s, baby, title)) {
            return ApiServer.answer(7005, "该身份已有家人");
        }
        addMember(s, baby, memberid, name, title, 0);
        JsonObject invite = new JsonObject();
        invite.addProperty("inviteId", String.valueOf(Routes.nextId(s.table("family_invites"), "inviteId")));
        invite.addProperty("babyId", baby);
        invite.addProperty("memberid", memberid);
        invite.addProperty("from", me(r));
        invite.addProperty("status", 0);
        s.table("family_invites").add(invite);
        return ApiServer.ok();
    }

    /** Makes memberid a confirmed member of the baby's family with the title the request chose. */
    static JsonObject join(ApiServer s, String baby, String memberid, String name, ApiServer.Request r) {
        int title = (int) Routes.number(r, 0, "title");
        if (!"true".equals(r.p("pass")) && !"true".equals(r.p("agree"))) {
            JsonObject waiting = member(s, baby, memberid);
            if (waiting != null && waiting.get("flag").getAsInt() == 0) {
                s.table("family").remove(waiting);
            }
            return ApiServer.ok();
        }
        if (confirmed(s, baby, memberid)) {
            return ApiServer.answer(7004, "已在该家庭中");
        }
        if (title < 1 || title > 7 || titleTaken(s, baby, title)) {
            return ApiServer.answer(7005, "该身份已有家人");
        }
        JsonObject row = member(s, baby, memberid);
        if (row == null) {
            addMember(s, baby, memberid, name, title, 1);
        } else {
            row.addProperty("title", title);
            row.addProperty("flag", 1);
        }
        return ApiServer.ok();
    }
}
