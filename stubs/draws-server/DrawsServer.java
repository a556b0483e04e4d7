package stubs;

/*
 * Stand-in for the draws and accounts backend of the Compose app (Constants.BASE_URL): draws, live draws,
 * statistics modules, AI picks, version/update, accounts, registration approvals and bets (战绩).
 * The real server cannot be had; this one keeps its state in memory and computes every reply from it.
 * Shapes follow the app's callers (see ../shared/notes/draws.md section 2). Every key the app reads is sent,
 * never as JSON null (0, "" or [] instead).
 *
 * Start:  mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.DrawsServer -Dexec.args="8080 [ballMs]"
 * Tests:  DrawsServer s = DrawsServer.start(0);  (or start(0, 20) for 20 ms between live balls)
 *         s.baseUrl(), s.port(), s.drawNext(), s.startDraw(), s.setTestMode(b), s.setRegMode(m),
 *         s.setLatestVersion(code, name), s.stop().
 *
 * Draws: one draw a day; the issue is the day of the year (1..366), ws-live gives it as YYYYDDD. At start the
 *   server generates the draws from 1 January of last year to yesterday, the numbers of each date drawn from a
 *   Random seeded by that date (so the same date always has the same draw). While running, today's draw is made
 *   at 21:33:40 local time (if the server runs then), one ball every ballMs, reported by /api/ws-live, and lands
 *   in the history when its special ball is out; ws-live then reports it complete while it is not in the past.
 *   drawNext() lands the next day's draw at once, startDraw() starts it ball by ball (test hooks).
 * Zodiacs: the rule of Constants.getZodiacForNumber, with the lunar year of the draw's date (SPRING_FESTIVALS).
 * Simulated draw: /api/sim-start draws the next issue ball by ball (sim_phase "drawing"); when complete it
 *   stays "paused" until /api/sim-stop ("idle", no numbers). Simulated draws do not enter the history.
 * Prediction picks (stand-in rule, not the real server's): every module's picks for an issue are the first k
 *   entries of the 12 zodiacs (or of 1..49) shuffled by a Random seeded with the module name and the issue.
 *   liuxiao 6 zodiacs, ss_sqbk 4, jqs7 7, jqs6 6: hit when the special's zodiac is among them;
 *   pingte, ss_pingte 1 zodiac, szpt the zodiacs of a four-character phrase: hit when any of the 7 balls has it;
 *   sqbk 3 zodiacs, hit when the special's zodiac is among them in that issue or one of the 2 after it;
 *   laohuangli, ss_24m 24 numbers: hit when the special is among them;
 *   jqs_sqpt: issues in groups of 3, one zodiac per group, hit when any ball of the group's draws has it;
 *   AI: 10 numbers, "hit" when the special is among them, "half" when only regular balls are, else "miss".
 *   Records cover the last 60 draws plus the next (pending) issue, newest first; stats are over those records.
 * Zodiac/wave/segment stats: run over the whole history; alert when the current miss run reaches
 *   special zodiac 30, pingte zodiac 5, wave 8, segment 15.
 * Bet text (POST /api/bets/parse and /api/bets/save {text}), one bet line a line (also split on ';'):
 *   "平特 鸡50" / "平特鼠牛各20"   pingte_zodiac: each zodiac named, stake = the last number on the line;
 *   "虎兔 各数10" / "特码马牛各20" special_zodiac: each named zodiac, stake on each of its numbers;
 *   "25 36 08各数30" / "3 7 12号各10" special_number: the numbers before 各, stake on each after it.
 *   Judged when the issue is drawn: special_number and special_zodiac win stake x 47 when the special is among
 *   the bet's numbers; pingte_zodiac wins stake x 2 when any ball has the zodiac.
 * Seed users (account = username, e-mail or phone):
 *   admin / admin123  super_admin      vip / vip123  vip      user / user123  user (phone 13800000000)
 *   pending / pending123  registration awaiting approval (approval id 1)
 *   chatuser / chat123  exists only in the chat app (彩聊): registering it answers USER_EXISTS_LINK,
 *   POST /api/auth/link {username, old_password} then makes it an account here.
 * Auth: header "Authorization: Bearer <token>" (a bare token is accepted too); a missing or unknown token gets
 *   HTTP 401 {success:false, error:"Token已过期，请重新登录"}. Tokens live until the server stops.
 * Roles: visible modules are liuxiao, pingte, laohuangli, unified_stats for "user"; + szpt, sqbk, ss_pingte for
 *   "vip"; all for svip, platinum_vip, admin, super_admin. Test mode (off at start, setTestMode) is can_access
 *   for admin and super_admin. Registration mode open/approval/closed (open at start).
 * Version: /api/version offers versionCode 325 "1.9.134" (the app is 324); /lottery_latest.apk is a small zip
 *   standing in for the update file.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DrawsServer {

    // ── the app's own rules, copied from Constants.kt ──
    static final List<String> ZODIACS = List.of("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪");
    static final int[][] SPRING_FESTIVALS = {
        {2020, 1, 25}, {2021, 2, 12}, {2022, 2, 1}, {2023, 1, 22}, {2024, 2, 10}, {2025, 1, 29}, {2026, 2, 17},
        {2027, 2, 6}, {2028, 1, 26}, {2029, 2, 13}, {2030, 2, 3}, {2031, 1, 23}, {2032, 2, 11}, {2033, 1, 31},
        {2034, 2, 19}, {2035, 2, 8}, {2036, 1, 28}, {2037, 2, 15}, {2038, 2, 4}, {2039, 1, 24}, {2040, 2, 12},
        {2041, 2, 1}, {2042, 1, 22}, {2043, 2, 10}, {2044, 1, 30}, {2045, 2, 18}, {2046, 2, 7}, {2047, 1, 27},
        {2048, 2, 14}, {2049, 2, 2}, {2050, 1, 23}, {2051, 2, 11}, {2052, 2, 1}, {2053, 2, 19}, {2054, 2, 8},
        {2055, 1, 28}, {2056, 2, 15}, {2057, 2, 4}, {2058, 1, 24}, {2059, 2, 12}, {2060, 2, 2}, {2061, 1, 21},
        {2062, 2, 9}, {2063, 1, 29}, {2064, 2, 17}, {2065, 2, 5}, {2066, 1, 26}, {2067, 2, 14}, {2068, 2, 3},
        {2069, 1, 23}, {2070, 2, 11}, {2071, 1, 31}, {2072, 2, 19}, {2073, 2, 7}, {2074, 1, 27}, {2075, 2, 15},
        {2076, 2, 5}, {2077, 1, 24}, {2078, 2, 12}, {2079, 2, 2}, {2080, 1, 22}, {2081, 2, 9}};
    static final List<Integer> RED = List.of(1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46);
    static final List<Integer> BLUE = List.of(3, 4, 9, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48);
    static final List<Integer> GREEN = List.of(5, 6, 11, 16, 17, 21, 22, 27, 28, 32, 33, 38, 39, 43, 44, 49);

    static final int WINDOW = 60;
    static final double SPECIAL_ODDS = 47, PINGTE_ODDS = 2;
    static final LocalTime DRAW_START = LocalTime.of(21, 33, 40), DRAW_END = LocalTime.of(21, 36, 0);
    static final String[] PHRASES = {"龙马精神", "鼠目寸光", "牛气冲天", "虎虎生威", "守株待兔", "画蛇添足", "亡羊补牢",
        "杀鸡儆猴", "狗急跳墙", "猪朋狗友", "马到成功", "牛鬼蛇神", "鸡犬不宁", "虎头蛇尾", "猴年马月", "鼠肚鸡肠"};
    static final List<String> ALL_MODULES = List.of("liuxiao", "pingte", "szpt", "sqbk", "laohuangli", "ss_pingte",
        "ss_sqbk", "ss_24m", "unified_stats");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String EXPIRED = "Token已过期，请重新登录";

    static int lunarYear(LocalDate d) {
        int y = d.getYear();
        for (int[] f : SPRING_FESTIVALS) {
            if (f[0] == y) return (d.getMonthValue() > f[1] || (d.getMonthValue() == f[1] && d.getDayOfMonth() >= f[2])) ? y : y - 1;
        }
        return y - 1;
    }

    static String zodiacFor(int num, int lunarYear) {
        int base = ((lunarYear - 2020) % 12 + 12) % 12;
        int shift = (num - 1) % 12;
        return ZODIACS.get(((base - shift) % 12 + 12) % 12);
    }

    static List<Integer> numbersOf(String zodiac, int lunarYear) {
        List<Integer> out = new ArrayList<>();
        for (int n = 1; n <= 49; n++) if (zodiacFor(n, lunarYear).equals(zodiac)) out.add(n);
        return out;
    }

    // ── state ──
    static final class DrawRec {
        final LocalDate date; final List<Integer> numbers; final int special;
        DrawRec(LocalDate date, List<Integer> balls) { this.date = date; numbers = List.copyOf(balls.subList(0, 6)); special = balls.get(6); }
        int year() { return date.getYear(); }
        int issue() { return date.getDayOfYear(); }
        String zodiac(int n) { return zodiacFor(n, lunarYear(date)); }
        String specialZodiac() { return zodiac(special); }
        List<String> zodiacs() { List<String> z = new ArrayList<>(); for (int n : numbers) z.add(zodiac(n)); z.add(zodiac(special)); return z; }
        List<Integer> balls() { List<Integer> b = new ArrayList<>(numbers); b.add(special); return b; }
    }

    static final class Live {
        final LocalDate date; final List<Integer> balls; final boolean sim; int shown; String phase = "drawing"; ScheduledFuture<?> task;
        Live(LocalDate date, List<Integer> balls, boolean sim) { this.date = date; this.balls = balls; this.sim = sim; }
    }

    static final class User {
        int id; String username, password, role, nickname, email = "", phone = "", status = "active", createdAt;
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    static final class Bet {
        String type, zodiac, raw; List<Integer> numbers; double unit, total, win; boolean hit;
    }

    static final class BetIssue {
        int year, issue; boolean judged; final List<Bet> bets = new ArrayList<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final ScheduledExecutorService timer;
    private final long ballMs;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final List<DrawRec> draws = new ArrayList<>();
    private final Map<Integer, DrawRec> drawByKey = new HashMap<>();
    private Live live, sim;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> chatAccounts = new LinkedHashMap<>();
    private final Map<Integer, Integer> approvals = new LinkedHashMap<>(); // approval id -> user id
    private final Map<Integer, Map<Integer, BetIssue>> bets = new HashMap<>(); // user id -> key -> bets
    private int nextUserId = 1, nextApprovalId = 1;
    private String regMode = "open";
    private boolean testMode;
    private int versionCode = 325;
    private String versionName = "1.9.134";

    // ── Java API ──
    public static DrawsServer start(int port) throws IOException { return start(port, 2000); }

    public static DrawsServer start(int port, long ballIntervalMs) throws IOException {
        return new DrawsServer(port, ballIntervalMs);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    /** Lands the next draw at once (a live draw in progress is finished); returns its issue (day of year). */
    public synchronized int drawNext() {
        LocalDate date = nextDate();
        List<Integer> balls = live != null ? live.balls : ballsFor(date);
        if (live != null) { live.task.cancel(false); live = null; }
        land(new DrawRec(date, balls));
        return date.getDayOfYear();
    }

    /** Starts the next draw ball by ball (as at 21:33:40), reported by /api/ws-live; it lands when complete. */
    public synchronized void startDraw() {
        if (live == null) live = startLive(nextDate(), ballsFor(nextDate()), false);
    }

    public synchronized void setTestMode(boolean on) { testMode = on; }

    public synchronized void setRegMode(String mode) { regMode = mode; }

    public synchronized void setLatestVersion(int code, String name) { versionCode = code; versionName = name; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DrawsServer s = start(port, args.length > 1 ? Long.parseLong(args[1]) : 2000);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private DrawsServer(int port, long ballMs) throws IOException {
        this.ballMs = ballMs;
        LocalDate today = LocalDate.now();
        for (LocalDate d = LocalDate.of(today.getYear() - 1, 1, 1); d.isBefore(today); d = d.plusDays(1)) {
            land(new DrawRec(d, ballsFor(d)));
        }
        seedUser("admin", "admin123", "super_admin", "管理员", "admin@example.com", "");
        seedUser("vip", "vip123", "vip", "VIP会员", "", "");
        seedUser("user", "user123", "user", "普通用户", "", "13800000000");
        User p = seedUser("pending", "pending123", "user", "待审核用户", "pending@example.com", "");
        p.status = "pending";
        approvals.put(nextApprovalId++, p.id);
        chatAccounts.put("chatuser", "chat123");

        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "draws-server"); t.setDaemon(true); return t; });
        timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "draws-timer"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        timer.scheduleAtFixedRate(this::checkDrawTime, 1, 1, TimeUnit.SECONDS);
    }

    private User seedUser(String name, String pwd, String role, String nick, String email, String phone) {
        User u = new User();
        u.id = nextUserId++; u.username = name; u.password = pwd; u.role = role; u.nickname = nick;
        u.email = email; u.phone = phone; u.createdAt = LocalDateTime.now().format(TS);
        users.put(u.id, u);
        return u;
    }

    // ── draws ──
    static List<Integer> ballsFor(LocalDate date) { return shuffled(1, 49, new Random(date.toEpochDay() * 0x9E3779B97F4A7C15L)).subList(0, 7); }

    static List<Integer> shuffled(int from, int to, Random rnd) {
        List<Integer> l = new ArrayList<>();
        for (int i = from; i <= to; i++) l.add(i);
        Collections.shuffle(l, rnd);
        return l;
    }

    private DrawRec latest() { return draws.get(draws.size() - 1); }

    private LocalDate nextDate() { return latest().date.plusDays(1); }

    private LocalDate dateAt(int pos) { return draws.get(0).date.plusDays(pos); }

    private void land(DrawRec d) {
        draws.add(d);
        drawByKey.put(d.year() * 1000 + d.issue(), d);
        for (Map<Integer, BetIssue> m : bets.values()) {
            BetIssue bi = m.get(d.year() * 1000 + d.issue());
            if (bi != null) judge(bi, d);
        }
    }

    private synchronized void checkDrawTime() {
        LocalTime now = LocalTime.now();
        if (live == null && latest().date.isBefore(LocalDate.now()) && !now.isBefore(DRAW_START) && now.isBefore(DRAW_END)) {
            live = startLive(nextDate(), ballsFor(nextDate()), false);
        }
    }

    private Live startLive(LocalDate date, List<Integer> balls, boolean simulated) {
        Live l = new Live(date, balls, simulated);
        l.task = timer.scheduleAtFixedRate(() -> ballOut(l), ballMs, ballMs, TimeUnit.MILLISECONDS);
        return l;
    }

    private synchronized void ballOut(Live l) {
        if (l != live && l != sim) { l.task.cancel(false); return; }
        l.shown++;
        if (l.shown < 7) return;
        l.task.cancel(false);
        if (l.sim) {
            l.phase = "paused";
        } else {
            live = null;
            land(new DrawRec(l.date, l.balls));
        }
    }

    private Map<String, Object> drawJson(DrawRec d) {
        return m("issue", d.issue(), "year", d.year(), "date", d.date.toString(), "numbers", d.numbers,
            "special", d.special, "zodiac", d.specialZodiac(), "zodiacs", d.zodiacs());
    }

    private Map<String, Object> wsLive() {
        Live l = sim != null ? sim : live;
        LocalDate date; List<Integer> nums; int special; boolean complete;
        if (l != null) {
            date = l.date;
            nums = new ArrayList<>(l.balls.subList(0, Math.min(l.shown, 6)));
            special = l.shown >= 7 ? l.balls.get(6) : 0;
            complete = l.shown >= 7;
        } else if (!latest().date.isBefore(LocalDate.now())) {
            date = latest().date; nums = latest().numbers; special = latest().special; complete = true;
        } else {
            date = nextDate(); nums = List.of(); special = 0; complete = false;
        }
        Map<String, Object> data = m("issue", date.getYear() * 1000 + date.getDayOfYear(), "numbers", nums,
            "special", special, "complete", complete, "draw_date", date.toString(),
            "sim_phase", sim != null ? sim.phase : "idle");
        return m("success", true, "data", data, "complete", complete, "numbers", nums, "special", special);
    }

    private List<Map<String, Object>> drawList(int year, int issue, int limit) {
        if (issue >= 1000000) { year = issue / 1000; issue = issue % 1000; }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = draws.size() - 1; i >= 0 && out.size() < limit; i--) {
            DrawRec d = draws.get(i);
            if ((year <= 0 || d.year() == year) && (issue <= 0 || d.issue() == issue)) out.add(drawJson(d));
        }
        return out;
    }

    // ── modules ──
    static final class Rec {
        int year, issue; LocalDate date; String result = "pending", streakType = ""; int streak;
        DrawRec decider; List<String> zodiacs = List.of(); List<Integer> numbers = List.of(); String phrase = "";
    }

    static Random seeded(String module, int year, int issue) { return new Random(module.hashCode() * 1_000_003L + year * 1000L + issue); }

    static List<String> pickZodiacs(Random rnd, int k) {
        List<String> z = new ArrayList<>(ZODIACS);
        Collections.shuffle(z, rnd);
        return new ArrayList<>(z.subList(0, k));
    }

    static List<String> zodiacsIn(String text) {
        LinkedHashSet<String> z = new LinkedHashSet<>();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            if (ZODIACS.contains(c)) z.add(c);
        }
        return new ArrayList<>(z);
    }

    private static boolean hits(String module, Rec r, DrawRec d) {
        switch (module) {
            case "pingte": case "ss_pingte": case "szpt": return !Collections.disjoint(r.zodiacs, d.zodiacs());
            case "laohuangli": case "ss_24m": case "ai": return r.numbers.contains(d.special);
            default: return r.zodiacs.contains(d.specialZodiac());
        }
    }

    /** Records of a module, oldest first: the last WINDOW draws and the next issue, judged and with streaks. */
    private List<Rec> records(String module) {
        int n = draws.size();
        List<Rec> out = new ArrayList<>();
        for (int p = Math.max(0, n - WINDOW); p <= n; p++) {
            Rec r = new Rec();
            r.date = dateAt(p); r.year = r.date.getYear(); r.issue = r.date.getDayOfYear();
            Random rnd = seeded(module, r.year, r.issue);
            int span = 1;
            switch (module) {
                case "liuxiao": case "jqs6": r.zodiacs = pickZodiacs(rnd, 6); break;
                case "ss_sqbk": r.zodiacs = pickZodiacs(rnd, 4); break;
                case "jqs7": r.zodiacs = pickZodiacs(rnd, 7); break;
                case "pingte": case "ss_pingte": r.zodiacs = pickZodiacs(rnd, 1); break;
                case "szpt": r.phrase = PHRASES[rnd.nextInt(PHRASES.length)]; r.zodiacs = zodiacsIn(r.phrase); break;
                case "sqbk": r.zodiacs = pickZodiacs(rnd, 3); span = 3; break;
                case "laohuangli": case "ss_24m": r.numbers = sorted(shuffled(1, 49, rnd).subList(0, 24)); break;
                case "ai": r.numbers = sorted(shuffled(1, 49, rnd).subList(0, 10)); break;
                default: throw new IllegalArgumentException(module);
            }
            for (int q = p; q < p + span && q < n; q++) {
                DrawRec d = draws.get(q);
                if (hits(module, r, d)) { r.result = "hit"; r.decider = d; break; }
                if (q == p + span - 1) { r.result = "miss"; r.decider = d; }
            }
            if (module.equals("ai") && r.result.equals("miss") && !Collections.disjoint(r.numbers, r.decider.numbers)) r.result = "half";
            out.add(r);
        }
        String type = ""; int run = 0;
        for (Rec r : out) {
            if (r.result.equals("pending")) continue;
            String t = r.result.equals("hit") ? "hit" : "miss";
            run = t.equals(type) ? run + 1 : 1;
            type = t;
            r.streak = run; r.streakType = t;
        }
        return out;
    }

    static List<Integer> sorted(List<Integer> l) { List<Integer> s = new ArrayList<>(l); Collections.sort(s); return s; }

    /** Numbers of the given zodiacs, `per` of each, chosen by the record's own seed. */
    private static List<Integer> numbersFor(String module, Rec r, List<String> zodiacs, int per) {
        Random rnd = seeded(module + "-ma", r.year, r.issue);
        List<Integer> out = new ArrayList<>();
        for (String z : zodiacs) {
            List<Integer> nums = new ArrayList<>(numbersOf(z, lunarYear(r.date)));
            Collections.shuffle(nums, rnd);
            out.addAll(nums.subList(0, per));
        }
        return out;
    }

    static String dotted(List<Integer> nums) {
        StringBuilder sb = new StringBuilder();
        for (int n : nums) sb.append(sb.length() > 0 ? "." : "").append(String.format("%02d", n));
        return sb.toString();
    }

    private List<Integer> hitNumbers(List<Integer> picks, DrawRec d) {
        List<Integer> out = new ArrayList<>();
        if (d != null) for (int n : sorted(picks)) if (d.balls().contains(n)) out.add(n);
        return out;
    }

    private Map<String, Object> moduleRecord(String module, Rec r) {
        DrawRec d = r.decider;
        List<String> wuxiao = List.of(), erxiao = List.of();
        List<Integer> ma7 = List.of(), ma5 = List.of(), ma3 = List.of(), ma12 = List.of();
        if (module.equals("liuxiao")) {
            List<Integer> ma = numbersFor(module, r, r.zodiacs, 2);
            wuxiao = r.zodiacs.subList(0, 5); erxiao = r.zodiacs.subList(0, 2);
            ma12 = sorted(ma); ma7 = sorted(ma.subList(0, 7)); ma5 = sorted(ma.subList(0, 5)); ma3 = sorted(ma.subList(0, 3));
        }
        Map<String, Object> o = m("issue", r.issue, "module", module, "result", r.result, "streak", r.streak,
            "streak_type", r.streakType, "special", d == null ? 0 : d.special,
            "draw_zodiac", d == null ? "" : d.specialZodiac(), "draw_zodiacs", d == null ? List.of() : d.zodiacs(),
            "draw_numbers", d == null ? List.of() : d.numbers, "phrases", r.phrase);
        if (module.equals("laohuangli") || module.equals("ss_24m")) {
            o.put("numbers", r.numbers);
        } else {
            o.putAll(m("zodiacs", r.zodiacs, "wuxiao", wuxiao, "erxiao", erxiao, "ma7", ma7, "ma5", ma5, "ma3", ma3, "ma12", ma12));
        }
        return o;
    }

    private Map<String, Object> jqs7Record(Rec r) {
        DrawRec d = r.decider;
        List<Integer> ma7 = numbersFor("jqs7", r, r.zodiacs, 1);
        return m("issue", r.issue, "qixiao", String.join("", r.zodiacs), "ma7", dotted(sorted(ma7)),
            "wuxiao", String.join("", r.zodiacs.subList(0, 5)), "ma5", dotted(sorted(ma7.subList(0, 5))),
            "erxiao", String.join("", r.zodiacs.subList(0, 2)), "ma3", dotted(sorted(ma7.subList(0, 3))),
            "valid", true, "result", r.result, "special_num", d == null ? 0 : d.special,
            "special_zodiac", d == null ? "" : d.specialZodiac(), "hit_numbers", hitNumbers(ma7, d));
    }

    private Map<String, Object> jqs6Record(Rec r) {
        DrawRec d = r.decider;
        List<Integer> ma12 = numbersFor("jqs6", r, r.zodiacs, 2);
        List<Map<String, Object>> zs = new ArrayList<>();
        for (int i = 0; i < r.zodiacs.size(); i++) {
            String z = r.zodiacs.get(i);
            zs.add(m("name", z, "numbers", sorted(ma12.subList(2 * i, 2 * i + 2)), "hit", d != null && z.equals(d.specialZodiac())));
        }
        String judge = r.result.equals("hit") ? "准" : r.result.equals("miss") ? "错" : "待开奖";
        return m("issue", r.issue, "liuxiao", String.join("", r.zodiacs), "ma12", dotted(sorted(ma12)), "zodiacs", zs,
            "special_zodiac", d == null ? "" : d.specialZodiac(), "special_num", d == null ? 0 : d.special,
            "raw_result", d == null ? "" : d.specialZodiac() + String.format("%02d", d.special), "judge_text", judge,
            "valid", true, "result", r.result, "hit_numbers", hitNumbers(ma12, d));
    }

    /** jqs_sqpt groups of 3 issues, oldest first; the result of each is put in "result". */
    private List<Map<String, Object>> sqptGroups() {
        int n = draws.size();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int g = Math.max(0, n - WINDOW) / 3; g <= n / 3; g++) {
            LocalDate first = dateAt(3 * g);
            String zodiac = pickZodiacs(seeded("jqs_sqpt", first.getYear(), first.getDayOfYear()), 1).get(0);
            List<Integer> issues = new ArrayList<>();
            List<Map<String, Object>> ds = new ArrayList<>();
            LinkedHashSet<String> seen = new LinkedHashSet<>();
            String result = "pending"; int hitIndex = -1;
            for (int i = 0; i < 3; i++) {
                int pos = 3 * g + i;
                issues.add(dateAt(pos).getDayOfYear());
                if (pos < n) {
                    DrawRec d = draws.get(pos);
                    seen.addAll(d.zodiacs());
                    ds.add(m("zodiac", d.specialZodiac(), "num", d.special, "is_pending", false, "all_zodiacs", d.zodiacs()));
                    if (hitIndex < 0 && d.zodiacs().contains(zodiac)) { hitIndex = i; result = "hit"; }
                } else {
                    ds.add(m("zodiac", "", "num", 0, "is_pending", true, "all_zodiacs", List.of()));
                }
            }
            if (hitIndex < 0 && 3 * g + 2 < n) result = "miss";
            out.add(m("issues", issues, "recommend_zodiac", zodiac, "all_zodiacs", String.join("", seen), "draws", ds,
                "result", result, "hit_index", hitIndex));
        }
        return out;
    }

    /** ModuleAccuracy (app keys) and ModuleStats (jqs keys) of a list of results, oldest first. */
    private static Map<String, Object> resultStats(List<String> results, boolean jqs) {
        int hits = 0, misses = 0, pending = 0, run = 0, maxHit = 0, maxMiss = 0;
        String type = "";
        for (String r : results) {
            if (r.equals("pending")) { pending++; continue; }
            String t = r.equals("hit") ? "hit" : "miss";
            if (t.equals("hit")) hits++; else misses++;
            run = t.equals(type) ? run + 1 : 1;
            type = t;
            if (t.equals("hit")) maxHit = Math.max(maxHit, run); else maxMiss = Math.max(maxMiss, run);
        }
        int total = hits + misses;
        double acc = total > 0 ? Math.round(hits * 1000.0 / total) / 10.0 : 0.0;
        if (jqs) return m("hits", hits, "misses", misses, "pending", pending, "accuracy", acc, "streak", run,
            "streak_type", type, "max_hit_streak", maxHit, "max_miss_streak", maxMiss);
        return m("hits", hits, "misses", misses, "total", total, "accuracy", acc,
            "miss_streak", type.equals("miss") ? run : 0, "hit_streak", type.equals("hit") ? run : 0,
            "max_miss_streak", maxMiss, "max_hit_streak", maxHit);
    }

    private static List<String> results(List<Rec> recs) {
        List<String> l = new ArrayList<>();
        for (Rec r : recs) l.add(r.result);
        return l;
    }

    private static List<String> groupResults(List<Map<String, Object>> groups) {
        List<String> l = new ArrayList<>();
        for (Map<String, Object> g : groups) l.add((String) g.get("result"));
        return l;
    }

    static <T> List<T> newestFirst(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

    private Map<String, Object> streakStat(String id, String label, Predicate<DrawRec> hit, int alertAt, boolean zodiac) {
        int run = 0, maxHit = 0, maxMiss = 0, hitCount = 0, lastHit = 0;
        String type = "none";
        for (DrawRec d : draws) {
            String t = hit.test(d) ? "hit" : "miss";
            run = t.equals(type) ? run + 1 : 1;
            type = t;
            if (t.equals("hit")) { maxHit = Math.max(maxHit, run); hitCount++; lastHit = d.issue(); } else maxMiss = Math.max(maxMiss, run);
        }
        Map<String, Object> o = m("id", id, "label", label, "current_streak", run, "current_type", type,
            "max_hit_streak", maxHit, "max_miss_streak", maxMiss, "alert", type.equals("miss") && run >= alertAt);
        if (zodiac) o.putAll(m("last_hit_issue", lastHit, "hit_count", hitCount, "total_issues", draws.size()));
        return o;
    }

    // ── accounts ──
    private User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        String t = h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim();
        Integer id = tokens.get(t);
        return id == null ? null : users.get(id);
    }

    private User findUser(String account) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(account) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(account))
                || (!u.phone.isEmpty() && u.phone.equals(account))) return u;
        }
        return null;
    }

    static boolean isAdmin(User u) { return u.role.equals("admin") || u.role.equals("super_admin"); }

    private List<String> visibleModules(String role) {
        switch (role) {
            case "user": return List.of("liuxiao", "pingte", "laohuangli", "unified_stats");
            case "vip": return List.of("liuxiao", "pingte", "szpt", "sqbk", "laohuangli", "ss_pingte", "unified_stats");
            default: return ALL_MODULES;
        }
    }

    private Map<String, Object> userJson(User u) {
        return m("id", u.id, "username", u.username, "role", u.role, "nickname", u.nickname, "email", u.email,
            "phone", u.phone, "status", u.status, "avatar_url", "", "group_id", 0, "created_at", u.createdAt);
    }

    private Reply approve(User admin, int approvalId, int userId, boolean ok) {
        if (!isAdmin(admin)) return err(403, "无权操作");
        Integer key = null;
        for (Map.Entry<Integer, Integer> e : approvals.entrySet()) {
            if (e.getKey() == approvalId || (userId > 0 && e.getValue() == userId)) key = e.getKey();
        }
        if (key == null) return err(404, "审批记录不存在");
        User u = users.get(approvals.remove(key));
        if (ok) u.status = "active"; else users.remove(u.id);
        return ok(m("message", ok ? "已同意" : "已拒绝"));
    }

    // ── bets ──
    static final class BadBet extends Exception { BadBet(String m) { super(m); } }

    static Integer lastInt(String s) {
        Matcher mt = Pattern.compile("\\d+").matcher(s);
        Integer v = null;
        while (mt.find()) v = Integer.parseInt(mt.group());
        return v;
    }

    static List<Integer> ints(String s) {
        List<Integer> out = new ArrayList<>();
        Matcher mt = Pattern.compile("\\d+").matcher(s);
        while (mt.find()) out.add(Integer.parseInt(mt.group()));
        return out;
    }

    static Bet bet(String type, String zodiac, List<Integer> nums, double unit, double total, String raw) {
        Bet b = new Bet();
        b.type = type; b.zodiac = zodiac; b.numbers = nums; b.unit = unit; b.total = total; b.raw = raw;
        return b;
    }

    /** Parses bet text in the form described at the top of the file; zodiac numbers use the given lunar year. */
    static List<Bet> parseBets(String text, int lunarYear) throws BadBet {
        List<Bet> out = new ArrayList<>();
        for (String raw : text.split("[\\n;；]")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            List<String> zs = zodiacsIn(line);
            if (line.contains("平特") || !zs.isEmpty()) {
                Integer amount = lastInt(line);
                if (zs.isEmpty() || amount == null || amount <= 0) throw new BadBet("无法解析: " + line);
                for (String z : zs) {
                    List<Integer> nums = numbersOf(z, lunarYear);
                    if (line.contains("平特")) out.add(bet("pingte_zodiac", z, nums, amount, amount, "平特 " + z + amount));
                    else out.add(bet("special_zodiac", z, nums, amount, amount * nums.size(), z + " 各数" + amount));
                }
            } else {
                int ge = line.indexOf('各');
                List<Integer> nums = ge < 0 ? List.of() : new ArrayList<>(new LinkedHashSet<>(ints(line.substring(0, ge))));
                Integer amount = ge < 0 ? null : lastInt(line.substring(ge));
                if (nums.isEmpty() || amount == null || amount <= 0) throw new BadBet("无法解析: " + line);
                for (int n : nums) if (n < 1 || n > 49) throw new BadBet("号码超出范围(1-49): " + n);
                out.add(bet("special_number", "", sorted(nums), amount, amount * nums.size(), line));
            }
        }
        if (out.isEmpty()) throw new BadBet("没有可识别的注单");
        return out;
    }

    static void judge(BetIssue bi, DrawRec d) {
        for (Bet b : bi.bets) {
            b.hit = b.type.equals("pingte_zodiac") ? d.zodiacs().contains(b.zodiac) : b.numbers.contains(d.special);
            b.win = !b.hit ? 0 : b.type.equals("pingte_zodiac") ? b.unit * PINGTE_ODDS : b.unit * SPECIAL_ODDS;
        }
        bi.judged = true;
    }

    /** Short issue of a bet -> year*1000+issue, in the year of the latest draw (past the year's end: the next). */
    private int betKey(int issue) {
        LocalDate l = latest().date;
        int year = l.getYear();
        if (issue > l.lengthOfYear()) { issue -= l.lengthOfYear(); year++; }
        return year * 1000 + issue;
    }

    private static Map<String, Object> betJson(Bet b) {
        return m("bet_type", b.type, "zodiac", b.zodiac, "numbers", b.numbers, "unit_bet", b.unit, "total_bet", b.total,
            "raw", b.raw, "hit", b.hit, "win", b.win);
    }

    private Map<String, Object> betIssueJson(BetIssue bi) {
        double totalBet = 0, totalWin = 0; boolean hit = false;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bet b : bi.bets) { totalBet += b.total; totalWin += b.win; hit |= b.hit; list.add(betJson(b)); }
        DrawRec d = drawByKey.get(bi.year * 1000 + bi.issue);
        Map<String, Object> result = bi.judged && d != null
            ? m("bets", list, "numbers", d.numbers, "special", d.special, "zodiac", d.specialZodiac())
            : m("bets", List.of(), "numbers", List.of(), "special", 0, "zodiac", "");
        return m("issue", bi.issue, "year", bi.year, "status", bi.judged ? "judged" : "pending", "total_bet", totalBet,
            "total_win", totalWin, "net_profit", bi.judged ? totalWin - totalBet : 0.0, "hit", hit ? 1 : 0,
            "result", result, "bets", list);
    }

    private Bet betFromJson(JsonObject o, int lunarYear) throws BadBet {
        String type = str(o, "bet_type");
        if (!List.of("special_number", "special_zodiac", "pingte_zodiac").contains(type)) throw new BadBet("未知玩法: " + type);
        String zodiac = str(o, "zodiac");
        List<Integer> nums = new ArrayList<>();
        if (o.has("numbers") && o.get("numbers").isJsonArray()) for (JsonElement e : o.getAsJsonArray("numbers")) nums.add(e.getAsInt());
        if (!type.equals("special_number") && nums.isEmpty() && ZODIACS.contains(zodiac)) nums = numbersOf(zodiac, lunarYear);
        if (type.equals("special_number") ? nums.isEmpty() : !ZODIACS.contains(zodiac)) throw new BadBet("注单不完整");
        double unit = dbl(o, "unit_bet");
        if (unit <= 0) throw new BadBet("金额无效");
        double total = o.has("total_bet") ? dbl(o, "total_bet") : type.equals("pingte_zodiac") ? unit : unit * nums.size();
        String raw = str(o, "raw");
        return bet(type, zodiac, nums, unit, total, raw.isEmpty() ? type + " " + zodiac + nums + " " + unit : raw);
    }

    // ── HTTP ──
    record Reply(int status, Object body, byte[] bytes, String type) { }

    static Reply ok(Map<String, Object> extra) {
        Map<String, Object> o = m("success", true);
        o.putAll(extra);
        return new Reply(200, o, null, null);
    }

    static Reply data(Object data) { return ok(m("data", data)); }

    static Reply err(int status, String msg) {
        return new Reply(status, m("success", false, "error", msg, "message", msg, "code", ""), null, null);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString().trim() : "";
    }

    static int intv(JsonObject o, String k) {
        try { return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : 0; } catch (NumberFormatException e) { return 0; }
    }

    static double dbl(JsonObject o, String k) {
        try { return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0; } catch (NumberFormatException e) { return 0; }
    }

    static int qint(Map<String, String> q, String k, int def) {
        try { return q.containsKey(k) ? Integer.parseInt(q.get(k).trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
            JsonObject body = new JsonObject();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body, ex);
            }
        } catch (RuntimeException e) {
            r = err(400, "请求错误: " + e.getMessage());
        }
        byte[] out = r.bytes != null ? r.bytes : gson.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type != null ? r.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply route(String method, String path, Map<String, String> q, JsonObject body, HttpExchange ex) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        switch (path) {
            // draws
            case "/api/latest": if (!get) break;
                return data(List.of(drawJson(latest())));
            case "/api/draws": case "/api/draws/history": if (!get) break;
                return data(drawList(qint(q, "year", 0), qint(q, "issue", 0), Math.max(1, qint(q, "limit", 50))));
            case "/api/ws-live": if (!get) break;
                return new Reply(200, wsLive(), null, null);
            case "/api/sim-start": if (!get) break;
                if (sim == null || sim.phase.equals("paused")) {
                    if (sim != null) sim.task.cancel(false);
                    sim = startLive(nextDate(), shuffled(1, 49, new Random()).subList(0, 7), true);
                }
                return ok(m("data", m("sim_phase", sim.phase, "issue", sim.date.getYear() * 1000 + sim.date.getDayOfYear())));
            case "/api/sim-stop": if (!get) break;
                if (sim != null) { sim.task.cancel(false); sim = null; }
                return ok(m("data", m("sim_phase", "idle")));
            // modules
            case "/api/liuxiao": case "/api/pingte": case "/api/szpt": case "/api/sqbk": case "/api/ss_pingte":
            case "/api/ss_sqbk": case "/api/laohuangli": case "/api/ss_24m": {
                if (!get) break;
                String module = path.substring(5);
                List<Map<String, Object>> recs = new ArrayList<>();
                for (Rec r : newestFirst(records(module))) recs.add(moduleRecord(module, r));
                return data(m("records", recs));
            }
            case "/api/jqs/7xiao": case "/api/jqs/6xiao12": {
                if (!get) break;
                boolean seven = path.endsWith("7xiao");
                List<Rec> recs = records(seven ? "jqs7" : "jqs6");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Rec r : newestFirst(recs)) list.add(seven ? jqs7Record(r) : jqs6Record(r));
                return ok(m("data", list, "stats", resultStats(results(recs), true)));
            }
            case "/api/jqs/sqpt": {
                if (!get) break;
                List<Map<String, Object>> groups = sqptGroups();
                return ok(m("data", newestFirst(groups), "stats", resultStats(groupResults(groups), true)));
            }
            case "/api/stats": {
                if (!get) break;
                Map<String, Object> s = new LinkedHashMap<>();
                for (String mod : List.of("liuxiao", "pingte", "szpt", "sqbk", "laohuangli", "ss_pingte", "ss_sqbk", "ss_24m", "jqs7", "jqs6")) {
                    s.put(mod, resultStats(results(records(mod)), false));
                }
                s.put("jqs_sqpt", resultStats(groupResults(sqptGroups()), false));
                return data(s);
            }
            case "/api/segment-stats": {
                if (!get) break;
                List<Map<String, Object>> l = new ArrayList<>();
                for (int lo = 1; lo <= 41; lo += 10) {
                    int a = lo, b = Math.min(lo + 9, 49);
                    l.add(streakStat(a + "-" + b, String.format("%02d-%02d", a, b), d -> d.special >= a && d.special <= b, 15, false));
                }
                return data(l);
            }
            case "/api/wave-stats":
                if (!get) break;
                return data(List.of(streakStat("red", "红波", d -> RED.contains(d.special), 8, false),
                    streakStat("blue", "蓝波", d -> BLUE.contains(d.special), 8, false),
                    streakStat("green", "绿波", d -> GREEN.contains(d.special), 8, false)));
            case "/api/zodiac-stats": {
                if (!get) break;
                List<Map<String, Object>> special = new ArrayList<>(), pingte = new ArrayList<>();
                for (String z : ZODIACS) {
                    special.add(streakStat(z, z, d -> d.specialZodiac().equals(z), 30, true));
                    pingte.add(streakStat(z, z, d -> d.zodiacs().contains(z), 5, true));
                }
                return data(m("special", special, "pingte", pingte));
            }
            case "/api/ai-predict": {
                if (!get) break;
                List<Rec> recs = records("ai");
                Rec next = recs.get(recs.size() - 1);
                return data(m("exists", true, "issue", next.issue, "numbers", next.numbers, "result", next.result));
            }
            case "/api/ai-predict/accuracy": {
                if (!get) break;
                List<Rec> recs = records("ai");
                Map<String, Object> s = resultStats(results(recs), true);
                return data(m("total", (int) s.get("hits") + (int) s.get("misses"), "hits", s.get("hits"), "accuracy", s.get("accuracy"),
                    "streak", s.get("streak"), "streak_type", s.get("streak_type")));
            }
            case "/api/ai-predict/history": {
                if (!get) break;
                List<Map<String, Object>> l = new ArrayList<>();
                int limit = Math.max(1, qint(q, "limit", 10));
                for (Rec r : newestFirst(records("ai"))) {
                    if (!r.result.equals("pending") && l.size() < limit) l.add(m("issue", r.issue, "numbers", r.numbers, "result", r.result));
                }
                return data(l);
            }
            case "/api/version": if (!get) break;
                return data(m("versionCode", versionCode, "versionName", versionName, "downloadUrl", "lottery_latest.apk",
                    "fallbackUrl", "", "updateLog", "v" + versionName + "：修复已知问题，优化开奖显示", "updateMessage", "发现新版本",
                    "forceUpdate", false));
            case "/lottery_latest.apk": if (!get) break;
                return new Reply(200, null, updateFile(), "application/vnd.android.package-archive");
            // accounts
            case "/api/auth/login": {
                if (!post) break;
                User u = findUser(str(body, "account"));
                if (u == null || !u.password.equals(body.has("password") ? body.get("password").getAsString() : "")) return err(401, "账号或密码错误");
                if (u.status.equals("pending")) return err(403, "账号待管理员审核");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.id);
                return ok(m("token", token, "user", userJson(u)));
            }
            case "/api/auth/register": {
                if (!post) break;
                String name = str(body, "username"), pwd = body.has("password") ? body.get("password").getAsString() : "";
                if (regMode.equals("closed")) return err(403, "注册已关闭，请联系管理员");
                if (name.length() < 2 || name.length() > 20) return err(400, "用户名需2-20个字符");
                if (pwd.length() < 6) return err(400, "密码至少6位");
                if (findUser(name) != null) return err(409, "用户名已存在");
                if (chatAccounts.containsKey(name)) {
                    Reply r = err(409, "该账号已在彩聊注册，可关联已有账号");
                    ((Map<String, Object>) r.body).putAll(m("code", "USER_EXISTS_LINK", "existing_source", "彩聊"));
                    return r;
                }
                User u = seedUser(name, pwd, "user", name, str(body, "email"), str(body, "phone"));
                if (regMode.equals("approval")) {
                    u.status = "pending";
                    approvals.put(nextApprovalId++, u.id);
                    return ok(m("message", "注册成功，请等待管理员审核", "status", "approval", "code", "", "user", m("username", name)));
                }
                return ok(m("message", "注册成功，请登录", "status", "active", "code", "", "user", m("username", name)));
            }
            case "/api/auth/reg-mode": if (!get) break;
                return data(m("mode", regMode));
            case "/api/auth/link": {
                if (!post) break;
                String name = str(body, "username"), pwd = body.has("old_password") ? body.get("old_password").getAsString() : "";
                if (findUser(name) != null) return err(409, "账号已存在，请直接登录");
                if (!chatAccounts.containsKey(name)) return err(404, "未找到该账号");
                if (!chatAccounts.get(name).equals(pwd)) return err(401, "原密码错误");
                chatAccounts.remove(name);
                seedUser(name, pwd, "user", name, "", "");
                return ok(m("message", "关联成功"));
            }
            case "/api/auth/change-password": {
                if (!post) break;
                User u = auth(ex);
                if (u == null) u = findUser(str(body, "username").isEmpty() ? str(body, "account") : str(body, "username"));
                if (u == null) return err(401, "请先登录");
                String oldPwd = body.has("old_password") ? body.get("old_password").getAsString() : "";
                String newPwd = body.has("new_password") ? body.get("new_password").getAsString() : "";
                if (!u.password.equals(oldPwd)) return err(400, "原密码错误");
                if (newPwd.length() < 6) return err(400, "新密码至少6位");
                u.password = newPwd;
                return ok(m("message", "修改成功"));
            }
            case "/api/auth/settings": {
                if (!post) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                if (str(body, "key").isEmpty()) return err(400, "缺少 key");
                u.settings.put(str(body, "key"), str(body, "value"));
                return data(u.settings);
            }
            case "/api/auth/visible-modules": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                List<Map<String, Object>> l = new ArrayList<>();
                for (String k : visibleModules(u.role)) l.add(m("module_key", k));
                return data(l);
            }
            case "/api/test-mode/status": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                return data(m("test_mode", testMode, "role", u.role, "can_access", isAdmin(u)));
            }
            case "/api/admin/pending-approvals": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                if (!isAdmin(u)) return err(403, "无权操作");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map.Entry<Integer, Integer> e : approvals.entrySet()) {
                    User p = users.get(e.getValue());
                    l.add(m("id", e.getKey(), "user_id", p.id, "username", p.username, "nickname", p.nickname,
                        "email", p.email, "phone", p.phone, "created_at", p.createdAt));
                }
                return data(l);
            }
            case "/api/admin/approve-registration": case "/api/admin/reject-registration": {
                if (!post) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                return approve(u, intv(body, "id"), intv(body, "user_id"), path.contains("approve"));
            }
            case "/api/admin/users": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                if (!isAdmin(u)) return err(403, "无权操作");
                List<Map<String, Object>> l = new ArrayList<>();
                for (User x : users.values()) l.add(userJson(x));
                return data(l);
            }
            case "/api/admin/reg-mode": {
                if (!post) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                if (!isAdmin(u)) return err(403, "无权操作");
                String mode = str(body, "mode");
                if (!List.of("open", "approval", "closed").contains(mode)) return err(400, "无效的注册模式");
                regMode = mode;
                return data(m("mode", regMode));
            }
            // bets
            case "/api/bets/list": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                List<BetIssue> l = new ArrayList<>(bets.getOrDefault(u.id, Map.of()).values());
                l.sort((a, b) -> Integer.compare(b.year * 1000 + b.issue, a.year * 1000 + a.issue));
                List<Map<String, Object>> out = new ArrayList<>();
                for (BetIssue bi : l) out.add(betIssueJson(bi));
                return data(out);
            }
            case "/api/bets/stats": {
                if (!get) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                int issues = 0, judged = 0, hitIssues = 0, winIssues = 0, count = 0, hitBets = 0;
                double totalBet = 0, totalWin = 0;
                for (BetIssue bi : bets.getOrDefault(u.id, Map.of()).values()) {
                    issues++;
                    double ib = 0, iw = 0; boolean hit = false;
                    for (Bet b : bi.bets) { count++; ib += b.total; iw += b.win; if (b.hit) { hitBets++; hit = true; } }
                    if (!bi.judged) continue;
                    judged++; totalBet += ib; totalWin += iw;
                    if (hit) hitIssues++;
                    if (iw > ib) winIssues++;
                }
                return data(m("total_issues", issues, "judged_issues", judged, "pending_issues", issues - judged,
                    "hit_issues", hitIssues, "win_issues", winIssues, "bet_count", count, "hit_bets", hitBets,
                    "total_bet", totalBet, "total_win", totalWin, "net_profit", totalWin - totalBet,
                    "hit_rate", judged > 0 ? Math.round(hitIssues * 1000.0 / judged) / 10.0 : 0.0));
            }
            case "/api/bets/zodiac-info": {
                if (!get) break;
                if (auth(ex) == null) return err(401, EXPIRED);
                int ly = lunarYear(LocalDate.now());
                Map<String, Object> map = new LinkedHashMap<>();
                for (String z : ZODIACS) map.put(z, numbersOf(z, ly));
                return data(m("current_zodiac", ZODIACS.get(((ly - 2020) % 12 + 12) % 12), "zodiac_map", map));
            }
            case "/api/bets/parse": {
                if (!post) break;
                if (auth(ex) == null) return err(401, EXPIRED);
                try {
                    List<Map<String, Object>> l = new ArrayList<>();
                    double total = 0;
                    for (Bet b : parseBets(str(body, "text"), lunarYear(LocalDate.now()))) { l.add(betJson(b)); total += b.total; }
                    return data(m("bets", l, "total_bet", total));
                } catch (BadBet e) {
                    return err(400, e.getMessage());
                }
            }
            case "/api/bets/save": {
                if (!post) break;
                User u = auth(ex);
                if (u == null) return err(401, EXPIRED);
                int issue = intv(body, "issue");
                if (issue <= 0) return err(400, "期号无效");
                int key = betKey(issue);
                int ly = lunarYear(LocalDate.ofYearDay(key / 1000, key % 1000));
                List<Bet> list = new ArrayList<>();
                try {
                    if (body.has("bets") && body.get("bets").isJsonArray()) {
                        JsonArray arr = body.getAsJsonArray("bets");
                        for (JsonElement e : arr) list.add(betFromJson(e.getAsJsonObject(), ly));
                        if (list.isEmpty()) throw new BadBet("没有注单");
                    } else {
                        list = parseBets(str(body, "text"), ly);
                    }
                } catch (BadBet e) {
                    return err(400, e.getMessage());
                }
                BetIssue bi = bets.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new BetIssue());
                bi.year = key / 1000; bi.issue = key % 1000;
                bi.bets.addAll(list);
                DrawRec d = drawByKey.get(key);
                if (d != null) judge(bi, d);
                double total = 0;
                for (Bet b : list) total += b.total;
                return data(m("judged", bi.judged, "issue", bi.issue, "count", list.size(), "total_bet", total));
            }
            default:
                if (path.startsWith("/api/admin/approvals/") && (path.endsWith("/approve") || path.endsWith("/reject"))) {
                    if (!post) break;
                    User u = auth(ex);
                    if (u == null) return err(401, EXPIRED);
                    String[] parts = path.split("/");
                    return approve(u, Integer.parseInt(parts[4]), 0, path.endsWith("/approve"));
                }
                if (path.startsWith("/api/bets/") && path.substring(10).matches("\\d+")) {
                    if (!method.equals("DELETE")) break;
                    User u = auth(ex);
                    if (u == null) return err(401, EXPIRED);
                    BetIssue removed = bets.getOrDefault(u.id, new HashMap<>()).remove(betKey(Integer.parseInt(path.substring(10))));
                    return data(m("deleted", removed == null ? 0 : removed.bets.size()));
                }
                return err(404, "Not found: " + path);
        }
        return err(405, "Method not allowed: " + method + " " + path);
    }

    private byte[] updateFile() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write(("Stand-in update file for version " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
