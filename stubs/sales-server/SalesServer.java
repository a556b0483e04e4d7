package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the sales backend of the Java sales app (IntroActivity -> LoginActivity -> Main), which cannot be had:
 * the raw TCP socket server the app reaches through helper/server/SocClient + Server (Server.getIp/getPort) and the
 * https panel it reaches through helper/http (Server.getUrl: /recargas/pos/new|void|list|saldo, Server.getUrlUpdate:
 * /dl/apk/app&lt;version&gt;.apk), here served over https on 127.0.0.1 with a self-signed certificate for 127.0.0.1 that
 * the JDK's keytool makes on first use (KEY_STORE; a client that trusts this store trusts the panel). All state is
 * in memory.
 *
 * <h3>Start</h3>
 * {@code mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.SalesServer -Dexec.args="17000 8443"} (tcp port, https
 * port; 0 = a free port). From tests: {@code SalesServer s = SalesServer.start(0, 0); ... s.stop();}. Lines typed on
 * stdin of the command: {@code result <lotteryId> <yyyy-MM-dd|today|today-N> <1st> [2nd] [3rd]} enters a draw result,
 * {@code topup <serial> <company> <phone> <monto>} pushes APP_RECARGAS_REQUEST, {@code pin} sends the heartbeat now.
 *
 * <h3>Seed data</h3>
 * <ul>
 * <li>Company "1" "Banca Demo", registration key <b>12345678</b>, up to 50 devices, time zone America/Santo_Domingo,
 *     app_version 1.9.133 (the app's own, so no update nag), app_autoupdate 1, mezclar 5, decimal 1, ticket_config
 *     printer/whatsapp/none all 1, a ticket may be cancelled for 15 minutes. Sale limits per number, lottery, play type
 *     and day (all sellers of the company): QN 1000, PL 300, TR 100, SP 200, every other type 500.</li>
 * <li>Seller "101" "Juan Perez", password <b>1234</b>, tipo "vendedor", recargas_enabled 1, commission 10% on sales
 *     and 5% on top-ups, top-up balance contado 1000.00 + credito 500.00.</li>
 * <li>Seller "102" "Ana Recargas", password <b>4321</b>, tipo "recarga" (top-up-only app), same balances.</li>
 * <li>Company "2" "Banca Norte", key <b>87654321</b>, one device at most, seller "201" password <b>9999</b>.</li>
 * <li>Lotteries (shared by all companies, two-digit ids), open 00:00-24:00 (every minute but 00:00, since the app
 *     compares apertura &lt; now &lt; cierre): 11 Nacional NAC, 12 Leidsa LEI, 13 Real REA (dominicana), 14 New York NY
 *     (americana), 15 Florida Cash3 FC3 (cash3), 16 Florida Play4 FP4 (play4), 17 Haiti Bolet HB (borlette); and
 *     18 Loteka LTK (dominicana) with apertura = cierre = 00:00: listed but never open.</li>
 * <li>Draw results: read at start from sorteos.txt next to this file (format described in it).</li>
 * </ul>
 *
 * <h3>TCP frames</h3>
 * Client to server: compact JSON followed by "|" (no newline); the stream is split on "|". Server to client: JSON
 * followed by "|\n"; a "|" inside a string is written as \u007c. Each request is answered with the same "action" and a
 * boolean "success" ("msg" on failure), except APP_PIN, PACKET_INCOMPLETE, CONFIG_APP, CHANGE_BG, CHANGE_AVATAR,
 * APP_ONLINE, APP_AWAY and APP_CONTACTOS other than do:"sync", which get no reply. A connection is unauthenticated
 * until APP_LOGIN/APP_AUTOLOGIN; the device (its "serial") must first be bound to a company by APP_REGISTER_DEVICE.
 * Heartbeat: the server sends {"action":"APP_PIN"} every 30 s; a connection silent for 90 s is closed.
 *
 * <h3>Rules</h3>
 * <ul>
 * <li>A sale is checked row by row: known active play type, number length of its type (QN BO 3F 3B 4F 4B: 2; CS CB L3:
 *     3; PL SP PS PB MA L4: 4; L5: 5; TR L6: 6), 1 to 4 known lottery ids (SP exactly 2 different ones), each enabled,
 *     open now (apertura &lt; HH:mm &lt; cierre in the company time zone) and of a format that offers the type
 *     (dominicana QN PL SP TR; americana 3F 3B 4F 4B CS CB PS PB; cash3 CS CB; play4 PS PB; borlette BO MA L3-L6),
 *     valor &gt; 0, "count" equal to the rows, the send type allowed by ticket_config, and the sale limits above
 *     (SP counts once against its lottery pair). A repeated "uuid" fails with ticket_repetido and id = that ticket's
 *     barcode. Ticket numbers are 8 digits from 00000001 up, codes 4 random digits, barcodes 18 digits
 *     ("1" + ticket number + 9 random digits).</li>
 * <li>Prizes (valor x multiplier, per lottery of the row; r1 r2 r3 = that lottery's results on the sale date):
 *     QN and BO: equal to r1 x60, r2 x8, r3 x4 (first match); PL and MA: both pairs among r1..r3 x1000; TR: the three
 *     pairs are r1..r3 x20000; SP: one pair among the results of each of its two lotteries x2000 (counted once);
 *     L3..L6: the first 3..6 digits of r1+r2+r3 x500, x5000, x25000, x100000; CS: equal to pick3 x500, CB: pick3's
 *     digits in any order x80; PS: equal to pick4 x5000, PB: any order x200; 3F/3B: first/last two digits of pick3,
 *     4F/4B: of pick4, x50. pick3/pick4 = the first result of 3/4 digits (cash3: r1; play4: r1; americana: r1 = pick3,
 *     r2 = pick4). A ticket is "Pendiente" until every lottery on it has a result for its sale date, then "Ganador"
 *     (prize &gt; 0) or "Perdedor"; "Pagado" and "Anulado" once paid or cancelled.</li>
 * <li>Pay: any seller of the company, winner tickets only, code checked for APP_PAGAR_CODIGO; a second pay fails with
 *     msg "pagado" and the ticket's data. Cancel: only the selling seller, not paid, within the company's minutes, while
 *     no lottery of the ticket has a result and all are still open; code checked for APP_ANULAR_CODIGO.</li>
 * <li>Money per seller and day: ventas (ticket totals, not cancelled), premios (prizes of its tickets), comision_ventas,
 *     recargas (top-ups not voided), comision_recargas, pagos_premios (prizes it paid), pagos_deudas (see
 *     addDebtPayment). Day balance = ventas + recargas - pagos_premios - comisiones - pagos_deudas. APP_CUADRE and
 *     APP_BALANCE show the day (fecha_hasta, or today) with deuda_anterior = the sum of the earlier day balances,
 *     subtotal = ventas + recargas - pagos_premios + deuda_anterior, balance = subtotal - comisiones - pagos_deudas,
 *     resultado = ventas - premios. APP_REPORTE sums a date range, resultado = ventas - premios - comision.</li>
 * <li>Top-ups (https panel): company claro|orange|viva|tricom (10-digit phone) or digicel|natcom (8 digits, a leading 509 is
 *     dropped), monto 10..5000, paid from contado first and then credito; estatus 1 when made, 2 when voided. A void
 *     within 10 minutes returns the money; later it only records the request (failure with "info"). The caller is the
 *     seller logged in on the device named by the "serial" parameter or X-Serial header, else the last seller who
 *     logged in over the socket.</li>
 * </ul>
 */
public class SalesServer {

    // ---------------------------------------------------------------- model (public fields; read or change them in tests)

    public static class Company {
        public String id, name, eslogan, telefono, key, ticketPie1 = "", ticketPie2 = "", ticketPie3 = "";
        public String appVersion = "1.9.133", timezone = "America/Santo_Domingo";
        public int maxDevices = 50, useVentel = 1, appAutoupdate = 1, mezclar = 5, decimal = 1, cancelMinutes = 15;
        public int ticketPrinter = 1, ticketWhatsapp = 1, ticketNone = 1;
        public final Set<String> disabledCodes = new java.util.HashSet<>();
        public final Map<String, Double> limits = new LinkedHashMap<>();
        public double defaultLimit = 500;
    }

    public static class Seller {
        public String id, companyId, tipo, name, phone, password, theme, themeBg, avatar;
        public int recargasEnabled = 1, gps = 0, active = 1;
        /** null = the company's ticket_config applies; else {printer, whatsapp, none}. */
        public int[] ticketConfig;
        public double comisionVentas = 0.10, comisionRecargas = 0.05, contado = 1000, credito = 500;
        public final Map<String, String> contacts = new LinkedHashMap<>();
    }

    public static class Lottery {
        public String id, formato, abreviado, nombre, apertura, cierre;
        public int estatus = 1;
    }

    public static class Device {
        public String serial, companyId, marca, modelo, telVersion, appVersion, sellerId;
        public boolean online = true;
        public long lastPin;
        public final Map<String, String> settings = new LinkedHashMap<>();
    }

    public static class Play {
        public String numero, loteria, jugstr;
        public double valor;
        Play(String numero, String loteria, double valor, String jugstr) {
            this.numero = numero; this.loteria = loteria; this.valor = valor; this.jugstr = jugstr;
        }
        List<String> lots() { return Arrays.asList(loteria.split(",")); }
        Map<String, Object> json() { return m("numero", numero, "loteria", loteria, "valor", dec(valor), "jugstr", jugstr); }
    }

    public static class Ticket {
        public String numero, barcode, codigo, companyId, sellerId, serial, uuid, typeVenta, contact = "";
        public LocalDateTime fecha, paidAt, voidedAt;
        public String paidBy;
        public boolean voided, paid, voidRequested;
        public final List<Play> plays = new ArrayList<>();
        public double total() { double t = 0; for (Play p : plays) t += "SP".equals(p.jugstr) ? p.valor : p.valor * p.lots().size(); return t; }
    }

    public static class TopUp {
        public String id, sellerId, company, phone;
        public double monto, fromContado, fromCredito;
        public LocalDateTime fecha;
        public int estatus = 1; // 0 pending, 1 sent, 2 void
        public boolean voidRequested;
    }

    static final String[][] CODES = {
        {"QN", "Q", "Quiniela"}, {"PL", "P", "Pale"}, {"SP", "SP", "Super Pale"}, {"TR", "T", "Tripleta"},
        {"3F", "3F", "Pick3 Front"}, {"3B", "3B", "Pick3 Back"}, {"4F", "4F", "Pick4 Front"}, {"4B", "4B", "Pick4 Back"},
        {"CS", "CS", "Cash3 Straight"}, {"CB", "CB", "Cash3 Box"}, {"PS", "PS", "Play4 Straight"}, {"PB", "PB", "Play4 Box"},
        {"MA", "MA", "Mariage"}, {"BO", "BO", "Borlette"}, {"L3", "L3", "Loto 3"}, {"L4", "L4", "Loto 4"},
        {"L5", "L5", "Loto 5"}, {"L6", "L6", "Loto 6"}};
    static final Map<String, Integer> LENGTH = new TreeMap<>();
    static final Map<String, String> FORMAT_CODES = Map.of(
        "dominicana", "QN PL SP TR", "americana", "3F 3B 4F 4B CS CB PS PB", "cash3", "CS CB", "play4", "PS PB",
        "borlette", "BO MA L3 L4 L5 L6");
    static {
        for (String c : "QN BO 3F 3B 4F 4B".split(" ")) LENGTH.put(c, 2);
        for (String c : "CS CB L3".split(" ")) LENGTH.put(c, 3);
        for (String c : "PL SP PS PB MA L4".split(" ")) LENGTH.put(c, 4);
        LENGTH.put("L5", 5);
        for (String c : "TR L6".split(" ")) LENGTH.put(c, 6);
    }
    static final List<String> TOPUP_COMPANIES = List.of("claro", "orange", "viva", "tricom", "digicel", "natcom");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DMY_IN = DateTimeFormatter.ofPattern("d/M/yyyy");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    // ---------------------------------------------------------------- state

    final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, Seller> sellers = new LinkedHashMap<>();
    final Map<String, Lottery> lotteries = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, String[]> results = new LinkedHashMap<>(); // lotteryId@yyyy-MM-dd -> {1st, 2nd, 3rd}
    final List<Ticket> tickets = new ArrayList<>();
    final List<TopUp> topUps = new ArrayList<>();
    final List<Map<String, Object>> notifications = new ArrayList<>();
    final List<Object[]> debtPayments = new ArrayList<>(); // {sellerId, monto, LocalDateTime}
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final Random random = new Random();
    int ticketSeq = 0, topUpSeq = 0;
    String lastSellerId;
    Path updateFile = Paths.get("target", "app.ap_");

    ServerSocket serverSocket;
    HttpServer http;
    ScheduledExecutorService timer;
    long pinIntervalMs = 30000;

    // ---------------------------------------------------------------- Java API

    /** Starts both servers on 127.0.0.1 (0 = a free port) with the seed data and sorteos.txt. */
    public static SalesServer start(int tcpPort, int httpPort) throws IOException {
        SalesServer s = new SalesServer();
        s.seed();
        s.loadResults();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.serverSocket = new ServerSocket(tcpPort, 50, lo);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(panelTls()));
        s.http = https;
        s.http.createContext("/", s::onHttp);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "sales-http")));
        s.http.start();
        daemon(s::acceptLoop, "sales-accept").start();
        s.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "sales-pin"));
        s.timer.scheduleAtFixedRate(s::heartbeat, s.pinIntervalMs, s.pinIntervalMs, TimeUnit.MILLISECONDS);
        return s;
    }

    public int tcpPort() { return serverSocket.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    /** Base address of the panel (top-ups and update file), e.g. https://127.0.0.1:8443 */
    public String panelUrl() { return "https://127.0.0.1:" + httpPort(); }

    /** The panel's key and certificate (PKCS12, password KEY_STORE_PASS). */
    public static final Path KEY_STORE = Paths.get("target", "sales-panel.p12");
    public static final char[] KEY_STORE_PASS = "salespanel".toCharArray();

    static synchronized SSLContext panelTls() throws IOException {
        try {
            if (!Files.isRegularFile(KEY_STORE)) {
                Files.createDirectories(KEY_STORE.getParent());
                Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "panel", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", KEY_STORE.toString(), "-storepass", new String(KEY_STORE_PASS)).inheritIO().start();
                if (p.waitFor() != 0) throw new IOException("keytool could not make " + KEY_STORE);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEY_STORE)) { ks.load(in, KEY_STORE_PASS); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_STORE_PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        try { serverSocket.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
        http.stop(0);
        timer.shutdownNow();
    }

    /** Enters (or replaces) the draw result of a lottery for a date; digits only, lengths per the lottery's format. */
    public synchronized void setResult(String lotteryId, LocalDate date, String primera, String segunda, String tercera) {
        Lottery l = lotteries.get(lotteryId);
        if (l == null) throw new IllegalArgumentException("unknown lottery " + lotteryId);
        String[] r = {nz(primera), nz(segunda), nz(tercera)};
        int[] need = switch (l.formato) {
            case "cash3" -> new int[]{3, 0, 0};
            case "play4" -> new int[]{4, 0, 0};
            case "americana" -> new int[]{3, 4, 0};
            default -> new int[]{2, 2, 2};
        };
        for (int i = 0; i < 3; i++)
            if (!r[i].matches("\\d*") || (need[i] > 0 && r[i].length() != need[i]) || (need[i] == 0 && !r[i].isEmpty()))
                throw new IllegalArgumentException("result of " + l.formato + " needs lengths " + Arrays.toString(need));
        results.put(lotteryId + "@" + date, r);
    }

    /** The draw result {1st, 2nd, 3rd} of a lottery on a date, or null. */
    public synchronized String[] result(String lotteryId, LocalDate date) { return results.get(lotteryId + "@" + date); }

    /** Today in the time zone of company "1". */
    public LocalDate today() { return now(companies.get("1")).toLocalDate(); }

    public synchronized Company company(String id) { return companies.get(id); }
    public synchronized Seller seller(String id) { return sellers.get(id); }
    public synchronized Lottery lottery(String id) { return lotteries.get(id); }
    public synchronized Device device(String serial) { return devices.get(serial); }
    /** A copy of the stored tickets, oldest first. */
    public synchronized List<Ticket> tickets() { return new ArrayList<>(tickets); }
    /** The stored ticket with this number or barcode (any company), or null. */
    public synchronized Ticket ticket(String numberOrBarcode) {
        for (Ticket t : tickets) if (t.numero.equals(numberOrBarcode) || t.barcode.equals(numberOrBarcode)) return t;
        return null;
    }
    /** Computed prize and status ("Pendiente", "Ganador", "Perdedor", "Pagado", "Anulado") of a stored ticket. */
    public synchronized double prize(Ticket t) { return prizeOf(t); }
    public synchronized String status(Ticket t) { return statusOf(t); }
    public synchronized List<TopUp> topUps() { return new ArrayList<>(topUps); }
    /** APP_NOTIFY messages received: maps with serial, vendedor, type, fecha. */
    public synchronized List<Map<String, Object>> notifications() { return new ArrayList<>(notifications); }

    /** The file served as /dl/apk/app&lt;company app_version&gt;.apk (default target/app.ap_, the app's packaged manifest and resources). */
    public synchronized void setUpdateFile(Path file) { updateFile = file; }

    /** Sends the heartbeat APP_PIN to every connection now (it is also sent every 30 s). */
    public void sendPins() { for (Conn c : conns) c.send(m("action", "APP_PIN")); }

    /** Pushes PANEL_TOUCH_EMPRESA with the company's current fields to its logged-in devices (after changing them). */
    public void touchCompany(String companyId) {
        Company co = company(companyId);
        Map<String, Object> p = m("action", "PANEL_TOUCH_EMPRESA", "nombre", co.name, "eslogan", co.eslogan,
            "telefono", co.telefono, "use_ventel", co.useVentel, "ticket_pie1", co.ticketPie1, "ticket_pie2", co.ticketPie2,
            "ticket_pie3", co.ticketPie3, "mezclar", co.mezclar, "decimal", co.decimal, "timezone", co.timezone,
            "ticket_config", m("printer", co.ticketPrinter, "whatsapp", co.ticketWhatsapp, "none", co.ticketNone),
            "combinaciones", combinaciones(co));
        for (Conn c : conns) if (c.seller != null && c.seller.companyId.equals(companyId)) c.send(p);
    }

    /** Pushes PANEL_TOUCH_VENDEDOR with the seller's current fields to the devices it is logged in on. */
    public void touchSeller(String sellerId) {
        Seller s = seller(sellerId);
        Map<String, Object> p = m("action", "PANEL_TOUCH_VENDEDOR", "name", s.name, "phone", s.phone,
            "recargas_enabled", s.recargasEnabled, "gps", s.gps);
        if (s.ticketConfig != null) p.put("ticket_config", m("printer", s.ticketConfig[0], "whatsapp", s.ticketConfig[1], "none", s.ticketConfig[2]));
        for (Conn c : conns) if (c.seller == s) c.send(p);
    }

    /** Pushes PANEL_TOUCH_LOTERIA with the lottery's current fields to every logged-in device. */
    public void touchLottery(String lotteryId) {
        Map<String, Object> p = lotteryJson(lottery(lotteryId));
        p.put("action", "PANEL_TOUCH_LOTERIA");
        for (Conn c : conns) if (c.seller != null) c.send(p);
    }

    /** Pushes TOUCH_TERMINAL to a device. */
    public void touchTerminal(String serial) { push(serial, m("action", "TOUCH_TERMINAL", "serial", serial)); }

    /** Asks the app on a device to make a top-up (push APP_RECARGAS_REQUEST; the app then calls /recargas/pos/new). */
    public void requestTopUp(String serial, String company, String phone, String monto) {
        push(serial, m("action", "APP_RECARGAS_REQUEST", "success", true, "serial", serial, "company", company, "phone", phone, "monto", monto));
    }

    /** Records a debt payment by a seller to the office (counted in cuadre/balance) and pushes PAGOS_DEUDAS_VENDEDOR. */
    public void addDebtPayment(String sellerId, double monto) {
        List<Object> pagos = new ArrayList<>();
        synchronized (this) {
            Seller s = sellers.get(sellerId);
            debtPayments.add(new Object[]{sellerId, monto, now(companies.get(s.companyId))});
            for (Object[] d : debtPayments) if (d[0].equals(sellerId)) pagos.add(m("monto", money((Double) d[1]), "fecha", DT.format((LocalDateTime) d[2])));
        }
        Map<String, Object> p = m("action", "PAGOS_DEUDAS_VENDEDOR", "success", true, "msg", "", "pagos", pagos);
        for (Conn c : conns) if (c.seller != null && c.seller.id.equals(sellerId)) c.send(p);
    }

    public static void main(String[] args) throws Exception {
        SalesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 17000, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("SalesServer tcp 127.0.0.1:" + s.tcpPort() + " panel " + s.panelUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+");
            try {
                if (a[0].equals("result") && a.length >= 4) {
                    s.setResult(a[1], parseDay(a[2], s.today()), a[3], a.length > 4 ? a[4] : "", a.length > 5 ? a[5] : "");
                    System.out.println("ok");
                } else if (a[0].equals("topup") && a.length == 5) { s.requestTopUp(a[1], a[2], a[3], a[4]); System.out.println("ok"); }
                else if (a[0].equals("pin")) { s.sendPins(); System.out.println("ok"); }
                else if (!a[0].isEmpty()) System.out.println("commands: result <lotteryId> <date> <1st> [2nd] [3rd] | topup <serial> <company> <phone> <monto> | pin");
            } catch (RuntimeException e) { System.out.println("error: " + e.getMessage()); }
        }
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    void seed() {
        Company c1 = company("1", "Banca Demo", "La suerte esta contigo", "809-555-0100", "12345678");
        c1.ticketPie1 = "Revise su ticket"; c1.ticketPie2 = "Caduca a los 30 dias";
        company("2", "Banca Norte", "Juegue con nosotros", "809-555-0200", "87654321").maxDevices = 1;
        seller("101", "1", "vendedor", "Juan Perez", "809-555-0101", "1234");
        seller("102", "1", "recarga", "Ana Recargas", "809-555-0102", "4321");
        seller("201", "2", "vendedor", "Pedro Norte", "809-555-0201", "9999");
        lottery("11", "dominicana", "NAC", "Nacional", "00:00", "24:00");
        lottery("12", "dominicana", "LEI", "Leidsa", "00:00", "24:00");
        lottery("13", "dominicana", "REA", "Real", "00:00", "24:00");
        lottery("14", "americana", "NY", "New York", "00:00", "24:00");
        lottery("15", "cash3", "FC3", "Florida Cash3", "00:00", "24:00");
        lottery("16", "play4", "FP4", "Florida Play4", "00:00", "24:00");
        lottery("17", "borlette", "HB", "Haiti Bolet", "00:00", "24:00");
        lottery("18", "dominicana", "LTK", "Loteka", "00:00", "00:00");
    }

    Company company(String id, String name, String eslogan, String tel, String key) {
        Company c = new Company();
        c.id = id; c.name = name; c.eslogan = eslogan; c.telefono = tel; c.key = key;
        c.limits.putAll(Map.of("QN", 1000.0, "PL", 300.0, "TR", 100.0, "SP", 200.0));
        companies.put(id, c);
        return c;
    }

    void seller(String id, String companyId, String tipo, String name, String phone, String password) {
        Seller s = new Seller();
        s.id = id; s.companyId = companyId; s.tipo = tipo; s.name = name; s.phone = phone; s.password = password;
        sellers.put(id, s);
    }

    void lottery(String id, String formato, String abreviado, String nombre, String apertura, String cierre) {
        Lottery l = new Lottery();
        l.id = id; l.formato = formato; l.abreviado = abreviado; l.nombre = nombre; l.apertura = apertura; l.cierre = cierre;
        lotteries.put(id, l);
    }

    /** sorteos.txt: "lotteryId date 1st [2nd] [3rd]" a line, date yyyy-MM-dd, today or today-N; # starts a comment. */
    void loadResults() throws IOException {
        Path f = Paths.get("stubs", "sales-server", "sorteos.txt");
        if (!Files.exists(f)) {
            try {
                Path classes = Paths.get(SalesServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                f = classes.getParent().getParent().resolve(f);
            } catch (Exception e) { return; }
        }
        if (!Files.exists(f)) return;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            String[] a = line.replaceAll("#.*", "").trim().split("\\s+");
            if (a.length >= 3) setResult(a[0], parseDay(a[1], today()), a[2], a.length > 3 ? a[3] : "", a.length > 4 ? a[4] : "");
        }
    }

    static LocalDate parseDay(String s, LocalDate today) {
        if (s.equals("today")) return today;
        if (s.startsWith("today-")) return today.minusDays(Integer.parseInt(s.substring(6)));
        return LocalDate.parse(s);
    }

    // ---------------------------------------------------------------- TCP

    class Conn {
        final Socket socket;
        OutputStream out;
        String serial = "";
        Seller seller;
        volatile long lastSeen = System.currentTimeMillis();

        Conn(Socket socket) { this.socket = socket; }

        void send(Map<String, Object> msg) {
            String json = GSON.toJson(msg).replace("|", "\\u007c");
            try {
                synchronized (this) { out.write((json + "|\n").getBytes(StandardCharsets.UTF_8)); out.flush(); }
            } catch (IOException | RuntimeException e) { close(); }
        }

        void close() {
            conns.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }

        void run() {
            try (InputStream in = new java.io.BufferedInputStream(socket.getInputStream())) {
                out = socket.getOutputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    if (b != '|') { buf.write(b); continue; }
                    String frame = buf.toString(StandardCharsets.UTF_8).trim();
                    buf.reset();
                    lastSeen = System.currentTimeMillis();
                    JsonObject req;
                    try { req = JsonParser.parseString(frame).getAsJsonObject(); } catch (RuntimeException e) { continue; }
                    Map<String, Object> reply;
                    synchronized (SalesServer.this) { reply = handle(this, req); }
                    if (reply != null) send(reply);
                }
            } catch (IOException ignored) {
            } finally { close(); }
        }
    }

    void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Conn c = new Conn(serverSocket.accept());
                conns.add(c);
                daemon(c::run, "sales-conn").start();
            } catch (IOException e) { return; }
        }
    }

    void heartbeat() {
        long now = System.currentTimeMillis();
        for (Conn c : conns) {
            if (now - c.lastSeen > 3 * pinIntervalMs) c.close();
            else c.send(m("action", "APP_PIN"));
        }
    }

    void push(String serial, Map<String, Object> msg) { for (Conn c : conns) if (c.serial.equals(serial)) c.send(msg); }

    /** Handles one request; returns the reply or null for none. Runs under the server lock. */
    Map<String, Object> handle(Conn c, JsonObject q) {
        String action = s(q, "action"), serial = s(q, "serial");
        if (!serial.isEmpty()) c.serial = serial;
        Device dev = devices.computeIfAbsent(c.serial, k -> { Device d = new Device(); d.serial = k; return d; });
        Map<String, Object> r = m("action", action);
        switch (action) {
            case "APP_PIN": dev.lastPin = System.currentTimeMillis(); return null;
            case "PACKET_INCOMPLETE": return null;
            case "APP_CONNECT":
                dev.marca = s(q, "marca"); dev.modelo = s(q, "modelo"); dev.telVersion = s(q, "tel_version"); dev.appVersion = s(q, "app_version");
                dev.online = true;
                return ok(r);
            case "APP_REGISTER_DEVICE": return register(dev, s(q, "key"), r);
            case "APP_LOGIN": case "APP_AUTOLOGIN": return login(c, dev, q, r);
        }
        if (c.seller == null || !c.seller.companyId.equals(dev.companyId)) {
            if (Set.of("CONFIG_APP", "CHANGE_BG", "CHANGE_AVATAR", "APP_ONLINE", "APP_AWAY").contains(action)
                || ("APP_CONTACTOS".equals(action) && !"sync".equals(s(q, "do")))) return null;
            if (action.equals("APP_TICKETS")) r.put("tickets", List.of());
            if (action.equals("APP_SORTEOS")) r.put("sorteos", List.of());
            return fail(r, "Sesion no iniciada");
        }
        Seller se = c.seller;
        Company co = companies.get(se.companyId);
        switch (action) {
            case "CONFIG_APP": dev.settings.put(s(q, "key"), s(q, "value")); return null;
            case "CHANGE_BG": se.themeBg = s(q, "bg"); return null;
            case "CHANGE_AVATAR": se.avatar = s(q, "avatar"); return null;
            case "APP_ONLINE": dev.online = true; return null;
            case "APP_AWAY": dev.online = false; return null;
            case "APP_VENDER": case "APP_VENDER_LIMITES_CHECK": return sell(c, se, co, q, r, action.equals("APP_VENDER"));
            case "APP_PAGAR": case "APP_PAGAR_CODIGO": case "APP_PAGAR_BARCODE": return pay(se, co, q, r, action);
            case "APP_ANULAR": case "APP_ANULAR_CODIGO": case "APP_ANULAR_BARCODE": return cancel(se, co, q, r, action);
            case "APP_COPIAR": return copy(co, q, r);
            case "APP_TICKETS": return ticketList(se, q, r);
            case "APP_TICKETJUGADAS": {
                Ticket t = find(co, s(q, "ticketId"));
                if (t == null) return fail(r, "Ticket no existe");
                return ok(r, "jugadas", playsJson(t.plays));
            }
            case "APP_TICKET_REQUEST_VOID": {
                Ticket t = find(co, s(q, "ticketId"));
                if (t == null || !t.sellerId.equals(se.id)) return fail(r, "Ticket no existe");
                if (!statusOf(t).equals("Pendiente")) return fail(r, "Solo se puede pedir anular un ticket pendiente");
                if (t.voidRequested) return fail(r, "La solicitud de anulacion ya fue enviada");
                t.voidRequested = true;
                return ok(r, "msg", "Solicitud de anulacion del ticket " + t.numero + " enviada a la oficina");
            }
            case "APP_UPDATE_TICKET_CONTACT": {
                Ticket t = find(co, s(q, "ticket"));
                String contact = s(q, "contact");
                if (t == null || !t.sellerId.equals(se.id)) return fail(r, "Ticket no existe");
                if (!contact.matches("\\d*")) return fail(r, "Contacto no valido");
                t.contact = contact;
                return ok(r, "contacto", contact, "msg", "Contacto actualizado");
            }
            case "APP_SORTEOS": {
                r.put("sorteos", List.of());
                LocalDate d = day(s(q, "fecha"));
                if (d == null) return fail(r, "Fecha no valida");
                List<Object> list = new ArrayList<>();
                for (Lottery l : lotteries.values()) {
                    String[] res = results.get(l.id + "@" + d);
                    if (res != null) list.add(m("loteria_id", l.id, "primera", res[0], "segunda", res[1], "tercera", res[2]));
                }
                r.put("sorteos", list);
                return ok(r, "msg", list.isEmpty() ? "No hay sorteos en esta fecha" : "");
            }
            case "APP_REPORTE": return report(se, q, r);
            case "APP_CUADRE": {
                LocalDate d = day(s(q, "fecha_hasta"));
                if (d == null) return fail(r, "Fecha no valida");
                return cuadre(se, d, r, true, false);
            }
            case "APP_BALANCE": return cuadre(se, now(co).toLocalDate(), r, false, "1".equals(s(q, "detallado")));
            case "APP_TICKETS_GANADORES": {
                LocalDate to = now(co).toLocalDate(), from = to.minusDays(6);
                List<Object> list = new ArrayList<>();
                for (Ticket t : tickets)
                    if (t.sellerId.equals(se.id) && in(t.fecha, from, to) && Set.of("Ganador", "Pagado").contains(statusOf(t)))
                        list.add(m("ticket", t.numero, "valor", money(prizeOf(t)), "fecha", DT.format(t.fecha)));
                return ok(r, "msg", "", "fecha_desde", DMY.format(from), "fecha_hasta", DMY.format(to), "tickets", list);
            }
            case "APP_RECARGAS_HISTORY": return topUpHistory(se, q, r);
            case "APP_CONTACTOS": {
                String id = s(q, "id");
                switch (s(q, "do")) {
                    case "add": case "edit": if (id.matches("\\d+") && !s(q, "name").isEmpty()) se.contacts.put(id, s(q, "name")); return null;
                    case "delete": se.contacts.remove(id); return null;
                    case "sync": {
                        if (q.has("contactos") && q.get("contactos").isJsonArray())
                            for (JsonElement e : q.getAsJsonArray("contactos")) {
                                JsonObject o = e.getAsJsonObject();
                                if (s(o, "id").matches("\\d+")) se.contacts.putIfAbsent(s(o, "id"), s(o, "name"));
                            }
                        List<Object> list = new ArrayList<>();
                        se.contacts.forEach((k, v) -> list.add(m("id", k, "name", v)));
                        return ok(r, "msg", "", "contactos", list);
                    }
                    default: return null;
                }
            }
            case "APP_NOTIFY": {
                String type = s(q, "type");
                if (!Set.of("papel", "perdida", "llamar", "urgente").contains(type)) return fail(r, "Tipo de aviso no valido");
                notifications.add(m("serial", c.serial, "vendedor", se.id, "type", type, "fecha", DT.format(now(co))));
                return ok(r, "msg", "Aviso enviado a la oficina");
            }
            case "APP_CAMBIO_CLAVE": {
                String cur = s(q, "clave_actual"), nueva = s(q, "clave_nueva");
                if (!cur.equals(se.password)) return fail(r, "La clave actual no es correcta");
                if (!nueva.equals(s(q, "clave_nueva_confirm"))) return fail(r, "Las claves nuevas no coinciden");
                if (nueva.length() < 4 || nueva.length() == 8) return fail(r, "La clave nueva debe tener 4 o mas caracteres y no 8");
                for (Seller o : sellers.values())
                    if (o != se && o.companyId.equals(se.companyId) && o.password.equals(nueva)) return fail(r, "Clave no disponible");
                se.password = nueva;
                return ok(r, "msg", "Clave cambiada", "clave", nueva);
            }
            default: return fail(r, "Accion no soportada");
        }
    }

    Map<String, Object> register(Device dev, String key, Map<String, Object> r) {
        Company co = companies.values().stream().filter(c -> c.key.equals(key)).findFirst().orElse(null);
        if (!key.matches("\\d{8}") || co == null) return fail(r, "Codigo de terminal no valido");
        long bound = devices.values().stream().filter(d -> co.id.equals(d.companyId) && d != dev).count();
        if (!co.id.equals(dev.companyId) && bound >= co.maxDevices) return fail(r, "La banca ya tiene el maximo de " + co.maxDevices + " terminales");
        dev.companyId = co.id;
        return ok(r, "empresa_id", co.id, "empresa_name", co.name, "msg", "Terminal registrada en " + co.name);
    }

    Map<String, Object> login(Conn c, Device dev, JsonObject q, Map<String, Object> r) {
        c.seller = null;
        if (dev.companyId == null) return fail(r, "Terminal no registrada");
        Seller se = null;
        for (Seller s : sellers.values()) if (s.companyId.equals(dev.companyId) && s.password.equals(s(q, "pass"))) se = s;
        if (se == null) return fail(r, "Clave incorrecta");
        if (se.active != 1) return fail(r, "Vendedor inactivo");
        if (q.has("theme")) se.theme = s(q, "theme");
        if (q.has("theme_bg")) se.themeBg = s(q, "theme_bg");
        if (q.has("avatar")) se.avatar = s(q, "avatar");
        c.seller = se;
        dev.sellerId = se.id;
        lastSellerId = se.id;
        Company co = companies.get(se.companyId);
        Map<String, Object> v = m("id", se.id, "tipo", se.tipo, "name", se.name, "phone", se.phone,
            "recargas_enabled", se.recargasEnabled, "gps", se.gps);
        if (se.ticketConfig != null) v.put("ticket_config", m("printer", se.ticketConfig[0], "whatsapp", se.ticketConfig[1], "none", se.ticketConfig[2]));
        List<Object> lots = new ArrayList<>();
        for (Lottery l : lotteries.values()) lots.add(lotteryJson(l));
        Map<String, Object> data = m("id", co.id, "empresa", co.name, "eslogan", co.eslogan, "telefono", co.telefono,
            "use_ventel", co.useVentel, "ticket_pie1", co.ticketPie1, "ticket_pie2", co.ticketPie2, "ticket_pie3", co.ticketPie3,
            "app_apk", panelUrl() + "/dl/apk/app" + co.appVersion + ".apk", "app_version", co.appVersion,
            "app_autoupdate", co.appAutoupdate, "mezclar", co.mezclar, "decimal", co.decimal,
            "ticket_config", m("printer", co.ticketPrinter, "whatsapp", co.ticketWhatsapp, "none", co.ticketNone),
            "timezone", co.timezone, "date", DT.format(now(co)), "combinaciones", combinaciones(co),
            "vendedor", v, "loterias", lots);
        return ok(r, "msg", "", "data", data);
    }

    List<Object> combinaciones(Company co) {
        List<Object> list = new ArrayList<>();
        for (String[] k : CODES) list.add(m("c", k[0], "a", k[1], "n", k[2], "e", co.disabledCodes.contains(k[0]) ? 0 : 1));
        return list;
    }

    static Map<String, Object> lotteryJson(Lottery l) {
        return m("id", l.id, "formato", l.formato, "abreviado", l.abreviado, "nombre", l.nombre, "apertura", l.apertura,
            "cierre", l.cierre, "estatus", l.estatus);
    }

    // ---------------------------------------------------------------- sales

    Map<String, Object> sell(Conn c, Seller se, Company co, JsonObject q, Map<String, Object> r, boolean store) {
        if ("recarga".equals(se.tipo)) return fail(r, "Este vendedor solo hace recargas");
        String uuid = s(q, "uuid");
        for (Ticket t : tickets)
            if (store && !uuid.isEmpty() && uuid.equals(t.uuid)) { r.put("ticket_repetido", 1); r.put("id", t.barcode); return fail(r, "Ticket repetido"); }
        List<Play> plays = new ArrayList<>();
        String err = parsePlays(co, q, plays);
        if (err == null && !s(q, "count").equals(String.valueOf(plays.size()))) err = "Ticket incompleto, envielo de nuevo";
        if (err == null) err = checkLimits(co, plays);
        if (err != null) return fail(r, err);
        if (!store) return ok(r, "msg", "");
        String type = s(q, "type_venta");
        int[] tc = se.ticketConfig != null && Arrays.stream(se.ticketConfig).sum() > 0 ? se.ticketConfig
            : new int[]{co.ticketPrinter, co.ticketWhatsapp, co.ticketNone};
        int allowed = type.equals("printer") ? tc[0] : type.equals("whatsapp") ? tc[1] : type.equals("none") ? tc[2] : 0;
        if (allowed != 1) return fail(r, "Forma de envio no permitida");
        Ticket t = new Ticket();
        t.numero = String.format("%08d", ++ticketSeq);
        t.codigo = String.format("%04d", random.nextInt(10000));
        t.barcode = "1" + t.numero + String.format("%09d", random.nextInt(1000000000));
        t.companyId = co.id; t.sellerId = se.id; t.serial = c.serial; t.uuid = uuid; t.typeVenta = type;
        t.contact = s(q, "ticket_contact"); t.fecha = now(co);
        t.plays.addAll(plays);
        tickets.add(t);
        return ok(r, "msg", "Ticket vendido", "data", m("barcode", t.barcode, "ticket", t.numero, "codigo", t.codigo,
            "fecha", DT.format(t.fecha), "tjugadas", plays.size(), "tmonto", Math.round(t.total() * 100) / 100.0, "jugadas", playsJson(t.plays)));
    }

    String parsePlays(Company co, JsonObject q, List<Play> out) {
        if (!q.has("jugadas") || !q.get("jugadas").isJsonArray() || q.getAsJsonArray("jugadas").size() == 0) return "Ticket sin jugadas";
        String hhmm = now(co).format(DateTimeFormatter.ofPattern("HH:mm"));
        for (JsonElement e : q.getAsJsonArray("jugadas")) {
            JsonObject o = e.getAsJsonObject();
            String code = s(o, "jugstr"), numero = s(o, "numero"), loteria = s(o, "loteria");
            if (!LENGTH.containsKey(code) || co.disabledCodes.contains(code)) return "Jugada no valida (" + code + ")";
            if (!numero.matches("\\d{" + LENGTH.get(code) + "}")) return "Numero no valido: " + numero + " (" + code + ")";
            List<String> ids = Arrays.asList(loteria.split(","));
            if (ids.size() > 4 || ("SP".equals(code) && (ids.size() != 2 || ids.get(0).equals(ids.get(1)))))
                return "Loterias no validas para " + code;
            for (String id : ids) {
                Lottery l = lotteries.get(id);
                if (l == null || l.estatus != 1) return "Loteria no valida (" + id + ")";
                if (!(hhmm.compareTo(pad(l.apertura)) > 0 && hhmm.compareTo(pad(l.cierre)) < 0)) return "Loteria (" + l.nombre + ") cerrada!";
                if (!FORMAT_CODES.get(l.formato).contains(code)) return "La loteria " + l.nombre + " no acepta " + code;
            }
            double valor;
            try { valor = Double.parseDouble(s(o, "valor")); } catch (NumberFormatException x) { return "Monto no valido"; }
            if (!(valor > 0)) return "Monto no valido";
            out.add(new Play(numero, loteria, Math.round(valor * 100) / 100.0, code));
        }
        return null;
    }

    /** Sold today (not cancelled) + this ticket, per lottery (SP: lottery pair), type and number, against the company limit. */
    String checkLimits(Company co, List<Play> plays) {
        LocalDate today = now(co).toLocalDate();
        Map<String, Double> sum = new LinkedHashMap<>();
        for (Ticket t : tickets)
            if (t.companyId.equals(co.id) && !t.voided && t.fecha.toLocalDate().equals(today))
                for (Play p : t.plays) for (String k : limitKeys(p)) sum.merge(k, p.valor, Double::sum);
        for (Play p : plays)
            for (String k : limitKeys(p)) {
                double total = sum.merge(k, p.valor, Double::sum), limit = co.limits.getOrDefault(p.jugstr, co.defaultLimit);
                if (total > limit + 0.001) {
                    String lot = "SP".equals(p.jugstr) ? p.loteria : lotteries.get(k.split(":")[0]).abreviado;
                    return "Limite excedido: " + p.jugstr + " " + p.numero + " en " + lot + " (disponible " + money(Math.max(0, limit - (total - p.valor))) + ")";
                }
            }
        return null;
    }

    static List<String> limitKeys(Play p) {
        if ("SP".equals(p.jugstr)) return List.of(String.join(",", new java.util.TreeSet<>(p.lots())) + ":SP:" + p.numero);
        List<String> k = new ArrayList<>();
        for (String id : p.lots()) k.add(id + ":" + p.jugstr + ":" + p.numero);
        return k;
    }

    Map<String, Object> pay(Seller se, Company co, JsonObject q, Map<String, Object> r, String action) {
        boolean barcode = action.equals("APP_PAGAR_BARCODE");
        Ticket t = find(co, s(q, barcode ? "barcode" : "ticket"));
        if (t == null) return fail(r, "Ticket no existe");
        if (t.voided) return fail(r, "Ticket anulado");
        if (t.paid) {
            if (action.equals("APP_PAGAR")) return fail(r, "pagado");
            return fail(m("action", action, "ticket", t.numero, "codigo", t.codigo, "premio", money(prizeOf(t)), "fecha", DT.format(t.paidAt)), "pagado");
        }
        String st = statusOf(t);
        if (st.equals("Pendiente")) return fail(r, "Ticket pendiente de sorteo");
        if (!st.equals("Ganador")) return fail(r, "Ticket no ganador");
        if (action.equals("APP_PAGAR")) return ok(r, "ticket", t.numero);
        if (!barcode && !t.codigo.equals(s(q, "codigo"))) return fail(r, "Codigo incorrecto");
        t.paid = true; t.paidBy = se.id; t.paidAt = now(co);
        return ok(r, "msg", "Ticket pagado", "ticket", t.numero, "codigo", t.codigo, "premio", money(prizeOf(t)), "fecha", DT.format(t.paidAt));
    }

    Map<String, Object> cancel(Seller se, Company co, JsonObject q, Map<String, Object> r, String action) {
        boolean barcode = action.equals("APP_ANULAR_BARCODE");
        Ticket t = find(co, s(q, barcode ? "barcode" : "ticket"));
        if (t == null || !t.sellerId.equals(se.id)) return fail(r, "Ticket no existe");
        if (t.voided) return fail(r, "Ticket ya anulado");
        if (t.paid) return fail(r, "Ticket pagado");
        LocalDateTime now = now(co);
        if (t.fecha.plusMinutes(co.cancelMinutes).isBefore(now)) return fail(r, "Paso el tiempo para anular (" + co.cancelMinutes + " minutos)");
        String hhmm = now.format(DateTimeFormatter.ofPattern("HH:mm"));
        for (String id : ticketLotteries(t)) {
            Lottery l = lotteries.get(id);
            if (results.containsKey(id + "@" + t.fecha.toLocalDate()) || !now.toLocalDate().equals(t.fecha.toLocalDate())
                || !(hhmm.compareTo(pad(l.apertura)) > 0 && hhmm.compareTo(pad(l.cierre)) < 0))
                return fail(r, "La loteria " + l.nombre + " ya cerro");
        }
        if (action.equals("APP_ANULAR")) return ok(r, "ticket", t.numero);
        if (!barcode && !t.codigo.equals(s(q, "codigo"))) return fail(r, "Codigo incorrecto");
        t.voided = true; t.voidedAt = now;
        return ok(r, "msg", "Ticket " + t.numero + " anulado");
    }

    Map<String, Object> copy(Company co, JsonObject q, Map<String, Object> r) {
        String key = s(q, "ticket"), lots = s(q, "loterias");
        Ticket t = find(co, key);
        if (t == null) return fail(r, "Ticket no existe");
        List<Play> plays = new ArrayList<>();
        if (lots.isEmpty()) plays.addAll(t.plays);
        else {
            List<String> chosen = Arrays.asList(lots.split(","));
            for (String id : chosen) if (!lotteries.containsKey(id)) return fail(r, "Loteria no valida (" + id + ")");
            for (Play p : t.plays) {
                List<String> fit = new ArrayList<>();
                for (String id : chosen) if (FORMAT_CODES.get(lotteries.get(id).formato).contains(p.jugstr) && fit.size() < ("SP".equals(p.jugstr) ? 2 : 4)) fit.add(id);
                if (!fit.isEmpty() && !("SP".equals(p.jugstr) && fit.size() < 2)) plays.add(new Play(p.numero, String.join(",", fit), p.valor, p.jugstr));
            }
            if (plays.isEmpty()) return fail(r, "Ninguna jugada del ticket sirve para esas loterias");
        }
        Map<String, List<Play>> groups = new LinkedHashMap<>();
        for (Play p : plays) groups.computeIfAbsent(p.loteria + ":" + p.jugstr + ":" + p.numero, k -> new ArrayList<>()).add(p);
        if (groups.size() < plays.size()) {
            String dup = s(q, "actiondup");
            if (dup.isEmpty()) return fail(m("action", r.get("action"), "ticket", key, "loterias", lots), "duplicados");
            if (!dup.equals("2")) {
                plays.clear();
                for (List<Play> g : groups.values()) {
                    double v = dup.equals("1") ? g.stream().mapToDouble(p -> p.valor).sum() : g.get(0).valor;
                    plays.add(new Play(g.get(0).numero, g.get(0).loteria, v, g.get(0).jugstr));
                }
            }
        }
        return ok(r, "msg", "", "ticket", t.numero, "jugadas", playsJson(plays));
    }

    Map<String, Object> ticketList(Seller se, JsonObject q, Map<String, Object> r) {
        r.put("tickets", List.of());
        LocalDate d = day(s(q, "fecha"));
        if (d == null) return fail(r, "Fecha no valida");
        List<Object> list = new ArrayList<>();
        for (Ticket t : tickets)
            if (t.sellerId.equals(se.id) && t.fecha.toLocalDate().equals(d)) {
                String st = statusOf(t);
                list.add(m("id", t.barcode, "tipo", t.typeVenta.equals("whatsapp") ? "1" : t.typeVenta.equals("none") ? "3" : "2",
                    "ticket", t.numero, "codigo", t.codigo, "fecha", DT.format(t.fecha), "monto", money(t.total()), "estatus", st,
                    "contacto", t.contact, "premio", st.equals("Ganador") || st.equals("Pagado") ? money(prizeOf(t)) : ""));
            }
        r.put("tickets", list);
        return ok(r, "msg", list.isEmpty() ? "No hay tickets en esta fecha" : "");
    }

    Ticket find(Company co, String key) {
        String k = key.replaceAll("\\D", "");
        for (Ticket t : tickets) if (t.companyId.equals(co.id) && !k.isEmpty() && (t.numero.equals(k) || t.barcode.equals(k))) return t;
        return null;
    }

    static Set<String> ticketLotteries(Ticket t) {
        Set<String> s = new java.util.LinkedHashSet<>();
        for (Play p : t.plays) s.addAll(p.lots());
        return s;
    }

    String statusOf(Ticket t) {
        if (t.voided) return "Anulado";
        if (t.paid) return "Pagado";
        for (String id : ticketLotteries(t)) if (!results.containsKey(id + "@" + t.fecha.toLocalDate())) return "Pendiente";
        return prizeOf(t) > 0 ? "Ganador" : "Perdedor";
    }

    double prizeOf(Ticket t) {
        double sum = 0;
        for (Play p : t.plays) for (double v : playPrizes(p, t.fecha.toLocalDate()).values()) sum += v;
        return sum;
    }

    /** Prize of one play per lottery id (SP: half to each of its two lotteries). */
    Map<String, Double> playPrizes(Play p, LocalDate d) {
        Map<String, Double> out = new LinkedHashMap<>();
        if ("SP".equals(p.jugstr)) {
            String[] a = results.get(p.lots().get(0) + "@" + d), b = results.get(p.lots().get(1) + "@" + d);
            String x = p.numero.substring(0, 2), y = p.numero.substring(2);
            if (a != null && b != null && ((has(a, x) && has(b, y)) || (has(a, y) && has(b, x)))) {
                out.put(p.lots().get(0), p.valor * 1000); // x2000 in all, half to each lottery
                out.put(p.lots().get(1), p.valor * 1000);
            }
            return out;
        }
        for (String id : p.lots()) {
            String[] res = results.get(id + "@" + d);
            if (res == null) continue;
            double mult = multiplier(p.jugstr, p.numero, res);
            if (mult > 0) out.put(id, p.valor * mult);
        }
        return out;
    }

    static double multiplier(String code, String n, String[] r) {
        String all = r[0] + r[1] + r[2], pick3 = "", pick4 = "";
        for (int i = 2; i >= 0; i--) { if (r[i].length() == 3) pick3 = r[i]; if (r[i].length() == 4) pick4 = r[i]; }
        switch (code) {
            case "QN": case "BO": return n.equals(r[0]) ? 60 : n.equals(r[1]) ? 8 : n.equals(r[2]) ? 4 : 0;
            case "PL": case "MA": {
                List<String> rest = new ArrayList<>(Arrays.asList(r));
                return rest.remove(n.substring(0, 2)) && rest.remove(n.substring(2)) ? 1000 : 0;
            }
            case "TR": {
                List<String> a = new ArrayList<>(List.of(n.substring(0, 2), n.substring(2, 4), n.substring(4))), b = new ArrayList<>(Arrays.asList(r));
                Collections.sort(a); Collections.sort(b);
                return a.equals(b) ? 20000 : 0;
            }
            case "L3": case "L4": case "L5": case "L6":
                return all.length() >= n.length() && all.startsWith(n) ? Map.of(3, 500, 4, 5000, 5, 25000, 6, 100000).get(n.length()) : 0;
            case "CS": return n.equals(pick3) ? 500 : 0;
            case "CB": return !pick3.isEmpty() && sorted(n).equals(sorted(pick3)) ? 80 : 0;
            case "PS": return n.equals(pick4) ? 5000 : 0;
            case "PB": return !pick4.isEmpty() && sorted(n).equals(sorted(pick4)) ? 200 : 0;
            case "3F": return pick3.length() == 3 && pick3.startsWith(n) ? 50 : 0;
            case "3B": return pick3.length() == 3 && pick3.endsWith(n) ? 50 : 0;
            case "4F": return pick4.length() == 4 && pick4.startsWith(n) ? 50 : 0;
            case "4B": return pick4.length() == 4 && pick4.endsWith(n) ? 50 : 0;
            default: return 0;
        }
    }

    static boolean has(String[] r, String x) { return Arrays.asList(r).contains(x); }

    static String sorted(String s) { char[] c = s.toCharArray(); Arrays.sort(c); return new String(c); }

    // ---------------------------------------------------------------- money reports

    /** Figures of one seller on one day: ventas, premios, comision_ventas, recargas, comision_recargas, pagos_premios, pagos_deudas. */
    double[] dayFigures(Seller se, LocalDate d) {
        double[] f = new double[7];
        for (Ticket t : tickets) {
            if (t.sellerId.equals(se.id) && !t.voided && t.fecha.toLocalDate().equals(d)) { f[0] += t.total(); f[1] += prizeOf(t); }
            if (t.paid && se.id.equals(t.paidBy) && t.paidAt.toLocalDate().equals(d)) f[5] += prizeOf(t);
        }
        for (TopUp u : topUps) if (u.sellerId.equals(se.id) && u.estatus != 2 && u.fecha.toLocalDate().equals(d)) f[3] += u.monto;
        for (Object[] p : debtPayments) if (p[0].equals(se.id) && ((LocalDateTime) p[2]).toLocalDate().equals(d)) f[6] += (Double) p[1];
        f[2] = f[0] * se.comisionVentas;
        f[4] = f[3] * se.comisionRecargas;
        return f;
    }

    static double dayBalance(double[] f) { return f[0] + f[3] - f[5] - f[2] - f[4] - f[6]; }

    /** Days with any activity of the seller up to and including 'to', ascending. */
    Set<LocalDate> activeDays(Seller se, LocalDate from, LocalDate to) {
        Set<LocalDate> days = new java.util.TreeSet<>();
        for (Ticket t : tickets) {
            if (t.sellerId.equals(se.id)) days.add(t.fecha.toLocalDate());
            if (se.id.equals(t.paidBy)) days.add(t.paidAt.toLocalDate());
        }
        for (TopUp u : topUps) if (u.sellerId.equals(se.id)) days.add(u.fecha.toLocalDate());
        for (Object[] p : debtPayments) if (p[0].equals(se.id)) days.add(((LocalDateTime) p[2]).toLocalDate());
        days.removeIf(d -> (from != null && d.isBefore(from)) || d.isAfter(to));
        return days;
    }

    List<Object> lotterySummary(Seller se, LocalDate from, LocalDate to) {
        Map<String, double[]> per = new LinkedHashMap<>(); // id -> ventas, premios
        for (Ticket t : tickets) {
            if (!t.sellerId.equals(se.id) || t.voided || !in(t.fecha, from, to)) continue;
            for (Play p : t.plays) {
                for (String id : p.lots()) per.computeIfAbsent(id, k -> new double[2])[0] += "SP".equals(p.jugstr) ? p.valor / 2 : p.valor;
                playPrizes(p, t.fecha.toLocalDate()).forEach((id, v) -> per.computeIfAbsent(id, k -> new double[2])[1] += v);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Lottery l : lotteries.values()) {
            double[] v = per.get(l.id);
            if (v == null) continue;
            double com = v[0] * se.comisionVentas;
            list.add(m("loteria", l.nombre, "ventas", money(v[0]), "comision", money(com), "premios", money(v[1]), "balance", money(v[0] - com - v[1])));
        }
        return list;
    }

    List<Object> daySummary(Seller se, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        for (LocalDate d : activeDays(se, from, to)) {
            double[] f = dayFigures(se, d);
            list.add(m("fecha", DMY.format(d), "ventas", money(f[0]), "premios", money(f[1]), "balance", money(f[0] - f[1] - f[2])));
        }
        return list;
    }

    Map<String, Object> report(Seller se, JsonObject q, Map<String, Object> r) {
        LocalDate from = day(s(q, "fecha_desde")), to = day(s(q, "fecha_hasta"));
        if (from == null || to == null || to.isBefore(from)) return fail(r, "Rango de fechas no valido");
        double[] t = new double[7];
        for (LocalDate d : activeDays(se, from, to)) { double[] f = dayFigures(se, d); for (int i = 0; i < 7; i++) t[i] += f[i]; }
        return ok(r, "msg", "", "fecha", DMY.format(from) + " - " + DMY.format(to), "recargas", money(t[3]), "ventas", money(t[0]),
            "premios", money(t[1]), "resultado", money(t[0] - t[1] - t[2]), "comision", money(t[2]), "recargas_comision", money(t[4]),
            "comision_total", money(t[2] + t[4]), "has_recargas", se.recargasEnabled == 1,
            "resumen_loterias", lotterySummary(se, from, to), "resumen_dias", daySummary(se, from, to));
    }

    Map<String, Object> cuadre(Seller se, LocalDate d, Map<String, Object> r, boolean withLotteries, boolean detallado) {
        double[] f = dayFigures(se, d);
        double before = 0;
        for (LocalDate p : activeDays(se, null, d.minusDays(1))) before += dayBalance(dayFigures(se, p));
        double subtotal = f[0] + f[3] - f[5] + before, com = f[2] + f[4];
        List<Object> pagos = new ArrayList<>();
        for (Ticket t : tickets)
            if (t.paid && se.id.equals(t.paidBy) && t.paidAt.toLocalDate().equals(d)) pagos.add(m("fecha", DT.format(t.paidAt), "monto", money(prizeOf(t))));
        ok(r, "msg", "", "fecha", DMY.format(d), "recargas", money(f[3]), "ventas", money(f[0]), "premios", money(f[1]),
            "resultado", money(f[0] - f[1]), "pagos_premios", money(f[5]), "prestamos", money(0), "deuda_anterior", money(before),
            "subtotal", money(subtotal), "comision_ventas", money(f[2]), "comision_recargas", money(f[4]), "pagos_deudas", money(f[6]),
            "balance", money(subtotal - com - f[6]), "comision", money(com), "has_recargas", se.recargasEnabled == 1,
            "has_comision_recargas", se.recargasEnabled == 1, "has_comision_ventas", true, "has_pagos_premios", true,
            "has_prestamos", false, "has_pagos_deudas", f[6] > 0, "pagos_premios_list", pagos,
            "resumen_dias", daySummary(se, detallado ? null : d.minusDays(6), d));
        if (withLotteries) r.put("resumen_loterias", lotterySummary(se, d, d));
        return r;
    }

    Map<String, Object> topUpHistory(Seller se, JsonObject q, Map<String, Object> r) {
        LocalDate from = day(s(q, "fecha_desde")), to = day(s(q, "fecha_hasta"));
        if (from == null || to == null || to.isBefore(from)) return fail(r, "Rango de fechas no valido");
        List<Object> list = new ArrayList<>();
        Map<String, Object> ventas = new LinkedHashMap<>();
        double total = 0;
        Map<String, Double> per = new LinkedHashMap<>();
        for (TopUp u : topUps)
            if (u.sellerId.equals(se.id) && u.estatus != 2 && in(u.fecha, from, to)) {
                list.add(m("compania", u.company, "monto", money(u.monto), "fecha", DT.format(u.fecha)));
                per.merge(u.company, u.monto, Double::sum);
                total += u.monto;
            }
        for (String k : TOPUP_COMPANIES) ventas.put(k, (int) Math.round(per.getOrDefault(k, 0.0)));
        ventas.put("total", money(total));
        ventas.put("comision", money(total * se.comisionRecargas));
        return ok(r, "msg", "", "recargas", list, "ventas", ventas);
    }

    // ---------------------------------------------------------------- HTTP panel

    void onHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/dl/apk/app") && path.endsWith(".apk")) {
                String version = path.substring("/dl/apk/app".length(), path.length() - 4);
                Path file;
                synchronized (this) {
                    file = updateFile;
                    boolean known = companies.values().stream().anyMatch(c -> c.appVersion.equals(version));
                    if (!known) file = null;
                }
                if (file == null || !Files.isRegularFile(file)) { respond(ex, 404, "application/json", "{\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8)); return; }
                respond(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                return;
            }
            Map<String, String> p = params(ex);
            Map<String, Object> reply;
            synchronized (this) { reply = panel(path, p, nz(ex.getRequestHeaders().getFirst("X-Serial"))); }
            if (reply == null) { respond(ex, 404, "application/json", "{\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8)); return; }
            respond(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Query string plus a form-urlencoded or JSON body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try { JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString())); }
            catch (RuntimeException ignored) { }
        } else parseForm(body, p);
        return p;
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    Map<String, Object> panel(String path, Map<String, String> p, String headerSerial) {
        if (!path.startsWith("/recargas/pos/")) return null;
        String serial = nz(p.getOrDefault("serial", headerSerial));
        Device dev = devices.get(serial);
        String sellerId = serial.isEmpty() ? lastSellerId : dev == null ? null : dev.sellerId;
        Seller se = sellerId == null ? null : sellers.get(sellerId);
        Map<String, Object> r = new LinkedHashMap<>();
        if (se == null) return fail(r, "Sesion no iniciada");
        if (se.recargasEnabled != 1 && !"recarga".equals(se.tipo)) return fail(r, "Recargas no habilitadas para este vendedor");
        Company co = companies.get(se.companyId);
        switch (path.substring("/recargas/pos/".length())) {
            case "new": {
                String company = nz(p.get("company")), phone = nz(p.get("phone")).replaceAll("\\D", "");
                if (!TOPUP_COMPANIES.contains(company)) return fail(r, "Compania no valida");
                boolean haiti = company.equals("digicel") || company.equals("natcom");
                if (haiti && phone.length() == 11 && phone.startsWith("509")) phone = phone.substring(3);
                if (haiti ? !phone.matches("\\d{8}") : !phone.matches("(809|829|849)\\d{7}")) { r.put("error_code", "phone"); return fail(r, "Telefono no valido"); }
                double monto;
                try { monto = Double.parseDouble(nz(p.get("monto"))); } catch (NumberFormatException e) { monto = -1; }
                if (monto < 10 || monto > 5000) { r.put("error_code", "monto"); return fail(r, "El monto debe estar entre 10 y 5000"); }
                if (monto > se.contado + se.credito + 0.001) { r.put("error_code", "saldo"); return fail(r, "Saldo insuficiente (" + money(se.contado + se.credito) + ")"); }
                TopUp u = new TopUp();
                u.id = String.valueOf(++topUpSeq); u.sellerId = se.id; u.company = company; u.phone = phone; u.monto = monto; u.fecha = now(co);
                u.fromContado = Math.min(monto, se.contado); u.fromCredito = monto - u.fromContado;
                se.contado -= u.fromContado; se.credito -= u.fromCredito;
                topUps.add(u);
                return ok(r, "msg", "Recarga de " + money(monto) + " a " + phone + " realizada", "company", company, "telefono", phone,
                    "monto", money(monto), "id_transaccion", u.id, "fecha", DT.format(u.fecha));
            }
            case "void": {
                TopUp u = null;
                for (TopUp x : topUps) if (x.id.equals(p.get("reg_id")) && x.sellerId.equals(se.id)) u = x;
                if (u == null) return fail(r, "Recarga no existe");
                if (u.estatus == 2) return fail(r, "La recarga ya esta anulada");
                if (u.fecha.plusMinutes(10).isBefore(now(co))) {
                    u.voidRequested = true;
                    r.put("info", 1);
                    return fail(r, "Paso el tiempo para anular; la solicitud queda para la oficina");
                }
                u.estatus = 2;
                se.contado += u.fromContado; se.credito += u.fromCredito;
                return ok(r, "msg", "Recarga " + u.id + " anulada");
            }
            case "list": {
                List<Object> list = new ArrayList<>();
                for (int i = topUps.size() - 1; i >= 0; i--) {
                    TopUp u = topUps.get(i);
                    if (u.sellerId.equals(se.id) && u.fecha.toLocalDate().equals(now(co).toLocalDate()))
                        list.add(m("id", u.id, "compania", u.company, "monto", money(u.monto), "telefono", u.phone, "estatus", u.estatus, "fecha", DT.format(u.fecha)));
                }
                return ok(r, "msg", "", "list", list);
            }
            case "saldo": return ok(r, "msg", "", "contado", money(se.contado), "credito", money(se.credito), "total", money(se.contado + se.credito));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Map<String, Object> r, Object... kv) {
        r.put("success", true);
        r.putAll(m(kv));
        return r;
    }

    static Map<String, Object> fail(Map<String, Object> r, String msg) {
        r.put("success", false);
        r.put("msg", msg);
        return r;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String nz(String s) { return s == null ? "" : s.trim(); }

    static String pad(String hhmm) { return hhmm.trim().length() == 5 ? hhmm.trim() : "0" + hhmm.trim(); }

    static String money(double v) { return String.format(Locale.US, "%,.2f", v); }

    static String dec(double v) { return String.format(Locale.US, "%.2f", v); }

    static List<Object> playsJson(List<Play> plays) {
        List<Object> l = new ArrayList<>();
        for (Play p : plays) l.add(p.json());
        return l;
    }

    static LocalDate day(String dmy) {
        try { return LocalDate.parse(dmy.trim(), DMY_IN); } catch (RuntimeException e) { return null; }
    }

    static boolean in(LocalDateTime t, LocalDate from, LocalDate to) {
        LocalDate d = t.toLocalDate();
        return !d.isBefore(from) && !d.isAfter(to);
    }

    static LocalDateTime now(Company co) { return LocalDateTime.now(ZoneId.of(co.timezone)).withNano(0); }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
