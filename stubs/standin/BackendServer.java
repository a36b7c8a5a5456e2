// Stand-in for the SDK's back-end server (not available to this project): a small in-memory HTTP
// server on the loopback interface, plain JDK, answering the signed form posts of the SDK's client
// with {"ret":1,"msg":..,"data":{..}} (ret 0 and the reason when refused). Every answer is computed
// from the request and the state kept here: accounts, tokens, SMS codes (printed to its log), the
// init config, the update check, reported notice events and pay orders. Billing is a stand-in:
// no order is ever paid. main() serves on the manifest's port; tests start it in-process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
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
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** The port of the manifest's ZK_SERVER_URL. */
    public static final int PORT = 18866;
    /** The manifest's ZK_APP_KEY, which every request is signed with. */
    private static final String APP_KEY = "local-app-key";
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";
    private static final List<String> PAY_TYPES = Arrays.asList("alipay", "wechat");
    /** The rows of the user centre and the welfare screen. */
    private static final Map<String, Object> UI = map("show_platform_score", 1,
            "index", Arrays.asList(row("修改密码", ""), row("手机绑定", ""), row("实名认证", ""), row("找回密码", "")),
            "gift", Arrays.asList(row("新手礼包", BASE + "h5/gift/newbie"), row("每日福利", BASE + "h5/gift/daily")));

    private Object userCenterUi = UI;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Object> initConfig = map("disable_func", "0", "wx_login", true,
            "feedback", map("tel", Arrays.asList("400-000-0000"), "qq", Arrays.asList("10000"),
                    "time_range", "9:00-21:00", "h5kf_url", BASE + "h5/kf"),
            "h5_pages", map("积分说明", BASE + "h5/score", "常见问题", BASE + "h5/faq", "VIP 服务", BASE + "h5/vip",
                    "在线客服", BASE + "h5/kf"));
    private Map<String, Object> update = map("type", 0, "tips", "", "url", "");
    private final List<String> events = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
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

    public static void main(String[] args) {
        new BackendServer().start();
        System.out.println("[standin] listening on " + BASE);
    }

    /** Listens on PORT; IllegalStateException when the port is taken. */
    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + PORT, e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests ----

    /** The last SMS code sent to phone and not yet used, null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void addAccount(String account, String password) {
        newAccount(account).password = password;
    }

    public synchronized void ban(String account) {
        accounts.get(account).banned = true;
    }

    /** Sets one key of the init config ("disable_func", "feedback", "h5_pages", ...). */
    public synchronized void setInitConfig(String key, Object value) {
        initConfig.put(key, value);
    }

    /** The "ui" block of the user-centre answer (its rows); null sends none. */
    public synchronized void setUserCenterUi(Object ui) {
        userCenterUi = ui;
    }

    /** What the update check answers: type 0 none, 1 forced, 2 optional. */
    public synchronized void setUpdate(int type, String tips, String url) {
        update = map("type", type, "tips", tips, "url", url);
    }

    /** Reported notice events as "noticeId:event". */
    public synchronized List<String> reportedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String passwordOf(String account) {
        return accounts.containsKey(account) ? accounts.get(account).password : null;
    }

    public synchronized String phoneOf(String account) {
        return accounts.get(account).phone;
    }

    /** "realname:idcard", null when not certified. */
    public synchronized String identityOf(String account) {
        Account a = accounts.get(account);
        return a.idcard == null ? null : a.realname + ":" + a.idcard;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> p = parseForm(body.hasNext() ? body.next() : "");
        String json;
        synchronized (this) {
            try {
                checkSign(p);
                json = json(map("ret", 1, "msg", "success", "data", answer(path, p)));
            } catch (Refused e) {
                json = json(map("ret", 0, "msg", e.getMessage()));
            }
        }
        System.out.println("[standin] " + path + " " + p + " -> " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
            case "sdk/init": return initConfig;
            case "sdk/update": return update;
            case "notice/report":
                events.add(p.get("notice_id") + ":" + p.get("event"));
                return map();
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
        newAccount(account).password = password;
        return map();
    }

    /** A free account name and a generated password for quick registration. */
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
        String type = p.get("login_type");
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
        } else { // "phone_token": the phone and the login token of an earlier login
            a = accounts.get(loginTokens.get(p.get("login_token")));
            if (a == null || a.phone == null || !a.phone.equals(p.get("phone"))) {
                throw new Refused("登录已失效，请重新登录");
            }
        }
        return loggedIn(a);
    }

    /**
     * TapTap: the openid stands for the TapTap user of the token in auth_info. WeChat: the code
     * stands for the WeChat user, whose account gets a nickname and a password to log in again.
     */
    private Object authLogin(Map<String, String> p) throws Refused {
        if ("wechat".equals(p.get("auth_type"))) {
            String openid = md5("wechat:" + required(p, "code", "微信授权无效")).substring(0, 16);
            Account a = accounts.get("wechat_" + openid);
            if (a == null) {
                a = newAccount("wechat_" + openid);
                a.password = token(8);
            }
            Map<String, Object> data = loggedIn(a);
            data.put("password", a.password);
            data.put("nick_name", "微信用户" + openid.substring(0, 4));
            return data;
        }
        String info = String.valueOf(p.get("auth_info"));
        String token = jsonText(info, "token");
        if (!"taptapGame".equals(p.get("auth_type")) || token.isEmpty() || jsonText(info, "key").isEmpty()) {
            throw new Refused("TapTap授权无效");
        }
        String openid = md5("taptap:" + token).substring(0, 16);
        Account a = accounts.get("taptap_" + openid);
        Map<String, Object> data = loggedIn(a != null ? a : newAccount("taptap_" + openid));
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
        return map();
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
        return map();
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
        return map();
    }

    private Object findPassword(Map<String, String> p) throws Refused {
        String phone = p.get("phone");
        useCode(phone, p.get("code"));
        Account a = accountByPhone(phone);
        if (a == null) {
            throw new Refused("该手机号未绑定账号");
        }
        a.password = required(p, "new_password", "新密码不能为空");
        return map();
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
        return map();
    }

    private Object bindIdentity(Map<String, String> p) throws Refused {
        Account a = user(p);
        a.realname = required(p, "realname", "姓名不能为空");
        a.idcard = required(p, "idcard", "身份证不能为空");
        return map();
    }

    private Object userCenter(Map<String, String> p) throws Refused {
        Account a = user(p);
        return map("user_name", a.name, "is_bind_phone", a.phone != null, "phone", a.phone,
                "is_bind_identity", a.idcard != null, "identity", map("realname", a.realname, "idcard", a.idcard),
                "ui", userCenterUi);
    }

    // ---- pay (billing stand-in: nothing ever becomes paid) ----

    private Object payOrder(Map<String, String> p) throws Refused {
        user(p);
        String amount = String.valueOf(p.get("amount"));
        if (!amount.matches("[1-9]\\d{0,8}")) {
            throw new Refused("订单金额不正确");
        }
        String orderNo = "P" + (orders.size() + 1);
        orders.add(orderNo);
        return map("order_no", orderNo, "product_name", p.get("product_name"), "amount", Integer.parseInt(amount),
                "pay_types", Arrays.asList(map("type", PAY_TYPES.get(0), "name", "支付宝"),
                        map("type", PAY_TYPES.get(1), "name", "微信支付")));
    }

    private Object pay(Map<String, String> p) throws Refused {
        if (!orders.contains(p.get("order_no"))) {
            throw new Refused("订单不存在");
        }
        if (!PAY_TYPES.contains(p.get("pay_type"))) {
            throw new Refused("不支持的支付方式");
        }
        return map("order_no", p.get("order_no"), "pay_type", p.get("pay_type"), "status", "unpaid");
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

    /** The user of access_token, who must be the user union_user_id names. */
    private Account user(Map<String, String> p) throws Refused {
        Account a = accounts.get(accessTokens.get(p.get("access_token")));
        if (a == null || !a.uid.equals(p.get("union_user_id"))) {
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

    /** The sign of ServiceInfo: MD5 of the sorted k=v pairs joined by '&', then the app key. */
    private static void checkSign(Map<String, String> p) throws Refused {
        StringJoiner text = new StringJoiner("&");
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.add(e.getKey() + "=" + e.getValue());
            }
        }
        if (!md5(text + APP_KEY).equals(p.get("sign"))) {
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

    private static Map<String, Object> row(String title, String url) {
        return map("title", title, "url", url, "icon", "");
    }

    /** The text of a string field of a JSON object's text, "" when absent. */
    private static String jsonText(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** Maps, lists, strings, numbers, booleans and null as JSON text. */
    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner s = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.add(json(e.getKey()) + ":" + json(e.getValue()));
            }
            return s.toString();
        }
        if (value instanceof List) {
            StringJoiner s = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                s.add(json(item));
            }
            return s.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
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

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
