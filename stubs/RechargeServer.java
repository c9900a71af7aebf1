// Stand-in for the game's pay server, which is not rebuilt here: it answers 200 to each POST and
// prints its body. Run with `java stubs/RechargeServer.java PORT`, and point recharge.url in
// 4iconfig.properties at http://127.0.0.1:PORT/recharge.
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RechargeServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                boolean post = "POST".equals(exchange.getRequestMethod());
                if (post) {
                    System.out.println(body);
                }
                exchange.sendResponseHeaders(post ? 200 : 405, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("RechargeServer listening on 127.0.0.1:" + args[0]);
    }
}
