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
        StubServer server = new StubServer(PORT, new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        server.http.start();
        System.out.println("[stub] backend on " + server.base);
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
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
            users.put(user.userName, user);
        }
        endpoint("users", this::users);
        endpoint("namad", this::namad);
        endpoint("chart/chart-sahm", this::chartSahm);
        endpoint("codal", this::codal);
        endpoint("history/history", this::history);
        endpoint("indicator", this::indicator);
        endpoint("sahmnegar/sahmnegar", this::sahmnegar);
        http.createContext("/indicator-page/", this::indicatorPage);
        http.createContext("/codal/", this::codalPage);
        endpoint("hashtag", this::hashtag);
        endpoint("news", this::news);
        endpoint("messanger/messanger", this::messanger);
        http.createContext("/video", this::video);
        http.createContext("/img", this::image);
        endpoint("faves", this::faves);
        endpoint("hashnamad", this::hashnamad);
        endpoint("market", this::market);
        endpoint("chart/chart-shakhes", this::chartShakhes);
        endpoint("filter/filter", this::filter);
        endpoint("tiket", this::tiket);
        http.createContext("/faq", this::faq);
        endpoint("other", this::other);
        endpoint("pardazesh/pardazesh", this::pardazesh);
        endpoint("signal", this::signal);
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
                    String action = p.getOrDefault("action", "");
                    reply = failNext.remove("bad " + action) ? new JSONObject() : endpoint.serve(action, p);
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
        JSONArray symbols = data.getJSONArray("symbols");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < symbols.length(); i++) {
            JSONObject s = symbols.getJSONObject(i);
            rows.add(new JSONObject().put("id", s.getString("id")).put("isin", s.getString("isin"))
                    .put("namad", s.getString("namad")).put("name", s.getString("name")).put("asset", s.getString("asset"))
                    .put("is_fave", user != null && user.faves.contains("namad:" + s.getString("id")) ? "T" : "F"));
        }
        return page(rows, p.get("pageno"));
    }

    // ---- the pay page: payment is not rebuilt ----

    void pay(HttpExchange exchange) throws IOException {
        // plan links end in "u=" and signal links carry "id=", each followed by the user name
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String who = query.getOrDefault("u", query.getOrDefault("id", ""));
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


    // ---- /app/other ----

    Object other(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "shakhes_list":
                return data.getJSONArray("indices");
            case "msgs_admin":
                // the public messages, newest first
                JSONArray inbox = data.getJSONArray("inbox");
                JSONArray msgs = new JSONArray();
                for (int i = inbox.length() - 1; i >= 0; i--)
                    msgs.put(inbox.getJSONObject(i));
                return msgs;
            case "arz":
                // one row: check[0].main the currencies, check2[0].main the gold, check2[1].main the metals
                JSONObject currency = data.getJSONObject("currency");
                return new JSONArray().put(new JSONObject()
                        .put("check", new JSONArray().put(new JSONObject().put("main", currency.getJSONArray("arz"))))
                        .put("check2", new JSONArray().put(new JSONObject().put("main", currency.getJSONArray("gold")))
                                .put(new JSONObject().put("main", currency.getJSONArray("metal")))));
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/pardazesh/pardazesh ----

    Object pardazesh(String action, Map<String, String> p) throws Exception {
        JSONObject processing = data.getJSONObject("processing");
        switch (action) {
            case "shakhes":
                return new JSONObject().put("list", processing.getJSONArray("shakhes"));
            case "roshd":
                return new JSONObject().put("listPos", processing.getJSONArray("roshd_pos")).put("listNeg", processing.getJSONArray("roshd_neg"));
            case "majame":
                return new JSONObject().put("list", processing.getJSONArray("majame"));
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/signal ----

    // the prices and pay link, and a page of "your signals": only an account setPaid marked paid has any
    Object signal(String action, Map<String, String> p) throws Exception {
        if (!action.equals("show"))
            throw new Failure(404, "unknown action " + action);
        JSONObject signals = data.getJSONObject("signals");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray list = signals.getJSONArray("list");
        User user = optionalUser(p);
        for (int i = 0; user != null && user.paid && i < list.length(); i++)
            rows.add(list.getJSONObject(i));
        return new JSONObject().put("prices", new JSONArray().put(signals.getJSONObject("prices"))).put("list", page(rows, p.get("pageno")));
    }

    // ---- /app/tiket ----

    // a user's support tickets: "tickets" rows {id, user_name, tit, sal, open, messages [{user_name, des, sal}]},
    // the first message the question, "Admin" the support's replies; a reply row per message
    Object tiket(String action, Map<String, String> p) throws Exception {
        User user = signedIn(p);
        JSONArray tickets = data.getJSONArray("tickets");
        List<JSONObject> rows = new ArrayList<>();
        failing(action);
        switch (action) {
            case "all":
                for (int i = tickets.length() - 1; i >= 0; i--) {
                    JSONObject t = tickets.getJSONObject(i);
                    if (t.getString("user_name").equals(user.userName))
                        rows.add(ticketRow(t, t.getString("id"), t.getJSONArray("messages").getJSONObject(0), ""));
                }
                return page(rows, p.get("pageno"));
            case "select_tiket":
                JSONObject ticket = userTicket(user, p.get("id"));
                JSONArray thread = ticket == null ? new JSONArray() : ticket.getJSONArray("messages");
                for (int i = 0; i < thread.length(); i++)
                    rows.add(ticketRow(ticket, ticket.getString("id") + "-" + (i + 1), thread.getJSONObject(i), ticket.getString("id")));
                return page(rows, p.get("pageno"));
            case "new":
                String title = p.getOrDefault("tit", "").trim(), text = p.getOrDefault("des", "").trim();
                if (title.isEmpty() || text.isEmpty())
                    return "عنوان و متن تیکت را وارد نمایید";
                String id = String.valueOf(tickets.length() == 0 ? 1 : Integer.parseInt(tickets.getJSONObject(tickets.length() - 1).getString("id")) + 1);
                tickets.put(new JSONObject().put("id", id).put("user_name", user.userName).put("tit", title).put("sal", now()).put("open", "T")
                        .put("messages", new JSONArray().put(message(user.userName, text))));
                return "تیکت شما با شماره " + id + " ثبت شد";
            case "answer":
                JSONObject open = userTicket(user, p.get("child_id"));
                if (open == null)
                    return "تیکت یافت نشد";
                if (!open.getString("open").equals("T"))
                    return "این تیکت بسته شده است";
                if (p.getOrDefault("des", "").trim().isEmpty())
                    return "متن پاسخ را وارد نمایید";
                open.getJSONArray("messages").put(message(user.userName, p.get("des").trim()));
                return "پاسخ شما ثبت شد";
        }
        throw new Failure(404, "unknown action " + action);
    }

    JSONObject userTicket(User user, String id) throws Exception {
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if (t.getString("id").equals(id) && t.getString("user_name").equals(user.userName))
                return t;
        }
        return null;
    }

    // state tells whether support has the last word
    static JSONObject ticketRow(JSONObject ticket, String id, JSONObject msg, String childId) throws Exception {
        JSONArray thread = ticket.getJSONArray("messages");
        String answered = thread.getJSONObject(thread.length() - 1).getString("user_name").equals("Admin") ? "T" : "F";
        return new JSONObject().put("id", id).put("user_name", msg.getString("user_name")).put("tit", ticket.getString("tit"))
                .put("des", msg.getString("des")).put("sal", msg.getString("sal")).put("state", answered)
                .put("child_id", childId).put("StateOpen", ticket.getString("open"));
    }

    static JSONObject message(String sender, String text) throws Exception {
        return new JSONObject().put("user_name", sender).put("des", text).put("sal", now());
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    }

    // ---- /faq: the page of R.string.more_quesion, from "faq" rows {q, a} ----

    void faq(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h3>سوالات متداول</h3>");
        try {
            JSONArray faq = data.getJSONArray("faq");
            for (int i = 0; i < faq.length(); i++)
                html.append("<h4>").append(faq.getJSONObject(i).getString("q")).append("</h4><p>").append(faq.getJSONObject(i).getString("a")).append("</p>");
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        send(exchange, 200, "text/html", html.append("</body></html>").toString());
    }

    // ---- /app/faves ----

    // a user's faves are kept as "namad:<symbol id>" and "channel:<ch_id>"; that text is also the row id remove-fave takes
    Object faves(String action, Map<String, String> p) throws Exception {
        User user = signedIn(p);
        switch (action) {
            case "list-fave":
                JSONArray namads = new JSONArray(), channels = new JSONArray();
                for (String fave : user.faves) {
                    String id = fave.substring(fave.indexOf(':') + 1);
                    if (fave.startsWith("namad:")) {
                        JSONObject s = seedRow("symbols", "id", id);
                        namads.put(new JSONObject().put("id", fave).put("cn_id", id).put("cn_name", s.getString("namad")).put("n_company", s.getString("name")));
                    } else {
                        JSONObject ch = seedRow("channels", "ch_id", id);
                        channels.put(new JSONObject().put("id", fave).put("cn_id", id).put("cn_name", ch.getString("ch_name")).put("n_company", ""));
                    }
                }
                return new JSONObject().put("namad", namads).put("channels", channels);
            case "add-fave":
                String type = p.getOrDefault("type", "");
                String id = p.getOrDefault("id", "");
                boolean namad = type.equals("namad");
                if (!namad && !type.equals("channel"))
                    return faveState("F", "نوع نامعتبر است");
                if (seedRow(namad ? "symbols" : "channels", namad ? "id" : "ch_id", id) == null)
                    return faveState("F", namad ? "نماد یافت نشد" : "کانال یافت نشد");
                if (!user.faves.add(type + ":" + id))
                    return faveState("F", namad ? "این نماد قبلا دنبال شده است" : "این کانال قبلا دنبال شده است");
                return faveState("T", namad ? "نماد به لیست دنبال شده ها اضافه شد" : "کانال به لیست دنبال شده ها اضافه شد");
            case "remove-fave":
                if (!user.faves.remove(p.getOrDefault("id", "")))
                    return faveState("F", "این مورد در لیست دنبال شده ها نیست");
                return faveState("T", "از لیست دنبال شده ها حذف شد");
        }
        throw new Failure(404, "unknown action " + action);
    }

    static JSONObject faveState(String state, String msg) throws Exception {
        return new JSONObject().put("state", reply("state", state, "msg", msg));
    }

    // the row of a seed list whose key has the value, or null
    JSONObject seedRow(String list, String key, String value) throws Exception {
        JSONArray rows = data.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString(key).equals(value))
                return rows.getJSONObject(i);
        return null;
    }

    // ---- /app/hashnamad ----

    Object hashnamad(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "one-namad":
                failing(action);
                // a page of the posts that name the symbol of the page (by id, or by isin when the page has no id)
                return page(postRows(optionalUser(p), "namads", pageSymbol(p).getString("id")), p.get("pageno"));
            case "lastpost":
                // a page of all posts, newest first, for a paid account
                failing(action);
                return page(postRows(paidUser(p), null, null), p.get("pageno"));
            case "multi-namad":
                return multiNamad(p);
        }
        throw new Failure(404, "unknown action " + action);
    }

    // posts of the symbols (type=namad) or the channels (type=channel) a paid user follows, newest first
    JSONArray multiNamad(Map<String, String> p) throws Exception {
        User user = signedIn(p);
        if (!user.paid)
            throw new Failure(403, "no subscription");
        boolean channels = p.getOrDefault("type", "").equals("channel");
        JSONArray posts = data.getJSONArray("posts");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            boolean followed = channels && user.faves.contains("channel:" + post.getString("ch_id"));
            JSONArray namads = post.getJSONArray("namads");
            for (int n = 0; !channels && n < namads.length(); n++)
                followed |= user.faves.contains("namad:" + namads.getString(n));
            if (followed)
                rows.add(postRow(post, user));
        }
        return page(rows, p.get("pageno"));
    }

    // a post as the feeds send it: its channel, whether the user follows that channel, and its symbols as JSON text
    JSONObject postRow(JSONObject post, User user) throws Exception {
        JSONObject ch = seedRow("channels", "ch_id", post.getString("ch_id"));
        JSONArray namads = new JSONArray();
        JSONArray ids = post.getJSONArray("namads");
        for (int n = 0; n < ids.length(); n++) {
            JSONObject s = seedRow("symbols", "id", ids.getString(n));
            namads.put(new JSONObject().put("cn_id", s.getString("id")).put("cn_name", s.getString("namad"))
                    .put("n_company", s.getString("name")).put("n_isin", s.getString("isin")).put("n_asset", s.getString("asset")));
        }
        return new JSONObject().put("id", post.getString("id")).put("ch_id", ch.getString("ch_id")).put("des", post.getString("des"))
                .put("pic", post.getString("pic")).put("sal", post.getString("sal")).put("ch_name", ch.getString("ch_name"))
                .put("ch_members", ch.getString("ch_members")).put("ch_pic", ch.getString("ch_pic"))
                .put("ch_followed", user != null && user.faves.contains("channel:" + ch.getString("ch_id")) ? "T" : "F")
                .put("namad_in_text", namads.toString());
    }

    // ---- /app/market ----

    // heatmap: the address of the heatmap data; heatmap-data (GET): the symbols by group, {data: JSON text, lastUpdate}
    Object market(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "show_sahm":
                failing(action);
                // the symbol page's addresses: quote and trader split (GET, the isin appended), supervisor messages, share page
                String at = base + "/app/market?key=" + key + "&action=";
                return reply("check", at + "quote&isin=", "check2", at + "trades&isin=", "check3", at + "nazer", "check4", at + "namad-page&");
            case "quote":
                return pageSymbol(p).getJSONObject("quote");
            case "trades":
                JSONObject quote = pageSymbol(p).getJSONObject("quote"), trades = new JSONObject();
                for (String side : new String[]{"Individual", "Corporation"})
                    for (String k : new String[]{"BuyCount", "BuyQuantity", "SellCount", "SellQuantity"})
                        trades.put(side + k, quote.getString(side + k));
                return trades;
            case "nazer":
                return page(nazer(pageSymbol(p).getString("isin")), p.get("pageno"));
            case "namad-page":
                return namadPage(pageSymbol(p));
            case "getlearn":
                // the lessons [{title, video_url}]
                return data.getJSONArray("lessons");
            case "heatmap":
                failing(action);
                return new JSONArray().put(new JSONObject().put("check", base + "/app/market?key=" + key + "&action=heatmap-data"));
            case "heatmap-data":
                Map<String, JSONArray> groups = new LinkedHashMap<>();
                JSONArray symbols = data.getJSONArray("symbols");
                for (int i = 0; i < symbols.length(); i++) {
                    JSONObject s = symbols.getJSONObject(i);
                    JSONObject q = s.getJSONObject("quote");
                    double change = Double.parseDouble(q.getString("LastTradePercentChange"));
                    // green for a rise, red for a fall, deeper as the change grows (5% and more is the deepest)
                    int depth = (int) Math.round(Math.min(Math.abs(change), 5) * 30);
                    String color = change > 0 ? "rgb(" + (180 - depth) + ", 220, " + (180 - depth) + ")"
                            : change < 0 ? "rgb(240, " + (180 - depth) + ", " + (180 - depth) + ")" : "rgb(200, 200, 200)";
                    groups.computeIfAbsent(s.getString("group"), g -> new JSONArray()).put(new JSONObject()
                            .put("id", s.getString("isin")).put("name", s.getString("namad"))
                            .put("lp", Integer.parseInt(q.getString("LastTradePrice"))).put("lpp", (int) Math.round(change))
                            .put("size", q.getString("TotalTradeValue")).put("color", color));
                }
                JSONArray children = new JSONArray();
                for (Map.Entry<String, JSONArray> g : groups.entrySet())
                    children.put(new JSONObject().put("name", g.getKey()).put("children", g.getValue()));
                return new JSONObject().put("data", new JSONObject().put("children", children).toString()).put("lastUpdate", now());
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/chart/chart-shakhes ----

    // the chart page (GET) of index id over stime (one week when none), drawn from the index's seeded base value
    Object chartShakhes(String action, Map<String, String> p) throws Exception {
        JSONObject index = seedRow("indices", "id", p.getOrDefault("id", ""));
        if (index == null)
            throw new Failure(404, "unknown index");
        String[] ranges = {"one_week", "one_mount", "tree_mount", "six_mount", "twele_mount", "two_year"};
        String[] titles = {"یک هفته", "یک ماه", "سه ماه", "شش ماه", "یک سال", "دو سال"};
        int[] days = {5, 22, 66, 132, 264, 528};
        int r = java.util.Arrays.asList(ranges).indexOf(p.getOrDefault("stime", "one_week"));
        if (r < 0)
            throw new Failure(400, "unknown stime");
        // the index's daily values over the range, then drawn scaled to the chart's height
        long seed = Long.parseLong(index.getString("id"));
        double[] values = new double[days[r]];
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int d = 0; d < values.length; d++) {
            values[d] = (d == 0 ? 2000000.0 / seed : values[d - 1]) * (1 + Math.sin(d * 0.7 + seed) * 0.01);
            min = Math.min(min, values[d]);
            max = Math.max(max, values[d]);
        }
        StringBuilder points = new StringBuilder();
        for (int d = 0; d < values.length; d++)
            points.append(d * 500 / (values.length - 1)).append(',').append(Math.round(280 - (values[d] - min) * 260 / (max - min))).append(' ');
        double value = values[values.length - 1];
        return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h3 id=\"title\">" + index.getString("title") + " - " + titles[r]
                + "</h3><svg width=\"100%\" viewBox=\"0 0 500 300\"><polyline fill=\"none\" stroke=\"#1565c0\" points=\"" + points.toString().trim()
                + "\"/></svg><p id=\"last\">" + Math.round(value) + "</p></body></html>";
    }

    // ---- /app/filter/filter ----

    // list: the filters by pageno; select: the symbols of filter id by pageno, with prices from their quotes
    Object filter(String action, Map<String, String> p) throws Exception {
        JSONArray filters = data.getJSONArray("filters");
        List<JSONObject> rows = new ArrayList<>();
        switch (action) {
            case "list":
                for (int i = 0; i < filters.length(); i++) {
                    JSONObject f = filters.getJSONObject(i);
                    rows.add(new JSONObject().put("id", f.getString("id")).put("tit", f.getString("tit"))
                            .put("filter_id", f.getString("filter_id")).put("color_id", f.getString("color_id")));
                }
                return new JSONObject().put("list", page(rows, p.get("pageno")));
            case "select":
                JSONObject f = seedRow("filters", "id", p.getOrDefault("id", ""));
                if (f == null)
                    throw new Failure(404, "unknown filter");
                JSONArray ids = f.getJSONArray("symbols");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject s = seedRow("symbols", "id", ids.getString(i));
                    JSONObject q = s.getJSONObject("quote");
                    // tse_id is the isin: the symbol page is opened with it in the isin place
                    rows.add(new JSONObject().put("tse_id", s.getString("isin")).put("namad", s.getString("namad"))
                            .put("company", s.getString("name")).put("isin", s.getString("isin"))
                            .put("pc", q.getString("FinalPrice")).put("pcp", q.getString("FinalPricePercentChange"))
                            .put("pl", q.getString("LastTradePrice")).put("plp", q.getString("LastTradePercentChange")));
                }
                return new JSONObject().put("list", page(rows, p.get("pageno"))).put("time", now());
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/hashtag ----

    // tag-list: {"list": a page of the tags}; one-tag: a page of the posts carrying tag "id"; both for a paid account
    Object hashtag(String action, Map<String, String> p) throws Exception {
        User user = paidUser(p);
        switch (action) {
            case "tag-list":
                List<JSONObject> tags = new ArrayList<>();
                for (int i = 0; i < data.getJSONArray("hashtags").length(); i++)
                    tags.add(data.getJSONArray("hashtags").getJSONObject(i));
                return new JSONObject().put("list", page(tags, p.get("pageno")));
            case "one-tag":
                return page(postRows(user, "tags", p.getOrDefault("id", "")), p.get("pageno"));
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/news ----

    // show: a page ("page") of the news; select_news: {"datas": [{id, news_url}]}, the link of news "id"
    Object news(String action, Map<String, String> p) throws Exception {
        JSONArray news = data.getJSONArray("news");
        switch (action) {
            case "show":
                failing(action);
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < news.length(); i++) {
                    JSONObject n = news.getJSONObject(i);
                    rows.add(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
                            .put("news_url", n.getString("news_url")).put("sal", n.getString("sal")).put("des", n.getString("des")));
                }
                return page(rows, p.get("page"));
            case "select_news":
                failing(action);
                JSONObject n = seedRow("news", "id", p.getOrDefault("id", ""));
                if (n == null)
                    throw new Failure(404, "no news " + p.get("id"));
                return new JSONObject().put("datas", new JSONArray().put(new JSONObject().put("id", n.getString("id"))
                        .put("news_url", n.optString("link", n.getString("news_url")))));
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /app/messanger/messanger ----

    // my-posts: {"list": the signed-in user's posts, "info": their counts}
    Object messanger(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "my-posts":
                User user = signedIn(p);
                JSONArray mine = new JSONArray(), all = data.getJSONArray("my_posts");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = all.getJSONObject(i);
                    if (!m.getString("user_name").equals(user.userName))
                        continue;
                    JSONArray likes = m.getJSONArray("likes");
                    mine.put(new JSONObject().put("id", m.getString("id")).put("des", m.getString("des")).put("pic_url", m.getString("pic_url"))
                            .put("pic_low", m.getString("pic_low")).put("sal", m.getString("sal")).put("likee", String.valueOf(likes.length()))
                            .put("is_like", has(likes, user.userName) ? "T" : "F"));
                }
                return new JSONObject().put("list", mine).put("info", new JSONObject().put("posts", String.valueOf(mine.length())));
        }
        throw new Failure(404, "unknown action " + action);
    }

    // ---- /video/<n>.mp4 and /img/<name>.png: the lesson videos and the post pictures, made here ----

    final List<String> served = new ArrayList<>();
    final Set<String> failNext = new LinkedHashSet<>();

    /** Whether a file under /video or /img was asked for at this path. */
    public synchronized boolean served(String path) {
        return served.contains(path);
    }

    /** The next request of this action (lastpost, news show) fails with a 500; of "bad <action>", it gets an empty object. */
    public synchronized void failNext(String action) {
        failNext.add(action);
    }

    void failing(String action) {
        if (failNext.remove(action))
            throw new Failure(500, "failed once");
    }

    // a 40-second silent clip (8 kHz, 8-bit PCM) in a WAV container: a small media file any player opens
    void video(HttpExchange exchange) throws IOException {
        synchronized (this) {
            served.add(exchange.getRequestURI().getPath());
        }
        int rate = 8000, size = rate * 40;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        java.util.Arrays.fill(b.array(), 44, 44 + size, (byte) 128);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, b.capacity());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(b.array());
        }
    }

    void image(HttpExchange exchange) throws IOException {
        synchronized (this) {
            served.add(exchange.getRequestURI().getPath());
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    // ---- post rows (hashtag one-tag, hashnamad lastpost) ----

    // the posts whose array "key" holds "value" (all posts for a null key), as the app's rows for this user
    List<JSONObject> postRows(User user, String key, String value) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray posts = data.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++)
            if (key == null || has(posts.getJSONObject(i).getJSONArray(key), value))
                rows.add(postRow(posts.getJSONObject(i), user));
        return rows;
    }

    static boolean has(JSONArray values, String value) throws Exception {
        for (int i = 0; i < values.length(); i++)
            if (values.getString(i).equals(value))
                return true;
        return false;
    }

    User paidUser(Map<String, String> p) {
        User user = signedIn(p);
        if (!user.paid)
            throw new Failure(403, "no subscription");
        return user;
    }
    // ---- /app/market (the symbol page), /app/chart/chart-sahm, /app/codal, /app/history/history, /app/indicator, /app/sahmnegar/sahmnegar, /indicator-page ----

    // the symbol a symbol-page request names: by id, else by isin ("is" on the share page)
    JSONObject pageSymbol(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("id", "");
        JSONObject s = id.isEmpty() ? seedRow("symbols", "isin", p.getOrDefault("isin", p.getOrDefault("is", ""))) : seedRow("symbols", "id", id);
        if (s == null)
            throw new Failure(404, "unknown symbol");
        return s;
    }

    /** Sets a value of a symbol's live quote, as the market would move it (tests only). */
    public synchronized void setQuote(String isin, String field, String value) throws Exception {
        seedRow("symbols", "isin", isin).getJSONObject("quote").put(field, value);
    }

    // the market supervisor's messages about the symbol, newest first
    List<JSONObject> nazer(String isin) throws Exception {
        JSONArray rows = data.getJSONArray("nazer");
        List<JSONObject> out = new ArrayList<>();
        for (int i = rows.length() - 1; i >= 0; i--)
            if (rows.getJSONObject(i).getString("isin").equals(isin))
                out.add(new JSONObject().put("title", rows.getJSONObject(i).getString("title"))
                        .put("time", rows.getJSONObject(i).getString("time")).put("des", rows.getJSONObject(i).getString("des")));
        return out;
    }

    // the page the symbol page shares and opens in the browser
    static String namadPage(JSONObject s) throws Exception {
        JSONObject q = s.getJSONObject("quote");
        return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h3>" + s.getString("namad") + " - " + s.getString("name")
                + "</h3><p>آخرین قیمت: " + q.getString("LastTradePrice") + " (" + q.getString("LastTradePercentChange") + "%)</p></body></html>";
    }

    // a Persian date as a day count, close enough to measure the chart periods
    static int day(String date) {
        String[] d = date.split("/");
        int m = Integer.parseInt(d[1]);
        return Integer.parseInt(d[0]) * 365 + (m <= 6 ? (m - 1) * 31 : 186 + (m - 7) * 30) + Integer.parseInt(d[2]);
    }

    // the chart page (GET) of the symbol whose isin is id: its closing prices over stime, drawn as a line
    Object chartSahm(String action, Map<String, String> p) throws Exception {
        JSONObject s = seedRow("symbols", "isin", p.getOrDefault("id", ""));
        if (s == null)
            throw new Failure(404, "unknown symbol");
        Map<String, Integer> periods = Map.of("one_week", 7, "one_mount", 30, "tree_mount", 91, "six_mount", 182, "twele_mount", 365);
        Integer days = periods.get(p.getOrDefault("stime", ""));
        if (days == null)
            throw new Failure(400, "unknown period");
        JSONArray history = s.getJSONArray("history");
        List<String> closes = new ArrayList<>();
        int newest = day(history.getJSONObject(0).getString("Since"));
        for (int i = history.length() - 1; i >= 0; i--)
            if (newest - day(history.getJSONObject(i).getString("Since")) < days)
                closes.add(history.getJSONObject(i).getString("Close"));
        StringBuilder points = new StringBuilder();
        double low = closes.stream().mapToDouble(Double::parseDouble).min().orElse(0), high = closes.stream().mapToDouble(Double::parseDouble).max().orElse(1);
        for (int i = 0; i < closes.size(); i++)
            points.append(i * 300 / Math.max(1, closes.size() - 1)).append(',')
                    .append(Math.round(140 - (Double.parseDouble(closes.get(i)) - low) * 120 / Math.max(1, high - low))).append(' ');
        return "<html><head><meta charset=\"utf-8\"></head><body><h4>" + s.getString("namad") + " " + p.get("stime") + " (" + closes.size() + ")</h4>"
                + "<p class=\"closes\">" + String.join(",", closes) + "</p><svg width=\"300\" height=\"150\"><polyline fill=\"none\" stroke=\"green\" points=\""
                + points.toString().trim() + "\"/></svg></body></html>";
    }

    // codal announcements whose symbol is the searched text, newest first
    Object codal(String action, Map<String, String> p) throws Exception {
        if (!action.equals("search"))
            throw new Failure(404, "unknown action " + action);
        String search = p.getOrDefault("search", "").trim();
        JSONArray symbols = data.getJSONArray("symbols");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < symbols.length(); i++)
            for (int c = 0; c < symbols.getJSONObject(i).getJSONArray("codal").length(); c++)
                if (symbols.getJSONObject(i).getJSONArray("codal").getJSONObject(c).getString("Symbol").equals(search))
                    rows.add(symbols.getJSONObject(i).getJSONArray("codal").getJSONObject(c));
        return page(rows, p.get("pageno"));
    }

    // the announcement page a codal row's Url opens: /codal/<symbol id>/<n>
    void codalPage(HttpExchange exchange) throws IOException {
        String url = base + exchange.getRequestURI().getPath();
        try {
            JSONArray symbols = data.getJSONArray("symbols");
            for (int i = 0; i < symbols.length(); i++)
                for (int c = 0; c < symbols.getJSONObject(i).getJSONArray("codal").length(); c++) {
                    JSONObject row = symbols.getJSONObject(i).getJSONArray("codal").getJSONObject(c);
                    if (row.getString("Url").equals(url)) {
                        send(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h3>" + row.getString("Symbol")
                                + ": " + row.getString("Title") + "</h3><p>" + row.getString("PublishDateTime") + "</p></body></html>");
                        return;
                    }
                }
            send(exchange, 404, "text/html", "<html><body>not found</body></html>");
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    // the symbol's daily history, newest first; its pages count from 0
    Object history(String action, Map<String, String> p) throws Exception {
        failing("history");
        JSONArray history = pageSymbol(p).getJSONArray("history");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < history.length(); i++)
            rows.add(history.getJSONObject(i));
        return page(rows, String.valueOf(Integer.parseInt(p.getOrDefault("page", "0")) + 1));
    }

    // the indicator page of an asset: its daily prices and volumes, oldest first, as "var layoutModel = {...};"
    void indicatorPage(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            JSONObject s;
            synchronized (this) {
                s = path.length == 4 && path[3].equals("indicator") ? seedRow("symbols", "asset", path[2]) : null;
            }
            if (s == null) {
                send(exchange, 404, "text/html", "<html><body>not found</body></html>");
                return;
            }
            JSONObject model = new JSONObject().put("asset", s.getString("asset"));
            JSONArray history = s.getJSONArray("history");
            for (String k : new String[]{"Close", "High", "Low", "Quantity"})
                for (int i = history.length() - 1; i >= 0; i--)
                    model.append(k.toLowerCase(), Double.parseDouble(history.getJSONObject(i).getString(k)));
            send(exchange, 200, "text/html", "<html><head><script>var layoutModel = " + model + ";</script></head><body></body></html>");
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    // indicators of the page data the app sends (a paid account): oscillators, volume, averages, pivot points
    Object indicator(String action, Map<String, String> p) throws Exception {
        paidUser(p);
        JSONObject model;
        try {
            model = new JSONObject(p.getOrDefault("data", ""));
        } catch (Exception ex) {
            throw new Failure(400, "no indicator data");
        }
        JSONArray close = model.getJSONArray("close"), volume = model.getJSONArray("quantity");
        int n = close.length();
        double last = close.getDouble(n - 1), gain = 0, loss = 0, volumeSum = 0;
        for (int i = 1; i < n; i++) {
            double change = close.getDouble(i) - close.getDouble(i - 1);
            gain += Math.max(change, 0);
            loss += Math.max(-change, 0);
        }
        for (int i = 0; i < n; i++)
            volumeSum += volume.getDouble(i);
        long rsi = Math.round(loss == 0 ? 100 : 100 - 100 / (1 + gain / loss));
        JSONArray navasan = new JSONArray().put(new JSONObject().put("name", "RSI").put("value", rsi)
                .put("an_state", rsi >= 70 ? "B" : rsi <= 30 ? "G" : "A").put("an_help", rsi >= 70 ? "اشباع خرید" : rsi <= 30 ? "اشباع فروش" : "خنثی"));
        double lastVolume = volume.getDouble(n - 1), avgVolume = volumeSum / n;
        JSONArray hajm = new JSONArray().put(new JSONObject().put("name", "حجم روز").put("value", Math.round(lastVolume))
                .put("an_state", lastVolume >= avgVolume ? "G" : "B").put("an_help", lastVolume >= avgVolume ? "بالاتر از میانگین" : "پایین تر از میانگین"));
        JSONArray avg = new JSONArray();
        for (int len : new int[]{3, 5, 10})
            if (n >= len) {
                double sum = 0;
                for (int i = n - len; i < n; i++)
                    sum += close.getDouble(i);
                avg.put(new JSONObject().put("name", "SMA " + len).put("value", Math.round(sum / len))
                        .put("distance", String.format(java.util.Locale.US, "%.2f%%", (last - sum / len) * 100 / (sum / len))));
            }
        double high = model.getJSONArray("high").getDouble(n - 1), low = model.getJSONArray("low").getDouble(n - 1), pivot = (high + low + last) / 3;
        JSONObject pivots = new JSONObject().put("name", "پیوت کلاسیک").put("P", Math.round(pivot))
                .put("R1", Math.round(2 * pivot - low)).put("R2", Math.round(pivot + high - low)).put("R3", Math.round(high + 2 * (pivot - low)))
                .put("S1", Math.round(2 * pivot - high)).put("S2", Math.round(pivot - high + low)).put("S3", Math.round(low - 2 * (high - pivot)));
        return new JSONObject().put("navasan", navasan).put("hajm", hajm).put("avg", avg).put("hemayat", new JSONArray().put(pivots)).put("chart", close);
    }

    // the sahm negar summary of the symbol: its seeded row, or none
    Object sahmnegar(String action, Map<String, String> p) throws Exception {
        failing("sahmnegar");
        JSONObject row = seedRow("sahmnegar", "isin", pageSymbol(p).getString("isin"));
        return new JSONObject().put("sahmnegar", row == null ? new JSONArray() : new JSONArray().put(row));
    }
}
