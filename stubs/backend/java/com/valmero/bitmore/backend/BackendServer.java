package com.valmero.bitmore.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the parking service's backend server, which can't be had (it also commands the lots' robots): a
 * small HTTP server on the JDK's {@code com.sun.net.httpserver} at {@code http://127.0.0.1:8090/}, the address of
 * the app's setting {@code api_base_url}. Every call is a POST of form fields (or multipart with a {@code file}
 * part for uploads) to a path; the user comes from the {@code token} field. Answers are
 * {@code {"code":1|0|-1,"msg":..,"data":..}}, computed by {@link BackendState} from the seed
 * {@code backend-seed.json} (class path) and the calls so far. Pictures are served from {@code /static/}
 * (solid PNGs made here), uploads from {@code /uploads/}.
 *
 * <p>Run on its own: {@code java -cp <classes>:<resources>:<gson jar> com.valmero.bitmore.backend.BackendServer}.
 */
public final class BackendServer {

    /** The port of the app's setting api_base_url. */
    public static final int PORT = 8090;
    /** Where the running HttpServer is kept; JDK classes are shared by every Robolectric sandbox of the JVM. */
    private static final String RUNNING_KEY = "com.valmero.bitmore.backend.server";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final BackendState state;
    private final Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> emptyPaths = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private BackendServer(HttpServer server, BackendState state) {
        this.server = server;
        this.state = state;
    }

    /** Starts a fresh server on the default port; see {@link #start(int)}. */
    public static BackendServer start() {
        return start(PORT);
    }

    /**
     * Starts a fresh server on the port of the app's api_base_url, with new state from the seed, after stopping
     * any earlier one of this JVM.
     */
    public static BackendServer start(int port) {
        synchronized (System.getProperties()) {
            Object earlier = System.getProperties().get(RUNNING_KEY);
            if (earlier instanceof HttpServer) {
                stop((HttpServer) earlier);
            }
            final HttpServer server = bind(port);
            final BackendServer backend = new BackendServer(server, new BackendState(loadSeed()));
            server.createContext("/", backend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so that its dispatcher thread is a daemon too and ends with the tests.
            Thread starter = new Thread(server::start, "backend-stand-in-start");
            starter.setDaemon(true);
            starter.start();
            while (starter.isAlive()) {
                LockSupport.parkNanos(1000000L);
            }
            System.getProperties().put(RUNNING_KEY, server);
            return backend;
        }
    }

    /** Stops this server. */
    public void stop() {
        synchronized (System.getProperties()) {
            stop(server);
            System.getProperties().remove(RUNNING_KEY, server);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/ (SMS codes are printed here)");
        new CountDownLatch(1).await();
    }

    // ---- test hooks ----

    /** How many calls of the path have come in so far. */
    public int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** From now on the path answers success with no data (null), as a server with nothing on file for it would. */
    public void answerEmpty(String path) {
        emptyPaths.add(path);
    }

    /** The SMS code last sent to the phone by app/users/code, or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** Logs the phone in as app/users/enter does (without a code); answers that call's data as JSON text (token, is_reg). */
    public String logIn(String phone) {
        return GSON.toJson(state.logIn(phone));
    }

    /** Sets the wallet balance (user_money, e.g. "100.00") of the phone's user. */
    public void setBalance(String phone, String money) {
        state.setBalance(phone, money);
    }

    /** Adds an order of the phone's user (with their default car) at a spot, in the given status and pay status; answers its id. */
    public int addOrder(String phone, int spotId, int orderStatus, int payStatus) {
        return state.addOrder(phone, spotId, orderStatus, payStatus);
    }

    /** The stored order, live: a test may set e.g. delivery_code 1 (obstacle), delivery_status "3" or timeout 1. */
    public JsonObject order(int orderId) {
        return state.order(orderId);
    }

    /** The stored payment of the trade number, live: its amount asked of the provider, whether paid. */
    public JsonObject payment(String tradeNo) {
        return state.payment(tradeNo);
    }

    /** The stored lot, live: a test may set e.g. open_hours "00:00-00:00" (closed). */
    public JsonObject lot(int lotId) {
        return state.lot(lotId);
    }

    /** The cars of the phone's user as stored now (copies, in the order they were added). */
    public JsonArray cars(String phone) {
        return state.cars(phone);
    }

    /** The shop's goods, live: a test may empty the list (no goods on sale) or read a stock. */
    public JsonArray goods() {
        return state.goods();
    }

    /** The fault types of a move-out fault, live: a test may empty the list (none to be had). */
    public JsonArray faultTypes() {
        return state.faultTypes();
    }

    /** Removes every lot: the lot list answers empty and the nearest lot null. */
    public void removeLots() {
        state.removeLots();
    }

    /** Sets build_in of app/common/version (the app updates when it is above its versionCode). */
    public void setBuildIn(int buildIn) {
        state.setBuildIn(buildIn);
    }

    /** Sets force_update of app/common/version (1: the update can't be put off). */
    public void setForceUpdate(boolean force) {
        state.setForceUpdate(force);
    }

    /** While stuck, the robots finish no move (for the move-out fault and the polling time-outs). */
    public void setRobotStuck(boolean stuck) {
        state.setRobotStuck(stuck);
    }

    /** Reports the latest unpaid WeChat/Alipay payment paid, as the provider would; answers its trade number or null. */
    public String settleLastPayment() {
        return state.settleLastPayment();
    }

    // ---- HTTP ----

    /** Binds the port, waiting up to 5 s for a server just stopped to let it go. */
    private static HttpServer bind(int port) {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                if (!(e instanceof BindException) || attempt == 50) {
                    throw new UncheckedIOException(e);
                }
                LockSupport.parkNanos(100000000L);
            }
        }
    }

    private static void stop(HttpServer server) {
        server.stop(0);
        if (server.getExecutor() instanceof ExecutorService) {
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    private static JsonObject loadSeed() {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend-seed.json");
        if (in == null) {
            throw new IllegalStateException("backend-seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            calls.merge(path, 1, Integer::sum);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + PORT : host) + "/";
            byte[] body = read(exchange.getRequestBody());
            if (path.startsWith("static/") || path.startsWith("uploads/")) {
                byte[] content = path.startsWith("static/") ? staticFile(path.substring("static/".length())) : state.file(path);
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                send(exchange, content == null ? 404 : 200, type, content == null ? new byte[0] : content);
                return;
            }
            Map<String, String> form = new HashMap<>();
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                file = parseMultipart(body, contentType, form);
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
            JsonObject answer = emptyPaths.contains(path) ? BackendState.envelope(1, "成功", com.google.gson.JsonNull.INSTANCE)
                    : state.handle(path, form, file, base);
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject answer = BackendState.envelope(0, "服务器错误：" + e, com.google.gson.JsonNull.INSTANCE);
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is left out, so the call answers that the field is missing
            }
        }
    }

    /** Reads multipart/form-data: text parts go into the form, the file part's name too (as "file"); answers its bytes. */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> form) {
        byte[] file = null;
        String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (filename.find()) {
                file = bytes;
                form.put("file", new String(filename.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name.find()) {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A picture is a small solid PNG whose colour comes from its name; the update file is a small archive. */
    private static byte[] staticFile(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            int[] pixels = new int[240 * 120];
            java.util.Arrays.fill(pixels, rgb);
            image.setRGB(0, 0, 240, 120, pixels, 0, 240);
            ImageIO.write(image, "png", out);
        } else if (name.endsWith(".apk")) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("Update package of the backend stand-in.".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } else {
            return null;
        }
        return out.toByteArray();
    }
}
