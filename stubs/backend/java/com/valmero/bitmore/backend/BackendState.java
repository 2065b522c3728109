/*
 * Keeps a parking service's state in memory: lots, spots, users, cars, orders, payments, uploads
 * and listed rows, built from a seed JSON. It answers each posted path in handle(), which routes
 * on the path text and wraps every result or thrown Fail in a {code, msg, data} envelope. Paths
 * outside PUBLIC first resolve the form's token to a user, and tokens come only from logIn. An
 * order's status moves on when the user's current order is read, through current(), rather than by
 * a timer. Payments opened by payParams stay unpaid until settleLastPayment() (or a zero rent due)
 * runs settle, which applies their effect.
 */
package com.valmero.bitmore.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the parking service's backend (the server that also commands the lots' robots): its in-memory
 * state, loaded from the seed, and the answer of every path the app posts to, computed from the posted fields and
 * this state. A robot command moves its order to a moving status (1, 3, 5, 7); the robot finishes the move by the
 * next read of the order, unless it is stuck, reports an obstacle ({@code delivery_code} 1) or waits for the
 * user's confirmation ({@code delivery_status} "3"). A control robot (show_type other than 1) also returns on its
 * own once its "out" status (2 or 6) has been read. Names starting with "_" stay internal and are never answered.
 */
final class BackendState {

