// Stand-in for the app's backend (the app_service API, the accounts/pass services, the SMS gateway,
// the image upload and image hosts): the data, kept in memory, and the logic of every endpoint the
// app's request classes (src/main/java/com/norrevex/mantouandroid/net/) call, which are its contract.
// The data is the seed (seed.json) as one JSON tree, changed in place.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StubStore {

    /** A reply that is not JSON (images, the APK). */
    record Raw(String type, byte[] bytes) {}

    private interface H { Object on(String[] g, JSONObject b, String raw); }

    private record Route(String method, Pattern path, H h) {}

    static final int SUPER_ADMIN = 189735;                      // MTNetConst.ID_USER_SUPER_ADMIN
    private static final String IMG_HOST = "http://cdn.image-host.example/";
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Comparator<JSONObject> NEWEST = Comparator.<JSONObject>comparingLong(o -> o.getLongValue("createDate"))
            .thenComparingInt(o -> o.getIntValue("id")).reversed();

    final JSONObject db;
    /** Every SMS the gateway was asked to send: {phone, message}. */
    final List<String[]> sms = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private long last;

    StubStore(String seed) {
        db = JSON.parseObject(seed);
        for (Object v : db.values()) {
            if (v instanceof JSONArray) {
                for (Object o : (JSONArray) v) last = Math.max(last, ((JSONObject) o).getLongValue("createDate"));
            }
        }
        accounts();
        communities();
        subjects();
        comments();
        likesAndMessages();
    }

    /** Answers one request: a JSONObject (sent as JSON), a Raw, or null when no endpoint has that path. */
    synchronized Object handle(String method, String path, String raw) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (r.method.equals(method) && m.matches()) {
                String[] g = new String[m.groupCount() + 1];
                for (int i = 0; i < g.length; i++) g[i] = m.group(i);
                return r.h.on(g, body(raw), raw);
            }
        }
        return null;
    }

    // "@" stands for /app_service/api, "#" for a number.
    private void on(String method, String path, H h) {
        routes.add(new Route(method, Pattern.compile(path.replace("@", "/app_service/api").replace("#", "(-?\\d+)")), h));
    }

    /** The JSON body; the four old-style POSTs wrap their bean in a JSON-RPC envelope, taken off here. */
    private static JSONObject body(String raw) {
        if (raw == null || !raw.trim().startsWith("{")) return new JSONObject();
        JSONObject b = JSON.parseObject(raw);
        JSONArray p = b.containsKey("jsonrpc") ? b.getJSONArray("params") : null;
        return p != null && !p.isEmpty() ? p.getJSONObject(0) : b;
    }

    // ---------------------------------------------------------------- accounts, SMS, uploads, update

    private void accounts() {
        on("POST", "/passport/user", (g, b, raw) -> {                          // MTUserLogin
            String name = b.getString("email");
            JSONObject u = first("users", o -> name != null && (name.equals(o.getString("email")) || name.equals(o.getString("mobile"))));
            if (u == null) return old(-1, "用户不存在", null);
            if (!String.valueOf(u.getString("password")).equals(b.getString("password"))) return old(-1, "用户名或密码错误", null);
            u.put("_logins", u.getIntValue("_logins") + 1);
            return old(1, null, u.getIntValue("userId"));
        });
        on("POST", "/app/user", (g, b, raw) -> {                               // MTUserRegister
            String name = b.getString("email"), pwd = b.getString("password");
            if (isEmpty(name) || isEmpty(pwd)) return old(-1, "手机号和密码不能为空", null);
            if (first("users", o -> name.equals(o.getString("email")) || name.equals(o.getString("mobile"))) != null) {
                return old(-1, "该账号已注册", null);
            }
            JSONObject u = add("users", obj("userId", nextId(), "username", name, "email", name, "password", pwd,
                    "nickname", "用户" + name.substring(Math.max(0, name.length() - 4)), "ustatus", 1, "createDate", now()));
            if (!b.getBooleanValue("isemail")) u.put("mobile", name);
            return old(1, null, String.valueOf(u.getIntValue("userId")));
        });
        on("POST", "/user/setpassword", (g, b, raw) -> {                       // MTUserRegister(true)
            String name = b.getString("email");
            JSONObject u = first("users", o -> name != null && (name.equals(o.getString("email")) || name.equals(o.getString("mobile"))));
            if (u == null) return old(-1, "用户不存在", null);
            if (isEmpty(b.getString("password"))) return old(-1, "密码不能为空", null);
            u.put("password", b.getString("password"));
            return old(1, null, String.valueOf(u.getIntValue("userId")));
        });
        on("GET", "/user/#", (g, b, raw) -> {                                  // MTUserInfoGet
            JSONObject u = user(i(g[1]));
            if (u == null) return old(-1, "用户不存在", null);
            // A profile part never given reads as empty, as the app's card expects.
            JSONObject info = copy(u);
            info.putIfAbsent("company", "");
            info.putIfAbsent("jobtitle", "");
            return old(1, null, info);
        });
        on("POST", "/user/updateUserInfo", (g, b, raw) -> {                    // MTUserInfoEdit
            JSONObject u = user(b.getIntValue("userId"));
            if (u == null) return old(-1, "用户不存在", null);
            for (String k : List.of("nickname", "avatar", "company", "jobtitle", "city", "workYears")) {
                if (b.containsKey(k)) u.put(k, b.get(k));
            }
            return old(1, null, null);
        });
        on("POST", "/user/iavatar", (g, b, raw) -> {                           // MTHeadImgUpload
            JSONObject u = user(b.getIntValue("id"));
            if (u == null) return up(-1, "用户不存在");
            String name = saveImage(b.getString("avatar"), "jpg");
            if (name == null) return up(-1, "图片数据无效");
            u.put("avatar", IMG_HOST + "uploadv2/" + name);
            return up(1, u.getString("avatar"));
        });
        on("POST", "/weixin", (g, b, raw) -> {                                 // MTWeixinUserCreate
            String union = b.getString("unionid"), open = b.getString("openid");
            if (isEmpty(union) && isEmpty(open)) return old(-1, "缺少微信用户标识", null);
            JSONObject u = first("users", o -> union != null && union.equals(o.getString("unionid"))
                    || open != null && open.equals(o.getString("_openid")));
            if (u == null) {
                u = add("users", obj("userId", nextId(), "username", "wx_" + (union != null ? union : open), "unionid", union,
                        "_openid", open, "nickname", b.getString("nickname"), "avatar", b.getString("headimgurl"),
                        "city", b.getString("city"), "ustatus", 1, "createDate", now()));
            }
            u.put("_logins", u.getIntValue("_logins") + 1);
            return old(1, null, copy(u));
        });
        on("GET", "@/my/check/first/login/#", (g, b, raw) -> {                 // MTLoginFirstGet
            JSONObject u = user(i(g[1]));
            if (u == null) return fail("用户不存在");
            boolean first = u.getIntValue("_logins") <= 1;
            // The app keeps only the status: 1 is a first login, which asks for the required profile.
            return s(first ? 1 : 0, first ? "首次登录" : "非首次登录");
        });
        on("POST", "/sms", (g, b, raw) -> {                                    // MTPhoneMessage
            JSONArray phones = b.getJSONArray("phone");
            String text = b.getString("message");
            if (phones == null || phones.isEmpty() || isEmpty(text)) return s(0, "手机号或内容为空").fluentPut("serverTime", now());
            // Unlike a real SMS gateway, which delivers the text to each phone, this stub sends
            // nothing: each phone and its text are only appended to sms and printed to standard
            // output.
            for (Object p : phones) {
                sms.add(new String[] {String.valueOf(p), text});
                System.out.println("[stub sms] to " + p + " (" + b.getString("type") + "): " + text);
            }
            return s(1, "发送成功").fluentPut("serverTime", now());
        });
        on("POST", "/cdn/uploadimage", (g, b, raw) -> {                        // MTImagesUpload: a form, not multipart
            String file = null, ext = "jpg";
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                if (k.equals("file")) file = v;
                if (k.equals("image_type") && v.matches("[A-Za-z0-9]{1,5}")) ext = v.toLowerCase();
            }
            String name = saveImage(file, ext);
            if (name == null) return up(0, "图片数据无效");
            JSONObject o = new JSONObject();
            o.put("code", 1);
            o.put("data", obj("xt_one_img_src", "uploadv2/" + name, "sl_one_img_src", "sl2/uploadv2/" + name));
            return o;
        });
        // Images: every size variant the client's URL conventions name serves the one stored file.
        on("GET", "/(?:\\w+/)*uploadv2/([\\w.-]+)", (g, b, raw) -> {
            String data = db.getJSONObject("images").getString(g[1]);
            if (data == null) return null;
            String t = g[1].endsWith(".png") ? "image/png" : g[1].endsWith(".gif") ? "image/gif" : "image/jpeg";
            return new Raw(t, Base64.getDecoder().decode(data));
        });
        on("GET", "@/android/check/update", (g, b, raw) -> {                  // MTCheckUpdate: flat, no data
            JSONObject o = s(1, db.getJSONObject("app").getString("message"));
            o.putAll(db.getJSONObject("app"));
            return o;
        });
        on("GET", "/download/[\\w.-]+\\.apk", (g, b, raw) -> {                  // MTDownloadFile
            // The body is a zip holding only META-INF/MANIFEST.MF with app.newVersion as
            // Version-Code. A real APK would also contain AndroidManifest.xml and code, so Android
            // cannot install this file.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nVersion-Code: " + db.getJSONObject("app").getIntValue("newVersion") + "\n")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Raw("application/vnd.android.package-archive", bytes.toByteArray());
        });
        on("GET", "@/index/banner/get/headline/page/#/size/#", (g, b, raw) ->  // MTHomeBannerGet
                ok(page(sorted(where("banners", o -> o.getIntValue("status") == 1 && o.getIntValue("actived") == 1)),
                        i(g[1]), i(g[2]), StubStore::copy)));
    }

    // ---------------------------------------------------------------- communities and members

    private void communities() {
        on("GET", "@/community/get/#", (g, b, raw) -> {                         // MTGetKindInfo
            JSONObject k = byId("communities", i(g[1]));
            return k == null ? fail("圈子不存在").fluentPut("data", obj("id", i(g[1]), "status", 0)) : ok(kindOut(k));
        });
        on("PUT", "@/community/modifyv2", (g, b, raw) -> {                      // MTModifyKind
            JSONObject k = byId("communities", b.getIntValue("id"));
            if (k == null) return fail("圈子不存在");
            int actor = b.getIntValue("handleUserId");
            if (actor != 0 && !isAdmin(k.getIntValue("id"), actor)) return fail("只有管理员可以修改圈子");
            if (b.containsKey("name") && (isEmpty(b.getString("name")) || b.getString("name").length() > 15)) return fail("圈子名称需为1-15个字");
            if (b.containsKey("autoAudit") && b.getIntValue("autoAudit") != 1 && b.getIntValue("autoAudit") != 2) return fail("审核方式无效");
            for (String f : List.of("name", "logo", "introduction", "autoAudit")) {
                if (b.containsKey(f)) k.put(f, b.get(f));
            }
            k.put("updateDate", now());
            return s(1, "修改成功");
        });
        on("GET", "@/community/get/discovery/page/#/size/#", (g, b, raw) -> {  // MTKindsFindGet: a list of groups
            List<JSONObject> cats = where("categories", o -> true);
            cats.sort(Comparator.comparingInt(o -> o.getIntValue("id")));
            JSONArray groups = new JSONArray();
            for (JSONObject cat : slice(cats, i(g[1]), i(g[2]))) {
                groups.add(obj("parent", copy(cat), "child", map(sorted(where("communities", k -> k.getIntValue("status") == 1
                        && k.getIntValue("parentId") == cat.getIntValue("id"))), this::kindOut)));
            }
            return ok(groups);
        });
        on("GET", "@/community/get/join/user/#/page/#/size/#", (g, b, raw) -> { // MTKindsGetMy TYPE_JOIN
            List<JSONObject> joined = new ArrayList<>();
            for (JSONObject m : sorted(where("members", m -> m.getIntValue("userId") == i(g[1]) && m.getIntValue("status") == 1))) {
                JSONObject k = byId("communities", m.getIntValue("communityId"));
                if (k != null && k.getIntValue("status") == 1) joined.add(k);
            }
            return ok(page(joined, i(g[2]), i(g[3]), this::kindOut));
        });
        on("GET", "@/community/check/join/community/#/user/#", (g, b, raw) -> { // MTGetIsJoined
            JSONObject m = member(i(g[1]), i(g[2]));
            int state = m == null ? 0 : new int[] {2, 1, 4, 3}[m.getIntValue("status")];
            return ok(state);
        });
        on("GET", "@/community/get/custom/data/template/#", (g, b, raw) ->      // MTGetModelField
                ok(map(templates(i(g[1])), StubStore::copy)));
        on("POST", "@/community/join/community", (g, b, raw) -> {               // MTJoinKind
            int cid = b.getIntValue("communityId"), uid = b.getIntValue("userId");
            JSONObject k = byId("communities", cid);
            if (k == null || k.getIntValue("status") != 1) return fail("圈子不存在");
            if (user(uid) == null) return fail("请先登录");
            JSONObject m = member(cid, uid);
            if (m != null && m.getIntValue("status") == 1) return s(1, "你已经是圈子成员");
            if (m == null) m = add("members", obj("id", nextId(), "communityId", cid, "userId", uid));
            m.put("status", 0);
            m.put("role", 0);
            m.put("createDate", now());
            if (settle(m)) return s(1, "加入成功");
            JSONArray fields = new JSONArray();
            for (JSONObject t : templates(cid)) {
                JSONObject v = fieldValue(cid, uid, t.getIntValue("id"));
                fields.add(obj("communityId", cid, "customDataId", t.getIntValue("id"), "userId", uid, "customField",
                        t.getString("customField"), "customFieldValue", v == null ? "" : v.getString("customFieldValue"),
                        "id", v == null ? 0 : v.getIntValue("id")));
            }
            JSONObject cond = obj("pay", false, "pay_total", 0, "auto_audit", k.getIntValue("autoAudit") == 1,
                    "custom_data", !fields.isEmpty(), "custom_data_fields", fields);
            return s(0, fields.isEmpty() ? "申请已提交，等待管理员审核" : "请填写加入信息").fluentPut("data", cond);
        });
        on("PUT", "@/community_user/modify/custom/field", (g, b, raw) -> {      // MTFieldModify
            int cid = b.getIntValue("communityId"), uid = b.getIntValue("userId"), tid = b.getIntValue("customDataId");
            JSONObject t = first("templates", o -> o.getIntValue("id") == tid && o.getIntValue("communityId") == cid);
            if (t == null) return fail("字段不存在");
            if (user(uid) == null) return fail("用户不存在");
            if (isEmpty(b.getString("customFieldValue"))) return fail(t.getString("customField") + "不能为空");
            JSONObject v = fieldValue(cid, uid, tid);
            if (v == null) v = add("fieldValues", obj("id", nextId(), "communityId", cid, "userId", uid, "customDataId", tid));
            v.put("customField", t.getString("customField"));
            v.put("customFieldValue", b.getString("customFieldValue"));
            JSONObject m = member(cid, uid);
            if (m == null || m.getIntValue("status") > 1) {                     // answering the fields is applying
                if (m == null) m = add("members", obj("id", nextId(), "communityId", cid, "userId", uid));
                m.fluentPut("status", 0).fluentPut("role", 0).put("createDate", now());
            }
            settle(m);
            return s(1, "提交成功");
        });
        on("GET", "@/community_user/get/community/#/page/#/size/#", (g, b, raw) -> { // MTContactsGet: members by role
            List<JSONObject> l = where("members", m -> m.getIntValue("communityId") == i(g[1]) && m.getIntValue("status") == 1);
            l.sort(Comparator.<JSONObject>comparingInt(m -> -m.getIntValue("role")).thenComparingLong(m -> m.getLongValue("createDate")));
            return ok(page(l, i(g[2]), i(g[3]), this::contactOut));
        });
        on("GET", "@/community_user/get/community/#/all/date/desc/page/#/size/#", (g, b, raw) -> // sendRequestNewest: every record
                ok(page(sorted(where("members", m -> m.getIntValue("communityId") == i(g[1]))), i(g[2]), i(g[3]), this::contactOut)));
        on("GET", "@/community_user/get/community/#/manager/page/#/size/#", (g, b, raw) -> { // MTAdminsGet
            List<JSONObject> l = where("members", m -> m.getIntValue("communityId") == i(g[1]) && m.getIntValue("status") == 1
                    && m.getIntValue("role") >= 1);
            l.sort(Comparator.comparingInt(m -> -m.getIntValue("role")));
            return ok(page(l, i(g[2]), i(g[3]), m -> {
                JSONObject u = user(m.getIntValue("userId")), a = obj("userId", m.getIntValue("userId"), "role", m.getIntValue("role"));
                if (u != null) for (String f : List.of("avatar", "nickname", "username", "level", "type")) a.put(f, u.get(f));
                return a;
            }));
        });
        on("POST", "@/community_user/search/nickname", (g, b, raw) -> {        // MTCommunityUserSearch
            int cid = b.getIntValue("communityId");
            String q = b.getString("nickname") == null ? "" : b.getString("nickname").trim().toLowerCase();
            // Members by role first (the member screen), then every other record, newest first (the audit screen).
            List<JSONObject> l = sorted(where("members", m -> {
                JSONObject u = user(m.getIntValue("userId"));
                return m.getIntValue("communityId") == cid && u != null && String.valueOf(u.getString("nickname")).toLowerCase().contains(q);
            }));
            l.sort(Comparator.comparingInt(m -> m.getIntValue("status") == 1 ? -m.getIntValue("role") : 1));
            return ok(page(l, b.getIntValue("page"), b.getIntValue("size"), this::contactOut));
        });
        on("DELETE", "@/community_user/quit/community/#/user/#", (g, b, raw) -> { // MTCommunityQuit (self or removed)
            JSONObject m = member(i(g[1]), i(g[2]));
            if (m == null || m.getIntValue("status") > 1) return fail("还没有加入该圈子");
            if (m.getIntValue("role") == 2) return fail("圈主不能退出圈子");
            m.fluentPut("status", 2).fluentPut("role", 0).put("updateDate", now());
            return s(1, "已退出圈子");
        });
        on("PUT", "@/community_user/modify/role", (g, b, raw) -> {              // MTContactRoleModify
            int cid = b.getIntValue("communityId"), role = b.getIntValue("role");
            JSONObject m = member(cid, b.getIntValue("userId"));
            if (m == null || m.getIntValue("status") != 1) return fail("该用户不是圈子成员");
            if (m.getIntValue("role") == 2) return fail("不能修改圈主的角色");
            if (role != 0 && role != 1) return fail("角色无效");
            m.put("role", role);
            notify(m.getIntValue("userId"), 1, cid, cid, role == 1 ? "你已被设为圈子「" + kindName(cid) + "」的管理员"
                    : "你已不再是圈子「" + kindName(cid) + "」的管理员");
            return s(1, "修改成功");
        });
        on("PUT", "@/community_user/modify/join/status/cause", (g, b, raw) -> { // MTContactStatusModify: the audit
            int cid = b.getIntValue("communityId"), status = b.getIntValue("status");
            if (!isAdmin(cid, b.getIntValue("auditor"))) return fail("没有审核权限");
            JSONObject m = member(cid, b.getIntValue("userId"));
            if (m == null) return fail("没有该申请");
            if (status != 1 && status != 3) return fail("审核结果无效");
            m.fluentPut("status", status).fluentPut("role", 0).fluentPut("_cause", b.getString("cause")).put("_auditor", b.getIntValue("auditor"));
            notify(m.getIntValue("userId"), 1, cid, cid, "你加入圈子「" + kindName(cid) + "」的申请" + (status == 1 ? "已通过" : "未通过"));
            return s(1, "审核成功");
        });
    }

    /** A pending record of an auto-audit community is approved once every custom join field has a value. */
    private boolean settle(JSONObject m) {
        int cid = m.getIntValue("communityId"), uid = m.getIntValue("userId");
        JSONObject k = byId("communities", cid);
        if (m.getIntValue("status") != 0 || k == null || k.getIntValue("autoAudit") != 1) return false;
        for (JSONObject t : templates(cid)) {
            JSONObject v = fieldValue(cid, uid, t.getIntValue("id"));
            if (v == null || isEmpty(v.getString("customFieldValue"))) return false;
        }
        m.put("status", 1);
        notify(uid, 1, cid, cid, "你已成功加入圈子「" + k.getString("name") + "」");
        return true;
    }

    // ---------------------------------------------------------------- subjects

    private void subjects() {
        on("POST", "@/subject/create", (g, b, raw) -> {                         // MTSubjectCreate
            int cid = b.getIntValue("communityId"), uid = b.getIntValue("userId");
            String title = b.getString("subject");
            if (byId("communities", cid) == null) return fail("圈子不存在");
            if (user(uid) == null) return fail("请先登录");
            if (isEmpty(title) || title.length() > 50) return fail("标题需为1-50个字");
            JSONObject m = member(cid, uid);
            if (uid != SUPER_ADMIN && (m == null || m.getIntValue("status") != 1)) return fail("请先加入该圈子");
            long t = now();
            JSONObject s = add("subjects", obj("id", nextId(), "communityId", cid, "userId", uid, "subject", title,
                    "coverImage", b.getString("coverImage"), "content", b.getString("content"), "open", b.getIntValue("open") == 1 ? 1 : 0,
                    "status", b.getIntValue("status") == 2 ? 2 : 1, "recommend", 0, "quality", 0, "headline", 0, "viewCount", 0,
                    "createDate", t, "updateDate", t));
            return s(1, "发布成功").fluentPut("data", obj("id", s.getIntValue("id"), "createDate", t));
        });
        on("PUT", "@/subject/modify", (g, b, raw) -> {                          // MTSubjectModify
            JSONObject s = byId("subjects", b.getIntValue("id"));
            if (s == null) return fail("文章不存在");
            String title = b.getString("subject");
            if (isEmpty(title) || title.length() > 50) return fail("标题需为1-50个字");
            if (b.containsKey("communityId") && byId("communities", b.getIntValue("communityId")) != null) s.put("communityId", b.getIntValue("communityId"));
            int status = b.getIntValue("status") == 2 ? 2 : 1;
            long t = now();
            if (s.getIntValue("status") == 2 && status == 1) s.put("createDate", t);   // a published draft is new
            s.fluentPut("subject", title).fluentPut("content", b.getString("content")).fluentPut("open", b.getIntValue("open") == 1 ? 1 : 0)
                    .fluentPut("status", status).put("updateDate", t);
            // No new upload leaves coverImage out: the cover becomes the first image still in the content.
            Matcher img = IMG_TAG.matcher(String.valueOf(b.getString("content")));
            s.put("coverImage", b.containsKey("coverImage") ? b.getString("coverImage") : img.find() ? img.group(1) : null);
            return s(1, "修改成功");
        });
        on("GET", "@/subject/get/#/#", (g, b, raw) -> {                         // MTSubjectGet (viewer in the path)
            JSONObject s = byId("subjects", i(g[1]));
            if (s == null) return fail("文章不存在或已被删除");
            if (s.getIntValue("status") == 1) s.put("viewCount", s.getIntValue("viewCount") + 1);
            return ok(subjOut(s, i(g[2])));
        });
        on("DELETE", "@/subject/delete/#", (g, b, raw) -> {                     // MTSubjectDelete
            int id = i(g[1]);
            if (byId("subjects", id) == null) return fail("文章不存在或已被删除");
            remove("subjects", o -> o.getIntValue("id") == id);
            for (JSONObject c : where("comments", c -> c.getIntValue("subjectId") == id)) deleteComment(c);
            remove("likes", l -> l.getIntValue("objectType") == 1 && l.getIntValue("objectId") == id);
            return s(1, "删除成功");
        });
        on("GET", "@/subject/get/text/#", (g, b, raw) -> {                      // MTTextTypeGet
            JSONObject s = byId("subjects", i(g[1]));
            return s == null ? fail("文章不存在或已被删除") : ok(segments(s.getString("content")));
        });
        on("PUT", "@/subject/(set|cancel)/(recommend|quality|open)/#", (g, b, raw) -> flag(g[1], g[2], i(g[3]), 0));
        on("PUT", "@/subject/(set|cancel)/(headline)/#/user/#", (g, b, raw) -> flag(g[1], g[2], i(g[3]), i(g[4])));

        Predicate<JSONObject> pub = s -> s.getIntValue("status") == 1;
        on("GET", "@/subject/get/headline/#/page/#/size/#", (g, b, raw) ->
                stamp(where("subjects", pub.and(s -> s.getIntValue("headline") == 1)), l(g[1]), i(g[3])));
        on("GET", "@/subject/get/community/#/#/page/#/size/#", (g, b, raw) ->   // members' trends: pinned first
                pinnedFirst(where("subjects", pub.and(s -> s.getIntValue("communityId") == i(g[1]))), l(g[2]), i(g[4])));
        on("GET", "@/subject/get/community/#/open/#/page/#/size/#", (g, b, raw) -> // everyone's trends: public only
                pinnedFirst(where("subjects", pub.and(s -> s.getIntValue("communityId") == i(g[1]) && s.getIntValue("open") == 0)),
                        l(g[2]), i(g[4])));
        on("GET", "@/subject/get/community/#/(quality|public/quality|private/quality)/#/page/#/size/#", (g, b, raw) ->
                stamp(where("subjects", pub.and(s -> s.getIntValue("communityId") == i(g[1]) && s.getIntValue("quality") == 1
                        && (g[2].equals("quality") || s.getIntValue("open") == (g[2].startsWith("public") ? 0 : 1)))), l(g[3]), i(g[5])));
        on("GET", "@/subject/get/user/#(/open|/quality|/private|)/page/#/size/#", (g, b, raw) ->
                ok(page(sorted(where("subjects", pub.and(s -> s.getIntValue("userId") == i(g[1]) && switch (g[2]) {
                    case "/open" -> s.getIntValue("open") == 0;
                    case "/private" -> s.getIntValue("open") == 1;
                    case "/quality" -> s.getIntValue("quality") == 1;
                    default -> true;
                }))), i(g[3]), i(g[4]), s -> subjOut(s, 0))));
        on("GET", "@/subject/get/draft/user/#/page/#/size/#", (g, b, raw) ->
                ok(page(sorted(where("subjects", s -> s.getIntValue("status") == 2 && s.getIntValue("userId") == i(g[1]))),
                        i(g[2]), i(g[3]), s -> subjOut(s, 0))));
    }

    /** MTSubjectSet: top (recommend), quality, open, and the home headline, which only the super admin sets. */
    private JSONObject flag(String op, String field, int id, int actor) {
        JSONObject s = byId("subjects", id);
        if (s == null) return fail("文章不存在或已被删除");
        if (field.equals("headline") && actor != SUPER_ADMIN) return fail("只有超级管理员可以设置头条");
        boolean set = op.equals("set");
        s.put(field, set ? 1 : 0);
        if (field.equals("headline")) s.put("recommendUser", set ? actor : 0);
        String what = switch (field) {
            case "recommend" -> "置顶";
            case "quality" -> "精华";
            case "open" -> "仅成员可见";
            default -> "头条";
        };
        if (set && !field.equals("open")) {
            notify(s.getIntValue("userId"), 2, id, s.getIntValue("communityId"), "你的文章「" + s.getString("subject") + "」被设为" + what);
        }
        return s(1, (set ? "已设为" : "已取消") + what);
    }

    /** Trends: on the first call the pinned subjects, then the newest others; later calls the unpinned older than ts. */
    private JSONObject pinnedFirst(List<JSONObject> l, long ts, int size) {
        if (ts > 0) return stamp(where(l, s -> s.getIntValue("recommend") == 0), ts, size);
        List<JSONObject> out = sorted(where(l, s -> s.getIntValue("recommend") == 1));
        out.addAll(slice(sorted(where(l, s -> s.getIntValue("recommend") == 0)), 1, size));
        return ok(wrap(map(out, s -> subjOut(s, 0)), 1, size, l.size()));
    }

    private JSONObject stamp(List<JSONObject> l, long ts, int size) {
        List<JSONObject> older = sorted(where(l, s -> ts <= 0 || s.getLongValue("createDate") < ts));
        return ok(wrap(map(slice(older, 1, size), s -> subjOut(s, 0)), 1, size, older.size()));
    }

    // ---------------------------------------------------------------- comments

    private void comments() {
        on("POST", "@/comment/create", (g, b, raw) -> {                         // MTCommentCreate, levels 1-3
            int uid = b.getIntValue("userId"), type = b.getIntValue("commentType");
            if (user(uid) == null) return fail("请先登录");
            if (isEmpty(b.getString("commentContent"))) return fail("评论内容不能为空");
            JSONObject c = obj("id", nextId(), "userId", uid, "commentContent", b.getString("commentContent"), "commentType", type,
                    "status", 1);
            if (type == 1) {
                int sid = b.getIntValue("subjectId") != 0 ? b.getIntValue("subjectId") : b.getIntValue("parentId");
                JSONObject s = byId("subjects", sid);
                if (s == null) return fail("文章不存在或已被删除");
                c.fluentPut("subjectId", sid).fluentPut("communityId", s.getIntValue("communityId")).fluentPut("parentId", sid)
                        .fluentPut("parentUserId", s.getIntValue("userId")).put("_root", c.getIntValue("id"));
            } else if (type == 2 || type == 3) {
                JSONObject p = byId("comments", b.getIntValue("parentId"));
                if (p == null) return fail("评论不存在或已被删除");
                c.fluentPut("subjectId", p.getIntValue("subjectId")).fluentPut("communityId", p.getIntValue("communityId"))
                        .fluentPut("parentId", p.getIntValue("id")).fluentPut("parentUserId", p.getIntValue("userId"))
                        .put("_root", p.getIntValue("commentType") == 1 ? p.getIntValue("id") : p.getIntValue("_root")); // the seed's roots carry no _root
            } else {
                return fail("评论类型无效");
            }
            long t = now();
            add("comments", c.fluentPut("createDate", t).fluentPut("updateDate", t));
            return s(1, "评论成功").fluentPut("data", commentOut(c, uid));
        });
        on("GET", "@/comment/get/#", (g, b, raw) -> {                           // MTCommentGet (id 0 when creating)
            JSONObject c = byId("comments", i(g[1]));
            if (i(g[1]) == 0) return s(1, "成功");
            return c == null ? fail("评论不存在或已被删除") : ok(commentOut(c, 0));
        });
        on("PUT", "@/comment/modify", (g, b, raw) -> {                          // MTCommentModify
            JSONObject c = byId("comments", b.getIntValue("id"));
            if (c == null) return fail("评论不存在或已被删除");
            if (isEmpty(b.getString("commentContent"))) return fail("评论内容不能为空");
            c.fluentPut("commentContent", b.getString("commentContent")).put("updateDate", now());
            return s(1, "修改成功");
        });
        on("DELETE", "@/comment/delete/#", (g, b, raw) -> {                     // MTCommentDelete: a root takes its thread
            JSONObject c = byId("comments", i(g[1]));
            if (c == null) return fail("评论不存在或已被删除");
            deleteComment(c);
            return s(1, "删除成功");
        });
        on("GET", "@/comment/get/text/#", (g, b, raw) -> {                      // MTCommentTextGet, MTTextTypeGet
            JSONObject c = byId("comments", i(g[1]));
            return c == null ? fail("评论不存在或已被删除") : ok(segments(c.getString("commentContent")));
        });
        on("GET", "@/comment/get/#/#/all/comment/#/page/#/size/#", (g, b, raw) -> { // topic comments: roots older than ts
            int sid = i(g[1]), viewer = i(g[2]), size = i(g[5]);
            long ts = l(g[3]);
            JSONArray rows = new JSONArray();
            for (JSONObject root : slice(sorted(where("comments", c -> c.getIntValue("subjectId") == sid && c.getIntValue("commentType") == 1
                    && (ts <= 0 || c.getLongValue("createDate") < ts))), 1, size)) {
                List<JSONObject> thread = thread(root);
                rows.add(obj("parent", commentOut(root, viewer), "child", map(slice(thread, 1, 4), c -> commentOut(c, viewer)),
                        "page", 1, "size", 4, "totalPage", (thread.size() + 3) / 4));
            }
            return ok(rows);
        });
        on("GET", "@/comment/get/comment/#/child/#/page/#/size/#", (g, b, raw) -> { // more replies: newer than ts, oldest first
            JSONObject root = byId("comments", i(g[1]));
            if (root == null) return fail("评论不存在或已被删除");
            List<JSONObject> newer = where(thread(root), c -> c.getLongValue("createDate") > l(g[2]));
            return ok(wrap(map(slice(newer, 1, i(g[4])), c -> commentOut(c, 0)), 1, i(g[4]), newer.size()));
        });
        on("GET", "@/comment/get/comment/#/child/page/#/size/#", (g, b, raw) -> { // one thread (no viewer: liked is false)
            JSONObject c = byId("comments", i(g[1]));
            if (c == null) return fail("评论不存在或已被删除");
            JSONObject root = byId("comments", c.getIntValue("_root"));
            JSONObject data = page(thread(root == null ? c : root), i(g[2]), i(g[3]), r -> commentOut(r, 0));
            return ok(data.fluentPut("parent", commentOut(c, 0)));
        });
        on("GET", "@/comment/get/at/#/comment/#/page/#/size/#", (g, b, raw) -> { // comments to me; they count as read
            int uid = i(g[1]);
            long ts = l(g[2]);
            List<JSONObject> l = sorted(where("comments", c -> c.getIntValue("parentUserId") == uid && c.getIntValue("userId") != uid
                    && (ts <= 0 || c.getLongValue("createDate") < ts)));
            JSONArray rows = new JSONArray();
            for (JSONObject c : slice(l, 1, i(g[4]))) {
                c.put("_read", true);
                JSONObject s = byId("subjects", c.getIntValue("subjectId")), p = byId("comments", c.getIntValue("parentId"));
                JSONObject row = obj("subject", s == null ? null : subjOut(s, uid));
                if (c.getIntValue("commentType") == 1 || p == null) row.fluentPut("level", 2).put("reply", commentOut(c, uid));
                else row.fluentPut("level", 3).fluentPut("reply", commentOut(p, uid)).put("comment", commentOut(c, uid));
                rows.add(row);
            }
            return ok(obj("content", rows, "page", 1, "size", i(g[4]), "totalPage", (l.size() + Math.max(1, i(g[4])) - 1) / Math.max(1, i(g[4]))));
        });
    }

    /** The replies (levels 2 and 3) under a root comment, oldest first. */
    private List<JSONObject> thread(JSONObject root) {
        List<JSONObject> l = sorted(where("comments", c -> c.getIntValue("_root") == root.getIntValue("id") && c != root));
        Collections.reverse(l);
        return l;
    }

    private void deleteComment(JSONObject c) {
        int id = c.getIntValue("id");
        boolean root = c.getIntValue("commentType") == 1;
        List<Integer> gone = where("comments", o -> o == c || root && o.getIntValue("_root") == id).stream()
                .map(o -> o.getIntValue("id")).collect(Collectors.toList());
        remove("comments", o -> gone.contains(o.getIntValue("id")));
        remove("likes", l -> l.getIntValue("objectType") == 2 && gone.contains(l.getIntValue("objectId")));
    }

    // ---------------------------------------------------------------- likes, counts, messages

    private void likesAndMessages() {
        on("POST", "@/like/create", (g, b, raw) -> {                            // MTLikeCreate
            int type = b.getIntValue("objectType"), oid = b.getIntValue("objectId"), uid = b.getIntValue("userId");
            JSONObject o = likeTarget(type, oid);
            if (o == null) return fail("内容不存在或已被删除");
            if (user(uid) == null) return fail("请先登录");
            if (like(type, oid, uid) != null) return fail("你已经赞过了");
            add("likes", obj("id", nextId(), "objectType", type, "objectId", oid, "userId", uid, "parentUserId", o.getIntValue("userId"),
                    "communityId", o.getIntValue("communityId"), "subjectId", type == 1 ? oid : o.getIntValue("subjectId"), "createDate", now()));
            return s(1, "点赞成功");
        });
        on("DELETE", "@/like/delete/#/#/#", (g, b, raw) -> {                    // MTLikeDelete
            JSONObject l = like(i(g[1]), i(g[2]), i(g[3]));
            if (l == null) return fail("还没有赞过");
            remove("likes", o -> o == l);
            return s(1, "已取消点赞");
        });
        on("GET", "@/like/check/#/#/#", (g, b, raw) ->                           // MTLikeStateGet: 1 liked, 0 not
                like(i(g[1]), i(g[2]), i(g[3])) != null ? s(1, "已赞") : fail("未赞"));
        on("GET", "@/like/get/object/#/#/page/#/size/#", (g, b, raw) ->          // MTLikesGet TYPE_LIKE_OBJECT
                ok(page(sorted(where("likes", l -> l.getIntValue("objectType") == i(g[1]) && l.getIntValue("objectId") == i(g[2]))),
                        i(g[3]), i(g[4]), this::likeOut)));
        on("GET", "@/like/get/my/#/page/#/size/#", (g, b, raw) -> {             // likes to me; they count as read
            List<JSONObject> all = sorted(likesTo(i(g[1]))), l = slice(all, i(g[2]), i(g[3]));
            l.forEach(o -> o.put("_read", true));
            return ok(wrap(map(l, this::likeOut), i(g[2]), i(g[3]), all.size()));
        });
        on("GET", "@/like/get/my/total/#", (g, b, raw) -> ok(likesTo(i(g[1])).size()));
        on("GET", "@/my/statistics/community/article/user/#", (g, b, raw) -> ok(obj( // MTCountPageMeGet
                "articleTotal", where("subjects", s -> s.getIntValue("userId") == i(g[1]) && s.getIntValue("status") == 1).size(),
                "communityTotal", where("members", m -> m.getIntValue("userId") == i(g[1]) && m.getIntValue("status") == 1).size())));
        on("GET", "@/my/statistics/comment/like/user/#", (g, b, raw) -> ok(obj( // MTMsgCountGet: unread
                "commentTotal", where("comments", c -> c.getIntValue("parentUserId") == i(g[1]) && c.getIntValue("userId") != i(g[1])
                        && !c.getBooleanValue("_read")).size(),
                "likeTotal", where(likesTo(i(g[1])), l -> !l.getBooleanValue("_read")).size())));
        on("GET", "@/my/get/community/assistant/user/#/#/total(?:/community_id/#)?", (g, b, raw) -> { // MTMsgUnitCountGet
            int uid = i(g[1]);
            List<JSONObject> admin = adminOf(uid);
            if (g[3] != null) admin = where(admin, k -> k.getIntValue("id") == i(g[3]));
            List<JSONObject> unread = new ArrayList<>();
            for (JSONObject k : admin) unread.addAll(unreadRequests(uid, k.getIntValue("id")));
            unread = sorted(unread);
            JSONObject r = unread.isEmpty() ? null : unread.get(0);
            return ok(obj("total", unread.size(), "show", !admin.isEmpty(),
                    "recentDate", r == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.getLongValue("createDate"))),
                    "recentMsg", r == null ? "" : nickname(r.getIntValue("userId")) + " 申请加入 " + kindName(r.getIntValue("communityId"))));
        });
        on("GET", "@/my/get/community/assistant/user/#/page/#/size/#", (g, b, raw) -> { // MTMsgsJoinUnitGet
            int uid = i(g[1]);
            List<JSONObject> units = new ArrayList<>();
            for (JSONObject k : adminOf(uid)) {
                List<JSONObject> pending = sorted(where("members", m -> m.getIntValue("communityId") == k.getIntValue("id") && m.getIntValue("status") == 0));
                units.add(obj("id", k.getIntValue("id"), "userId", uid, "communityId", k.getIntValue("id"), "communityName", k.getString("name"),
                        "communityLogo", k.getString("logo"), "status", 1, "msgNum", unreadRequests(uid, k.getIntValue("id")).size(),
                        "createDate", pending.isEmpty() ? k.getLongValue("createDate") : pending.get(0).getLongValue("createDate")));
            }
            return ok(page(sorted(units), i(g[2]), i(g[3]), o -> o));
        });
        on("GET", "@/my/get/assistant/#/user/#/page/#/size/#", (g, b, raw) -> { // MTNetRefreshAudit: the admin has seen them
            db.getJSONObject("auditRead").put(i(g[2]) + "_" + i(g[1]), now());
            return s(1, "成功");
        });
        on("GET", "@/my/get/assistant/user/#/0/#/limit/#", (g, b, raw) -> {     // MTMsgsSmallUGet: older than ts, ascending
            long ts = l(g[2]);
            List<JSONObject> l = slice(sorted(where("messages", m -> m.getIntValue("userId") == i(g[1])
                    && (ts <= 0 || m.getLongValue("createDate") < ts))), 1, i(g[3]));
            Collections.reverse(l);
            return ok(wrap(map(l, StubStore::copy), 1, i(g[3]), l.size()));
        });
    }

    private JSONObject likeTarget(int type, int id) {
        return type == 1 ? byId("subjects", id) : type == 2 ? byId("comments", id) : null;
    }

    private JSONObject like(int type, int oid, int uid) {
        return first("likes", l -> l.getIntValue("objectType") == type && l.getIntValue("objectId") == oid && l.getIntValue("userId") == uid);
    }

    private List<JSONObject> likesTo(int uid) {
        return where("likes", l -> l.getIntValue("parentUserId") == uid && l.getIntValue("userId") != uid);
    }

    private List<JSONObject> adminOf(int uid) {
        return where("communities", k -> {
            JSONObject m = member(k.getIntValue("id"), uid);
            return m != null && m.getIntValue("status") == 1 && m.getIntValue("role") >= 1;
        });
    }

    /** Join requests of a community that came in since the admin last opened its audit screen. */
    private List<JSONObject> unreadRequests(int uid, int cid) {
        long seen = db.getJSONObject("auditRead").getLongValue(uid + "_" + cid);
        return where("members", m -> m.getIntValue("communityId") == cid && m.getIntValue("status") == 0 && m.getLongValue("createDate") > seen);
    }

    /** A "small U" assistant message: objectType 1 opens community objectId, 2 opens subject objectId. */
    private void notify(int uid, int objectType, int objectId, int cid, String text) {
        add("messages", obj("id", nextId(), "userId", uid, "objectType", objectType, "objectId", objectId, "communityId", cid,
                "message", text, "status", 1, "cType", 0, "createDate", now()));
    }

    // ---------------------------------------------------------------- reply shapes

    private JSONObject withAuthor(JSONObject o, int uid) {
        JSONObject u = user(uid);
        if (u != null) for (String k : List.of("nickname", "avatar", "company", "jobtitle")) o.put(k, u.get(k));
        return o;
    }

    private JSONObject subjOut(JSONObject s, int viewer) {
        int id = s.getIntValue("id"), cid = s.getIntValue("communityId");
        JSONObject o = withAuthor(copy(s), s.getIntValue("userId")), m = member(cid, s.getIntValue("userId"));
        o.put("communityName", kindName(cid));
        o.put("likeCount", where("likes", l -> l.getIntValue("objectType") == 1 && l.getIntValue("objectId") == id).size());
        o.put("childCount", where("comments", c -> c.getIntValue("subjectId") == id && c.getIntValue("commentType") == 1).size());
        o.put("commentCount", where("comments", c -> c.getIntValue("subjectId") == id).size());
        o.put("liked", viewer > 0 && like(1, id, viewer) != null);
        o.put("sintro", intro(s.getString("content")));
        o.put("role", m != null && m.getIntValue("status") == 1 ? m.getIntValue("role") : 0);
        if (s.getIntValue("recommendUser") != 0) o.put("recommendNickname", nickname(s.getIntValue("recommendUser")));
        return o;
    }

    private JSONObject commentOut(JSONObject c, int viewer) {
        int id = c.getIntValue("id");
        JSONObject o = withAuthor(copy(c), c.getIntValue("userId"));
        o.put("likeCount", where("likes", l -> l.getIntValue("objectType") == 2 && l.getIntValue("objectId") == id).size());
        o.put("liked", viewer > 0 && like(2, id, viewer) != null);
        o.put("commentCount", c.getIntValue("commentType") == 1 ? thread(c).size() : 0);
        o.put("parentUser", nickname(c.getIntValue("parentUserId")));
        return o;
    }

    private JSONObject kindOut(JSONObject k) {
        int id = k.getIntValue("id");
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<JSONObject> subjects = where("subjects", s -> s.getIntValue("communityId") == id && s.getIntValue("status") == 1);
        JSONObject o = copy(k);
        o.put("memberTotal", where("members", m -> m.getIntValue("communityId") == id && m.getIntValue("status") == 1).size());
        o.put("subjectTotal", subjects.size());
        o.put("todaySubjectTotal", where(subjects, s -> s.getLongValue("createDate") >= today).size());
        return o;
    }

    private JSONObject contactOut(JSONObject m) {
        JSONObject o = copy(m), u = user(m.getIntValue("userId"));
        if (u != null) {
            for (String k : List.of("avatar", "nickname", "company", "city", "jobtitle", "username", "email", "mobile", "workYears",
                    "unionid", "level", "type", "ustatus", "isteacher", "wxid", "bindingid")) o.put(k, u.get(k));
        }
        return o;
    }

    private JSONObject likeOut(JSONObject l) {
        JSONObject o = copy(l), u = user(l.getIntValue("userId")), s = byId("subjects", l.getIntValue("subjectId"));
        if (u != null) o.fluentPut("avatar", u.getString("avatar")).put("nickname", u.getString("nickname"));
        if (s != null) o.put("subject", s.getString("subject"));
        if (l.getIntValue("objectType") == 2) {
            JSONObject c = byId("comments", l.getIntValue("objectId"));
            if (c != null) o.put("reply", c.getString("commentContent"));
        }
        return o;
    }

    /** A stored record as sent: without the password and the "_" bookkeeping keys. */
    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject();
        o.forEach((k, v) -> {
            if (!k.startsWith("_") && !k.equals("password")) c.put(k, v);
        });
        return c;
    }

    /** The editor's segments of an HTML body: text (type 0) and image URLs (type 1), in order. */
    private static JSONArray segments(String html) {
        String b = html == null ? "" : html;
        int at = b.indexOf("<body>"), end = b.lastIndexOf("</body>");
        if (at >= 0 && end > at) b = b.substring(at + 6, end);
        JSONArray out = new JSONArray();
        Matcher m = IMG_TAG.matcher(b);
        at = 0;
        while (true) {
            boolean img = m.find();
            String t = text(b.substring(at, img ? m.start() : b.length()));
            if (!t.isEmpty()) out.add(obj("type", 0, "text", t));
            if (!img) return out;
            out.add(obj("type", 1, "text", m.group(1)));
            at = m.end();
        }
    }

    private static String text(String html) {
        return html.replaceAll("(?i)(<br\\s*/?>)+|</p>\\s*<p>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    private static String intro(String html) {
        String t = html == null ? "" : text(html.replaceAll("(?i)<img[^>]*>", " ")).replaceAll("\\s+", " ");
        return t.length() > 100 ? t.substring(0, 100) : t;
    }

    // ---------------------------------------------------------------- envelopes and paging

    private static JSONObject s(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static JSONObject ok(Object data) {
        return s(1, "成功").fluentPut("data", data);
    }

    private static JSONObject fail(String message) {
        return s(0, message);
    }

    /** The old accounts envelope; error is never null when code != 1. */
    private static JSONObject old(int code, String error, Object data) {
        return obj("code", code, "error", code == 1 ? null : error, "serverTime", Instant.now().toEpochMilli(), "data", data);
    }

    /** The upload envelope: data on success, error otherwise. */
    private static JSONObject up(int code, String dataOrError) {
        return obj("code", code, code == 1 ? "data" : "error", dataOrError);
    }

    private static JSONObject page(List<JSONObject> l, int page, int size, Function<JSONObject, JSONObject> out) {
        return wrap(map(slice(l, page, size), out), Math.max(1, page), size, l.size());
    }

    private static JSONObject wrap(List<JSONObject> content, int page, int size, int total) {
        int s = Math.max(1, size);
        return obj("content", content, "page", page, "size", size, "totalPage", (total + s - 1) / s);
    }

    private static List<JSONObject> slice(List<JSONObject> l, int page, int size) {
        int s = Math.max(1, size), from = (Math.max(1, page) - 1) * s;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + s)));
    }

    private static List<JSONObject> sorted(List<JSONObject> l) {
        l.sort(NEWEST);
        return l;
    }

    private static List<JSONObject> map(List<JSONObject> l, Function<JSONObject, JSONObject> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- the store

    private List<JSONObject> where(String coll, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : db.getJSONArray(coll)) l.add((JSONObject) o);
        return where(l, p);
    }

    private static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    private JSONObject first(String coll, Predicate<JSONObject> p) {
        List<JSONObject> l = where(coll, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject byId(String coll, int id) {
        return first(coll, o -> o.getIntValue("id") == id);
    }

    private JSONObject user(int uid) {
        return first("users", o -> o.getIntValue("userId") == uid);
    }

    private String nickname(int uid) {
        JSONObject u = user(uid);
        return u == null ? null : u.getString("nickname");
    }

    private String kindName(int cid) {
        JSONObject k = byId("communities", cid);
        return k == null ? null : k.getString("name");
    }

    private JSONObject member(int cid, int uid) {
        return first("members", m -> m.getIntValue("communityId") == cid && m.getIntValue("userId") == uid);
    }

    private boolean isAdmin(int cid, int uid) {
        JSONObject m = member(cid, uid);
        return uid == SUPER_ADMIN || m != null && m.getIntValue("status") == 1 && m.getIntValue("role") >= 1;
    }

    private List<JSONObject> templates(int cid) {
        return where("templates", t -> t.getIntValue("communityId") == cid && t.getIntValue("status") == 1);
    }

    private JSONObject fieldValue(int cid, int uid, int tid) {
        return first("fieldValues", v -> v.getIntValue("communityId") == cid && v.getIntValue("userId") == uid
                && v.getIntValue("customDataId") == tid);
    }

    private JSONObject add(String coll, JSONObject o) {
        db.getJSONArray(coll).add(o);
        return o;
    }

    private void remove(String coll, Predicate<JSONObject> p) {
        db.getJSONArray(coll).removeIf(o -> p.test((JSONObject) o));
    }

    private int nextId() {
        int id = db.getIntValue("nextId");
        db.put("nextId", id + 1);
        return id;
    }

    /** Strictly increasing epoch ms, never before the seed's newest date (timestamp paging needs distinct dates). */
    private long now() {
        last = Math.max(Instant.now().toEpochMilli(), last + 1);
        return last;
    }

    /** Stores base64 image bytes (MIME or plain), answers the file name, or null when they are not an image. */
    private String saveImage(String base64, String ext) {
        if (isEmpty(base64)) return null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length == 0) return null;
            String name = nextId() + "." + ext;
            db.getJSONObject("images").put(name, Base64.getEncoder().encodeToString(bytes));
            return name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int i(String s) {
        return (int) Long.parseLong(s);
    }

    private static long l(String s) {
        return Long.parseLong(s);
    }
}
