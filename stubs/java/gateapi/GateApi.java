/*
 * Stand-in for the gate's web API, which can't be had here: a small server on loopback that
 * answers the calls of com.belradex.zuntex_gpio.Config.API. Sites and sectors come from a data
 * file; every posted read is appended as one JSON line to a store file.
 *
 * Arguments: [port] [sites file] [store file]; defaults 8089, stubs/gateapi/sites.json,
 * target/gateapi-reads.jsonl.
 */
package gateapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class GateApi {
    private static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path sites = Paths.get(args.length > 1 ? args[1] : "stubs/gateapi/sites.json");
        Path store = Paths.get(args.length > 2 ? args[2] : "target/gateapi-reads.jsonl");
        HttpServer server = start(port, sites, store);
        System.out.println("Gate API stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ storing reads in " + store.toAbsolutePath());
    }

    public static HttpServer start(int port, Path sitesFile, Path store) throws IOException {
        JsonArray sites = GSON.fromJson(Files.readString(sitesFile), JsonArray.class);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/MstSite", exchange -> {
            JsonArray data = new JsonArray();
            for (JsonElement site : sites) {
                JsonObject entry = site.getAsJsonObject().deepCopy();
                entry.remove("sectors");
                data.add(entry);
            }
            answer(exchange, 200, withData(data));
        });
        server.createContext("/MstSector", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String siteid = query != null && query.startsWith("siteid=") ? query.substring(7) : null;
            for (JsonElement site : sites) {
                if (site.getAsJsonObject().get("siteid").getAsString().equals(siteid)) {
                    answer(exchange, 200, withData(site.getAsJsonObject().getAsJsonArray("sectors")));
                    return;
                }
            }
            answer(exchange, 404, null);
        });
        server.createContext("/PostFixreaderLogMultiOfline", exchange -> {
            JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (body == null || !body.has("data")) {
                answer(exchange, 400, null);
                return;
            }
            StringBuilder lines = new StringBuilder();
            JsonArray reads = body.getAsJsonArray("data");
            for (JsonElement read : reads) {
                lines.append(read).append('\n');
            }
            synchronized (GateApi.class) {
                Files.writeString(store, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.print(lines);
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", reads.size() + " reads stored");
            answer(exchange, 200, msg);
        });
        server.start();
        return server;
    }

    private static JsonObject withData(JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