    /** An error answer: code 0 (the screen shows the message) or -1 (unknown or expired token). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("app/users/code", "app/users/enter",
            "app/common/version", "v_shop/parking/adv", "app/autos/brands", "app/autos/series", "app/autos/models",
            "app/autos/modelsV2", "app/autos/sizes", "v_shop/users/feedback-category", "app/Zservices/faulttype",
            "app/Zservices/channelGoods", "app/home/parkingdetails", "v_shop/membership/card/items"));
    private static final long DAY = 86400000L;

    private final JsonObject seed;
    private final Map<Integer, JsonObject> lots = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> spots = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> cars = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<JsonObject>> rows = new HashMap<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> usedUpgradeCodes = new HashSet<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private boolean robotStuck;

    BackendState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement l : seed.getAsJsonArray("lots")) {
            JsonObject lot = l.getAsJsonObject();
            lots.put(num(lot, "id"), lot);
            for (JsonElement s : lot.getAsJsonArray("spots")) {
                spots.put(num(s.getAsJsonObject(), "id"), put(s.getAsJsonObject(), "parking_id", num(lot, "id")));
            }
        }
        for (JsonElement r : seed.getAsJsonArray("rents")) {
            put(r.getAsJsonObject(), "_deadline", now() + num(r.getAsJsonObject(), "days_left") * DAY);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject given = e.getAsJsonObject();
            JsonObject u = newUser(str(given, "mobile_phone"));
            for (String key : Arrays.asList("username", "address", "portrait", "user_money", "pay_points", "profit_point")) {
                u.add(key, given.get(key));
            }
            for (JsonElement c : given.getAsJsonArray("cars")) {
                Map<String, String> form = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : c.getAsJsonObject().entrySet()) {
                    form.put(field.getKey(), field.getValue().getAsString());
                }
                createCar(u, form);
            }
            for (JsonElement d : given.getAsJsonArray("dividends")) {
                JsonObject row = addRow("dividend", u, d.getAsJsonObject().deepCopy());
                put(row, "order_sn", serial("D", num(row, "id")), "created_at", time(now()));
            }
        }
    }

    // ---- test hooks (BackendServer hands them on) ----

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized JsonObject logIn(String phone) {
        boolean known = users.containsKey(phone);
        JsonObject u = userFor(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return put(new JsonObject(), "id", num(u, "id"), "token", token, "is_reg", known ? 2 : 1, "mobile_phone", phone,
                "username", str(u, "username"), "portrait", str(u, "portrait"));
    }

    synchronized void setBalance(String phone, String money) {
        put(userFor(phone), "user_money", fmt(new BigDecimal(money)));
    }

    synchronized int addOrder(String phone, int spotId, int status, int payStatus) {
        if (!spots.containsKey(spotId)) {
            throw new IllegalArgumentException("no spot " + spotId);
        }
        JsonObject o = newOrder(userFor(phone), spots.get(spotId), 1, false);
        setStatus(o, status);
        if (payStatus == 1) {
            markPaid(o, payAmount(o));
        }
        return num(o, "id");
    }

    synchronized JsonObject order(int id) {
        return orders.get(id);
    }

    synchronized JsonObject payment(String tradeNo) {
        return payments.get(tradeNo);
    }

    synchronized JsonObject lot(int id) {
        return lots.get(id);
    }

    synchronized JsonArray cars(String phone) {
        JsonObject u = userFor(phone);
        return array(cars.values().stream().filter(c -> mine(c, u)).map(BackendState::clean).collect(Collectors.toList()));
    }

    synchronized JsonArray goods() {
        return seed.getAsJsonArray("goods");
    }

    synchronized JsonArray faultTypes() {
        return seed.getAsJsonArray("fault_types");
    }

    synchronized void removeLots() {
        lots.clear();
    }

    synchronized void setBuildIn(int buildIn) {
        put(seed.getAsJsonObject("version"), "build_in", buildIn);
    }

    synchronized void setForceUpdate(boolean force) {
        put(seed.getAsJsonObject("version"), "force_update", force ? 1 : 0);
    }

    synchronized void setRobotStuck(boolean stuck) {
        robotStuck = stuck;
    }

    synchronized String settleLastPayment() {
        JsonObject last = null;
        for (JsonObject p : payments.values()) {
            last = num(p, "paid") == 0 ? p : last;
        }
        if (last == null) {
            return null;
        }
        settle(last);
        return str(last, "trade_no");
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---- the paths ----

    /**
     * Answers one call as the envelope {code, msg, data}; an uploaded file comes as its bytes, with its name in the
     * form's "file". Base is the stand-in's own address ("http://host/").
     */
    synchronized JsonObject handle(String path, Map<String, String> f, byte[] file, String base) {
        try {
            return route(path, f, PUBLIC.contains(path) ? null : userOf(f), file, base);
        } catch (Fail fail) {
            return envelope(fail.code, fail.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            return envelope(0, "服务器错误：" + e, JsonNull.INSTANCE);
        }
    }

    private JsonObject route(String path, Map<String, String> f, JsonObject u, byte[] file, String base) {
        switch (path) {
            case "app/users/code": {
                String phone = need(f, "phone");
                failIf(!phone.matches("1\\d{10}"), "请输入正确的手机号");
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(phone, code);
                System.out.println("Backend stand-in: SMS code for " + phone + " is " + code);
                return ok(JsonNull.INSTANCE, "验证码已发送");
            }
            case "app/users/enter": {
                String phone = need(f, "phone");
                failIf(!need(f, "code").equals(codes.get(phone)), "验证码错误");
                codes.remove(phone);
                return ok(logIn(phone));
            }
            case "app/common/version": {
                JsonObject v = seed.getAsJsonObject("version").deepCopy();
                put(v, "url", base + "static/" + str(v, "file")).remove("file");
                return ok(v);
            }
            case "app/account/details":
                return ok(accountView(u, base));
            case "app/account/update":
                for (String[] key : new String[][]{{"portrait", "portrait"}, {"address", "address"}, {"name", "username"}}) {
                    if (f.get(key[0]) != null) {
                        put(u, key[1], f.get(key[0]).trim());
                    }
                }
                return ok(JsonNull.INSTANCE, "修改成功");
            case "app/account/uploads": {
                failIf(file == null || file.length == 0, "请选择要上传的文件");
                String name = "uploads/" + (nextId++) + "_" + f.getOrDefault("file", "file").replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, file);
                return ok(new JsonPrimitive(base + name));
            }
            case "v_shop/parking/adv": {
                JsonArray list = filtered("ads", "type", String.valueOf(needInt(f, "type")));
                for (JsonElement ad : list) {
                    put(ad.getAsJsonObject(), "picture", base + "static/" + str(ad.getAsJsonObject(), "picture"));
                }
                return ok(list);
            }
            case "app/home/nearest":
            case "app/home/lists": {
                double lat = coordinate(f, "latitude"), lon = coordinate(f, "longitude");
                List<JsonObject> views = lots.values().stream().map(lot -> lotView(lot, lat, lon))
                        .sorted(Comparator.comparingDouble(view -> Double.parseDouble(str(view, "distance")))).collect(Collectors.toList());
                return path.endsWith("nearest") ? ok(views.isEmpty() ? JsonNull.INSTANCE : views.get(0)) : ok(array(views));
            }
            case "app/home/details":
                return ok(lotView(lotOf(needInt(f, "automat_id")), coordinate(f, "latitude"), coordinate(f, "longitude")));
            case "app/home/parkingdetails":
                return ok(lotView(lotOf(needInt(f, "parking_id")), Double.NaN, Double.NaN));
            case "app/services/parking": {
                JsonObject lot = lotOf(needInt(f, "parking_id"));
                return ok(array(spots.values().stream().filter(spot -> num(spot, "parking_id") == num(lot, "id") && !spot.has("owner"))
                        .map(this::spotView).collect(Collectors.toList())), String.valueOf(num(lot, "mode")));
            }
            case "app/services/details": {
                JsonObject spot = spotOf(f, "cars_id");
                JsonObject service = lots.get(num(spot, "parking_id")).getAsJsonObject("service");
                return ok(put(spotView(spot), "products_detail", service.get("products_detail"), "carton", service.get("carton"),
                        "img", base + "static/spot_" + num(spot, "id") + ".png"));
            }
            case "app/Zservices/channelGoods": {
                JsonArray prices = lots.get(num(spotOf(f, "cars_id"), "parking_id")).getAsJsonArray("prices");
                boolean all = f.get("channel") == null || f.get("channel").isEmpty();
                return all ? ok(prices.deepCopy()) : ok(price(prices, needInt(f, "channel")));
            }
            case "app/Zservices/faulttype":
                return ok(seed.getAsJsonArray("fault_types").deepCopy());
            case "v_shop/users/feedback-category":
                return ok(seed.getAsJsonArray("feedback_categories").deepCopy());
            case "v_shop/users/feedback": {
                String type = need(f, "type");
                String content = need(f, "content");
                failIf(find(seed.getAsJsonArray("feedback_categories"), "value", type) == null, "请选择反馈类型");
                put(addRow("feedback", u, new JsonObject()), "type", type, "content", content);
                return ok(JsonNull.INSTANCE, "提交成功");
            }

            // ---- orders and robots ----
            case "app/orders/current": {
                JsonObject o = current(u);
                failIf(o == null, "暂无进行中的订单");
                return ok(orderView(o));
            }
            case "app/orders/lists": {
                List<JsonObject> list = orders.values().stream().filter(o -> mine(o, u)).map(this::orderView).collect(Collectors.toList());
                Collections.reverse(list);
                return ok(page(list, f));
            }
            case "app/services/reserve": {
                JsonObject spot = spotOf(f, "cars_id");
                failIf(!"0".equals(deploy(spot)), "车位暂不可预订，请使用其他车位！");
                return ok(orderId(newOrder(u, spot, 1, true)));
            }
            case "app/Zservices/reserve": {
                JsonObject spot = spotOf(f, "cars_id");
                failIf(!"0".equals(deploy(spot)), "车位暂不可预订，请使用其他车位！");
                JsonObject o = newOrder(u, spot, 2, true);
                BigDecimal fee = money(price(lots.get(num(spot, "parking_id")).getAsJsonArray("prices"), 4), "amount");
                put(o, "_reserve_fee", fmt(fee), "_reserve_paid", fee.signum() > 0 ? 0 : 1);
                return ok(put(orderId(o), "is_payment", fee.signum() > 0));
            }
            case "app/Zservices/reservePayment": {
                JsonObject o = ownOrder(u, f);
                failIf(num(o, "_reserve_paid") == 1, "预定费已支付");
                BigDecimal fee = money(o, "_reserve_fee");
                if ("wallet".equals(f.get("type"))) {
                    spend(u, fee);
                    put(o, "_reserve_paid", 1);
                    return ok(JsonNull.INSTANCE, "支付成功");
                }
                return ok(payParams(u, f.get("type"), "reserve", num(o, "id"), fee, "车位预定费"));
            }
            case "app/services/cancelReserve":
            case "app/Zservices/cancelReserve": {
                JsonObject o = ownOrder(u, f);
                failIf(num(o, "order_status") != 0, "订单已开始，不能取消");
                if (num(o, "_reserve_paid") == 1) {
                    put(u, "user_money", fmt(money(u, "user_money").add(money(o, "_reserve_fee"))));
                }
                orders.remove(num(o, "id"));
                return ok(JsonNull.INSTANCE, "取消成功");
            }
            case "app/Zservices/cancelfaultorder": {
                JsonObject o = ownOrder(u, f);
                failIf(find(seed.getAsJsonArray("fault_types"), "id", need(f, "fault_id")) == null, "请选择故障类型");
                failIf(num(o, "order_status") != 1, "机器人已正常回位，不能取消订单！");
                put(spots.get(num(o, "automat_id")), "fault", 1);
                orders.remove(num(o, "id"));
                return ok(JsonNull.INSTANCE, "取消成功");
            }
            case "app/services/timeout":
            case "app/Zservices/timeout": {
                JsonObject o = ownOrder(u, f);
                failIf(num(o, "timeout") != 1, "订单未超时");
                orders.remove(num(o, "id"));
                int id = nextId++;
                orders.put(id, put(o, "id", id, "order_id", id, "order_sn", serial("P", id), "pay_status", 0, "timeout", 0));
                return ok(orderId(o));
            }
            case "app/services/confirmOrder": {
                JsonObject o = ownOrder(u, f);
                put(o, "delivery_code", 0, "delivery_status", "0");
                if (num(o, "order_status") % 2 == 1) {
                    setStatus(o, num(o, "order_status") + 1);
                }
                return ok(JsonNull.INSTANCE, "确认成功");
            }
            case "app/services/codeCars":
                return ok(parkAt(u, spotOf(f, "cars_id")));
            case "app/services/code":
            case "app/Zservices/scanCodeConfirmation": {
                String text = need(f, "path");
                for (JsonObject spot : spots.values()) {
                    if (text.contains(str(spot, "serial_number"))) {
                        return ok(parkAt(u, spot));
                    }
                }
                throw new Fail(0, "无效的二维码");
            }
            case "app/socket/pull":
            case "app/Zsocket/pull": {
                JsonObject o = ownOrder(u, f);
                int status = num(o, "order_status");
                if (status == 0) {
                    failIf(num(o, "_reserve_paid") == 0, "请先支付预定费");
                    setStatus(o, 1);
                } else if (status == 4) {
                    failIf(num(o, "pay_status") != 1, "请先支付停车费");
                    failIf(num(o, "timeout") == 1, "已超时，请重新支付");
                    setStatus(o, 5);
                } else {
                    failIf(status != 1 && status != 2 && status != 5 && status != 6, "当前订单状态不能出库");
                }
                return ok(JsonNull.INSTANCE, "指令已发送");
            }
            case "app/socket/push":
            case "app/Zsocket/push": {
                JsonObject o = ownOrder(u, f);
                int status = num(o, "order_status");
                if (status == 2 || status == 6) {
                    setStatus(o, status + 1);
                } else {
                    failIf(status != 3 && status != 4 && status != 7, "机器人未移出，不能入库");
                }
                return ok(JsonNull.INSTANCE, "指令已发送");
            }
            case "push/operation": {
                JsonObject spot = spotOf(f, "aid");
                int status = needInt(f, "status");
                failIf(spot.has("owner") && !str(spot, "owner").equals(str(u, "mobile_phone")), "无权操作该设备");
                failIf(num(spot, "online") != 1, "设备离线");
                failIf(status < 1 || status > 5, "无效的指令");
                put(spot, "operation", status);
                return ok(JsonNull.INSTANCE, "指令已发送");
            }
            case "app/Equipment/TriggerWithinRange": {
                JsonObject o = ownOrder(u, f);
                failIf(num(o, "type") != 2 || num(o, "order_status") != 0, "订单状态已变更");
                failIf(num(o, "_reserve_paid") == 0, "请先支付预定费");
                double km = distance(lots.get(num(o, "parking_id")), coordinate(f, "latitude"), coordinate(f, "longitude"));
                failIf(km > seed.get("robot_range_km").getAsDouble(), "入场后，方可移出设备！");
                setStatus(o, 1);
                return ok(JsonNull.INSTANCE, "指令已发送");
            }
            case "app/bjapi/admission":
            case "app/bjapi/appearance": {
                JsonObject o = orders.get(needInt(f, "orderid"));
                failIf(o == null || !mine(o, u), "订单不存在");
                put(o, path.endsWith("admission") ? "_admitted" : "_departed", now());
                return ok(JsonNull.INSTANCE, "已登记");
            }
            case "app/services/wallets": {
                JsonObject o = ownOrder(u, f);
                BigDecimal due = checkedPayAmount(o);
                spend(u, due);
                markPaid(o, due);
                return ok(JsonNull.INSTANCE, "支付成功");
            }
            case "app/services/pay":
            case "app/Zservices/pay": {
                JsonObject o = ownOrder(u, f);
                BigDecimal due = checkedPayAmount(o);
                if (due.signum() == 0) {
                    markPaid(o, due);
                    return ok(put(orderId(o), "payment", false, "is_payment", 0));
                }
                return ok(payParams(u, f.get("type"), "parking", num(o, "id"), due, "停车费"));
            }

            // ---- cars ----
            case "app/autos/lists": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : cars.values()) {
                    if (mine(c, u)) {
                        list.add(num(c, "if_default") == 1 ? 0 : list.size(), clean(c));
                    }
                }
                return ok(array(list));
            }
            case "app/autos/creates":
                createCar(u, f);
                return ok(JsonNull.INSTANCE, "添加成功");
            case "app/autos/updates": {
                JsonObject car = ownCar(u, f);
                JsonObject changed = describeCar(car.deepCopy(), f, false);
                String plate = need(f, "plate_no").toUpperCase();
                checkPlate(u, plate, num(car, "id"));
                cars.put(num(car, "id"), put(changed, "plate_no", plate));
                return ok(JsonNull.INSTANCE, "修改成功");
            }
            case "app/autos/removes": {
                JsonObject car = ownCar(u, f);
                cars.remove(num(car, "id"));
                for (JsonObject c : cars.values()) {
                    if (mine(c, u) && num(car, "if_default") == 1 && defaultCar(u) == null) {
                        put(c, "if_default", 1);
                    }
                }
                return ok(JsonNull.INSTANCE, "删除成功");
            }
            case "app/autos/defaults":
                makeDefault(u, ownCar(u, f));
                return ok(JsonNull.INSTANCE, "设置成功");
            case "app/autos/userDefaults": {
                JsonObject car = defaultCar(u);
                failIf(car == null, "请先添加车辆信息");
                return ok(clean(car));
            }
            case "app/autos/brands":
                return ok(seed.getAsJsonArray("brands").deepCopy());
            case "app/autos/series":
                return ok(filtered("series", "brandId", need(f, "brand_id")));
            case "app/autos/models":
                return ok(filtered("models", "seriesId", need(f, "series_id")));
            case "app/autos/modelsV2":
                return ok(filtered("models", null, null));
            case "app/autos/sizes":
                return ok(filtered("sizes", null, null));

