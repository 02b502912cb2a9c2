/*
 * A stand-in for the company's worker API and for Aliyun OSS, which can't be had here. It serves
 * every endpoint that the app calls on https://127.0.0.1:443 only, so that a request
 * sent in clear text fails. It keeps its own state, seeded from standin/seed.json on every start(),
 * keeps the bytes of every OSS PUT to http://127.0.0.2:80 and serves them back to a GET. Tests and
 * the start class run it in their own JVM; the hosts file stubs/hosts points the app's host names
 * here.
 *
 * The certificate (stubs/server/standin.p12) and the trust store (stubs/server/trust.p12) were made,
 * from the project root, with:
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=worker-api.example" -ext "SAN=dns:localhost,dns:worker-api.example,dns:api.example,dns:api.service.example,dns:order-service.example,dns:order-server.example,dns:test-server.example,dns:oss.example" -storetype PKCS12 -keystore stubs/server/standin.p12 -storepass standin
 *   keytool -exportcert -rfc -alias standin -keystore stubs/server/standin.p12 -storepass standin -file /tmp/standin.crt
 *   keytool -importcert -noprompt -alias standin -file /tmp/standin.crt -storetype PKCS12 -keystore stubs/server/trust.p12 -storepass standin
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final char[] PASSWORD = "standin".toCharArray();
    /** Paths whose last segment is a worker id. */
    private static final Set<String> BY_WORKER = Set.of("Worker/Sum/", "Worker/ChangeStatus/", "Order/Grab/",
            "Order/Ing/", "Order/My/", "Worker/MyMsg/", "Worker/UpdateProfile/", "Worker/RebindPhone/");
    private static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject x) -> x.get("CreateTime").getAsString()).reversed();
    private static final Map<String, String> PROFILE = Map.of("gender", "Gender", "avatar", "Avatar", "name", "Name");

    private final JsonArray workers;
    private final JsonArray orders;
    private final JsonArray messages;
    private final Map<Integer, JsonObject> realAuths = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private HttpsServer https;
    private ServerSocket oss;

    private StandIn(JsonObject seed) {
        workers = seed.getAsJsonArray("workers");
        orders = seed.getAsJsonArray("orders");
        messages = seed.getAsJsonArray("messages");
    }

    public static StandIn start() {
        try (InputStream seed = open("seed.json", "stubs/server/resources/standin/seed.json");
             InputStream p12 = open("standin.p12", "stubs/server/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(p12, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            StandIn s = new StandIn(JsonParser.parseReader(new InputStreamReader(seed, UTF_8)).getAsJsonObject());
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.oss = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.2"));
            s.executor.execute(s::serveOss);
            s.https.createContext("/", s::handle);
            s.https.setExecutor(s.executor);
            s.https.start();
            return s;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("the stand-in could not start", e);
        }
    }

    public void stop() {
        https.stop(0);
        try {
            oss.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor.shutdownNow();
    }

    /** The customer accepts the quote: an order in status 2 goes to 3. */
    public synchronized void confirm(int orderId) {
        JsonObject o = find(orders, String.valueOf(orderId));
        if (o == null || status(o) != 2) throw new IllegalStateException("order " + orderId + " is not waiting for a confirmation");
        o.addProperty("OrderStatus", 3);
    }

    /** The customer cancels an order not yet completed: status 6, and its worker may listen again. */
    public synchronized void cancel(int orderId) {
        JsonObject o = find(orders, String.valueOf(orderId));
        if (o == null || status(o) > 3) throw new IllegalStateException("order " + orderId + " can't be cancelled");
        o.addProperty("OrderStatus", 6);
        JsonObject w = find(workers, o.get("Receiver").getAsString());
        if (w != null && w.get("Status").getAsInt() == 2) w.addProperty("Status", 1);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized JsonObject worker(int id) {
        return copy(find(workers, String.valueOf(id)));
    }

    /** The order's record; an order taken off its worker's list has "Deleted": true. */
    public synchronized JsonObject order(int id) {
        return copy(find(orders, String.valueOf(id)));
    }

    public synchronized JsonObject realAuth(int userId) {
        return copy(realAuths.get(userId));
    }

    /** Every object put to OSS so far, by request path, in upload order. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(objects);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            JsonObject answer = null;
            if ("POST".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    try {
                        answer = route(path, form(new String(body, UTF_8)));
                    } catch (IllegalArgumentException e) {
                        answer = fail("参数错误");
                    }
                }
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = GSON.toJson(answer).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    /**
     * OSS on 127.0.0.2:80 (oss.example in the hosts file), a plain socket server: the SDK reads the
     * header "ETag" by its exact case, which the JDK's HttpServer would write as "Etag".
     */
    private void serveOss() {
        while (!oss.isClosed()) {
            try (Socket socket = oss.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                String[] request = readLine(in).split(" ");
                int length = 0;
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    // Only Content-Length is read, so a request's signature is never checked; OSS
                    // answers 403 to a wrong one. A body sent with chunked transfer encoding is
                    // read here as zero bytes, although OSS accepts chunked uploads.
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if ("GET".equals(request[0])) {
                    byte[] object;
                    synchronized (this) {
                        object = objects.get(request[1]);
                    }
                    // The answer to a GET carries only a length, with no ETag or Content-Type as
                    // OSS sends.
                    String head = object == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0"
                            : "HTTP/1.1 200 OK\r\nContent-Length: " + object.length;
                    socket.getOutputStream().write((head + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
                    if (object != null) socket.getOutputStream().write(object);
                    continue;
                }
                // Every method other than GET, DELETE and HEAD included, stores the body under the
                // path. OSS deletes the object on DELETE and returns only its headers on HEAD.
                synchronized (this) {
                    objects.put(request[1], body);
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
                String head = "HTTP/1.1 200 OK\r\nETag: \"" + md5 + "\"\r\nx-oss-request-id: "
                        + UUID.randomUUID().toString().replace("-", "").toUpperCase()
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                socket.getOutputStream().write(head.getBytes(UTF_8));
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                if (!oss.isClosed()) e.printStackTrace();
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /** The answer to an API call, or null when no endpoint has this path. */
    private JsonObject route(String path, Map<String, String> f) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/+");
        if (s.length < 3 || s.length > 4 || !s[0].equals("api")) return null;
        String arg = s.length == 4 ? s[3] : null;
        String name = s[1] + "/" + s[2] + (arg == null ? "" : "/");
        JsonObject w = arg == null ? null : find(workers, arg);
        if (BY_WORKER.contains(name) && w == null) return fail("没有这个师傅");
        JsonObject o;
        switch (name) {
            case "Worker/Login":
                o = all(workers).filter(x -> x.get("Phone").getAsString().equals(f.get("phone"))
                        && x.get("Password").getAsString().equals(f.get("password"))).findFirst().orElse(null);
                return o == null ? fail("手机号或密码错误") : ok("登录成功", view(o));
            case "Worker/Sum/":
                return sum(w);
            case "Worker/ChangeStatus/":
                int status = Integer.parseInt(f.get("status"));
                if (status < 0 || status > 2) return fail("状态不正确");
                w.addProperty("Status", status);
                return ok("修改成功", null);
            case "Order/OrderNearby/":
                try {
                    return nearby(dbl(f.get("lat")), dbl(f.get("lon")));
                } catch (NumberFormatException e) {
                    return fail("无法识别当前位置");
                }
            case "Order/Grab/":
                o = find(orders, f.get("orderid"));
                if (o == null || status(o) != 0) return fail(o == null ? "没有这个订单" : "订单已被抢");
                o.add("Receiver", w.get("ID"));
                o.addProperty("OrderStatus", 1);
                w.addProperty("Status", 2);
                return ok("抢单成功", null);
            case "Order/Ing/":
                o = ordersOf(w).stream().filter(x -> status(x) >= 1 && status(x) <= 3).findFirst().orElse(null);
                return o == null ? ok("暂无进行中的订单", null) : ok("成功", view(o));
            case "Order/StartWorking":
                return quote(f, 1);
            case "Order/Update":
                return quote(f, 2);
            case "Order/CheckStatus/":
                o = find(orders, f.get("orderId"));
                return o == null ? fail("没有这个订单") : ok("成功", new JsonPrimitive(status(o)));
            case "Order/Complete":
                o = orderOfReceiver(f);
                if (o == null || status(o) != 3) return fail("客户确认后才能完成订单");
                o.addProperty("OrderStatus", 4);
                o.addProperty("CompleteTime", LocalDateTime.now().format(TIME));
                find(workers, f.get("Receiver")).addProperty("Status", 1);
                return ok("订单已完成", null);
            case "Order/My/":
                JsonArray list = new JsonArray();
                ordersOf(w).stream().filter(x -> !x.has("Deleted")).sorted(NEWEST_FIRST).forEach(x -> list.add(view(x)));
                return ok("成功", list);
            case "Order/Delete":
                o = orderOfReceiver(f);
                if (o == null || o.has("Deleted")) return fail("没有这个订单");
                o.addProperty("Deleted", true);
                return ok("删除成功", null);
            case "Worker/MyMsg/":
                int size = Integer.parseInt(f.getOrDefault("psize", "10"));
                int page = Integer.parseInt(f.getOrDefault("pager", "0"));
                if (size < 1 || page < 0) return fail("参数错误");
                JsonArray messagePage = new JsonArray();
                all(messages).filter(m -> m.get("UserId").getAsInt() == id(w)).sorted(NEWEST_FIRST)
                        .skip((long) page * size).limit(size).forEach(m -> messagePage.add(m.deepCopy()));
                return ok("成功", messagePage);
            case "Worker/UpdateProfile/":
                String key = PROFILE.get(f.getOrDefault("key", ""));
                String value = f.getOrDefault("value", "");
                if (key == null) return fail("不能修改" + f.get("key"));
                if (value.isEmpty()) return fail("缺少value");
                if (!key.equals("Gender")) {
                    w.addProperty(key, value);
                } else if (value.matches("[012]")) {
                    w.addProperty(key, Integer.parseInt(value));
                } else {
                    return fail("性别不正确");
                }
                return ok("修改成功", null);
            case "Worker/SendSMS/":
                if (!"Phone".equals(arg)) return null;
                String phone = f.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("[standin] SMS to " + phone + ": 您的验证码是" + code);
                return ok("验证码已发送", null);
            case "Worker/RebindPhone/":
                String newPhone = f.get("newphone");
                String sent = smsCodes.get(newPhone);
                if (sent == null || !sent.equals(f.get("validatecode"))) return fail("验证码错误");
                smsCodes.remove(newPhone);
                w.addProperty("Phone", newPhone);
                return ok("手机号码已修改", null);
            case "Worker/AddRealAuth":
                for (String k : List.of("UserId", "name", "phone", "IDNumber", "IDPositive", "IDBack")) {
                    if (f.getOrDefault(k, "").isEmpty()) return fail("缺少" + k);
                }
                JsonObject user = find(workers, f.get("UserId"));
                if (user == null) return fail("没有这个师傅");
                JsonObject record = new JsonObject();
                f.forEach(record::addProperty);
                realAuths.put(id(user), record);
                user.addProperty("AuthStatus", 1);
                return ok("资料已提交，等待审核", null);
            default:
                return null;
        }
    }

    private JsonObject sum(JsonObject w) {
        String today = LocalDate.now().toString();
        List<JsonObject> done = ordersOf(w).stream().filter(o -> status(o) == 4).collect(Collectors.toList());
        List<JsonObject> doneToday = done.stream()
                .filter(o -> o.get("CompleteTime").getAsString().startsWith(today)).collect(Collectors.toList());
        JsonObject d = new JsonObject();
        for (String k : List.of("ID", "Name", "Avatar", "Score", "AuthStatus", "Status", "ServiceResponseRate", "ServiceIndex")) {
            d.add(k, w.get(k));
        }
        d.addProperty("TodayOrderCount", doneToday.size());
        d.addProperty("TodayIncome", doneToday.stream().mapToDouble(o -> o.get("Amount").getAsDouble()).sum());
        d.addProperty("TotalOrderCount", done.size());
        return ok("成功", d);
    }

    /** The open order nearest to lat, lon. */
    private JsonObject nearby(double lat, double lon) {
        JsonObject best = all(orders).filter(o -> status(o) == 0)
                .min(Comparator.comparingDouble(o -> km(lat, lon, o))).orElse(null);
        return best == null ? ok("附近暂无订单", null) : ok("成功", view(best));
    }

    /** Great-circle distance from lat, lon to the order. */
    private static double km(double lat, double lon, JsonObject o) {
        double oLat = o.get("Latitude").getAsDouble();
        double a = Math.pow(Math.sin(Math.toRadians(oLat - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(oLat)) * Math.pow(Math.sin(Math.toRadians(o.get("Longitude").getAsDouble() - lon) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** StartWorking (the order in status 1) and Update (status 2): the worker's quote. */
    private JsonObject quote(Map<String, String> f, int from) {
        JsonObject o = orderOfReceiver(f);
        if (o == null || status(o) != from) return fail(from == 1 ? "订单当前不能开始作业" : "订单当前不能修改");
        Map<String, Number> q = new LinkedHashMap<>();
        for (String k : List.of("Aperture", "Num", "Thickness")) q.put(k, Integer.parseInt(f.get(k)));
        q.put("Amount", dbl(f.get("Amount")));
        q.forEach(o::addProperty);
        if (from == 1) {
            o.addProperty("ArriveTime", LocalDateTime.now().format(TIME));
            o.addProperty("OrderStatus", 2);
        }
        return ok(from == 1 ? "已开始作业" : "订单已修改", null);
    }

    private List<JsonObject> ordersOf(JsonObject w) {
        return all(orders).filter(o -> o.get("Receiver").getAsInt() == id(w)).collect(Collectors.toList());
    }

    /** The order posted as ID if the worker posted as Receiver has it, else null. */
    private JsonObject orderOfReceiver(Map<String, String> f) {
        JsonObject o = find(orders, f.get("ID"));
        return o != null && Objects.equals(num(f.get("Receiver")), o.get("Receiver").getAsInt()) ? o : null;
    }

    private static Stream<JsonObject> all(JsonArray records) {
        return records.asList().stream().map(JsonElement::getAsJsonObject);
    }

    private static JsonObject find(JsonArray records, String id) {
        Integer n = num(id);
        return all(records).filter(r -> n != null && id(r) == n).findFirst().orElse(null);
    }

    /** A record as the API shows it: no password, no deletion mark. */
    private static JsonObject view(JsonObject record) {
        JsonObject v = record.deepCopy();
        v.remove("Password");
        v.remove("Deleted");
        return v;
    }

    private static JsonObject copy(JsonObject record) {
        return record == null ? null : record.deepCopy();
    }

    private static int id(JsonObject record) {
        return record.get("ID").getAsInt();
    }

    private static int status(JsonObject order) {
        return order.get("OrderStatus").getAsInt();
    }

    private static JsonObject ok(String tips, JsonElement data) {
        JsonObject a = fail(tips);
        a.addProperty("IsSuccess", true);
        a.add("Data", data);
        return a;
    }

    private static JsonObject fail(String tips) {
        JsonObject a = new JsonObject();
        a.addProperty("IsSuccess", false);
        a.addProperty("Tips", tips);
        a.add("Data", null);
        return a;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
        }
        return f;
    }

    private static Integer num(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double dbl(String s) {
        double d = Double.parseDouble(s == null ? "" : s.trim());
        if (!Double.isFinite(d)) throw new NumberFormatException(s);
        return d;
    }

    private static InputStream open(String resource, String file) throws IOException {
        InputStream in = StandIn.class.getResourceAsStream(resource);
        return in != null ? in : new FileInputStream(file);
    }
}
