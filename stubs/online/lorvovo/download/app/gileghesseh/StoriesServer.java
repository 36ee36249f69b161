/*
 * Stand-in for the app's stories server (MainActivity.strSite, "http://stories.example"), which can't
 * be had here: a small working replacement on 127.0.0.1, built on the JDK's HttpServer. It answers the
 * API paths that the app posts to from the data in stubs/stories.json, as {"errors":[],"data":[...]},
 * and serves the audio and cover files of stubs/files/ under /files/.
 */
package online.lorvovo.download.app.gileghesseh;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesServer {
    private static final Path STUBS = Paths.get("stubs");

    private final HttpServer server;
    private final int pageSize;
    private final JSONObject db;

    /** port 0 picks a free one; pageSize is how many stories a page of /api/v1/stories/get holds. */
    public StoriesServer(int port, int pageSize) throws IOException, JSONException {
        this.pageSize = pageSize;
        db = new JSONObject(new String(Files.readAllBytes(STUBS.resolve("stories.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.startsWith("/files/")) {
                Path file = STUBS.resolve("files").resolve(Paths.get(path).getFileName());
                if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
            } else {
                JSONArray data = answer(path, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (data != null) {
                    body = new JSONObject().put("errors", new JSONArray()).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The "data" list for an API path, or null for a path the server doesn't have. */
    private JSONArray answer(String path, Map<String, String> params) throws JSONException {
        String id = params.getOrDefault("id", "");
        switch (path) {
            case "/api/v1/writers/get":
                return db.getJSONArray("writers");
            case "/api/v1/goyesh/get":
                return db.getJSONArray("goyesh");
            case "/api/v1/stories/get": {
                List<JSONObject> all = stories("", "");
                String orderBy = params.getOrDefault("orderby", "id");
                int sign = "desc".equals(params.get("order")) ? -1 : 1;
                all.sort((a, b) -> sign * a.optString(orderBy).compareTo(b.optString(orderBy)));
                int page = Integer.parseInt(params.getOrDefault("pagenum", "1"));
                int from = Math.min(Math.max(page - 1, 0) * pageSize, all.size());
                return toJson(all.subList(from, Math.min(from + pageSize, all.size())));
            }
            case "/api/v1/stories/get_by_writer":
                return toJson(stories("writer", id));
            case "/api/v1/stories/get_by_goyesh":
                return toJson(stories("goyesh", id));
            case "/api/v1/stories/get_ids": {
                JSONArray ids = new JSONArray();
                for (JSONObject story : stories("", "")) ids.put(new JSONObject().put("id", story.getString("id")));
                return ids;
            }
            case "/api/v1/stories/get_by_id": {
                List<String> wanted = Arrays.asList(id.split(","));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject story : stories("", "")) {
                    if (wanted.contains(story.getString("id"))) found.add(story);
                }
                return toJson(found);
            }
            default:
                return null;
        }
    }

    /** The stories whose field (a writer's or dialect's id) equals value; all of them for field "". */
    private List<JSONObject> stories(String field, String value) throws JSONException {
        JSONArray rows = db.getJSONArray("stories");
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (field.isEmpty() || row.getString(field).equals(value)) result.add(row);
        }
        return result;
    }

    /** Stories as the app reads them: writer and goyesh by name, files as URLs on this server. */
    private JSONArray toJson(List<JSONObject> rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            String thumb = row.getString("thumb");
            out.put(new JSONObject()
                    .put("id", row.getString("id"))
                    .put("title", row.getString("title"))
                    .put("writer", name("writers", "fullname", row.getString("writer")))
                    .put("goyesh", name("goyesh", "title", row.getString("goyesh")))
                    .put("editor", row.getString("editor"))
                    .put("desc", row.getString("desc"))
                    .put("song_file", url() + "/files/" + row.getString("song"))
                    .put("thumb_file_thumb", thumb.isEmpty() ? "" : url() + "/files/" + thumb));
        }
        return out;
    }

    private String name(String list, String field, String id) throws JSONException {
        JSONArray rows = db.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i).getString(field);
        }
        return "";
    }
}
