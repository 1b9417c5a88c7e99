package com.dallezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for App Center's latest-release API: serves the files of one folder over http on the
 * loopback address, e.g. latest.json (the release answer) and the package its install_url names.
 * Point the app at it with -Dconx.update.url=http://127.0.0.1:PORT/latest.json.
 * Run alone: java stubs/java/com/dallezo/stubs/UpdateServer.java FOLDER [PORT]
 */
public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(File dir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Update stand-in serving " + args[0] + " at http://127.0.0.1:" + server.getPort() + "/");
    }
}
