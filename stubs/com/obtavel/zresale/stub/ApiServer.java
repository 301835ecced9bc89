/*
 * 替身服务器：在本机回环地址上替代应用所调用的 API 服务器（stands in for the app's API servers）。
 * 只用于测试和本地试用；数据来自 stubs/data.json（或启动时指定的同格式文件），运行中的改动只保存在内存里。
 */
package com.obtavel.zresale.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 应用 API 服务器的替身：一个 JDK HttpServer，按路径（不区分大小写、忽略主机名）应答应用调用的 16 个接口，
 * 返回 {ResponseID, Message, Data} 信封；另外提供占位图片（/img/*.png）和安装包（/download/*）。
 * <p>
 * 用法：{@code ApiServer s = ApiServer.start(null); ... s.url() ... s.stop();}
 * 或命令行 {@code java com.obtavel.zresale.stub.ApiServer [数据文件] [端口]}。
 */
public class ApiServer {

    /** 默认数据文件（相对于工作目录） */
    public static final String DEFAULT_DATA = "stubs/data.json";

    /** 1x1 的占位 PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** 占位安装包 */
    private static final byte[] APK = "placeholder apk served by the stand-in server".getBytes(StandardCharsets.UTF_8);

    /** 接口处理：body 为请求体，user 为令牌对应的用户（登录接口为 null） */
    private interface Api {
        Object call(JSONObject body, JSONObject user);
    }

    /** 业务失败：ResponseID 与 Message */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int id;

