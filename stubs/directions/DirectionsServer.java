/*
 * Stand-in for the directions web service, which can't be reached from here: a small HTTP server
 * on this machine's loopback address. It reads origin and destination ("lat,lng") from the query
 * and answers in the directions JSON shape with a route computed from those two points: north or
 * south first, then east or west, in four steps, each with its end_location and its stretch as an
 * encoded polyline. Without both points it answers INVALID_REQUEST with no routes.
 */
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {

    private final HttpServer server;

    /** Starts the server on the given port of the loopback address; 0 takes a free one. */
    public DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The base URL that the query is appended to, as the app's directions.url setting takes it. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
                + "/maps/api/directions/json?";
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(String rawQuery) throws JSONException {
        Map<String, String> query = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        double[] origin = point(query.get("origin"));
        double[] destination = point(query.get("destination"));
        JSONObject reply = new JSONObject();
        JSONArray routes = new JSONArray();
        reply.put("routes", routes);
        if (origin == null || destination == null) {
            return reply.put("status", "INVALID_REQUEST").toString();
        }

        double[] corner = {destination[0], origin[1]};
        double[][] stops = {origin, middle(origin, corner), corner, middle(corner, destination), destination};
        JSONArray steps = new JSONArray();
        for (int i = 1; i < stops.length; i++) {
            steps.put(new JSONObject()
                    .put("end_location", location(stops[i]))
                    .put("polyline", new JSONObject().put("points", encode(stops[i - 1], stops[i]))));
        }
        JSONObject leg = new JSONObject().put("steps", steps);
        routes.put(new JSONObject().put("legs", new JSONArray().put(leg)));
        return reply.put("status", "OK").toString();
    }

    /** "lat,lng" rounded to the polyline format's 1e-5 degrees, or null when it isn't one. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length != 2 ? null : new double[] {
                    round(Double.parseDouble(parts[0].trim())), round(Double.parseDouble(parts[1].trim()))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[] middle(double[] from, double[] to) {
        return new double[] {round((from[0] + to[0]) / 2), round((from[1] + to[1]) / 2)};
    }

    private static double round(double degrees) {
        return Math.round(degrees * 1e5) / 1e5;
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /**
     * The encoded polyline format: each coordinate as its difference from the one before, in
     * 1e-5 degrees, zig-zag signed, in 5-bit chunks lowest first, 0x20 on all chunks but the last,
     * each plus 63.
     */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long[] previous = {0, 0};
        for (double[] point : points) {
            for (int c = 0; c < 2; c++) {
                long value = Math.round(point[c] * 1e5);
                long delta = value - previous[c];
                previous[c] = value;
                long zigzag = delta < 0 ? ~(delta << 1) : delta << 1;
                while (zigzag >= 0x20) {
                    encoded.append((char) ((0x20 | (zigzag & 0x1f)) + 63));
                    zigzag >>= 5;
                }
                encoded.append((char) (zigzag + 63));
            }
        }
        return encoded.toString();
    }
}
