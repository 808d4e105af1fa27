// Stands for the public Wi-Fi check (NetworkContextMonitor; settings da.server.scheme, wifiTestUrl, hashKey): answers the expected body, as the real server does when no captive portal sits between.
package com.velnovel.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class WifiCheckServer extends StubServer {

    private final String hashKey;

    /** @param hashKey the body answered; the app takes the network as private when it equals da.server.hashKey */
    public WifiCheckServer(int port, String hashKey) throws IOException {
        super(port);
        this.hashKey = hashKey;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "text/plain", hashKey);
    }
}
