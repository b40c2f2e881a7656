// Stand-in for the app's backend server, the one com.obrilix.doka.http.ApiService calls (its real
// host is not reachable here): a plain HTTP server on 127.0.0.1 (a free port) for the app's three
// calls, answering in the shapes the app's entities parse (BaseRespEntity, CameraData,
// VersionUpdateResp). It is test code: the pom compiles stubs/server/ with the tests, and
// tools/sources.py keeps it out of the app. The tests and the start command reach it through
// testing/HostSetup, which points the app's doka.api.baseUrl setting at it.
//   POST api/vip/redeem       a purchase check: every code is refused, except the one code that a
//                             test's own call to acceptCode() lets through (once: codes are single-use).
//   POST api/scene/upload     reads the uploaded JPEG: its brightest area becomes the template picture
//                             (served back under templates/), with the zoom that frames it (the app
//                             reads ExifFocalLength as a zoom ratio) and a filter suggestion (one of
//                             the app's FilterItem codes) from that area's mean colour.
//   POST api/app/checkUpdate  compares the request's versionCode with the version offerVersion() set:
//                             newer gives that update type (2 optional, 3 forced) and the APK's URL on
//                             this server (apk/) and the stores it is listed in (listInStore()),
//                             anything else type 1 (up to date).
package com.obrilix.doka.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendStandIn {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, byte[]> templates = new ConcurrentHashMap<>();
    private volatile String acceptedCode;
    private volatile Map<String, Object> offered;
    private volatile int failStatus;

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static BackendStandIn start() throws IOException {
        return new BackendStandIn();
    }

    /** The base URL for the app's doka.api.baseUrl setting, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Lets the next redeem of [code] succeed; only a test's own call may set this. */
    public void acceptCode(String code) {
        acceptedCode = code;
    }

    /** The version checkUpdate offers to any older app: updateType 2 (optional) or 3 (forced). */
    public void offerVersion(int versionCode, String versionName, int updateType, String notes) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionName", versionName);
        version.put("versionCode", versionCode);
        version.put("updateType", updateType);
        version.put("updateDesc", notes);
        version.put("apkUrl", baseUrl() + "apk/doka_" + versionName + ".apk");
        version.put("storeStatus", new LinkedHashMap<>());
        offered = version;
    }

    /** Marks the offered version as listed in a vendor's app store (storeStatus, e.g. "tencent"). */
    @SuppressWarnings("unchecked")
    public void listInStore(String store) {
        ((Map<String, Object>) offered.get("storeStatus")).put(store, true);
    }

    /**
     * The fields of the last request to [path] (e.g. "api/vip/redeem"): form fields, JSON members or
     * multipart text parts by name; an uploaded file part reads "file name, content type, n bytes".
     */
    public Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** Answers the next request with this HTTP status (e.g. 500) and no JSON, as a failing server would. */
    public void failNext(int status) {
        failStatus = status;
    }

    /** Back to the start: no failure due, no code accepted, no version offered, nothing recorded. */
    public void reset() {
        failStatus = 0;
        acceptedCode = null;
        offered = null;
        lastRequests.clear();
        templates.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int fail = failStatus;
        if (fail != 0) {
            failStatus = 0;
            send(exchange, fail, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            if (path.startsWith("templates/") && templates.containsKey(path)) {
                send(exchange, 200, "image/jpeg", templates.get(path));
            } else if (path.startsWith("apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk(path));
            } else if (path.equals("api/vip/redeem")) {
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                lastRequests.put(path, fields);
                answer(exchange, redeem(fields.get("code")));
            } else if (path.equals("api/scene/upload")) {
                Map<String, String> fields = new LinkedHashMap<>();
                byte[] file = multipart(body, type, fields);
                lastRequests.put(path, fields);
                answer(exchange, scene(file, fields.get("zoom")));
            } else if (path.equals("api/app/checkUpdate")) {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, String> fields = new LinkedHashMap<>();
                request.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
                lastRequests.put(path, fields);
                answer(exchange, update(request.get("versionCode").getAsInt()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> redeem(String code) {
        if (code != null && code.equals(acceptedCode)) {
            acceptedCode = null;
            return resp(0, "兑换成功", null);
        }
        return resp(1, "兑换码无效或已被使用", null);
    }

    private Map<String, Object> update(int versionCode) {
        Map<String, Object> version = offered;
        if (version != null && (Integer) version.get("versionCode") > versionCode) {
            return resp(0, "succ", version);
        }
        Map<String, Object> latest = new LinkedHashMap<>();
        latest.put("versionCode", versionCode);
        latest.put("updateType", 1);
        return resp(0, "succ", latest);
    }

    /**
     * The frame is cut in a 4x4 grid; the template is the box around the cells at least halfway in
     * brightness from the frame's mean to its brightest cell.
     */
    private Map<String, Object> scene(byte[] jpeg, String zoom) throws IOException {
        BufferedImage frame = jpeg == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
        if (frame == null) {
            return resp(1, "无法识别的图片", null);
        }
        int w = frame.getWidth(), h = frame.getHeight();
        double[][] cell = new double[4][4];
        double mean = 0, brightest = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                cell[i][j] = mean(frame, j * w / 4, i * h / 4, (j + 1) * w / 4, (i + 1) * h / 4)[3];
                mean += cell[i][j] / 16;
                brightest = Math.max(brightest, cell[i][j]);
            }
        }
        int top = 4, left = 4, bottom = 0, right = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (cell[i][j] >= (mean + brightest) / 2) {
                    top = Math.min(top, i); left = Math.min(left, j);
                    bottom = Math.max(bottom, i + 1); right = Math.max(right, j + 1);
                }
            }
        }
        int x0 = left * w / 4, y0 = top * h / 4, x1 = right * w / 4, y1 = bottom * h / 4;
        BufferedImage area = frame.getSubimage(x0, y0, x1 - x0, y1 - y0);
        BufferedImage copy = new BufferedImage(area.getWidth(), area.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(area, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(copy, "jpg", out);
        String name = "templates/" + System.nanoTime() + ".jpg";
        templates.put(name, out.toByteArray());

        double[] rgb = mean(frame, x0, y0, x1, y1);
        double factor = Math.min((double) w / (x1 - x0), (double) h / (y1 - y0));
        double current = zoom == null ? 1 : Double.parseDouble(zoom);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ExifFocalLength", String.format(Locale.ROOT, "%.1f", current * factor));
        data.put("BodyRange", String.format(Locale.ROOT, "%.2f", 1 / (factor * factor)));
        data.put("PredictSubAreaPicURL", baseUrl() + name);
        data.put("SubAreaSize", (x1 - x0) + "x" + (y1 - y0));
        data.put("LeftTopCrd", Arrays.asList(x0, y0));
        data.put("RightDownCrd", Arrays.asList(x1, y1));
        data.put("ComposeReason", "画面最亮的区域是主体，建议放大后以它构图");
        data.put("AiCameraFilter", filter(rgb));
        return resp(0, "succ", data);
    }

    /** A FilterItem code by the area's mean colour: dark, warm, cool, green or neutral. */
    private static Map<String, String> filter(double[] rgb) {
        String code, reason;
        if (rgb[3] < 60) {
            code = "k_portra_400"; reason = "光线偏暗，高感光度胶片保留暗部细节";
        } else if (rgb[0] - rgb[2] > 20) {
            code = "k_gold_200"; reason = "暖色调画面，金色胶片让暖光更浓郁";
        } else if (rgb[2] - rgb[0] > 20) {
            code = "f_cc"; reason = "冷色调画面，经典正片色彩更沉稳";
        } else if (rgb[1] - Math.max(rgb[0], rgb[2]) > 10) {
            code = "f_400h"; reason = "绿色居多，柔和的绿色表现更自然";
        } else {
            code = "f_c200"; reason = "色彩均衡，日常胶片还原真实色彩";
        }
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put("FilterName", code);
        filter.put("Reason", reason);
        return filter;
    }

    /** Mean red, green, blue and luminance of a box of the image. */
    private static double[] mean(BufferedImage image, int x0, int y0, int x1, int y1) {
        double r = 0, g = 0, b = 0;
        int step = Math.max(1, Math.min(x1 - x0, y1 - y0) / 32), n = 0;
        for (int y = y0; y < y1; y += step) {
            for (int x = x0; x < x1; x += step) {
                int p = image.getRGB(x, y);
                r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                n++;
            }
        }
        r /= n; g /= n; b /= n;
        return new double[] {r, g, b, 0.299 * r + 0.587 * g + 0.114 * b};
    }

    /** A small zip that stands for the APK (it is never installed here). */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in for " + path + " from the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Reads a multipart/form-data body: text parts go into [fields] by name, the file part as
     * "file name, content type, n bytes"; returns the file part's bytes.
     */
    private static byte[] multipart(byte[] body, String contentType, Map<String, String> fields) {
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] file = null;
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(delimiter))) {
            int split = chunk.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(chunk);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"[\\s\\S]*Content-Type: (\\S+)").matcher(chunk.substring(0, split));
            if (fileName.find()) {
                file = value;
                fields.put(name.group(1), fileName.group(1) + ", " + fileName.group(2) + ", " + value.length + " bytes");
            } else {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static Map<String, Object> resp(int code, String message, Object data) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", code);
        resp.put("message", message);
        resp.put("data", data);
        return resp;
    }

    private void answer(HttpExchange exchange, Map<String, Object> resp) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(resp).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
