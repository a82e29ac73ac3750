// Stands in for the font store server, which can't be had: an HTTP server on this machine's
// loopback address that serves each font of the app's catalogue (src/main/assets/fonts.tsv) as a
// zip holding one "package name".ttf, packed at request time from the font of this machine that
// the URL names (Debian's fonts-dejavu-core). Any other path gets 404.
package com.syneno.store.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FontStoreServer {
    public static final File CATALOGUE = new File("src/main/assets/fonts.tsv");
    public static final File FONT_DIR = new File("/usr/share/fonts/truetype/dejavu");

    // path of a package -> its package name
    private final Map<String, String> packages = new HashMap<>();
    private final File fontDir;
    private final HttpServer server;

    /**
     * Port 0 takes any free port.
     */
    public FontStoreServer(int port, File catalogue, File fontDir) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            packages.put("/" + fields[2], fields[1]);
        }
        this.fontDir = fontDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String pkgName = packages.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        File font = new File(fontDir, name.substring(0, Math.max(name.lastIndexOf('.'), 0)) + ".ttf");
        if (pkgName == null || !font.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(pkgName + ".ttf"));
            Files.copy(font.toPath(), zip);
            zip.closeEntry();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // the downloader asks for the length this way
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.size()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /**
     * Run from the project folder; the one argument is the port (8765, the app's default store).
     */
    public static void main(String[] args) throws IOException {
        FontStoreServer store = new FontStoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                CATALOGUE, FONT_DIR);
        store.start();
        System.out.println("Font store at " + store.getUrl());
    }
}
