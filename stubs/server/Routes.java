/*
 * Stand-in for the app's API server: the route table, one line an endpoint (its string name in
 * src/main/res/values), and the operations they share over the tables of stubs/server/data.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Routes {
    private Routes() {
    }

    static void register(final ApiServer s) {
        // signing in, signing up, passwords
        s.on("parent_account_signin_v", false, r -> signIn(s, r));
        s.on("parent_member_afterLogin", true, r -> {
            JsonObject a = ApiServer.ok();
            a.add("imid", r.account.get("imid"));
            a.add("impwd", r.account.get("impwd"));
            // the member's chat ban and the keyword list
            JsonObject gag = s.find("chat_gags", "memberid", r.account.get("openid").getAsString());
            a.addProperty("gag_status", gag == null ? "0" : "1");
            a.add("gag_days", gag == null ? null : gag.get("days"));
            for (JsonElement e : s.table("chat_keywords")) {
                a.add("gag_keywords", e.getAsJsonObject().get("words"));
                a.add("gag_keyword_mode", e.getAsJsonObject().get("mode"));
            }
            return a;
        });
        s.on("parent_member_device", true, r -> set(r.account, "deviceid", r.p("deviceid")));
        s.on("parent_sms_send", false, r -> {
            s.newSmsCode(r.p("mobile"));
            return ApiServer.ok();
        });
        s.on("parent_account_signup", false, r -> {
            if (s.find("accounts", "mobile", r.p("mobile")) != null) {
                return ApiServer.answer(3023, "该手机号已注册");
            }
            if (!checkCode(s, r)) {
                return ApiServer.answer(3001, "验证码错误");
            }
            JsonObject account = new JsonObject();
            account.addProperty("openid", String.valueOf(newMemberId(s)));
            account.addProperty("mobile", r.p("mobile"));
            account.addProperty("password", r.p("password"));
            account.addProperty("cpwd", "0");
            account.addProperty("imid", "u" + r.p("mobile"));
            account.addProperty("impwd", s.newToken().substring(0, 8));
            s.table("accounts").add(account);
            return ApiServer.ok();
        });
        s.on("parent_account_password_reset", false, r -> {
            JsonObject account = s.find("accounts", "mobile", r.p("mobile"));
            if (account == null) {
                return ApiServer.answer(3022, "该手机号尚未注册");
            }
            if (!checkCode(s, r)) {
                return ApiServer.answer(3001, "验证码错误");
            }
            // a preset password is replaced: the next sign-in is no first one
            account.addProperty("cpwd", "0");
            return set(account, "password", r.p("password"));
        });
        // the splash picture
        s.on("parent_activityad_bootimg", false, r -> {
            JsonObject a = ApiServer.ok();
            JsonArray boots = s.table("bootimgs");
            a.add("bootimg", boots.size() == 0 ? null : boots.get(0));
            return a;
        });
        CouponRoutes.register(s);
        MeRoutes.register(s);
        ChatRoutes.register(s);
        MediaRoutes.register(s);
        ClassRoutes.register(s);
        CommunityRoutes.register(s);
        FamilyRoutes.register(s);
        HabitRoutes.register(s);
        HomeRoutes.register(s);
    }

    static JsonObject signIn(ApiServer s, ApiServer.Request r) {
        JsonObject account = s.find("accounts", "mobile", r.p("mobile"));
        if (account == null) {
            return ApiServer.answer(3022, "该手机号尚未注册，是否现在注册？");
        }
        if (!account.get("password").getAsString().equals(r.p("password"))) {
            return ApiServer.answer(2004, "密码错误");
        }
        account.addProperty("token", s.newToken());
        account.addProperty("deviceid", r.p("deviceid"));
        JsonObject a = ApiServer.ok();
        a.add("openid", account.get("openid"));
        a.add("accesstoken", account.get("token"));
        a.add("mobile", account.get("mobile"));
        a.add("name", account.get("name"));
        a.add("cpwd", account.get("cpwd"));
        return a;
    }

    static boolean checkCode(ApiServer s, ApiServer.Request r) {
        String code = s.smsCode(r.p("mobile"));
        return code != null && code.equals(r.p("code"));
    }

    /** An id that no member, account or author in the data has (the highest numeric one plus one). */
    static long newMemberId(ApiServer s) {
        long max = 0;
        for (java.util.Map.Entry<String, JsonElement> table : s.data.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                for (String field : new String[]{"openid", "memberid"}) {
                    JsonElement id = row.getAsJsonObject().get(field);
                    if (id != null && id.isJsonPrimitive() && id.getAsString().matches("\\d+")) {
                        max = Math.max(max, id.getAsLong());
                    }
                }
            }
        }
        return max + 1;
    }

    static JsonObject set(JsonObject row, String field, String value) {
        row.addProperty(field, value);
        return ApiServer.ok();
    }

    static long nextId(JsonArray table, String field) {
        long max = 0;
        for (JsonElement row : table) {
            JsonElement id = row.getAsJsonObject().get(field);
            if (id != null) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    // The operations the endpoints share. A table row's id field is named by the route; a request
    // names a row by the parameter of the same name unless the route says otherwise.

    /**
     * The rows of a table whose fields equal the request's parameters of the given names (an empty
     * parameter does not filter), newest first, one page: page or pageNo counts from 1, with
     * pagesize or pageSize rows (20 if not given); lastid, or lasttime, gives the rows after that one.
     */
    static JsonArray page(ApiServer s, String table, String idField, ApiServer.Request r, String... filters) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (String f : filters) {
                String want = r.p(f);
                match &= want.isEmpty() || (row.has(f) && row.get(f).getAsString().equals(want));
            }
            if (match) {
                rows.add(row);
            }
        }
        java.util.Collections.reverse(rows);
        int size = (int) number(r, 20, "pagesize", "pageSize", "pagenum");
        int from = (int) Math.max(0, number(r, 1, "page", "pageNo", "pageIndex") - 1) * size;
        String last = !r.p("lastid").isEmpty() ? r.p("lastid") : r.p("lasttime");
        if (!last.isEmpty() && !last.equals("0")) {
            String field = r.p("lastid").isEmpty() ? "createtime" : idField;
            from = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).has(field) && rows.get(i).get(field).getAsString().equals(last)) {
                    from = i + 1;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    static long number(ApiServer.Request r, long otherwise, String... names) {
        for (String n : names) {
            if (!r.p(n).isEmpty()) {
                return Long.parseLong(r.p(n));
            }
        }
        return otherwise;
    }

    /** An answer holding a page of rows in the given field. */
    static JsonObject list(ApiServer s, String table, String idField, String field, ApiServer.Request r, String... filters) {
        JsonObject a = ApiServer.ok();
        a.add(field, page(s, table, idField, r, filters));
        return a;
    }

    /** An answer holding the row named by the request in the given field, or errcode 404. */
    static JsonObject get(ApiServer s, String table, String idField, String field, ApiServer.Request r) {
        JsonObject row = s.find(table, idField, r.p(idField));
        if (row == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        JsonObject a = ApiServer.ok();
        a.add(field, row);
        return a;
    }

    /** Adds a row from the request's parameters of the given names, with a new id, the time and the author. */
    static JsonObject add(ApiServer s, String table, String idField, ApiServer.Request r, String... fields) {
        JsonObject row = new JsonObject();
        long id = nextId(s.table(table), idField);
        row.addProperty(idField, String.valueOf(id));
        for (String f : fields) {
            row.addProperty(f, r.p(f));
        }
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        if (r.account != null) {
            row.add("memberid", r.account.get("openid"));
            row.add("nick", r.account.get("name"));
        }
        s.table(table).add(row);
        JsonObject a = ApiServer.ok();
        a.addProperty(idField, String.valueOf(id));
        return a;
    }

    /** Sets the named fields of the row the request names from its parameters. */
    static JsonObject update(ApiServer s, String table, String idField, ApiServer.Request r, String... fields) {
        JsonObject row = s.find(table, idField, r.p(idField));
        if (row == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        for (String f : fields) {
            if (r.params.containsKey(f)) {
                row.addProperty(f, r.p(f));
            }
        }
        return ApiServer.ok();
    }

    static JsonObject delete(ApiServer s, String table, String idField, ApiServer.Request r) {
        JsonObject row = s.find(table, idField, r.p(idField));
        if (row == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        s.table(table).remove(row);
        return ApiServer.ok();
    }

    /** Likes or unlikes the row the request names: its "likes" list of member ids and its "likecount". */
    static JsonObject like(ApiServer s, String table, String idField, ApiServer.Request r, boolean like) {
        JsonObject row = s.find(table, idField, r.p(idField));
        if (row == null) {
            return ApiServer.answer(404, "不存在或已删除");
        }
        if (!row.has("likes")) {
            row.add("likes", new JsonArray());
        }
        JsonArray likes = row.getAsJsonArray("likes");
        JsonElement me = r.account.get("openid");
        if (like && !likes.contains(me)) {
            likes.add(me);
        } else if (!like) {
            likes.remove(me);
        }
        row.addProperty("likecount", likes.size());
        JsonObject a = ApiServer.ok();
        a.addProperty("likecount", likes.size());
        return a;
    }
}
