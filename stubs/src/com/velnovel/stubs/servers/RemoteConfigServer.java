// Stands for the remote-config server (RemoteConfigLoader; setting da.server.remoteConfigUrl): answers the config held in a file, 404 while there is none.
package com.velnovel.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public class RemoteConfigServer extends StubServer {

    private final File configFile;

    public RemoteConfigServer(int port, File configFile) throws IOException {
        super(port);
        this.configFile = configFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (configFile.isFile()) {
            reply(exchange, 200, "application/json", readFile(configFile));
        } else {
            reply(exchange, 404, "text/plain", "");
        }
    }
}
