// Stand-in for the app's PHP backend (the /zap/*.php endpoints on every host name, and the pictures
// they serve) and for GCM's send endpoint (/gcm/send). Keeps everything it is sent in memory.
// Usage: java stubs/server/ZapServer.java <keystore.p12> <password>  (http on 80, https on 443)
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class ZapServer {
    record Part(String fn, byte[] b) {}
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>(); // by phone
    static final Map<String, String> groupNames = new HashMap<>();
    static final Map<String, List<String[]>> groups = new HashMap<>(); // id -> {regid, phone, name, Yes|No}
    static final Map<String, byte[]> files = new HashMap<>(); // "images/users/<phone>.jpg", "images/group/<id>.jpg", "testimg/<name>"
    static final Map<String, List<Map<String, String>>> pushes = new HashMap<>(); // by regid
    static int seq;

    public static void main(String[] a) throws Exception {
        char[] pw = a[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[0])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer h : new HttpServer[] {HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0), s}) {
            h.createContext("/", ZapServer::handle);
            h.setExecutor(Executors.newCachedThreadPool());
            h.start();
        }
        System.out.println("ready");
    }

    static void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
        System.out.println(x.getRequestMethod() + " " + p);
        byte[] b = x.getRequestBody().readAllBytes();
        Map<String, String> f = new LinkedHashMap<>();
        Map<String, Part> up = new HashMap<>();
        if (ct != null && ct.startsWith("multipart/")) multipart(b, ct, f, up);
        else for (String kv : new String(b, UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        Object r;
        try { r = route(p, f, up); } catch (RuntimeException e) { e.printStackTrace(); r = null; }
        byte[] out = r instanceof byte[] ? (byte[]) r : r == null ? new byte[0] : r.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? (p.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream") : "text/plain; charset=UTF-8");
        x.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static void multipart(byte[] b, String ct, Map<String, String> f, Map<String, Part> up) {
        String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String s : new String(b, ISO_8859_1).split(Pattern.quote(bd))) {
            int h = s.indexOf("\r\n\r\n");
            if (h < 0 || s.length() < h + 6) continue;
            String head = s.substring(0, h), name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] v = s.substring(h + 4, s.length() - 2).getBytes(ISO_8859_1);
            if (head.contains("filename=")) up.put(name, new Part(head.replaceAll("(?is).*?filename=\"([^\"]*)\".*", "$1"), v));
            else f.put(name, new String(v, UTF_8));
        }
    }

    static synchronized Object route(String p, Map<String, String> f, Map<String, Part> up) {
        for (String m : new String[] {"images/users/", "images/group/", "testimg/"})
            if (p.contains(m)) return files.get(p.substring(p.indexOf(m)));
        String ok = "{\"success\":\"true\"}";
        StringBuilder o = new StringBuilder("[");
        switch (p.replaceAll(".*?/(gcm/send|[^/]*)$", "$1")) {
            case "userregister.php":
                if (empty(f.get("mobile")) || empty(f.get("regid"))) return "{\"success\":\"false\"}";
            case "upload_location.php":
                user(f.getOrDefault("mobile", "")).putAll(f);
                return ok;
            case "insert_contacts.php": {
                Set<Map<String, String>> found = new LinkedHashSet<>();
                for (String c : f.getOrDefault("allcontacts", "").split(","))
                    for (Map<String, String> u : users.values())
                        if (!last10(c).isEmpty() && last10(c).equals(last10(u.get("mobile"))) && u.get("regid") != null) found.add(u);
                for (Map<String, String> u : found) sep(o).append(j("phone", u.get("mobile"), "regid", u.get("regid")));
                return o.append("]");
            }
            case "create_group.php": {
                String id = "" + ++seq, ph = f.get("USER_PHONE");
                Map<String, String> u = byRegid(f.get("USER_ID"));
                List<String[]> g = new ArrayList<>();
                g.add(new String[] {f.get("USER_ID"), ph, u != null ? u.get("name") : ph, "Yes"});
                groups.put(id, g);
                groupNames.put(id, f.get("USER_NAME"));
                pic("images/group/" + id + ".jpg", up);
                return "{\"success\":\"true\",\"details\":{\"id\":\"" + id + "\"}}";
            }
            case "join_unjoin_group.php": {
                List<String[]> g = groups.getOrDefault(f.get("USER_ID"), new ArrayList<>());
                List<String> ids = Arrays.asList(f.getOrDefault("MEMBER_IDS", "").split(","));
                if ("0".equals(f.get("MSG_TYPE"))) g.removeIf(m -> ids.contains(m[0]));
                else for (String r : ids) {
                    Map<String, String> u = byRegid(r);
                    if (u == null || g.stream().anyMatch(m -> r.equals(m[0]))) continue;
                    g.add(new String[] {r, u.get("mobile"), u.get("name"), "No"});
                    sep(o).append(j("friend_id", r, "MOBILE_NUMBER", u.get("mobile")));
                }
                return o.append("]");
            }
            case "groupmemberlist.php":
                for (String[] m : groups.getOrDefault(f.get("group_id"), List.of()))
                    sep(o).append(j("name", m[2], "phone", m[1], "regid", m[0], "is_admin", m[3]));
                return "{\"details\":" + o + "]}";
            case "edit_profile.php": {
                String ph = f.getOrDefault("USER_PHONE", "");
                Map<String, String> u = user(ph);
                if (!empty(f.get("USER_NAME"))) u.put("name", f.get("USER_NAME"));
                if (f.get("USER_ID") != null) u.putIfAbsent("regid", f.get("USER_ID"));
                pic("images/users/" + ph + ".jpg", up);
                return ok;
            }
            case "edit_group_profile.php":
                if (!empty(f.get("USER_NAME"))) groupNames.put(f.get("USER_ID"), f.get("USER_NAME"));
                pic("images/group/" + f.get("USER_ID") + ".jpg", up);
                return ok;
            case "upload_image.php": {
                Part c = up.get("content");
                String fn = c == null ? "" : c.fn(), n = "img" + ++seq + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
                files.put("testimg/" + n, c == null ? new byte[0] : c.b());
                return j("name", n);
            }
            case "msg_group.php":
                for (String[] m : groups.getOrDefault(f.get("groupid"), List.of()))
                    if (!Objects.equals(m[0], f.get("fromid")))
                        push(m[0], new LinkedHashMap<>(Map.of("senderis", f.get("groupid"), "senderphn", "" + f.get("fromphn"), "message", "" + f.get("message"), "type", "" + f.get("type"), "isgroup", "1")));
                return ok;
            case "get_areas.php": {
                double la = Double.parseDouble(f.get("lat2")), lo = Double.parseDouble(f.get("lon2"));
                for (Map<String, String> u : users.values()) {
                    double ula, ulo;
                    try { ula = Double.parseDouble(u.get("latitude")); ulo = Double.parseDouble(u.get("longitude")); }
                    catch (RuntimeException e) { continue; }
                    double h = Math.pow(Math.sin(Math.toRadians(ula - la) / 2), 2)
                        + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(ula)) * Math.pow(Math.sin(Math.toRadians(ulo - lo) / 2), 2);
                    sep(o).append(j("regid", u.get("regid"), "phone", u.get("mobile"), "user_name", u.get("name"), "latitude", u.get("latitude"),
                        "longitude", u.get("longitude"), "distance", String.format(Locale.US, "%.2f", 2 * 6371 * Math.asin(Math.sqrt(h)))));
                }
                return o.append("]");
            }
            // GCM refuses a send that lacks an Authorization key header, but no header is checked
            // here. The message is queued in pushes and never delivered to a device.
            case "gcm/send": {
                String to = f.get("registration_id");
                // Only a regid that some user stored here counts as registered; any other id gets
                // GCM's InvalidRegistration error.
                if (byRegid(to) == null) return "Error=InvalidRegistration";
                Map<String, String> d = new LinkedHashMap<>();
                f.forEach((k, v) -> { if (k.startsWith("data.")) d.put(k.substring(5), v); });
                return "id=" + push(to, d);
            }
        }
        return null;
    }

    static String push(String to, Map<String, String> d) {
        String id = "" + ++seq;
        System.out.println("push " + id + " to " + to + ": " + d);
        d.put("id", id);
        pushes.computeIfAbsent(to, k -> new ArrayList<>()).add(d);
        return id;
    }

    static Map<String, String> user(String ph) {
        return users.computeIfAbsent(ph, k -> new HashMap<>(Map.of("mobile", k, "name", k)));
    }

    static Map<String, String> byRegid(String r) {
        for (Map<String, String> u : users.values()) if (r != null && r.equals(u.get("regid"))) return u;
        return null;
    }

    static void pic(String k, Map<String, Part> up) {
        Part p = up.get("USER_IMG");
        if (p != null) files.put(k, p.b());
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String last10(String s) {
        s = s == null ? "" : s.replaceAll("\\D", "");
        return s.substring(Math.max(0, s.length() - 10));
    }

    static StringBuilder sep(StringBuilder o) { return o.length() > 1 ? o.append(',') : o; }

    static String j(String... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            s.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"").append(kv[i + 1] == null ? "" : kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return s.append('}').toString();
    }
}
