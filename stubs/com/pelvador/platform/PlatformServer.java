// Stand-in for the platform server (see README and the class comment below).
package com.pelvador.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform server (which can't be had here): a small HTTP server on loopback, on a
 * free port, fed a data file that the caller gives (users, webinars with their addresses and
 * document events; see stubs/platform-data.json). It stores what is posted per webinar (chat,
 * questions, comments, messages) and computes every answer from the data and what was posted.
 * Each request is a form POST; each answer is {"code", "msg", "data"}, code 200 for success.
 */
public class PlatformServer {
    private static final String[] DEFINITIONS = {"SD", "HD", "UHD", "A", "HLS_SD", "HLS_HD"};
    /** The dispatch lists and the definition each one is built with ("" for the default). */
    private static final String[][] PULLS = {{"SAME", ""}, {"LDR", "SD"}, {"SDR", "HD"}, {"HDR", "UHD"}, {"AUDIO", "A"}};
    private static final String[] INFO_FIELDS = {"webinar_id", "session_id", "status", "video", "rtmp_video",
            "against_token", "is_publish_vr", "data_report", "filters"};
    private final JsonObject data;
    private final HttpServer http;
    private final Map<String, List<JsonObject>> posted = new HashMap<>();
    private final Set<String> polled = new HashSet<>();
    private final AtomicInteger joins = new AtomicInteger();

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public PlatformServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give PelvadorSDK.init */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** What was posted to kind ("chat", "question", "comment", "message") for a webinar. */
    public synchronized List<JsonObject> posted(String kind, String webinarId) {
        return new ArrayList<>(posted.getOrDefault(kind + "/" + webinarId, new ArrayList<>()));
    }

    /** Whether kind ("chat", "message") was polled for a webinar: a receiver is connected. */
    public synchronized boolean polled(String kind, String webinarId) {
        return polled.contains(kind + "/" + webinarId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonObject();
        try {
            answer.add("data", answer(exchange.getRequestURI().getPath().substring(1), params));
            answer.addProperty("code", 200);
            answer.addProperty("msg", "success");
        } catch (Refusal refusal) {
            answer.addProperty("code", refusal.code);
            answer.addProperty("msg", refusal.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement answer(String path, Map<String, String> params) throws Refusal {
        if (path.equals("login"))
            return login(params.get("account"), params.get("password"));
        JsonObject webinar = webinar(params.get("webinar_id"));
        String[] parts = path.split("/");
        switch (path) {
            case "webinar/info":
                return info(webinar, params.get("user_id"));
            case "webinar/dispatch":
                return dispatch(webinar);
            case "document/list":
                return webinar.has("documents") ? webinar.get("documents") : new JsonArray();
            case "chat/history":
                List<JsonObject> chat = stored("chat", params);
                int limit = params.containsKey("limit") ? number(params, "limit") : chat.size();
                return toArray(chat.subList(Math.max(0, chat.size() - limit), chat.size()));
            case "comment/history":
                List<JsonObject> comments = stored("comment", params);
                int pos = Math.min(number(params, "pos"), comments.size());
                return toArray(comments.subList(pos, Math.min(comments.size(), pos + number(params, "limit"))));
            case "chat/send":
            case "question/send":
            case "comment/send":
            case "message/send":
                return store(parts[0], params);
            case "chat/list":
            case "message/list":
                polled.add(parts[0] + "/" + params.get("webinar_id"));
                List<JsonObject> items = stored(parts[0], params);
                int from = number(params, "from");
                JsonObject list = new JsonObject();
                list.add("list", toArray(from < 0 ? new ArrayList<>() : items.subList(Math.min(from, items.size()), items.size())));
                list.addProperty("total", items.size());
                return list;
            default:
                throw new Refusal(40400, "no such request: " + path);
        }
    }

    private JsonElement login(String account, String password) throws Refusal {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("account").getAsString().equals(account) && u.get("password").getAsString().equals(password)) {
                JsonObject info = new JsonObject();
                info.add("user_id", u.get("user_id"));
                return info;
            }
        }
        throw new Refusal(40001, "wrong account or password");
    }

    private JsonObject webinar(String webinarId) throws Refusal {
        for (JsonElement webinar : data.getAsJsonArray("webinars"))
            if (webinar.getAsJsonObject().get("webinar_id").getAsString().equals(webinarId))
                return webinar.getAsJsonObject();
        throw new Refusal(40004, "no such webinar: " + webinarId);
    }

    /** The webinar's info for one viewer, who gets a join id of their own. */
    private JsonObject info(JsonObject webinar, String userId) {
        JsonObject info = new JsonObject();
        for (String field : INFO_FIELDS)
            if (webinar.has(field))
                info.add(field, webinar.get(field));
        info.addProperty("join_id", (userId == null ? "guest" : userId) + "-" + joins.incrementAndGet());
        JsonObject definitions = webinar.getAsJsonObject("definitions");
        for (String name : DEFINITIONS) {
            JsonObject definition = new JsonObject();
            definition.addProperty("valid", definitions.has(name) ? 1 : 0);
            definition.add("value", definitions.get(name));
            info.add(name, definition);
        }
        for (String key : new String[]{"streams", "hlsStreams"}) {
            JsonArray streams = new JsonArray();
            for (String template : strings(webinar, key)) {
                JsonObject stream = new JsonObject();
                stream.addProperty("src", template);
                streams.add(stream);
            }
            info.add(key, streams);
        }
        return info;
    }

    /** Pull addresses from the webinar's stream templates, one list per definition it has. */
    private JsonObject dispatch(JsonObject webinar) {
        JsonObject url = new JsonObject();
        JsonObject definitions = webinar.getAsJsonObject("definitions");
        for (String[] protocol : new String[][]{{"valueRTMP", "streams"}, {"valueHLS", "hlsStreams"}, {"valueFLV", "flvStreams"}}) {
            JsonObject value = new JsonObject();
            for (String[] pull : PULLS) {
                List<String> addresses = new ArrayList<>();
                if (pull[1].isEmpty() || definitions.has(pull[1]))
                    for (String template : strings(webinar, protocol[1]))
                        addresses.add(template.replace("{definition}", pull[1].isEmpty() ? "" : definitions.get(pull[1]).getAsString()));
                value.add(pull[0], containUrls(addresses));
            }
            url.add(protocol[0], value);
        }
        url.add("valueVideo", containUrls(strings(webinar, "videos")));
        JsonObject answer = new JsonObject();
        answer.add("url", url);
        answer.addProperty("token", UUID.randomUUID().toString());
        return answer;
    }

    private JsonObject store(String kind, Map<String, String> params) {
        JsonObject item = new JsonObject();
        params.forEach(item::addProperty);
        item.addProperty("time", System.currentTimeMillis());
        if (!params.containsKey("created_at"))
            item.addProperty("created_at", System.currentTimeMillis() / 1000);
        posted.computeIfAbsent(kind + "/" + params.get("webinar_id"), k -> new ArrayList<>()).add(item);
        return item;
    }

    private List<JsonObject> stored(String kind, Map<String, String> params) {
        return posted.getOrDefault(kind + "/" + params.get("webinar_id"), new ArrayList<>());
    }

    private static int number(Map<String, String> params, String name) throws Refusal {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            throw new Refusal(40002, "bad " + name);
        }
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> strings = new ArrayList<>();
        if (object.has(key))
            for (JsonElement element : object.getAsJsonArray(key))
                strings.add(element.getAsString());
        return strings;
    }

    private static JsonArray containUrls(List<String> addresses) {
        JsonArray array = new JsonArray();
        for (String address : addresses) {
            JsonObject containUrl = new JsonObject();
            containUrl.addProperty("containUrl", address);
            array.add(containUrl);
        }
        return array;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
