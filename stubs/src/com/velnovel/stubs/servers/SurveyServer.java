// Stands for the survey API (SurveyApiClient; setting da.server.surveyApiUrl): binds devices, serves the questions stored in a file, keeps the posted answers.
package com.velnovel.stubs.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurveyServer extends StubServer {

    private final File questionsFile;
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private final List<JsonObject> submissions = new CopyOnWriteArrayList<>();

    /** @param questionsFile a JSON array of questions (qid, qorder, input_type, question, option[{value}], ...) */
    public SurveyServer(int port, File questionsFile) throws IOException {
        super(port);
        this.questionsFile = questionsFile;
    }

    /** The bind bodies of the bound devices, by device id. */
    public Map<String, JsonObject> getDevices() {
        return devices;
    }

    /** The answer posts received, oldest first (did, sid, answers[{qid, answer[]}], language, region, ...). */
    public List<JsonObject> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        // The Authorization header is "Basic base64(did:)"; it names the device.
        String device = deviceOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (device == null) {
            reply(exchange, 401, "application/json", "{\"status\":401}");
        } else if ("POST".equals(method) && path.endsWith("/device_bind")) {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            devices.put(device, body);
            reply(exchange, 200, "application/json", "{\"status\":200}");
        } else if (path.endsWith("/survey") && !devices.containsKey(device)) {
            reply(exchange, 403, "application/json", "{\"status\":403}");
        } else if ("GET".equals(method) && path.endsWith("/survey")) {
            reply(exchange, 200, "application/json", "{\"status\":200,\"questions\":" + readFile(questionsFile) + "}");
        } else if ("POST".equals(method) && path.endsWith("/survey")) {
            submissions.add(JsonParser.parseString(readBody(exchange)).getAsJsonObject());
            reply(exchange, 200, "application/json", "{\"status\":200}");
        } else {
            reply(exchange, 404, "application/json", "{\"status\":404}");
        }
    }

    private static String deviceOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String user = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = user.indexOf(':');
        return colon < 0 ? user : user.substring(0, colon);
    }
}
