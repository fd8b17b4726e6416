// Stand-in for the feed host, which is not here: a plain JDK server on a loopback port.
// GET /program/<id>/ answers {"status":true,"data":{"episodes":[...]}} with the episodes in
// <folder>/<id>.json for a program that the folder holds, and {"status":false} for one that it
// doesn't. Run: java stubs/FeedServer.java <port> <folder>

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {

    public static void main(String[] args) throws Exception {
        Path programs = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/program/", exchange -> {
            String id = exchange.getRequestURI().getPath().replaceAll("^/program/|/$", "");
            Path program = programs.resolve(id + ".json");
            String json = id.matches("\\w+") && Files.isRegularFile(program)
                    ? "{\"status\":true,\"data\":{\"episodes\":" + Files.readString(program) + "}}"
                    : "{\"status\":false}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