        Fail(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final HttpServer http;
    private int seq;

    private ApiServer(JSONObject data, int port) throws IOException {
        this.data = data;
        this.seq = data.getJSONArray("Orders").size() + data.getJSONArray("Borrows").size();
        routes.put("/api/zgjapp/login", this::login);
        routes.put("/api/zgjapp/homepage", this::homePage);
        routes.put("/api/misc/noticelist", this::noticeList);
        routes.put("/api/user/auditingflowlist", this::auditList);
        routes.put("/api/misc/workflowtype", (b, u) -> copy(data.getJSONArray("BillTypes")));
        routes.put("/api/retailborrow/insert", this::borrowInsert);
        routes.put("/api/retail/sncodechecking", this::snCheck);
        routes.put("/api/di/getmemberinfo", this::memberInfo);
        routes.put("/api/retail/preview", this::preview);
        routes.put("/api/retail/insert", this::retailInsert);
        routes.put("/api/user/editpwd", this::editPwd);
        routes.put("/api/retail/list", this::retailList);
        routes.put("/api/retail/close", this::retailClose);
        routes.put("/api/zgjapp/personalcenter", this::personalCenter);
        routes.put("/api/user/logout", (b, u) -> {
            tokens.remove(str(b, "token"));
            return new JSONObject();
        });
        routes.put("/api/product/categorylist", this::categoryList);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * 在空闲的回环端口上启动
     *
     * @param dataFile 数据文件；null 时用 stubs/data.json（找不到再找类路径上的 /data.json）
     */
    public static ApiServer start(String dataFile) throws IOException {
        return new ApiServer(load(dataFile), 0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** 形如 http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** 内存中的全部数据（与数据文件同结构），测试可直接查看或修改，如 Orders、Borrows、Users、App */
    public JSONObject data() {
        return data;
    }

    /** 命令行：ApiServer [数据文件] [端口]，端口默认取空闲端口 */
    public static void main(String[] args) throws IOException {
        String file = args.length > 0 && !"-".equals(args[0]) ? args[0] : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ApiServer server = new ApiServer(load(file), port);
        System.out.println("API stand-in server listening on " + server.url());
    }

    private static JSONObject load(String file) throws IOException {
        byte[] bytes;
        Path path = Paths.get(file != null ? file : DEFAULT_DATA);
        if (file != null || Files.exists(path)) {
            bytes = Files.readAllBytes(path);
        } else {
            InputStream in = ApiServer.class.getResourceAsStream("/data.json");
            if (in == null) {
                throw new FileNotFoundException(DEFAULT_DATA);
            }
            bytes = readAll(in);
        }
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
    }

    // ------------------------------------------------------------------ 传输

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.toLowerCase(Locale.ROOT);
        try {
            if (key.startsWith("/img/") && key.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            if (key.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
                return;
            }
            Api api = routes.get(key);
            if (api == null) {
                sendJson(ex, 404, envelope(404, "接口不存在：" + path, null));
                return;
            }
            Object result;
            try {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                JSONObject user = null;
                if (!key.endsWith("/login")) {
                    user = tokens.get(str(body, "token"));
                    if (user == null) {
                        throw new Fail(1, "登录已失效，请重新登录");
                    }
                }
                result = envelope(0, "操作成功", api.call(body, user));
            } catch (Fail f) {
                result = envelope(f.id, f.getMessage(), null);
            } catch (RuntimeException e) {
                result = envelope(2, "请求数据有误：" + e.getMessage(), null);
            }
            sendJson(ex, 200, result);
        } finally {
            ex.close();
        }
    }

    private static JSONObject envelope(int id, String message, Object data) {
        JSONObject o = obj("ResponseID", id, "Message", message);
        if (data != null) {
            o.put("Data", data);
        }
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ 请求字段（键名不区分大小写）

    private static Object get(JSONObject o, String k) {
        if (o.containsKey(k)) {
            return o.get(k);
        }
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(k)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static String str(JSONObject o, String k) {
        Object v = get(o, k);
        return v == null ? "" : v.toString();
    }

    private static int num(JSONObject o, String k, int def) {
        Object v = get(o, k);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = v == null ? "" : v.toString().trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(2, k + " 应为整数：" + s);
        }
    }

    private static JSONArray arr(JSONObject o, String k) {
        Object v = get(o, k);
        if (v == null) {
            return new JSONArray();
        }
        if (!(v instanceof JSONArray)) {
            throw new Fail(2, k + " 应为数组");
        }
        return (JSONArray) v;
    }

    private static BigDecimal money(String s, String name) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            if (v.signum() < 0) {
                throw new Fail(2, name + " 不能为负数：" + s);
            }
            return v;
        } catch (NumberFormatException e) {
            throw new Fail(2, name + " 金额格式错误：" + s);
        }
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 日期参数：空或 yyyy-MM-dd（可带时间，只取日期部分） */
    private static String date(JSONObject o, String k) {
        String v = str(o, k).trim();
        if (!v.isEmpty() && !v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            throw new Fail(2, k + " 日期格式应为 yyyy-MM-dd：" + v);
        }
        return v.length() > 10 ? v.substring(0, 10) : v;
    }

    private static boolean inDates(JSONObject body, String dateAdded) {
        String start = date(body, "StartDate");
        String end = date(body, "EndDate");
        String day = dateAdded == null ? "" : dateAdded.length() > 10 ? dateAdded.substring(0, 10) : dateAdded;
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** 分页：PageIndex 从 1 开始，PageSize 默认 12；TotalPages 至少为 1 */
    private static JSONObject page(JSONObject body, List<JSONObject> rows) {
        int index = num(body, "PageIndex", 1);
        int size = num(body, "PageSize", 12);
        if (index < 1 || size < 1) {
            throw new Fail(2, "分页参数错误");
        }
        int total = rows.size();
        int from = (int) Math.min(total, (long) (index - 1) * size);
        int to = (int) Math.min(total, (long) from + size);
        return obj("PageIndex", index, "PageSize", size, "TotalPages", Math.max(1, (total + size - 1) / size),
                "TotalRows", total, "Data", new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
    }

    /** 按 DateAdded 倒序 */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> String.valueOf(b.getString("DateAdded")).compareTo(String.valueOf(a.getString("DateAdded"))));
        return rows;
    }

    // ------------------------------------------------------------------ 数据查找

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static Object copy(Object o) {
        return JSON.parse(JSON.toJSONString(o), Feature.OrderedField);
    }

    private List<JSONObject> list(String section) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : data.getJSONArray(section)) {
            rows.add((JSONObject) o);
        }
        return rows;
    }

    private JSONObject find(String section, String key, Object value) {
        for (JSONObject o : list(section)) {
            if (String.valueOf(value).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private JSONObject product(int id) {
        JSONObject p = find("Products", "Id", id);
        if (p == null) {
            throw new Fail(2, "商品不存在：" + id);
        }
        return p;
    }

    /** 用户有权限的门店分店，形如 {StoreId, StoreName, BranchId, BranchName, isSelected} */
    private List<JSONObject> branches(JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject store : list("Stores")) {
            for (Object b : store.getJSONArray("Branches")) {
                JSONObject branch = (JSONObject) b;
                if (user.getJSONArray("Branches").contains(branch.getInteger("BranchId"))) {
                    rows.add(obj("StoreId", store.getIntValue("StoreId"), "StoreName", store.getString("StoreName"),
                            "BranchId", branch.getIntValue("BranchId"), "BranchName", branch.getString("BranchName"),
                            "isSelected", 0));
                }
            }
        }
        return rows;
    }

    private void checkBranch(JSONObject user, int storeId, int branchId) {
        for (JSONObject b : branches(user)) {
            if (b.getIntValue("StoreId") == storeId && b.getIntValue("BranchId") == branchId) {
                return;
            }
        }
        throw new Fail(2, "门店不存在或无权限：" + storeId + "/" + branchId);
    }

    /** 本店库存中的串码（条码）记录 */
    private JSONObject stock(String sn, int storeId, int branchId) {
        for (JSONObject s : list("Stock")) {
            if (s.getString("SNCode").equalsIgnoreCase(sn) && s.getIntValue("StoreId") == storeId
                    && s.getIntValue("BranchId") == branchId) {
                return s;
            }
        }
        return null;
    }

    /** 先按手机号、再按会员卡号查会员；都没有时返回 null */
    private JSONObject member(String phone, String card) {
        JSONObject m = phone.isEmpty() ? null : find("Members", "Phone", phone);
        if (m == null && !card.isEmpty()) {
            m = find("Members", "VIPCardNum", card);
        }
        return m;
    }

    private JSONObject category(JSONArray nodes, int id) {
        for (Object o : nodes == null ? new JSONArray() : nodes) {
            JSONObject c = (JSONObject) o;
            JSONObject hit = c.getIntValue("Id") == id ? c : category(c.getJSONArray("Childs"), id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private List<JSONObject> ordersOf(JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list("Orders")) {
            if (o.getIntValue("UserIdAdded") == user.getIntValue("UserId")) {
                rows.add(o);
            }
        }
        return rows;
    }

    private String abs(String path) {
        return path == null ? "" : path.startsWith("/") ? url() + path : path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private String nextCode(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%04d", ++seq);
    }

    // ------------------------------------------------------------------ 接口

    /** E1 登录：核对密码，发放令牌 */
    private Object login(JSONObject b, JSONObject none) {
        String name = str(b, "UserName");
        String pwd = str(b, "userPwd");
        if (name.trim().isEmpty() || pwd.isEmpty()) {
            throw new Fail(2, "请输入用户名和密码");
        }
        JSONObject user = find("Users", "UserName", name.trim());
        if (user == null || !pwd.equals(user.getString("Password"))) {
            throw new Fail(2, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return obj("Token", token, "UserId", user.getString("UserId"), "UserName", user.getString("UserName"),
                "RealName", user.getString("RealName"), "Roles", user.getString("Roles"));
    }

    /** E2 首页：版本、用户、未读公告数、广告、菜单（含待办数）、公告标题、门店 */
    private Object homePage(JSONObject b, JSONObject user) {
        JSONObject app = data.getJSONObject("App");
        int unread = 0;
        JSONArray msgs = new JSONArray();
        for (JSONObject n : newestFirst(list("Notices"))) {
            unread += n.getIntValue("HasBeenRead") == 0 ? 1 : 0;
            msgs.add(obj("Id", n.getIntValue("Id"), "Title", n.getString("Title")));
        }
        JSONArray menus = new JSONArray();
        for (JSONObject m : list("Menus")) {
            JSONObject menu = (JSONObject) copy(m);
            menu.put("Icon", abs("/img/" + m.getString("Icon")));
            menu.put("ToDoCounter", toDo(m.getString("Url"), user));
            menus.add(menu);
        }
        return obj("AndroidVer", app.getString("AndroidVer"), "AndroidUpdateUrl", abs(app.getString("AndroidUpdateUrl")),
                "VerUpdate", app.getIntValue("VerUpdate"), "UserId", user.getString("UserId"),
                "RealName", user.getString("RealName"), "Roles", user.getString("Roles"), "AlarmCounter", unread,
                "Adv", obj("Url", abs(app.getString("Adv"))), "Menus", menus, "Msgs", msgs,
                "Branchs", branches(user));
    }

    /** 菜单待办数：1 本人待付款/待补单的订单，2 本人未处理的借用，3 待本人审核的单据，其它 0 */
    private int toDo(String link, JSONObject user) {
        String type = link.split("ool://")[1].split("&")[0].split("=")[1];
        int count = 0;
        int userId = user.getIntValue("UserId");
        if ("1".equals(type)) {
            for (JSONObject o : ordersOf(user)) {
                count += o.getIntValue("Status") == 3 || o.getIntValue("Status") == 16 ? 1 : 0;
            }
        } else if ("2".equals(type)) {
            for (JSONObject o : list("Borrows")) {
                count += o.getIntValue("UserId") == userId && o.getIntValue("Status") == 0 ? 1 : 0;
            }
        } else if ("3".equals(type)) {
            for (JSONObject o : list("AuditFlows")) {
                count += o.getIntValue("UserId") == userId && o.getIntValue("Status") == 0 ? 1 : 0;
            }
        }
        return count;
    }

    /** E3 公告列表：按日期筛选、倒序、分页 */
    private Object noticeList(JSONObject b, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list("Notices")) {
            if (inDates(b, n.getString("DateAdded"))) {
                rows.add(n);
            }
        }
        return page(b, newestFirst(rows));
    }

    /** E4 审核列表：待本人审核（Status 0）或已审核（1），按日期和单据类型筛选、分页 */
    private Object auditList(JSONObject b, JSONObject user) {
        int status = num(b, "Status", 0);
        int billType = num(b, "BillType", 0);
        if (status != 0 && status != 1) {
            throw new Fail(2, "审核状态无效：" + status);
        }
        if (billType != 0 && find("BillTypes", "Id", billType) == null) {
            throw new Fail(2, "单据类型不存在：" + billType);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : list("AuditFlows")) {
            if (f.getIntValue("UserId") == user.getIntValue("UserId") && f.getIntValue("Status") == status
                    && (billType == 0 || f.getIntValue("BillType") == billType) && inDates(b, f.getString("DateAdded"))) {
                JSONObject row = (JSONObject) copy(f);
                row.put("BillTypeName", find("BillTypes", "Id", f.getIntValue("BillType")).getString("Title"));
                rows.add(row);
            }
        }
        return page(b, newestFirst(rows));
    }

    /** E6 借用调机：商品须存在、数量至少 1 */
    private Object borrowInsert(JSONObject b, JSONObject user) {
        JSONArray details = new JSONArray();
        for (Object o : arr(b, "Details")) {
            JSONObject row = (JSONObject) o;
            JSONObject p = product(num(row, "ProId", 0));
            int count = num(row, "ProCount", 0);
            if (count < 1) {
                throw new Fail(2, "数量应大于0：" + p.getString("Name"));
            }
            details.add(obj("ProId", p.getIntValue("Id"), "ProName", p.getString("Name"), "ProCount", count));
        }
        if (details.isEmpty()) {
            throw new Fail(2, "请添加借用商品");
        }
        JSONObject borrow = obj("Id", data.getJSONArray("Borrows").size() + 1, "Code", nextCode("JY"),
                "Status", num(b, "Status", 0), "DateAdded", now(), "UserId", user.getIntValue("UserId"),
                "UserName", user.getString("RealName"), "Details", details);
        data.getJSONArray("Borrows").add(borrow);
        return obj("Id", borrow.getIntValue("Id"), "Code", borrow.getString("Code"));
    }

    /** E7 串码查询：在该门店分店的库存里找 */
    private Object snCheck(JSONObject b, JSONObject user) {
        String sn = str(b, "SNCode").trim();
        if (sn.isEmpty()) {
            throw new Fail(2, "请输入串码");
        }
        JSONObject s = stock(sn, num(b, "StoreId", 0), num(b, "BranchId", 0));
        if (s == null) {
            throw new Fail(2, "本店库存中没有该串码：" + sn);
        }
        JSONObject p = product(s.getIntValue("ProId"));
        return obj("Id", p.getIntValue("Id"), "Name", p.getString("Name"), "Brand", p.getString("Brand"),
                "Color", p.getString("Color"), "SNCode", s.getString("SNCode"), "HaveImei", p.getIntValue("HaveImei"),
                "RetailPrice", p.getString("RetailPrice"), "CategoryId", p.getIntValue("CategoryId"),
                "ProType", p.getIntValue("ProType"), "AccountingType", p.getIntValue("AccountingType"));
    }

    /** E8 会员信息：按手机号或卡号查找，附标签（IsCheck）、代金券、分类折扣 */
    private Object memberInfo(JSONObject b, JSONObject user) {
        String phone = str(b, "MemberPhone").trim();
        String card = str(b, "CardNo").trim();
        if (phone.isEmpty() && card.isEmpty()) {
            throw new Fail(2, "请输入手机号或会员卡号");
        }
        JSONObject m = member(phone, card);
        if (m == null) {
            throw new Fail(2, "未找到该会员");
        }
        JSONArray labels = new JSONArray();
        for (JSONObject l : list("Labels")) {
            JSONObject label = (JSONObject) copy(l);
            label.put("IsCheck", m.getJSONArray("Labels").contains(l.getInteger("Id")) ? 1 : 0);
            labels.add(label);
        }
        JSONArray discounts = new JSONArray();
        for (Object o : m.getJSONArray("Discounts")) {
            JSONObject d = (JSONObject) copy(o);
            JSONObject cate = category(data.getJSONArray("Categories"), d.getIntValue("CateId"));
            d.put("CateName", cate == null ? "" : cate.getString("Name"));
            discounts.add(d);
        }
        return obj("Id", m.getIntValue("Id"), "RealName", m.getString("RealName"), "Phone", m.getString("Phone"),
                "VIPCardNum", m.getString("VIPCardNum"), "Gender", m.getIntValue("Gender"),
                "BirthDay", m.getString("BirthDay"), "Remark", m.getString("Remark"), "Memberlabels", labels,
                "MemberVouchers", copy(m.getJSONArray("Vouchers")), "MemberDicount", discounts);
    }

    /** E9 预开单预览：只接受待补单（Status 16）的订单 */
    private Object preview(JSONObject b, JSONObject user) {
        JSONObject o = preOpened(str(b, "Code").trim());
        JSONArray details = new JSONArray();
        for (Object d : o.getJSONArray("Details")) {
            JSONObject row = (JSONObject) copy(d);
            row.remove("Discount");
            details.add(row);
        }
        return obj("Code", o.getString("Code"), "StoreId", o.getIntValue("StoreId"), "BranchId", o.getIntValue("BranchId"),
                "TotalProCount", o.getIntValue("TotalProCount"), "MemberPhone", o.getString("MemberPhone"),
                "CardNo", o.getString("CardNo"), "ReceiptTitle", o.getString("ReceiptTitle"),
                "TaxNum", o.getString("TaxNum"), "TotalPrice", o.getString("TotalPrice"), "Details", details);
    }

    private JSONObject preOpened(String code) {
        JSONObject o = code.isEmpty() ? null : find("Orders", "Code", code);
        if (o == null) {
            throw new Fail(2, "订单不存在：" + code);
        }
        if (o.getIntValue("Status") != 16) {
            throw new Fail(2, "该订单不是待补单的预开单：" + code);
        }
        return o;
    }

    /**
     * E10 开单：校验门店、商品、串码、会员代金券，计算总价、优惠（匹配分类的会员折扣 + 所选代金券面值）和实付，
     * 保存为待付款订单；带 Code 时补全该预开单。
     */
    private Object retailInsert(JSONObject b, JSONObject user) {
        int storeId = num(b, "StoreId", 0);
        int branchId = num(b, "BranchId", 0);
        checkBranch(user, storeId, branchId);
        String code = str(b, "Code").trim();
        JSONObject order = code.isEmpty() ? null : preOpened(code);
        JSONObject member = member(str(b, "MemberPhone").trim(), str(b, "CardNo").trim());
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        int totalCount = 0;
        Set<String> usedVouchers = new HashSet<>();
        JSONArray details = new JSONArray();
        for (Object o : arr(b, "Details")) {
            JSONObject row = (JSONObject) o;
            JSONObject p = product(num(row, "Id", 0));
            int count = num(row, "ProCount", 1);
            String sn = str(row, "SNCode").trim();
            if (count < 1) {
                throw new Fail(2, "数量应大于0：" + p.getString("Name"));
            }
            if (p.getIntValue("HaveImei") == 1) {
                JSONObject s = stock(sn, storeId, branchId);
                if (count != 1 || s == null || s.getIntValue("ProId") != p.getIntValue("Id")) {
                    throw new Fail(2, "串码不在本店库存：" + p.getString("Name") + " " + sn);
                }
            }
            BigDecimal price = money(str(row, "ProPrice"), "ProPrice");
            BigDecimal amount = price.multiply(BigDecimal.valueOf(count));
            BigDecimal off = BigDecimal.ZERO;
            if (member != null && !arr(row, "MemberDicount").isEmpty()) {
                for (Object r : member.getJSONArray("Discounts")) {
                    JSONObject rule = (JSONObject) r;
                    if (rule.getIntValue("CateId") == p.getIntValue("CategoryId")) {
                        BigDecimal rate = new BigDecimal(rule.getString("Discount"));
                        off = amount.multiply(BigDecimal.TEN.subtract(rate)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
                    }
                }
            }
            for (Object v : arr(row, "MemberVouchers")) {
                String voucherNum = str((JSONObject) v, "VoucherNum");
                JSONObject voucher = null;
                for (Object mv : member == null ? new JSONArray() : member.getJSONArray("Vouchers")) {
                    if (((JSONObject) mv).getString("VoucherNum").equals(voucherNum)) {
                        voucher = (JSONObject) mv;
                    }
                }
                if (voucher == null || !usedVouchers.add(voucherNum)) {
                    throw new Fail(2, "代金券无效或重复使用：" + voucherNum);
                }
                off = off.add(money(voucher.getString("FaceValue"), "FaceValue"));
            }
            total = total.add(amount);
            discount = discount.add(off);
            totalCount += count;
            details.add(obj("ProId", p.getIntValue("Id"), "ProName", p.getString("Name"),
                    "ProPrice", fmt(price), "ProCount", count, "SNCode", sn,
                    "HaveImei", p.getIntValue("HaveImei"), "ProType", p.getIntValue("ProType"),
                    "AccountingType", p.getIntValue("AccountingType"), "CategoryId", p.getIntValue("CategoryId"),
                    "Discount", fmt(off)));
        }
        if (details.isEmpty()) {
            throw new Fail(2, "请添加商品");
        }
        String depositText = str(b, "DepositMoney").trim();
        BigDecimal deposit = depositText.isEmpty() ? BigDecimal.ZERO : money(depositText, "DepositMoney");
        discount = discount.min(total);
        BigDecimal finalPrice = total.subtract(discount);
        if (order == null) {
            order = obj("Code", nextCode("LS"), "Status", 3, "StatusName", "待付款",
                    "BusinessType", deposit.signum() > 0 ? -1 : 0, "DateAdded", now(),
                    "UserIdAdded", user.getIntValue("UserId"), "UserNameAdded", user.getString("RealName"),
                    "DepositMoney", deposit.signum() > 0 ? fmt(deposit) : "");
            data.getJSONArray("Orders").add(order);
        } else if (deposit.signum() > 0) {
            order.put("DepositMoney", fmt(deposit));
        }
        order.put("Status", 3);
        order.put("StatusName", "待付款");
        order.put("StoreId", storeId);
        order.put("BranchId", branchId);
        order.put("TotalPrice", fmt(total));
        order.put("TotalDiscount", fmt(discount));
        order.put("FinalPrice", fmt(finalPrice));
        order.put("TotalProCount", totalCount);
        for (String k : new String[]{"MemberPhone", "CardNo", "MemberName", "BirthDay", "MemberLabels",
                "ReceiptTitle", "TaxNum", "Description"}) {
            order.put(k, str(b, k).trim());
        }
        order.put("Gender", num(b, "Gender", 0));
        order.put("Details", details);
        return obj("Code", order.getString("Code"), "TotalPrice", total.setScale(2, RoundingMode.HALF_UP),
                "TotalDiscount", discount.setScale(2, RoundingMode.HALF_UP),
                "FinalPrice", finalPrice.setScale(2, RoundingMode.HALF_UP));
    }

    /** E11 修改密码：核对原密码，新密码 6-20 位 */
    private Object editPwd(JSONObject b, JSONObject user) {
        String oldPwd = str(b, "OldPwd");
        String newPwd = str(b, "NewPwd");
        if (!oldPwd.equals(user.getString("Password"))) {
            throw new Fail(2, "原密码错误");
        }
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            throw new Fail(2, "新密码应为6-20位");
        }
        user.put("Password", newPwd);
        return new JSONObject();
    }

    /** E12 开单记录：本人（Me 1）的订单，按状态（"" 为全部）和日期筛选，倒序分页 */
    private Object retailList(JSONObject b, JSONObject user) {
        String status = str(b, "Status").trim();
        if (!status.isEmpty()) {
            num(b, "Status", 0);
        }
        boolean mine = num(b, "Me", 1) == 1;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : mine ? ordersOf(user) : list("Orders")) {
            if ((status.isEmpty() || status.equals(o.getString("Status"))) && inDates(b, o.getString("DateAdded"))) {
                JSONObject row = (JSONObject) copy(o);
                row.remove("Details");
                rows.add(row);
            }
        }
        return page(b, newestFirst(rows));
    }

    /** E13 取消订单：只有待付款（Status 3）的订单可取消 */
    private Object retailClose(JSONObject b, JSONObject user) {
        Object value = get(b, "Code");
        JSONArray codes = new JSONArray();
        if (value instanceof JSONArray) {
            codes = (JSONArray) value;
        } else if (value != null) {
            codes.add(value);
        }
        List<JSONObject> orders = new ArrayList<>();
        for (Object c : codes) {
            JSONObject o = find("Orders", "Code", String.valueOf(c).trim());
            if (o == null) {
                throw new Fail(2, "订单不存在：" + c);
            }
            if (o.getIntValue("Status") != 3) {
                throw new Fail(2, "只有待付款的订单可以取消：" + c);
            }
            orders.add(o);
        }
        if (orders.isEmpty()) {
            throw new Fail(2, "请选择要取消的订单");
        }
        for (JSONObject o : orders) {
            o.put("Status", -1);
            o.put("StatusName", "已取消");
        }
        return new JSONObject();
    }

    /** E14 个人中心：本人已付款（Status 6）订单的销售总额、单数、客单价，以及退货（Status 7）单数 */
    private Object personalCenter(JSONObject b, JSONObject user) {
        BigDecimal total = BigDecimal.ZERO;
        int paid = 0;
        int returned = 0;
        for (JSONObject o : ordersOf(user)) {
            if (o.getIntValue("Status") == 6) {
                total = total.add(new BigDecimal(o.getString("FinalPrice")));
                paid++;
            } else if (o.getIntValue("Status") == 7) {
                returned++;
            }
        }
        BigDecimal average = paid == 0 ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(paid), 2, RoundingMode.HALF_UP);
        JSONArray rows = new JSONArray();
        rows.add(obj("RealName", user.getString("RealName"), "Label", "元", "Amount", fmt(total), "Title", "销售总额(元)"));
        rows.add(obj("RealName", "", "Label", "单", "Amount", String.valueOf(paid), "Title", "订单数"));
        rows.add(obj("RealName", "", "Label", "元", "Amount", fmt(average), "Title", "客单价(元)"));
        rows.add(obj("RealName", "", "Label", "单", "Amount", String.valueOf(returned), "Title", "退货数"));
        return rows;
    }

    /** E16 分类树：每个节点带自身及全部下级的 Ids，Category 为分类路径 */
    private Object categoryList(JSONObject b, JSONObject user) {
        JSONArray rows = new JSONArray();
        for (Object c : data.getJSONArray("Categories")) {
            rows.add(categoryNode((JSONObject) c, ""));
        }
        return rows;
    }

    private JSONObject categoryNode(JSONObject c, String parent) {
        String path = parent.isEmpty() ? c.getString("Name") : parent + "/" + c.getString("Name");
        JSONArray ids = new JSONArray();
        ids.add(c.getIntValue("Id"));
        JSONArray childs = new JSONArray();
        for (Object o : c.containsKey("Childs") ? c.getJSONArray("Childs") : new JSONArray()) {
            JSONObject child = categoryNode((JSONObject) o, path);
            ids.addAll(child.getJSONArray("Ids"));
            childs.add(child);
        }
        return obj("Id", c.getIntValue("Id"), "Category", path, "Name", c.getString("Name"), "Ids", ids, "Childs", childs);
    }
}
