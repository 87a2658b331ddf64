/*
 * Stand-in for the app's own server (MediaUtils.smartUrl and the file URLs beside it) together with
 * plain stand-ins of the Seniverse and QWeather APIs and the AI chat service, on the JDK's
 * com.sun.net.httpserver. StepServer.start(0) serves them all on a free loopback port; the app
 * reaches them through the system properties step.server, step.seniverse, step.qweather and
 * step.ai, each set to the returned base URL.
 */
package stubserver;

import com.alibaba.fastjson2.JSONObject;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class StepServer {
    /** The folders served back by name: /step/trail, /step/imgtrail, /step/imgsport, /step/icon. */
    static final List<String> KINDS = List.of("trail", "imgtrail", "imgsport", "icon");
    static StepApi api;

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its base URL. */
    public static String start(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(lo, port), 0);
        Path dir = Files.createTempDirectory("stepserver");
        for (String kind : KINDS) {
            Files.createDirectories(dir.resolve(kind));
        }
        api = new StepApi(dir);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException e) {
                // left for the system's temp cleaning
            }
        }));
        server.createContext("/", StepServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "step-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, the server's dispatcher thread is a daemon too and does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String host = lo.getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    /** The last SMS code sent to this phone for this type (what the SMS gateway delivered), or null. */
    public static String smsCode(String phone, String type) {
        return api.smsCode(phone, type);
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Step server at " + url + "; set step.server, step.seniverse, step.qweather and step.ai to it.");
        Thread.currentThread().join();
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            List<Object[]> files = new ArrayList<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), p);
            } else if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    parseMultipart(body, m.group(1), p, files);
                }
            }
            Object reply;
            if (path.startsWith("/mstsServer/smart/")) {
                reply = api.call(path.substring(18), p, files);
            } else if (path.startsWith("/step/") && ex.getRequestMethod().equals("GET")) {
                reply = api.file(path.substring(6));
            } else {
                reply = OuterApis.call(path, p, body);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out;
            String contentType = "application/json; charset=utf-8";
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                contentType = "application/octet-stream";
            } else {
                out = (reply instanceof JSONObject ? ((JSONObject) reply).toJSONString() : reply.toString()).getBytes(StandardCharsets.UTF_8);
                if (reply instanceof String) {
                    contentType = "text/plain; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
    }

    static void parseQuery(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go into p; file parts into files as {field name, file name, bytes}. */
    static void parseMultipart(byte[] b, String boundary, Map<String, String> p, List<Object[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int head = indexOf(b, blank, start);
            int next = head < 0 ? -1 : indexOf(b, delim, head + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName == null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                files.add(new Object[]{name, fileName, data});
            }
            i = next;
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
