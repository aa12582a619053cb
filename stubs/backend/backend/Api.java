// Stand-in for the app's backend server (the real one cannot be had): its endpoints and the data they
// work on, loaded from stubs/backend-data/seed.json and kept in memory, so changes live as long as
// the process. Answers are {"code":"0","msg":...,"data":...}; "F00001" means no data, "11111" a bad appToken.
package backend;

import backend.Backend.Req;
import backend.Backend.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

class Api {

    final Path dataDir;
    private final JsonObject seed;
    private final JsonArray categories;
    private final List<JsonObject> areas, landmarks, merchants, goods, banners, versions, startPages, users;
    private final Map<String, String> tokens = new HashMap<>();          // appToken -> user id
    private final Map<String, String[]> codes = new HashMap<>();         // phone|event -> {code, expiry ms}
    private final Map<String, List<String>> outbox = new HashMap<>();    // phone -> codes sent
    private final Map<String, Integer> counts = new HashMap<>();         // type:id -> ad views, bid:id -> bid clicks
    private final Map<String, List<JsonObject>> submissions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();         // up/N.ext -> bytes
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Api(String seedJson, Path dataDir) {
        this.dataDir = dataDir;
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        categories = seed.getAsJsonArray("categories");
        areas = list("areas");
        landmarks = list("landmarks");
        merchants = list("merchants");
        goods = list("goods");
        banners = list("banners");
        versions = list("versions");
        startPages = list("startPages");
        users = list("users");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    synchronized String answer(Req r) {
        JsonObject o = new JsonObject();
        try {
            JsonElement data = route(r);
            o.addProperty("code", "0");
            o.addProperty("msg", "成功");
            o.add("data", data);
        } catch (Fail f) {
            o.addProperty("code", f.code);
            o.addProperty("msg", f.getMessage());
        }
        return o.toString();
    }

    private JsonElement route(Req r) throws Fail {
        switch (r.path.substring("rest/app/".length())) {
            case "index/list": return index(r);
            case "merchant/params": return jiChu();
            case "merchant/list": return page(sort(filter(r, merchants), r, m -> m), r, m -> merchantOut(m, r));
            case "merchant/detail": return merchantDetail(r);
            case "merchant/submitNew": return submitNew(r);
            case "merchant/submitError": return submitError(r);
            case "goods/list": return page(goodsOf(merchant(r.p("merchantId"))), r, g -> goodsOut(g, r));
            case "goods/detail": return goodsDetail(r);
            case "goods/comment": return comments(r);
            case "search/index": return search(r);
            case "search/word": return words(r);
            case "suggestion/submit": return suggestion(r);
            case "recomment/list": return recommend(r);
            case "banner/goods": return page(byIds(goods, banner(r, "1").getAsJsonArray("goodsIds")), r, g -> goodsOut(g, r));
            case "banner/merchant": return page(byIds(merchants, banner(r, "2").getAsJsonArray("merchantIds")), r, m -> merchantOut(m, r));
            case "banner/poster": return bannerOut(banner(r, "3"), r);
            case "banner/content": return bannerOut(banner(r, "4"), r);
            case "version/last": return version(r);
            case "loadingPage/search": return startPage(r);
            case "sms/send": return sms(r);
            case "user/login": return login(r);
            case "user/checkPhone": return checkPhone(r);
            case "user/modifyPhone": return modifyPhone(r);
            case "user/modifyPassword": return modifyPassword(r);
            case "user/modifyUserDetail": return modifyUserDetail(r);
            case "user/modifyUserImage": return modifyUserImage(r);
            case "user/allowTvLogin": return allowTvLogin(r);
            case "landmark/get": return landmarkTree();
            case "category/get": return obj("category", tree(categories));
            case "cost/add": return costAdd(r);
            default: throw new Fail("404", "没有这个接口: " + r.path);
        }
    }

    // ---- small helpers

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        return num(s(o, key), 0);
    }

