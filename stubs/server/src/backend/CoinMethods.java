/*
 * The backend stand-in's coin methods: balance, recharge, orders, gift and reward records, earnings.
 * An order is credited once the payment stand-in that took it holds it as paid (its paidOrders, which
 * only a paid switch set by a test fills): the backend asks for it as a backend asks the payment
 * service about its orders, when the app next fetches the balance or the recharge records.
 */
package backend;

import backend.BackendServer.Refusal;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.UUID;

class CoinMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("User.Get.Recharge", (client, v) -> {
            state.signedIn(client);
            return state.list("combos");
        });

        server.on("User.Post.Order", (client, v) -> {
            state.signedIn(client);
            JsonObject combo = state.find("combos", "id", v.get("id").getAsString());
            if (combo == null) {
                throw new Refusal("该套餐不存在");
            }
            String amount = yuan(combo.get("price").getAsLong());
            String trade = UUID.randomUUID().toString().replace("-", "");
            JsonObject order = new JsonObject();
            order.addProperty("id", String.valueOf(state.newId()));
            order.addProperty("uID", client.uid);
            order.addProperty("amount", amount);
            order.addProperty("body", combo.get("name").getAsString());
            order.addProperty("mcoin", combo.get("mcoin").getAsInt());
            order.addProperty("createdTime", System.currentTimeMillis() / 1000);
            order.addProperty("paid", false);
            state.list("orders").add(order);
            if (v.has("tradeType") && "ALIPAY".equals(v.get("tradeType").getAsString())) {
                String info = "out_trade_no=\"" + trade + "\"&subject=\"" + order.get("body").getAsString()
                        + "\"&total_fee=\"" + amount + "\"";
                order.addProperty("payment", info);
                return new JsonPrimitive(info);
            }
            JsonObject pay = state.data.getAsJsonObject("wechatPay");
            JsonObject data = State.pick(pay, "appid", "partnerid");
            data.addProperty("prepayid", "wx" + trade);
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(order.get("createdTime").getAsLong()));
            data.addProperty("paysign", md5("appid=" + pay.get("appid").getAsString() + "&noncestr="
                    + data.get("noncestr").getAsString() + "&package=Sign=WXPay&partnerid="
                    + pay.get("partnerid").getAsString() + "&prepayid=" + data.get("prepayid").getAsString()
                    + "&timestamp=" + data.get("timestamp").getAsString() + "&key=" + pay.get("key").getAsString()));
            order.addProperty("payment", data.get("prepayid").getAsString());
            return data;
        });

        server.on("User.Get.Order", (client, v) -> {
            JsonObject user = state.signedIn(client);
            settle(state, user);
            JsonArray paid = new JsonArray();
            for (JsonElement e : state.list("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("uID").getAsInt() == client.uid && order.get("paid").getAsBoolean()) {
                    paid.add(State.pick(order, "id", "amount", "body", "createdTime"));
                }
            }
            return page(paid, v);
        });

        server.on("User.Get.Gift", (client, v) -> {
            state.signedIn(client);
            return page(records(state, "uID", client.uid), v);
        });

        server.on("Musician.Get.Gift", (client, v) -> {
            state.signedIn(client);
            return page(records(state, "musicianID", client.uid), v);
        });

        server.on("Musician.Get.Income", (client, v) -> {
            state.signedIn(client);
            LocalDate today = LocalDate.now();
            long[] sums = new long[4];
            for (JsonElement e : records(state, "musicianID", client.uid)) {
                JsonObject r = e.getAsJsonObject();
                LocalDate day = Instant.ofEpochSecond(r.get("addtime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
                int mcoin = r.get("mcoin").getAsInt();
                sums[0] += mcoin;
                sums[1] += day.equals(today) ? mcoin : 0;
                sums[2] += day.equals(today.minusDays(1)) ? mcoin : 0;
                sums[3] += day.withDayOfMonth(1).equals(today.withDayOfMonth(1)) ? mcoin : 0;
            }
            int fen = state.data.get("mcoinFen").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("availableMcoinTotal", String.valueOf(sums[0]));
            data.addProperty("availableTotal", yuan(sums[0] * fen));
            data.addProperty("historyTotal", yuan(sums[0] * fen));
            data.addProperty("todayIncome", yuan(sums[1] * fen));
            data.addProperty("yestodayIncome", yuan(sums[2] * fen));
            data.addProperty("monthIncome", yuan(sums[3] * fen));
            return data;
        });
    }

    /**
     * The gifts (itemType 2) and album rewards (itemType 1) whose field (uID: the sender, musicianID:
     * the receiver) is the user, as the records name them, oldest first.
     */
    static JsonArray records(State state, String field, int uid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get(field).getAsInt() != uid) {
                continue;
            }
            JsonObject item = State.pick(r, "id", "itemType", "mcoin", "addtime");
            item.add("userNick", state.user(r.get("uID").getAsInt()).get("nick"));
            item.add("musicianNick", state.user(r.get("musicianID").getAsInt()).get("nick"));
            JsonObject what = r.get("itemType").getAsInt() == 2 ? state.find("gifts", "id", r.get("giftID").getAsString())
                    : state.find("albums", "id", r.get("albumID").getAsString());
            item.add("giftName", what.has("name") ? what.get("name") : what.get("title"));
            item.add("iconUrl", what.has("iconUrl") ? what.get("iconUrl") : what.get("coverUrl"));
            list.add(item);
        }
        return list;
    }

    static String yuan(long fen) {
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    /** Credits the user's unpaid orders that the payment stand-in holds as paid. */
    static void settle(State state, JsonObject user) {
        for (JsonElement e : state.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            String payment = order.get("payment").getAsString();
            if (order.get("uID").getAsInt() == user.get("uID").getAsInt() && !order.get("paid").getAsBoolean()
                    && (WXAPIFactory.paidOrders.contains(payment) || PayTask.paidOrders.contains(payment))) {
                order.addProperty("paid", true);
                user.addProperty("mcoin", user.get("mcoin").getAsInt() + order.get("mcoin").getAsInt());
            }
        }
    }

    /**
     * One page of records, newest first: "limit" records after the one whose id is "start" ("0" for
     * the first page).
     */
    static JsonArray page(JsonArray records, JsonObject v) {
        String start = v.get("start").getAsString();
        int limit = v.get("limit").getAsInt();
        JsonArray page = new JsonArray();
        boolean after = "0".equals(start);
        for (int i = records.size() - 1; i >= 0 && page.size() < limit; i--) {
            if (after) {
                page.add(records.get(i));
            }
            after = after || start.equals(records.get(i).getAsJsonObject().get("id").getAsString());
        }
        return page;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
