// A stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
// own HTTP server. It serves /app/<path>?key=...&action=... as the app's callers use them, with
// state kept in memory and seeded from stubs/data.json. It sends no SMS (it prints the code and
// keeps it for lastSmsCode) and takes no payment (an account becomes paid only through setPaid).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    public static final int PORT = 8085;
    public static final String DATA_FILE = "stubs/data.json";
    // the app sends UserSession.keyPrefix + UserSession.keySuffix as "key"
    public static String key = "YOUR_KEY_PREFIX" + "YOUR_KEY_SUFFIX";
    static final int PAGE_SIZE = 10;

    final HttpServer http;
    final String base;
    final JSONObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Random random = new Random();

    static class User {
        String userName, pass, name, token, tosal, sal, smsCode, forgetCode;
        boolean enabled, paid, forgetChecked;
        final Set<String> faves = new LinkedHashSet<>();
    }

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    interface Endpoint {
        Object serve(String action, Map<String, String> p) throws Exception;
    }

    public static StubServer start() throws Exception {
        return start(PORT, DATA_FILE);
    }

    public static StubServer start(int port) throws Exception {
        return start(port, DATA_FILE);
    }

    public static StubServer start(int port, String dataFile) throws Exception {
        StubServer server = new StubServer(port, new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server.http.start();
        System.out.println("[stub] backend on " + server.base);
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 1 ? Integer.parseInt(args[1]) : PORT, args.length > 0 ? args[0] : DATA_FILE);
    }

    StubServer(int port, String json) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        data = new JSONObject(json.replace("{base}", base));
        JSONArray seed = data.getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject u = seed.getJSONObject(i);
            User user = new User();
            user.userName = u.getString("user_name");
            user.pass = u.getString("pass");
            user.name = u.getString("name");
            user.token = u.optString("token", "");
            user.tosal = u.optString("tosal", "");
            user.sal = u.optString("sal", today());
            user.enabled = u.optBoolean("enabled");
            user.paid = u.optBoolean("paid");
            users.put(user.userName, user);
        }
        endpoint("users", this::users);
        endpoint("namad", this::namad);
        http.createContext("/pay", this::pay);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code the stub would have sent to this mobile (register, resend or forgot password), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Marks the account paid until the given text; null makes it unpaid again. */
    public synchronized void setPaid(String userName, String subscriptionEnd) {
        User user = users.get(userName);
        user.paid = subscriptionEnd != null;
        user.tosal = subscriptionEnd == null ? user.tosal : subscriptionEnd;
    }

    /** The current token of a registered user, or null. */
    public synchronized String token(String userName) {
        User user = users.get(userName);
        return user == null ? null : user.token;
    }

    // every /app/<path> request: key check, form and query fields, then the endpoint's reply
    void endpoint(String path, Endpoint endpoint) {
        http.createContext("/app/" + path, exchange -> {
            int status = 200;
            Object reply;
            try {
                Map<String, String> p = fields(exchange.getRequestURI().getRawQuery());
                p.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (!key.equals(p.get("key")))
                    throw new Failure(403, "invalid key");
                synchronized (this) {
                    reply = endpoint.serve(p.getOrDefault("action", ""), p);
                }
            } catch (Failure f) {
                status = f.status;
                reply = "{\"error\":" + JSONObject.quote(f.getMessage()) + "}";
            } catch (Exception ex) {
                ex.printStackTrace();
                status = 500;
                reply = "{\"error\":" + JSONObject.quote(String.valueOf(ex)) + "}";
            }
            send(exchange, status, reply instanceof String && status == 200 ? "text/html" : "application/json", reply.toString());
        });
    }

    static Map<String, String> fields(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    // UTF-8 bytes with no charset in Content-Type: the callers re-decode ISO-8859-1 to UTF-8
    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- /app/users ----

    Object users(String action, Map<String, String> p) throws Exception {
        String userName = p.getOrDefault("user_name", "");
        User user = users.get(userName);
        switch (action) {
            case "settings":
                return settings();
            case "login":
                if (p.containsKey("pass")) {
                    if (user == null || !user.pass.equals(p.get("pass")))
                        return reply("login", "F", "msg", "شماره موبایل یا رمز ورود اشتباه است");
                    if (!user.enabled)
                        return reply("login", "E", "msg", "حساب کاربری شما هنوز فعال نشده است");
                    user.token = user.token.isEmpty() ? newToken() : user.token;
                    return loggedIn(user, "خوش آمدید");
                }
                if (user == null || !user.enabled || user.token.isEmpty() || !user.token.equals(p.get("token")))
                    return reply("login", "F", "msg", "لطفا دوباره وارد حساب کاربری خود شوید");
                return loggedIn(user, "اطلاعات حساب به روز شد");
            case "new":
                String name = p.getOrDefault("name", "").trim();
                String pass = p.getOrDefault("pass", "");
                if (!userName.matches("09\\d{9}"))
                    return reply("msg", "شماره موبایل معتبر نیست", "user_name", userName, "token", "", "login", "F");
                if (name.isEmpty() || pass.isEmpty())
                    return reply("msg", "لطفا تمام بخش را وارد نمایید", "user_name", userName, "token", "", "login", "F");
                if (user != null && user.enabled)
                    return reply("msg", "این شماره موبایل قبلا ثبت شده است", "user_name", userName, "token", "", "login", "F");
                if (user == null) {
                    user = new User();
                    user.userName = userName;
                    user.tosal = "";
                    user.sal = today();
                    users.put(userName, user);
                }
                user.name = name;
                user.pass = pass;
                user.token = newToken();
                user.smsCode = sendSms(userName);
                return reply("msg", "کد تایید به شماره " + userName + " ارسال شد", "user_name", userName, "token", user.token, "login", "E");
            case "resend_encode":
                if (user == null)
                    return reply("state", "F", "msg", "کاربری با این شماره موبایل یافت نشد");
                if (user.enabled)
                    return reply("state", "F", "msg", "حساب کاربری شما قبلا فعال شده است");
                user.smsCode = sendSms(userName);
                return reply("state", "T", "msg", "کد تایید دوباره به شماره " + userName + " ارسال شد");
            case "enable":
                if (user == null || user.smsCode == null || !user.smsCode.equals(p.get("encode")))
                    return reply("login", "F", "msg", "کد تایید اشتباه است");
                user.enabled = true;
                user.smsCode = null;
                return loggedIn(user, "حساب کاربری شما فعال شد");
            case "change_pass":
                return changePass(user, p);
            case "buy_acc":
                signedIn(p);
                return buyAccount();
        }
        throw new Failure(404, "unknown action " + action);
    }

    JSONObject settings() throws Exception {
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
        JSONArray inbox = data.getJSONArray("inbox");
        // the newest inbox message, whose id the badge compares with the stored "msgid"
        settings.put("MsgPublicId", inbox.length() == 0 ? "" : inbox.getJSONObject(inbox.length() - 1).getString("id"));
        return settings;
    }

    JSONArray loggedIn(User user, String msg) throws Exception {
        return reply("login", "T", "msg", msg, "tosal", user.tosal, "stete_account", user.paid ? "T" : "F",
                "name", user.name, "sal", user.sal, "token", user.token, "state_user", "T",
                "user_name", user.userName, "uptime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
    }

    // forgot password: 1 sends a code to the mobile, 2 checks it, 3 sets the new password; plain text "T" or a message
    String changePass(User user, Map<String, String> p) {
        if (user == null || !user.enabled)
            return "کاربری با این شماره موبایل یافت نشد";
        String code = p.getOrDefault("code_forget", "");
        switch (p.getOrDefault("step", "")) {
            case "1":
                user.forgetCode = sendSms(user.userName);
                user.forgetChecked = false;
                return "T";
            case "2":
                if (user.forgetCode == null || !user.forgetCode.equals(code))
                    return "کد تایید اشتباه است";
                user.forgetChecked = true;
                return "T";
            case "3":
                if (!user.forgetChecked || !user.forgetCode.equals(code))
                    return "کد تایید اشتباه است";
                if (p.getOrDefault("new_pass", "").isEmpty())
                    return "رمز ورود جدید را وارد نمایید";
                user.pass = p.get("new_pass");
                user.forgetCode = null;
                user.forgetChecked = false;
                return "T";
        }
        return "مرحله نامعتبر است";
    }

    JSONArray buyAccount() throws Exception {
        JSONObject plans = data.getJSONObject("plans");
        JSONObject row = new JSONObject();
        for (String m : new String[]{"m1", "m2", "m3"}) {
            JSONObject plan = plans.getJSONObject(m);
            row.put(m, plan.getString("old"));
            row.put(m + "p", plan.getString("price"));
            row.put(m + "off", plan.getString("off"));
            row.put(m + "title", plan.getString("title"));
            row.put(m + "links", plan.getJSONArray("links"));
        }
        row.put("help", plans.getString("help"));
        row.put("help2", plans.getString("help2"));
        row.put("help3", plans.getString("help3"));
        return new JSONArray().put(row);
    }

    // ---- /app/namad ----

    Object namad(String action, Map<String, String> p) throws Exception {
        if (!action.equals("show"))
            throw new Failure(404, "unknown action " + action);
        User user = optionalUser(p);
        String search = p.getOrDefault("search", "").trim();
        JSONArray symbols = data.getJSONArray("symbols");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < symbols.length(); i++) {
            JSONObject s = symbols.getJSONObject(i);
            if (!search.isEmpty() && !s.getString("namad").contains(search) && !s.getString("name").contains(search))
                continue;
            rows.add(new JSONObject().put("id", s.getString("id")).put("isin", s.getString("isin"))
                    .put("namad", s.getString("namad")).put("name", s.getString("name")).put("asset", s.getString("asset"))
                    .put("is_fave", user != null && user.faves.contains("namad:" + s.getString("id")) ? "T" : "F"));
        }
        return page(rows, p.get("pageno"));
    }

    // ---- the pay page: payment is not rebuilt ----

    void pay(HttpExchange exchange) throws IOException {
        String who = fields(exchange.getRequestURI().getRawQuery()).getOrDefault("u", "");
        send(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">"
                + "<h3>درگاه پرداخت در دسترس نیست</h3><p>پرداختی انجام نشد؛ اشتراک " + who.replace("<", "")
                + " تغییری نکرد.</p></body></html>");
    }

    // ---- helpers ----

    static JSONArray reply(String... pairs) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            row.put(pairs[i], pairs[i + 1]);
        return new JSONArray().put(row);
    }

    // pages count from 1; a page past the end is empty
    static JSONArray page(List<JSONObject> rows, String pageno) {
        int page = 1;
        try {
            page = Integer.parseInt(pageno);
        } catch (Exception ignored) {
        }
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < rows.size() && i < page * PAGE_SIZE; i++)
            out.put(rows.get(i));
        return out;
    }

    // the user a request's user_name and token name, or null
    User optionalUser(Map<String, String> p) {
        User user = users.get(p.getOrDefault("user_name", ""));
        String token = p.getOrDefault("token", "");
        return user != null && user.enabled && !token.isEmpty() && token.equals(user.token) ? user : null;
    }

    User signedIn(Map<String, String> p) {
        User user = optionalUser(p);
        if (user == null)
            throw new Failure(403, "not logged in");
        return user;
    }

    String sendSms(String mobile) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        smsCodes.put(mobile, code);
        System.out.println("[stub sms] to " + mobile + ": code " + code);
        return code;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }
}