    private static int num(String s, int none) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return none;
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    private static JsonObject byId(List<JsonObject> l, String id) {
        for (JsonObject o : l) {
            if (s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> byIds(List<JsonObject> l, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject o = byId(l, id.getAsString());
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    private static String pic(Req r, String name) {
        return r.base + "pic/" + name;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** One page of rows (page from 1, rows 10 by default); a page with no rows, first or past the end, is an empty list. */
    private static JsonArray page(List<JsonObject> all, Req r, Function<JsonObject, JsonObject> out) throws Fail {
        int rows = num(r.p("rows"), 10) > 0 ? num(r.p("rows"), 10) : 10;
        long from = (long) (Math.max(1, num(r.p("page"), 1)) - 1) * rows;
        JsonArray a = new JsonArray();
        for (JsonObject o : all.subList((int) Math.min(all.size(), from), (int) Math.min(all.size(), from + rows))) {
            a.add(out.apply(o));
        }
        return a;
    }

    /** Metres between two points given as longitude/latitude text, or -1 when one is missing. */
    private static double meters(String x1, String y1, String x2, String y2) {
        try {
            double rad = Math.PI / 180, la1 = Double.parseDouble(y1) * rad, la2 = Double.parseDouble(y2) * rad;
            double dx = (Double.parseDouble(x2) - Double.parseDouble(x1)) * rad;
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dx / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(a));
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** Distance from the caller (mapX/mapY) to a merchant. */
    private static double distance(Req r, JsonObject m) {
        return meters(r.p("mapX"), r.p("mapY"), s(m, "mapX"), s(m, "mapY"));
    }

    private static String distanceText(double d) {
        return d < 0 ? "" : d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000);
    }

    // ---- categories, areas, landmarks

    private static JsonObject findCat(JsonArray cats, String id) {
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            JsonObject f = s(c, "id").equals(id) ? c : c.has("children") ? findCat(c.getAsJsonArray("children"), id) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The category and all below it. */
    private Set<String> withChildren(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        JsonObject c = findCat(categories, id);
        if (c != null && c.has("children")) {
            for (JsonElement e : c.getAsJsonArray("children")) {
                ids.addAll(withChildren(s(e.getAsJsonObject(), "id")));
            }
        }
        return ids;
    }

    /** The category tree as the pickers read it: every parent's children start with "全部", carrying the parent's id. */
    private static JsonArray tree(JsonArray cats) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = obj("id", s(c, "id"), "name", s(c, "name"));
            if (c.has("children")) {
                JsonArray ch = new JsonArray();
                ch.add(obj("id", s(c, "id"), "name", "全部"));
                ch.addAll(tree(c.getAsJsonArray("children")));
                o.add("children", ch);
            }
            out.add(o);
        }
        return out;
    }

    /** merchant/params: the filters of the list screens; each list starts with a leaf that clears the filter. */
    private JsonObject jiChu() {
        JsonArray cat = new JsonArray(), area = new JsonArray();
        cat.add(obj("id", "", "name", "全部"));
        cat.addAll(tree(categories));
        area.add(obj("id", "", "name", "全部"));
        for (JsonObject a : areas) {
            area.add(obj("id", s(a, "id"), "name", s(a, "name")));
        }
        return obj("category", cat, "pcarea", area, "sort", seed.get("sorts"));
    }

    /** landmark/get: the areas, each with its landmarks as children. */
    private JsonObject landmarkTree() {
        JsonArray out = new JsonArray();
        for (JsonObject a : areas) {
            JsonArray ch = new JsonArray();
            for (JsonObject l : landmarks) {
                if (s(l, "pcareaId").equals(s(a, "id"))) {
                    ch.add(obj("id", s(l, "id"), "name", s(l, "name")));
                }
            }
            out.add(obj("id", s(a, "id"), "name", s(a, "name"), "children", ch));
        }
        return obj("pcarea", out);
    }

    // ---- merchants and goods

    private JsonObject landmark(JsonObject m) {
        return byId(landmarks, s(m, "landmarkId"));
    }

    private JsonObject merchant(String id) throws Fail {
        JsonObject m = byId(merchants, id);
        if (m == null) {
            throw new Fail("1", "商家不存在");
        }
        return m;
    }

    private List<JsonObject> goodsOf(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods) {
            if (s(g, "merchantId").equals(s(m, "id"))) {
                out.add(g);
            }
        }
        return out;
    }

    private static final String[] MERCHANT_KEYS = {"id", "name", "categoryId", "info", "telephone", "landmarkId",
            "registerAddress", "perCapita", "visitAmount", "mapX", "mapY", "businessHours", "orderTelephone",
            "isRecomment", "complexName", "payType"};

    private JsonObject merchantOut(JsonObject m, Req r) {
        JsonObject o = new JsonObject();
        for (String k : MERCHANT_KEYS) {
            if (m.has(k)) {
                o.addProperty(k, s(m, k));
            }
        }
        JsonObject lm = landmark(m);
        o.addProperty("categoryName", s(findCat(categories, s(m, "categoryId")), "name"));
        o.addProperty("landmarkName", s(lm, "name"));
        o.addProperty("pcareaName", s(byId(areas, s(lm, "pcareaId")), "name"));
        o.addProperty("shopLogo", pic(r, "m" + s(m, "id") + ".png"));
        JsonArray ps = new JsonArray();
        for (int i = 1; i <= n(m, "pics"); i++) {
            ps.add(obj("picUrl", pic(r, "m" + s(m, "id") + "-" + i + ".png")));
        }
        o.add("shopDetailPs", ps);
        o.addProperty("distance", distanceText(distance(r, m)));
        return o;
    }

    private static final String[] GOODS_KEYS = {"id", "goodsNo", "brief", "name", "priceUnit", "originalPrice",
            "merchantId", "info", "visitAmount"};

    private JsonObject goodsOut(JsonObject g, Req r) {
        JsonObject o = new JsonObject();
        for (String k : GOODS_KEYS) {
            if (g.has(k)) {
                o.addProperty(k, s(g, k));
            }
        }
        JsonObject m = byId(merchants, s(g, "merchantId"));
        o.addProperty("merchantName", s(m, "name"));
        o.addProperty("categoryId", s(m, "categoryId"));
        o.addProperty("percapita", s(m, "perCapita"));
        o.addProperty("telephone", s(m, "orderTelephone"));
        o.addProperty("registerAddress", s(m, "registerAddress"));
        o.addProperty("mapX", s(m, "mapX"));
        o.addProperty("mapY", s(m, "mapY"));
        o.addProperty("landmarkName", s(landmark(m), "name"));
        o.addProperty("distance", distanceText(distance(r, m)));
        o.addProperty("picCover", pic(r, "g" + s(g, "id") + ".png"));
        o.addProperty("pic", pic(r, "g" + s(g, "id") + ".png"));
        if (g.has("flag")) {
            o.addProperty("flag", pic(r, "flag-" + s(g, "flag") + ".png"));
        }
        return o;
    }

    /** Merchants of categoryId (with its children), pcareaId and landmarkId, each only when given. */
    private List<JsonObject> filter(Req r, List<JsonObject> from) {
        Set<String> cats = r.p("categoryId").isEmpty() ? null : withChildren(r.p("categoryId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : from) {
            if ((cats == null || cats.contains(s(m, "categoryId")))
                    && (r.p("pcareaId").isEmpty() || r.p("pcareaId").equals(s(landmark(m), "pcareaId")))
                    && (r.p("landmarkId").isEmpty() || r.p("landmarkId").equals(s(m, "landmarkId")))) {
                out.add(m);
            }
        }
        return out;
    }

    private static double price(JsonObject o, double none) {
        try {
            double v = Double.parseDouble(o.has("originalPrice") ? s(o, "originalPrice") : s(o, "perCapita"));
            return v < 0 ? none : v;
        } catch (NumberFormatException e) {
            return none;
        }
    }

    /** sort: "" recommended first, "1" nearest, "2" most visited, "3" cheapest, "4" dearest; unknown values last. */
    private static List<JsonObject> sort(List<JsonObject> l, Req r, Function<JsonObject, JsonObject> merchantOf) {
        Comparator<JsonObject> c;
        switch (r.p("sort")) {
            case "1":
                c = Comparator.comparingDouble(o -> {
                    double d = distance(r, merchantOf.apply(o));
                    return d < 0 ? Double.MAX_VALUE : d;
                });
                break;
            case "2":
                c = Comparator.comparingInt(o -> -n(o, "visitAmount"));
                break;
            case "3":
                c = Comparator.comparingDouble(o -> price(o, Double.MAX_VALUE));
                break;
            case "4":
                c = Comparator.comparingDouble(o -> -price(o, -Double.MAX_VALUE));
                break;
            default:
                c = Comparator.comparingInt(o -> "1".equals(s(o, "isRecomment")) ? 0 : 1);
        }
        List<JsonObject> out = new ArrayList<>(l);
        out.sort(c);
        return out;
    }

    private JsonObject index(Req r) {
        JsonArray bannerList = new JsonArray(), categoryList = new JsonArray(), landmarkList = new JsonArray(), recommendList = new JsonArray();
        for (JsonObject x : banners) {
            bannerList.add(bannerOut(x, r));
        }
        // the home grid: the top categories, then their children (8 to a page in the app)
        List<JsonObject> grid = new ArrayList<>();
        for (JsonElement e : categories) {
            grid.add(e.getAsJsonObject());
        }
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().has("children")) {
                for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("children")) {
                    grid.add(ch.getAsJsonObject());
                }
            }
        }
        for (JsonObject x : grid) {
            categoryList.add(obj("id", s(x, "id"), "name", s(x, "name"), "imageP", pic(r, "cat" + s(x, "id") + ".png")));
        }
        for (JsonObject x : landmarks) {
            landmarkList.add(obj("id", s(x, "id"), "name", s(x, "name"), "image", pic(r, "lm" + s(x, "id") + ".png")));
        }
        List<JsonObject> rec = new ArrayList<>();
        for (JsonObject x : goods) {
            if (x.get("recommend").getAsBoolean()) {
                rec.add(x);
            }
        }
        rec.sort(Comparator.comparingDouble(x -> {
            double d = distance(r, byId(merchants, s(x, "merchantId")));
            return d < 0 ? Double.MAX_VALUE : d;
        }));
        for (JsonObject x : rec) {
            recommendList.add(goodsOut(x, r));
        }
        return obj("banners", bannerList, "category", categoryList, "landmarks", landmarkList, "recommends", recommendList);
    }

    private JsonObject merchantDetail(Req r) throws Fail {
        JsonObject m = merchant(r.p("id"));
        m.addProperty("visitAmount", n(m, "visitAmount") + 1);
        if ("1".equals(r.p("isBid"))) {
            counts.merge("bid:" + s(m, "id"), 1, Integer::sum);
        }
        JsonArray gl = new JsonArray(), near = new JsonArray();
        for (JsonObject g : goodsOf(m)) {
            gl.add(goodsOut(g, r));
        }
        List<JsonObject> others = new ArrayList<>(merchants);
        others.remove(m);
        others.sort(Comparator.comparingDouble(o -> meters(s(m, "mapX"), s(m, "mapY"), s(o, "mapX"), s(o, "mapY"))));
        for (JsonObject o : others.subList(0, Math.min(4, others.size()))) {
            near.add(merchantOut(o, r));
        }
        return obj("merchant", merchantOut(m, r), "goodsList", gl, "merchantList", near);
    }

    private JsonObject goodsDetail(Req r) throws Fail {
        JsonObject g = byId(goods, r.p("id"));
        if (g == null) {
            throw new Fail("1", "商品不存在");
        }
        g.addProperty("visitAmount", n(g, "visitAmount") + 1);
        if ("1".equals(r.p("isBid"))) {
            counts.merge("bid:" + s(g, "id"), 1, Integer::sum);
        }
        String id = s(g, "id");
        JsonArray comments = new JsonArray(), more = new JsonArray(), cover = new JsonArray(), detail = new JsonArray(), longPics = new JsonArray();
        List<JsonObject> cs = commentsOf(g);
        for (JsonObject c : cs.subList(0, Math.min(3, cs.size()))) {
            comments.add(c);
        }
        List<JsonObject> rel = goodsOf(byId(merchants, s(g, "merchantId")));
        for (JsonObject x : goods) {
            if (x.get("recommend").getAsBoolean() && !rel.contains(x)) {
                rel.add(x);
            }
        }
        rel.remove(g);
        for (JsonObject x : rel.subList(0, Math.min(4, rel.size()))) {
            more.add(goodsOut(x, r));
        }
        cover.add(obj("id", id, "picUrl", pic(r, "g" + id + ".png")));
        for (int i = 1; i <= n(g, "detailPics"); i++) {
            detail.add(obj("id", id + "-d" + i, "picUrl", pic(r, "g" + id + "-d" + i + ".png")));
        }
        for (int i = 1; i <= n(g, "longPics"); i++) {
            longPics.add(obj("id", id + "-l" + i, "picUrl", pic(r, "g" + id + "-l" + i + ".png")));
        }
        return obj("goods", goodsOut(g, r), "comList", comments, "goodsList", more,
                "picCoverlist", cover, "picDetaillist", detail, "picLonglist", longPics);
    }

    /** The goods' comments, newest first; a shop reply is signed by the merchant. */
    private List<JsonObject> commentsOf(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        if (g.has("comments")) {
            for (JsonElement e : g.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (c.has("replyContent")) {
                    c.addProperty("replyId", s(c, "commentId") + "-r");
                    c.addProperty("replyUserName", s(byId(merchants, s(g, "merchantId")), "name"));
                }
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((JsonObject c) -> s(c, "commentDate")).reversed());
        return out;
    }

    private JsonArray comments(Req r) throws Fail {
        JsonObject g = byId(goods, r.p("id"));
        if (g == null) {
            throw new Fail("1", "商品不存在");
        }
        return page(commentsOf(g), r, c -> c);
    }

    private JsonArray search(Req r) throws Fail {
        String t = r.p("text").trim().toLowerCase();
        if (t.isEmpty()) {
            throw new Fail("1", "请输入搜索关键字");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : merchants) {
            StringBuilder text = new StringBuilder(s(m, "name") + "|" + s(m, "info") + "|" + s(m, "registerAddress") + "|"
                    + s(m, "complexName") + "|" + s(findCat(categories, s(m, "categoryId")), "name") + "|" + s(landmark(m), "name"));
            for (JsonObject g : goodsOf(m)) {
                text.append('|').append(s(g, "name")).append('|').append(s(g, "brief"));
            }
            if (text.toString().toLowerCase().contains(t)) {
                hits.add(m);
            }
        }
        return page(sort(hits, r, m -> m), r, m -> merchantOut(m, r));
    }

    /** search/word: up to 10 merchant names for the typed text. */
    private JsonArray words(Req r) throws Fail {
        String t = r.p("text").trim().toLowerCase();
        JsonArray a = new JsonArray();
        for (JsonObject m : merchants) {
            String cat = s(findCat(categories, s(m, "categoryId")), "name");
            if (!t.isEmpty() && a.size() < 10 && (s(m, "name").toLowerCase().contains(t) || cat.toLowerCase().contains(t))) {
                a.add(obj("merchantName", s(m, "name")));
            }
        }
        if (a.size() == 0) {
            throw new Fail("F00001", "暂无数据");
        }
        return a;
    }

    /** recomment/list: type "1" recommended goods, "2" recommended merchants, filtered, sorted and paged. */
    private JsonArray recommend(Req r) throws Fail {
        if ("2".equals(r.p("type"))) {
            List<JsonObject> rec = new ArrayList<>();
            for (JsonObject m : filter(r, merchants)) {
                if ("1".equals(s(m, "isRecomment"))) {
                    rec.add(m);
                }
            }
            return page(sort(rec, r, m -> m), r, m -> merchantOut(m, r));
        }
        if (!"1".equals(r.p("type"))) {
            throw new Fail("1", "type 只能是 1(商品) 或 2(商家)");
        }
        List<JsonObject> ms = filter(r, merchants), rec = new ArrayList<>();
        for (JsonObject g : goods) {
            if (g.get("recommend").getAsBoolean() && ms.contains(byId(merchants, s(g, "merchantId")))) {
                rec.add(g);
            }
        }
        return page(sort(rec, r, g -> byId(merchants, s(g, "merchantId"))), r, g -> goodsOut(g, r));
    }

    // ---- banners, versions, start page, ad views

    private JsonObject banner(Req r, String type) throws Fail {
        JsonObject b = byId(banners, r.p("id"));
        if (b == null || !type.equals(s(b, "type"))) {
            throw new Fail("1", "广告不存在");
        }
        return b;
    }

    private static JsonObject bannerOut(JsonObject b, Req r) {
        String picUrl = pic(r, "banner" + s(b, "id") + ".png");
        return obj("id", s(b, "id"), "type", s(b, "type"), "picUrl", picUrl,
                "pic", b.has("poster") ? pic(r, s(b, "poster")) : picUrl, "url", b.has("page") ? r.base + s(b, "page") : "");
    }

    private JsonObject version(Req r) throws Fail {
        String type = r.p("type").isEmpty() ? "1" : r.p("type");
        JsonObject best = null;
        for (JsonObject v : versions) {
            if (s(v, "type").equals(type) && (best == null || n(v, "versionCode") > n(best, "versionCode"))) {
                best = v;
            }
        }
        if (best == null) {
            throw new Fail("F00001", "暂无版本");
        }
        return obj("versionCode", n(best, "versionCode"), "versionName", s(best, "versionName"),
                "versionDesc", s(best, "versionDesc"), "url", r.base + "apk/" + s(best, "file"));
    }

    synchronized boolean hasPackage(String file) {
        for (JsonObject v : versions) {
            if (s(v, "file").equals(file)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject startPage(Req r) throws Fail {
        if (startPages.isEmpty()) {
            throw new Fail("F00001", "暂无起始页");
        }
        JsonObject p = startPages.get(startPages.size() - 1);
        return obj("id", s(p, "id"), "filePath", pic(r, s(p, "pic")), "timer", n(p, "timer"));
    }

    /**
     * cost/add: idsJson is a list of {id, visitDate}; each counts one view of that id for this type
     * ("1" a banner, "7" a start page). A list naming an ad that does not exist (any more) is refused whole.
     */
    private JsonPrimitive costAdd(Req r) throws Fail {
        List<JsonObject> ads = "1".equals(r.p("type")) ? banners : "7".equals(r.p("type")) ? startPages : null;
        if (ads == null) {
            throw new Fail("1", "广告类型不正确");
        }
        List<String> ids = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("idsJson")).getAsJsonArray()) {
                ids.add(s(e.getAsJsonObject(), "id"));
            }
        } catch (RuntimeException e) {
            throw new Fail("1", "idsJson 格式不正确");
        }
        for (String id : ids) {
            if (byId(ads, id) == null) {
                throw new Fail("1", "广告不存在: " + id);
            }
        }
        for (String id : ids) {
            counts.merge(r.p("type") + ":" + id, 1, Integer::sum);
        }
        return new JsonPrimitive(String.valueOf(ids.size()));
    }

    synchronized int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    // ---- users, SMS codes, tokens

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : users) {
            if (!value.isEmpty() && s(u, key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private static String checkedPhone(Req r) throws Fail {
        if (!r.p("phone").matches("1\\d{10}")) {
            throw new Fail("1", "手机号码格式不正确");
        }
        return r.p("phone");
    }

    /** sms/send: event "1" login, "2" a registered phone (password change), "4" a phone not yet in use. */
    private JsonObject sms(Req r) throws Fail {
        String phone = checkedPhone(r), event = r.p("event");
        JsonObject u = userBy("phone", phone);
        if ("2".equals(event) && u == null) {
            throw new Fail("1", "该手机号尚未注册");
        } else if ("4".equals(event) && u != null) {
            throw new Fail("1", "该手机号已被使用");
        } else if (!event.matches("[124]")) {
            throw new Fail("1", "短信类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "|" + event, new String[]{code, String.valueOf(System.currentTimeMillis() + 300_000)});
        outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(code);
        System.out.println("[backend] SMS to " + phone + " (event " + event + "): " + code);
        return obj("id", String.valueOf(++nextId), "phone", phone, "expiration", 300, "sendTime", now());
    }

    private void useCode(String phone, String event, String code) throws Fail {
        String[] c = codes.get(phone + "|" + event);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) {
            throw new Fail("1", "验证码错误或已过期");
        }
        codes.remove(phone + "|" + event);
    }

    synchronized String lastCode(String phone) {
        List<String> l = outbox.get(phone);
        return l == null ? null : l.get(l.size() - 1);
    }

    private static final String[] USER_KEYS = {"id", "phone", "nickName", "sex", "birthday", "score", "userType",
            "realName", "info", "idCard", "tvToken"};

    private static JsonObject userOut(JsonObject u, String token, Req r) {
        JsonObject o = obj("appToken", token);
        for (String k : USER_KEYS) {
            if (u.has(k)) {
                o.addProperty(k, s(u, k));
            }
        }
        o.addProperty("sexStr", "1".equals(s(u, "sex")) ? "男" : "2".equals(s(u, "sex")) ? "女" : "保密");
        o.addProperty("userImage", s(u, "userImage").isEmpty() ? "" : pic(r, s(u, "userImage")));
        return o;
    }

    /** The user whose appToken came with the request (and whose id, when sent, matches). */
    private JsonObject authed(Req r) throws Fail {
        String uid = tokens.get(r.p("appToken"));
        if (uid == null || !(r.p("id").isEmpty() || r.p("id").equals(uid))) {
            throw new Fail("11111", "登录已失效，请重新登录");
        }
        return byId(users, uid);
    }

    /** user/login: phone or userName with password, or phone with an SMS code (a new phone becomes a new user). */
    private JsonObject login(Req r) throws Fail {
        JsonObject u;
        if (r.params.containsKey("password")) {
            u = r.p("phone").isEmpty() ? userBy("userName", r.p("userName")) : userBy("phone", r.p("phone"));
            if (u == null || r.p("password").isEmpty() || !s(u, "password").equals(r.p("password"))) {
                throw new Fail("1", "账号或密码错误");
            }
        } else {
            String phone = checkedPhone(r);
            useCode(phone, "1", r.p("code"));
            u = userBy("phone", phone);
            if (u == null) {
                u = obj("id", String.valueOf(++nextId), "phone", phone, "nickName", "用户" + phone.substring(7),
                        "sex", "3", "score", "0", "userType", "1");
                users.add(u);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        return userOut(u, token, r);
    }

    private JsonObject checkPhone(Req r) throws Fail {
        String phone = checkedPhone(r);
        if (userBy("phone", phone) == null) {
            throw new Fail("1", "该手机号尚未注册");
        }
        useCode(phone, "2", r.p("code"));
        return obj("phone", phone);
    }

    private JsonObject modifyPhone(Req r) throws Fail {
        JsonObject u = authed(r);
        String phone = checkedPhone(r);
        JsonObject other = userBy("phone", phone);
        if (other != null && other != u) {
            throw new Fail("1", "该手机号已被使用");
        }
        useCode(phone, "4", r.p("code"));
        u.addProperty("phone", phone);
        return obj("id", s(u, "id"), "phone", phone);
    }

    private JsonObject modifyPassword(Req r) throws Fail {
        JsonObject u = authed(r);
        String pw = r.p("password");
        if (pw.length() < 6 || pw.length() > 16) {
            throw new Fail("1", "密码应为6-16位");
        }
        u.addProperty("password", pw);
        return userOut(u, r.p("appToken"), r);
    }

    /** user/modifyUserDetail: any of nickName, sex ("1" 男, "2" 女, "3" 保密), birthday (yyyy-M-d). */
    private JsonObject modifyUserDetail(Req r) throws Fail {
        JsonObject u = authed(r);
        boolean changed = false;
        if (r.params.containsKey("nickName")) {
            String nick = r.p("nickName").trim();
            if (nick.isEmpty() || nick.length() > 20) {
                throw new Fail("1", "昵称应为1-20个字");
            }
            u.addProperty("nickName", nick);
            changed = true;
        }
        if (r.params.containsKey("sex")) {
            if (!r.p("sex").matches("[123]")) {
                throw new Fail("1", "性别不正确");
            }
            u.addProperty("sex", r.p("sex"));
            changed = true;
        }
        if (r.params.containsKey("birthday")) {
            String[] d = r.p("birthday").split("-");
            try {
                if (d.length != 3 || LocalDate.of(num(d[0], 0), num(d[1], 0), num(d[2], 0)).isAfter(LocalDate.now())) {
                    throw new Fail("1", "生日不正确");
                }
            } catch (java.time.DateTimeException e) {
                throw new Fail("1", "生日不正确");
            }
            u.addProperty("birthday", r.p("birthday"));
            changed = true;
        }
        if (!changed) {
            throw new Fail("1", "没有要修改的资料");
        }
        return userOut(u, r.p("appToken"), r);
    }

    private JsonObject modifyUserImage(Req r) throws Fail {
        JsonObject u = authed(r);
        Upload f = r.files.get("userImage");
        if (f == null || f.bytes.length == 0) {
            throw new Fail("1", "请选择头像图片");
        }
        u.addProperty("userImage", store(f));
        return userOut(u, r.p("appToken"), r);
    }

    /** user/allowTvLogin: the user lets the TV that shows this QR code log in; answers the TV's token. */
    private JsonPrimitive allowTvLogin(Req r) throws Fail {
        JsonObject u = authed(r);
        if (r.p("qrCodeDataStr").trim().isEmpty()) {
            throw new Fail("1", "二维码无效");
        }
        String tv = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("tvToken", tv);
        submit("tvLogin", obj("qrCodeDataStr", r.p("qrCodeDataStr"), "userId", s(u, "id"), "tvToken", tv, "time", now()));
        return new JsonPrimitive(tv);
    }

    // ---- uploads and submissions

    private String store(Upload f) {
        String ext = f.name.matches(".*\\.\\w{1,4}") ? f.name.substring(f.name.lastIndexOf('.')).toLowerCase() : ".png";
        String name = "up/" + (++nextId) + ext;
        uploads.put(name, f.bytes);
        return name;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The uploaded pic0, pic1, ... as picture URLs. */
    private JsonArray storePics(Req r) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Upload> e : new TreeMap<>(r.files).entrySet()) {
            if (e.getKey().startsWith("pic") && e.getValue().bytes.length > 0) {
                a.add(pic(r, store(e.getValue())));
            }
        }
        return a;
    }

    private String submit(String kind, JsonObject o) {
        String id = String.valueOf(++nextId);
        o.addProperty("id", id);
        submissions.computeIfAbsent(kind, k -> new ArrayList<>()).add(o);
        System.out.println("[backend] " + kind + ": " + o);
        return id;
    }

    synchronized List<JsonObject> submitted(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : submissions.getOrDefault(kind, List.of())) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private static JsonObject fields(Req r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (!r.p(k).isEmpty()) {
                o.addProperty(k, r.p(k));
            }
        }
        return o;
    }

    private JsonObject suggestion(Req r) throws Fail {
        if (r.p("contact").trim().isEmpty() || r.p("content").trim().isEmpty()) {
            throw new Fail("1", "请填写联系方式和反馈意见");
        }
        return obj("id", submit("suggestion", fields(r, "contact", "content", "uuid", "version")));
    }

    /** merchant/submitError: corrections (phone, info, per capita, hours, pictures) to merchant id. */
    private JsonPrimitive submitError(Req r) throws Fail {
        merchant(r.p("id"));
        JsonObject o = fields(r, "orderTelephone", "info", "perCapita", "businessHours", "userId");
        JsonArray pics = storePics(r);
        if (o.size() == (r.p("userId").isEmpty() ? 0 : 1) && pics.size() == 0) {
            throw new Fail("1", "请填写纠错内容");
        }
        o.addProperty("merchantId", r.p("id"));
        o.add("pics", pics);
        return new JsonPrimitive(submit("submitError", o));
    }

    /** merchant/submitNew: a new shop with its photos, name, categories, landmark and address. */
    private JsonPrimitive submitNew(Req r) throws Fail {
        if (r.p("merchantName").trim().isEmpty()) {
            throw new Fail("1", "商铺名称不能为空");
        }
        for (String c : r.p("categoryId").split(",")) {
            if (findCat(categories, c) == null) {
                throw new Fail("1", "业态不正确");
            }
        }
        if (byId(landmarks, r.p("landmarkId")) == null) {
            throw new Fail("1", "商圈不正确");
        }
        if (r.p("registerAddress").trim().isEmpty()) {
            throw new Fail("1", "地址不能为空");
        }
        JsonArray pics = storePics(r);
        if (pics.size() == 0) {
            throw new Fail("1", "店招不能为空");
        }
        JsonObject o = fields(r, "merchantName", "categoryId", "landmarkId", "mapX", "mapY", "registerAddress",
                "businessHours", "orderTelephone", "ownerName", "ownerTelephone", "userId");
        o.add("pics", pics);
        return new JsonPrimitive(submit("submitNew", o));
    }
}
