/*
 * Stand-in for the app's own server (not part of this project): an in-process HTTP server on
 * 127.0.0.1 serving POST user/wallet/addMoney under url() + "/". It keeps a balance for each access
 * token that the test or the start signs in, adds a positive amount and answers result 1 with a
 * message giving the new balance; a missing or bad amount, or an unknown token, gets result 0.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WalletApiServer extends LocalJsonServer {

    private final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();

    public void signIn(String accessToken) {
        balances.putIfAbsent(accessToken, BigDecimal.ZERO);
    }

    public BigDecimal balance(String accessToken) {
        return balances.get(accessToken);
    }

    @Override
    protected JsonObject answer(HttpExchange exchange, String body) {
        if (!exchange.getRequestURI().getPath().equals("/user/wallet/addMoney")) {
            return answer(0, "Unknown path " + exchange.getRequestURI().getPath());
        }
        String token = bearer(exchange);
        if (!balances.containsKey(token)) {
            return answer(0, "Unknown access token");
        }
        BigDecimal amount = null;
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("amount")) {
                try {
                    amount = new BigDecimal(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                } catch (NumberFormatException e) {
                    amount = null;
                }
            }
        }
        if (amount == null || amount.signum() <= 0) {
            return answer(0, "A positive amount is required");
        }
        BigDecimal balance = balances.merge(token, amount, BigDecimal::add);
        return answer(1, "Money added to wallet. Balance: " + balance.toPlainString());
    }

    private static JsonObject answer(int result, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("message", message);
        return answer;
    }
}
