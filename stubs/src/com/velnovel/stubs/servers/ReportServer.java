// Stands for the report server (ReportManager; settings da.server.secureScheme, serverHost, xmlPostPath): receives the XML reports and keeps them.
package com.velnovel.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer extends StubServer {

    private final List<String> reports = new CopyOnWriteArrayList<>();

    public ReportServer(int port) throws IOException {
        super(port);
    }

    /** The report bodies received, oldest first. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "");
            return;
        }
        reports.add(readBody(exchange));
        reply(exchange, 200, "text/xml; charset=utf-8", "");
    }
}
