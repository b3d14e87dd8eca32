package com.zensatix.net.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zensatix.net.net.HttpClientHelp;
import com.zensatix.net.util.AESUtils;
import com.zensatix.net.util.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身服务器，只在测试和 Robolectric 下的启动中运行，监听本机回环地址上的空闲端口。
 * 帐号(authentication.fcgi、account.php)、验证码(codeverify.php)、广告和微信二维码(getqrcode.php)
 * 是登录、广告等外部服务的简单替身：帐号按注册保存，任何验证码都通过，广告是给它的那一条。
 * 数据服务器(hodo.fcgi、action.php)是可用的小型替代：保存每个用户的资料、目标、每分钟详情和每天统计，
 * 由统计算出日、周、月排名，保存点赞，按昵称找人，提供上传的头像和给它的文件，按给它的版本答复升级查询。
 * 参数用 AESUtils 的同样密钥解密。start() 启动并设置 HttpClientHelp.SERVER_PROPERTY，stop() 停止并清除。
 */
public class StandInServer implements HttpHandler {

    private static final String VERSION_FILES = "/PIO/update/files/";

    private final HttpServer server;
    /**
     * Nothing is written to disk: each start() begins with no users, files, versions, likes or ad,
     * and all of it is gone after stop().
     */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> versions = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private JSONObject ad;
    private int uploads;

    private static class User {
        String userid;
        String password; // MD5，三方登录的帐号为 null
        String username = "";
        int gender;
        String setting;
        String goal;
        String avatar;
        final Map<String, JSONObject> statistics = new TreeMap<>();
        final Map<String, int[]> details = new TreeMap<>();
    }

    private StandInServer() throws IOException {
        // Bound to the loopback address, so only clients on this machine can reach it, such as the
        // app running under Robolectric; the servers it replaces are remote.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
    }

