/*
 * Stand-in for the app's own server: the work behind each /mstsServer/smart/<path> call (accounts
 * with tokens and SMS codes, trails with their files, photos, likes and collections, group walks
 * with their review, joins and cancellation) and the files served back by name. State is kept in
 * memory, files in a temp dir. SMS codes go to System.out, which stands for the SMS gateway.
 */
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class StepApi {
    /** The fields each reply carries, as the app reads them. */
    static final String TRAIL = "id,name,addr,area,city,province,steps,info,filepath,date,datestart,thumbup,collect,hasImg,duration,distance,createTime";
    static final String SPORT = "id,name,addr,area,city,province,info,imgurl,date,datestart,trailId,plimit,joincount,distance";
    static final String PRE = "pid,id,name,addr,area,city,province,info,imgurl,date,passstate,datestart,plimit,unpasstext,distance";
    /** The walk fields that an application sets and a passed review copies onto the walk. */
    static final String[] WALK = "name,addr,area,city,province,info,imgurl,datestart,distance,trailId,plimit".split(",");
    static final List<String> SMS_TYPES = List.of("reg", "password", "changephone", "unregister");
    /** The calls made by a logged-in user. */
    static final Set<String> USER_OPS = Set.of(("changePassword,changephone,unregister,changeName,changeIcon,checkTrail,addSportTrail,"
            + "reqTrailShareList,delectTrail,sportApply,sportPreEdit,deleteSportPre,reqUserSportPreList,reqSportApplyList,"
            + "reqSportJoinList,deleteSportStep,joinSport,unJoinSport,cancelSport,reqListPeople").split(","));
    static final int PAGE = 10;

    final Path dir;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>(), trails = new LinkedHashMap<>(),
            sports = new LinkedHashMap<>(), pres = new LinkedHashMap<>();
    /** phone/type -> code/expiry. */
    final Map<String, String> sms = new HashMap<>();
    /** Likes, collections and joins, as "kind/id/userid". */
    final Set<String> marks = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    int seq;
    long clock;

    StepApi(Path dir) {
        this.dir = dir;
        // The account behind the app's test number 13000000000, password 123456.
        newUser("13000000000", md5("123456")).put("name", "测试用户");
    }

    synchronized Object call(String op, Map<String, String> p, List<Object[]> files) {
        JSONObject u = users.get((int) num(p.get("userid")));
        String token = p.get("token");
        if (token != null && (u == null || !token.equals(u.getString("token")))) {
            return err("tokenErr");
        }
        if (u == null && (p.containsKey("userid") || USER_OPS.contains(op))) {
            return err("noUser");
        }
        return switch (op) {
            case "getSmsCode" -> sendSms(p.get("phone"), String.valueOf(p.get("type")));
            case "register" -> register(p);
            case "resetPassword" -> resetPassword(p);
            case "login" -> login(p);
            // No WeChat call is made: the openid is a hash of the code alone, so each fresh login
            // code gives a new openid and, through wxlogin, a new account, whereas WeChat gives
            // one user the same openid each time.
            case "getAppOpenID" -> p.get("code") == null || p.get("code").isEmpty() ? new JSONObject()
                    : JSONObject.of("openid", "o" + md5(p.get("code")).substring(0, 27));
            case "wxlogin" -> wxLogin(p.get("openid"));
            case "changePassword" -> changePassword(u, p);
            case "changephone" -> changePhone(u, p);
            case "unregister" -> unregister(u, p);
            case "changeName" -> changeName(u, p.get("name"));
            case "changeIcon" -> changeIcon(u, p.get("icon"));
            case "upLoadIcon" -> save(files, "icon") > 0 ? "success" : "fail";
            case "checkTrail" -> md5Taken(p.get("md5")) ? err("already") : ok();
            case "upLoadTrailAndImages" -> users.get((int) num(p.get("userID"))) == null ? err("noUser")
                    : save(files, null) > 0 ? ok() : err("noFile");
            case "upLoadSportImages" -> save(files, "imgsport") > 0 ? ok() : err("noFile");
            case "addSportTrail" -> addTrail(u, p);
            case "searchSportTrail" -> searchTrails(p);
            case "reqTrailShareList" -> trailShareList(u, num(p.get("index")));
            case "delectTrail" -> deleteTrail(u, p);
            case "reqTrail" -> ok().fluentPut("info", pick(trails.get((int) num(p.get("id"))), TRAIL + ",photo"));
            case "getTrailPhoto" -> ok().fluentPut("info", pick(trails.get((int) num(p.get("id"))), "photo"));
            case "thumbupTrail" -> mark(trails, "thumbup", p);
            case "collectTrail" -> mark(trails, "collect", p);
            case "sportApply" -> sportApply(u, p);
            case "judgeSport" -> judgeSport(p);
            case "sportPreEdit" -> sportPreEdit(u, p);
            case "deleteSportPre" -> removeOwned(pres, u, (int) num(p.get("pid")));
            case "reqUserSportPreList" -> page(pres, s -> s.getIntValue("userid") == u.getIntValue("id"), p, PRE);
            case "reqSportList" -> page(sports, s -> s.getIntValue("state") == 0 && sameCity(s.getString("city"), p.get("city")), p, SPORT);
            case "reqSportApplyList" -> page(sports, s -> s.getIntValue("userid") == u.getIntValue("id"), p, SPORT + ",state");
            case "reqSportJoinList" -> page(sports, s -> marks.contains("join/" + s.get("id") + "/" + u.get("id")), p, SPORT + ",state");
            case "deleteSportStep" -> removeOwned(sports, u, (int) num(p.get("id")));
            case "reqSport" -> ok().fluentPut("info", pick(sports.get((int) num(p.get("id"))), SPORT));
            case "joinSport" -> joinSport(u, sports.get((int) num(p.get("id"))));
            case "unJoinSport" -> unJoinSport(u, sports.get((int) num(p.get("id"))));
            case "cancelSport" -> cancelSport(u, sports.get((int) num(p.get("id"))));
            case "reqListPeople" -> listPeople(u, sports.get((int) num(p.get("id"))));
            default -> null;
        };
    }

    // ---- accounts ----

    JSONObject newUser(String phone, String pwd) {
        JSONObject u = JSONObject.of("id", ++seq, "phone", phone, "pwd", pwd == null ? null : pwd.toUpperCase());
        users.put(seq, u);
        return u;
    }

    JSONObject byPhone(String phone) {
        return users.values().stream().filter(u -> phone != null && phone.equals(u.getString("phone"))).findFirst().orElse(null);
    }

    JSONObject sendSms(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return err("phoneErr");
        }
        if (!SMS_TYPES.contains(type)) {
            return err("typeErr");
        }
        // A code for a new account or a new phone needs a free number; the others need an account.
        boolean known = byPhone(phone) != null;
        if (known == (type.equals("reg") || type.equals("changephone"))) {
            return err(known ? "exist" : "noUser");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone + "/" + type, code + "/" + (System.currentTimeMillis() + 300000));
        System.out.println("[SMS gateway] to " + phone + " (" + type + "): 您的验证码是" + code + "，5分钟内有效。");
        return ok();
    }

    synchronized String smsCode(String phone, String type) {
        String v = sms.get(phone + "/" + type);
        return v == null ? null : v.substring(0, v.indexOf('/'));
    }

    /** Checks and uses up the code sent to this phone for this type. */
    boolean useCode(String phone, String type, String code) {
        String v = sms.get(phone + "/" + type);
        if (v == null || code == null || !v.startsWith(code + "/") || Long.parseLong(v.substring(v.indexOf('/') + 1)) < System.currentTimeMillis()) {
            return false;
        }
        sms.remove(phone + "/" + type);
        return true;
    }

    JSONObject register(Map<String, String> p) {
        String phone = p.get("phone"), pwd = p.get("password");
        if (byPhone(phone) != null) {
            return err("exist");
        }
        if (pwd == null || pwd.isEmpty()) {
            return err("paramErr");
        }
        if (!useCode(phone, "reg", p.get("smscode"))) {
            return err("codeErr");
        }
        newUser(phone, pwd).put("name", p.get("name"));
        return ok();
    }

    JSONObject resetPassword(Map<String, String> p) {
        JSONObject u = byPhone(p.get("phone"));
        String pwd = p.get("password");
        if (u == null) {
            return err("noUser");
        }
        if (pwd == null || pwd.isEmpty()) {
            return err("paramErr");
        }
        if (!useCode(p.get("phone"), "password", p.get("smscode"))) {
            return err("codeErr");
        }
        u.put("pwd", pwd.toUpperCase());
        return ok();
    }

    JSONObject login(Map<String, String> p) {
        JSONObject u = byPhone(p.get("user"));
        if (u == null || u.getString("pwd") == null || !u.getString("pwd").equalsIgnoreCase(p.get("pwd"))) {
            return JSONObject.of("result", u == null ? 1 : 2);
        }
        return JSONObject.of("result", 0, "id", u.get("id"), "token", newToken(u), "name", u.get("name"), "icon", u.get("icon"));
    }

    JSONObject wxLogin(String openid) {
        if (openid == null || openid.isEmpty()) {
            return JSONObject.of("result", 1);
        }
        JSONObject u = users.values().stream().filter(x -> openid.equals(x.getString("openid"))).findFirst().orElse(null);
        if (u == null) {
            u = newUser(null, null);
            u.put("openid", openid);
        }
        return JSONObject.of("result", 0, "id", u.get("id"), "token", newToken(u), "name", u.get("name"), "phone", u.get("phone"), "icon", u.get("icon"));
    }

    String newToken(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.put("token", token);
        return token;
    }

    JSONObject changePassword(JSONObject u, Map<String, String> p) {
        String old = u.getString("pwd"), pwd = p.get("password");
        if (old != null && !old.equalsIgnoreCase(p.get("oldPassword"))) {
            return err("pwdErr");
        }
        if (pwd == null || pwd.isEmpty()) {
            return err("paramErr");
        }
        u.put("pwd", pwd.toUpperCase());
        return ok();
    }

    JSONObject changePhone(JSONObject u, Map<String, String> p) {
        String phone = p.get("phone");
        if (byPhone(phone) != null) {
            return err("exist");
        }
        if (!useCode(phone, "changephone", p.get("smscode"))) {
            return err("codeErr");
        }
        u.put("phone", phone);
        return ok();
    }

    JSONObject unregister(JSONObject u, Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.equals(u.getString("phone"))) {
            return err("phoneErr");
        }
        if (!useCode(phone, "unregister", p.get("smscode"))) {
            return err("codeErr");
        }
        users.remove(u.getIntValue("id"));
        for (JSONObject s : sports.values()) {
            if (marks.remove("join/" + s.get("id") + "/" + u.get("id"))) {
                s.put("joincount", s.getIntValue("joincount") - 1);
            }
        }
        return ok();
    }

    JSONObject changeName(JSONObject u, String name) {
        if (name == null || name.isBlank() || name.length() > 20) {
            return err("paramErr");
        }
        u.put("name", name);
        return ok();
    }

    JSONObject changeIcon(JSONObject u, String icon) {
        if (file("icon/" + icon) == null) {
            return err("noFile");
        }
        u.put("icon", icon);
        return ok();
    }

    // ---- files ----

    /** Saves the uploaded files (a .fit track into trail, other files into imgtrail unless kind says). */
    int save(List<Object[]> files, String kind) {
        int saved = 0;
        for (Object[] f : files) {
            String name = ((String) f[1]).replaceAll(".*[/\\\\]", "");
            if (name.isEmpty() || name.startsWith(".")) {
                continue;
            }
            try {
                Files.write(dir.resolve(kind != null ? kind : name.endsWith(".fit") ? "trail" : "imgtrail").resolve(name), (byte[]) f[2]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            saved++;
        }
        return saved;
    }

    /** The bytes of "kind/name", or null. */
    byte[] file(String path) {
        int i = path.indexOf('/');
        String name = path.substring(i + 1);
        if (i < 0 || !StepServer.KINDS.contains(path.substring(0, i)) || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
            return null;
        }
        try {
            return Files.readAllBytes(dir.resolve(path));
        } catch (IOException e) {
            return null;
        }
    }

    // ---- trails ----

    boolean md5Taken(String md5) {
        return md5 != null && trails.values().stream().anyMatch(t -> md5.equals(t.getString("md5")));
    }

    JSONObject addTrail(JSONObject u, Map<String, String> p) {
        if (md5Taken(p.get("md5"))) {
            return err("already");
        }
        if (p.get("name") == null || p.get("name").isEmpty() || !String.valueOf(p.get("datestart")).matches("\\d+")) {
            return err("paramErr");
        }
        if (file("trail/" + p.get("filepath")) == null) {
            return err("noFile");
        }
        JSONObject t = JSONObject.of("id", ++seq, "userid", u.get("id"));
        for (String k : "name,addr,area,city,province,info,filepath,datestart,photo,md5".split(",")) {
            t.put(k, p.get(k));
        }
        long now = now();
        t.put("steps", (int) num(p.get("steps")));
        t.put("distance", dbl(p.get("distance")));
        t.put("duration", (float) dbl(p.get("duration")));
        t.put("date", String.valueOf(now));
        t.put("createTime", now);
        t.put("thumbup", 0);
        t.put("collect", 0);
        t.put("hasImg", p.get("photo") == null || p.get("photo").isEmpty() ? 0 : 1);
        trails.put(seq, t);
        return ok();
    }

    /**
     * type 0: keyword in name or place; 1: the city's trails, most liked first; 2: the city's
     * trails, newest first. weight is 0 for the first page, else the createTime of the last trail
     * received.
     */
    JSONObject searchTrails(Map<String, String> p) {
        int type = (int) num(p.get("type"));
        String keyword = p.getOrDefault("keyword", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trails.values()) {
            if (type == 0 ? matches(t, keyword) : sameCity(t.getString("city"), p.get("city"))) {
                list.add(t);
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong(t -> -t.getLongValue("createTime"));
        list.sort(type == 1 ? Comparator.<JSONObject>comparingInt(t -> -t.getIntValue("thumbup")).thenComparing(newest) : newest);
        long weight = num(p.get("weight"));
        int from = 0;
        if (weight != 0) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLongValue("createTime") == weight) {
                    from = i + 1;
                }
            }
        }
        return ok().fluentPut("max", PAGE).fluentPut("info", picks(list.subList(from, Math.min(list.size(), from + PAGE)), TRAIL));
    }

    static boolean matches(JSONObject t, String keyword) {
        for (String k : "name,addr,area,city,province,info".split(",")) {
            if (t.getString(k) != null && t.getString(k).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** My uploaded trails, newest first; index is 0 for the first page, else the id of the last trail received. */
    JSONObject trailShareList(JSONObject u, long index) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trails.values()) {
            if (t.getIntValue("userid") == u.getIntValue("id") && (index <= 0 || t.getIntValue("id") < index)) {
                list.add(0, t);
            }
        }
        return ok().fluentPut("info", picks(list.subList(0, Math.min(PAGE, list.size())), TRAIL));
    }

    JSONObject deleteTrail(JSONObject u, Map<String, String> p) {
        JSONObject t = trails.get((int) num(p.get("id")));
        if (t == null || t.getIntValue("userid") != u.getIntValue("id")) {
            return err("noTrail");
        }
        trails.remove(t.getIntValue("id"));
        return ok();
    }

    /** A like or a collection of a trail: counted once per user when the userid is sent. */
    JSONObject mark(Map<Integer, JSONObject> records, String field, Map<String, String> p) {
        JSONObject t = records.get((int) num(p.get("id")));
        if (t == null) {
            return err("noTrail");
        }
        if (p.get("userid") != null && !marks.add(field + "/" + t.get("id") + "/" + p.get("userid"))) {
            return err("already");
        }
        t.put(field, t.getIntValue(field) + 1);
        return ok();
    }

    // ---- group walks ----

    static JSONObject walk(JSONObject s, Map<String, ?> from) {
        for (String k : WALK) {
            Object v = from.get(k);
            s.put(k, k.equals("trailId") || k.equals("plimit") ? (int) num(String.valueOf(v)) : v);
        }
        return s;
    }

    static boolean badWalk(Map<String, String> p) {
        return p.get("name") == null || p.get("name").isEmpty() || p.get("city") == null || num(p.get("plimit")) <= 0
                || !String.valueOf(p.get("datestart")).matches("\\d+");
    }

    /** A walk is published for review: it appears on the review list with passstate 0. */
    JSONObject sportApply(JSONObject u, Map<String, String> p) {
        if (badWalk(p)) {
            return err("paramErr");
        }
        long now = now();
        String date = String.valueOf(p.get("date")).matches("\\d+") ? p.get("date") : String.valueOf(now);
        JSONObject s = walk(JSONObject.of("pid", ++seq, "id", 0, "userid", u.get("id"), "date", date, "passstate", 0), p);
        s.put("unpasstext", "");
        s.put("ct", now);
        pres.put(seq, s);
        System.out.println("[review] walk application pid=" + seq + " waits: POST /mstsServer/smart/judgeSport pid=" + seq + "&pass=1 (or pass=0&unpasstext=...)");
        return ok();
    }

    /** The reviewer's decision: pass=1 publishes the walk (or updates it), else it is rejected with unpasstext. */
    JSONObject judgeSport(Map<String, String> p) {
        JSONObject pre = pres.get((int) num(p.get("pid")));
        if (pre == null) {
            return err("noSport");
        }
        if (!"1".equals(p.get("pass"))) {
            pre.put("passstate", 2);
            pre.put("unpasstext", p.getOrDefault("unpasstext", "未通过审核"));
            return ok();
        }
        JSONObject s = sports.get(pre.getIntValue("id"));
        if (s == null) {
            s = JSONObject.of("id", ++seq, "userid", pre.get("userid"), "date", pre.get("date"), "joincount", 0, "state", 0, "ct", now());
            sports.put(seq, s);
            pre.put("id", seq);
        }
        walk(s, pre);
        pre.put("passstate", 1);
        return ok();
    }

    /** Edits an application and sends it back for review. */
    JSONObject sportPreEdit(JSONObject u, Map<String, String> p) {
        JSONObject pre = pres.get((int) num(p.get("pid")));
        if (pre == null || pre.getIntValue("userid") != u.getIntValue("id")) {
            return err("noSport");
        }
        if (badWalk(p)) {
            return err("paramErr");
        }
        walk(pre, p);
        pre.put("passstate", 0);
        pre.put("unpasstext", "");
        return ok();
    }

    JSONObject removeOwned(Map<Integer, JSONObject> records, JSONObject u, int id) {
        JSONObject r = records.get(id);
        if (r == null || r.getIntValue("userid") != u.getIntValue("id")) {
            return err("noSport");
        }
        records.remove(id);
        marks.removeIf(m -> records == sports && m.startsWith("join/" + id + "/"));
        return ok();
    }

    /**
     * A page of records, newest first: index is 0 for the first page, else the id of the last record
     * received (the lists send the last item's id); unix is the time the first page was asked for.
     */
    JSONObject page(Map<Integer, JSONObject> records, java.util.function.Predicate<JSONObject> filter, Map<String, String> p, String fields) {
        long unix = num(p.get("unix"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records.values()) {
            if (filter.test(r) && (unix <= 0 || r.getLongValue("ct") <= unix)) {
                list.add(0, r);
            }
        }
        long index = num(p.get("index"));
        int from = index > 0 ? list.size() : 0;
        for (int i = 0; index > 0 && i < list.size(); i++) {
            if (list.get(i).getLongValue("id") == index) {
                from = i + 1;
            }
        }
        return ok().fluentPut("info", picks(list.subList(from, Math.min(list.size(), from + PAGE)), fields));
    }

    JSONObject joinSport(JSONObject u, JSONObject s) {
        if (s == null) {
            return err("noSport");
        }
        if (s.getIntValue("state") != 0) {
            return err("cancel");
        }
        if (marks.contains("join/" + s.get("id") + "/" + u.get("id"))) {
            return err("already");
        }
        if (s.getIntValue("joincount") >= s.getIntValue("plimit")) {
            return err("full");
        }
        if (num(s.getString("datestart")) < System.currentTimeMillis()) {
            return err("expired");
        }
        marks.add("join/" + s.get("id") + "/" + u.get("id"));
        s.put("joincount", s.getIntValue("joincount") + 1);
        return ok();
    }

    JSONObject unJoinSport(JSONObject u, JSONObject s) {
        if (s == null || !marks.remove("join/" + s.get("id") + "/" + u.get("id"))) {
            return err("notsport");
        }
        s.put("joincount", s.getIntValue("joincount") - 1);
        return ok();
    }

    JSONObject cancelSport(JSONObject u, JSONObject s) {
        if (s == null || s.getIntValue("userid") != u.getIntValue("id")) {
            return err("notowner");
        }
        if (s.getIntValue("state") == 1) {
            return err("already");
        }
        s.put("state", 1);
        return ok();
    }

    /** The names of those signed up, for the walk's publisher. */
    JSONObject listPeople(JSONObject u, JSONObject s) {
        if (s == null || s.getIntValue("userid") != u.getIntValue("id")) {
            return err("notowner");
        }
        JSONArray names = new JSONArray();
        for (JSONObject x : users.values()) {
            if (marks.contains("join/" + s.get("id") + "/" + x.get("id"))) {
                names.add(x.getString("name") != null ? x.getString("name") : "用户" + (x.getIntValue("id") + 1000));
            }
        }
        return ok().fluentPut("info", names);
    }

    // ---- helpers ----

    static JSONObject ok() {
        return JSONObject.of("result", "ok");
    }

    static JSONObject err(String error) {
        return JSONObject.of("result", "error", "error", error);
    }

    /** A copy of the record with only these fields ({} for no record). */
    static JSONObject pick(JSONObject r, String fields) {
        JSONObject o = new JSONObject();
        for (String k : fields.split(",")) {
            if (r != null) {
                o.put(k, r.get(k));
            }
        }
        return o;
    }

    static JSONArray picks(List<JSONObject> records, String fields) {
        JSONArray a = new JSONArray();
        records.forEach(r -> a.add(pick(r, fields)));
        return a;
    }

    static boolean sameCity(String a, String b) {
        return a != null && b != null && !a.isEmpty() && !b.isEmpty() && (a.startsWith(b) || b.startsWith(a));
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return (long) dbl(s);
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Milliseconds, strictly increasing, so that times order and page the records. */
    long now() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    static String md5(String s) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
