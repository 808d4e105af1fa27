// Stands for the carrier lookup (CarrierManager; setting da.server.carrierDetailsUrl): answers the carriers from a file whose mcc and mnc match the request.
package com.velnovel.stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public class CarrierServer extends StubServer {

    private final File carriersFile;

    /** @param carriersFile a JSON array of carriers (mcc, mnc, carrier_display_name, plan_type, tel, tel_code, sms, sms_payload, iso_country, iso_lang, is_toll) */
    public CarrierServer(int port, File carriersFile) throws IOException {
        super(port);
        this.carriersFile = carriersFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
        JsonArray matching = new JsonArray();
        for (JsonElement carrier : JsonParser.parseString(readFile(carriersFile)).getAsJsonArray()) {
            if (carrier.getAsJsonObject().get("mcc").equals(request.get("mcc"))
                    && carrier.getAsJsonObject().get("mnc").equals(request.get("mnc"))) {
                matching.add(carrier);
            }
        }
        reply(exchange, 200, "application/json", matching.toString());
    }
}