    /** 在空闲端口启动，并让 HttpClientHelp 把所有服务器地址指向它 */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        System.setProperty(HttpClientHelp.SERVER_PROPERTY, "http://127.0.0.1:" + standIn.server.getAddress().getPort());
        return standIn;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(HttpClientHelp.SERVER_PROPERTY);
    }

    /** 给它一个版本: options 1 为 app，3 为手环固件；文件在 /php 下的 url */
    public synchronized void putVersion(String options, String version, String fileName, byte[] file, String note)
            throws JSONException {
        files.put("/php" + VERSION_FILES + fileName, file);
        versions.put(options, new JSONObject().put("version", version).put("url", VERSION_FILES + fileName)
                .put("note", note));
    }

    /** 给它一条广告: 起止日期 yyyy-MM-dd、点击地址(不带 scheme)和图片 */
    public synchronized void putAd(String start, String end, String url, byte[] image) throws JSONException {
        files.put("/ad/push.png", image);
        ad = new JSONObject().put("start", start).put("end", end).put("url", url).put("imageresolution", "/ad/push.png");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getQuery();
                answer = path.endsWith("/getqrcode.php") && query != null && query.startsWith("mac=")
                        ? ("https://weixin.vendor.example/qr/" + query.substring(4)).getBytes(StandardCharsets.UTF_8)
                        : files.get(path);
            } else {
                Map<String, byte[]> form = readForm(exchange);
                String svc = text(form, "nsp_svc");
                String reply = null;
                if (path.endsWith("/authentication.fcgi")) {
                    reply = auth(new JSONObject(decrypt(text(form, "nsp_params"), AESUtils.TOKEN_KEY, AESUtils.TOKEN_IV)));
                } else if (path.endsWith("/account.php")) {
                    reply = account(new JSONObject(decrypt(text(form, "nsp_params"), AESUtils.TOKEN_KEY, AESUtils.TOKEN_IV)));
                } else if (path.endsWith("/codeverify.php")) {
                    reply = envelope("10000", new JSONObject().put("status", 200).toString());
                } else if (path.endsWith("/action.php")) {
                    reply = version(new JSONObject(text(form, "nsp_params")));
                } else if (path.endsWith("/hodo.fcgi")) {
                    reply = data(svc, form);
                }
                answer = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private String auth(JSONObject p) throws Exception {
        String options = p.getString("options");
        String userid = p.getString("userid");
        User user = users.get(userid);
        if ("1".equals(options)) {
            if (user != null) {
                return token(10032, null);
            }
            user = newUser(userid);
            user.password = MD5Utils.MD5(p.getString("password"));
            user.username = p.optString("username");
            return token(10000, user);
        } else if ("2".equals(options)) {
            if (user == null) {
                return token(10030, null);
            } else if (user.password == null) {
                return token(10001, null);
            } else if (!user.password.equals(p.getString("password"))) {
                return token(10031, null);
            }
            return token(10000, user);
        } else if ("3".equals(options)) {
            return token(10000, user == null ? newUser(userid) : user);
        }
        return token(10001, null);
    }

    private String account(JSONObject p) throws JSONException {
        User user = users.get(p.getString("userid"));
        if (!"5".equals(p.getString("options")) || user == null) {
            return envelope("10030", null);
        }
        user.password = MD5Utils.MD5(p.getString("newpasswd"));
        return envelope("10000", null);
    }

    private String version(JSONObject p) throws JSONException {
        JSONObject offered = versions.get(p.getString("options"));
        JSONObject client = new JSONObject(p.optString("version", "{}"));
        String clientVersion = client.optString("3".equals(p.getString("options")) ? "ble" : "android");
        if (offered == null || compareVersion(offered.getString("version"), clientVersion) < 0) {
            return envelope("10041", null);
        }
        return envelope("10000", new JSONArray().put(offered).toString());
    }

    private String data(String svc, Map<String, byte[]> form) throws Exception {
        User me;
        try {
            me = users.get(new JSONObject(decrypt(text(form, "access_token"), AESUtils.KEY, AESUtils.IV)).getString("userid"));
        } catch (Exception e) {
            me = null;
        }
        if (me == null) {
            return envelope("10002", null);
        }
        JSONObject p = new JSONObject(decrypt(text(form, "nsp_params"), AESUtils.KEY, AESUtils.IV));
        String today = LocalDate.now().toString();
        switch (svc + "/" + p.getString("options")) {
        case "1/1":
            me.username = p.getString("username");
            me.gender = Integer.parseInt(p.getString("gender"));
            me.setting = p.getString("setting");
            return envelope("10000", null);
        case "1/2":
            me.goal = p.getString("setting");
            return envelope("10000", null);
        case "1/4":
            return envelope("10000", me.setting == null ? null : new JSONArray().put(new JSONObject()
                    .put("personalSetting", me.setting).put("gender", me.gender).put("username", me.username)
                    .put("url", url(me))).toString());
        case "1/5":
            return envelope("10000", me.goal == null ? null
                    : new JSONArray().put(new JSONObject().put("goalsetting", me.goal)).toString());
        case "2/1":
            me.statistics.put(p.getString("datetime"), p);
            return envelope("10000", null);
        case "2/3": {
            String[] minutes = p.getString("detail").split(",");
            int[] detail = me.details.get(p.getString("datetime"));
            if (detail == null) {
                detail = new int[minutes.length];
                me.details.put(p.getString("datetime"), detail);
            }
            for (int i = 0; i < minutes.length && i < detail.length; i++) {
                int steps = Integer.parseInt(minutes[i].trim());
                if (steps != 0) {
                    detail[i] = steps;
                }
            }
            return envelope("10000", null);
        }
        case "2/4": {
            JSONArray days = new JSONArray();
            for (Map.Entry<String, int[]> day : me.details.entrySet()) {
                if (day.getKey().compareTo(p.getString("datebegin")) >= 0 && day.getKey().compareTo(p.getString("dateend")) <= 0) {
                    String detail = Arrays.toString(day.getValue()).replace(" ", "");
                    days.put(new JSONObject().put("calendar", day.getKey()).put("detail", detail.substring(1, detail.length() - 1)));
                }
            }
            return envelope("10000", days.length() == 0 ? null : days.toString());
        }
        case "3/1": {
            User friend = users.containsKey(p.getString("friendid")) ? users.get(p.getString("friendid")) : me;
            String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
            float totalCalorie = 0, totalDistance = 0, weekDistance = 0;
            int totalSteps = 0, reached = 0;
            for (JSONObject day : friend.statistics.values()) {
                totalCalorie += (float) day.getDouble("calories");
                totalDistance += (float) day.getDouble("distance") / 1000;
                totalSteps += day.getInt("total");
                reached += day.getInt("reached") >= 100 ? 1 : 0;
                weekDistance += day.getString("datetime").compareTo(monday) >= 0 ? (float) day.getDouble("distance") / 1000 : 0;
            }
            JSONObject day = friend.statistics.get(today);
            return envelope("10000", new JSONArray().put(new JSONObject().put("username", friend.username)
                    .put("day_distance", day == null ? "0" : String.valueOf((float) day.getDouble("distance") / 1000))
                    .put("day_use", String.valueOf(friend.statistics.size()))
                    .put("total_calorie", String.valueOf(totalCalorie)).put("total_record", String.valueOf(totalSteps))
                    .put("total_distance", String.valueOf(totalDistance)).put("reached_times", String.valueOf(reached))
                    .put("week_distance", String.valueOf(weekDistance))).toString());
        }
        case "3/2":
            return envelope("10000", rank(me, p.getString("select"), today).toString());
        case "3/3": {
            String key = today + "/" + p.getString("friendid");
            if (!likes.containsKey(key)) {
                likes.put(key, new HashSet<String>());
            }
            if ("1".equals(p.getString("flag"))) {
                likes.get(key).add(me.userid);
            } else {
                likes.get(key).remove(me.userid);
            }
            return envelope("10000", null);
        }
        case "3/4": {
            JSONArray found = new JSONArray();
            for (User user : users.values()) {
                if (user.username.length() > 0 && user.username.contains(p.getString("nikename"))) {
                    found.put(new JSONObject().put("userid", user.userid).put("username", user.username)
                            .put("url", url(user)).put("gender", user.gender));
                }
            }
            return envelope("10000", found.length() == 0 ? null : found.toString());
        }
        case "4/1": {
            byte[] file = form.get("User_image");
            if (file == null) {
                return envelope("10001", null);
            }
            me.avatar = "/image/" + me.userid + "_" + (++uploads) + "_" + p.getString("filename");
            files.put(me.avatar, file);
            return envelope("10000", new JSONObject().put("url", me.avatar).toString());
        }
        case "5/1":
            return envelope("10000", ad == null ? null : ad.toString());
        default:
            return envelope("10001", null);
        }
    }

    /** 自己一项在前，其后是期间内有统计的其他人，按步数排名 */
    private JSONArray rank(User me, String select, String today) throws JSONException {
        LocalDate now = LocalDate.now();
        String from = "1".equals(select) ? today
                : ("2".equals(select) ? now.with(DayOfWeek.MONDAY) : now.withDayOfMonth(1)).toString();
        final Map<User, int[]> scores = new HashMap<>(); // 步数、达标天数
        List<User> ranked = new ArrayList<>();
        for (User user : users.values()) {
            int[] score = new int[2];
            for (JSONObject day : user.statistics.values()) {
                String date = day.getString("datetime");
                if (date.compareTo(from) >= 0 && date.compareTo(today) <= 0) {
                    score[0] += day.getInt("total");
                    score[1] += day.getInt("reached") >= 100 ? 1 : 0;
                }
            }
            scores.put(user, score);
            if (score[0] > 0) {
                ranked.add(user);
            }
        }
        ranked.sort((a, b) -> scores.get(b)[0] - scores.get(a)[0]);
        JSONArray list = new JSONArray().put(rankItem(me, ranked.indexOf(me) + 1, scores.get(me), me, today));
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i) != me) {
                list.put(rankItem(ranked.get(i), i + 1, scores.get(ranked.get(i)), me, today));
            }
        }
        return list;
    }

    private JSONObject rankItem(User user, int rank, int[] score, User me, String today) throws JSONException {
        Set<String> likers = likes.get(today + "/" + user.userid);
        return new JSONObject().put("userid", user.userid).put("username", user.username).put("url", url(user))
                .put("rank", rank).put("record", score[0]).put("reacheds", score[1])
                .put("counts", likers == null ? 0 : likers.size())
                .put("flag", likers != null && likers.contains(me.userid) ? "1" : "0");
    }

    private User newUser(String userid) {
        User user = new User();
        user.userid = userid;
        users.put(userid, user);
        return user;
    }

    private static String url(User user) {
        return user.avatar == null ? "NULL" : user.avatar;
    }

    private static String token(int retcode, User user) throws Exception {
        JSONObject reply = new JSONObject().put("retcode", retcode).put("postkey", UUID.randomUUID().toString());
        String token = "";
        if (user != null) {
            byte[] plain = new JSONObject().put("userid", user.userid).toString().getBytes(StandardCharsets.UTF_8);
            token = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, AESUtils.TOKEN_KEY, AESUtils.TOKEN_IV,
                    Arrays.copyOf(plain, (plain.length + 15) / 16 * 16)));
        }
        return reply.put("token", token).toString();
    }

    private static String envelope(String retcode, String retstring) throws JSONException {
        JSONObject reply = new JSONObject().put("info", "").put("retcode", retcode);
        return (retstring == null ? reply : reply.put("retstring", retstring)).toString();
    }

    /** 版本号(如 V1.2.3)按数字逐段比较 */
    private static int compareVersion(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
            if (m != n) {
                return m - n;
            }
        }
        return 0;
    }

    private static String decrypt(String base64, byte[] key, byte[] iv) throws Exception {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(base64));
        int len = plain.length;
        while (len > 0 && plain[len - 1] == 0) {
            len--;
        }
        return new String(plain, 0, len, StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** 表单或 multipart 的各字段 */
    private static Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, len);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }
}
