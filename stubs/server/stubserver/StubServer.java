// Stand-in for the app's backend server: the HTTP API on 127.0.0.1, its web pages (Pages) and an embedded MQTT broker for push.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    static final String FIXED_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    static final String NEW_VERSION = "1.1";
    static final String UPGRADE_PATH = "/download/parking-" + NEW_VERSION + ".apk";
    static final String SMS_SENDER = "106900";
    static final int AMPLE_FREE = 20; // "车位充裕": at least this many free spaces
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final Data data;
    final Pages pages;
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> outbox = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] upgradeFile;
    private final byte[] icon;
    private HttpServer http;
    private ExecutorService executor;
    private Server broker;
    private File brokerDir;
    private int mqttPort;

    private StubServer() {
        String dir = System.getProperty("parking.stubdata", "stubs");
        data = new Data(new File(dir));
        pages = new Pages(this);
        upgradeFile = makeUpgradeFile();
        icon = makeIcon();
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.startBroker();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s);
            s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver-http");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.http.setExecutor(s.executor);
            s.http.start();
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.base() + "? (MQTT tcp://127.0.0.1:" + s.getMqttPort() + ")");
        try {
            Thread.currentThread().join(); // runs until killed
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getMqttPort() {
        return mqttPort;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
        if (broker != null) {
            broker.stopServer();
        }
        if (brokerDir != null) {
            brokerDir.delete(); // stays empty: persistence is off
        }
    }

    /** The full text of the last SMS sent to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return outbox.get(mobile);
    }

    String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void startBroker() throws IOException {
        brokerDir = Files.createTempDirectory("stubserver-mqtt").toFile();
        brokerDir.deleteOnExit();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        mqttPort = free.getLocalPort(); // Moquette reports a port 0 bind only later, on its own thread
        free.close();
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("data_path", brokerDir.getAbsolutePath());
        broker = new Server();
        broker.startServer(p);
    }

    void publish(String topic, JsonObject notice) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(notice.toString().getBytes(StandardCharsets.UTF_8))).build(),
                "stubserver");
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ico.png")) {
                send(ex, 200, "image/png", icon);
            } else if (path.equals(UPGRADE_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", upgradeFile);
            } else if (!path.equals("/")) {
                send(ex, 404, "application/json; charset=utf-8", bytes(error("找不到请求的地址").toString()));
            } else {
                Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
                JsonObject body = new JsonObject();
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    }
                }
                Object reply;
                synchronized (this) {
                    reply = route(q, body);
                }
                if (reply instanceof JsonElement) {
                    send(ex, 200, "application/json; charset=utf-8", bytes(reply.toString()));
                } else if (reply != null) {
                    send(ex, 200, "text/html; charset=utf-8", bytes((String) reply));
                } else {
                    send(ex, 404, "application/json; charset=utf-8", bytes(error("未知接口").toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", bytes(error("服务器错误").toString()));
        }
    }

    private Object route(Map<String, String> q, JsonObject body) {
        String m = q.containsKey("m") ? q.get("m") : "";
        String a = q.containsKey("a") ? q.get("a") : "";
        String r = m + "/" + a;
        if (r.equals("Register/")) return register(body);
        if (r.equals("Register/validatecode")) return validateCode(body);
        if (r.equals("User/login")) return login(body);
        if (r.equals("User/Profile")) return profile(q);
        if (r.equals("User/modProfile")) return modProfile(body);
        if (r.equals("User/getOwnCar")) return getOwnCar(q);
        if (r.equals("User/addOwnCar")) return addOwnCar(body);
        if (r.equals("User/delOwnCar")) return delOwnCar(body);
        if (r.equals("User/getPackage")) return getPackage(q);
        if (r.equals("/getparklist")) return parkList(q);
        if (r.equals("/getParkGetway")) return parkGetway(q);
        if (m.equals("Upgrade")) return upgrade();
        if (r.equals("Member/mybill")) return pages.bill(q);
        if (r.equals("Member/recharge")) return pages.recharge(q);
        if (r.equals("Member/refund")) return pages.refund(q);
        if (r.equals("Member/forgot")) return pages.forgot(q);
        if (r.equals("Register/agreement")) return pages.agreement(q);
        if (r.equals("Park/parkinfo")) return pages.parkInfo(q);
        if (r.equals("Park/buy")) return pages.buy(q);
        if (m.equals("Aboutus")) return pages.about();
        return null;
    }

    // ---------------------------------------------------------------- tokens

    /**
     * Checks a token "mobile-u-cipher": the cipher must decrypt, with the named user's password (or the
     * fixed key when fixedKey is set, the mobile is empty or names no user), to "127.0.0.1:PORT/?" + api.
     * Returns the mobile ("" when anonymous), or null when the token is not valid.
     */
    String checkToken(String token, String api, boolean fixedKey) {
        if (token == null) return null;
        int i = token.indexOf("-u-");
        if (i < 0) return null;
        String mobile = token.substring(0, i);
        Data.User u = data.user(mobile);
        String key = fixedKey || u == null ? FIXED_KEY : u.password;
        String text = Data.decrypt(token.substring(i + 3), key);
        return text != null && text.startsWith("127.0.0.1:" + getPort() + "/?" + api) ? mobile : null;
    }

    /** The user a token names and proves, or an error reply. */
    private Object authUser(String token, String api) {
        if (token == null || token.indexOf("-u-") < 0) return error("缺少身份令牌");
        Data.User u = data.user(token.substring(0, token.indexOf("-u-")));
        if (u == null) return error("用户不存在");
        if (checkToken(token, api, false) == null) return error("密码错误，身份验证失败");
        return u;
    }

    // ---------------------------------------------------------------- API

    private JsonObject validateCode(JsonObject body) {
        String mobile = str(body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return error("手机号码格式不正确");
        String who = checkToken(str(body, "token"), "m=Register&a=validatecode", true);
        if (who == null || !who.equals(mobile)) return error("身份验证失败");
        sendCode(mobile, "注册");
        return ok();
    }

    /** Makes a new 6-digit code for the mobile, keeps it and "sends" it as an SMS from 106900. */
    void sendCode(String mobile, String purpose) {
        // No SMS leaves this stub. The code is kept in codes, and its text goes to the in-memory
        // outbox (read back with lastSms) and to standard output. A real backend delivers it as a
        // text message from the 106900 sender.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        // The app takes the first run of digits in the body as the code.
        String text = "【奇趴停车】您的" + purpose + "验证码是" + code + "，十分钟内有效，请勿泄露给他人。";
        outbox.put(mobile, text);
        System.out.println("SMS from " + SMS_SENDER + " to " + mobile + ": " + text);
    }

    boolean takeCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    private JsonObject register(JsonObject body) {
        String mobile = str(body, "mobile");
        String plate = str(body, "numberplate");
        String cipher = str(body, "pwd");
        if (mobile == null || plate == null || cipher == null) return error("注册信息不完整");
        if (!Data.md5(mobile + plate + "12345").equals(str(body, "checksum"))) return error("校验码错误");
        String pwd = Data.decrypt(cipher, FIXED_KEY);
        if (pwd == null || pwd.isEmpty()) return error("密码格式错误");
        if (data.user(mobile) != null) return error("该手机号已注册");
        if (!takeCode(mobile, str(body, "validatecode"))) return error("短信验证码错误");
        Data.User u = new Data.User();
        u.mobile = mobile;
        u.password = pwd;
        data.users.put(mobile, u);
        data.addCar(u, plate, null);
        return ok();
    }

    private JsonObject login(JsonObject body) {
        Object auth = authUser(str(body, "token"), "m=User&a=login");
        if (auth instanceof JsonObject) return (JsonObject) auth;
        Data.User u = (Data.User) auth;
        JsonObject o = ok();
        o.addProperty("mobile", u.mobile);
        o.addProperty("name", u.name);
        o.addProperty("mqtthost", "tcp://127.0.0.1");
        o.addProperty("mqttport", mqttPort);
        o.add("mqttusername", JsonNull.INSTANCE); // the broker takes anonymous clients
        o.add("mqttpwd", JsonNull.INSTANCE);
        return o;
    }

    private JsonObject profile(Map<String, String> q) {
        Data.User u = data.user(q.get("mobile"));
        if (u == null) return error("用户不存在");
        JsonObject o = ok();
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("address", u.address);
        o.addProperty("amount", Data.money(u.amount));
        return o;
    }

    private JsonObject modProfile(JsonObject body) {
        Object auth = authUser(str(body, "token"), "m=User&a=modProfile");
        if (auth instanceof JsonObject) return (JsonObject) auth;
        Data.User u = (Data.User) auth;
        if (!u.mobile.equals(str(body, "USERID"))) return error("无权修改该用户");
        u.name = orEmpty(str(body, "NAME"));
        u.email = orEmpty(str(body, "EMAIL"));
        u.address = orEmpty(str(body, "ADDRESS"));
        return ok();
    }

    private JsonElement getOwnCar(Map<String, String> q) {
        Data.User u = data.user(q.get("userid"));
        if (u == null) return error("用户不存在");
        JsonArray arr = new JsonArray();
        for (Data.Car c : u.cars) {
            arr.add(carJson(c));
        }
        return arr;
    }

    private JsonObject addOwnCar(JsonObject body) {
        Object auth = authUser(str(body, "token"), "m=User&a=addOwnCar");
        if (auth instanceof JsonObject) return (JsonObject) auth;
        Data.User u = (Data.User) auth;
        String carnum = str(body, "CARNUM");
        if (!u.mobile.equals(str(body, "MEMBERID"))) return error("无权修改该用户");
        if (carnum == null || carnum.isEmpty()) return error("车牌号不能为空");
        for (Data.Car c : u.cars) {
            if (c.CARNUM.equals(carnum)) return error("该车牌已添加");
        }
        JsonObject o = ok();
        o.add("car", carJson(data.addCar(u, carnum, str(body, "ENGINENO"))));
        return o;
    }

    private JsonObject delOwnCar(JsonObject body) {
        Object auth = authUser(str(body, "token"), "m=User&a=delOwnCar");
        if (auth instanceof JsonObject) return (JsonObject) auth;
        Data.User u = (Data.User) auth;
        String id = str(body, "ID");
        for (Data.Car c : u.cars) {
            if (c.ID.equals(id)) {
                u.cars.remove(c);
                return ok();
            }
        }
        return error("车辆不存在");
    }

    private JsonArray getPackage(Map<String, String> q) {
        JsonArray arr = new JsonArray();
        Data.User u = data.user(q.get("mobile"));
        if (u == null) return arr;
        Map<String, JsonArray> byCar = new LinkedHashMap<String, JsonArray>();
        for (Data.Bought b : u.bought) {
            if (!byCar.containsKey(b.carnum)) byCar.put(b.carnum, new JsonArray());
            JsonObject p = new JsonObject();
            p.addProperty("parkid", b.park.id);
            p.addProperty("parkname", b.park.name);
            p.addProperty("packagename", b.offer.name);
            p.addProperty("price", Data.money(b.offer.price));
            p.addProperty("ordertime", b.ordertime);
            p.addProperty("orderendtime", b.orderendtime);
            byCar.get(b.carnum).add(p);
        }
        for (Map.Entry<String, JsonArray> e : byCar.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("carnum", e.getKey());
            o.add("package", e.getValue());
            arr.add(o);
        }
        return arr;
    }

    private JsonArray parkList(Map<String, String> q) {
        List<Data.Park> list = new ArrayList<Data.Park>();
        String search = q.get("search");
        if (search != null) {
            for (Data.Park p : data.parks.values()) {
                if (!search.isEmpty() && (p.name.contains(search) || p.id.equals(search))) list.add(p);
            }
        } else {
            double lat = num(q, "u_lat");
            double lon = num(q, "u_lon");
            double radius = num(q, "radius");
            final Map<Data.Park, Double> dist = new HashMap<Data.Park, Double>();
            for (Data.Park p : data.parks.values()) {
                double d = Data.distance(lat, lon, p.lat, p.lon);
                if (radius > 0 && d > radius) continue;
                if (flag(q, "epay") && !p.epay) continue;
                if (flag(q, "charging") && !p.charging) continue;
                if (flag(q, "carnum") && p.free < AMPLE_FREE) continue;
                dist.put(p, d);
                list.add(p);
            }
            final boolean byPrice = flag(q, "price");
            final boolean byDistance = flag(q, "distances");
            if (byPrice || byDistance) {
                Collections.sort(list, new Comparator<Data.Park>() {
                    @Override
                    public int compare(Data.Park a, Data.Park b) {
                        if (byPrice) {
                            int c = Double.compare(a.price == null ? Double.MAX_VALUE : a.price,
                                    b.price == null ? Double.MAX_VALUE : b.price);
                            if (c != 0) return c;
                        }
                        return byDistance ? Double.compare(dist.get(a), dist.get(b)) : 0;
                    }
                });
            }
            int limit = (int) num(q, "limit");
            if (limit > 0 && list.size() > limit) list = list.subList(0, limit);
        }
        JsonArray arr = new JsonArray();
        for (Data.Park p : list) {
            JsonObject o = new JsonObject();
            o.addProperty("PARKID", p.id);
            o.addProperty("PARKNAME", p.name);
            o.addProperty("PARKLOCATION", p.address);
            o.addProperty("Y", String.valueOf(p.lat));
            o.addProperty("X", String.valueOf(p.lon));
            o.addProperty("icon", p.epay ? "1" : "0");
            if (p.price == null) {
                o.add("iconprice", JsonNull.INSTANCE);
            } else {
                o.addProperty("iconprice", Data.priceText(p.price));
            }
            o.addProperty("WHETHER_ONLINE", p.epay ? "1" : "0");
            arr.add(o);
        }
        return arr;
    }

    private JsonArray parkGetway(Map<String, String> q) {
        JsonArray arr = new JsonArray();
        Data.Park p = data.parks.get(q.get("parkid"));
        if (p == null) return arr;
        for (Data.Gate g : p.gates) {
            JsonObject o = new JsonObject();
            o.addProperty("NAME", g.name);
            o.addProperty("Y", String.valueOf(g.lat));
            o.addProperty("X", String.valueOf(g.lon));
            arr.add(o);
        }
        return arr;
    }

    private JsonObject upgrade() {
        JsonObject o = ok();
        o.addProperty("newversion", NEW_VERSION);
        o.addProperty("url", "http://127.0.0.1:" + getPort() + UPGRADE_PATH);
        o.addProperty("md5", Data.md5(upgradeFile));
        o.addProperty("des", "奇趴停车 " + NEW_VERSION + " 版：停车场套餐购买与推送通知，修复已知问题。");
        return o;
    }

    /** Records a bought package: the bought list, a bill line, and a push notice to the buyer. */
    void recordPurchase(Data.User u, Data.Park park, Data.Offer offer, String carnum) {
        LocalDateTime now = LocalDateTime.now();
        Data.Bought b = new Data.Bought();
        b.carnum = carnum;
        b.park = park;
        b.offer = offer;
        b.ordertime = now.format(TIME);
        b.orderendtime = now.plusDays(offer.days).format(TIME);
        u.bought.add(b);
        u.bills.add(new String[] { b.ordertime, "购买" + park.name + offer.name + "（" + carnum + "）",
                "-" + Data.money(offer.price) });
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "套餐购买成功");
        notice.addProperty("desc", park.name + offer.name + "，车牌" + carnum + "，有效期至" + b.orderendtime);
        notice.addProperty("ico", base() + "ico.png");
        notice.addProperty("action", base() + "?m=Member&a=mybill"); // the app appends "&token=" and a token
        publish(u.mobile, notice);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "");
        return o;
    }

    static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 1);
        o.addProperty("errmsg", msg);
        return o;
    }

    private static JsonObject carJson(Data.Car c) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", c.ID);
        o.addProperty("ENGINENO", c.ENGINENO);
        o.addProperty("MEMBERID", c.MEMBERID);
        o.addProperty("CARNUM", c.CARNUM);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static double num(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean flag(Map<String, String> q, String key) {
        return "1".equals(q.get(key));
    }

    /**
     * Splits a raw query. A later empty value does not hide an earlier one ("m=Upgrade&v=&t=&v=1.0").
     * Base64 '+' in tokens survives the decoding.
     */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key;
            String value;
            if (eq < 0) {
                key = part;
                value = "";
            } else {
                key = part.substring(0, eq);
                value = part.substring(eq + 1);
            }
            value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            if (key.equals("token")) value = value.replace(' ', '+');
            if (!value.isEmpty() || !q.containsKey(key)) q.put(key, value);
        }
        return q;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The upgrade package: a small byte array made here (its MD5 goes out with the upgrade answer). */
    private static byte[] makeUpgradeFile() {
        // The upgrade is not an installable Android package. It is a text header followed by
        // filler bytes, even though it is served as application/vnd.android.package-archive. Only
        // its MD5 matches the one sent in the upgrade answer.
        byte[] head = bytes("parking upgrade package " + NEW_VERSION + "\n");
        byte[] file = new byte[head.length + 1024];
        System.arraycopy(head, 0, file, 0, head.length);
        for (int i = head.length; i < file.length; i++) {
            file[i] = (byte) (i * 31 + 7);
        }
        return file;
    }

    /** The push notice icon: a 48x48 PNG with a white "P" on blue. */
    private static byte[] makeIcon() {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRoundRect(0, 0, 48, 48, 12, 12);
        g.setColor(Color.WHITE);
        g.fillRect(14, 10, 6, 28);
        g.fillRect(14, 10, 16, 5);
        g.fillRect(14, 22, 16, 5);
        g.fillRect(28, 10, 6, 17);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
