// Stand-in for the social network's API server, which can't be had here: a plain JDK HTTP server on
// 127.0.0.1 answering the methods the app calls, in the API's JSON shapes, from a data file loaded
// at start. Start: see README. The app's pref "apiUrl" points at http://127.0.0.1:PORT/method/.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    /** One API method: its answer for the request's parameters, or an ApiError; any other exception answers as error 1. */
    public interface Method {
        Object call(Map<String, String> params) throws Exception;
    }

    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The data file's state; methods change it as calls change it. */
    public final JSONObject data;
    public final File dataDir;
    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<>();

    public ApiServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        // Plain HTTP on loopback only, where the real API is served over HTTPS.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/method/", this::handleMethod);
        server.createContext("/files/", this::handleFile);
    }

    public void register(String name, Method method) {
        methods.put(name, method);
    }

    /** The address the app's pref "apiUrl" takes. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/method/";
    }

    /** The address of a file in the data folder, as the data names it. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static String require(Map<String, String> params, String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.isEmpty())
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name + " is undefined");
        return v;
    }

    public static int requireInt(Map<String, String> params, String name) throws ApiError {
        try {
            return Integer.parseInt(require(params, name));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name + " not integer");
        }
    }

    private void handleMethod(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The version parameter v, which the real API reads, is ignored here, so answers never
        // depend on it.
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        try {
            send(ex, 200, answer(ex.getRequestURI().getPath().substring("/method/".length()), params).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The API's answer: {"response": …}, or {"error": {"error_code", "error_msg"}}. */
    private String answer(String name, Map<String, String> params) throws JSONException {
        // Errors carry only error_code and error_msg, without the request_params list the real API
        // adds, and no rate limit (error 6) is ever applied.
        JSONObject answer = new JSONObject();
        try {
            Method m = methods.get(name);
            if (m == null)
                throw new ApiError(3, "Unknown method passed");
            // One fixed token from the data file is accepted, and it names no user; the real API
            // accepts each token it issued, for that token's own user.
            if (!data.getString("token").equals(params.get("access_token")))
                throw new ApiError(5, "User authorization failed: invalid access_token");
            synchronized (this) {
                answer.put("response", m.call(params));
            }
        } catch (ApiError e) {
            answer.put("error", new JSONObject().put("error_code", e.code).put("error_msg", e.getMessage()));
        } catch (Exception e) {
            answer.put("error", new JSONObject().put("error_code", 1).put("error_msg", "Unknown error occurred: " + e));
        }
        return answer.toString();
    }

    private void handleFile(HttpExchange ex) throws IOException {
        File f = new File(dataDir, ex.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath()))
            send(ex, 404, new byte[0], "text/plain");
        else
            send(ex, 200, Files.readAllBytes(f.toPath()), URLConnection.guessContentTypeFromName(f.getName()) != null ? URLConnection.guessContentTypeFromName(f.getName()) : "application/octet-stream");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** ApiServer PORT DATA.json: serves until stopped. */
    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
        ArticleMethods.register(s);
        AudioMethods.register(s);
        s.start();
        System.out.println("API stand-in at " + s.apiUrl());
    }
}
