package com.bridevex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in (part of StubServer) for the API host's configuration endpoint: data/config.json with its addresses pointed at this server. */
final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void register(StubServer stub) {
        stub.route("/apiv2/com.bridevex.ringtones/config", exchange ->
                StubServer.json(exchange, withServer(exchange, StubServer.read("config.json"))));
        stub.route("/privacy.html", exchange -> StubServer.send(exchange, 200, "text/html; charset=utf-8",
                StubServer.read("privacy.html").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** Replaces {server} in a data file with this server's address as the request reached it. */
    static String withServer(HttpExchange exchange, String text) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return text.replace("{server}", "http://" + host);
    }
}
