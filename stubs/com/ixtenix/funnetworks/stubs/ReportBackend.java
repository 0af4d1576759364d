package com.ixtenix.funnetworks.stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for the vendor's report backend on 127.0.0.1: keeps a report signed with magic (204), else 403.
public class ReportBackend {

    private static final Pattern REPORT = Pattern.compile("/rest/data/report/client/v1/(.+)/\\?s=(.+)&ts=(.+)&uid=(.+)");

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public ReportBackend(String magic) throws Exception {
        server.createContext("/", exchange -> {
            Matcher report = REPORT.matcher(exchange.getRequestURI().toString());
            boolean signed = report.matches() && exchange.getRequestMethod().equals("POST")
                    && HexFormat.of().formatHex(sha1.digest((magic + report.group(4) + report.group(3)).getBytes())).equals(report.group(2));
            if (signed) {
                reports.add(report.group(1) + " " + report.group(4) + " " + report.group(3) + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes()));
            }
            exchange.sendResponseHeaders(signed ? 204 : 403, -1);
            exchange.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
