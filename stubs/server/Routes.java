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
            account.addProperty("openid", String.valueOf(nextId(s.table("accounts"), "openid")));
            account.addProperty("mobile", r.p("mobile"));
            account.addProperty("password", r.p("password"));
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
            return set(account, "password", r.p("password"));
        });
        // the splash picture
        s.on("h3_parent_bootimg", false, r -> {
            JsonObject a = ApiServer.ok();
            JsonArray boots = s.table("bootimgs");
            a.add("bootimg", boots.size() == 0 ? null : boots.get(0));
            return a;
        });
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
        a.addProperty("cpwd", "0");
        return a;
    }

    static boolean checkCode(ApiServer s, ApiServer.Request r) {
        String code = s.smsCode(r.p("mobile"));
        return code != null && code.equals(r.p("code"));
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
}
