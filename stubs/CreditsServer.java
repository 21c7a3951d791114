/*
 * Stand-in for the credits server that DidCredits reports to. It listens on 127.0.0.1 (port 9595,
 * or the first argument), takes POST /assigncredits with {"didHash": ..., "credits": n}, keeps each
 * DID's latest credits in credits.json in the folder it runs in, and prints each assignment.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsServer {

    public static void main(String[] args) throws IOException {

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9595;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/assigncredits", CreditsServer::assignCredits);
        server.start();

        System.out.println("Credits server on http://127.0.0.1:" + port + "/assigncredits");
    }

    private static synchronized void assignCredits(HttpExchange exchange) throws IOException {

        int status = 200;

        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes()));
            String did = body.getString("didHash");
            int credits = body.getInt("credits");

            File file = new File("credits.json");
            JSONObject all = file.exists() ? new JSONObject(Files.readString(file.toPath())) : new JSONObject();
            all.put(did, credits);
            Files.writeString(file.toPath(), all.toString());

            System.out.println("Assigned " + credits + " credits to " + did);
        } catch (JSONException e) {
            status = 400;
        }

        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
