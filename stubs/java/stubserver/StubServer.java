package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the app's server (not served): a small HTTP server of its own, state in memory.
 * WeChat login makes or finds the user of a code and gives it a token; configs (global and the
 * user's spread codes and CRMEB account); teacher applications; spread binding; member orders with
 * WeChat prepay parameters. Orders stay unpaid unless a test calls markPaid. Also serves the app's
 * plain pages (privacy.html, manual.html, ...). Start: {@code java stubserver.StubServer} (on the
 * port of the system property "ls.server", else 18080).
 */
public class StubServer {

    static final int SUC = 0, SUC_QUERY_PAY = 10, BAD_REQUEST = 400, NO_LOGIN = 401, NOT_FOUND = 404, CONFLICT = 409;

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final Map<String, String> PAGES = Map.of("privacy", "隐私政策", "manual", "使用手册",
            "teacher_apply", "成为教练", "crmeb/spread", "我的推广", "download", "灯光模拟考试");

    private static StubServer running;

    public final String baseUrl;
    public String memberPrice = "25";
    public int latestVersionCode = 1;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int lastId;
    private int faultStatus = -1;
    private String faultBody;

    static class User {
        int id;
        String userName, appToken, mySpreadUid, spreadCode, coachCode, crmebAccount, crmebPassword;
        boolean canSpread, removeOperatorAd;
    }

    static class Order {
        String outTradeId;
        User user;
        boolean paid;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = ensureStarted();
        System.out.println(server == null ? "port in use" : "stub server at " + server.baseUrl);
    }

    /**
     * Starts the server once on the port of the system property "ls.server" (the app's server
     * setting) and returns it; null when another copy already serves that port.
     */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            int port = URI.create(System.getProperty("ls.server", "http://127.0.0.1:18080/")).getPort();
            try {
                running = new StubServer(port);
            } catch (BindException e) {
                return null;
            }
        }
        return running;
    }

    /** The billing side: only a test's own call marks an order paid. */
    public synchronized void markPaid(String outTradeId) {
        Order order = orders.get(outTradeId);
        order.paid = true;
        order.user.removeOperatorAd = true;
    }

    /**
     * For tests of the app's error paths: the next API call is answered with this HTTP status and
     * body instead (status 0: the connection is dropped unanswered).
     */
    public synchronized void faultNext(int status, String body) {
        faultStatus = status;
        faultBody = body;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (faultStatus >= 0 && path.startsWith("/api/")) {
            int status = faultStatus;
            faultStatus = -1;
            if (status == 0) {
                ex.close();
            } else {
                send(ex, status, "application/json", faultBody);
            }
            return;
        }
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("/api/")) {
            send(ex, 200, "application/json", gson.toJson(api(path.substring(5), p)));
        } else if (path.equals("/") || path.endsWith(".html")) {
            String name = path.equals("/") ? "download" : path.substring(1, path.length() - 5);
            String title = PAGES.getOrDefault(name, name);
            send(ex, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + (p.isEmpty() ? "" : p.toString()) + "</p></body></html>");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private Map<String, Object> api(String call, Map<String, String> p) {
        if (call.equals("login/wechat")) {
            return login(p.get("code"));
        }
        if (call.equals("configs") && empty(p.get("token"))) {
            return ret(SUC, "ok", "infoConfigs", configs(null));
        }
        User user = usersByToken.get(p.get("token"));
        if (user == null) {
            return ret(NO_LOGIN, "请先登录", null, null);
        }
        switch (call) {
            case "user":
                return ret(SUC, "ok", "lsUser", view(user));
            case "configs":
                return ret(SUC, "ok", "infoConfigs", configs(user));
            case "teacher/apply":
                if (user.canSpread) {
                    return ret(CONFLICT, "你已经是教练了", null, null);
                }
                user.canSpread = true;
                user.crmebAccount = "crmeb" + user.id;
                user.crmebPassword = UUID.randomUUID().toString().substring(0, 8);
                return ret(SUC, "申请成功", null, null);
            case "spread/bind":
                return bind(user, p.get("code"));
            case "pay/create":
                return createOrder(user, p.get("amount"));
            case "pay/query":
                Order order = orders.get(p.get("outTradeId"));
                if (order == null || order.user != user) {
                    return ret(NOT_FOUND, "订单不存在", null, null);
                }
                return order.paid ? ret(SUC_QUERY_PAY, "支付成功", null, null) : ret(SUC, "订单未支付", null, null);
            case "member/order":
                for (Order o : orders.values()) {
                    if (o.user == user && o.paid) {
                        return ret(SUC_QUERY_PAY, "会员已开通", "lsMemberOrder", o.outTradeId);
                    }
                }
                return ret(SUC, "尚未开通会员", null, null);
            default:
                return ret(NOT_FOUND, "no such call: " + call, null, null);
        }
    }

    private Map<String, Object> login(String code) {
        if (empty(code)) {
            return ret(BAD_REQUEST, "code is empty", null, null);
        }
        User user = usersByCode.get(code);
        if (user == null) {
            user = new User();
            user.id = ++lastId;
            user.userName = "微信用户" + user.id;
            user.appToken = UUID.randomUUID().toString();
            user.mySpreadUid = "u" + user.id;
            user.spreadCode = String.valueOf(100000 + user.id);
            usersByCode.put(code, user);
            usersByToken.put(user.appToken, user);
        }
        return ret(SUC, "ok", "lsUser", view(user));
    }

    private Map<String, Object> bind(User user, String code) {
        if (empty(code)) {
            return ret(BAD_REQUEST, "推广码为空", null, null);
        }
        if (code.equals(user.spreadCode)) {
            return ret(BAD_REQUEST, "不能绑定自己的推广码", null, null);
        }
        if (user.coachCode != null) {
            return ret(CONFLICT, "已绑定教练: " + user.coachCode, null, null);
        }
        for (User coach : usersByToken.values()) {
            if (code.equals(coach.spreadCode) && coach.canSpread) {
                user.coachCode = code;
                return ret(SUC, "绑定成功", null, null);
            }
        }
        return ret(NOT_FOUND, "该推广码不是教练", null, null);
    }

    private Map<String, Object> createOrder(User user, String amount) {
        if (!memberPrice.equals(amount)) {
            return ret(BAD_REQUEST, "金额不符: " + amount, null, null);
        }
        Order order = new Order();
        order.outTradeId = "LS" + System.currentTimeMillis() + (orders.size() + 1);
        order.user = user;
        orders.put(order.outTradeId, order);
        // The TreeMap keeps keys in ascending order, which sign relies on to build its text in the
        // sorted order that WeChat Pay's MD5 signing expects.
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", WX_APP_ID);
        pay.put("partnerid", "1900000109");
        // The prepay id is made up here from a random UUID rather than obtained from WeChat Pay,
        // so nothing on WeChat's side knows this order.
        pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().substring(0, 16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", sign(pay));
        Map<String, Object> ret = ret(SUC, "ok", "prepayResponse", pay);
        ret.put("outTradeId", order.outTradeId);
        return ret;
    }

    private Map<String, String> configs(User user) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("KEY_MEMBER_PRICE", memberPrice);
        c.put("KEY_LATEST_VERSION_CODE", String.valueOf(latestVersionCode));
        c.put("KEY_APPLY_SPREAD_DESC", "成为教练，分享本软件给学员，获得推广收益。");
        c.put("KEY_MY_SPREAD_USER_URL", baseUrl + "crmeb/spread.html");
        if (user != null) {
            c.put("USER_MY_SIMPLE_SPREAD_CODE", user.spreadCode);
            if (user.coachCode != null) {
                c.put("USER_SPREAD_ACCOUNT_CODE", user.coachCode);
            }
            if (user.canSpread) {
                c.put("USER_KEY_CRMEB_ACCOUNT", user.crmebAccount);
                c.put("USER_KEY_CRMEB_PASSWORD", user.crmebPassword);
            }
        }
        return c;
    }

    private static Map<String, Object> view(User user) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("userName", user.userName);
        v.put("appToken", user.appToken);
        v.put("mySpreadUid", user.mySpreadUid);
        v.put("canSpread", user.canSpread);
        v.put("removeOperatorAd", user.removeOperatorAd);
        return v;
    }

    private static Map<String, Object> ret(int code, String message, String field, Object value) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("code", code);
        ret.put("message", message);
        if (field != null) {
            ret.put(field, value);
        }
        return ret;
    }

    /**
     * Follows WeChat Pay's MD5 scheme, with sorted key=value pairs joined by '&' and the merchant
     * key appended, giving upper-case hex; the key here is a fixed string, unlike a real
     * merchant's secret API key.
     */
    private static String sign(Map<String, String> params) {
        try {
            StringBuilder text = new StringBuilder();
            params.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
            text.append("key=stub-merchant-key");
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
