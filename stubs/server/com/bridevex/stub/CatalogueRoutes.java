package com.bridevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Stand-in (part of StubServer) for the catalogue (data/catalogue.json): the configured lists' items, search with pages, a
 * spelling message and a next-page address, the suggestion host's completions and the images.
 */
final class CatalogueRoutes {
    private static final String API = "/apiv2/com.bridevex.ringtones/";

    private CatalogueRoutes() {
    }

    static void register(StubServer stub) {
        stub.route(API + "lists/", exchange -> {
            JsonObject catalogue = catalogue(exchange);
            String id = exchange.getRequestURI().getPath().substring((API + "lists/").length());
            JsonElement ids = catalogue.getAsJsonObject("lists").get(id);
            if (ids == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonArray items = new JsonArray();
            for (JsonElement itemId : ids.getAsJsonArray()) {
                for (JsonElement item : catalogue.getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").equals(itemId)) {
                        items.add(item);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("query", id);
            answer.add("items", items);
            StubServer.json(exchange, answer.toString());
        });
        stub.route(API + "search", CatalogueRoutes::search);
        stub.route("/complete/search", exchange -> {
            String query = StubServer.query(exchange).getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JsonArray suggestions = new JsonArray();
            for (JsonElement item : catalogue(exchange).getAsJsonArray("items")) {
                String title = item.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
                if (!query.isEmpty() && title.contains(query) && suggestions.size() < 10) {
                    suggestions.add(title);
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(query);
            answer.add(suggestions);
            StubServer.json(exchange, answer.toString());
        });
        stub.route("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.send(exchange, 200, "image/png", png.toByteArray());
        });
    }

    /**
     * Items whose title, details or channel hold every word of q, page by page (1-based). Each
     * page that has items names the next one; the page after the last has none. A word that no
     * item holds but that is close to one of their words gives the corrected query as the message.
     */
    private static void search(HttpExchange exchange) throws Exception {
        Map<String, String> params = StubServer.query(exchange);
        String query = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        JsonObject answer = new JsonObject();
        answer.addProperty("query", query);
        if (query.isEmpty()) {
            answer.addProperty("success", false);
            answer.addProperty("error", "empty query");
            StubServer.json(exchange, answer.toString());
            return;
        }
        JsonObject catalogue = catalogue(exchange);
        int pageSize = catalogue.get("page_size").getAsInt();
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        String[] words = query.split("\\s+");
        JsonArray matches = new JsonArray();
        TreeSet<String> vocabulary = new TreeSet<>();
        for (JsonElement element : catalogue.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String title = item.get("title").getAsString().toLowerCase(Locale.ROOT);
            String text = title + " " + item.get("details").getAsString().toLowerCase(Locale.ROOT)
                    + " " + item.get("channel_title").getAsString().toLowerCase(Locale.ROOT);
            vocabulary.addAll(Arrays.asList(text.split("\\s+")));
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(item);
            }
        }
        StringBuilder corrected = new StringBuilder();
        boolean changed = false;
        for (String word : words) {
            String best = word;
            if (!vocabulary.contains(word)) {
                int bestDistance = 3;
                for (String candidate : vocabulary) {
                    int distance = distance(word, candidate);
                    if (distance < bestDistance) {
                        best = candidate;
                        bestDistance = distance;
                    }
                }
            }
            changed |= !best.equals(word);
            corrected.append(corrected.length() == 0 ? "" : " ").append(best);
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matches.size(), page * pageSize); i++) {
            items.add(matches.get(i));
        }
        answer.addProperty("success", true);
        answer.add("items", items);
        if (changed) {
            answer.addProperty("message", corrected.toString());
        }
        if (items.size() > 0) {
            answer.addProperty("next_page", ConfigRoutes.withServer(exchange, "{server}") + API + "search?q="
                    + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&page=" + (page + 1)
                    + "&lang=" + URLEncoder.encode(params.getOrDefault("lang", "en"), StandardCharsets.UTF_8));
        }
        StubServer.json(exchange, answer.toString());
    }

    private static JsonObject catalogue(HttpExchange exchange) throws Exception {
        return JsonParser.parseString(ConfigRoutes.withServer(exchange, StubServer.read("catalogue.json")))
                .getAsJsonObject();
    }

    /** Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            previous = current;
        }
        return previous[b.length()];
    }
}
