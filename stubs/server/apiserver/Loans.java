/*
 * Part of the stand-in for the app's API server (see ApiServer): the home page, products and
 * their filters, banners, product comments, system messages with their pushed products, loan
 * applications (orders) and loan records.
 */
package apiserver;

import static apiserver.ApiServer.copy;
import static apiserver.ApiServer.list;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.put;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Loans {

    private final JSONObject configs;
    private final List<JSONObject> products;
    private final List<JSONObject> categories;
    private final List<JSONObject> banners;
    private final List<JSONObject> messages;
    private final List<JSONObject> pushProducts;
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();

    Loans(JSONObject seed) {
        configs = seed.optJSONObject("configs");
        products = list(seed.optJSONArray("products"));
        categories = list(seed.optJSONArray("categories"));
        banners = list(seed.optJSONArray("banners"));
        messages = list(seed.optJSONArray("systemMessages"));
        pushProducts = list(seed.optJSONArray("pushProducts"));
        for (JSONObject product : products) {
            String[] terms = product.optString("loanPeriodScopeGrads").split(",");
            put(product, "loanScope", product.optInt("loanScopeStart") + "-" + product.optInt("loanScopeEnd") + "元");
            put(product, "loanPeriodScope", terms[0] + "-" + terms[terms.length - 1] + termUnit(product));
            put(product, "key", "product_" + product.optInt("id"));
            put(product, "code", "fillApp()");
        }
    }

    /** A product's terms count days at a daily rate, months at a monthly rate and years at a yearly rate. */
    static String termUnit(JSONObject product) {
        return new String[]{"天", "个月", "年"}[Math.min(Math.max(product.optInt("rateType"), 0), 2)];
    }

    void register(Map<String, Function<Req, JSONObject>> routes) {
        routes.put("user/index", this::index);
        routes.put("user/getLoanPlatforms", this::loanPlatforms);
        routes.put("user/getLoanPlatformConfigs", req -> obj("records", array(req, categories, this::category)));
        routes.put("user/getLoanPlatformById", req -> json(req, found(product(req.field("id")))));
        routes.put("user/getLoanPlatformByProductName", req -> json(req, found(byName(req.field("productName")))));
        routes.put("user/getLoanPlatformsByPartId", req -> ApiServer.page(req, matching(req, "", req.field("partId"), ""), 100));
        routes.put("user/getBannerByPosition", req -> obj("records", banners(req, req.intField("position", 0))));
        routes.put("user/getLoanPlatformComments", this::comments);
        routes.put("user/addLoanPlatformComment", this::addComment);
        routes.put("user/getSystemMessages", this::systemMessages);
        routes.put("user/getPushProducts", this::pushProducts);
        routes.put("user/addOrder", this::addOrder);
        routes.put("user/getOrders", this::orders);
        routes.put("user/addLoanRecord", this::addLoanRecord);
        routes.put("user/getLoanRecords", this::loanRecords);
        routes.put("getCurrentTime", req -> obj("currentTime", System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- products

    /** The seed entry of a product (null when there is none). */
    JSONObject product(String id) {
        for (JSONObject product : products) {
            if (String.valueOf(product.optInt("id")).equals(id.trim())) {
                return product;
            }
        }
        return null;
    }

    private JSONObject byName(String productName) {
        for (JSONObject product : products) {
            if (product.optString("productName").equals(productName.trim())) {
                return product;
            }
        }
        return null;
    }

    private static JSONObject found(JSONObject product) {
        if (product == null) {
            throw ApiError.fail("该产品不存在或已下架");
        }
        return product;
    }

    /** A product as the app reads it: the seed fields, its addresses, its comments' score and its applications. */
    private JSONObject json(Req req, JSONObject product) {
        JSONObject out = copy(product);
        String name = product.optString("productName");
        int score = 0;
        int count = 0;
        for (JSONObject comment : comments) {
            if (comment.optString("productName").equals(name)) {
                score += comment.optInt("starPoints");
                count++;
            }
        }
        int applications = 0;
        for (JSONObject record : records) {
            applications += record.optString("loanPlatformId").equals(String.valueOf(product.optInt("id"))) ? 1 : 0;
        }
        for (JSONObject order : orders) {
            applications += order.optString("productName").equals(name) ? 1 : 0;
        }
        put(out, "icon", req.url("img/96x96/" + product.optString("color") + ".png"));
        put(out, "url", product.optBoolean("native") ? "" : req.url("lender/" + product.optInt("id") + ".html"));
        put(out, "starPoints", count == 0 ? product.optInt("starPoints") : Math.round((float) score / count));
        put(out, "commentNum", count);
        put(out, "applyNum", product.optInt("applyNum") + applications);
        put(out, "labels0", configs.optString("labels0"));
        put(out, "labels1", configs.optString("labels1"));
        return out;
    }

    private JSONArray array(Req req, List<JSONObject> items, java.util.function.BiFunction<Req, JSONObject, JSONObject> json) {
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            out.put(json.apply(req, item));
        }
        return out;
    }

    /**
     * The products of an amount part ("2000m": from under 2000; "2000-5000"; "10000p": up to 10000
     * or more), a type part (a category id) and a sort order ("": recommended; "0": pass rate;
     * "1": lowest interest; "2": fastest; "3": highest amount), as product JSON.
     */
    private List<JSONObject> matching(Req req, String amount, String part, String sort) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products) {
            int start = product.optInt("loanScopeStart");
            int end = product.optInt("loanScopeEnd");
            boolean inAmount = amount.isEmpty()
                    || amount.matches("\\d+m") && start < Integer.parseInt(amount.replace("m", ""))
                    || amount.matches("\\d+p") && end >= Integer.parseInt(amount.replace("p", ""))
                    || amount.matches("\\d+-\\d+") && start <= Integer.parseInt(amount.split("-")[1])
                    && end >= Integer.parseInt(amount.split("-")[0]);
            boolean inPart = part.isEmpty() || ("," + product.optString("partId") + ",").contains("," + part + ",");
            if (inAmount && inPart) {
                found.add(product);
            }
        }
        Comparator<JSONObject> order;
        switch (sort) {
            case "0":
                order = Comparator.comparingInt(p -> -p.optInt("passRate"));
                break;
            case "1":
                order = Comparator.comparingDouble(Loans::monthlyRate);
                break;
            case "2":
                order = Comparator.comparingInt(p -> p.optInt("obtainMinutes"));
                break;
            case "3":
                order = Comparator.comparingInt(p -> -p.optInt("loanScopeEnd"));
                break;
            default:
                order = Comparator.comparingInt(p -> -(p.optInt("stick") * 2 + p.optInt("hot")));
        }
        found.sort(order.thenComparingInt(p -> p.optInt("id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject product : found) {
            out.add(json(req, product));
        }
        return out;
    }

    private static double monthlyRate(JSONObject product) {
        double rate = product.optDouble("rate", 0);
        int type = product.optInt("rateType");
        return type == 0 ? rate * 30 : type == 1 ? rate : rate / 12;
    }

    private JSONObject loanPlatforms(Req req) {
        return ApiServer.page(req, matching(req, req.field("firstId"), req.field("secondId"), req.field("sortOrder")), 10);
    }

    private JSONObject category(Req req, JSONObject category) {
        JSONObject out = copy(category);
        put(out, "icon", req.url("img/96x96/" + category.optString("color") + ".png"));
        put(out, "url", req.url(category.optString("url")));
        put(out, "value", category.optInt("id"));
        return out;
    }

    private List<JSONObject> banners(int position) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject banner : banners) {
            if (banner.optInt("position") == position) {
                found.add(banner);
            }
        }
        return found;
    }

    /** The banners of a place: 0 home, 1 community, 2 the home pop-up, 4 a product part's page. */
    JSONArray banners(Req req, int position) {
        return array(req, banners(position), this::banner);
    }

    /**
     * A banner; one that opens a product carries the whole product (the detail page shows it as
     * it is). One that opens a page has no id: the lender-page screen takes an id for a product's.
     */
    private JSONObject banner(Req req, JSONObject banner) {
        JSONObject product = product(banner.optString("productId"));
        JSONObject out = product == null ? obj("productName", "", "id", "") : json(req, product);
        put(out, "image", req.url(banner.optString("image")));
        put(out, "position", banner.optInt("position"));
        put(out, "key", banner.optString("key"));
        if (product == null) {
            put(out, "tittle", banner.optString("tittle"));
            put(out, "url", req.url(banner.optString("url")));
        }
        return out;
    }

    private JSONObject index(Req req) {
        JSONObject data = copy(configs);
        data.remove("labels0");
        data.remove("labels1");
        put(data, "main.banner0", banners(req, 0));
        put(data, "popup", banners(req, 2));
        put(data, "categories", array(req, categories, this::category));
        JSONArray simple = new JSONArray();
        for (JSONObject product : products) {
            simple.put(obj("id", product.optInt("id"), "tittle", product.optString("tittle"),
                    "productName", product.optString("productName"), "loanScopeStart", product.optInt("loanScopeStart"),
                    "loanScopeEnd", product.optInt("loanScopeEnd"), "loanScopeGrads", product.optString("loanScopeGrads")));
        }
        put(data, "loanPlatformsSimple", simple);
        return data;
    }

    // ---------------------------------------------------------------- comments

    private JSONObject comments(Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).optString("productName").equals(req.field("productName"))) {
                found.add(comments.get(i));
            }
        }
        return ApiServer.page(req, found, 10);
    }

    /** One comment a user and product; it marks the user's records (or, for the app's own product, orders) of it as commented. */
    private JSONObject addComment(Req req) {
        Accounts.User user = req.user();
        JSONObject product = found(byName(req.field("productName")));
        String name = product.optString("productName");
        int score = req.intField("score", 0);
        if (score < 10 || score > 50) {
            throw ApiError.fail("请为产品评分");
        }
        if (req.field("content").trim().isEmpty() || req.field("content").length() > 300) {
            throw ApiError.fail("评价内容须为1-300个字");
        }
        if (req.field("labels").trim().isEmpty()) {
            throw ApiError.fail("请选择产品标签");
        }
        for (JSONObject comment : comments) {
            if (comment.optInt("userId") == user.id && comment.optString("productName").equals(name)) {
                throw ApiError.fail("您已评价过该产品");
            }
        }
        String now = ApiServer.time(System.currentTimeMillis());
        JSONObject applied = null;
        List<JSONObject> mine = req.field("isLocal").equals("1") ? orders : records;
        for (JSONObject item : mine) {
            if (item.optInt("userId") == user.id && item.optString("productName").equals(name)) {
                put(item, "iscomment", 1);
                applied = applied == null ? item : applied;
            }
        }
        comments.add(obj("id", comments.size() + 1, "userId", user.id, "productName", name,
                "mobileNo", Accounts.masked(user.mobileNo), "content", req.field("content").trim(),
                "labels", req.field("labels").trim(), "starPoints", score, "dateTime", now, "status", 1,
                "applicationDate", applied == null ? now : applied.optString("dateTime", applied.optString("applicationTime")),
                "loanLimit", applied == null ? "" : applied.optString("loanLimit", applied.optString("loanAmount"))));
        return obj("msg", "评价提交成功");
    }

    // ---------------------------------------------------------------- messages

    private JSONObject systemMessages(Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            JSONObject out = copy(message);
            put(out, "image", req.url(message.optString("image")));
            put(out, "url", req.url(message.optString("url")));
            found.add(out);
        }
        found.sort(Comparator.comparing((JSONObject m) -> m.optString("publishTime")).reversed());
        return ApiServer.page(req, found, 10);
    }

    private JSONObject pushProducts(Req req) {
        boolean known = false;
        for (JSONObject message : messages) {
            known |= String.valueOf(message.optInt("id")).equals(req.field("id"));
        }
        if (!known) {
            throw ApiError.fail("该消息不存在");
        }
        JSONArray out = new JSONArray();
        for (JSONObject push : pushProducts) {
            JSONObject product = product(push.optString("productId"));
            if (push.optString("messageId").equals(req.field("id")) && product != null) {
                out.put(put(json(req, product), "content", push.optString("content")));
            }
        }
        return obj("records", out, "totalRecords", out.length());
    }

    // ---------------------------------------------------------------- orders and loan records

    /** An application through the app's own loan form (the product without a lender page). */
    private JSONObject addOrder(Req req) {
        Accounts.User user = req.user();
        if (req.field("name").trim().isEmpty() || req.intField("loanAmount", 0) <= 0 || req.intField("type", -1) < 0
                || req.intField("type", -1) > 4 || req.field("loanPeriod").isEmpty()) {
            throw ApiError.fail("请完善贷款信息");
        }
        JSONObject order = new JSONObject();
        for (Map.Entry<String, String> field : req.fields.entrySet()) {
            put(order, field.getKey(), field.getValue());
        }
        order.remove("token");
        JSONObject own = null;
        for (JSONObject product : products) {
            own = own == null && product.optBoolean("native") ? product : own;
        }
        put(order, "id", orders.size() + 1);
        put(order, "userId", user.id);
        put(order, "mobileNo", user.mobileNo);
        put(order, "productName", own == null ? "" : own.optString("productName"));
        put(order, "applicationTime", ApiServer.time(System.currentTimeMillis()));
        put(order, "type", req.intField("type", 0));
        put(order, "status", 0);
        put(order, "iscomment", 0);
        orders.add(order);
        return obj("msg", "提交成功", "id", orders.size());
    }

    private List<JSONObject> mine(List<JSONObject> items, Accounts.User user) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).optInt("userId") == user.id) {
                found.add(items.get(i));
            }
        }
        return found;
    }

    private JSONObject orders(Req req) {
        return put(ApiServer.page(req, mine(orders, req.user()), 100), "currentTime", System.currentTimeMillis());
    }

    /**
     * A visit to a lender's page ends in a loan record (from the page's apply link, or when the
     * user leaves it). A user has one record a product: a later one updates it.
     */
    private JSONObject addLoanRecord(Req req) {
        Accounts.User user = req.user();
        JSONObject product = found(product(req.field("loan_platform_id")));
        JSONObject record = null;
        for (Iterator<JSONObject> it = records.iterator(); it.hasNext(); ) {
            JSONObject item = it.next();
            if (item.optInt("userId") == user.id && item.optString("loanPlatformId").equals(req.field("loan_platform_id").trim())) {
                record = item;
                it.remove();
            }
        }
        if (record == null) {
            record = obj("id", records.size() + 1, "userId", user.id, "loanPlatformId", product.optInt("id") + "",
                    "productName", product.optString("productName"), "iscomment", 0);
        }
        put(record, "dateTime", ApiServer.time(System.currentTimeMillis()));
        put(record, "loanLimit", req.field("loan_limit").isEmpty() ? record.optString("loanLimit") : req.field("loan_limit"));
        put(record, "loanTerm", req.field("loan_term").isEmpty() ? record.optString("loanTerm") : req.field("loan_term"));
        put(record, "type", req.field("type").isEmpty() ? "1" : req.field("type"));
        records.add(record);
        return obj("msg", "ok", "id", record.optInt("id"));
    }

    private JSONObject loanRecords(Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : mine(records, req.user())) {
            JSONObject product = json(req, product(record.optString("loanPlatformId")));
            JSONObject out = copy(record);
            put(out, "tittle", product.optString("tittle"));
            put(out, "icon", product.optString("icon"));
            put(out, "url", product.optString("url"));
            found.add(out);
        }
        return ApiServer.page(req, found, 100);
    }
}
