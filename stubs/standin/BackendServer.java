// Stand-in for the SDK's back-end server (not available to this project): a small in-memory server
// on the loopback interface that answers every request path the SDK's client code uses, each
// answer computed from the request and the state kept here. Billing is a stand-in: every order
// stays unpaid. Plain JDK (com.sun.net.httpserver) plus Gson; run it alone with main().
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer {
    /** The port of the manifest's ZK_SERVER_URL. */
    public static final int PORT = 18866;
    /** The manifest's ZK_APP_KEY, the key requests are signed with unless another one is given. */
    public static final String LOCAL_APP_KEY = "local-app-key";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final List<String> PAY_TYPES = Arrays.asList("alipay", "wechat");

    private final int port;
    private final String appKey;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Object> initConfig = new LinkedHashMap<>();
    private final Map<String, Object> update = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private int nextUid = 100001;

    private static class Account {
        String name;
        String password;
        String uid;
        String phone;
        String realname;
        String idcard;
        boolean banned;
    }

    /** Thrown by a handler to answer {"ret":0,"msg":message}. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    public BackendServer(int port) {
        this(port, LOCAL_APP_KEY);
    }

    public BackendServer(int port, String appKey) {
        this.port = port;
        this.appKey = appKey;
        this.base = "http://127.0.0.1:" + port + "/";
        initConfig.put("disable_func", "0");
        initConfig.put("wx_login", true);
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("tel", Arrays.asList("400-000-0000"));
        feedback.put("qq", Arrays.asList("10000"));
        feedback.put("time_range", "9:00-21:00");
        feedback.put("h5kf_url", base + "h5/kf");
        initConfig.put("feedback", feedback);
        Map<String, Object> pages = new LinkedHashMap<>();
        pages.put("积分说明", base + "h5/score");
        pages.put("常见问题", base + "h5/faq");
        pages.put("VIP 服务", base + "h5/vip");
        pages.put("在线客服", base + "h5/kf");
        initConfig.put("h5_pages", pages);
        setUpdate(0, "", "");
    }

    public static void main(String[] args) {
        new BackendServer(PORT).start();
        System.out.println("[standin] listening on http://127.0.0.1:" + PORT + "/");
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- for tests and the console ----

    /** The last SMS code sent to phone, null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void ban(String account) {
        accounts.get(account).banned = true;
    }

    public synchronized void addAccount(String account, String password) {
        newAccount(account).password = password;
    }

    /** Sets one key of the init config's data ("disable_func", "wx_login", "feedback", "h5_pages", ...). */
    public synchronized void setInitConfig(String key, Object value) {
        initConfig.put(key, value);
    }

    /** What the update check answers: type 0 none, 1 forced, 2 optional. */
    public synchronized void setUpdate(int type, String tips, String url) {
        update.put("type", type);
        update.put("tips", tips);
        update.put("url", url);
    }

    /** Reported notification events as "noticeId:event". */
    public synchronized List<String> reportedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String phoneOf(String account) {
        return accounts.containsKey(account) ? accounts.get(account).phone : null;
    }

    /** "realname:idcard", null when not certified. */
    public synchronized String identityOf(String account) {
        Account a = accounts.get(account);
        return a == null || a.idcard == null ? null : a.realname + ":" + a.idcard;
    }

    public synchronized String passwordOf(String account) {
        return accounts.containsKey(account) ? accounts.get(account).password : null;
    }

    public synchronized int unpaidOrders() {
        int n = 0;
        for (Map<String, Object> order : orders.values()) {
            if ("unpaid".equals(order.get("status"))) {
                n++;
            }
        }
        return n;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("h5/")) {
            send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
            return;
        }
        Map<String, String> p = parseForm(readBody(exchange.getRequestBody()));
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (this) {
                checkSign(p);
                data = answer(path, p);
            }
            answer.put("ret", 1);
            answer.put("msg", "success");
            answer.put("data", data);
        } catch (Refused e) {
            answer.put("ret", 0);
            answer.put("msg", e.getMessage());
        }
        String json = GSON.toJson(answer);
        System.out.println("[standin] " + path + " " + p + " -> " + json);
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private Object answer(String path, Map<String, String> p) throws Refused {
        switch (path) {
            case "user/register": return register(p);
            case "user/register_info": return registerInfo();
            case "user/login": return login(p);
            case "user/auth_login": return authLogin(p);
            case "user/check_ban": return checkBan(p);
            case "user/send_code": return sendCode(p);
            case "user/bind_phone": return bindPhone(p);
            case "user/find_password": return findPassword(p);
            case "user/reset_password": return resetPassword(p);
            case "user/bind_identity": return bindIdentity(p);
            case "user/center": return userCenter(p);
            case "sdk/init": return new LinkedHashMap<>(initConfig);
            case "sdk/update": return new LinkedHashMap<>(update);
            case "notice/report":
                events.add(p.get("notice_id") + ":" + p.get("event"));
                return new LinkedHashMap<>();
            case "pay/order": return payOrder(p);
            case "pay/pay": return pay(p);
            default: throw new Refused("unknown path " + path);
        }
    }

    // ---- accounts ----

    private Object register(Map<String, String> p) throws Refused {
        String account = required(p, "account", "账号不能为空");
        String password = required(p, "password", "密码不能为空");
        if (accounts.containsKey(account)) {
            throw new Refused("该账号已存在");
        }
        Account a = newAccount(account);
        a.password = password;
        return map("account", account, "union_user_id", a.uid);
    }

    private Object registerInfo() {
        String account;
        do {
            account = "zk" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(account));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        return map("account", account, "password", password.toString());
    }

    private Object login(Map<String, String> p) throws Refused {
        String type = String.valueOf(p.get("login_type"));
        Account a;
        if ("account".equals(type)) {
            a = accounts.get(p.get("account"));
            if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                throw new Refused("账号或密码错误");
            }
        } else if ("phone_code".equals(type)) {
            String phone = p.get("phone");
            useCode(phone, p.get("code"));
            a = accountByPhone(phone);
            if (a == null) {
                a = newAccount(phone);
                a.phone = phone;
            }
        } else if ("phone_token".equals(type)) {
            a = accounts.get(loginTokens.get(p.get("login_token")));
            if (a == null || a.phone == null || !a.phone.equals(p.get("phone"))) {
                throw new Refused("登录已失效，请重新登录");
            }
        } else {
            throw new Refused("不支持的登录方式");
        }
        return loggedIn(a);
    }

    /** TapTap: the openid stands for the TapTap user of the token in auth_info. */
    private Object authLogin(Map<String, String> p) throws Refused {
        if (!"taptapGame".equals(p.get("auth_type")) || p.get("auth_info") == null) {
            throw new Refused("不支持的登录方式");
        }
        JsonObject info = JsonParser.parseString(p.get("auth_info")).getAsJsonObject();
        String token = info.has("token") ? info.get("token").getAsString() : "";
        if (token.isEmpty() || !info.has("key")) {
            throw new Refused("TapTap授权无效");
        }
        String openid = md5("taptap:" + token).substring(0, 16);
        String name = "taptap_" + openid;
        Account a = accounts.containsKey(name) ? accounts.get(name) : newAccount(name);
        Map<String, Object> data = loggedIn(a);
        data.put("openid", openid);
        data.put("authorize_code", token(8));
        return data;
    }

    private Object checkBan(Map<String, String> p) throws Refused {
        Account a = accounts.get(loginTokens.get(p.get("login_token")));
        if (a == null) {
            throw new Refused("登录已失效，请重新登录");
        }
        if (a.banned) {
            throw new Refused("该账号已被封禁");
        }
        return map("banned", false);
    }

    private Object sendCode(Map<String, String> p) throws Refused {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refused("手机号格式不正确");
        }
        String event = p.get("event");
        if ("forgot_password".equals(event) && accountByPhone(phone) == null) {
            throw new Refused("该手机号未绑定账号");
        }
        if ("phone_bind".equals(event) && accountByPhone(phone) != null) {
            throw new Refused("该手机号已绑定其他账号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        System.out.println("[standin] SMS to " + phone + " (" + event + "): " + code);
        return map("phone", phone);
    }

    private Object bindPhone(Map<String, String> p) throws Refused {
        Account a = user(p);
        String phone = p.get("phone");
        useCode(phone, p.get("code"));
        Account owner = accountByPhone(phone);
        if (owner != null && owner != a) {
            throw new Refused("该手机号已绑定其他账号");
        }
        a.phone = phone;
        return map("phone", phone);
    }

    private Object findPassword(Map<String, String> p) throws Refused {
        String phone = p.get("phone");
        useCode(phone, p.get("code"));
        Account a = accountByPhone(phone);
        if (a == null) {
            throw new Refused("该手机号未绑定账号");
        }
        a.password = required(p, "new_password", "新密码不能为空");
        return map("account", a.name);
    }

    private Object resetPassword(Map<String, String> p) throws Refused {
        Account a = user(p);
        if (!a.name.equals(p.get("account"))) {
            throw new Refused("账号与登录账号不一致");
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            throw new Refused("原密码错误");
        }
        a.password = required(p, "new_password", "新密码不能为空");
        return map("account", a.name);
    }

    private Object bindIdentity(Map<String, String> p) throws Refused {
        Account a = user(p);
        a.realname = required(p, "realname", "姓名不能为空");
        a.idcard = required(p, "idcard", "身份证不能为空");
        return map("realname", a.realname);
    }

    private Object userCenter(Map<String, String> p) throws Refused {
        Account a = user(p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_name", a.name);
        data.put("is_bind_phone", a.phone != null);
        data.put("phone", a.phone == null ? "" : a.phone);
        data.put("is_bind_identity", a.idcard != null);
        if (a.idcard != null) {
            data.put("identity", map("realname", a.realname, "idcard", a.idcard));
        }
        data.put("is_vip", false);
        data.put("platform_score", 0);
        List<Object> index = new ArrayList<>();
        for (String title : Arrays.asList("修改密码", "手机绑定", "实名认证", "找回密码")) {
            index.add(map("title", title, "url", "", "icon", ""));
        }
        List<Object> gift = new ArrayList<>();
        gift.add(map("title", "新手礼包", "url", base + "h5/gift/newbie", "icon", ""));
        gift.add(map("title", "每日福利", "url", base + "h5/gift/daily", "icon", ""));
        data.put("ui", map("show_platform_score", 1, "index", index, "gift", gift));
        return data;
    }

    // ---- pay (billing stand-in: nothing ever becomes paid) ----

    /** An order is kept under the user of access_token; one without a token is kept under none. */
    private Object payOrder(Map<String, String> p) throws Refused {
        Account a = p.containsKey("access_token") ? user(p) : null;
        int amount;
        try {
            amount = Integer.parseInt(String.valueOf(p.get("amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refused("订单金额不正确");
        }
        String orderNo = "P" + (orders.size() + 1) + token(4);
        Map<String, Object> order = map("order_no", orderNo, "account", a == null ? null : a.name, "cp_order_id", p.get("cp_order_id"),
                "product_name", p.get("product_name"), "amount", amount, "status", "unpaid");
        orders.put(orderNo, order);
        List<Object> types = new ArrayList<>();
        types.add(map("type", PAY_TYPES.get(0), "name", "支付宝"));
        types.add(map("type", PAY_TYPES.get(1), "name", "微信支付"));
        return map("order_no", orderNo, "product_name", p.get("product_name"), "amount", amount, "pay_types", types);
    }

    private Object pay(Map<String, String> p) throws Refused {
        Map<String, Object> order = orders.get(p.get("order_no"));
        if (order == null) {
            throw new Refused("订单不存在");
        }
        if (!PAY_TYPES.contains(p.get("pay_type"))) {
            throw new Refused("不支持的支付方式");
        }
        return map("order_no", order.get("order_no"), "pay_type", p.get("pay_type"), "status", order.get("status"));
    }

    // ---- helpers ----

    private Account newAccount(String name) {
        Account a = new Account();
        a.name = name;
        a.uid = String.valueOf(nextUid++);
        accounts.put(name, a);
        return a;
    }

    private Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The user of access_token, which must be the user union_user_id when that is sent. */
    private Account user(Map<String, String> p) throws Refused {
        Account a = accounts.get(accessTokens.get(p.get("access_token")));
        if (a == null || (p.containsKey("union_user_id") && !a.uid.equals(p.get("union_user_id")))) {
            throw new Refused("登录已失效，请重新登录");
        }
        return a;
    }

    private void useCode(String phone, String code) throws Refused {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Refused("验证码错误");
        }
        smsCodes.remove(phone);
    }

    private Map<String, Object> loggedIn(Account a) {
        String loginToken = token(16);
        String accessToken = token(16);
        loginTokens.put(loginToken, a.name);
        accessTokens.put(accessToken, a.name);
        return map("union_user_id", a.uid, "union_user_account", a.name, "login_token", loginToken,
                "access_token", accessToken);
    }

    private void checkSign(Map<String, String> p) throws Refused {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!md5(text + appKey).equals(p.get("sign"))) {
            throw new Refused("签名错误");
        }
    }

    private static String required(Map<String, String> p, String key, String message) throws Refused {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(message);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
