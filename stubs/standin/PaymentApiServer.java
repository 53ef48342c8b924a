/*
 * Stand-in for the cashier payment API (a billing service, not rebuilt): an in-process HTTP server
 * on 127.0.0.1 that answers what JsonHttpClient posts. Merchants are handed to it by the test or the
 * start; create keeps an order (always unpaid) and status finds it again. Answers carry code "00000"
 * on success, another code and a message otherwise.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentApiServer extends LocalJsonServer {

    private static final String PATH = "/api/v1/international/cashier/";

    /** merchant id to {public key, private key} */
    private final Map<String, String[]> merchants = new ConcurrentHashMap<>();
    private final List<JsonObject> orders = new CopyOnWriteArrayList<>();

    public void addMerchant(String merchantId, String publicKey, String privateKey) {
        merchants.put(merchantId, new String[]{publicKey, privateKey});
    }

    /** The orders kept so far: the create request's body with merchantId, orderNo, cashierUrl, status. */
    public List<JsonObject> orders() {
        return orders;
    }

    @Override
    protected JsonObject answer(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath();
        String merchantId = exchange.getRequestHeaders().getFirst("MerchantId");
        String[] keys = merchantId == null ? null : merchants.get(merchantId);
        if (keys == null) {
            return answer("02001", "Unknown merchant", null);
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (path.equals(PATH + "create")) {
            if (!keys[0].equals(bearer(exchange))) {
                return answer("02002", "Invalid public key", null);
            }
            String reference = text(request, "reference");
            JsonObject amount = request.getAsJsonObject("amount");
            if (reference.isEmpty() || amount == null || !amount.has("total") || amount.get("total").getAsLong() <= 0) {
                return answer("02003", "A reference and a positive amount are required", null);
            }
            JsonObject order = request.deepCopy();
            String orderNo = String.valueOf(2_000_000_001L + orders.size());
            order.addProperty("merchantId", merchantId);
            order.addProperty("orderNo", orderNo);
            order.addProperty("cashierUrl", url() + "/cashier/" + orderNo);
            order.addProperty("status", "INITIAL");
            orders.add(order);
            return answer("00000", "SUCCESSFUL", order);
        }
        if (path.equals(PATH + "status")) {
            if (!hmacSha512Hex(keys[1], body).equals(bearer(exchange))) {
                return answer("02004", "Invalid signature", null);
            }
            String reference = text(request, "reference");
            String orderNo = text(request, "orderNo");
            for (JsonObject order : orders) {
                if (order.get("merchantId").getAsString().equals(merchantId)
                        && (!reference.isEmpty() && reference.equals(text(order, "reference"))
                        || !orderNo.isEmpty() && orderNo.equals(text(order, "orderNo")))) {
                    return answer("00000", "SUCCESSFUL", order);
                }
            }
            return answer("02005", "Order not found", null);
        }
        return answer("02000", "Unknown path " + path, null);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static JsonObject answer(String code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static String hmacSha512Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
