/*
 * An in-memory chat service that answers JSON requests on one HTTP port and pushes JSON frames
 * over a WebSocket port, with every state map guarded by the ChatServer instance's monitor. HTTP
 * requests, the WebSocket callbacks, the 25-second ping task and the public test methods all lock
 * that same object, so a change made by one is seen whole by the others. Each HTTP request is read
 * outside the lock and then routed inside it. The router turns each numeric path segment into '#'
 * and collects those numbers in order as ids. A thrown Fail becomes a JSON reply with its status,
 * and any other runtime error becomes a 500. Model changes fan out through push to every open
 * socket of each affected user, while notices and clear requests for users with no open socket are
 * queued and sent on their next connect.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the chat server the app reaches at ChatApiClient.CHAT_BASE_URL (REST) and
 * CHAT_WS_URL (WebSocket), which cannot be had. It serves the paths and frames the app's
 * network/ChatApiClient*.kt and network/ChatWsManager.kt use (shared notes chat.md section 2),
 * keeping all state in memory. Message content and file bytes are opaque (the app encrypts them).
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.ChatServer -Dexec.args="9090 9091"
 * (REST port, WebSocket port; 127.0.0.1). From a test: ChatServer.start(0, 0), baseUrl(), wsUrl(), stop().
 *
 * Auth: POST /api/auth/register {username,password,nickname} and POST /api/auth/login {account,password}
 * (unknown account or wrong password: 401, so the app registers) give a token. Every other /api call takes
 * "Authorization: Bearer <token>" and the WebSocket takes ws://127.0.0.1:Q/ws?token=<token>. The app also
 * presents the draws server's login token as its chat token (LoginSubmitAction) with no user name, and then
 * asks GET /api/auth/me for its chat id; so a token this server does not know creates a chat user on first
 * use (username "user<id>", empty nickname). Tests that want such a token to be a named user call
 * bindToken(token, username) first. A missing or blank token gets 401 (WebSocket: close 4001).
 *
 * Java API for tests: createUser, issueToken, bindToken, makeFriends, privateGroup, createGroup, postMessage,
 * systemNotice, requestClear (the last two are also POST /admin/notice {text,user_id} and POST /admin/clear
 * {scope,month,before_id,group_id,notice}, without auth, for runs by hand).
 *
 * Also stands in for the video resolver (util/VideoResolveClient, RESOLVE_BASE = baseUrl() + "/video"):
 * POST /video/api/video/resolve {url} resolves a direct media URL (a media extension) to itself and refuses the rest.
 *
 * group_update actions pushed (the app names none): created, invited, joined, join_request, join_rejected,
 * left, kicked, dismissed, renamed, announcement, transferred, admin, cleared.
 */
