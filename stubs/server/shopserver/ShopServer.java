/*
 * Stub shop server: a small working stand-in for the app's shop server, used on this machine by
 * tests (in-process, ShopServer.start(port) / stop()) and run alone with
 *   mvn -q -DskipTests test-compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.classpathScope=test
 * It is not part of the app. It serves the API paths named in src/main/assets/config.properties
 * ({code, msg, data} JSON over GET or form POST), the web pay page, the QQ and Weibo user-info
 * calls of the sign-in stand-ins, and the PNG files in stubs/server/img for every image URL
 * (whatever size suffix such as "!150px150px" follows). Catalogue and promotions come from
 * stubs/server/data/seed.json; users, carts priced, orders and the rest live in memory (Shop).
 * Files are found under the working directory's stubs/server, or the system property
 * shopserver.dir.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer {

    private interface Route {
        Object call(Shop.Params p) throws JSONException;
    }

    private final Path dir;
    private final Shop shop;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> api = new HashMap<>();
    private final Map<String, Route> raw = new HashMap<>();

    private ShopServer(int port) throws IOException, JSONException {
        dir = Paths.get(System.getProperty("shopserver.dir", "stubs/server"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed = new String(Files.readAllBytes(dir.resolve("data/seed.json")), StandardCharsets.UTF_8);
        shop = new Shop(new JSONObject(seed), base);

        api.put("/api/city/list", shop::cityList);
        api.put("/api/city/postarea", shop::postArea);
        api.put("/api/push/bind", shop::bindClient);
        api.put("/api/app/update", shop::checkUpdate);
        api.put("/api/category/list", shop::categories);
        api.put("/api/takeout/categories", shop::takeoutCategories);
        api.put("/api/index", shop::index);
        api.put("/api/banner/click", shop::bannerClick);
        api.put("/api/item/collection", shop::collection);
        api.put("/api/item/list", shop::itemList);
        api.put("/api/item/search", shop::search);
        api.put("/api/item/barcode", shop::barcode);
        api.put("/api/item/detail", shop::itemDetail);
        api.put("/api/groupon/list", shop::grouponList);
        api.put("/api/groupon/item", shop::grouponItem);
        api.put("/api/promotion/items", shop::promotionItems);
        api.put("/api/cart", shop::cart);
        api.put("/api/order/settlement", shop::settlement);
        api.put("/api/order/create", shop::createOrder);
        api.put("/api/order/list", shop::orderList);
        api.put("/api/order/detail", shop::orderDetail);
        api.put("/api/order/cancel", shop::cancelOrder);
        api.put("/api/coupon/list", shop::couponList);
        api.put("/api/coupon/bind", shop::bindCoupon);
        api.put("/api/region/children", shop::regions);
        api.put("/api/address/list", shop::addressList);
        api.put("/api/address/save", shop::saveAddress);
        api.put("/api/address/delete", shop::deleteAddress);
        api.put("/api/address/default", shop::defaultAddress);
        api.put("/api/invoice/save", shop::saveInvoice);
        api.put("/api/feedback", shop::feedback);
        api.put("/api/user/login", shop::login);
        api.put("/api/user/register", shop::register);
        api.put("/api/user/link", shop::userLink);
        api.put("/api/user/logout", shop::logout);
        api.put("/api/user/avatar", shop::uploadFace);
        raw.put("/qq/user/get_user_info", shop::qqUserInfo);
        raw.put("/weibo/2/users/show.json", shop::weiboUserInfo);

        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:18080 and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start(18080);
        System.out.println("Shop server listening on http://127.0.0.1:18080/");
        Thread.currentThread().join();
    }

    /** Starts a server with fresh state on 127.0.0.1 at the given port. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed data", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Shop.Params p = new Shop.Params(params(ex));
            if (path.startsWith("/img/") || path.startsWith("/face/")) {
                image(ex, path);
            } else if (path.equals("/wappay")) {
                html(ex, payPage(p.num("orderId")));
            } else if (path.equals("/wappay/pay")) {
                boolean paid;
                synchronized (shop) {
                    paid = shop.pay(p.num("orderId"));
                }
                html(ex, paid ? page("支付成功", "<p>订单已支付。</p>", 1) : page("支付失败", "<p>该订单不能支付。</p>", 0));
            } else if (raw.containsKey(path)) {
                Object body;
                synchronized (shop) {
                    body = raw.get(path).call(p);
                }
                json(ex, 200, body.toString());
            } else if (api.containsKey(path)) {
                JSONObject reply = new JSONObject();
                try {
                    Object data;
                    synchronized (shop) {
                        data = api.get(path).call(p);
                    }
                    reply.put("code", 0).put("msg", "");
                    if (data != null) {
                        reply.put("data", data);
                    }
                } catch (Shop.Fail fail) {
                    reply.put("code", fail.code).put("msg", fail.getMessage());
                }
                json(ex, 200, reply.toString());
            } else {
                json(ex, 404, new JSONObject().put("code", -1).put("msg", "接口不存在").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, "{\"code\":-1,\"msg\":" + JSONObject.quote("服务器错误: " + e) + "}");
        } finally {
            ex.close();
        }
    }

    /** Query string and form body, decoded as UTF-8; the first value of a name wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            parse(body.toString(StandardCharsets.UTF_8.name()), map);
        }
        return map;
    }

    private static void parse(String text, Map<String, String> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
    }

    /** /img/<name>.png and /face/<file>.jpg, with any "!..." size suffix ignored. */
    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.indexOf('!') >= 0) {
            name = name.substring(0, name.indexOf('!'));
        }
        byte[] bytes = null;
        String type = "image/png";
        if (path.startsWith("/img/") && name.matches("[a-z]+\\.png") && Files.isRegularFile(dir.resolve("img").resolve(name))) {
            bytes = Files.readAllBytes(dir.resolve("img").resolve(name));
        } else if (path.startsWith("/face/")) {
            bytes = shop.faces.get(name);
            type = "image/jpeg";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private String payPage(long orderId) throws JSONException {
        JSONObject order;
        synchronized (shop) {
            order = shop.orderForPay(orderId);
            order = order == null ? null : new JSONObject(order.toString());
        }
        if (order == null) {
            return page("网页支付", "<p>订单不存在。</p>", -1);
        }
        int money = order.getInt("totalMoney");
        String body = "<p>订单号：" + order.getString("code") + "</p>"
                + "<p>应付金额：¥" + money / 100 + "." + String.format("%02d", money % 100) + "</p>";
        if (order.getInt("status") != 2) {
            return page("网页支付", body + "<p>该订单无需支付。</p>", -1);
        }
        return page("网页支付", body + "<form method=\"post\" action=\"/wappay/pay\">"
                + "<input type=\"hidden\" name=\"orderId\" value=\"" + orderId + "\">"
                + "<button id=\"pay\" type=\"submit\">确认支付</button></form>", -1);
    }

    /** A small HTML page; result 1 or 0 is reported to the app's "pay" bridge when the page loads. */
    private static String page(String title, String body, int result) {
        String script = result < 0 ? ""
                : "<script>if (window.pay) { window.pay.clickOnAndroid(" + result + "); }</script>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + script
                + "</body></html>";
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
