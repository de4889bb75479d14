/*
 * Stand-in for the app's JSON server (NetJob.BASE_URL) and for the hosts the app probes and
 * fetches images from, none of which can be had here. Every answer is computed from one data file,
 * read again on each request; images are the files beside it, by the request's path. The app
 * reaches it through the JVM's proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=<port>.
 *
 * On its own: java -cp <test classes and gson> standin.StandInServer <data.json> <port>
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer implements HttpHandler {
    private static final String API = "/app/jsons/";
    private final Path data;

    public StandInServer(Path data) {
        this.data = data;
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(Path data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StandInServer(data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.normalize().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.equals("/")) {
            body = "ok".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.startsWith(API)) {
            String answer = answer(path.substring(API.length()), query(uri.getRawQuery()));
            body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        } else {
            // Any other path ending in .png is read from the data file's folder, and everything
            // else gives 404.
            Path file = data.toAbsolutePath().getParent().resolve(path.substring(1));
            if (path.endsWith(".png") && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "image/png";
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                q.put(key, value);
            }
        }
        return q;
    }

    private String answer(String api, Map<String, String> q) throws IOException {
        JsonObject d = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        // A missing date counts as 0, so items with modDate 5 and 0 give only the first.
        long date = Long.parseLong(q.getOrDefault("date", "0"));
        String check = q.get("check");
        switch (api) {
            case "news.php":
                return list(changed(d, "news", date), check);
            case "categories.php":
                return list(changed(d, "categories", date), check);
            case "delegates.php":
                return list(changed(d, "delegates", date), check);
            case "groups.php":
                return status(changed(d, "groups", date), check, "groups", false);
            case "printers.php":
                return status(changed(d, "printers", date), check, "printers", false);
            case "group.php":
                return status(changed(d, "groupFields", date), check, "result", true);
            case "printer.php":
                return status(changed(d, "printerFields", date), check, "result", true);
            case "searchfields.php":
                return status(changed(d, "searchFields", date), check, "result", true);
            // This ignores date and check, giving every resource each time with status fixed at 1.
            case "resources.php": {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.add("result", d.get("resources"));
                return o.toString();
            }
            case "resource.php":
                return send(d, q.get("id"), q.get("email"));
            // An unknown name gives null, which handle answers with 404.
            default:
                return null;
        }
    }

    /** The items of that list whose modification time is after the given one. */
    private static JsonArray changed(JsonObject d, String key, long date) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray(key)) {
            if (Long.parseLong(e.getAsJsonObject().get("modDate").getAsString()) > date) {
                out.add(e);
            }
        }
        return out;
    }

    /** A bare check gives the count in brackets, else the items themselves. */
    private static String list(JsonArray items, String check) {
        // Any check value counts, so check=1 with three changed items gives [3].
        return check != null ? "[" + items.size() + "]" : items.toString();
    }

    /** check=1 says whether anything changed; check=0 gives what did, fields wrapped in result. */
    private static String status(JsonArray items, String check, String key, boolean fields) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        if ("1".equals(check)) {
            o.addProperty("update", items.size() > 0 ? 1 : 0);
        } else if (fields) {
            JsonObject f = new JsonObject();
            f.add("fields", items);
            JsonArray result = new JsonArray();
            result.add(f);
            o.add(key, result);
        } else {
            o.add(key, items);
        }
        return o.toString();
    }

    private static String send(JsonObject d, String id, String email) {
        for (JsonElement e : d.getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsString().equals(id)) {
                // This only logs the request and sends nothing, and status 1 just means a matching
                // id was found.
                System.out.println("stand-in: resource \"" + r.get("name").getAsString() + "\" sent to " + email);
                return "{\"status\":1}";
            }
        }
        return "{\"status\":0}";
    }
}