public final class ChatServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern COLOR = Pattern.compile("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");

    static final class User {
        int id; String username, password, nickname = "", avatar = "", role = "user"; boolean invisible;
        final Map<Integer, Link> friends = new LinkedHashMap<>();
        final Set<Integer> blocked = new HashSet<>();
        final List<JsonObject> pendingNotices = new ArrayList<>();
        final List<JsonObject> pendingClears = new ArrayList<>();
    }
    static final class Link { String remark = "", phone = "", since; }
    static final class FriendReq { int id, from, to; String message, status = "pending", time; }
    static final class Member {
        int userId, lastRead, visibleAfter; boolean admin, muted, pinned, saved, hidden;
        String nickname = "", remark = "", joinedAt, bgColor, pinnedAt;
    }
    static final class Group {
        int id, ownerId; boolean isPrivate; String name, announcement = "", inviteMode = "all";
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final Map<Integer, String> joinRequests = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();
        int lastId() { return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).id; }
    }
    static final class Msg {
        int id, groupId, senderId, duration; String type, content, senderName, fileId, time;
        boolean recalled, isPrivate, privateViewed, deleted;
        final Set<Integer> hiddenFor = new HashSet<>();
    }
    record Blob(byte[] bytes, String contentType) {}
    record Reply(int status, byte[] body, String type) {}
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Group> groups = new TreeMap<>();
    final Map<Integer, Msg> msgs = new TreeMap<>();
    final Map<Integer, FriendReq> requests = new LinkedHashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<String, Blob> avatars = new HashMap<>();
    final Map<Integer, Set<WebSocket>> sockets = new HashMap<>();
    int nextUser = 1, nextGroup = 1, nextMsg = 1, nextReq = 1, nextFile = 1;

    private HttpServer http;
    private Ws ws;
    private ExecutorService pool;
    private ScheduledExecutorService pinger;

    // ================================================================ start / stop

    public static ChatServer start(int restPort, int wsPort) {
        ChatServer s = new ChatServer();
        try {
            s.pool = Executors.newCachedThreadPool(daemon("chat-http"));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.ws = new Ws(s, new InetSocketAddress("127.0.0.1", wsPort));
            s.ws.setReuseAddr(true);
            s.ws.setDaemon(true);
            s.ws.start();
            if (!s.ws.started.await(10, TimeUnit.SECONDS) || s.ws.failure != null) throw new IOException("WebSocket server did not start", s.ws.failure);
            s.pinger = Executors.newSingleThreadScheduledExecutor(daemon("chat-ping"));
            s.pinger.scheduleAtFixedRate(s::pingAll, 25, 25, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            s.stop();
            throw new IllegalStateException(e);
        }
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public String wsUrl() { return "ws://127.0.0.1:" + ws.getPort() + "/ws"; }

    public void stop() {
        if (pinger != null) pinger.shutdownNow();
        try { if (ws != null) ws.stop(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int rest = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        int wsp = args.length > 1 ? Integer.parseInt(args[1]) : rest + 1;
        ChatServer s = start(rest, wsp);
        System.out.println("Chat server REST " + s.baseUrl());
        System.out.println("Chat server WebSocket " + s.wsUrl());
        Thread.currentThread().join();
    }

    static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; };
    }

    /** The text of a message, decrypted with its group's key as the app derives it (SHA-256 of "chat-group-<id>", AES-GCM, IV first); the raw content when that fails. */
    static String plainText(Msg m) {
        try {
            byte[] data = java.util.Base64.getDecoder().decode(m.content);
            byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(("chat-group-" + m.groupId).getBytes(StandardCharsets.UTF_8));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, data, 0, 12));
            return new String(c.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) { return m.content; }
    }

    private static final Pattern MEDIA_URL = Pattern.compile("(?i)^https?://[^?#]+\\.(mp4|mov|m4v|webm|3gp|ts|m3u8|mp3|m4a|aac|wav|flac|ogg)([?#].*)?$");

    /** The resolver stand-in: a direct media URL resolves to itself, anything else is refused. */
    private Reply resolveVideo(String url) {
        if (!MEDIA_URL.matcher(url).matches()) return new Reply(200, GSON.toJson(o("success", false, "error", "无法解析该链接")).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        String title = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        return new Reply(200, GSON.toJson(o("success", true, "direct_url", url, "title", title, "thumbnail", "")).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    // ================================================================ Java API for tests

    /** Creates a user (password may be empty) and returns its id; the username must be new. */
    public synchronized int createUser(String username, String password, String nickname) {
        if (byName(username) != null) throw new IllegalArgumentException("username taken: " + username);
        User u = new User();
        u.id = nextUser++;
        u.username = username;
        u.password = password == null ? "" : password;
        u.nickname = nickname == null ? "" : nickname;
        users.put(u.id, u);
        return u.id;
    }

    /** A new token for the user, as a log-in would give. */
    public synchronized String issueToken(int userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        String t = hex(16);
        tokens.put(t, userId);
        return t;
    }

    /** Makes token (e.g. the draws server's) stand for the user named username, created if missing; returns its id. */
    public synchronized int bindToken(String token, String username) {
        User u = byName(username);
        int id = u != null ? u.id : createUser(username, "", username);
        tokens.put(token, id);
        return id;
    }

    public synchronized void makeFriends(int a, int b) { befriend(user(a), user(b)); }

    /** Gets or creates the one-to-one group of two users; returns its id. */
    public synchronized int privateGroup(int a, int b) { return privateGroupOf(user(a), user(b)).id; }

    /** Creates a group owned by ownerId with the given members; returns its id. */
    public synchronized int createGroup(int ownerId, String name, int... memberIds) {
        List<Integer> ids = new ArrayList<>();
        for (int id : memberIds) ids.add(id);
        return newGroup(user(ownerId), name, ids).id;
    }

    /** Posts a message as if senderId had sent it over the WebSocket; returns its id. */
    public synchronized int postMessage(int senderId, int groupId, String type, String content) {
        JsonObject f = o("group_id", groupId, "msg_type", type, "content", content);
        if (!"text".equals(type)) f.addProperty("file_id", content);
        Msg m = send(user(senderId), f);
        if (m == null) throw new IllegalArgumentException("user " + senderId + " is not in group " + groupId);
        return m.id;
    }

    /** Pushes a system_notice to one user (userId 0: everyone); offline users get it on their next connect. */
    public synchronized void systemNotice(int userId, String text) {
        JsonObject frame = frame("system_notice", o("text", text));
        for (User u : users.values()) {
            if (userId != 0 && u.id != userId) continue;
            if (sockets.containsKey(u.id)) pushFrame(u.id, frame); else u.pendingNotices.add(frame);
        }
    }

    /**
     * An administrator's clear request: deletes the server's messages in scope ("all": every message below
     * beforeId, or all when beforeId <= 0; "group": those of groupId below beforeId; "month": those whose time
     * starts with month, "yyyy-MM") and pushes clear_messages to every user, again on each connect until the
     * user sends POST /api/clear/ack.
     */
    public synchronized void requestClear(String scope, String month, int beforeId, int groupId, String notice) {
        for (Msg m : msgs.values()) {
            boolean hit = switch (scope) {
                case "all" -> beforeId <= 0 || m.id < beforeId;
                case "group" -> m.groupId == groupId && (beforeId <= 0 || m.id < beforeId);
                case "month" -> month != null && !month.isEmpty() && m.time.startsWith(month);
                default -> false;
            };
            if (hit) m.deleted = true;
        }
        JsonObject frame = frame("clear_messages", o("scope", scope, "month", month == null ? "" : month,
            "before_id", beforeId, "group_id", groupId, "notice", notice == null ? "管理员清理了聊天记录" : notice));
        for (User u : users.values()) {
            u.pendingClears.add(frame);
            pushFrame(u.id, frame);
        }
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { r = route(ex, body); }
        } catch (Fail f) {
            r = json(f.status, o("success", false, "detail", f.getMessage(), "message", f.getMessage(), "error", f.getMessage()));
        } catch (RuntimeException e) {
            r = json(500, o("success", false, "detail", String.valueOf(e), "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
    }

    private Reply route(HttpExchange ex, byte[] raw) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject b = ctype.startsWith("multipart/") ? new JsonObject() : body(raw);

        if (method.equals("GET") && path.startsWith("/avatars/")) {
            Blob a = avatars.get(path.substring("/avatars/".length()));
            if (a == null) throw new Fail(404, "头像不存在");
            return new Reply(200, a.bytes(), a.contentType());
        }
        switch (method + " " + path) {
            case "POST /api/auth/login": return login(b);
            case "POST /api/auth/register": return register(b);
            case "POST /video/api/video/resolve": return resolveVideo(str(b, "url", ""));
            case "POST /admin/notice": systemNotice(integer(b, "user_id"), str(b, "text", "系统通知")); return ok(null);
            case "POST /admin/clear":
                requestClear(str(b, "scope", "all"), str(b, "month", ""), integer(b, "before_id"), integer(b, "group_id"), str(b, "notice", null));
                return ok(null);
            default:
        }
        User me = auth(ex);
        if (method.equals("GET") && path.startsWith("/api/files/")) {
            Blob f = files.get(path.substring("/api/files/".length()));
            if (f == null) throw new Fail(404, "文件不存在");
            return new Reply(200, f.bytes(), "application/octet-stream");
        }
        List<Integer> id = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            key.append('/');
            if (seg.matches("\\d{1,9}")) { key.append('#'); id.add(Integer.parseInt(seg)); } else key.append(seg);
        }
        switch (key.toString()) {
            // ---- auth and user
            case "GET /api/auth/me":
                return ok(o("id", me.id, "username", me.username, "nickname", me.nickname, "avatar", me.avatar,
                    "role", me.role, "invisible", me.invisible));
            case "POST /api/users/profile": {
                String nick = str(b, "nickname", "").trim();
                if (nick.isEmpty()) throw new Fail(400, "昵称不能为空");
                setNickname(me, nick);
                return ok(o("id", me.id, "username", me.username, "nickname", me.nickname, "avatar", me.avatar));
            }
            case "POST /api/users/avatar": {
                Map<String, Part> parts = multipart(ctype, raw);
                Part p = parts.containsKey("avatar") ? parts.get("avatar") : parts.get("file");
                if (p == null || p.data.length == 0) throw new Fail(400, "缺少头像文件");
                String name = "u" + me.id + "_" + hex(4);
                avatars.put(name, new Blob(p.data, p.contentType == null ? "image/jpeg" : p.contentType));
                me.avatar = "/avatars/" + name;
                for (int uid : relatedAndSelf(me.id)) push(uid, "avatar_update", o("user_id", me.id, "avatar", me.avatar));
                return ok(o("avatar_url", me.avatar, "avatar", me.avatar));
            }
            case "POST /api/users/invisible": {
                boolean was = online(me);
                me.invisible = bool(b, "invisible");
                if (was != online(me)) presence(me);
                return ok(o("invisible", me.invisible));
            }
            case "GET /api/users/search": {
                String kw = q.getOrDefault("username", "").trim().toLowerCase();
                JsonArray arr = new JsonArray();
                if (!kw.isEmpty()) for (User u : users.values()) {
                    if (u.id == me.id) continue;
                    if (u.username.toLowerCase().contains(kw) || u.nickname.toLowerCase().contains(kw)) arr.add(friendJson(me, u));
                    if (arr.size() >= 20) break;
                }
                return ok(arr);
            }

            // ---- conversations and messages
            case "GET /api/conversations": {
                List<Group> mine = new ArrayList<>();
                for (Group g : groups.values()) {
                    Member m = g.members.get(me.id);
                    if (m != null && !m.hidden) mine.add(g);
                }
                mine.sort(Comparator.<Group, Boolean>comparing(g -> !g.members.get(me.id).pinned)
                    .thenComparing(g -> -lastVisibleId(me, g)));
                JsonArray arr = new JsonArray();
                for (Group g : mine) arr.add(conversationJson(me, g));
                return ok(arr);
            }
            case "GET /api/messages/unread": {
                Group g = group(intParam(q, "group_id"));
                member(g, me);
                int offset = Math.max(0, intOr(q.get("offset"), 0));
                int limit = intOr(q.get("limit"), 20);
                if (limit <= 0) limit = 20;
                List<Msg> vis = visible(me, g);
                JsonArray arr = new JsonArray();
                int end = vis.size() - offset;
                for (int i = Math.max(0, end - limit); i < end; i++) arr.add(msgJson(vis.get(i)));
                return ok(arr);
            }
            case "POST /api/messages/read": {
                Group g = group(intParam(q, "group_id"));
                member(g, me).lastRead = g.lastId();
                return ok(null);
            }
            case "DELETE /api/messages/#/delete": {
                Msg m = msgs.get(id.get(0));
                if (m == null) throw new Fail(404, "消息不存在");
                Group g = group(m.groupId);
                member(g, me);
                if (m.deleted) return ok(null);
                if (m.senderId == me.id || m.isPrivate || manager(g, me)) {
                    m.deleted = true;
                    if (m.isPrivate) for (int uid : g.members.keySet()) {
                        if (uid != me.id) push(uid, "destroyed", o("message_id", m.id, "group_id", g.id));
                    }
                } else {
                    m.hiddenFor.add(me.id);
                }
                return ok(null);
            }
            case "GET /api/groups/#/messages/search": {
                Group g = group(id.get(0));
                member(g, me);
                String kw = q.getOrDefault("keyword", "").trim().toLowerCase();
                JsonArray arr = new JsonArray();
                if (!kw.isEmpty()) {
                    List<Msg> vis = visible(me, g);
                    for (int i = vis.size() - 1; i >= 0 && arr.size() < 100; i--) {
                        Msg m = vis.get(i);
                        if (m.recalled || !"text".equals(m.type)) continue;
                        if (plainText(m).toLowerCase().contains(kw) || m.senderName.toLowerCase().contains(kw)) arr.add(msgJson(m));
                    }
                }
                return ok(o("messages", arr, "total", arr.size()));
            }
            case "POST /api/groups/#/pin": {
                Member m = member(group(id.get(0)), me);
                m.pinned = bool(b, "pinned");
                m.pinnedAt = m.pinned ? now() : null;
                return ok(null);
            }
            case "POST /api/groups/#/clear": {
                Group g = group(id.get(0));
                member(g, me);
                if (!g.isPrivate && !manager(g, me)) throw new Fail(403, "仅群主或群管理员可清空");
                for (Msg m : g.msgs) m.deleted = true;
                groupUpdate(g, "cleared", List.of(me.id), o());
                return ok(null);
            }
            case "POST /api/groups/#/clear-mine": {
                Group g = group(id.get(0));
                Member m = member(g, me);
                m.visibleAfter = m.lastRead = g.lastId();
                m.hidden = true;
                return ok(null);
            }
            case "POST /api/groups/#/bg": {
                member(group(id.get(0)), me).bgColor = color(b);
                return ok(null);
            }
            case "POST /api/clear/ack":
                me.pendingClears.clear();
                return ok(null);
            case "GET /api/sync/export": return export(me);

            // ---- files
            case "POST /api/files/upload": {
                Map<String, Part> parts = multipart(ctype, raw);
                Part f = parts.get("file");
                if (f == null) throw new Fail(400, "缺少文件");
                Part gp = parts.get("group_id");
                if (gp != null) member(group(intOr(new String(gp.data, StandardCharsets.UTF_8).trim(), 0)), me);
                String fid = "f" + (nextFile++) + "_" + hex(8);
                files.put(fid, new Blob(f.data, "application/octet-stream"));
                return ok(o("file_id", fid, "size", f.data.length));
            }

            // ---- friends
            case "GET /api/friends": {
                JsonArray arr = new JsonArray();
                for (int fid : me.friends.keySet()) arr.add(friendJson(me, users.get(fid)));
                return ok(arr);
            }
            case "GET /api/friends/requests": {
                boolean outgoing = "outgoing".equals(q.get("direction"));
                JsonArray arr = new JsonArray();
                List<FriendReq> list = new ArrayList<>(requests.values());
                for (int i = list.size() - 1; i >= 0; i--) {
                    FriendReq r = list.get(i);
                    if ((outgoing ? r.from : r.to) != me.id) continue;
                    User peer = users.get(outgoing ? r.to : r.from);
                    arr.add(o("id", r.id, "peer_id", peer.id, "username", peer.username, "nickname", name(peer),
                        "avatar", peer.avatar, "online", online(peer), "message", r.message, "status", r.status, "time", r.time));
                }
                return ok(arr);
            }
            case "POST /api/friends/requests": {
                User to = byName(str(b, "username", "").trim());
                if (to == null) throw new Fail(404, "用户不存在");
                if (to.id == me.id) throw new Fail(400, "不能添加自己");
                if (me.friends.containsKey(to.id)) throw new Fail(409, "已经是好友");
                if (to.blocked.contains(me.id)) throw new Fail(403, "对方拒绝添加");
                FriendReq r = null;
                for (FriendReq x : requests.values()) if (x.from == me.id && x.to == to.id && x.status.equals("pending")) r = x;
                if (r == null) {
                    r = new FriendReq();
                    r.id = nextReq++; r.from = me.id; r.to = to.id;
                    requests.put(r.id, r);
                }
                r.message = str(b, "message", "");
                r.time = now();
                push(to.id, "friend_request", o("request_id", r.id, "from_user_id", me.id, "username", me.username, "nickname", name(me)));
                return ok(o("request_id", r.id));
            }
            case "POST /api/friends/requests/#/accept":
            case "POST /api/friends/requests/#/reject": {
                FriendReq r = requests.get(id.get(0));
                if (r == null || r.to != me.id) throw new Fail(404, "申请不存在");
                if (!r.status.equals("pending")) throw new Fail(409, "申请已处理");
                boolean accept = key.toString().endsWith("accept");
                r.status = accept ? "accepted" : "rejected";
                if (accept) {
                    User from = users.get(r.from);
                    befriend(me, from);
                    push(from.id, "friend_approved", o("user_id", me.id, "nickname", name(me)));
                }
                return ok(o("request_id", r.id, "status", r.status));
            }
            case "GET /api/friends/#": return ok(friendJson(me, user(id.get(0))));
            case "PUT /api/friends/#": {
                Link l = me.friends.get(id.get(0));
                if (l == null) throw new Fail(404, "不是好友");
                if (b.has("remark")) l.remark = str(b, "remark", "");
                if (b.has("phone")) l.phone = str(b, "phone", "");
                return ok(friendJson(me, users.get(id.get(0))));
            }
            case "POST /api/friends/#/block": {
                User f = user(id.get(0));
                me.blocked.add(f.id);
                unfriend(me, f);
                return ok(null);
            }
            case "DELETE /api/friends/#": {
                User f = user(id.get(0));
                if (!me.friends.containsKey(f.id)) throw new Fail(404, "不是好友");
                unfriend(me, f);
                return ok(null);
            }

            // ---- groups
            case "GET /api/groups": return ok(groupList(me, false));
            case "GET /api/groups/saved-list": return ok(groupList(me, true));
            case "POST /api/groups": {
                List<Integer> ids = new ArrayList<>();
                if (b.get("member_ids") instanceof JsonArray a) for (JsonElement e : a) ids.add(e.getAsInt());
                Group g = newGroup(me, str(b, "name", ""), ids);
                return ok(o("group_id", g.id));
            }
            case "POST /api/private/groups": {
                User peer = user(integer(b, "peer_id"));
                if (peer.id == me.id) throw new Fail(400, "不能和自己私聊");
                if (peer.blocked.contains(me.id) || me.blocked.contains(peer.id)) throw new Fail(403, "对方已拒收你的消息");
                boolean existed = findPrivate(me, peer) != null;
                Group g = privateGroupOf(me, peer);
                g.members.get(me.id).hidden = false;
                return ok(o("group_id", g.id, "is_new", !existed));
            }
            case "GET /api/groups/#": {
                Group g = group(id.get(0));
                member(g, me);
                JsonArray arr = new JsonArray();
                for (Member m : g.members.values()) arr.add(memberJson(g, m));
                return ok(o("id", g.id, "name", g.name, "announcement", g.announcement, "owner_id", g.ownerId,
                    "is_private", g.isPrivate, "invite_mode", g.inviteMode, "member_count", g.members.size(), "members", arr));
            }
            case "POST /api/groups/#/join": {
                Group g = group(id.get(0));
                if (g.isPrivate) throw new Fail(403, "私聊不能加入");
                if (g.members.containsKey(me.id)) return ok(o("joined", true));
                if (g.inviteMode.equals("approval")) {
                    requestJoin(g, me.id, me.id);
                    return ok(o("pending", true, "message", "已提交申请，等待群主或管理员审核"));
                }
                addMember(g, me.id);
                groupUpdate(g, "joined", List.of(me.id), o());
                return ok(o("joined", true));
            }
            case "POST /api/groups/#/leave": {
                Group g = group(id.get(0));
                Member m = member(g, me);
                if (g.isPrivate) {
                    m.visibleAfter = m.lastRead = g.lastId();
                    m.hidden = true;
                    return ok(null);
                }
                groupUpdate(g, "left", List.of(me.id), o());
                removeMember(g, me.id);
                return ok(null);
            }
            case "POST /api/groups/#/nickname": {
                Group g = group(id.get(0));
                Member m = member(g, me);
                m.nickname = str(b, "nickname", "").trim();
                for (int uid : g.members.keySet()) push(uid, "nickname_update", o("user_id", me.id, "nickname", m.nickname, "group_id", g.id));
                return ok(null);
            }
            case "POST /api/groups/#/invite": {
                Group g = group(id.get(0));
                member(g, me);
                if (g.isPrivate) throw new Fail(400, "私聊不能邀请成员");
                List<Integer> added = new ArrayList<>();
                boolean approval = g.inviteMode.equals("approval") && !manager(g, me);
                if (b.get("member_ids") instanceof JsonArray a) for (JsonElement e : a) {
                    int uid = user(e.getAsInt()).id;
                    if (g.members.containsKey(uid)) continue;
                    if (approval) requestJoin(g, uid, me.id); else { addMember(g, uid); added.add(uid); }
                }
                if (!added.isEmpty()) groupUpdate(g, "invited", added, o("operator_id", me.id));
                return ok(o("added", added.size(), "pending", approval));
            }
            case "POST /api/groups/#/kick": {
                Group g = group(id.get(0));
                member(g, me);
                Member t = g.members.get(integer(b, "user_id"));
                if (t == null) throw new Fail(404, "该用户不在群内");
                boolean allowed = !g.isPrivate && t.userId != g.ownerId && t.userId != me.id
                    && (me.id == g.ownerId || (g.members.get(me.id).admin && !t.admin));
                if (!allowed) throw new Fail(403, "无权移除该成员");
                groupUpdate(g, "kicked", List.of(t.userId), o("operator_id", me.id));
                removeMember(g, t.userId);
                return ok(null);
            }
            case "POST /api/groups/#/dismiss": {
                Group g = group(id.get(0));
                member(g, me);
                if (g.isPrivate || g.ownerId != me.id) throw new Fail(403, "仅群主可解散群聊");
                groupUpdate(g, "dismissed", new ArrayList<>(g.members.keySet()), o("operator_id", me.id));
                dropGroup(g);
                return ok(null);
            }
            case "POST /api/groups/#/transfer": {
                Group g = group(id.get(0));
                member(g, me);
                Member t = g.members.get(integer(b, "user_id"));
                if (g.isPrivate || g.ownerId != me.id) return result(false, "仅群主可转让");
                if (t == null) return result(false, "该用户不在群内");
                if (t.userId == me.id) return result(false, "不能转让给自己");
                g.ownerId = t.userId;
                t.admin = false;
                groupUpdate(g, "transferred", List.of(t.userId), o("owner_id", t.userId, "operator_id", me.id));
                return result(true, "已转让群主");
            }
            case "POST /api/groups/#/set-admin": {
                Group g = group(id.get(0));
                member(g, me);
                Member t = g.members.get(integer(b, "user_id"));
                boolean on = bool(b, "is_admin");
                if (g.isPrivate || g.ownerId != me.id) return result(false, "仅群主可设置管理员");
                if (t == null) return result(false, "该用户不在群内");
                if (t.userId == g.ownerId) return result(false, "群主不能设为管理员");
                if (on && !t.admin && g.members.values().stream().filter(m -> m.admin).count() >= 3) return result(false, "最多设置3名管理员");
                t.admin = on;
                groupUpdate(g, "admin", List.of(t.userId), o("is_admin", on, "operator_id", me.id));
                return result(true, on ? "已设为管理员" : "已撤销管理员");
            }
            case "POST /api/groups/#/rename": {
                Group g = managed(id.get(0), me);
                String name = str(b, "name", "").trim();
                if (name.isEmpty()) throw new Fail(400, "群名不能为空");
                g.name = name;
                groupUpdate(g, "renamed", List.of(me.id), o("name", name));
                return ok(null);
            }
            case "POST /api/groups/#/announcement": {
                Group g = managed(id.get(0), me);
                g.announcement = str(b, "announcement", "");
                groupUpdate(g, "announcement", List.of(me.id), o("announcement", g.announcement));
                return ok(null);
            }
            case "GET /api/groups/#/requests": {
                Group g = managed(id.get(0), me);
                JsonArray arr = new JsonArray();
                for (Map.Entry<Integer, String> e : g.joinRequests.entrySet()) {
                    User u = users.get(e.getKey());
                    arr.add(o("id", u.id, "username", u.username, "nickname", name(u), "display_nickname", name(u),
                        "avatar", u.avatar, "role", "member", "muted", false, "online", online(u), "joined_at", e.getValue()));
                }
                return ok(arr);
            }
            case "POST /api/groups/#/requests/#/approve":
            case "POST /api/groups/#/requests/#/reject": {
                Group g = group(id.get(0));
                member(g, me);
                if (!manager(g, me)) return result(false, "仅群主或群管理员可审核");
                int uid = id.get(1);
                if (g.joinRequests.remove(uid) == null) return result(false, "申请不存在或已处理");
                if (key.toString().endsWith("approve")) {
                    if (!g.members.containsKey(uid)) addMember(g, uid);
                    groupUpdate(g, "joined", List.of(uid), o("operator_id", me.id));
                    return result(true, "已通过");
                }
                push(uid, "group_update", o("group_id", g.id, "action", "join_rejected", "user_ids", ints(List.of(uid))));
                return result(true, "已拒绝");
            }
            case "GET /api/groups/#/settings": {
                Group g = group(id.get(0));
                Member m = member(g, me);
                return ok(o(
                    "group", o("id", g.id, "name", g.name, "announcement", g.announcement, "owner_id", g.ownerId,
                        "member_count", g.members.size(), "bg_color", m.bgColor, "invite_mode", g.inviteMode, "is_private", g.isPrivate),
                    "me", o("is_owner", g.ownerId == me.id, "is_admin", m.admin, "nickname", m.nickname, "remark", m.remark,
                        "saved", m.saved, "muted", m.muted, "pinned", m.pinned)));
            }
            case "POST /api/groups/#/settings": {
                Group g = group(id.get(0));
                Member m = member(g, me);
                if (b.has("invite_mode")) {
                    String mode = str(b, "invite_mode", "");
                    if (!manager(g, me)) throw new Fail(403, "仅群主或群管理员可修改");
                    if (!mode.equals("all") && !mode.equals("approval")) throw new Fail(400, "invite_mode 应为 all 或 approval");
                    g.inviteMode = mode;
                }
                if (b.has("bg_color")) m.bgColor = color(b);
                if (b.has("muted")) m.muted = bool(b, "muted");
                if (b.has("pinned")) { m.pinned = bool(b, "pinned"); m.pinnedAt = m.pinned ? now() : null; }
                if (b.has("saved")) m.saved = bool(b, "saved");
                if (b.has("remark")) m.remark = str(b, "remark", "");
                if (b.has("nickname")) m.nickname = str(b, "nickname", "");
                return ok(null);
            }
            default:
                throw new Fail(404, "Not Found: " + method + " " + path);
        }
    }

    private Reply login(JsonObject b) {
        String account = str(b, "account", "").trim();
        User u = byName(account);
        if (u == null || u.password.isEmpty() || !u.password.equals(str(b, "password", ""))) throw new Fail(401, "账号或密码错误");
        String token = issueToken(u.id);
        return json(200, o("success", true, "token", token,
            "user", o("id", u.id, "username", u.username, "nickname", u.nickname, "avatar", u.avatar, "role", u.role)));
    }

    private Reply register(JsonObject b) {
        String username = str(b, "username", "").trim();
        String password = str(b, "password", "");
        if (username.isEmpty() || password.isEmpty()) throw new Fail(400, "用户名和密码不能为空");
        if (byName(username) != null) throw new Fail(409, "用户名已存在");
        int id = createUser(username, password, str(b, "nickname", username));
        return json(200, o("success", true, "message", "注册成功", "user_id", id));
    }

    private Reply export(User me) {
        JsonArray arr = new JsonArray();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            Set<String> fileIds = new LinkedHashSet<>();
            for (Group g : groups.values()) {
                if (!g.members.containsKey(me.id)) continue;
                for (Msg m : visible(me, g)) {
                    arr.add(msgJson(m));
                    if (m.fileId != null && files.containsKey(m.fileId)) fileIds.add(m.fileId);
                }
            }
            zip.putNextEntry(new ZipEntry("messages.json"));
            zip.write(GSON.toJson(o("messages", arr)).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (String fid : fileIds) {
                zip.putNextEntry(new ZipEntry("files/" + fid));
                zip.write(files.get(fid).bytes());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, bos.toByteArray(), "application/zip");
    }

    // ================================================================ model work

    private User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        User u = userForToken(token);
        if (u == null) throw new Fail(401, "未登录");
        return u;
    }

    /** The user a token stands for; an unknown non-blank token (e.g. the draws server's) gets a new user. */
    User userForToken(String token) {
        if (token == null || token.isBlank()) return null;
        Integer id = tokens.get(token);
        if (id == null) {
            int n = nextUser;
            while (byName("user" + n) != null) n++;
            id = createUser("user" + n, "", "");
            tokens.put(token, id);
        }
        return users.get(id);
    }

    User byName(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    Group group(int id) {
        Group g = groups.get(id);
        if (g == null) throw new Fail(404, "群不存在");
        return g;
    }

    Member member(Group g, User u) {
        Member m = g.members.get(u.id);
        if (m == null) throw new Fail(403, "你不在该群");
        return m;
    }

    boolean manager(Group g, User u) {
        Member m = g.members.get(u.id);
        return m != null && (g.ownerId == u.id || m.admin);
    }

    Group managed(int gid, User me) {
        Group g = group(gid);
        member(g, me);
        if (g.isPrivate || !manager(g, me)) throw new Fail(403, "仅群主或群管理员可修改");
        return g;
    }

    static String name(User u) { return u.nickname.isEmpty() ? u.username : u.nickname; }

    boolean online(User u) { return !u.invisible && sockets.containsKey(u.id); }

    Set<Integer> relatedAndSelf(int uid) {
        Set<Integer> s = new LinkedHashSet<>(users.get(uid).friends.keySet());
        for (Group g : groups.values()) if (g.members.containsKey(uid)) s.addAll(g.members.keySet());
        s.add(uid);
        return s;
    }

    void presence(User u) {
        for (int uid : relatedAndSelf(u.id)) if (uid != u.id) push(uid, "presence", o("user_id", u.id, "online", online(u)));
    }

    void setNickname(User u, String nick) {
        u.nickname = nick;
        for (int uid : relatedAndSelf(u.id)) push(uid, "nickname_update", o("user_id", u.id, "nickname", nick));
    }

    void befriend(User a, User b) {
        String t = now();
        a.blocked.remove(b.id);
        b.blocked.remove(a.id);
        a.friends.computeIfAbsent(b.id, k -> new Link()).since = t;
        b.friends.computeIfAbsent(a.id, k -> new Link()).since = t;
    }

    /** Ends the friendship both ways and removes the two users' one-to-one chat with its history. */
    void unfriend(User a, User b) {
        a.friends.remove(b.id);
        b.friends.remove(a.id);
        Group g = findPrivate(a, b);
        if (g != null) {
            groupUpdate(g, "dismissed", List.of(a.id, b.id), o("operator_id", a.id));
            dropGroup(g);
        }
    }

    Group findPrivate(User a, User b) {
        for (Group g : groups.values()) {
            if (g.isPrivate && g.members.containsKey(a.id) && g.members.containsKey(b.id)) return g;
        }
        return null;
    }

    Group privateGroupOf(User a, User b) {
        Group g = findPrivate(a, b);
        if (g != null) return g;
        g = new Group();
        g.id = nextGroup++;
        g.isPrivate = true;
        g.name = name(a) + "," + name(b);
        g.ownerId = a.id;
        groups.put(g.id, g);
        addMember(g, a.id);
        addMember(g, b.id);
        return g;
    }

    Group newGroup(User owner, String name, List<Integer> memberIds) {
        Group g = new Group();
        g.id = nextGroup++;
        g.ownerId = owner.id;
        addMember(g, owner.id);
        for (int uid : memberIds) addMember(g, user(uid).id);
        g.name = name == null || name.isBlank() ? "群聊(" + g.members.size() + "人)" : name.trim();
        groups.put(g.id, g);
        groupUpdate(g, "created", new ArrayList<>(g.members.keySet()), o("name", g.name, "operator_id", owner.id));
        return g;
    }

    void addMember(Group g, int uid) {
        if (g.members.containsKey(uid)) return;
        Member m = new Member();
        m.userId = uid;
        m.joinedAt = now();
        m.visibleAfter = m.lastRead = g.lastId();
        g.members.put(uid, m);
        g.joinRequests.remove(uid);
    }

    void removeMember(Group g, int uid) {
        g.members.remove(uid);
        if (g.members.isEmpty()) { dropGroup(g); return; }
        if (g.ownerId == uid) {
            Member next = g.members.values().stream().filter(m -> m.admin).findFirst().orElse(g.members.values().iterator().next());
            next.admin = false;
            g.ownerId = next.userId;
            groupUpdate(g, "transferred", List.of(next.userId), o("owner_id", next.userId));
        }
    }

    void dropGroup(Group g) {
        groups.remove(g.id);
        for (Msg m : g.msgs) msgs.remove(m.id);
    }

    void requestJoin(Group g, int uid, int inviterId) {
        g.joinRequests.put(uid, now());
        JsonObject data = o("group_id", g.id, "action", "join_request", "user_ids", ints(List.of(uid)),
            "operator_id", inviterId, "nickname", name(users.get(uid)));
        for (Member m : g.members.values()) if (m.admin || m.userId == g.ownerId) push(m.userId, "group_update", data);
    }

    void groupUpdate(Group g, String action, List<Integer> userIds, JsonObject extra) {
        JsonObject data = o("group_id", g.id, "action", action, "user_ids", ints(userIds));
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) data.add(e.getKey(), e.getValue());
        Set<Integer> to = new LinkedHashSet<>(g.members.keySet());
        to.addAll(userIds);
        for (int uid : to) push(uid, "group_update", data);
    }

    List<Msg> visible(User u, Group g) {
        Member me = g.members.get(u.id);
        List<Msg> out = new ArrayList<>();
        for (Msg m : g.msgs) if (!m.deleted && m.id > me.visibleAfter && !m.hiddenFor.contains(u.id)) out.add(m);
        return out;
    }

    int lastVisibleId(User u, Group g) {
        List<Msg> v = visible(u, g);
        return v.isEmpty() ? 0 : v.get(v.size() - 1).id;
    }

    /** Sends a message from a WebSocket "send" frame to every member, the sender included; null if not allowed. */
    Msg send(User u, JsonObject f) {
        Group g = groups.get(integer(f, "group_id"));
        if (g == null || !g.members.containsKey(u.id)) return null;
        Member sm = g.members.get(u.id);
        Msg m = new Msg();
        m.id = nextMsg++;
        m.groupId = g.id;
        m.senderId = u.id;
        m.senderName = sm.nickname.isEmpty() ? name(u) : sm.nickname;
        m.type = str(f, "msg_type", "text");
        m.content = str(f, "content", "");
        String fid = str(f, "file_id", "");
        m.fileId = fid.isEmpty() || fid.equals("null") ? null : fid;
        m.duration = integer(f, "duration");
        m.isPrivate = bool(f, "is_private");
        m.time = now();
        g.msgs.add(m);
        msgs.put(m.id, m);
        for (Member mm : g.members.values()) mm.hidden = false;
        sm.lastRead = m.id;
        for (int uid : g.members.keySet()) push(uid, "message", msgJson(m));
        return m;
    }

    // ================================================================ JSON shapes

    JsonObject msgJson(Msg m) {
        return o("id", m.id, "group_id", m.groupId, "type", m.type, "content", m.content, "sender_id", m.senderId,
            "sender_name", m.senderName, "file_id", m.fileId, "duration", m.duration, "time", m.time,
            "recalled", m.recalled, "is_private", m.isPrivate, "private_viewed", m.privateViewed);
    }

    JsonObject previewJson(Msg m) {
        return o("id", m.id, "type", m.type, "content", m.content, "sender_id", m.senderId, "sender_name", m.senderName,
            "time", m.time, "recalled", m.recalled, "is_private", m.isPrivate, "duration", m.duration);
    }

    int unread(User u, Group g) {
        int lastRead = g.members.get(u.id).lastRead, n = 0;
        for (Msg m : visible(u, g)) if (m.id > lastRead && m.senderId != u.id) n++;
        return n;
    }

    User peer(User me, Group g) {
        for (int uid : g.members.keySet()) if (uid != me.id) return users.get(uid);
        return me;
    }

    String displayName(User me, User other) {
        Link l = me.friends.get(other.id);
        return l != null && !l.remark.isEmpty() ? l.remark : name(other);
    }

    JsonObject conversationJson(User me, Group g) {
        Member m = g.members.get(me.id);
        List<Msg> vis = visible(me, g);
        JsonArray members = new JsonArray();
        User peer = g.isPrivate ? peer(me, g) : null;
        if (peer != null) members.add(o("user_id", peer.id, "nickname", displayName(me, peer), "avatar", peer.avatar));
        else for (Member x : g.members.values()) {
            User u = users.get(x.userId);
            members.add(o("user_id", u.id, "nickname", x.nickname.isEmpty() ? name(u) : x.nickname, "avatar", u.avatar));
        }
        String title = peer != null ? displayName(me, peer) : m.remark.isEmpty() ? g.name : m.remark;
        return o("id", g.id, "name", title, "is_private", g.isPrivate, "peer_user_id", peer == null ? 0 : peer.id,
            "owner_id", g.ownerId, "member_count", g.members.size(), "members", members,
            "avatar", peer == null ? "" : peer.avatar,
            "last_msg", vis.isEmpty() ? null : previewJson(vis.get(vis.size() - 1)),
            "unread", unread(me, g), "prefix", "", "pinned", m.pinned, "pinned_at", m.pinnedAt, "bg_color", m.bgColor);
    }

    JsonArray groupList(User me, boolean savedOnly) {
        JsonArray arr = new JsonArray();
        for (Group g : groups.values()) {
            Member m = g.members.get(me.id);
            if (m == null || (savedOnly && !m.saved)) continue;
            List<Msg> vis = visible(me, g);
            User peer = g.isPrivate ? peer(me, g) : null;
            arr.add(o("id", g.id, "name", peer != null ? displayName(me, peer) : g.name, "announcement", g.announcement,
                "owner_id", g.ownerId, "is_default", false, "is_private", g.isPrivate, "peer_user_id", peer == null ? 0 : peer.id,
                "member_count", g.members.size(), "last_msg", vis.isEmpty() ? null : previewJson(vis.get(vis.size() - 1)),
                "unread", unread(me, g)));
        }
        return arr;
    }

    JsonObject memberJson(Group g, Member m) {
        User u = users.get(m.userId);
        String role = m.userId == g.ownerId ? "owner" : m.admin ? "admin" : "member";
        return o("id", u.id, "username", u.username, "nickname", m.nickname.isEmpty() ? name(u) : m.nickname,
            "avatar", u.avatar, "role", role, "muted", m.muted, "online", online(u), "joined_at", m.joinedAt);
    }

    JsonObject friendJson(User me, User f) {
        Link l = me.friends.get(f.id);
        return o("id", f.id, "username", f.username, "nickname", name(f), "display_name", displayName(me, f),
            "avatar", f.avatar, "online", online(f), "time", l == null ? "" : l.since,
            "remark", l == null ? "" : l.remark, "phone", l == null ? "" : l.phone,
            "blocked", me.blocked.contains(f.id), "is_friend", l != null);
    }

    static Reply result(boolean ok, String text) {
        return json(200, ok ? o("success", true, "message", text) : o("success", false, "detail", text, "message", text));
    }

    static Reply ok(Object data) { return json(200, o("success", true, "data", data)); }

    static Reply json(int status, JsonElement e) {
        return new Reply(status, GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static JsonObject frame(String type, JsonObject data) { return o("type", type, "data", data); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray ints(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int i : ids) a.add(i);
        return a;
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (RuntimeException ex) { return 0; }
    }

    /** Lenient like the app's optBool: true, 1, "1", "true". */
    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() == 1;
        return p.getAsString().equals("1") || p.getAsString().equalsIgnoreCase("true");
    }

    static String color(JsonObject b) {
        String c = str(b, "bg_color", null);
        if (c == null || c.isEmpty()) return null;
        if (!COLOR.matcher(c).matches()) throw new Fail(400, "bg_color 应为 #RRGGBB");
        return c;
    }

    static int intOr(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    static int intParam(Map<String, String> q, String k) {
        int v = intOr(q.get(k), 0);
        if (v == 0) throw new Fail(400, "缺少群ID");
        return v;
    }

    static JsonObject body(byte[] raw) {
        try {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ================================================================ multipart/form-data

    static final class Part { byte[] data; String contentType; }

    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return parts;
        pos += delim.length - 2;
        Pattern namePat = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
        Pattern typePat = Pattern.compile("(?im)^content-type:\\s*(\\S+)");
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int hdrEnd = indexOf(body, crlf2, pos);
            if (hdrEnd < 0) break;
            String headers = new String(body, pos, hdrEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(body, delim, hdrEnd + 4);
            if (end < 0) break;
            Matcher n = namePat.matcher(headers);
            if (n.find()) {
                Part p = new Part();
                p.data = Arrays.copyOfRange(body, hdrEnd + 4, end);
                Matcher t = typePat.matcher(headers);
                p.contentType = t.find() ? t.group(1) : null;
                parts.put(n.group(1), p);
            }
            pos = end + delim.length;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ================================================================ WebSocket

    void pushFrame(int uid, JsonObject frame) {
        Set<WebSocket> set = sockets.get(uid);
        if (set == null) return;
        String text = GSON.toJson(frame);
        for (WebSocket c : set) {
            try { c.send(text); } catch (RuntimeException ignored) { }
        }
    }

    void push(int uid, String type, JsonObject data) { pushFrame(uid, frame(type, data)); }

    private void pingAll() {
        synchronized (this) {
            for (int uid : new ArrayList<>(sockets.keySet())) push(uid, "ping", o("time", now()));
        }
    }

    synchronized void opened(WebSocket conn, String resource) {
        int qi = resource.indexOf('?');
        String path = qi < 0 ? resource : resource.substring(0, qi);
        String token = query(qi < 0 ? null : resource.substring(qi + 1).replace("+", "%2B")).get("token");
        User u = path.equals("/ws") ? userForToken(token) : null;
        if (u == null) {
            conn.close(4001, "未登录");
            return;
        }
        conn.setAttachment(u.id);
        boolean first = !sockets.containsKey(u.id);
        sockets.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(conn);
        conn.send(GSON.toJson(frame("connected", o("user_id", u.id, "username", u.username, "nickname", name(u)))));
        for (JsonObject f : u.pendingNotices) conn.send(GSON.toJson(f));
        u.pendingNotices.clear();
        for (JsonObject f : u.pendingClears) conn.send(GSON.toJson(f));
        if (first && !u.invisible) presence(u);
    }

    synchronized void closed(WebSocket conn) {
        Integer uid = conn.getAttachment();
        if (uid == null) return;
        Set<WebSocket> set = sockets.get(uid);
        if (set == null || !set.remove(conn) || !set.isEmpty()) return;
        sockets.remove(uid);
        User u = users.get(uid);
        if (!u.invisible) presence(u);
    }

    synchronized void received(WebSocket conn, String text) {
        Integer uid = conn.getAttachment();
        if (uid == null) return;
        User u = users.get(uid);
        JsonObject f = body(text.getBytes(StandardCharsets.UTF_8));
        String type = str(f, "type", "");
        switch (type) {
            case "send" -> {
                if (integer(f, "group_id") == 0) { error(conn, "缺少群ID"); return; }
                if (send(u, f) == null) error(conn, "你不在该群");
            }
            case "recall" -> {
                Msg m = msgs.get(integer(f, "message_id"));
                if (m == null || m.senderId != u.id || m.deleted || !groups.containsKey(m.groupId)) return;
                m.recalled = true;
                for (int id : groups.get(m.groupId).members.keySet()) push(id, "recalled", o("message_id", m.id, "group_id", m.groupId));
            }
            case "delete" -> {
                Msg m = msgs.get(integer(f, "message_id"));
                if (m == null || !groups.containsKey(m.groupId) || !groups.get(m.groupId).members.containsKey(u.id)) return;
                JsonObject data = o("message_id", m.id, "group_id", m.groupId);
                if (m.deleted) for (int id : groups.get(m.groupId).members.keySet()) push(id, "deleted", data);
                else if (m.hiddenFor.contains(u.id)) push(u.id, "deleted", data);
            }
            case "private_viewed" -> {
                Msg m = msgs.get(integer(f, "message_id"));
                if (m == null || !m.isPrivate || m.senderId == u.id || !groups.containsKey(m.groupId)
                    || !groups.get(m.groupId).members.containsKey(u.id)) return;
                m.privateViewed = true;
                push(m.senderId, "private_viewed", o("message_id", m.id, "group_id", m.groupId, "viewer_id", u.id));
            }
            case "nickname" -> {
                String nick = str(f, "nickname", "").trim();
                if (!nick.isEmpty()) setNickname(u, nick);
            }
            case "ping" -> conn.send(GSON.toJson(o("type", "pong")));
            default -> {
                if (type.startsWith("call_")) {
                    JsonObject out = f.deepCopy();
                    out.addProperty("from_user_id", u.id);
                    out.addProperty("from_name", name(u));
                    pushFrame(integer(f, "to_user_id"), out);
                }
            }
        }
    }

    static void error(WebSocket conn, String message) {
        conn.send(GSON.toJson(frame("error", o("message", message))));
    }

    static final class Ws extends WebSocketServer {
        final ChatServer owner;
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(ChatServer owner, InetSocketAddress addr) { super(addr); this.owner = owner; }

        @Override public void onOpen(WebSocket conn, ClientHandshake hs) { owner.opened(conn, hs.getResourceDescriptor()); }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { owner.closed(conn); }
        @Override public void onMessage(WebSocket conn, String message) { owner.received(conn, message); }
        @Override public void onError(WebSocket conn, Exception ex) {
            if (conn == null) { failure = ex; started.countDown(); }
        }
        @Override public void onStart() { started.countDown(); }
    }
}
