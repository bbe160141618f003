// Stand-in for the app's HTTP APIs, which can't be had here: the editor API that ApiClient calls
// (music, lyrics, hand-draw elements, AE effects, fonts, backgrounds, style templates, speech,
// translation, video extract), the account API of RequestClient (sign-in, profile, feedback,
// version, service plans, orders) and the files that their answers point at. A small server on
// the JDK's com.sun.net.httpserver, on a loopback port, that works from the tables in data.json
// beside it (searching and paging them) and keeps profiles, orders, feedback and uploads in memory.
// The files it hands out (music, images, fonts, videos, zip packages) are made on first request,
// with ffmpeg for audio and video. Speech recognition is a plain stand-in: it answers timed lines
// whose number follows the uploaded audio's length. Sign-in and payment are plain stand-ins too:
// each WeChat sign-in code (or QQ openId) signs in one user, orders stay unpaid, and only a test's
// own call (markPaid) makes a user a member. The TTS call (transferFromWord) is not served: its
// body is encrypted with a key that the code hides. Answers are plain JSON, which the app's
// JsonConverterFactory reads as it is. Tests start it with ApiServer.start(), which also points
// the app at it (ApiRedirect's system property), and end it with stop().
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {

    /** Where the fonts that the font and style tables name are found (Debian's fonts-dejavu-core). */
    private static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern LINK = Pattern.compile("(http|https)://[^\\s]*");
    private static final Pattern PAY = Pattern.compile("/api/v1/servicePlan/([^/]+)/action/payWith(Wechat|Alipay)");

    private final HttpServer server;
    private final String url;
    /** The setting before start, put back by stop. */
    private final String previousSetting = System.getProperty(ApiRedirect.PROPERTY);
    private final JsonObject data;
    private final Path files;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Signed-in users by token, and the token of each sign-in key (e.g. "WECHAT:code"). */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> logins = new ConcurrentHashMap<>();
    /** Orders by id: planId, token, paid. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Speech tasks: uploaded audio length in ms by task id. */
    private final Map<String, Long> voiceTasks = new ConcurrentHashMap<>();
    /** Extracted links by the id of the video made for them. */
    private final Map<String, String> extracts = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        files = Files.createTempDirectory("apiserver");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ApiServer");
            thread.setDaemon(true);
            return thread;
        }));
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts a server on a free loopback port and points the app at it (system property
     * shouhui.api.url).
     */
    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        apiServer.server.start();
        System.setProperty(ApiRedirect.PROPERTY, apiServer.url);
        return apiServer;
    }

    /** Base URL, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return url;
    }

    /** Stops the server and puts the setting back as it was before start. */
    public void stop() {
        if (previousSetting == null) {
            System.clearProperty(ApiRedirect.PROPERTY);
        } else {
            System.setProperty(ApiRedirect.PROPERTY, previousSetting);
        }
        server.stop(0);
    }

    /**
     * The payment of the user's latest order comes through: the user (by the token the app
     * holds, LocalData.get().getToken()) becomes a member (status NORMAL) for that plan's days.
     */
    public synchronized void markPaid(String token) {
        JsonObject user = users.get(token);
        JsonObject order = null;
        for (JsonObject each : orders.values()) {
            if (token.equals(each.get("token").getAsString())) {
                order = each;
            }
        }
        if (user == null || order == null) {
            throw new IllegalStateException("No order of user " + token);
        }
        order.addProperty("paid", true);
        int days = find("plans", "id", order.get("planId").getAsString()).get("days").getAsInt();
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        long now = System.currentTimeMillis();
        user.addProperty("status", "NORMAL");
        user.addProperty("serviceStart", format.format(new Date(now)));
        user.addProperty("serviceEnd", format.format(new Date(now + TimeUnit.DAYS.toMillis(days))));
    }

    /** Publishes this version as the latest one (a test's own call). */
    public void publishVersion(int versionCode, String versionName) {
        data.getAsJsonObject("version").addProperty("versionCode", versionCode);
        data.getAsJsonObject("version").addProperty("versionName", versionName);
    }

    /** Feedback received so far: content, contact and token of each. */
    public List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The orders placed so far (orderId, planId, token, paid). */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            JsonElement answer = route(exchange, path, query(exchange));
            if (answer == null) {
                send(exchange, 404, "text/plain", ("No " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
        switch (path) {
            case "/api/v1/aeModel/enabled":
                return ok(page(select("effects", r -> is(r, "category", q.get("category"))), q, this::effect));
            case "/api/v1/HandDrawImage/categories":
                return ok(data.get("elementCategories"));
            case "/api/v1/HandDrawImage":
                return ok(page(select("elements", r -> is(r, "category", q.get("category"))), q, this::element));
            case "/api/v1/HandDrawImage/search":
                return ok(page(select("elements", r -> has(r, q.get("tag"), "name", "tags")), q, this::element).get("content"));
            case "/api/v1/newfont":
                return ok(page(select("fonts", r -> true), q, this::font));
            case "/api/v1/bgImage":
                return ok(page(select("backgrounds", r -> is(r, "category", q.get("category"))), q,
                        r -> background(r, "bg/", data.getAsJsonObject("backgroundKinds").get(text(r, "category")).getAsString())));
            case "/api/v1/bgvideo":
                return ok(page(select("bgVideos", r -> is(r, "category", q.get("category"))), q, r -> background(r, "bgvideo/", "video")));
            case "/api/v1/StyleTemplate":
                return ok(page(select("styles", r -> is(r, "category", q.get("category"))), q, this::style));
            case "/api/v1/music":
                return ok(page(select("music", r -> is(r, "category", q.get("category"))
                        || has(r, q.get("category"), "title", "singer")), q, this::musicEntry));
            case "/api/v1/lyric":
                return ok(page(select("music", r -> has(r, q.get("content"), "title", "singer", "lrc")), q, this::songDetail));
            case "/api.php":
                return "music".equals(q.get("m")) && "searchlrc".equals(q.get("a")) ? searchLrc(q.get("text")) : null;
            case "/api/v1/watermark/default":
                return extract(q.get("url"));
            case "/api/v1/voice/listen":
                return listen(exchange);
            case "/api/v1/voice/result":
                return voiceResult(q.get("taskId"), q.get("isSplitWords"));
            case "/api/v1/translate/xf":
                return translate(body(exchange));
            case "/api/v1/oauth/WECHAT":
                return signIn("WECHAT:" + q.get("code"));
            case "/api/v1/oauth/qq_login":
                return signIn("QQ:" + body(exchange).get("openId").getAsString());
            case "/api/v1/folk":
                return updateProfile(token, body(exchange));
            case "/api/v1/folk/me":
                return users.containsKey(token) ? ok(users.get(token)) : fail(401, "请先登录");
            case "/api/v1/folk/writeoff":
                return writeOff(token);
            case "/api/v1/appVersion/latest":
                return version();
            case "/api/v1/plan":
                return ok(data.get("plans"));
            case "/api/v1/feedback":
                return submitFeedback(token, body(exchange));
            default:
                Matcher pay = PAY.matcher(path);
                return pay.matches() ? order(token, pay.group(1), pay.group(2)) : null;
        }
    }


    private List<JsonObject> select(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(table)) {
            if (filter.test(element.getAsJsonObject())) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject find(String table, String field, String value) {
        List<JsonObject> found = select(table, r -> is(r, field, value));
        return found.isEmpty() || value == null ? null : found.get(0);
    }

    /** True when the record's field equals value; an empty value matches every record. */
    private static boolean is(JsonObject record, String field, String value) {
        return value == null || value.isEmpty() || value.equals(text(record, field));
    }

    /** True when one of the fields holds the keyword; an empty keyword matches every record. */
    private static boolean has(JsonObject record, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (text(record, field).toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject record, String field) {
        return record.has(field) ? record.get(field).getAsString() : "";
    }

    /** One page (page from 0, size) of the shaped records: {content, last}; all of them without paging. */
    private static JsonObject page(List<JsonObject> records, Map<String, String> q, Function<JsonObject, JsonObject> shape) {
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : records.size();
        int from = q.containsKey("page") ? Integer.parseInt(q.get("page")) * size : 0;
        JsonArray content = new JsonArray();
        for (int i = from; i < Math.min(records.size(), from + size); i++) {
            content.add(shape.apply(records.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("last", from + size >= records.size());
        page.addProperty("totalElements", records.size());
        return page;
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "成功");
        answer.add("data", payload);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private String file(String name) {
        return url + "/files/" + name;
    }


    private JsonObject effect(JsonObject r) {
        JsonObject item = new JsonObject();
        String id = text(r, "id");
        item.addProperty("id", id);
        item.addProperty("categoryId", text(r, "category"));
        item.addProperty("categoryName", text(r, "category"));
        item.addProperty("title", text(r, "title"));
        item.addProperty("desc", text(r, "desc"));
        item.addProperty("version", 1);
        item.addProperty("rank", r.get("rank").getAsInt());
        item.addProperty("isFree", r.get("isFree").getAsInt());
        item.addProperty("duration", r.get("seconds").getAsInt());
        item.addProperty("imageUrl", file("ae/" + id + ".png"));
        item.addProperty("videoUrl", file("ae/" + id + ".mp4"));
        item.addProperty("sourceUrl", file("ae/" + id + ".zip"));
        return item;
    }

    private JsonObject element(JsonObject r) {
        JsonObject item = new JsonObject();
        String id = text(r, "id");
        item.addProperty("id", r.get("id").getAsLong());
        item.addProperty("name", text(r, "name"));
        item.addProperty("category", text(r, "category"));
        item.addProperty("tags", text(r, "tags"));
        item.addProperty("url", file("element/" + id + ".png"));
        item.addProperty("cover", file("element/" + id + "_s.png"));
        return item;
    }

    private JsonObject font(JsonObject r) {
        JsonObject item = new JsonObject();
        item.addProperty("type", 1);
        item.addProperty("menuName", text(r, "name"));
        item.addProperty("preview", file("font/" + text(r, "id") + ".png"));
        item.addProperty("downloadUrl", file("font/" + text(r, "file")));
        return item;
    }

    /**
     * A background (folder bg/, kind by its category) or background video (bgvideo/): images hand
     * out the cover as the file; gifs, 3D packages (zip) and videos hand out their own file.
     */
    private JsonObject background(JsonObject r, String folder, String kind) {
        String id = text(r, "id");
        JsonObject item = new JsonObject();
        item.addProperty("id", r.get("id").getAsInt());
        item.addProperty("category", text(r, "category"));
        item.addProperty("title", text(r, "title"));
        item.addProperty("rank", r.get("id").getAsInt());
        item.addProperty("smallCover", file(folder + id + "_s.png"));
        switch (kind) {
            case "gif":
                item.addProperty("cover", file(folder + id + ".gif"));
                break;
            case "3d":
                item.addProperty("cover", file(folder + id + ".zip"));
                break;
            case "video":
                item.addProperty("cover", file(folder + id + ".png"));
                item.addProperty("url", file(folder + id + ".mp4"));
                break;
            default:
                item.addProperty("cover", file(folder + id + ".png"));
        }
        return item;
    }

    /** ext1 is the style's package: a folder named like the zip with its font and background. */
    private JsonObject style(JsonObject r) {
        JsonObject item = new JsonObject();
        item.addProperty("category", text(r, "category"));
        item.addProperty("type", text(r, "type"));
        item.addProperty("cover", file("style/" + text(r, "type") + ".png"));
        item.addProperty("ext1", file("style/style_" + text(r, "type") + ".zip"));
        return item;
    }

    private JsonObject musicEntry(JsonObject r) {
        JsonObject item = new JsonObject();
        item.addProperty("id", r.get("id").getAsLong());
        item.addProperty("title", text(r, "title"));
        item.addProperty("singer", text(r, "singer"));
        item.addProperty("cover", file("music/" + text(r, "id") + ".png"));
        item.addProperty("downloadUrl", file("music/" + text(r, "id") + ".mp3"));
        item.addProperty("lyric", text(r, "lrc"));
        return item;
    }

    private JsonObject songDetail(JsonObject r) {
        JsonObject item = new JsonObject();
        item.addProperty("id", r.get("id").getAsInt());
        item.addProperty("songid", text(r, "id"));
        item.addProperty("title", text(r, "title"));
        item.addProperty("length", r.get("seconds").getAsInt());
        item.addProperty("artistName", text(r, "singer"));
        item.addProperty("lrcContent", text(r, "lrc"));
        return item;
    }

    /** The lyric search of the music site: {list: [{songid, title, author, pic, url, lrc}]}. */
    private JsonObject searchLrc(String text) {
        JsonArray list = new JsonArray();
        for (JsonObject r : select("music", r -> has(r, text, "title", "singer", "lrc"))) {
            JsonObject item = new JsonObject();
            item.addProperty("songid", text(r, "id"));
            item.addProperty("title", text(r, "title"));
            item.addProperty("author", text(r, "singer"));
            item.addProperty("pic", file("music/" + text(r, "id") + ".png"));
            item.addProperty("url", file("music/" + text(r, "id") + ".mp3"));
            item.addProperty("lrc", text(r, "lrc"));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }


    /**
     * Takes the first link out of the shared text and hands out a video made for it (the video
     * behind a link can't be fetched here).
     */
    private JsonObject extract(String shared) {
        Matcher matcher = LINK.matcher(shared == null ? "" : shared);
        if (!matcher.find()) {
            return fail(1, "链接无法识别");
        }
        String link = matcher.group();
        String id = Integer.toHexString(link.hashCode());
        extracts.put(id, link);
        JsonObject item = new JsonObject();
        item.addProperty("title", link);
        item.addProperty("cover", file("extract/" + id + ".png"));
        item.addProperty("video_url", file("extract/" + id + ".mp4"));
        return ok(item);
    }

    /** Stores the uploaded audio's length (ffprobe) under a new task id, which is the answer. */
    private JsonObject listen(HttpExchange exchange) throws Exception {
        byte[] upload = multipartFile(exchange);
        if (upload == null || upload.length == 0) {
            return fail(1, "没有收到音频文件");
        }
        Path audio = Files.createTempFile(files, "voice", ".audio");
        Files.write(audio, upload);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", audio.toString()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (probe.waitFor() != 0) {
            return fail(2, "无法识别音频文件");
        }
        String task = "voice" + sequence.incrementAndGet();
        voiceTasks.put(task, (long) (Double.parseDouble(out) * 1000));
        return ok(gson.toJsonTree(task));
    }

    /**
     * The timed lines of a task: one line for each 4 s of audio (2 s when split), the text taken
     * in turn from the speech table; audio under a second gives no lines.
     */
    private JsonObject voiceResult(String task, String split) {
        Long length = voiceTasks.get(task);
        if (length == null) {
            return fail(1, "任务不存在");
        }
        long step = "1".equals(split) ? 2000 : 4000;
        JsonArray speech = data.getAsJsonArray("speech");
        JsonArray lines = new JsonArray();
        for (long start = 0; length >= 1000 && start < length; start += step) {
            JsonObject line = new JsonObject();
            line.addProperty("word", speech.get(lines.size() % speech.size()).getAsString());
            line.addProperty("startTime", start);
            line.addProperty("endTime", Math.min(length, start + step));
            lines.add(line);
        }
        JsonObject result = new JsonObject();
        result.addProperty("finished", true);
        result.add("result", lines);
        return ok(result);
    }

    /**
     * Translates each line by the glossary of the target language, longest phrase first; text
     * that the glossary doesn't hold stays as it is.
     */
    private JsonObject translate(JsonObject request) {
        String toLang = request.has("toLang") ? request.get("toLang").getAsString() : "";
        JsonObject glossary = data.getAsJsonObject("glossary").getAsJsonObject(toLang);
        if (glossary == null) {
            return fail(1, "暂不支持该语言");
        }
        boolean spaced = !"ja".equals(toLang);
        StringBuilder destination = new StringBuilder();
        for (String line : request.get("source").getAsString().split("\n", -1)) {
            StringBuilder out = new StringBuilder();
            boolean lastTranslated = false;
            int i = 0;
            while (i < line.length()) {
                String phrase = null;
                for (Map.Entry<String, JsonElement> entry : glossary.entrySet()) {
                    if (line.startsWith(entry.getKey(), i) && (phrase == null || entry.getKey().length() > phrase.length())) {
                        phrase = entry.getKey();
                    }
                }
                // Translated words stand apart from what is next to them, where the language spaces words
                if (spaced && (phrase != null || lastTranslated) && out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                out.append(phrase == null ? line.substring(i, i + 1) : glossary.get(phrase).getAsString());
                lastTranslated = phrase != null;
                i += phrase == null ? 1 : phrase.length();
            }
            destination.append(destination.length() > 0 || line.isEmpty() ? "\n" : "").append(out.toString().trim());
        }
        JsonObject text = new JsonObject();
        text.addProperty("destination", destination.toString());
        return ok(text);
    }


    /** Signs in the user of the key, making a new (not paid) one on the first sign-in. */
    private synchronized JsonObject signIn(String key) {
        String token = logins.get(key);
        if (token == null || !users.containsKey(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            JsonObject user = new JsonObject();
            int number = sequence.incrementAndGet();
            user.addProperty("nickname", "用户" + number);
            user.addProperty("portrait", file("portrait/" + number + ".png"));
            user.addProperty("status", "FREE");
            user.addProperty("token", token);
            users.put(token, user);
            logins.put(key, token);
        }
        return ok(users.get(token));
    }

    private JsonObject updateProfile(String token, JsonObject body) {
        JsonObject user = users.get(token);
        if (user == null) {
            return fail(401, "请先登录");
        }
        if (body.has("nickname")) {
            user.addProperty("nickname", body.get("nickname").getAsString());
        }
        if (body.has("portrait")) {
            user.addProperty("portrait", body.get("portrait").getAsString());
        }
        return ok(gson.toJsonTree(user.get("nickname").getAsString()));
    }

    private synchronized JsonObject writeOff(String token) {
        if (users.remove(token) == null) {
            return fail(401, "请先登录");
        }
        logins.values().remove(token);
        return ok(gson.toJsonTree(true));
    }

    private JsonObject version() {
        JsonObject version = data.getAsJsonObject("version").deepCopy();
        version.addProperty("url", file("app/" + version.get("versionName").getAsString() + ".apk"));
        return ok(version);
    }

    private JsonObject submitFeedback(String token, JsonObject body) {
        String content = body.has("content") ? body.get("content").getAsString().trim() : "";
        if (content.isEmpty()) {
            return fail(1, "请填写反馈内容");
        }
        Map<String, String> entry = new HashMap<>();
        entry.put("content", content);
        entry.put("contact", body.has("contact") ? body.get("contact").getAsString() : "");
        entry.put("token", token);
        feedback.add(entry);
        return ok(null);
    }

    /** Places an unpaid order; WeChat gets the fields of a pay request, Alipay an order string. */
    private synchronized JsonObject order(String token, String planId, String channel) {
        if (!users.containsKey(token)) {
            return fail(401, "请先登录");
        }
        JsonObject plan = find("plans", "id", planId);
        if (plan == null) {
            return fail(1, "套餐不存在");
        }
        String orderId = "order" + sequence.incrementAndGet();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("planId", planId);
        order.addProperty("token", token);
        order.addProperty("paid", false);
        orders.put(orderId, order);
        if ("Alipay".equals(channel)) {
            // The Alipay answer is a bare out_trade_no/subject/total_amount string with no sign or
            // sign_type field. An order string that Alipay's app payment takes is signed by the
            // merchant.
            return ok(gson.toJsonTree("out_trade_no=" + orderId + "&subject=" + text(plan, "name")
                    + "&total_amount=" + plan.get("price").getAsString()));
        }
        // WeChat Pay's app pay request carries a merchant partnerId and a sign computed over the
        // other fields. Here partnerId is fixed text and sign is empty, while timeStamp is in
        // seconds as WeChat's request uses.
        JsonObject pay = new JsonObject();
        pay.addProperty("appId", data.get("wechatAppId").getAsString());
        pay.addProperty("partnerId", "stand-in");
        pay.addProperty("prepayId", orderId);
        pay.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("packageValue", "Sign=WXPay");
        pay.addProperty("sign", "");
        return ok(pay);
    }


    /** Sends a file of the tables, made on first request; honours a "bytes=N-" range. */
    private void sendFile(HttpExchange exchange, String name) throws Exception {
        File file = files.resolve(name).toFile();
        synchronized (this) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                if (!make(name, file)) {
                    send(exchange, 404, "text/plain", ("No " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=N-" form is served as a range. HTTP also allows "bytes=N-M",
        // suffix ranges such as "bytes=-N" and several ranges in one header. Those get the whole
        // file with status 200 here, which HTTP permits, since a server may ignore a Range header.
        if (range != null && range.matches("bytes=\\d+-")) {
            // A start at or past the file's end is clamped to its length. For a 10-byte file and
            // "bytes=15-", that gives a 206 with no body and Content-Range "bytes 10-9/10". HTTP
            // answers such an unsatisfiable range with 416 instead.
            int from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            bytes = Arrays.copyOfRange(bytes, from, bytes.length);
            send(exchange, 206, "application/octet-stream", bytes);
        } else {
            send(exchange, 200, "application/octet-stream", bytes);
        }
    }

    /** Makes the named file (kind/id[_s].ext) of the record that it belongs to; false for none. */
    private boolean make(String name, File out) throws Exception {
        String[] parts = name.split("/");
        if (parts.length != 2 || !parts[1].contains(".")) {
            return false;
        }
        String kind = parts[0];
        String base = parts[1].substring(0, parts[1].lastIndexOf('.'));
        String ext = parts[1].substring(parts[1].lastIndexOf('.') + 1);
        boolean thumb = base.endsWith("_s");
        String id = thumb ? base.substring(0, base.length() - 2) : base;
        JsonObject record;
        switch (kind) {
            case "music": record = find("music", "id", id); break;
            case "ae": record = find("effects", "id", id); break;
            case "element": record = find("elements", "id", id); break;
            case "font": record = "ttf".equals(ext) ? find("fonts", "file", parts[1]) : find("fonts", "id", id); break;
            case "bg": record = find("backgrounds", "id", id); break;
            case "bgvideo": record = find("bgVideos", "id", id); break;
            case "style": record = find("styles", "type", id.replace("style_", "")); break;
            case "extract": record = extracts.containsKey(id) ? new JsonObject() : null; break;
            case "portrait": record = new JsonObject(); break;
            case "app": record = id.equals(text(data.getAsJsonObject("version"), "versionName")) ? new JsonObject() : null; break;
            default: record = null;
        }
        if (record == null) {
            return false;
        }
        Color color = record.has("color") ? Color.decode(text(record, "color")) : new Color(name.hashCode() & 0xffffff);
        int seconds = record.has("seconds") ? record.get("seconds").getAsInt() : 3;
        int size = thumb ? 120 : 360;
        switch (ext) {
            case "png":
                if ("element".equals(kind)) {
                    drawing(text(record, "shape"), size, out);
                } else if ("font".equals(kind)) {
                    fontPreview(record, out);
                } else {
                    image(color, size, size * ("bg".equals(kind) || "bgvideo".equals(kind) ? 16 : 9) / 9, out);
                }
                return true;
            case "gif":
                ffmpeg(out, "-f", "lavfi", "-i", "testsrc=s=180x180:d=1:r=5", "-vf", "hue=h=" + (color.getRGB() & 0xff));
                return true;
            case "mp3":
                ffmpeg(out, "-f", "lavfi", "-i", "sine=f=" + (220 + (color.getRGB() & 0xff)) + ":d=" + seconds, "-c:a", "libmp3lame");
                return true;
            case "mp4":
                video(color, seconds, false, out);
                return true;
            case "ttf":
                Files.copy(new File(FONT_DIR + text(record, "file")).toPath(), out.toPath());
                return true;
            case "zip":
                zip(kind, id, record, color, out);
                return true;
            case "apk":
                Files.write(out.toPath(), ("versionName=" + id).getBytes(StandardCharsets.UTF_8));
                return true;
            default:
                return false;
        }
    }

    /**
     * 3D surround: its video, mask and frame at the top; style: a folder named like the zip with
     * the font and background; AE template: data.json, color.mp4, mask.mp4, music.mp3 and img_0.png.
     */
    private void zip(String kind, String id, JsonObject record, Color color, File out) throws Exception {
        Map<String, File> entries = new LinkedHashMap<>();
        File dir = Files.createTempDirectory(files, "zip").toFile();
        if ("bg".equals(kind)) {
            entries.put("video.mp4", video(color, 3, false, new File(dir, "video.mp4")));
            entries.put("mask.mp4", video(Color.WHITE, 3, true, new File(dir, "mask.mp4")));
            entries.put("frame.png", image(color, 360, 640, new File(dir, "frame.png")));
        } else if ("style".equals(kind)) {
            String font = text(record, "font");
            File fontFile = new File(dir, font);
            Files.copy(new File(FONT_DIR + font).toPath(), fontFile.toPath());
            entries.put(id + "/" + font, fontFile);
            entries.put(id + "/bg.png", image(color, 360, 640, new File(dir, "bg.png")));
        } else {
            int seconds = record.get("seconds").getAsInt();
            JsonObject composition = data.getAsJsonObject("aeComposition").deepCopy();
            composition.addProperty("nm", text(record, "title"));
            File json = new File(dir, "data.json");
            Files.write(json.toPath(), gson.toJson(composition).getBytes(StandardCharsets.UTF_8));
            entries.put("data.json", json);
            entries.put("color.mp4", video(color, seconds, false, new File(dir, "color.mp4")));
            entries.put("mask.mp4", video(Color.WHITE, seconds, true, new File(dir, "mask.mp4")));
            File music = new File(dir, "music.mp3");
            ffmpeg(music, "-f", "lavfi", "-i", "sine=f=330:d=" + seconds, "-c:a", "libmp3lame");
            entries.put("music.mp3", music);
            entries.put("img_0.png", image(color.brighter(), 360, 640, new File(dir, "img_0.png")));
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
            for (Map.Entry<String, File> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(Files.readAllBytes(entry.getValue().toPath()));
                zip.closeEntry();
            }
        }
    }

    /** A portrait 360x640 H.264 video with AAC sound: a moving test pattern tinted by the colour, or a plain one. */
    private File video(Color color, int seconds, boolean plain, File out) throws Exception {
        String hex = String.format("0x%06x", color.getRGB() & 0xffffff);
        String picture = plain ? "color=c=" + hex + ":s=360x640:d=" + seconds + ":r=25"
                : "testsrc2=s=360x640:d=" + seconds + ":r=25";
        ffmpeg(out, "-f", "lavfi", "-i", picture, "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                "-vf", plain ? "null" : "drawbox=x=0:y=0:w=360:h=80:color=" + hex + ":t=fill",
                "-c:v", "libx264", "-preset", "ultrafast", "-crf", "35", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        return out;
    }

    private static void ffmpeg(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-v", "error", "-y");
        Collections.addAll(command, args);
        command.add(out.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + log);
        }
    }

    /** A plain image of the colour with a lighter frame. */
    private static File image(Color color, int width, int height, File out) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.setStroke(new BasicStroke(Math.max(2, width / 30f)));
        g.drawRect(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
        g.dispose();
        ImageIO.write(image, "png", out);
        return out;
    }

    /** A black line drawing of the shape on a transparent square, as hand-drawn elements are. */
    private static void drawing(String shape, int size, File out) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(size / 24f));
        int m = size / 6;
        if ("circle".equals(shape)) {
            g.drawOval(m, m, size - 2 * m, size - 2 * m);
        } else if ("cross".equals(shape)) {
            g.drawLine(size / 2, m, size / 2, size - m);
            g.drawLine(m, size / 2, size - m, size / 2);
        } else {
            g.drawRect(m, m, size - 2 * m, size - 2 * m);
        }
        g.dispose();
        ImageIO.write(image, "png", out);
    }

    /** The font's name written in the font itself. */
    private static void fontPreview(JsonObject font, File out) throws Exception {
        BufferedImage image = new BufferedImage(360, 90, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + text(font, "file"))).deriveFont(36f));
        g.setColor(Color.BLACK);
        g.drawString(text(font, "name"), 10, 60);
        g.dispose();
        ImageIO.write(image, "png", out);
    }


    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] multipartFile(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = indexOf(body, boundary, start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