            // ---- goods ----
            case "v_shop/parking/goods": {
                need(f, "parking_id");
                JsonArray list = filtered("goods", null, null);
                for (JsonElement e : list) {
                    JsonArray pictures = new JsonArray();
                    for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pictures")) {
                        pictures.add(base + "static/" + p.getAsString());
                    }
                    put(e.getAsJsonObject(), "picture", pictures, "num", 0).remove("pictures");
                }
                return ok(list);
            }
            case "v_shop/payment": {
                JsonArray items = new JsonArray();
                BigDecimal total = BigDecimal.ZERO;
                for (JsonElement e : postedGoods(need(f, "goods"))) {
                    JsonObject chosen = e.getAsJsonObject();
                    int count = num(chosen, "num");
                    JsonObject g = chosen.has("id") ? find(seed.getAsJsonArray("goods"), "id", str(chosen, "id"))
                            : find(seed.getAsJsonArray("goods"), "name", str(chosen, "name"));
                    if (count > 0) {
                        failIf(g == null, "商品不存在");
                        failIf(count > num(g, "stock"), str(g, "name") + "库存不足");
                        items.add(put(new JsonObject(), "id", num(g, "id"), "name", str(g, "name"), "num", count, "shop_price", str(g, "shop_price")));
                        total = total.add(money(g, "shop_price").multiply(BigDecimal.valueOf(count)));
                    }
                }
                failIf(items.size() == 0, "请选择商品");
                // The wallet covers at most a quarter of the total, up to the balance, as the checkout states.
                BigDecimal wallet = total.multiply(new BigDecimal("0.25")).min(money(u, "user_money"));
                JsonObject answer = payParams(u, channel(f.get("pay_type")), "goods", 0, total.subtract(wallet), "停车场商品");
                put(payments.get(str(answer, "trade_no")), "_items", items, "_wallet", fmt(wallet));
                return ok(answer);
            }
            case "v_shop/orders":
                return ok(lists(page(mineRows("goods", u), f)));
            case "v_shop/make-goods": {
                String plate = need(f, "plate_no");
                BigDecimal amount = amount(f.get("amount"), "请输入补交费用");
                return ok(payParams(u, channel(f.get("pay_type")), "makeup", 0, amount, "补交停车费 " + plate));
            }

            // ---- membership, wallet, statistics ----
            case "v_shop/membership/users/details":
                return ok(memberView(u));
            case "v_shop/membership/card/items":
                return ok(seed.getAsJsonArray("member_cards").deepCopy());
            case "membership/upgrade": {
                JsonObject card = find(seed.getAsJsonArray("member_cards"), "id", need(f, "card_id"));
                failIf(card == null, "请选择会员卡");
                failIf(num(memberView(u), "card_cat") == 2, "您已是最高等级会员");
                return ok(payParams(u, need(f, "package_type"), "member", num(card, "id"), money(card, "amount"), "会员升级 " + str(card, "name")));
            }
            case "membership/scancodeupgrade": {
                String password = need(f, "password");
                JsonElement cardId = seed.getAsJsonObject("upgrade_codes").get(password);
                failIf(cardId == null || !usedUpgradeCodes.add(password), "升级码无效");
                upgrade(u, cardId.getAsInt());
                return ok(JsonNull.INSTANCE, "升级成功");
            }
            case "membership/withdrawal": {
                BigDecimal profit = money(u, "profit_point");
                failIf(profit.signum() <= 0, "暂无可提现的分润");
                JsonObject row = addRow("dividend", u, new JsonObject());
                put(row, "order_sn", serial("W", num(row, "id")), "type", "2", "stated", "0", "amount", fmt(profit), "created_at", time(now()));
                put(u, "profit_point", "0.00");
                return ok(JsonNull.INSTANCE, "提现成功");
            }
            case "membership/dividend":
                return ok(lists(page(mineRows("dividend", u), f)));
            case "app/wallets/activity":
                return ok(seed.getAsJsonArray("recharge_activity").deepCopy());
            case "app/wallets/lists":
                return ok(seed.getAsJsonArray("recharge_discounts").deepCopy());
            case "app/wallets/orders": {
                JsonObject item = rechargeItem(need(f, "discount_id"));
                failIf(item == null, "请选择充值金额");
                return ok(payParams(u, f.get("type"), "recharge", num(item, "id"), money(item, "money"), "钱包充值"));
            }
            case "app/wallets/record":
                return ok(page(mineRows("wallet", u), f));

            // ---- annual rent ----
            case "amonthrent/information":
                return ok(rentRecord(u, need(f, "plate_no"), lotOf(needInt(f, "parking_id"))));
            case "amonthrent/payment": {
                JsonObject lot = lotOf(needInt(f, "parking_id"));
                JsonObject record = rentRecord(u, need(f, "plate_no"), lot);
                failIf(num(record, "is_free") != 2, "非年租用户，请联系客服");
                BigDecimal due = money(record.getAsJsonObject("summation"), "real_amount");
                if (due.signum() == 0) {
                    settle(put(payment(u, "rent", num(lot, "id"), due), "_plate_no", str(record, "plate_no")));
                    return ok(put(new JsonObject(), "is_payment", 0, "payment", false));
                }
                JsonObject answer = payParams(u, f.get("type"), "rent", num(lot, "id"), due, "年租停车费");
                put(payments.get(str(answer, "trade_no")), "_plate_no", str(record, "plate_no"));
                return ok(answer);
            }
            case "amonthrent/orders":
                return ok(lists(page(mineRows("rent", u), f)));

            // ---- private spots ----
            case "v_shop/personal/lists":
                return ok(array(spots.values().stream().filter(spot -> str(spot, "owner").equals(str(u, "mobile_phone")))
                        .map(this::spotView).collect(Collectors.toList())));
            case "v_shop/personal/details": {
                JsonObject spot = spotOf(f, "id");
                failIf(!str(spot, "owner").equals(str(u, "mobile_phone")), "车位暂时不能使用");
                return ok(put(new JsonObject(), "machine", spotView(spot), "statistics", sales(spot)));
            }
            default:
                throw new Fail(0, "接口不存在：" + path);
        }
    }

    // ---- users and cars ----

    private JsonObject newUser(String phone) {
        JsonObject u = put(seed.getAsJsonObject("new_user").deepCopy(), "id", nextId++, "mobile_phone", phone, "free_days", 0);
        users.put(phone, u);
        return u;
    }

    private JsonObject userFor(String phone) {
        return users.containsKey(phone) ? users.get(phone) : newUser(phone);
    }

    private JsonObject userOf(Map<String, String> f) {
        String token = f.get("token");
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) {
            throw new Fail(-1, token == null || token.isEmpty() ? "请先登录" : "登录已过期，请重新登录");
        }
        return users.get(phone);
    }

    private JsonObject accountView(JsonObject u, String base) {
        boolean owner = spots.values().stream().anyMatch(spot -> str(spot, "owner").equals(str(u, "mobile_phone")));
        boolean member = num(memberView(u), "stated") == 1;
        return put(clean(u), "is_private", owner, "qr_url", member ? base + "invite?code=" + num(u, "id") : "");
    }

    private JsonObject memberCard(JsonObject u) {
        boolean valid = u.has("_expires") && u.get("_expires").getAsLong() > now();
        return valid ? find(seed.getAsJsonArray("member_cards"), "id", str(u, "_card_id")) : null;
    }

    private JsonObject memberView(JsonObject u) {
        JsonObject card = memberCard(u);
        return put(new JsonObject(), "stated", card == null ? 0 : 1, "card_name", str(card, "name"), "card_desc", str(card, "desc"),
                "card_cat", num(card, "card_cat"), "expires_time", card == null ? "" : day(u.get("_expires").getAsLong()));
    }

    private void upgrade(JsonObject u, int cardId) {
        JsonObject card = find(seed.getAsJsonArray("member_cards"), "id", String.valueOf(cardId));
        long from = Math.max(now(), u.has("_expires") ? u.get("_expires").getAsLong() : 0);
        put(u, "_card_id", cardId, "_expires", from + num(card, "days") * DAY);
    }

    /** The share of a fee the member pays (1 for no member). */
    private BigDecimal memberRate(JsonObject u) {
        JsonObject card = memberCard(u);
        return card == null ? BigDecimal.ONE : money(card, "discount");
    }

    private void createCar(JsonObject u, Map<String, String> f) {
        String plate = need(f, "plate_no").toUpperCase();
        checkPlate(u, plate, 0);
        JsonObject car = put(new JsonObject(), "id", nextId++, "_phone", str(u, "mobile_phone"));
        describeCar(car, f, true);
        put(car, "plate_no", plate, "road_haul", f.get("road_haul") == null ? "0" : f.get("road_haul"), "if_default", 0);
        cars.put(num(car, "id"), car);
        if ("1".equals(f.get("if_default")) || defaultCar(u) == null) {
            makeDefault(u, car);
        }
    }

    /** Sets the brand, model and size the form names (all of them, or those posted) from the seed's lists. */
    private JsonObject describeCar(JsonObject car, Map<String, String> f, boolean all) {
        if (all || f.get("brand_id") != null) {
            JsonObject brand = null;
            for (JsonElement g : seed.getAsJsonArray("brands")) {
                brand = brand != null ? brand : find(g.getAsJsonObject().getAsJsonArray("children"), "brandId", need(f, "brand_id"));
            }
            failIf(brand == null, "请选择品牌");
            put(car, "brand_id", num(brand, "brandId"), "brand_name", str(brand, "brandName"), "icon", str(brand, "icon"));
        }
        if (all || f.get("models_id") != null) {
            JsonObject model = find(seed.getAsJsonArray("models"), "id", need(f, "models_id"));
            failIf(model == null, "请选择车型");
            put(car, "models_id", num(model, "id"), "model_name", str(model, "modelName"));
        }
        if (all || f.get("sizes_id") != null) {
            JsonObject size = find(seed.getAsJsonArray("sizes"), "id", need(f, "sizes_id"));
            failIf(size == null, "请选择尺寸");
            put(car, "sizes_id", num(size, "id"), "sizes_name", str(size, "sizeName"));
        }
        return car;
    }

    private void checkPlate(JsonObject u, String plate, int exceptId) {
        failIf(plate.length() < 7 || plate.length() > 8, "请输入正确的车牌号");
        for (JsonObject c : cars.values()) {
            failIf(mine(c, u) && num(c, "id") != exceptId && str(c, "plate_no").equals(plate), "该车辆已添加");
        }
    }

    private JsonObject ownCar(JsonObject u, Map<String, String> f) {
        JsonObject car = cars.get(needInt(f, "cars_id"));
        failIf(car == null || !mine(car, u), "车辆不存在");
        return car;
    }

    private JsonObject defaultCar(JsonObject u) {
        return cars.values().stream().filter(c -> mine(c, u) && num(c, "if_default") == 1).findFirst().orElse(null);
    }

    private void makeDefault(JsonObject u, JsonObject car) {
        for (JsonObject c : cars.values()) {
            if (mine(c, u)) {
                put(c, "if_default", c == car ? 1 : 0);
            }
        }
    }

    // ---- lots and spots ----

    private JsonObject lotOf(int id) {
        failIf(!lots.containsKey(id), "停车场不存在");
        return lots.get(id);
    }

    private JsonObject spotOf(Map<String, String> f, String key) {
        JsonObject spot = spots.get(needInt(f, key));
        failIf(spot == null, "车位不存在");
        return spot;
    }

    /** "0" free, "1" in use, "2" reserved, "3" out of order. */
    private String deploy(JsonObject spot) {
        if (num(spot, "fault") == 1) {
            return "3";
        }
        for (JsonObject o : orders.values()) {
            if (num(o, "automat_id") == num(spot, "id") && num(o, "order_status") < 8) {
                return num(o, "order_status") == 0 ? "2" : "1";
            }
        }
        return "0";
    }

    private JsonObject spotView(JsonObject spot) {
        JsonObject view = put(clean(spot), "deploy", deploy(spot), "unique_number", str(spot, "serial_number"),
                "park_name", str(lots.get(num(spot, "parking_id")), "name"));
        view.remove("owner");
        view.remove("fault");
        return view;
    }

    /** The lot with is_open (-1 closed now, else its free public spots: 0 is full) and, given a point, its distance. */
    private JsonObject lotView(JsonObject lot, double lat, double lon) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "latitude", "longitude", "open_hours"}) {
            view.add(key, lot.get(key));
        }
        long free = spots.values().stream().filter(spot -> num(spot, "parking_id") == num(lot, "id") && !spot.has("owner")
                && "0".equals(deploy(spot))).count();
        String[] hours = str(lot, "open_hours").split("-");
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        put(view, "is_open", minute >= minutes(hours[0]) && minute < minutes(hours[1]) ? free : -1);
        return Double.isNaN(lat) ? view : put(view, "distance", String.format(Locale.US, "%.2f", distance(lot, lat, lon)));
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Haversine distance in km from the lot to the given point. */
    private static double distance(JsonObject lot, double lat, double lon) {
        double lat1 = Math.toRadians(lot.get("latitude").getAsDouble()), lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLon = Math.toRadians(lon - lot.get("longitude").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject price(JsonArray prices, int channel) {
        JsonObject p = find(prices, "channel", String.valueOf(channel));
        failIf(p == null, "暂无该项价格");
        return p.deepCopy();
    }

    /** A private spot's takings (real_amount of its finished orders) today, yesterday, the last 7 and 30 days. */
    private JsonObject sales(JsonObject spot) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long today = c.getTimeInMillis();
        long[][] spans = {{today, Long.MAX_VALUE}, {today - DAY, today}, {today - 6 * DAY, Long.MAX_VALUE}, {today - 29 * DAY, Long.MAX_VALUE}};
        String[] names = {"today", "yesterday", "week", "month"};
        JsonObject stats = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject o : orders.values()) {
                long done = o.has("_finished") ? o.get("_finished").getAsLong() : -1;
                if (num(o, "automat_id") == num(spot, "id") && done >= spans[i][0] && done < spans[i][1]) {
                    sum = sum.add(money(o, "real_amount"));
                }
            }
            stats.add(names[i], put(new JsonObject(), "sales", fmt(sum)));
        }
        return stats;
    }

    // ---- orders ----

    private JsonObject newOrder(JsonObject u, JsonObject spot, int type, boolean checked) {
        JsonObject car = defaultCar(u);
        if (checked) {
            failIf(current(u) != null, "您已有订单！");
            failIf(!"0".equals(deploy(spot)) || spot.has("owner") && !str(spot, "owner").equals(str(u, "mobile_phone")), "车位暂不可用，请使用其他车位！");
            failIf(car == null, "请先添加车辆信息");
        }
        JsonObject lot = lots.get(num(spot, "parking_id"));
        int id = nextId++;
        JsonObject o = put(new JsonObject(), "id", id, "order_id", id, "order_sn", serial("P", id), "type", type,
                "show_type", num(spot, "show_type"), "automat_id", num(spot, "id"), "automat_name", str(spot, "name"),
                "automat", str(spot, "name"), "serial_number", str(spot, "serial_number"), "parking_id", num(lot, "id"),
                "parking", str(lot, "name"), "title", str(lot, "name"), "latitude", str(lot, "latitude"),
                "longitude", str(lot, "longitude"), "plate_no", str(car, "plate_no"), "pay_status", 0, "timeout", 0,
                "delivery_code", 0, "delivery_status", "0", "create_time", time(now()), "date", time(now()).substring(0, 16),
                "real_amount", "0.00", "_phone", str(u, "mobile_phone"), "_created", now(), "_reserve_paid", 1);
        setStatus(o, 0);
        orders.put(id, o);
        return o;
    }

    /** Parking at a spot on site (its code or its page): the user's order there, or a new one. */
    private JsonObject parkAt(JsonObject u, JsonObject spot) {
        JsonObject current = current(u);
        if (current == null) {
            return orderId(newOrder(u, spot, 1, true));
        }
        failIf(num(current, "automat_id") != num(spot, "id"), "您已有订单！");
        return orderId(put(current, "type", 1));
    }

    private void setStatus(JsonObject o, int status) {
        put(o, "order_status", status, "status", status).remove("_seen");
        if (status >= 2 && !o.has("_parked")) {
            put(o, "_parked", now());
        }
        if (status == 8) {
            put(o, "_finished", now());
        }
    }

    /** The user's unfinished order after the robot and the clock have moved it on; null when there is none. */
    private JsonObject current(JsonObject u) {
        JsonObject o = orders.values().stream().filter(each -> mine(each, u) && num(each, "order_status") < 8).reduce((a, b) -> b).orElse(null);
        if (o == null) {
            return null;
        }
        int status = num(o, "order_status");
        if (status == 0 && now() - o.get("_created").getAsLong() > seed.get("reserve_minutes").getAsInt() * 60000L) {
            orders.remove(num(o, "id"));
            return null;
        }
        boolean hold = robotStuck || num(o, "delivery_code") == 1 || "3".equals(str(o, "delivery_status"));
        if (!hold && (status % 2 == 1 || num(o, "show_type") != 1 && (status == 2 || status == 6) && o.has("_seen"))) {
            setStatus(o, status + 1);
        }
        if (num(o, "order_status") == 8) {
            return null;
        }
        put(o, "_seen", 1);
        if (num(o, "order_status") == 4 && num(o, "pay_status") == 1
                && now() - o.get("_paid_at").getAsLong() > seed.get("pick_up_minutes").getAsInt() * 60000L) {
            put(o, "timeout", 1);
        }
        return o;
    }

    private JsonObject ownOrder(JsonObject u, Map<String, String> f) {
        JsonObject o = orders.get(needInt(f, "order_id"));
        failIf(o == null || !mine(o, u), "订单不存在");
        return o;
    }

    /** The fee so far: the spot's hourly price for every hour begun since the robot first came out for the car. */
    private BigDecimal fee(JsonObject o) {
        if (!o.has("_parked")) {
            return BigDecimal.ZERO;
        }
        long end = o.has("_finished") ? o.get("_finished").getAsLong() : now();
        long hours = Math.max(1, (end - o.get("_parked").getAsLong() + 3599999L) / 3600000L);
        return money(spots.get(num(o, "automat_id")), "shop_price").multiply(BigDecimal.valueOf(hours));
    }

    /** The annual rent of a plate at a lot, or null. */
    private JsonObject rent(String plate, int lotId) {
        for (JsonElement e : seed.getAsJsonArray("rents")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "parking_id") == lotId && str(r, "plate_no").equalsIgnoreCase(plate)) {
                return r;
            }
        }
        return null;
    }

    private long rentDaysLeft(JsonObject o) {
        JsonObject r = rent(str(o, "plate_no"), num(o, "parking_id"));
        return r == null || r.get("_deadline").getAsLong() <= now() ? -1 : (r.get("_deadline").getAsLong() - now()) / DAY;
    }

    /** A vehicle with a running annual rent parks free; a member pays the card's share. */
    private BigDecimal deduction(JsonObject o) {
        BigDecimal fee = fee(o);
        BigDecimal rate = rentDaysLeft(o) >= 0 ? BigDecimal.ZERO : memberRate(users.get(str(o, "_phone")));
        return fee.subtract(fee.multiply(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    private BigDecimal payAmount(JsonObject o) {
        BigDecimal due = fee(o).subtract(deduction(o)).subtract(money(o, "real_amount"));
        return due.signum() < 0 ? BigDecimal.ZERO : due;
    }

    private BigDecimal checkedPayAmount(JsonObject o) {
        failIf(num(o, "pay_status") == 1, "订单已支付");
        failIf(num(o, "order_status") != 4, "车辆未入库，暂不能支付");
        return payAmount(o);
    }

    private void markPaid(JsonObject o, BigDecimal amount) {
        put(o, "pay_status", 1, "_paid_at", now(), "real_amount", fmt(money(o, "real_amount").add(amount)));
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject u = users.get(str(o, "_phone"));
        boolean busy = orders.values().stream().anyMatch(other -> other != o && num(other, "parking_id") == num(o, "parking_id")
                && num(other, "order_status") % 2 == 1 && num(other, "order_status") < 8);
        long rentDays = rentDaysLeft(o);
        return put(clean(o), "date_amount", fmt(fee(o)), "during_amount", fmt(fee(o)), "night_amount", "0.00",
                "surcharge", "0.00", "deduction_amount", fmt(deduction(o)), "pay_amount", fmt(payAmount(o)),
                "is_free", rentDays >= 0 ? "2" : "0", "free_deadline", Math.max(rentDays, num(u, "free_days")),
                "user_point", str(u, "pay_points"), "wallet", str(u, "user_money"), "mutex", busy ? 1 : 0);
    }

    private static JsonObject orderId(JsonObject o) {
        return put(new JsonObject(), "order_id", num(o, "id"));
    }

    // ---- money ----

    private void spend(JsonObject u, BigDecimal amount) {
        BigDecimal balance = money(u, "user_money");
        failIf(balance.compareTo(amount) < 0, "余额不足，请先充值");
        put(u, "user_money", fmt(balance.subtract(amount)));
    }

    private JsonObject payment(JsonObject u, String kind, int ref, BigDecimal amount) {
        String tradeNo = serial("T", nextId++);
        JsonObject p = put(new JsonObject(), "trade_no", tradeNo, "kind", kind, "ref", ref, "amount", fmt(amount), "paid", 0,
                "_phone", str(u, "mobile_phone"));
        payments.put(tradeNo, p);
        return p;
    }

    /**
     * Opens a pending payment and answers what the billing app takes: Alipay's order string ({@code payinfo}) for
     * "alipay", else WeChat's fields ({@code appId}, {@code partnerid}, {@code prepayid}, {@code nonceStr},
     * {@code timeStamp}, the signature in {@code signType}). It takes effect when the provider reports it paid
     * ({@link #settleLastPayment()}).
     */
    private JsonObject payParams(JsonObject u, String channel, String kind, int ref, BigDecimal amount, String subject) {
        failIf(amount.signum() <= 0, "支付金额有误");
        JsonObject pay = seed.getAsJsonObject("pay");
        String tradeNo = str(payment(u, kind, ref, amount), "trade_no");
        String timeStamp = String.valueOf(now() / 1000);
        Map<String, String> fields = new TreeMap<>();
        JsonObject answer = new JsonObject();
        if ("alipay".equals(channel)) {
            fields.put("app_id", str(pay, "alipay_app_id"));
            fields.put("method", "alipay.trade.app.pay");
            fields.put("out_trade_no", tradeNo);
            fields.put("total_amount", fmt(amount));
            fields.put("subject", subject);
            fields.put("timestamp", timeStamp);
            put(answer, "payinfo", joined(fields) + "sign=" + sign(fields, str(pay, "sign_key")));
        } else {
            fields.put("appid", str(pay, "wx_app_id"));
            fields.put("partnerid", str(pay, "wx_partner_id"));
            fields.put("prepayid", tradeNo);
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", timeStamp);
            fields.put("package", "Sign=WXPay");
            put(answer, "appId", fields.get("appid"), "partnerid", fields.get("partnerid"), "prepayid", tradeNo,
                    "nonceStr", fields.get("noncestr"), "timeStamp", timeStamp, "package", "Sign=WXPay",
                    "signType", sign(fields, str(pay, "sign_key")));
        }
        return put(answer, "trade_no", tradeNo, "order_id", ref, "payment", true, "is_payment", 1);
    }

    private static String joined(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return text.toString();
    }

    private static String sign(Map<String, String> fields, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((joined(fields) + "key=" + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a paid payment does, as the provider's notice would make the real service do it. */
    private void settle(JsonObject p) {
        put(p, "paid", 1);
        JsonObject u = users.get(str(p, "_phone"));
        BigDecimal amount = money(p, "amount");
        int ref = num(p, "ref");
        switch (str(p, "kind")) {
            case "parking":
                if (orders.containsKey(ref)) {
                    markPaid(orders.get(ref), amount);
                }
                break;
            case "reserve":
                if (orders.containsKey(ref)) {
                    put(orders.get(ref), "_reserve_paid", 1);
                }
                break;
            case "goods": {
                spend(u, money(p, "_wallet"));
                JsonObject row = addRow("goods", u, new JsonObject());
                put(row, "order_sn", serial("G", num(row, "id")), "order_status", 0, "pay_status", 1, "created_at", time(now()), "goods", p.get("_items"));
                for (JsonElement e : p.getAsJsonArray("_items")) {
                    JsonObject g = find(seed.getAsJsonArray("goods"), "id", str(e.getAsJsonObject(), "id"));
                    int count = num(e.getAsJsonObject(), "num");
                    put(g, "stock", num(g, "stock") - count);
                    put(u, "pay_points", num(u, "pay_points") + num(g, "points") * count);
                }
                break;
            }
            case "member":
                upgrade(u, ref);
                break;
            case "recharge": {
                JsonObject item = rechargeItem(String.valueOf(ref));
                boolean days = "2".equals(str(item, "type"));
                put(u, "user_money", fmt(money(u, "user_money").add(days ? amount : amount.add(money(item, "give")))));
                put(u, "free_days", num(u, "free_days") + (days ? num(item, "give") : 0));
                put(addRow("wallet", u, new JsonObject()), "order_sn", str(p, "trade_no"), "type", str(item, "type"),
                        "money", fmt(amount), "give", str(item, "give"), "create_time", time(now()));
                break;
            }
            case "rent": {
                JsonObject lot = lots.get(ref);
                JsonObject r = rent(str(p, "_plate_no"), ref);
                JsonObject terms = lot.getAsJsonObject("rent");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Math.max(now(), r.get("_deadline").getAsLong()));
                long from = c.getTimeInMillis();
                c.add(Calendar.MONTH, num(terms, "month_period"));
                put(r, "_deadline", c.getTimeInMillis());
                JsonObject row = addRow("rent", u, new JsonObject());
                put(row, "order_sn", serial("R", num(row, "id")), "pay_status", "2", "pay_time", time(now()), "real_amount", fmt(amount),
                        "parking_name", str(lot, "name"), "month_day", (c.getTimeInMillis() - from) / DAY,
                        "month_amount", fmt(money(terms, "month_amount").multiply(new BigDecimal(num(terms, "month_period")))),
                        "plate_no", str(r, "plate_no"));
                break;
            }
            default:
                break;
        }
    }

    private JsonObject rechargeItem(String id) {
        JsonObject item = find(seed.getAsJsonArray("recharge_discounts"), "id", id);
        return item != null ? item : find(seed.getAsJsonArray("recharge_activity"), "id", id);
    }

    /** The annual-rent record of a plate at a lot: is_free 2 for a rent user, with the next period's price. */
    private JsonObject rentRecord(JsonObject u, String plate, JsonObject lot) {
        JsonObject r = rent(plate, num(lot, "id"));
        JsonObject terms = lot.getAsJsonObject("rent");
        BigDecimal month = money(terms, "month_amount");
        BigDecimal total = month.multiply(new BigDecimal(num(terms, "month_period")));
        String discount = fmt(total.subtract(total.multiply(memberRate(u))));
        long deadline = r == null ? now() : r.get("_deadline").getAsLong();
        JsonObject sum = put(new JsonObject(), "month_amount", fmt(total), "discount_amount", discount, "point_money", "0.00",
                "real_amount", fmt(total.subtract(new BigDecimal(discount))));
        return put(new JsonObject(), "plate_no", plate.toUpperCase(), "parking_id", num(lot, "id"), "parking_name", str(lot, "name"),
                "is_free", r == null ? 0 : 2, "user_is_month", r == null ? 0 : 1, "is_month_rent", r == null ? 0 : 1,
                "last_payment", 0, "deadline", day(deadline), "deadline_day", Math.max(0, (deadline - now()) / DAY),
                "month_amount", fmt(month), "month_period", num(terms, "month_period"), "discount_amount", discount,
                "point_money", "0.00", "summation", sum);
    }

    private static JsonArray postedGoods(String text) {
        try {
            return new JsonParser().parse(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(0, "商品数据有误");
        }
    }

    // ---- lists, JSON, form fields, money and time ----

    private JsonObject addRow(String kind, JsonObject u, JsonObject row) {
        if (!rows.containsKey(kind)) {
            rows.put(kind, new ArrayList<JsonObject>());
        }
        rows.get(kind).add(put(row, "id", nextId++, "_phone", str(u, "mobile_phone")));
        return row;
    }

    /** The user's rows of a kind, newest first, without the internal names. */
    private List<JsonObject> mineRows(String kind, JsonObject u) {
        List<JsonObject> mine = rows.getOrDefault(kind, new ArrayList<JsonObject>()).stream().filter(row -> mine(row, u))
                .map(BackendState::clean).collect(Collectors.toList());
        Collections.reverse(mine);
        return mine;
    }

    private static JsonArray page(List<JsonObject> list, Map<String, String> f) {
        int page = Math.max(1, optInt(f, "page", 1)), size = Math.max(1, optInt(f, "size", 10));
        return array(list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
    }

    private static JsonObject lists(JsonArray items) {
        return put(new JsonObject(), "lists", items);
    }

    /** A copy of a seed list, or of those of its items whose {@code key} is {@code value}. */
    private JsonArray filtered(String list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (key == null || str(e.getAsJsonObject(), key).equals(value)) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static boolean mine(JsonObject o, JsonObject u) {
        return str(o, "_phone").equals(str(u, "mobile_phone"));
    }

    /** A copy without the internal names (those starting with "_"). */
    private static JsonObject clean(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    /** Sets name/value pairs on the object (numbers, booleans, texts or JSON) and answers it. */
    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        return put(new JsonObject(), "code", code, "msg", msg, "data", data);
    }

    private static JsonObject ok(JsonElement data) {
        return ok(data, "成功");
    }

    private static JsonObject ok(JsonElement data, String msg) {
        return envelope(1, msg, data);
    }

    private static void failIf(boolean condition, String message) {
        if (condition) {
            throw new Fail(0, message);
        }
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        failIf(v == null || v.trim().isEmpty(), "缺少参数：" + key);
        return v.trim();
    }

    private static int needInt(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(need(f, key));
        } catch (NumberFormatException e) {
            throw new Fail(0, "参数有误：" + key);
        }
    }

    private static int optInt(Map<String, String> f, String key, int fallback) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double coordinate(Map<String, String> f, String key) {
        try {
            return Double.parseDouble(f.get(key).trim());
        } catch (RuntimeException e) {
            throw new Fail(0, "未获取到您的位置，请稍后再试");
        }
    }

    private static BigDecimal amount(String text, String message) {
        try {
            BigDecimal v = new BigDecimal(text.trim());
            failIf(v.signum() <= 0 || v.scale() > 2, message);
            return v;
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail(0, message);
        }
    }

    private static String channel(String payType) {
        failIf(!"1".equals(payType) && !"2".equals(payType), "请选择支付方式");
        return "1".equals(payType) ? "wechat" : "alipay";
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static BigDecimal money(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String serial(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
    }
}
