/*
 * The call is the path's last segment, and every call but IsAnalyticsEnabled reads a JSON body
 * into keep, whose id is the count of bodies kept so far, so a first BeginSession gets sessionId
 * "1". A BackUpWs reply is its last entry's, plus the appKey kept for that sessionId.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics part of the backend replacement: takes the calls that unnamed.ApiClient declares,
 * keeps what it is sent (sessions, activities, events, each body with its call's name under "call")
 * and answers with the session ids and results it makes. /BackUpWs entries are taken as the calls
 * they name. Whether analytics is on comes from the backend's settings (backend.json).
 */
public class AnalyticsHandler implements HttpHandler {

    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> sessionKeys = new HashMap<>();
    private final boolean enabled;

    public AnalyticsHandler(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        JsonObject reply = new JsonObject();
        if (call.equals("IsAnalyticsEnabled")) {
            reply.addProperty("enabled", enabled);
        } else {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (call.equals("BackUpWs")) {
                for (JsonElement entry : body.getAsJsonArray("events")) {
                    JsonElement details = JsonParser.parseString(entry.getAsJsonObject().get("json").getAsString());
                    reply = keep(entry.getAsJsonObject().get("name").getAsString(), details.isJsonObject() ? details.getAsJsonObject() : new JsonObject());
                }
                if (reply.has("sessionId"))
                    reply.addProperty("sessionKey", sessionKeys.get(reply.get("sessionId").getAsString()));
            } else {
                reply = keep(call, body);
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private synchronized JsonObject keep(String call, JsonObject body) {
        body.addProperty("call", call);
        received.add(body);
        String id = String.valueOf(received.size());
        JsonObject reply = new JsonObject();
        if (call.equals("BeginSession")) {
            JsonObject context = body.getAsJsonObject("sessionContext");
            sessionKeys.put(id, context.has("appKey") ? context.get("appKey").getAsString() : null);
            reply.addProperty("sessionId", id);
        } else if (call.endsWith("Session")) {
            reply.add("sessionId", body.get("sessionId"));
        } else {
            reply.addProperty("result", id);
        }
        return reply;
    }
}
