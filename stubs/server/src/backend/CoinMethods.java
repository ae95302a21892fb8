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
            String amount = new BigDecimal(combo.get("price").getAsString()).movePointLeft(2).toPlainString();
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
