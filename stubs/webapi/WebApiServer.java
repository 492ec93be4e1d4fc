// Local stand-in of the photo-sharing web API that the app talks to: the REST calls under /v1, the OAuth sign-in,
// the web pages and calls with cookies (login, comments, news inbox, profile edit) and placeholder images and videos,
// all on one 127.0.0.1 port, answered from the data file stubs/webapi/data.json with changes kept in memory.
package webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class WebApiServer {

    /** Page sizes: the count parameter where sent, else the default, never above the maximum. */
    static final int FEED_DEFAULT = 20, FEED_MAX = 30, USER_MEDIA_DEFAULT = 20, USER_MEDIA_MAX = 30, TAG_PAGE = 6,
            LIKED_DEFAULT = 5, LIKED_MAX = 30, FOLLOW_DEFAULT = 3, FOLLOW_MAX = 50, PLACE_DEFAULT = 4, PLACE_MAX = 30,
            LIST_DEFAULT = 20, LIST_MAX = 100, INLINE_COMMENTS = 8, DISTANCE_DEFAULT = 1000, DISTANCE_MAX = 5000;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<Medium> NEWEST =
            Comparator.comparingLong((Medium m) -> m.time).thenComparing(m -> m.pk).reversed();
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    static class User { String id, username, full_name, bio, website, token; boolean is_private; }
    static class Tagged { String user; double x, y; }
    static class Medium { String pk, user, type, caption, place; long time; boolean unlikeable; List<Tagged> tagged; }
    static class Like { String user, media; long time; }
    static class Comment { String id, media, user, text; long time; }
    static class Follow { String from, to; long time; }
    static class Place { String id, name; double lat, lng; }
    static class Data {
        List<User> users; List<Place> places; List<String> tags; List<Medium> media;
        List<Like> likes; List<Comment> comments; List<Follow> follows; List<Follow> requests;
    }

    static class ApiError extends RuntimeException {
        final int status; final String type;
        ApiError(int status, String type, String message) { super(message); this.status = status; this.type = type; }
    }

    static class Req {
        String method, base, body, rawQuery;
        String[] seg;
        Map<String, String> query;
        final Map<String, String> cookies = new HashMap<>();
    }

    static class Resp {
        final int status; final String type; final byte[] body;
        final List<String[]> headers = new ArrayList<>();
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Resp header(String k, String v) { headers.add(new String[]{k, v}); return this; }
    }

    record Item(long time, String html) {}

    private final Data store;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCommentId = 1;

    public static WebApiServer start(int port) throws IOException {
        String file = System.getProperty("webapi.data", "stubs/webapi/data.json");
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return new WebApiServer(GSON.fromJson(r, Data.class), port);
        }
    }

    public static void main(String[] args) throws IOException {
        WebApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    private WebApiServer(Data data, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = data;
        if (store.users == null) store.users = new ArrayList<>();
        if (store.places == null) store.places = new ArrayList<>();
        if (store.tags == null) store.tags = new ArrayList<>();
        if (store.media == null) store.media = new ArrayList<>();
        if (store.likes == null) store.likes = new ArrayList<>();
        if (store.comments == null) store.comments = new ArrayList<>();
        if (store.follows == null) store.follows = new ArrayList<>();
        if (store.requests == null) store.requests = new ArrayList<>();
        for (Comment c : store.comments) {
            try { nextCommentId = Math.max(nextCommentId, Long.parseLong(c.id) + 1); } catch (NumberFormatException ignored) { }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Resp res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host != null && !host.isEmpty() ? "http://" + host : baseUrl();
            r.seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/"))
                    .filter(s -> !s.isEmpty()).map(WebApiServer::dec).toArray(String[]::new);
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.query = form(r.rawQuery);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> cookieLines = ex.getRequestHeaders().get("Cookie");
            if (cookieLines != null) {
                for (String line : cookieLines) {
                    for (String c : line.split(";")) {
                        int i = c.indexOf('=');
                        if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                    }
                }
            }
            synchronized (this) {
                try {
                    res = route(r);
                } catch (ApiError e) {
                    JsonObject meta = new JsonObject();
                    meta.addProperty("code", e.status);
                    meta.addProperty("error_type", e.type);
                    meta.addProperty("error_message", e.getMessage());
                    JsonObject o = new JsonObject();
                    o.add("meta", meta);
                    res = json(e.status, o);
                }
            }
        } catch (Exception e) {
            res = new Resp(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        Headers h = ex.getResponseHeaders();
        for (String[] kv : res.headers) h.add(kv[0], kv[1]);
        if (res.type != null) h.set("Content-Type", res.type);
        boolean empty = res.body.length == 0 || isHead(ex);
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) ex.getResponseBody().write(res.body);
        ex.close();
    }

    private static boolean isHead(HttpExchange ex) {
        return ex.getRequestMethod().equalsIgnoreCase("HEAD");
    }

    private Resp route(Req r) {
        String p0 = at(r.seg, 0), p1 = at(r.seg, 1), p2 = at(r.seg, 2);
        int n = r.seg.length;
        switch (p0) {
            case "v1": return rest(r);
            case "oembed": return oembed(r);
            case "oauth":
                if (p1.equals("authorize") && n == 2) return authorize(r);
                if (p1.equals("access_token") && n == 2 && r.method.equals("POST")) return accessToken(r);
                break;
            case "img": case "video":
                if (n == 2) return file(r);
                break;
            case "accounts":
                if (p1.equals("login") && n == 2) return login(r);
                if (p1.equals("edit") && n == 2) return edit(r);
                break;
            case "web":
                if (p1.equals("comments") && n >= 4) return webComment(r);
                break;
            case "api":
                if (p1.equals("v1") && p2.equals("news") && (n == 3 || n == 4 && at(r.seg, 3).equals("inbox"))) return news(r);
                break;
            case "":
                User me = sessionUser(r, false);
                return html(200, page("Home", me == null ? "<p><a href=\"/accounts/login/\">Log in</a></p>"
                        : "<p>Signed in as " + esc(me.username) + ".</p>"));
            default:
        }
        return new Resp(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- REST

    private Resp rest(Req r) {
        // Any token that matches a user reaches every endpoint below: no scope is kept with a
        // token, and authorize never reads a scope parameter, unlike the real API, which limits
        // each token to the scopes the user granted.
        Map<String, String> f = r.method.equals("POST") ? form(r.body) : Map.of();
        String token = r.query.containsKey("access_token") ? r.query.get("access_token") : f.get("access_token");
        User me = null;
        for (User u : store.users) if (u.token != null && u.token.equals(token)) me = u;
        if (me == null) {
            throw new ApiError(400, "OAuthAccessTokenException", token == null
                    ? "Missing client_id or access_token URL parameter." : "The access_token provided is invalid.");
        }
        final User self = me;
        String[] s = r.seg;
        int n = s.length;
        String a = at(s, 1), b = at(s, 2), c = at(s, 3), e = at(s, 4);
        boolean get = r.method.equals("GET"), post = r.method.equals("POST");
        switch (a) {
            case "users":
                if (b.equals("search") && n == 3 && get) return ok(users(userSearch(r), r.base), null);
                if (b.equals("self") && c.equals("feed") && n == 4 && get) {
                    return mediaPage(r, me, visible(me, m -> m.user.equals(self.id) || follows(self.id, m.user)),
                            "max_id", "next_max_id", count(r, FEED_DEFAULT, FEED_MAX));
                }
                if (b.equals("self") && c.equals("media") && e.equals("liked") && n == 5 && get) return liked(r, me);
                User u = user(b, me);
                if (n == 3 && get) {
                    checkView(u, me);
                    return ok(userJson(u, r.base, true), null);
                }
                if (c.equals("media") && e.equals("recent") && n == 5 && get) {
                    checkView(u, me);
                    return mediaPage(r, me, visible(me, m -> m.user.equals(u.id)), "max_id", "next_max_id",
                            count(r, USER_MEDIA_DEFAULT, USER_MEDIA_MAX));
                }
                if ((c.equals("follows") || c.equals("followed-by")) && n == 4 && get) {
                    checkView(u, me);
                    boolean out = c.equals("follows");
                    List<User> list = store.follows.stream().filter(x -> (out ? x.from : x.to).equals(u.id))
                            .sorted(Comparator.comparingLong((Follow x) -> x.time).reversed())
                            .map(x -> userById(out ? x.to : x.from)).collect(Collectors.toList());
                    return offsetPage(r, list, "cursor", "next_cursor", count(r, FOLLOW_DEFAULT, FOLLOW_MAX),
                            x -> userJson(x, r.base, false));
                }
                if (c.equals("relationship") && n == 4 && (get || post)) {
                    if (post) follow(me, u, f.get("action"));
                    return ok(relationship(me, u), null);
                }
                break;
            case "media":
                if (b.equals("popular") && n == 3 && get) {
                    List<Medium> list = visible(me, m -> true);
                    list.sort(Comparator.comparingInt((Medium m) -> likesOf(m).size()).reversed().thenComparing(NEWEST));
                    return ok(mediaArray(limit(list, count(r, LIST_DEFAULT, LIST_MAX)), me, r.base), null);
                }
                if (b.equals("search") && n == 3 && get) {
                    double[] ll = latLng(r);
                    int dist = distance(r);
                    List<Medium> list = visible(me, m -> {
                        Place p = placeById(m.place);
                        return p != null && haversine(ll[0], ll[1], p.lat, p.lng) <= dist;
                    });
                    return ok(mediaArray(limit(list, count(r, LIST_DEFAULT, LIST_MAX)), me, r.base), null);
                }
                Medium m = media(b, me);
                if (n == 3 && get) return ok(mediaJson(m, me, r.base), null);
                if (c.equals("likes") && n == 4) {
                    if (get) {
                        return ok(users(likesOf(m).stream().sorted(Comparator.comparingLong((Like x) -> x.time).reversed())
                                .map(x -> userById(x.user)).collect(Collectors.toList()), r.base), null);
                    }
                    if (post) {
                        if (m.unlikeable) throw new ApiError(400, "APINotAllowedError", "you cannot like this media");
                        if (!liked(me, m)) {
                            Like l = new Like();
                            l.user = me.id; l.media = m.pk; l.time = now();
                            store.likes.add(l);
                        }
                        return ok(JsonNull.INSTANCE, null);
                    }
                    if (r.method.equals("DELETE")) {
                        store.likes.removeIf(x -> x.user.equals(self.id) && x.media.equals(m.pk));
                        return ok(JsonNull.INSTANCE, null);
                    }
                }
                if (c.equals("comments") && n == 4) {
                    if (get) {
                        List<Comment> list = commentsOf(m);
                        int cnt = count(r, LIST_DEFAULT, 150);
                        JsonArray arr = new JsonArray();
                        for (Comment x : list.subList(Math.max(0, list.size() - cnt), list.size())) arr.add(commentJson(x, r.base));
                        return ok(arr, null);
                    }
                    if (post) {
                        String text = f.get("text");
                        if (text == null || text.trim().isEmpty()) {
                            throw new ApiError(400, "APIInvalidParametersError", "Missing text parameter.");
                        }
                        return ok(commentJson(addComment(me, m, text), r.base), null);
                    }
                }
                break;
            case "tags":
                if (b.equals("search") && n == 3 && get) {
                    String q = need(r, "q").toLowerCase().replaceFirst("^#", "");
                    Map<String, Integer> counts = tagCounts();
                    List<String> names = counts.keySet().stream().filter(t -> t.startsWith(q))
                            .sorted(Comparator.comparing((String t) -> !t.equals(q)).thenComparing(t -> -counts.get(t))
                                    .thenComparing(t -> t)).collect(Collectors.toList());
                    JsonArray arr = new JsonArray();
                    for (String t : limit(names, count(r, LIST_DEFAULT, LIST_MAX))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("media_count", counts.get(t));
                        o.addProperty("name", t);
                        arr.add(o);
                    }
                    return ok(arr, null);
                }
                if (c.equals("media") && e.equals("recent") && n == 5 && get) {
                    String tag = b.toLowerCase().replaceFirst("^#", "");
                    return mediaPage(r, me, visible(me, x -> tagsOf(x).contains(tag)), "max_tag_id", "next_max_id",
                            count(r, TAG_PAGE, TAG_PAGE));
                }
                break;
            case "locations":
                if (b.equals("search") && n == 3 && get) {
                    double[] ll = latLng(r);
                    int dist = distance(r);
                    List<Place> list = store.places.stream().filter(p -> haversine(ll[0], ll[1], p.lat, p.lng) <= dist)
                            .sorted(Comparator.comparingDouble(p -> haversine(ll[0], ll[1], p.lat, p.lng)))
                            .collect(Collectors.toList());
                    JsonArray arr = new JsonArray();
                    for (Place p : limit(list, count(r, LIST_DEFAULT, LIST_MAX))) arr.add(placeJson(p));
                    return ok(arr, null);
                }
                Place p = placeById(b);
                if (p == null) throw new ApiError(400, "APINotFoundError", "invalid location id: " + b);
                if (n == 3 && get) return ok(placeJson(p), null);
                if (c.equals("media") && e.equals("recent") && n == 5 && get) {
                    return mediaPage(r, me, visible(me, x -> p.id.equals(x.place)), "max_id", "next_max_id",
                            count(r, PLACE_DEFAULT, PLACE_MAX));
                }
                break;
            default:
        }
        throw new ApiError(400, "APINotFoundError", "invalid endpoint: " + r.method + " /" + String.join("/", s));
    }

    private Resp oembed(Req r) {
        Matcher mt = Pattern.compile("/p/([^/?#]+)").matcher(r.query.getOrDefault("url", ""));
        Medium m = mt.find() ? mediaByPk(mt.group(1)) : null;
        if (m == null) return new Resp(404, "text/plain; charset=utf-8", "No Media Match".getBytes(StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("media_id", m.pk + "_" + m.user);
        o.addProperty("author_name", userById(m.user).username);
        // Only media_id, author_name and title are sent back, whereas the oEmbed format requires
        // type and version in every response, and a real embed answer also carries the html to
        // embed.
        o.addProperty("title", m.caption == null ? "" : m.caption);
        return json(200, o);
    }

    private Resp ok(JsonElement data, JsonObject pagination) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        if (pagination != null) o.add("pagination", pagination);
        return json(200, o);
    }

    private Resp mediaPage(Req r, User me, List<Medium> list, String param, String nextKey, int size) {
        String max = r.query.get(param);
        int start = 0;
        if (max != null && !max.isEmpty()) {
            Medium cur = mediaByPk(max);
            start = list.size();
            if (cur != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (NEWEST.compare(list.get(i), cur) > 0) { start = i; break; }
                }
            }
        }
        List<Medium> page = list.subList(start, Math.min(list.size(), start + size));
        JsonObject pag = new JsonObject();
        if (start + size < list.size()) {
            Medium last = page.get(page.size() - 1);
            pag.addProperty(nextKey, last.pk + "_" + last.user);
        }
        return ok(mediaArray(page, me, r.base), pag);
    }

    private <T> Resp offsetPage(Req r, List<T> list, String param, String nextKey, int size, Function<T, JsonElement> fn) {
        String cursor = r.query.get(param);
        int start;
        try {
            start = cursor == null || cursor.isEmpty() ? 0 : Math.max(0, Integer.parseInt(cursor));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "APIInvalidParametersError", "invalid " + param + ": " + cursor);
        }
        JsonArray arr = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) arr.add(fn.apply(list.get(i)));
        JsonObject pag = new JsonObject();
        if (start + size < list.size()) pag.addProperty(nextKey, String.valueOf(start + size));
        return ok(arr, pag);
    }

    private Resp liked(Req r, User me) {
        List<Medium> list = store.likes.stream().filter(l -> l.user.equals(me.id))
                .sorted(Comparator.comparingLong((Like l) -> l.time).reversed())
                .map(l -> mediaByPk(l.media)).filter(m -> m != null && visible(m, me)).collect(Collectors.toList());
        return offsetPage(r, list, "max_like_id", "next_max_like_id", count(r, LIKED_DEFAULT, LIKED_MAX),
                m -> mediaJson(m, me, r.base));
    }

    private List<User> userSearch(Req r) {
        String q = need(r, "q").toLowerCase().replaceFirst("^@", "");
        return limit(store.users.stream().filter(u -> u.username.toLowerCase().contains(q)
                        || u.full_name != null && u.full_name.toLowerCase().contains(q))
                .sorted(Comparator.comparing((User u) -> !u.username.equalsIgnoreCase(q))
                        .thenComparing(u -> !u.username.toLowerCase().startsWith(q)).thenComparing(u -> u.username))
                .collect(Collectors.toList()), count(r, LIST_DEFAULT, LIST_MAX));
    }

    private void follow(User me, User u, String action) {
        if (me == u) throw new ApiError(400, "APIInvalidParametersError", "You cannot follow yourself.");
        if ("follow".equals(action)) {
            if (!follows(me.id, u.id) && !requested(me.id, u.id)) {
                Follow f = new Follow();
                f.from = me.id; f.to = u.id; f.time = now();
                (u.is_private ? store.requests : store.follows).add(f);
            }
        } else if ("unfollow".equals(action)) {
            store.follows.removeIf(f -> f.from.equals(me.id) && f.to.equals(u.id));
            store.requests.removeIf(f -> f.from.equals(me.id) && f.to.equals(u.id));
        } else {
            throw new ApiError(400, "APIInvalidParametersError", "Invalid action: " + action);
        }
    }

    private JsonObject relationship(User me, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("outgoing_status", follows(me.id, u.id) ? "follows" : requested(me.id, u.id) ? "requested" : "none");
        o.addProperty("incoming_status", follows(u.id, me.id) ? "followed_by" : requested(u.id, me.id) ? "requested_by" : "none");
        o.addProperty("target_user_is_private", u.is_private);
        return o;
    }

    // ---- sign-in and web pages

    /**
     * Without a web session, the login page with this address as its next; with one, a page that asks the user to
     * authorize the app, whose form (posted here) answers the redirect with a code for the session's user.
     */
    private Resp authorize(Req r) {
        String redirect = r.query.get("redirect_uri");
        if (isEmpty(r.query.get("client_id")) || isEmpty(redirect) || !"code".equals(r.query.get("response_type"))) {
            return json(400, oauthError("You must include a valid client_id, response_type, and redirect_uri parameters"));
        }
        User u = sessionUser(r, false);
        String self = "/oauth/authorize/?" + r.rawQuery;
        if (u == null) {
            return new Resp(302, null, new byte[0]).header("Location", "/accounts/login/?next=" + URLEncoder.encode(self, StandardCharsets.UTF_8));
        }
        if (!r.method.equals("POST")) {
            return html(200, page("Authorize", "<p>Signed in as " + esc(u.username) + ".</p><form method=\"post\" action=\""
                    + esc(self) + "\"><p><button type=\"submit\" name=\"allow\" value=\"Authorize\">Authorize</button></p></form>"));
        }
        String code = hex(16);
        codes.put(code, u.id);
        return new Resp(302, null, new byte[0]).header("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    }

    private Resp accessToken(Req r) {
        Map<String, String> f = form(r.body);
        // Only grant_type and the one-use code are checked here; client_id, client_secret and
        // redirect_uri in the body are never read, whereas an OAuth 2.0 code exchange requires the
        // client to authenticate and the redirect_uri to match the one that was authorized.
        if (!"authorization_code".equals(f.get("grant_type"))) return json(400, oauthError("Invalid grant_type."));
        String uid = codes.remove(f.getOrDefault("code", ""));
        if (uid == null || userById(uid) == null) return json(400, oauthError("Matching code was not found or was already used."));
        User u = userById(uid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", u.token);
        o.add("user", userJson(u, r.base, false));
        return json(200, o);
    }

    private static JsonObject oauthError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_type", "OAuthException");
        o.addProperty("code", 400);
        o.addProperty("error_message", message);
        return o;
    }

    /** The login form; a user of the data file gets a new web session and goes on to next or home. */
    private Resp login(Req r) {
        String next = r.query.get("next");
        String action = "/accounts/login/" + (next == null ? "" : "?next=" + URLEncoder.encode(next, StandardCharsets.UTF_8));
        if (r.method.equals("POST")) {
            Map<String, String> f = form(r.body);
            // Only the username is read, matched without regard to case, and the password field is
            // never looked at, so any password signs the user in, unlike the real sign-in, which
            // turns a wrong password away.
            User u = byName(f.get("username"));
            if (u != null) {
                return withSession(new Resp(302, null, new byte[0]), newSession(u))
                        .header("Location", next != null ? next : "/");
            }
            return html(200, loginPage("Unknown user.", f.getOrDefault("username", ""), action));
        }
        return html(200, loginPage(null, "", action));
    }

    private static String loginPage(String message, String username, String action) {
        return page("Login", (message == null ? "" : "<p class=\"error\">" + esc(message) + "</p>")
                + "<form method=\"post\" action=\"" + esc(action) + "\">"
                + "<p><label>Username <input type=\"text\" name=\"username\" value=\"" + esc(username) + "\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Log in</button></p></form>");
    }

    private Resp edit(Req r) {
        User me = sessionUser(r, false);
        if (me == null) return html(403, loginPage("Please log in.", "", "/accounts/login/"));
        String message = null;
        if (r.method.equals("POST")) {
            Map<String, String> f = form(r.body);
            String name = f.getOrDefault("username", me.username).trim();
            User other = byName(name);
            if (!name.matches("[A-Za-z0-9._]{1,30}")) {
                message = "Usernames can only use letters, numbers, underscores and periods.";
            } else if (other != null && other != me) {
                message = "This username isn't available.";
            } else {
                me.username = name;
                me.full_name = f.getOrDefault("full_name", me.full_name);
                me.bio = f.getOrDefault("bio", me.bio);
                me.website = f.getOrDefault("website", me.website);
                message = "Profile saved.";
            }
        }
        // The parts that the app's injected script hides, and a small $ that answers a list as jQuery does.
        return html(200, page("Edit Profile", "<div class=\"root\"><div class=\"top-bar\"></div><div class=\"sidebar\"></div>"
                + "<div class=\"nav-page-content\"><header>Edit Profile</header>"
                + (message == null ? "" : "<p class=\"message\">" + esc(message) + "</p>")
                + "<form method=\"post\" action=\"/accounts/edit/\">"
                + field("Name", "full_name", me.full_name) + field("Username", "username", me.username)
                + field("Website", "website", me.website)
                + "<p><label>Bio <textarea name=\"bio\">" + esc(me.bio) + "</textarea></label></p>"
                + "<p name=\"gender_section\"></p><p name=\"chaining_enabled_section\"></p>"
                + "<div class=\"form-actions\"><button class=\"button-green\" type=\"submit\">Submit</button></div></form>"
                + "<p class=\"remove-account\"></p></div><div class=\"page-footer\"></div></div>"
                + "<script>window.$=window.$||function(s){var l=document.querySelectorAll(s);"
                + "l.val=function(){return l[0]?l[0].value:undefined;};return l;};</script>"));
    }

    private static String field(String label, String name, String value) {
        return "<p><label>" + label + " <input type=\"text\" name=\"" + name + "\" value=\"" + esc(value) + "\"></label></p>";
    }

    private Resp webComment(Req r) {
        String[] s = r.seg;
        if (!r.method.equals("POST")) return webStatus(405, "fail", "POST only");
        User me = sessionUser(r, true);
        if (me == null) return webStatus(403, "fail", "login required");
        Medium m = mediaByPk(s[2]);
        if (m == null || !visible(m, me)) return webStatus(404, "fail", "media not found");
        if (s[3].equals("add") && s.length == 4) {
            String text = form(r.body).get("comment_text");
            if (text == null || text.trim().isEmpty()) {
                return webStatus(400, "fail", "comment_text missing");
            }
            JsonObject o = commentJson(addComment(me, m, text), r.base);
            o.addProperty("status", "ok");
            return json(200, o);
        }
        if (s[3].equals("delete") && s.length == 5) {
            Comment c = store.comments.stream().filter(x -> x.id.equals(s[4]) && x.media.equals(m.pk)).findFirst().orElse(null);
            if (c == null) return webStatus(404, "fail", "comment not found");
            if (!c.user.equals(me.id) && !m.user.equals(me.id)) return webStatus(403, "fail", "you cannot delete this comment");
            store.comments.remove(c);
            return webStatus(200, "ok", null);
        }
        return webStatus(404, "fail", "not found");
    }

    private Resp webStatus(int code, String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return json(code, o);
    }

    private Resp news(Req r) {
        User me = sessionUser(r, false);
        if (me == null) return html(403, loginPage("Please log in.", "", "/accounts/login/"));
        if (r.seg.length == 3) return newsPage("Following", followingNews(r.base, me));
        List<Item> items = new ArrayList<>();
        Pattern mention = Pattern.compile("(?<![\\w.])@" + Pattern.quote(me.username) + "(?![\\w])", Pattern.CASE_INSENSITIVE);
        for (Like l : store.likes) {
            Medium m = mediaByPk(l.media);
            if (m != null && m.user.equals(me.id) && !l.user.equals(me.id)) {
                items.add(item(r.base, l.time, "like-activity", mediaLink(m), userById(l.user),
                        "liked your " + ("video".equals(m.type) ? "video." : "photo.")));
            }
        }
        for (Comment c : store.comments) {
            Medium m = mediaByPk(c.media);
            if (m == null || c.user.equals(me.id)) continue;
            if (mention.matcher(c.text).find()) {
                items.add(item(r.base, c.time, "mention-activity", mediaLink(m), userById(c.user),
                        "mentioned you in a comment: " + esc(c.text)));
            } else if (m.user.equals(me.id)) {
                items.add(item(r.base, c.time, "comment-activity", mediaLink(m), userById(c.user),
                        "commented: " + esc(c.text)));
            }
        }
        for (Medium m : store.media) {
            if (!m.user.equals(me.id) && m.caption != null && mention.matcher(m.caption).find()) {
                items.add(item(r.base, m.time, "mention-activity", mediaLink(m), userById(m.user),
                        "mentioned you in a caption: " + esc(m.caption)));
            }
        }
        for (Follow f : store.follows) {
            if (f.to.equals(me.id)) {
                User u = userById(f.from);
                items.add(item(r.base, f.time, "follow-activity", "instagram://user?username=" + u.username, u,
                        "started following you."));
            }
        }
        return newsPage("Activity for " + me.username, items);
    }

    private Resp newsPage(String title, List<Item> items) {
        items.sort(Comparator.comparingLong(Item::time).reversed());
        StringBuilder sb = new StringBuilder("<h2>").append(esc(title)).append("</h2><ul class=\"group\">");
        for (Item i : items) sb.append(i.html());
        return html(200, page("News", sb.append("</ul>").toString()));
    }

    /** The news of the people the user follows: whose photos they liked (and where), whom they followed. */
    private List<Item> followingNews(String base, User me) {
        List<Item> items = new ArrayList<>();
        for (Like l : store.likes) {
            Medium m = mediaByPk(l.media);
            if (m != null && follows(me.id, l.user) && !m.user.equals(l.user)) {
                Place p = m.place == null ? null : placeById(m.place);
                items.add(item(base, l.time, "like-activity", mediaLink(m), userById(l.user), "liked " + userLink(userById(m.user))
                        + "'s photo" + (p == null ? "." : " at <a href=\"instagram://location?id=" + p.id + "\">" + esc(p.name) + "</a>.")));
            }
        }
        for (Follow f : store.follows) {
            if (follows(me.id, f.from) && !f.to.equals(me.id)) {
                User u = userById(f.to);
                items.add(item(base, f.time, "follow-activity", "instagram://user?username=" + u.username, userById(f.from),
                        "started following " + userLink(u) + "."));
            }
        }
        return items;
    }

    private static String userLink(User u) {
        return "<a href=\"instagram://user?username=" + esc(u.username) + "\">" + esc(u.username) + "</a>";
    }

    private Item item(String base, long time, String cls, String link, User who, String text) {
        return new Item(time, "<li class=\"" + cls + "\"><a class=\"thumbnail\" href=\"" + esc(link) + "\"><img src=\""
                + avatar(who, base) + "\" alt=\"\"></a><div class=\"content-wrapper\"><a href=\"instagram://user?username="
                + esc(who.username) + "\">" + esc(who.username) + "</a> " + text + "</div><p class=\"timestamp\" data-timestamp=\""
                + time + "\">" + Instant.ofEpochSecond(time) + "</p></li>");
    }

    private static String mediaLink(Medium m) {
        return "instagram://media?id=" + m.pk + "_" + m.user;
    }

    private Resp file(Req r) {
        String name = r.seg[1];
        if (r.seg[0].equals("video")) {
            // Every name of the form word.mp4 gets the same fixed 24-byte body, which is only an
            // MP4 file-type header with no media data after it, so the URL answers like a video
            // file but holds nothing a player can show, unlike a real video URL.
            return name.matches("[\\w-]+\\.mp4") ? new Resp(200, "video/mp4", MP4)
                    : new Resp(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        if (!name.matches("[\\w-]+\\.png")) return new Resp(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        int size;
        try {
            size = Math.max(16, Math.min(1080, Integer.parseInt(r.query.getOrDefault("s", "320"))));
        } catch (NumberFormatException e) {
            size = 320;
        }
        int sz = size;
        // In place of an uploaded photo, a square placeholder is drawn on first request and then
        // kept for each name and size pair. For example, s=2000 is clamped to 1080, s=5 to 16, and
        // a missing or non-numeric s gives 320. Two requests that differ only in s therefore get
        // separate images.
        byte[] b = images.computeIfAbsent(name + "@" + size, k -> png(name.substring(0, name.length() - 4), sz));
        return new Resp(200, "image/png", b).header("Cache-Control", "max-age=3600");
    }

    /** A solid shape on a light ground; colour and shape follow from the name. */
    private static byte[] png(String name, int size) {
        int h = name.hashCode() * 0x9E3779B9;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor((h >>> 8) / 16777216f, 0.75f, 0.85f));
        int m = size / 6, w = size - 2 * m, c = size / 2;
        switch ((h >>> 4) & 3) {
            case 0: g.fillOval(m, m, w, w); break;
            case 1: g.fillRect(m, m, w, w); break;
            case 2: g.fillPolygon(new int[]{c, size - m, m}, new int[]{m, size - m, size - m}, 3); break;
            default: g.fillPolygon(new int[]{c, size - m, c, m}, new int[]{m, c, size - m, c}, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON shapes

    private JsonObject userJson(User u, String base, boolean counts) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("full_name", nullToEmpty(u.full_name));
        o.addProperty("profile_picture", avatar(u, base));
        o.addProperty("bio", nullToEmpty(u.bio));
        o.addProperty("website", nullToEmpty(u.website));
        if (counts) {
            JsonObject c = new JsonObject();
            c.addProperty("media", store.media.stream().filter(m -> m.user.equals(u.id)).count());
            c.addProperty("follows", store.follows.stream().filter(f -> f.from.equals(u.id)).count());
            c.addProperty("followed_by", store.follows.stream().filter(f -> f.to.equals(u.id)).count());
            o.add("counts", c);
        }
        return o;
    }

    private JsonArray users(List<User> list, String base) {
        JsonArray arr = new JsonArray();
        for (User u : list) arr.add(userJson(u, base, false));
        return arr;
    }

    private static String avatar(User u, String base) {
        return base + "/img/u" + u.id + ".png?s=150";
    }

    private JsonObject mediaJson(Medium m, User me, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.pk + "_" + m.user);
        o.addProperty("type", m.type);
        o.addProperty("link", base + "/p/" + m.pk + "/");
        o.addProperty("created_time", m.time);
        String[] names = {"thumbnail", "low_resolution", "standard_resolution"};
        int[] sizes = {150, 306, 640};
        JsonObject images = new JsonObject(), videos = new JsonObject();
        for (int i = 0; i < 3; i++) {
            images.add(names[i], size(base + "/img/m" + m.pk + ".png?s=" + sizes[i], sizes[i]));
            videos.add(names[i], size(base + "/video/v" + m.pk + ".mp4", sizes[i]));
        }
        o.add("images", images);
        if ("video".equals(m.type)) o.add("videos", videos);
        User owner = userById(m.user);
        o.add("user", userJson(owner, base, false));
        if (m.caption != null) {
            JsonObject cap = new JsonObject();
            cap.addProperty("text", m.caption);
            cap.addProperty("created_time", m.time);
            cap.add("from", userJson(owner, base, false));
            o.add("caption", cap);
        }
        Place p = placeById(m.place);
        if (p != null) o.add("location", placeJson(p));
        JsonArray tags = new JsonArray();
        for (String t : tagsOf(m)) tags.add(t);
        o.add("tags", tags);
        JsonObject likes = new JsonObject();
        likes.addProperty("count", likesOf(m).size());
        o.add("likes", likes);
        List<Comment> cs = commentsOf(m);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", cs.size());
        JsonArray arr = new JsonArray();
        for (Comment c : cs.subList(Math.max(0, cs.size() - INLINE_COMMENTS), cs.size())) arr.add(commentJson(c, base));
        comments.add("data", arr);
        o.add("comments", comments);
        o.addProperty("user_has_liked", liked(me, m));
        JsonArray inPhoto = new JsonArray();
        if (m.tagged != null) {
            for (Tagged t : m.tagged) {
                User tu = userById(t.user);
                if (tu == null) continue;
                JsonObject pos = new JsonObject(), x = new JsonObject();
                pos.addProperty("x", t.x);
                pos.addProperty("y", t.y);
                x.add("position", pos);
                x.add("user", userJson(tu, base, false));
                inPhoto.add(x);
            }
        }
        o.add("users_in_photo", inPhoto);
        return o;
    }

    private JsonArray mediaArray(List<Medium> list, User me, String base) {
        JsonArray arr = new JsonArray();
        for (Medium m : list) arr.add(mediaJson(m, me, base));
        return arr;
    }

    private static JsonObject size(String url, int px) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", px);
        o.addProperty("height", px);
        return o;
    }

    private JsonObject commentJson(Comment c, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("text", c.text);
        o.addProperty("created_time", c.time);
        o.add("from", userJson(userById(c.user), base, false));
        return o;
    }

    private static JsonObject placeJson(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("latitude", p.lat);
        o.addProperty("longitude", p.lng);
        return o;
    }

    // ---- data queries

    private User userById(String id) {
        for (User u : store.users) if (u.id.equals(id)) return u;
        return null;
    }

    private User byName(String name) {
        for (User u : store.users) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    private User user(String id, User me) {
        User u = id.equals("self") ? me : userById(id);
        if (u == null) throw new ApiError(400, "APINotFoundError", "this user does not exist");
        return u;
    }

    private Medium mediaByPk(String id) {
        String pk = id.split("_")[0];
        for (Medium m : store.media) if (m.pk.equals(pk)) return m;
        return null;
    }

    private Medium media(String id, User me) {
        Medium m = mediaByPk(id);
        if (m == null) throw new ApiError(400, "APINotFoundError", "invalid media id");
        checkView(userById(m.user), me);
        return m;
    }

    private Place placeById(String id) {
        for (Place p : store.places) if (p.id.equals(id)) return p;
        return null;
    }

    private boolean follows(String from, String to) {
        return store.follows.stream().anyMatch(f -> f.from.equals(from) && f.to.equals(to));
    }

    private boolean requested(String from, String to) {
        return store.requests.stream().anyMatch(f -> f.from.equals(from) && f.to.equals(to));
    }

    private boolean visible(Medium m, User me) {
        User owner = userById(m.user);
        return owner != null && (!owner.is_private || owner == me || follows(me.id, owner.id));
    }

    private void checkView(User u, User me) {
        if (u.is_private && u != me && !follows(me.id, u.id)) {
            throw new ApiError(400, "APINotAllowedError", "you cannot view this resource");
        }
    }

    /** Visible media matching the filter, newest first. */
    private List<Medium> visible(User me, Predicate<Medium> filter) {
        return store.media.stream().filter(m -> filter.test(m) && visible(m, me)).sorted(NEWEST).collect(Collectors.toList());
    }

    private List<Like> likesOf(Medium m) {
        return store.likes.stream().filter(l -> l.media.equals(m.pk)).collect(Collectors.toList());
    }

    private boolean liked(User me, Medium m) {
        return store.likes.stream().anyMatch(l -> l.media.equals(m.pk) && l.user.equals(me.id));
    }

    private List<Comment> commentsOf(Medium m) {
        return store.comments.stream().filter(c -> c.media.equals(m.pk)).sorted(Comparator.comparingLong(c -> c.time))
                .collect(Collectors.toList());
    }

    private Comment addComment(User me, Medium m, String text) {
        Comment c = new Comment();
        c.id = String.valueOf(nextCommentId++);
        c.media = m.pk; c.user = me.id; c.text = text; c.time = now();
        store.comments.add(c);
        return c;
    }

    private static Set<String> tagsOf(Medium m) {
        Set<String> tags = new LinkedHashSet<>();
        if (m.caption != null) {
            Matcher mt = TAG.matcher(m.caption);
            while (mt.find()) tags.add(mt.group(1).toLowerCase());
        }
        return tags;
    }

    private Map<String, Integer> tagCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String t : store.tags) counts.put(t.toLowerCase(), 0);
        for (Medium m : store.media) for (String t : tagsOf(m)) counts.merge(t, 1, Integer::sum);
        return counts;
    }

    // ---- sessions and helpers

    private String[] newSession(User u) {
        String[] s = {hex(16), hex(16)};
        sessions.put(s[0], new String[]{u.id, s[1]});
        return s;
    }

    private static Resp withSession(Resp res, String[] s) {
        return res.header("Set-Cookie", "sessionid=" + s[0] + "; Path=/").header("Set-Cookie", "csrftoken=" + s[1] + "; Path=/");
    }

    /** The session's user, or null; the web calls also need the session's csrftoken cookie. */
    private User sessionUser(Req r, boolean csrf) {
        String[] s = sessions.get(r.cookies.get("sessionid"));
        if (s == null || csrf && !s[1].equals(r.cookies.get("csrftoken"))) return null;
        return userById(s[0]);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String need(Req r, String key) {
        String v = r.query.get(key);
        if (v == null) throw new ApiError(400, "APIInvalidParametersError", "Missing " + key + " parameter.");
        return v;
    }

    private static int count(Req r, int def, int max) {
        try {
            String v = r.query.get("count");
            return v == null || v.isEmpty() ? def : Math.max(1, Math.min(max, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double[] latLng(Req r) {
        try {
            return new double[]{Double.parseDouble(need(r, "lat")), Double.parseDouble(need(r, "lng"))};
        } catch (NumberFormatException e) {
            throw new ApiError(400, "APIInvalidParametersError", "invalid lat or lng");
        }
    }

    private static int distance(Req r) {
        try {
            String v = r.query.get("distance");
            return v == null || v.isEmpty() ? DISTANCE_DEFAULT : Math.min(DISTANCE_MAX, Integer.parseInt(v));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "APIInvalidParametersError", "invalid distance");
        }
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static <T> List<T> limit(List<T> list, int n) {
        return list.size() <= n ? list : list.subList(0, n);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String at(String[] s, int i) {
        return i < s.length ? s[i] : "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Parses a query string or form body; leading '?' (a path that ended in '?') is skipped, the first value wins. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String p : s.split("&")) {
            while (p.startsWith("?")) p = p.substring(1);
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.putIfAbsent(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static Resp json(int status, JsonElement o) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp html(int status, String s) {
        return new Resp(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }
}
