// Test-scope stand-in for the product's backend and WeChat's sign-in API (/sns/...): in-memory, on the loopback
// address; {code, msg, data}: 200 ok, 500 refused, 3001 no/unknown token, 3002 account deleted.
package com.calbenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String BASE_URL_PROPERTY = "calbenor.baseUrl";
    private static final String[] PROFILE = {"nickName", "headImg", "gender", "birthday", "country", "city"};
    // 3x5 pixel digits, row by row from the top bit
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private HttpServer http;
    private final Random random = new Random();
    private long nextId = 1000;
    private final Map<String, JSONObject> users = new HashMap<>(); // id -> profile
    private final Map<String, String> passwords = new HashMap<>(); // id -> password
    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final Map<String, String> captchas = new HashMap<>(); // uuid -> code
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private final Map<String, String> mails = new HashMap<>(); // e-mail -> code (new password) mailed
    private final Map<String, String> wxTokens = new HashMap<>(); // access_token -> openid
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> bikes = new ArrayList<>();
    private final List<JSONObject> carInfos = new ArrayList<>();
    private List<JSONObject> products;
    private String lastCaptcha;
    private String firmwareVersion = "1.0"; // "hi.lo", the form DataUtils.toVersionString gives the dashboard byte

    public void start() throws IOException {
        // 25 products: five of each kind in products.json (beside this class; paths are relative to the project)
        List<JSONObject> kinds = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/server/products.json")), StandardCharsets.UTF_8), JSONObject.class);
        products = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            JSONObject p = new JSONObject();
            int n = (i + 4) / 5;
            kinds.get((i - 1) % 5).forEach((k, v) -> p.put(k, k.startsWith("name") ? v + " " + n : v));
            p.put("topImg", "img/product" + i + ".png");
            for (String l : new String[]{"Cn", "En", "Fr", "De"}) p.put("link" + l, "https://shop.example.com/" + l.toLowerCase() + "/" + i);
            products.add(p);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(BASE_URL_PROPERTY);
    }

    // ---- test accessors ----

    public synchronized String captchaCode() {
        return lastCaptcha;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String mailCode(String email) {
        return mails.get(email);
    }

    /** Registers an account (an e-mail if it has "@", else a phone number); returns its id. */
    public synchronized String addUser(String account, String password) {
        String id = String.valueOf(nextId++), now = String.valueOf(System.currentTimeMillis());
        JSONObject u = new JSONObject();
        u.put("id", id);
        u.put("email", account.contains("@") ? account : "");
        u.put("phone", account.contains("@") ? "" : account);
        u.put("nickName", account);
        u.put("headImg", baseUrl() + "img/avatar.png");
        u.put("gender", "0");
        u.put("birthday", "");
        u.put("country", "");
        u.put("city", "");
        u.put("registerTime", now);
        u.put("lastActiveTime", now);
        u.put("status", "0");
        users.put(id, u);
        passwords.put(id, password);
        return id;
    }

    /** A bearer token for the user, as user/login hands out. */
    public synchronized String token(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized JSONObject addBike(String userId, String carName, String modelCode, String mac) {
        JSONObject b = new JSONObject();
        b.put("bt", mac);
        b.put("carName", carName);
        b.put("modelCode", modelCode);
        return bind(userId, b);
    }

    public synchronized List<JSONObject> bikes() {
        return new ArrayList<>(bikes);
    }

    public synchronized List<JSONObject> carInfos() {
        return new ArrayList<>(carInfos);
    }

    public synchronized void setFirmwareVersion(String versionName) {
        firmwareVersion = versionName;
    }

    // ---- HTTP ----

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Refused refuse(String msg) {
        return new Refused(500, msg);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = readAll(ex.getRequestBody());
        Map<String, String> q = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        Map<String, byte[]> parts = type.startsWith("multipart/form-data") ? multipart(raw, type) : new HashMap<>();
        System.out.println("[StubServer] " + method + " /" + path);
        Object reply;
        int status = 200;
        try {
            reply = path.startsWith("sns/") ? weChat(path, q) : files(path);
            if (reply == null) {
                JSONObject body = raw.length > 0 && !type.startsWith("multipart/") ? JSON.parseObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();
                JSONObject ok = new JSONObject();
                ok.put("code", 200);
                ok.put("msg", "ok");
                ok.put("data", api(method, path, q, body, parts, ex.getRequestHeaders().getFirst("Authorization")));
                reply = ok;
            }
        } catch (RuntimeException e) { // a refusal, or a request it can't read (HTTP 400)
            int code = e instanceof Refused ? ((Refused) e).code : 400;
            JSONObject err = new JSONObject();
            err.put("code", code);
            err.put("msg", e instanceof Refused ? e.getMessage() : "Bad request: " + e);
            reply = err;
            status = code == 404 || code == 400 ? code : 200;
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : reply instanceof byte[] ? "application/octet-stream" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object api(String method, String path, Map<String, String> q, JSONObject b, Map<String, byte[]> parts, String auth) throws IOException {
        if (method.equals("GET") && path.startsWith("user/send-forget-password-email/")) {
            String email = path.substring(path.lastIndexOf('/') + 1);
            String id = find("email", email);
            if (id == null) throw refuse("No account with this e-mail address");
            String password = UUID.randomUUID().toString().substring(0, 8);
            passwords.put(id, password);
            mails.put(email, password);
            System.out.println("[StubServer] mail to " + email + ": your new password is " + password);
            return null;
        }
        if (method.equals("DELETE") && path.startsWith("bike/bind/")) {
            bikes.remove(ownBike(user(auth), path.substring(path.lastIndexOf('/') + 1)));
            return null;
        }
        switch (method + " " + path) {
            case "GET captchaImage": {
                String uuid = UUID.randomUUID().toString();
                lastCaptcha = digits(4);
                captchas.put(uuid, lastCaptcha);
                JSONObject d = new JSONObject();
                d.put("uuid", uuid);
                d.put("img", Base64.getEncoder().encodeToString(captchaPng(lastCaptcha)));
                return d;
            }
            case "POST user/sms/send": {
                String phone = need(b, "phone", "Please enter the phone number");
                if (!need(b, "code", "Please enter the image code").equals(captchas.remove(b.getString("uuid")))) throw refuse("Wrong image code");
                boolean known = find("phone", phone) != null;
                if (b.getIntValue("type") == 1 && known) throw refuse("This phone number is already registered");
                if (b.getIntValue("type") != 1 && !known) throw refuse("No account with this phone number");
                smsCodes.put(phone, digits(6));
                System.out.println("[StubServer] SMS to " + phone + ": your code is " + smsCodes.get(phone));
                return null;
            }
            case "POST user/login": {
                String key = b.containsKey("email") ? "email" : "phone", id = find(key, b.getString(key));
                if (b.containsKey("code")) {
                    checkSms(b);
                    if (id == null) throw refuse("No account with this phone number");
                } else if (id == null) {
                    throw refuse("No such account");
                } else if (!passwords.get(id).equals(b.getString("password"))) {
                    throw refuse("Wrong password");
                }
                users.get(id).put("lastActiveTime", String.valueOf(System.currentTimeMillis()));
                JSONObject d = new JSONObject();
                d.put("token", token(id));
                return d;
            }
            case "POST user/mobile/register": {
                String phone = checkSms(b), password = need(b, "password", "Please enter a password");
                if (find("phone", phone) != null) throw refuse("This phone number is already registered");
                addUser(phone, password);
                return null;
            }
            case "POST user/send-register-email": {
                String email = need(b, "email", "Please enter an e-mail address"), password = need(b, "password", "Please enter a password");
                if (!email.contains("@")) throw refuse("Not an e-mail address");
                if (find("email", email) != null) throw refuse("This e-mail address is already registered");
                addUser(email, password);
                System.out.println("[StubServer] mail to " + email + ": your account is ready");
                return null;
            }
            case "PUT user/password/old": {
                String id = user(auth);
                if (!passwords.get(id).equals(b.getString("oldPassword"))) throw refuse("Wrong old password");
                passwords.put(id, need(b, "password", "Please enter a new password"));
                return null;
            }
            case "GET user":
                return users.get(user(auth));
            case "PUT user": {
                JSONObject u = users.get(user(auth));
                for (String k : PROFILE) {
                    if (b.containsKey(k)) u.put(k, b.getString(k));
                }
                return u;
            }
            case "POST oss/upload": {
                user(auth);
                if (!parts.containsKey("file")) throw refuse("No file");
                String name = UUID.randomUUID().toString();
                files.put(name, parts.get("file"));
                JSONObject d = new JSONObject();
                d.put("url", baseUrl() + "oss/files/" + name);
                return d;
            }
            case "POST user/logoff": {
                String id = user(auth), userId = q.get("userId");
                if (userId != null && !userId.isEmpty() && !userId.equals(id)) throw refuse("Not your account");
                users.remove(id);
                passwords.remove(id);
                bikes.removeIf(bike -> id.equals(bike.getString("userId")));
                return null;
            }
            case "GET bike/user/list": {
                String id = user(auth);
                JSONArray list = new JSONArray();
                for (JSONObject bike : bikes) {
                    if (id.equals(bike.getString("userId"))) list.add(bike);
                }
                return list;
            }
            case "POST bike/bind":
                return bind(user(auth), b);
            case "POST bike/isBound": {
                user(auth);
                String sn = b.getString("sn");
                return sn != null && !sn.isEmpty() && bikes.stream().anyMatch(bike -> sn.equals(bike.getString("sn")));
            }
            case "POST bike/info":
                ownBike(user(auth), b.getString("id")).put("carName", need(b, "carName", "Please enter a name"));
                return null;
            case "POST bike/bike/add/info": {
                String mac = need(b, "bluetooth", "Please enter the MAC address");
                need(b, "modelCode", "Please choose the model");
                if (carInfos.stream().anyMatch(info -> mac.equalsIgnoreCase(info.getString("bluetooth")))) throw refuse("This MAC address is already entered");
                carInfos.add(b);
                return null;
            }
            case "GET app/product": {
                int p = Math.max(1, Integer.parseInt(q.getOrDefault("p", "1"))), l = Math.max(1, Integer.parseInt(q.getOrDefault("l", "10")));
                JSONArray list = new JSONArray();
                for (JSONObject item : products.subList(Math.min((p - 1) * l, products.size()), Math.min(p * l, products.size()))) {
                    JSONObject row = new JSONObject(new HashMap<>(item));
                    row.put("topImg", baseUrl() + item.getString("topImg"));
                    list.add(row);
                }
                JSONObject d = new JSONObject();
                d.put("list", list);
                d.put("total", products.size());
                d.put("pageNum", (products.size() + l - 1) / l); // the page count, as ShopFragment reads it
                return d;
            }
            case "GET sys/version": {
                String model = q.get("computerModel");
                if (model == null || model.isEmpty()) throw refuse("computerModel is required");
                JSONObject soft = new JSONObject();
                soft.put("versionName", firmwareVersion);
                soft.put("downLink", baseUrl() + "firmware/" + model + ".zip");
                JSONObject d = new JSONObject();
                d.put("softUpdate", soft);
                return d;
            }
        }
        throw new Refused(404, "No such path: " + method + " /" + path);
    }

    // Plain files: uploads, pictures and firmware; null for every other path.
    private Object files(String path) throws IOException {
        if (path.startsWith("oss/files/")) {
            byte[] f = files.get(path.substring(10));
            if (f == null) throw new Refused(404, "No such file");
            return f;
        }
        if (path.startsWith("img/")) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0x7F7F7F); // one solid colour per picture
            for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb);
            return png(img);
        }
        if (path.startsWith("firmware/")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("app.dat"));
                zip.write(new byte[16]);
                zip.putNextEntry(new ZipEntry("app.bin"));
                zip.write(("firmware " + firmwareVersion).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        return null;
    }

    // WeChat's OAuth answers, in WeChat's own shape (no "code").
    private JSONObject weChat(String path, Map<String, String> q) {
        JSONObject r = new JSONObject();
        if (path.equals("sns/oauth2/access_token") && q.get("code") != null && !q.get("code").isEmpty()) {
            String token = UUID.randomUUID().toString(), openId = "o" + Integer.toHexString(q.get("code").hashCode());
            wxTokens.put(token, openId);
            r.put("access_token", token);
            r.put("expires_in", 7200);
            r.put("refresh_token", UUID.randomUUID().toString());
            r.put("openid", openId);
            r.put("scope", "snsapi_userinfo");
            r.put("unionid", "u" + openId);
        } else if (path.equals("sns/userinfo") && wxTokens.containsKey(q.get("access_token")) && wxTokens.get(q.get("access_token")).equals(q.get("openid"))) {
            r.put("openid", q.get("openid"));
            r.put("nickname", "WeChat user");
            r.put("sex", 1);
            r.put("language", "en");
            r.put("city", "");
            r.put("province", "");
            r.put("country", "");
            r.put("headimgurl", baseUrl() + "img/wechat.png");
            r.put("unionid", "u" + q.get("openid"));
        } else {
            r.put("errcode", 40001);
            r.put("errmsg", "invalid code or access_token");
        }
        return r;
    }

    private String user(String auth) {
        String id = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (id == null) throw new Refused(3001, "Please log in");
        if (!users.containsKey(id)) throw new Refused(3002, "This account has been deleted, please log in again");
        return id;
    }

    private String find(String key, String value) {
        for (JSONObject u : users.values()) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(u.getString(key))) return u.getString("id");
        }
        return null;
    }

    private static String need(JSONObject b, String key, String msg) {
        String v = b.getString(key);
        if (v == null || v.trim().isEmpty()) throw refuse(msg);
        return v;
    }

    // The SMS code sent to b.phone must equal b.code, and is used up; returns the phone.
    private String checkSms(JSONObject b) {
        String phone = need(b, "phone", "Please enter the phone number");
        if (!need(b, "code", "Please enter the SMS code").equals(smsCodes.get(phone))) throw refuse("Wrong SMS code");
        smsCodes.remove(phone);
        return phone;
    }

    private JSONObject bind(String userId, JSONObject b) {
        String mac = need(b, "bt", "No Bluetooth address"), sn = b.getString("sn");
        need(b, "modelCode", "Unknown vehicle model");
        for (JSONObject bike : bikes) {
            if (mac.equalsIgnoreCase(bike.getString("bluetooth")) || (sn != null && !sn.isEmpty() && sn.equals(bike.getString("sn")))) {
                throw refuse("This vehicle is already bound");
            }
        }
        JSONObject bike = new JSONObject();
        bike.put("id", String.valueOf(nextId++));
        bike.put("userId", userId);
        bike.put("carName", b.getString("carName"));
        bike.put("bluetooth", mac);
        bike.put("btTypeId", b.getString("btTypeId"));
        bike.put("modelCode", b.getString("modelCode"));
        bike.put("sn", sn);
        bike.put("topImg", baseUrl() + "img/" + b.getString("modelCode") + ".png");
        bikes.add(bike);
        return bike;
    }

    private JSONObject ownBike(String userId, String id) {
        for (JSONObject bike : bikes) {
            if (bike.getString("id").equals(id) && userId.equals(bike.getString("userId"))) return bike;
        }
        throw refuse("No such vehicle");
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(random.nextInt(10));
        return s.toString();
    }

    private static byte[] captchaPng(String code) throws IOException {
        int scale = 4;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int gx = x / scale - 1, gy = y / scale - 1, d = gx / 4, c = gx % 4;
                boolean on = gx >= 0 && gy >= 0 && gy < 5 && d < code.length() && c < 3
                        && (DIGITS[code.charAt(d) - '0'] >> (14 - gy * 3 - c) & 1) == 1;
                img.setRGB(x, y, on ? 0x202020 : 0xFFFFFF);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // multipart/form-data: part name -> content
    private static Map<String, byte[]> multipart(byte[] raw, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4, part.length() - 2); // the part ends with CRLF
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
