/*
 * Stand-in for the app's backend, which is not available: one small HTTP server (JDK HttpServer
 * and Gson only, no Android classes) answering every call the app makes to its API, user service,
 * route backend, picture server, Thumbor, picture storage and the OAuth token endpoint, with the
 * state kept in memory by ServerState. Listens on 127.0.0.1 only. Point the app at it with the
 * system property streetview.server (see Util.host).
 *
 * Standalone: java -cp <classes>:<gson> com.lannonia.streetview.server.StreetViewServer [port [data file]]
 * In a test: server = new StreetViewServer(); server.start(0); ... server.getState() ... server.stop();
 */
package com.lannonia.streetview.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StreetViewServer implements HttpHandler {

    public static final String DEFAULT_DATA_FILE = "stubs/server-data.json";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern SIZE = Pattern.compile("/(\\d+)x(\\d+)/");
    private static final String STORAGE = "/app_pictures/";

    private final ServerState state;
    private HttpServer server;
    private ExecutorService executor;

    /** Seeds from stubs/server-data.json, relative to the working directory. */
    public StreetViewServer() throws IOException {
        this(new File(DEFAULT_DATA_FILE));
    }

    public StreetViewServer(File dataFile) throws IOException {
        String data = new String(Files.readAllBytes(dataFile.toPath()), UTF8);
        state = new ServerState(new JsonParser().parse(data).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StreetViewServer server = args.length > 1 ? new StreetViewServer(new File(args[1])) : new StreetViewServer();
        server.start(port);
        System.out.println("Stand-in backend listening on " + server.getUrl());
    }

    /** Port 0 takes any free port; returns the port bound. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public ServerState getState() {
        return state;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Headers out = exchange.getResponseHeaders();
        try {
            Map<String, String> headers = new HashMap<String, String>();
            Object result = dispatch(exchange, headers);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                out.set(h.getKey(), h.getValue());
            }
            if (result instanceof JsonElement) {
                out.set("Content-Type", "application/json; charset=UTF-8");
                send(exchange, 200, new Gson().toJson((JsonElement) result).getBytes(UTF8));
            } else {
                send(exchange, 200, (byte[]) result);
            }
        } catch (ServerState.Failure f) {
            fail(exchange, f.status, f.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException
                | IndexOutOfBoundsException | NullPointerException e) {
            fail(exchange, 400, "Invalid request: " + e);
        } catch (RuntimeException e) {
            fail(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(HttpExchange exchange, Map<String, String> headers) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");

        switch (method + " " + path) {
            case "GET /streetviewroutemetadata":
                headers.put("VERSION", String.valueOf(state.getVersion()));
                return state.getRouteMetadata();
            case "GET /streetviewfullroutedata":
                return state.getRouteDetails(number(q, "_id"));
            case "GET /panoramiopictures":
                return state.getPanoramio(number(q, "_id"), base(exchange));
            case "GET /picture":
                int width = q.containsKey("screenSize") ? Integer.parseInt(q.get("screenSize")) : 640;
                width = "true".equals(q.get("dataSaveMode")) ? width / 2 : width;
                // The picture server is answered with a placeholder, not a stored picture: a
                // solid-colour PNG seeded by the path plus picName, as wide as screenSize (640 if
                // absent), halved when dataSaveMode is "true", and two thirds as high, so 640
                // gives 640 by 426 and data-save mode gives 320 by 213.
                return image(exchange, path + q.get("picName"), width, width * 2 / 3);
            case "POST /users":
                return state.signIn(json(body).getAsJsonObject(), auth, headers);
            case "GET /users":
                if (q.containsKey("user")) {
                    return state.getUser(number(q, "user"));
                }
                return state.searchUsers(q.get("userSearchText"), integer(q, "page", 1), integer(q, "maxResults", 25));
            case "POST /forgotpassword":
                String email = new String(body, UTF8).trim();
                state.forgotPassword(email.startsWith("\"") ? json(body).getAsString() : email);
                return null;
            case "POST /resetpassword":
                state.resetPassword(json(body).getAsJsonObject());
                return null;
            case "GET /userstats":
                long since = q.containsKey("lastDownloadTime") ? number(q, "lastDownloadTime") : 0L;
                return state.getStats(optional(q, "user"), optional(q, "friendId"), since, headers);
            case "POST /userstats":
                state.getCaller(auth);
                state.postStats(number(q, "user"), json(body).getAsJsonArray());
                return null;
            case "GET /friendrequests":
                return state.getFriendRequests(optional(q, "user"), optional(q, "friendId"));
            case "POST /friendrequests":
                state.getCaller(auth);
                state.sendFriendRequest(json(body).getAsJsonObject());
                return null;
            case "DELETE /friendrequests":
                state.getCaller(auth);
                state.deleteFriendRequest(optional(q, "user"), optional(q, "friendId"));
                return null;
            case "GET /friendships":
                return state.getFriendships(optional(q, "user"));
            case "POST /friendships":
                state.getCaller(auth);
                return state.createFriendship(json(body).getAsJsonObject());
            case "POST /walksessions":
                state.getCaller(auth);
                return state.createWalkSession(json(body).getAsJsonObject());
            case "DELETE /walksessions":
                state.getCaller(auth);
                state.deleteWalkSession(optional(q, "user"), optional(q, "id"));
                return null;
            case "GET /walksessioninvites":
                return state.getWalkSessionInvites(optional(q, "friendId"), q.get("route_id"));
            case "POST /walksessioninvites":
                state.getCaller(auth);
                state.createWalkSessionInvite(json(body).getAsJsonObject());
                return null;
            case "DELETE /walksessioninvites":
                state.getCaller(auth);
                state.deleteWalkSessionInvite(optional(q, "user"), optional(q, "id"), optional(q, "friendId"));
                return null;
            case "POST /registerandroiddevice":
                state.getCaller(auth);
                state.registerDevice(json(body).getAsJsonObject());
                return null;
            case "POST /queryusers":
                return state.queryUsers(json(body).getAsJsonArray());
            case "POST /o/oauth2/token":
                return state.issueStorageToken(params(new String(body, UTF8)));
            default:
                break;
        }
        if (method.equals("PUT") && path.startsWith("/users/")) {
            state.updateUser(Long.parseLong(path.substring("/users/".length())), json(body).getAsJsonObject(), state.getCaller(auth));
            return null;
        }
        if (method.equals("PUT") && path.startsWith(STORAGE)) {
            state.putFile(path, body, exchange.getRequestHeaders().getFirst("Content-Type"), auth);
            return null;
        }
        if (method.equals("GET")) {
            // Stored files by their storage path, also when named inside a Thumbor URL; anything
            // else (Thumbor URLs, route title pictures, Panoramio photos) is a placeholder.
            String full = exchange.getRequestURI().toString();
            ServerState.StoredFile file = full.contains(STORAGE) ? state.getFile(full.substring(full.lastIndexOf(STORAGE))) : null;
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", file.contentType);
                return file.bytes;
            }
            // A Thumbor URL gets a solid-colour PNG sized by its first WxH segment (e.g. /300x200/
            // gives 300 by 200), where Thumbor itself would fetch and resize the named picture;
            // the colour comes from the hash of the whole URL, so one URL always gets the same
            // colour.
            Matcher size = SIZE.matcher(full);
            if (size.find()) {
                return image(exchange, full, Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)));
            }
            // Without a size segment, any other GET also gets a placeholder rather than a real
            // photo: 1024 by 768 when the path holds /large/, otherwise 500 by 375.
            return image(exchange, full, path.contains("/large/") ? 1024 : 500, path.contains("/large/") ? 768 : 375);
        }
        throw new ServerState.Failure(404, "Unknown request " + method + " " + path);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void fail(HttpExchange exchange, int status, String cause) throws IOException {
        exchange.getResponseHeaders().set("cause", cause);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        send(exchange, status, cause.getBytes(UTF8));
    }

    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    private static JsonElement json(byte[] body) {
        return new JsonParser().parse(new String(body, UTF8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Query string or form body; empty pairs (as in "?&a=1") are skipped. */
    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty() && eq != 0) {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static Long optional(Map<String, String> q, String name) {
        String value = q.get(name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    private static long number(Map<String, String> q, String name) {
        Long value = optional(q, name);
        if (value == null) {
            throw new ServerState.Failure(400, "Missing " + name);
        }
        return value;
    }

    private static int integer(Map<String, String> q, String name, int fallback) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : fallback;
    }

    private static byte[] image(HttpExchange exchange, String seed, int width, int height) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        return png(seed.hashCode(), width, height);
    }

    /** A PNG of one solid colour picked from the seed; sides are kept within 1..2048. */
    static byte[] png(int seed, int width, int height) throws IOException {
        width = width <= 0 ? 64 : Math.min(width, 2048);
        height = height <= 0 ? 64 : Math.min(height, 2048);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (64 + (seed & 0x7f));
            row[2 + x * 3] = (byte) (64 + ((seed >> 8) & 0x7f));
            row[3 + x * 3] = (byte) (64 + ((seed >> 16) & 0x7f));
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(UTF8);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
