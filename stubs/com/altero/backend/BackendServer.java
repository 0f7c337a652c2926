/*
 * Stand-in for the app's backend: the HTTP API the app calls under Constant.SERVER_HOST + "/Api/..." and the files it
 * loads under Constant.SERVER_FILE_HOST. A small server on the JDK's HttpServer, bound to 127.0.0.1, keeping its data
 * in memory (db: one JsonArray per collection), seeded from seed.json beside this class. Requests are POST forms
 * (multipart when files are sent); every answer is {"code":1,"msg":"...","data":...}, or code 0 with a msg.
 * Files: those uploaded with /Api/Service/add, else a plain solid-colour PNG for any image path.
 * Run alone: main() serves on port 8360.
 */
package com.altero.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** The data: users, categories, banners, services, orders, addresses, history, collections, feedback. */
    public final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;

    private record Upload(String filename, byte[] bytes) {}

    /** A request the server refuses: answered with code 0 and this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) { super(msg); }
    }

    private BackendServer(int port) throws IOException {
        db = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh data from the seed; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("Backend stand-in serving on " + start(8360).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (!path.startsWith("/Api/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            List<Upload> uploads = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) {
                multipart(body, b.group(1), p, uploads);
            } else {
                form(new String(body, UTF_8), p);
            }
            JsonObject answer;
            synchronized (this) {
                try {
                    answer = answer(1, "操作成功", route(path, p, uploads));
                } catch (Refused r) {
                    answer = answer(0, r.getMessage(), null);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JsonElement route(String path, Map<String, String> p, List<Upload> uploads) {
        switch (path) {
            case "/Api/Class/getList": return db.get("categories");
            case "/Api/Banner/getList": return db.get("banners");
            case "/Api/User/login": {
                JsonObject user = first("users", u -> str(u, "phone").equals(p.get("phone")));
                if (user == null || !str(user, "pwd").equals(p.get("pwd"))) throw new Refused("手机号或密码错误");
                return user;
            }
        }
        JsonObject user = signedIn(p, path.equals("/Api/User/editUserInfo") ? "id" : "user_id");
        int uid = user.get("id").getAsInt();
        Predicate<JsonObject> mine = o -> o.get("user_id").getAsInt() == uid;
        switch (path) {
            case "/Api/User/editUserInfo":
                if (p.containsKey("gender")) {
                    if (!p.get("gender").matches("[12]")) throw new Refused("性别只能是男或女");
                    user.addProperty("gender", p.get("gender"));
                }
                return user;
            case "/Api/Service/getList": {
                int classId = num(p, "class_id");
                return page(where("services", s -> s.get("class_id").getAsInt() == classId
                        || s.getAsJsonObject("class").get("pid").getAsInt() == classId), p);
            }
            case "/Api/Service/getMyInfo": return page(where("services", mine), p);
            case "/Api/Service/add": return addService(uid, p, uploads);
            case "/Api/Collect/getMyCollection": return where("collections", mine);
            case "/Api/Collect/getCollectionNumber": return new JsonPrimitive("" + where("collections", mine).size());
            case "/Api/History/getList": return where("history", mine);
            case "/Api/History/getHistoryNumber": return new JsonPrimitive("" + where("history", mine).size());
            case "/Api/Order/getList": {
                // order_state 0 is the 全部 tab: every order of the user.
                int state = p.containsKey("order_state") ? num(p, "order_state") : 0;
                return page(where("orders", o -> mine.test(o) && (state == 0 || o.get("order_state").getAsInt() == state)), p);
            }
            case "/Api/Order/del": {
                JsonObject order = owned("orders", num(p, "id"), uid, "订单不存在");
                db.getAsJsonArray("orders").remove(order);
                return order;
            }
            case "/Api/Order/alipaySuccess": {
                JsonObject order = owned("orders", num(p, "order_id"), uid, "订单不存在");
                int state = order.get("order_state").getAsInt();
                if (state != 0 && state != 4) throw new Refused("该订单无需支付");
                // Deposit paid: 待支付预定金 -> 待确认; bill paid: 待支付 -> 待评价.
                order.addProperty("order_state", state == 0 ? 1 : 5);
                return order;
            }
            case "/Api/Address/getList": return where("addresses", mine);
            case "/Api/Address/add": {
                JsonObject address = new JsonObject();
                address.addProperty("id", nextId("addresses"));
                address.addProperty("user_id", uid);
                db.getAsJsonArray("addresses").add(address);
                return fillAddress(address, p, mine);
            }
            case "/Api/Address/edit":
                return fillAddress(owned("addresses", num(p, "id"), uid, "地址不存在"), p, mine);
            case "/Api/Address/del": {
                JsonObject address = owned("addresses", num(p, "id"), uid, "地址不存在");
                db.getAsJsonArray("addresses").remove(address);
                return address;
            }
            case "/Api/Feedback/add": {
                if (p.getOrDefault("content", "").trim().isEmpty()) throw new Refused("请填写反馈内容");
                JsonObject feedback = new JsonObject();
                feedback.addProperty("id", nextId("feedback"));
                feedback.addProperty("user_id", uid);
                feedback.addProperty("type_id", num(p, "type_id"));
                for (String key : new String[]{"type", "content", "contact"}) feedback.addProperty(key, p.getOrDefault(key, ""));
                feedback.addProperty("create_time", now());
                db.getAsJsonArray("feedback").add(feedback);
                return feedback;
            }
            default: throw new Refused("接口不存在: " + path);
        }
    }

    private JsonObject addService(int uid, Map<String, String> p, List<Upload> uploads) {
        int classId = num(p, "class_id");
        JsonObject cls = null;
        for (JsonElement top : db.getAsJsonArray("categories")) {
            if (top.getAsJsonObject().get("id").getAsInt() == classId) cls = top.getAsJsonObject();
            for (JsonElement child : top.getAsJsonObject().getAsJsonArray("classes")) {
                if (child.getAsJsonObject().get("id").getAsInt() == classId) cls = child.getAsJsonObject();
            }
        }
        if (cls == null) throw new Refused("请选择服务分类");
        if (p.getOrDefault("title", "").isEmpty()) throw new Refused("请输入服务标题");
        if (p.getOrDefault("content", "").isEmpty()) throw new Refused("请输入服务内容");
        int id = nextId("services");
        JsonArray covers = new JsonArray();
        for (Upload u : uploads) {
            String ext = u.filename().contains(".") ? u.filename().substring(u.filename().lastIndexOf('.')) : ".png";
            String file = "/uploads/service" + id + "_" + covers.size() + ext.toLowerCase();
            files.put(file, u.bytes());
            covers.add(file);
        }
        JsonObject service = new JsonObject();
        service.addProperty("id", id);
        service.addProperty("user_id", uid);
        service.addProperty("shop_id", 0);
        service.addProperty("class_id", classId);
        service.addProperty("title", p.get("title"));
        service.addProperty("content", p.get("content"));
        service.addProperty("cover", covers.isEmpty() ? "" : covers.get(0).getAsString());
        service.add("covers", covers);
        service.addProperty("price", "0.00");
        service.addProperty("sales", 0);
        service.addProperty("create_time", now());
        JsonObject clsCopy = cls.deepCopy();
        clsCopy.remove("classes");
        service.add("class", clsCopy);
        db.getAsJsonArray("services").add(service);
        return service;
    }

    private JsonObject fillAddress(JsonObject address, Map<String, String> p, Predicate<JsonObject> mine) {
        for (String key : new String[]{"name", "phone", "area", "address"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) throw new Refused("请填写完整的地址信息");
            address.addProperty(key, p.get(key).trim());
        }
        int isDefault = p.containsKey("is_default") ? num(p, "is_default") : 0;
        if (isDefault == 1) {
            for (JsonElement other : where("addresses", mine)) other.getAsJsonObject().addProperty("is_default", 0);
        }
        address.addProperty("is_default", isDefault);
        return address;
    }

    private JsonObject signedIn(Map<String, String> p, String idKey) {
        String token = p.getOrDefault("token", "");
        if (token.isEmpty() || "null".equals(token)) throw new Refused("请先登录");
        JsonObject user = first("users", u -> String.valueOf(u.get("id").getAsInt()).equals(p.get(idKey)));
        if (user == null || !str(user, "token").equals(token)) throw new Refused("登录已失效，请重新登录");
        return user;
    }

    private JsonObject owned(String collection, int id, int uid, String missing) {
        JsonObject o = first(collection, e -> e.get("id").getAsInt() == id && e.get("user_id").getAsInt() == uid);
        if (o == null) throw new Refused(missing);
        return o;
    }

    private JsonArray where(String collection, Predicate<JsonObject> cond) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(collection)) {
            if (cond.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    private JsonObject first(String collection, Predicate<JsonObject> cond) {
        JsonArray found = where(collection, cond);
        return found.isEmpty() ? null : found.get(0).getAsJsonObject();
    }

    private int nextId(String collection) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(collection)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private static JsonArray page(JsonArray all, Map<String, String> p) {
        int size = p.containsKey("size") ? num(p, "size") : all.size();
        int from = (Math.max(p.containsKey("page") ? num(p, "page") : 1, 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(from + size, all.size()); i++) out.add(all.get(i));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new Refused("参数错误: " + key);
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Upload> uploads) {
        String s = new String(body, ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int headEnd = s.indexOf("\r\n\r\n", pos);
            int next = s.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = s.substring(pos, headEnd);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name.find()) {
                if (file.find()) uploads.add(new Upload(file.group(1), content));
                else p.put(name.group(1), new String(content, UTF_8));
            }
            pos = next + 2;
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] stored = files.get(path);
        String lower = path.toLowerCase();
        if (stored != null) {
            send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", stored);
        } else if (lower.matches(".*\\.(png|jpe?g|gif|webp)")) {
            send(ex, 200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f)));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(ISO_8859_1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
