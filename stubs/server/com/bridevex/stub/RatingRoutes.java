package com.bridevex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (part of StubServer) for the API host's rating configuration (data/rating.json, the messages of the asked language, English
 * when it has none) and its comment endpoint; the comments received are kept for the run to read.
 */
public final class RatingRoutes {
    private static final String API = "/apiv2/com.bridevex.ringtones/";
    private static final List<Map<String, String>> COMMENTS = new CopyOnWriteArrayList<>();

    private RatingRoutes() {
    }

    /** The comments received so far, each with its form fields lang, reason and text. */
    public static List<Map<String, String>> comments() {
        return Collections.unmodifiableList(COMMENTS);
    }

    static void register(StubServer stub) {
        stub.route(API + "rating", exchange -> {
            String lang = StubServer.query(exchange).getOrDefault("lang", "en");
            JsonObject languages = JsonParser.parseString(StubServer.read("rating.json")).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("configuration", languages.getAsJsonObject(languages.has(lang) ? lang : "en"));
            StubServer.json(exchange, answer.toString());
        });
        stub.route(API + "comment", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            COMMENTS.add(form(StubServer.body(exchange)));
            StubServer.json(exchange, "{\"success\":true}");
        });
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
