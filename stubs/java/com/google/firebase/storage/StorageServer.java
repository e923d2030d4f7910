// Stand-in for Firebase Storage, the image server behind every image URL of the data: a static
// file server on 127.0.0.1 over the sample images. The port is the system property "storage.port"
// (default 9199, the one the sample URLs name), the folder "storage.dir" (default
// stubs/data/images). The query string (?alt=media&token=...) is ignored.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StorageServer {

    private static HttpServer server;

    /** Starts the server once; a server already bound to the port by an earlier start is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("storage.port", "9199"));
        File folder = new File(System.getProperty("storage.dir", "stubs/data/images"));
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
