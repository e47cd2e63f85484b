/*
 * Stand-in for the app's API server: the routes of the signed-in user's own profile
 * (parent_member_self, with the babies of FamilyRoutes' families the user has confirmed, and
 * parent_member_update, the areas of the address picker) and of other members' pages: their
 * info, the viewer's relation with them (contact, blocked, remark), reports and their posts.
 * Tables: "members" (other users), "member_relations" (openid, targetid, type, note),
 * "member_posts", "member_reports"; the viewer is the signed-in account.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("parent_member_self", true, r -> {
            JsonObject a = ApiServer.ok();
            a.add("userInfo", self(r.account));
            JsonArray babys = new JsonArray();
            for (JsonElement e : s.table("family")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("memberid").equals(r.account.get("openid")) && row.get("flag").getAsInt() == 1) {
                    babys.add(s.find("family_babies", "babyId", row.get("babyId").getAsString()));
                }
            }
            a.add("babys", babys);
            return a;
        });
        s.on("parent_member_update", true, r -> {
            for (String f : new String[]{"name", "photo", "province", "city"}) {
                if (r.params.containsKey(f)) {
                    r.account.addProperty(f, r.p(f));
                }
            }
            JsonObject a = ApiServer.ok();
            JsonObject me = self(r.account);
            for (String f : new String[]{"name", "photo", "province", "city"}) {
                a.add(f, me.get(f));
            }
            return a;
        });
        s.on("parent_area_list", false, r -> {
            JsonObject a = ApiServer.ok();
            a.add("data", areas(r.p("pid")));
            return a;
        });
        s.on("parent_member_info", true, r -> info(s, r));
        s.on("parent_member_add", true, r -> {
            if (!r.p("type").matches("[12]")) {
                return ApiServer.answer(400, "类型错误");
            }
            return relate(s, r, "type", r.p("type"));
        });
        s.on("parent_member_del", true, r -> relate(s, r, "type", "0"));
        s.on("parent_member_note", true, r -> {
            if (r.p("note").length() > 10) {
                return ApiServer.answer(400, "备注名不能超过10个字");
            }
            return relate(s, r, "note", r.p("note"));
        });
        s.on("parent_member_report", true, r -> {
            if (!r.p("reason").matches("[1-5]")) {
                return ApiServer.answer(400, "请选择举报原因");
            }
            if (member(s, r.p("targetid")) == null) {
                return ApiServer.answer(404, "用户不存在");
            }
            return Routes.add(s, "member_reports", "reportid", r, "targetid", "reason");
        });
        s.on("parent_member_posts", true, r -> {
            r.params.put("memberid", r.p("targetid"));
            return Routes.list(s, "member_posts", "postid", "data", r, "memberid");
        });
    }

    /** The signed-in user in the shape of SelfInfoParseBean.UserInfo (province and city -1 when unset). */
    static JsonObject self(JsonObject account) {
        JsonObject u = new JsonObject();
        u.add("memberid", account.get("openid"));
        for (String f : new String[]{"mobile", "name", "photo", "imid"}) {
            u.addProperty(f, account.has(f) ? account.get(f).getAsString() : "");
        }
        for (String f : new String[]{"province", "city"}) {
            u.addProperty(f, account.has(f) && !account.get(f).getAsString().isEmpty() ? account.get(f).getAsInt() : -1);
        }
        return u;
    }

    /** Another member (or the signed-in user's own account) by member id. */
    static JsonObject member(ApiServer s, String id) {
        JsonObject m = s.find("members", "memberid", id);
        if (m == null && s.find("accounts", "openid", id) != null) {
            m = self(s.find("accounts", "openid", id));
        }
        return m;
    }

    /** The viewer's relation row with the target, made on first use. */
    static JsonObject relation(ApiServer s, ApiServer.Request r) {
        String me = r.account.get("openid").getAsString();
        for (JsonElement e : s.table("member_relations")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("openid").getAsString().equals(me) && row.get("targetid").getAsString().equals(r.p("targetid"))) {
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("openid", me);
        row.addProperty("targetid", r.p("targetid"));
        row.addProperty("type", "0");
        row.addProperty("note", "");
        s.table("member_relations").add(row);
        return row;
    }

    static JsonObject relate(ApiServer s, ApiServer.Request r, String field, String value) {
        if (member(s, r.p("targetid")) == null) {
            return ApiServer.answer(404, "用户不存在");
        }
        return Routes.set(relation(s, r), field, value);
    }

    /** MemberInfoParseBean: the member, the viewer's relation with them and their post count. */
    static JsonObject info(ApiServer s, ApiServer.Request r) {
        JsonObject m = member(s, r.p("targetid"));
        if (m == null) {
            return ApiServer.answer(404, "用户不存在");
        }
        JsonObject data = m.deepCopy();
        JsonObject rel = relation(s, r);
        data.add("type", rel.get("type"));
        data.add("note", rel.get("note"));
        int posts = 0;
        for (JsonElement e : s.table("member_posts")) {
            posts += e.getAsJsonObject().get("memberid").getAsString().equals(r.p("targetid")) ? 1 : 0;
        }
        data.addProperty("social_count", posts);
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    /** The provinces (pid 0) or a province's cities, as the app's address lists hold them: id is the place in the list, from 1. */
    static JsonArray areas(String pid) {
        List<String> names = new ArrayList<>();
        try {
            String xml = new String(Files.readAllBytes(new File("src/main/res/values/address.xml").toPath()), StandardCharsets.UTF_8);
            Matcher list = Pattern.compile("<string-array name=\"address_" + ("0".equals(pid) || pid.isEmpty() ? "provinces" : "cities")
                    + "\">(.*?)</string-array>", Pattern.DOTALL).matcher(xml);
            Matcher item = Pattern.compile("<item>([^<]*)</item>").matcher(list.find() ? list.group(1) : "");
            while (item.find()) {
                names.add(item.group(1));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (!"0".equals(pid) && !pid.isEmpty()) {
            int p = Integer.parseInt(pid);
            names = p <= names.size() ? java.util.Arrays.asList(names.get(p - 1).split(",")) : new ArrayList<>();
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject area = new JsonObject();
            area.addProperty("id", String.valueOf(i + 1));
            area.addProperty("name", names.get(i));
            out.add(area);
        }
        return out;
    }
}
