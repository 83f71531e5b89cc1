/*
 * Stand-in for the app's HTTP backend (the servers behind API.java, which can't be had here): login
 * with a session cookie, check-ins, their query, feedback and the update check, worked out from the
 * JSON data file it is given. Check-ins and feedback are kept in memory.
 * Start: BackendServer <port> <data file>.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    static final String ADMIN = "admin";
    static final String STAFF = "staff";
    private static final String COOKIE = "SESSIONID";

    private final JSONObject data;
    private final File dataDir;
    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final List<JSONObject> checkIns = new ArrayList<>();
    private final List<JSONObject> ideas = new ArrayList<>();

    public BackendServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("backend on " + backend.url());
    }

    /** The base URL, with its trailing slash, that API.HTTP_BASE_URL is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The check-ins recorded so far, oldest first. */
    public synchronized List<JSONObject> checkIns() {
        return new ArrayList<>(checkIns);
    }

    /** The feedback kept so far: {user_name, ideas}. */
    public synchronized List<JSONObject> ideas() {
        return new ArrayList<>(ideas);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/bms/index.php/api/updated")) {
                reply(exchange, null, update(query(exchange.getRequestURI().getRawQuery()), exchange));
            } else if (path.startsWith("/download/")) {
                download(exchange, path.substring("/download/".length()));
            } else {
                Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject params = new JSONObject(form.containsKey("params") ? form.get("params") : "{}");
                String cookie = null;
                JSONObject reply = post(path, params, form, session(exchange));
                if (path.equals("/user/login.json") && reply.has("user")) {
                    cookie = UUID.randomUUID().toString();
                    synchronized (this) {
                        sessions.put(cookie, (JSONObject) reply.remove("user"));
                    }
                }
                reply(exchange, cookie, reply);
            }
        } catch (JSONException e) {
            reply(exchange, null, refuse("请求参数有误"));
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject post(String path, JSONObject params, Map<String, String> form, JSONObject user)
            throws JSONException {
        switch (path) {
            case "/user/login.json":
                return login(params);
            case "/code/work/add.json":
                return adminCheckIn(params, user);
            case "/code/work/add2.json":
                return staffCheckIn(params, user);
            case "/common/work_point_data/true.json":
                return user == null ? refuse("请先登录") : records(params, form, user);
            case "/api/addidea.json":
                if (user == null) {
                    return refuse("请先登录");
                }
                ideas.add(new JSONObject().put("user_name", user.getString("name")).put("ideas", params.getString("ideas")));
                return ok("提交成功");
            default:
                return refuse("无此接口");
        }
    }

    private JSONObject login(JSONObject params) throws JSONException {
        int loginType = params.getInt("login_type");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.getString("login_name").equals(params.optString("login_name"))
                    || !user.getString("password").equals(params.optString("password"))) {
                continue;
            }
            String role = user.getString("role");
            boolean admin = loginType == 1 && role.equals(ADMIN);
            boolean tenantUser = loginType == 0 && !role.equals(ADMIN)
                    && user.optString("tenant").equals(params.optString("tenant"));
            if (admin || tenantUser) {
                return ok("登录成功").put("user", user);
            }
        }
        return refuse("单位、用户名、密码或登录类型有误");
    }

    /** An admin or department admin scans a staff member's badge code. */
    private JSONObject adminCheckIn(JSONObject params, JSONObject user) throws JSONException {
        if (user == null || user.getString("role").equals(STAFF)) {
            return refuse(user == null ? "请先登录" : "无打卡权限");
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject staff = users.getJSONObject(i);
            boolean ofTenant = user.getString("role").equals(ADMIN)
                    || staff.optString("tenant").equals(user.optString("tenant"));
            if (staff.getString("role").equals(STAFF) && ofTenant
                    && staff.optString("badge_code").equals(params.optString("content"))) {
                return checkIn(staff, params);
            }
        }
        return refuse("无效的二维码");
    }

    /** A staff member scans a workplace code of the own tenant. */
    private JSONObject staffCheckIn(JSONObject params, JSONObject user) throws JSONException {
        if (user == null || !user.getString("role").equals(STAFF)) {
            return refuse(user == null ? "请先登录" : "无打卡权限");
        }
        JSONArray tenants = data.getJSONArray("tenants");
        for (int i = 0; i < tenants.length(); i++) {
            JSONObject tenant = tenants.getJSONObject(i);
            if (!tenant.getString("name").equals(user.getString("tenant"))) {
                continue;
            }
            JSONArray codes = tenant.getJSONArray("workplace_codes");
            for (int j = 0; j < codes.length(); j++) {
                if (codes.getString(j).equals(params.optString("content"))) {
                    return checkIn(user, params);
                }
            }
        }
        return refuse("无效的二维码");
    }

    private JSONObject checkIn(JSONObject staff, JSONObject params) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject record = new JSONObject()
                .put("user_name", staff.getString("name"))
                .put("tenant", staff.getString("tenant"))
                .put("work_datetime", now)
                .put("work_x", params.opt("work_x"))
                .put("work_y", params.opt("work_y"))
                .put("work_address", params.opt("work_address"));
        checkIns.add(record);
        JSONObject reply = ok(staff.getString("name") + "打卡成功");
        return reply.put("data", new JSONObject().put("user_name", staff.getString("name")).put("work_datetime", now));
    }

    private JSONObject records(JSONObject params, Map<String, String> form, JSONObject user) throws JSONException {
        String name = params.optString("user_name");
        List<JSONObject> found = new ArrayList<>();
        for (int i = checkIns.size() - 1; i >= 0; i--) {
            JSONObject record = checkIns.get(i);
            String time = record.getString("work_datetime");
            if ((user.getString("role").equals(ADMIN) || record.getString("tenant").equals(user.optString("tenant")))
                    && time.compareTo(params.getString("begin_date")) >= 0
                    && time.compareTo(params.getString("end_date")) <= 0
                    && record.getString("user_name").contains(name)) {
                found.add(record);
            }
        }
        int start = Integer.parseInt(form.get("start"));
        int limit = Integer.parseInt(form.get("limit"));
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + limit); i++) {
            page.put(new JSONObject().put("user_name", found.get(i).getString("user_name"))
                    .put("work_datetime", found.get(i).getString("work_datetime")));
        }
        return ok("查询成功").put("currPage", Integer.parseInt(form.get("page")))
                .put("totalPage", Math.max(1, (found.size() + limit - 1) / limit)).put("data", page);
    }

    /** The release of the asked app, where its version code is above the asked one. */
    private JSONObject update(Map<String, String> query, HttpExchange exchange) throws JSONException {
        JSONObject release = data.getJSONObject("release");
        JSONObject reply = new JSONObject();
        if (release.getString("app").equals(query.get("app"))
                && release.getInt("version_code") > Integer.parseInt(query.get("version"))) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            reply.put("download_url", "http://" + host + "/download/" + release.getString("apk"));
            reply.put("force_update", release.getBoolean("force_update") ? "1" : "0");
        }
        return reply;
    }

    private void download(HttpExchange exchange, String name) throws IOException, JSONException {
        File apk = new File(dataDir, data.getJSONObject("release").getString("apk"));
        if (!name.equals(apk.getName()) || !apk.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(apk.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private synchronized JSONObject session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair[0].equals(COOKIE) && pair.length == 2 && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status_code", "00").put("message", message);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("status_code", "01").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, String cookie, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/");
        }
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String field : text.split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return fields;
    }
}
