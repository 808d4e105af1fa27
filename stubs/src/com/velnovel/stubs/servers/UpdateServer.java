// Stands for the update check (CarrierManager; setting da.server.updateCheckUrl): answers the latest version held in a file to the app package it names.
package com.velnovel.stubs.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public class UpdateServer extends StubServer {

    private final File latestFile;

    /** @param latestFile a JSON object: mdm_package, latest_version_display_string, install_uri */
    public UpdateServer(int port, File latestFile) throws IOException {
        super(port);
        this.latestFile = latestFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
        JsonObject latest = JsonParser.parseString(readFile(latestFile)).getAsJsonObject();
        if (latest.get("mdm_package").equals(request.get("mdm_package"))) {
            reply(exchange, 200, "application/json", latest.toString());
        } else {
            reply(exchange, 404, "application/json", "{}");
        }
    }
}
