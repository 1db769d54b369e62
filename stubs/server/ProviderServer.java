// Stand-in for the IPTV provider the app talks to (an Xtream-Codes panel plus the maker's update,
// activation, speed-test and VPN-profile files), answering on 127.0.0.1 from a small data file.
// Run alone: java stubs/server/ProviderServer.java stubs/server/provider-data.json 8080
// From tests: HttpServer s = ProviderServer.start(Path.of("stubs/server/provider-data.json"), 0); ... s.stop(0);
// The data file is read again on every request, so a test may rewrite it between calls.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public final class ProviderServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    public static void main(String[] args) throws IOException {
        HttpServer s = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Provider stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port); stop it with stop(0). */
    public static HttpServer start(Path data, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ex -> {
            try { handle(ex, data); } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } finally { ex.close(); }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        s.start();
        return s;
    }

    static void handle(HttpExchange ex, Path dataFile) throws IOException {
        String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/";
        String text = Files.readString(dataFile).replaceAll("(?m)^#.*$", "").replace("{base}", base);
        Map<String, Object> d = (Map<String, Object>) new Json(text).value();
        String path = ex.getRequestURI().getPath();
        String[] seg = path.replaceFirst("^/+", "").split("/");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (seg[0].equals("player_api.php") && "POST".equals(ex.getRequestMethod()))
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        Map<String, Object> user = user(d, q.get("username"), q.get("password"));
        switch (seg[0]) {
            case "player_api.php" -> json(ex, user == null ? Map.of("user_info", Map.of("auth", 0)) : playerApi(d, user, q, ex));
            case "get.php" -> send(ex, user == null ? 403 : 200, "audio/x-mpegurl", (user == null ? "" : m3u(d, q, base)).getBytes(UTF_8));
            case "xmltv.php" -> send(ex, user == null ? 403 : 200, "application/xml", (user == null ? "" : xmltv(d)).getBytes(UTF_8));
            case "live", "movie", "series", "timeshift" -> stream(ex, d, seg.length < 4 ? null : user(d, seg[1], seg[2]), seg);
            case "sw.json" -> json(ex, d.get("app_update"));
            case "sw.php" -> json(ex, find(list(d, "activations"), "login", q.get("login"),
                    Map.of("status", "invalid", "message", "Activation code not found")));
            case "clients" -> {
                Map<String, Object> c = find(list(d, "clients"), "key", q.getOrDefault("key", seg.length > 1 ? seg[1] : ""), null);
                if (c == null) send(ex, 404, "application/json", "{}".getBytes(UTF_8)); else json(ex, c);
            }
            case "speedtest" -> speedTest(ex, (Map<String, Object>) d.get("speedtest"), seg.length > 1 ? seg[1] : "", q, base);
            case "certs" -> vpnArchive(ex, (Map<String, Object>) d.get("vpn"), seg.length > 1 ? seg[1] : "");
            // Every path under icons gets the same fixed PNG, whatever image was asked for.
            case "icons" -> send(ex, 200, "image/png", PNG);
            // The update download is 4 TS null packets (752 bytes) labelled as an Android package,
            // not an installable APK.
            case "update" -> send(ex, 200, "application/vnd.android.package-archive", tsBytes(4));
            default -> {
                if (seg.length == 3) stream(ex, d, user(d, seg[0], seg[1]), new String[]{"live", seg[0], seg[1], seg[2]});
                else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        }
    }

    // ---- player_api.php ----
    static Object playerApi(Map<String, Object> d, Map<String, Object> user, Map<String, String> q, HttpExchange ex) {
        String action = q.getOrDefault("action", "get_account_info"), cat = q.get("category_id");
        switch (action) {
            case "get_account_info": {
                long now = System.currentTimeMillis() / 1000;
                Map<String, Object> u = new LinkedHashMap<>();
                for (String k : List.of("username", "password", "message")) u.put(k, user.get(k));
                u.put("auth", 1);
                // exp_date and created_at are recomputed from the current time on each request, so
                // an account never ages between calls. Expired appears only for a negative
                // exp_days: exp_days -1 gives exp = now - 86400, which is below now. A real
                // provider returns fixed stored timestamps instead.
                long exp = now + num(user.get("exp_days")) * 86400;
                u.put("status", exp < now ? "Expired" : user.get("status"));
                u.put("exp_date", String.valueOf(exp));
                u.put("is_trial", user.get("is_trial"));
                // active_cons is always "0", however many streams are open.
                u.put("active_cons", "0");
                u.put("created_at", String.valueOf(now + num(user.get("created_days")) * 86400));
                u.put("max_connections", user.get("max_connections"));
                u.put("allowed_output_formats", List.of("m3u8", "ts"));
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("url", "127.0.0.1");
                s.put("port", String.valueOf(ex.getLocalAddress().getPort()));
                s.put("https_port", "");
                s.put("server_protocol", "http");
                s.put("rtmp_port", "");
                s.put("timezone", "UTC");
                s.put("timestamp_now", now);
                s.put("time_now", fmt("yyyy-MM-dd HH:mm:ss", now));
                return Map.of("user_info", u, "server_info", s);
            }
            case "get_live_categories": return list(d, "live_categories");
            case "get_vod_categories": return list(d, "vod_categories");
            case "get_series_categories": return list(d, "series_categories");
            case "get_live_streams": return byCategory(list(d, "live_streams"), cat);
            case "get_vod_streams": return byCategory(list(d, "vod_streams"), cat);
            case "get_series": return byCategory(list(d, "series"), cat);
            case "get_vod_info": {
                Map<String, Object> m = find(list(d, "vod_streams"), "stream_id", q.get("vod_id"), null);
                if (m == null) return List.of();
                Map<String, Object> md = new LinkedHashMap<>();
                for (String k : List.of("stream_id", "name", "added", "category_id", "container_extension", "custom_sid", "direct_source"))
                    md.put(k, m.get(k));
                return Map.of("info", map(map(d, "vod_info"), str(m.get("stream_id"))), "movie_data", md);
            }
            case "get_series_info": {
                Map<String, Object> s = find(list(d, "series"), "series_id", q.get("series_id"), null);
                if (s == null) return List.of();
                Map<String, Object> si = map(map(d, "series_info"), str(s.get("series_id")));
                return Map.of("seasons", list(si, "seasons"), "info", s, "episodes", map(si, "episodes"));
            }
            case "get_short_epg":
            case "get_simple_data_table": {
                Map<String, Object> s = find(list(d, "live_streams"), "stream_id", q.get("stream_id"), null);
                boolean table = action.equals("get_simple_data_table");
                List<Map<String, Object>> all = s == null ? List.of() : programmes(d, s, table);
                long now = System.currentTimeMillis() / 1000;
                if (!table) all = all.stream().filter(p -> num(p.get("stop_timestamp")) > now)
                        .limit(q.containsKey("limit") ? Long.parseLong(q.get("limit")) : 4).toList();
                return Map.of("epg_listings", all);
            }
            default: return List.of();
        }
    }

    /** The channel's programmes laid on the clock; table adds now_playing and has_archive. */
    static List<Map<String, Object>> programmes(Map<String, Object> d, Map<String, Object> stream, boolean table) {
        String ch = str(stream.get("epg_channel_id"));
        Map<String, Object> e = map(map(d, "epg"), ch);
        List<Map<String, Object>> out = new ArrayList<>();
        if (e.isEmpty()) return out;
        List<Map<String, Object>> progs = list(e, "programmes");
        long slot = num(e.get("slot_min")) * 60, now = System.currentTimeMillis() / 1000;
        long archiveFrom = num(stream.get("tv_archive")) == 1 ? now - num(stream.get("tv_archive_duration")) * 86400 : now;
        Base64.Encoder b64 = Base64.getEncoder();
        // Programmes are not scheduled guide data. The data file's list is repeated on a grid
        // aligned to multiples of slot_min minutes, so titles recur every progs.size() slots. For
        // example, slot_min 30 with 3 programmes puts programme (t / 1800) % 3 at each half hour,
        // from epg_past_hours back to epg_future_hours ahead.
        for (long t = (now - num(d.get("epg_past_hours")) * 3600) / slot * slot; t < now + num(d.get("epg_future_hours")) * 3600; t += slot) {
            Map<String, Object> p = progs.get((int) ((t / slot) % progs.size())), m = new LinkedHashMap<>();
            m.put("id", String.valueOf(t / 60));
            m.put("epg_id", "1");
            m.put("title", b64.encodeToString(str(p.get("title")).getBytes(UTF_8)));
            m.put("lang", "en");
            m.put("start", fmt("yyyy-MM-dd HH:mm:ss", t));
            m.put("end", fmt("yyyy-MM-dd HH:mm:ss", t + slot));
            m.put("description", b64.encodeToString(str(p.get("description")).getBytes(UTF_8)));
            m.put("channel_id", ch);
            m.put("start_timestamp", String.valueOf(t));
            m.put("stop_timestamp", String.valueOf(t + slot));
            if (table) {
                m.put("now_playing", t <= now && now < t + slot ? 1 : 0);
                m.put("has_archive", t >= archiveFrom && t + slot <= now ? 1 : 0);
            }
            m.put("_title", p.get("title"));
            m.put("_desc", p.get("description"));
            out.add(m);
        }
        return out;
    }

    // ---- M3U and XMLTV ----
    static String m3u(Map<String, Object> d, Map<String, String> q, String base) {
        boolean plus = "m3u_plus".equals(q.getOrDefault("type", "m3u_plus"));
        String u = q.get("username") + "/" + q.get("password") + "/", ext = q.getOrDefault("output", "ts");
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (Map<String, Object> s : list(d, "live_streams"))
            entry(b, plus, str(s.get("epg_channel_id")), str(s.get("name")), str(s.get("stream_icon")), catName(d, "live_categories", s),
                    base + "live/" + u + str(s.get("stream_id")) + "." + ext);
        for (Map<String, Object> s : list(d, "vod_streams"))
            entry(b, plus, "", str(s.get("name")), str(s.get("stream_icon")), catName(d, "vod_categories", s),
                    base + "movie/" + u + str(s.get("stream_id")) + "." + str(s.get("container_extension")));
        for (Map<String, Object> s : list(d, "series"))
            for (Object season : map(map(map(d, "series_info"), str(s.get("series_id"))), "episodes").values())
                for (Map<String, Object> ep : (List<Map<String, Object>>) season)
                    entry(b, plus, "", str(ep.get("title")), str(s.get("cover")), catName(d, "series_categories", s),
                            base + "series/" + u + str(ep.get("id")) + "." + str(ep.get("container_extension")));
        return b.toString();
    }

    static void entry(StringBuilder b, boolean plus, String id, String name, String logo, String group, String url) {
        b.append("#EXTINF:-1");
        if (plus) b.append(" tvg-id=\"").append(id).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"")
                .append(logo).append("\" group-title=\"").append(group).append('"');
        b.append(',').append(name).append('\n').append(url).append('\n');
    }

    static String xmltv(Map<String, Object> d) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"ProviderServer\">\n");
        List<Map<String, Object>> chans = list(d, "live_streams").stream().filter(s -> !str(s.get("epg_channel_id")).isEmpty()).toList();
        for (Map<String, Object> s : chans)
            b.append("  <channel id=\"").append(xml(s.get("epg_channel_id"))).append("\"><display-name>").append(xml(s.get("name")))
                    .append("</display-name><icon src=\"").append(xml(s.get("stream_icon"))).append("\"/></channel>\n");
        for (Map<String, Object> s : chans)
            for (Map<String, Object> p : programmes(d, s, false))
                b.append("  <programme start=\"").append(fmt("yyyyMMddHHmmss", num(p.get("start_timestamp")))).append(" +0000\" stop=\"")
                        .append(fmt("yyyyMMddHHmmss", num(p.get("stop_timestamp")))).append(" +0000\" channel=\"").append(xml(p.get("channel_id")))
                        .append("\"><title>").append(xml(p.get("_title"))).append("</title><desc>").append(xml(p.get("_desc"))).append("</desc></programme>\n");
        return b.append("</tv>\n").toString();
    }

    // ---- stream bytes ----
    /** seg = {kind, user, pass, [duration, start,] id.ext}; 403 for a wrong pair, 404 for an unknown or unarchived item. */
    static void stream(HttpExchange ex, Map<String, Object> d, Map<String, Object> user, String[] seg) throws IOException {
        if (user == null) { send(ex, 403, "text/plain", "forbidden".getBytes(UTF_8)); return; }
        String file = seg[seg.length - 1], id = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "ts";
        Map<String, Object> item = switch (seg[0]) {
            case "movie" -> find(list(d, "vod_streams"), "stream_id", id, null);
            case "series" -> list(d, "series").stream().flatMap(s -> map(map(map(d, "series_info"), str(s.get("series_id"))), "episodes")
                    .values().stream()).flatMap(l -> ((List<Map<String, Object>>) l).stream()).filter(e -> id.equals(str(e.get("id")))).findFirst().orElse(null);
            default -> find(list(d, "live_streams"), "stream_id", id, null);
        };
        if (item != null && seg[0].equals("timeshift")) {
            long now = System.currentTimeMillis() / 1000, start;
            try { start = parse("yyyy-MM-dd:HH-mm", seg[4]); } catch (Exception e) { start = Long.MIN_VALUE; }
            // The duration segment seg[3] is never read. Any start inside the last
            // tv_archive_duration days gets the same short body, whatever length was asked for.
            if (seg.length != 6 || num(item.get("tv_archive")) != 1 || start > now
                    || start < now - num(item.get("tv_archive_duration")) * 86400) item = null;
        }
        // An m3u8 request gets a single 10-second segment closed by EXT-X-ENDLIST, so a player
        // sees the stream end instead of refreshing as a live HLS feed does. Any other extension
        // gets the same 20 TS null packets (3760 bytes), not video; only the content type follows
        // the extension.
        if (item == null) send(ex, 404, "text/plain", "no such stream".getBytes(UTF_8));
        else if (ext.equals("m3u8"))
            send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n"
                    + id + ".ts\n#EXT-X-ENDLIST\n").getBytes(UTF_8));
        else send(ex, 200, ext.equals("ts") ? "video/mp2t" : ext.equals("mkv") ? "video/x-matroska" : "video/" + ext, tsBytes(20));
    }

    /** n MPEG-TS null packets: a few bytes of well-formed transport stream. */
    static byte[] tsBytes(int n) {
        byte[] b = new byte[188 * n];
        Arrays.fill(b, (byte) 0xFF);
        for (int i = 0; i < b.length; i += 188) { b[i] = 0x47; b[i + 1] = 0x1F; b[i + 2] = (byte) 0xFF; b[i + 3] = 0x10; }
        return b;
    }

    // ---- speed test: servers.json, config.json, latency.txt (ping), upload.php (POST), anything else downloads ----
    static void speedTest(HttpExchange ex, Map<String, Object> st, String name, Map<String, String> q, String base) throws IOException {
        switch (name) {
            case "servers.json" -> {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> s : list(st, "servers")) {
                    Map<String, Object> m = new LinkedHashMap<>(s);
                    m.put("url", base + "speedtest/upload.php");
                    m.put("host", base.substring(7, base.length() - 1));
                    out.add(m);
                }
                json(ex, out);
            }
            case "config.json" -> json(ex, st.get("client"));
            case "latency.txt" -> send(ex, 200, "text/plain", "test=test\n".getBytes(UTF_8));
            case "upload.php" -> {
                long n;
                try (InputStream in = ex.getRequestBody()) { n = in.transferTo(OutputStream.nullOutputStream()); }
                send(ex, 200, "text/plain", ("size=" + n).getBytes(UTF_8));
            }
            default -> {
                String[] wh = name.replaceAll("[^0-9x]", "").split("x");
                long n = q.containsKey("bytes") ? Long.parseLong(q.get("bytes"))
                        : wh.length == 2 && !wh[0].isEmpty() ? Long.parseLong(wh[0]) * Long.parseLong(wh[1]) : 1 << 20;
                n = Math.min(n, 64L << 20);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, n);
                byte[] chunk = new byte[65536];
                new Random(n).nextBytes(chunk);
                try (OutputStream out = ex.getResponseBody()) {
                    for (long left = n; left > 0; left -= chunk.length) out.write(chunk, 0, (int) Math.min(left, chunk.length));
                }
            }
        }
    }

    // ---- VPN profile archive: certs/<archive> is a zip of the data's .ovpn files ----
    static void vpnArchive(HttpExchange ex, Map<String, Object> vpn, String name) throws IOException {
        if (!name.equals(vpn.get("archive"))) { send(ex, 404, "text/plain", "no such archive".getBytes(UTF_8)); return; }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> f : map(vpn, "files").entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write((String.join("\n", (List<String>) f.getValue()) + "\n").getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    // ---- helpers ----
    static Map<String, Object> user(Map<String, Object> d, String name, String pass) {
        Map<String, Object> u = find(list(d, "users"), "username", name, null);
        return u != null && str(u.get("password")).equals(pass) ? u : null;
    }

    static List<Map<String, Object>> byCategory(List<Map<String, Object>> l, String cat) {
        return cat == null || cat.isEmpty() ? l : l.stream().filter(s -> cat.equals(str(s.get("category_id")))).toList();
    }

    static String catName(Map<String, Object> d, String key, Map<String, Object> s) {
        return str(find(list(d, key), "category_id", str(s.get("category_id")), Map.of()).get("category_name"));
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String value, Map<String, Object> otherwise) {
        return l.stream().filter(m -> value != null && value.equals(str(m.get(key)))).findFirst().orElse(otherwise);
    }

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.getOrDefault(key, List.of());
    }

    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : Map.of();
    }

    static String str(Object o) { return o == null ? "" : o instanceof Double x && x == Math.rint(x) ? String.valueOf(x.longValue()) : o.toString(); }

    static long num(Object o) { return o == null || str(o).isEmpty() ? 0 : Long.parseLong(str(o)); }

    static String fmt(String pattern, long sec) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(sec * 1000));
    }

    static long parse(String pattern, String text) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text).getTime() / 1000;
    }

    static String xml(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    static void json(HttpExchange ex, Object o) throws IOException { send(ex, 200, "application/json", Json.write(o).getBytes(UTF_8)); }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Just enough JSON: objects keep their order, numbers become Long or Double; keys starting with _ are not written. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); i++; m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int st = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            return switch (t) {
                case "null" -> null;
                case "true" -> true;
                case "false" -> false;
                default -> t.contains(".") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
            };
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c))
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else if (c == 'n') c = '\n'; else if (c == 't') c = '\t';
                }
            return b.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object o) {
            if (o instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, v) -> { if (!k.toString().startsWith("_")) j.add(write(k) + ":" + write(v)); });
                return j.toString();
            }
            if (o instanceof List<?> l) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                l.forEach(v -> j.add(write(v)));
                return j.toString();
            }
            if (o instanceof String str) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : str.toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            return String.valueOf(o);
        }
    }
}
