// Stand-in for the EPG service (a server that can't be reached from here). It does the service's
// work from the plain files in stubs/epgservice/data: users.json maps each user code to its
// playlists and its EPG schedule. It answers on a loopback port:
//   GET /tv-api/{code}          {"m3u": [...], "json": "..."}; 404 for an unknown code; 403 with
//                                {"error":"inactive"} for an inactive one
//   GET /m3u/{file}             the playlist, with {base} replaced by this server's address
//   GET /epg/{code}/2?days=N    the EPG of the next N days: the daily schedule of each channel
//                                repeated from today's midnight, times in epoch seconds; a schedule
//                                file that is not valid JSON is passed on as it is
//   GET /img/{file}             a logo or programme icon
// A user entry it can't read (such as "m3u" that is not a list) gets a 500 server error.
package epgservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

public class EpgServiceStandIn {

    private final HttpServer mServer;
    private final File mDataDir;
    private final String mBase;

    private EpgServiceStandIn(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the service on a free loopback port, serving the data in dataDir. */
    public static EpgServiceStandIn start(File dataDir) throws IOException {
        return new EpgServiceStandIn(dataDir, 0);
    }

    public String getBaseUrl() {
        return mBase;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if (path.length == 3 && path[1].equals("tv-api")) {
                userUrls(exchange, path[2]);
            } else if (path.length == 3 && path[1].equals("m3u")) {
                String m3u = new String(Files.readAllBytes(dataFile(path[2]).toPath()), StandardCharsets.UTF_8);
                send(exchange, 200, "audio/x-mpegurl", m3u.replace("{base}", mBase).getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 4 && path[1].equals("epg") && path[3].equals("2")) {
                epg(exchange, path[2], exchange.getRequestURI().getQuery());
            } else if (path.length == 3 && path[1].equals("img")) {
                send(exchange, 200, "image/png", Files.readAllBytes(dataFile("img/" + path[2]).toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject user(String code) throws IOException {
        String users = new String(Files.readAllBytes(dataFile("users.json").toPath()), StandardCharsets.UTF_8);
        JsonElement user = new JsonParser().parse(users).getAsJsonObject().get(code);
        return user == null ? null : user.getAsJsonObject();
    }

    private void userUrls(HttpExchange exchange, String code) throws IOException {
        JsonObject user = user(code);
        if (user == null) {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (user.has("inactive") && user.get("inactive").getAsBoolean()) {
            send(exchange, 403, "application/json", "{\"error\":\"inactive\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        JsonArray m3u = new JsonArray();
        for (JsonElement file : user.getAsJsonArray("m3u")) {
            m3u.add(mBase + "/m3u/" + file.getAsString());
        }
        answer.add("m3u", m3u);
        answer.addProperty("json", mBase + "/epg/" + code + "/");
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void epg(HttpExchange exchange, String code, String query) throws IOException {
        JsonObject user = user(code);
        if (user == null || !user.has("epg")) {
            send(exchange, 404, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int days = 1;
        if (query != null && query.startsWith("days=")) {
            days = Integer.parseInt(query.substring(5));
        }
        byte[] raw = Files.readAllBytes(dataFile(user.get("epg").getAsString()).toPath());
        JsonArray schedule;
        try {
            schedule = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 200, "application/json", raw);
            return;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long todayUtc = midnight.getTimeInMillis() / 1000L;

        JsonArray epgs = new JsonArray();
        for (JsonElement channel : schedule) {
            JsonArray programmes = new JsonArray();
            for (int day = 0; day < days; day++) {
                for (JsonElement slot : channel.getAsJsonObject().getAsJsonArray("programme")) {
                    JsonObject programme = slot.getAsJsonObject().deepCopy();
                    String[] hhmm = programme.remove("start").getAsString().split(":");
                    long start = todayUtc + day * 86400L
                            + Integer.parseInt(hhmm[0]) * 3600L + Integer.parseInt(hhmm[1]) * 60L;
                    programme.addProperty("start_utc", start);
                    programme.addProperty("stop_utc", start + programme.remove("length").getAsLong() * 60L);
                    if (programme.has("icon")) {
                        programme.addProperty("icon", mBase + "/img/" + programme.get("icon").getAsString());
                    }
                    programmes.add(programme);
                }
            }
            JsonObject epg = new JsonObject();
            epg.add("tvg_id", channel.getAsJsonObject().get("tvg_id"));
            epg.add("programme", programmes);
            epgs.add(epg);
        }
        send(exchange, 200, "application/json", new Gson().toJson(epgs).getBytes(StandardCharsets.UTF_8));
    }

    private File dataFile(String name) throws IOException {
        File file = new File(mDataDir, name);
        if (!file.isFile()) {
            throw new IOException("no such file: " + name);
        }
        return file;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
