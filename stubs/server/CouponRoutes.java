/*
 * Stand-in for the app's API server: the coupon endpoints (coupon packages, the parent's coupons,
 * course exchange codes) over the tables of stubs/server/data-coupon.json. A coupon endpoint
 * answers errcode 10 when nobody is signed in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

final class CouponRoutes {
    private CouponRoutes() {
    }

    static void register(final ApiServer s) {
        s.on("api_parent_coupon_getExternalCoupons", false, r -> listed(Routes.page(s, "coupon_packages", "packageId", r), s, r));
        s.on("api_parent_coupon_listUserReceivedCoupons", false, r -> listed(posted(s, r.p("post_id")), s, r));
        s.on("api_parent_coupon_receiveCoupon", false, signed(r -> receive(s, r)));
        s.on("api_parent_coupon_getCouponPackage", false, r -> detail(s, r, s.find("coupon_packages", "packageId", r.p("package_id")), "package"));
        s.on("api_parent_coupon_getUserCouponDetail", false, signed(r -> {
            JsonObject coupon = mine(s, r, "couponId", r.p("coupon_id"));
            return detail(s, r, coupon, "coupon");
        }));
        s.on("api_parent_coupon_getUnexpiredUserCoupons", false, signed(r -> myCoupons(s, r, false)));
        s.on("api_parent_coupon_getExpiredUserCoupons", false, signed(r -> myCoupons(s, r, true)));
        s.on("api_cdkey_member_list", false, signed(r -> courses(s, r)));
        s.on("api_cdkey_exchange", false, signed(r -> exchange(s, r)));
    }

    private static Function<ApiServer.Request, JsonObject> signed(Function<ApiServer.Request, JsonObject> op) {
        return r -> r.account == null ? ApiServer.answer(10, "请先登录") : op.apply(r);
    }

    private static String me(ApiServer.Request r) {
        return r.account == null ? "" : r.account.get("openid").getAsString();
    }

    /** The user coupons whose field equals the value (and, unless openid is null, held by openid). */
    private static List<JsonObject> coupons(ApiServer s, String field, String value, String openid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("user_coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get(field).getAsString().equals(value) && (openid == null || c.get("openid").getAsString().equals(openid))) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject mine(ApiServer s, ApiServer.Request r, String field, String value) {
        List<JsonObject> found = coupons(s, field, value, me(r));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonArray posted(ApiServer s, String postId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("coupon_packages")) {
            if (e.getAsJsonObject().has("post_id") && e.getAsJsonObject().get("post_id").getAsString().equals(postId)) {
                out.add(e);
            }
        }
        return out;
    }

    /** A package as the user sees it: how many they took (and which), whether they may take more, how many parents took it. */
    private static JsonObject forUser(ApiServer s, ApiServer.Request r, JsonObject pkg) {
        JsonObject p = pkg.deepCopy();
        p.remove("codePrefix");
        String id = pkg.get("packageId").getAsString();
        JsonArray ids = new JsonArray();
        for (JsonObject c : coupons(s, "packageId", id, me(r))) {
            ids.add(c.get("couponId"));
        }
        java.util.Set<String> users = new java.util.HashSet<>();
        for (JsonObject c : coupons(s, "packageId", id, null)) {
            users.add(c.get("openid").getAsString());
        }
        p.addProperty("userReceivedNum", ids.size());
        p.add("receivedCouponIds", ids);
        p.addProperty("alreadyReceived", ids.size() >= pkg.get("perUser").getAsInt());
        p.addProperty("receivedUniqueUsers", users.size());
        return p;
    }

    private static JsonObject listed(JsonArray packages, ApiServer s, ApiServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : packages) {
            out.add(forUser(s, r, e.getAsJsonObject()));
        }
        JsonObject a = ApiServer.ok();
        a.add("data", out);
        return a;
    }

    private static JsonObject receive(ApiServer s, ApiServer.Request r) {
        JsonObject pkg = s.find("coupon_packages", "packageId", r.p("package_id"));
        if (pkg == null) {
            return ApiServer.answer(404, "优惠券不存在");
        }
        JsonObject data = new JsonObject();
        data.add("packageId", pkg.get("packageId"));
        int taken = coupons(s, "packageId", r.p("package_id"), me(r)).size();
        int perUser = pkg.get("perUser").getAsInt();
        int left = pkg.get("total").getAsInt() - pkg.get("totalReceivedNum").getAsInt();
        JsonObject a;
        if (pkg.has("expired") && pkg.get("expired").getAsBoolean()) {
            a = ApiServer.answer(120002, "活动已结束");
        } else if (taken >= perUser) {
            a = ApiServer.answer(120003, "您已领取过该优惠券");
        } else if (left <= 0) {
            a = ApiServer.answer(120000, "优惠券已领完");
        } else {
            JsonObject c = new JsonObject();
            long id = Routes.nextId(s.table("user_coupons"), "couponId");
            c.addProperty("couponId", id);
            c.add("packageId", pkg.get("packageId"));
            c.addProperty("openid", me(r));
            if (pkg.has("couponCode")) {
                c.add("couponCode", pkg.get("couponCode"));
                c.add("couponPassword", pkg.get("couponPassword"));
            } else if (pkg.has("codePrefix")) {
                c.addProperty("couponCode", pkg.get("codePrefix").getAsString() + id);
            }
            c.add("effectiveEndTime", pkg.get("effectiveEndTime"));
            c.add("avatar", r.account.get("avatar"));
            s.table("user_coupons").add(c);
            pkg.addProperty("totalReceivedNum", pkg.get("totalReceivedNum").getAsInt() + 1);
            data.addProperty("couponId", id);
            data.addProperty("canGetMore", taken + 1 < perUser && left > 1);
            a = ApiServer.ok();
        }
        a.add("data", data);
        return a;
    }

    /** A package (or one of the user's coupons, with its own code and end) and the avatars of the parents who took it. */
    private static JsonObject detail(ApiServer s, ApiServer.Request r, JsonObject row, String field) {
        JsonObject pkg = row == null ? null : s.find("coupon_packages", "packageId", row.get("packageId").getAsString());
        if (pkg == null) {
            return ApiServer.answer(404, "优惠券不存在");
        }
        JsonObject shown = forUser(s, r, pkg);
        if (row != pkg) {
            for (String f : new String[]{"couponCode", "couponPassword", "effectiveEndTime"}) {
                shown.remove(f);
                if (row.has(f)) {
                    shown.add(f, row.get(f));
                }
            }
        }
        JsonArray avatars = new JsonArray();
        for (JsonObject c : coupons(s, "packageId", pkg.get("packageId").getAsString(), null)) {
            if (c.has("avatar") && !c.get("avatar").isJsonNull() && !avatars.contains(c.get("avatar"))) {
                avatars.add(c.get("avatar"));
            }
        }
        JsonObject data = new JsonObject();
        data.add(field, shown);
        data.add("avatars", avatars);
        JsonObject a = ApiServer.ok();
        a.add("data", data);
        return a;
    }

    /** The user's coupons ended (latest first) or not yet ended (soonest first), with their package's names. */
    private static JsonObject myCoupons(ApiServer s, ApiServer.Request r, boolean ended) {
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : coupons(s, "openid", me(r), null)) {
            if ((c.get("effectiveEndTime").getAsLong() <= now) == ended) {
                JsonObject pkg = s.find("coupon_packages", "packageId", c.get("packageId").getAsString());
                JsonObject row = new JsonObject();
                row.add("couponId", c.get("couponId"));
                row.add("packageId", c.get("packageId"));
                for (String f : new String[]{"couponName", "couponProviderIcon", "couponProviderName", "remark"}) {
                    row.add(f, pkg.get(f));
                }
                row.add("effectiveEndTime", c.get("effectiveEndTime"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("effectiveEndTime").getAsLong() * (ended ? -1 : 1)));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        JsonObject a = ApiServer.ok();
        a.add("data", out);
        return a;
    }

    /** The course coupons the user exchanged, latest first, 15 a page (pageNo from 1); effectState 2 once ended. */
    private static JsonObject courses(ApiServer s, ApiServer.Request r) {
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("cdkeys")) {
            JsonObject k = e.getAsJsonObject();
            if (k.has("openid") && k.get("openid").getAsString().equals(me(r))) {
                JsonObject row = k.deepCopy();
                row.remove("cdkey");
                row.addProperty("effectState", k.get("endTime").getAsLong() <= now ? 2 : 1);
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject c) -> -c.get("exchangeTime").getAsLong()));
        int from = (int) (Routes.number(r, 1, "pageNo") - 1) * 15;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + 15); i++) {
            out.add(rows.get(i));
        }
        JsonObject a = ApiServer.ok();
        a.add("data", out);
        return a;
    }

    private static JsonObject exchange(ApiServer s, ApiServer.Request r) {
        JsonObject k = s.find("cdkeys", "cdkey", r.p("cdkey"));
        if (k == null) {
            return ApiServer.answer(3201, "兑换码不存在");
        }
        if (k.has("openid")) {
            return ApiServer.answer(3202, "兑换码已被使用");
        }
        long now = System.currentTimeMillis();
        k.addProperty("openid", me(r));
        k.addProperty("exchangeTime", now);
        k.addProperty("endTime", now + k.get("days").getAsLong() * 24 * 3600 * 1000);
        return ApiServer.ok();
    }
}
