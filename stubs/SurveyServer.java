/*
 * Stand-in for the survey server that the app uploads its outbox to: the real server can't be had
 * here. Run it with `java stubs/SurveyServer.java <port> <folder>`. It listens on this machine
 * (loopback) for POST /upload/<archive name>, checks that the body is a zip archive, stores it as
 * <folder>/<archive name> and answers "Success: ..." with what it stored; anything else is refused
 * with HTTP 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SurveyServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload/", exchange -> store(exchange, folder));
        server.start();
        System.out.println("Survey server listening on port " + port + ", storing archives in " + folder.getAbsolutePath());
    }

    private static void store(HttpExchange exchange, File folder) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/upload/".length()), StandardCharsets.UTF_8);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int entries = "POST".equals(exchange.getRequestMethod()) && !name.isEmpty()
                && name.equals(new File(name).getName()) ? countEntries(body) : 0;
        if (entries == 0) {
            reply(exchange, 400, "Refused: " + name + " is not a zip archive");
            return;
        }
        Files.write(new File(folder, name).toPath(), body);
        System.out.println("Stored " + name);
        reply(exchange, 200, "Success: stored " + name + " (" + entries + " entries, " + body.length + " bytes)");
    }

    /** The number of entries in a readable zip archive; 0 for anything else. */
    private static int countEntries(byte[] body) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                zip.readAllBytes();
                entries++;
            }
        } catch (IOException e) {
            return 0;
        }
        return entries;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
