/*
 * The stand-in's routes of the chat, contacts, message inbox and push area, over the tables of
 * data-chat.json: members (by chat account), relations, reports, notices, public-account news and
 * answers; a class's members come from the class check-ins (data-class.json).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(final ApiServer s) {
        // the member behind a chat account
        s.on("parent_member_imid", true, r -> {
            JsonObject member = s.find("members", "imid", r.p("imid"));
            if (member == null) {
                return ApiServer.answer(404, "用户不存在");
            }
            JsonObject a = ApiServer.ok();
            for (String f : new String[]{"memberid", "imid", "name", "photo", "mobile", "roleid"}) {
                a.add(f, member.get(f));
            }
            return a;
        });
        // the members of a class besides the user, as their check-ins name them (the mobile from the
        // members table)
        s.on("parent_class_member", true, r -> {
            JsonArray members = new JsonArray();
            for (JsonElement e : s.table("class_checkins")) {
                JsonObject checkin = e.getAsJsonObject();
                if (checkin.get("classid").getAsString().equals(r.p("classid"))
                        && !checkin.get("memberid").getAsString().equals(FamilyRoutes.me(r))) {
                    JsonObject member = new JsonObject();
                    for (String f : new String[]{"memberid", "imid", "photo", "roleid"}) {
                        member.add(f, checkin.get(f));
                    }
                    member.add("name", checkin.get("nick"));
                    JsonObject known = s.find("members", "memberid", checkin.get("memberid").getAsString());
                    member.add("mobile", known == null ? null : known.get("mobile"));
                    members.add(member);
                }
            }
            JsonObject a = ApiServer.ok();
            a.add("data", members);
            return a;
        });
        // a public account's messages ("id" the account), newest first
        s.on("parent_public_news", true, r -> Routes.list(s, "public_news", "newsid", "data", r, "id"));
        // a sent text that held a keyword
        s.on("parent_keywordsubmit", true, r -> Routes.add(s, "keywordsubmits", "id", r,
                "match_type", "match_keywords", "content", "targetid"));
        // a class notice leaves the user's inbox
        s.on("parent_notice_delete", true, r -> Routes.delete(s, "notices", "id", r));
        s.on("parent_timeline_report", true, r -> Routes.add(s, "timelinereports", "id", r, "timelineid", "reason"));
        // a public account's button: the account's answer to the event, for the message asked about
        s.on("im_msg_event", true, r -> {
            JsonObject answer = null;
            for (JsonElement e : s.table("mpevents")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("eid").getAsString().equals(r.p("eid")) && row.get("event").getAsString().equals(r.p("event"))) {
                    answer = row;
                }
            }
            if (answer == null) {
                return ApiServer.answer(404, "该问题已结束");
            }
            JsonObject a = Routes.add(s, "mpanswers", "id", r, "event", "eid", "etype", "msgid");
            a.addProperty("msgid", r.p("msgid"));
            a.add("msg", answer.get("reply"));
            return a;
        });
    }
}
