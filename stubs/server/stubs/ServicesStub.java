/*
 * Replacement for the three outside services that the app calls by host name and that can't be
 * reached from here: the places service (YQL), the forecast service and the nearby-places service.
 * One HTTP server on 127.0.0.1:80, on the JDK's own server; stubs/hosts points the host names here.
 * Every answer is computed from the request and the places in stubs/places.tsv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers HTTP requests for places, forecasts and nearby places from one list of tab-separated
 * rows held in memory. start reads the data file into the shared places list, registers one
 * handler per path, starts the server and only then sets a system property, so a later call in the
 * same JVM returns early. Each handler parses the raw query into decoded key/value pairs, places,
 * weather or nearby builds the JSON text from them, and answer sends it with status 200.
 */
public final class ServicesStub {

    /** One place of the data file. */
    static final class Place {
        final String[] f;

        Place(String line) {
            f = line.split("\t");
        }

        long id() { return Long.parseLong(f[0]); }
        String name() { return f[1]; }
        String country() { return f[2]; }
        String code() { return f[3]; }
        double lat() { return Double.parseDouble(f[4]); }
        double lon() { return Double.parseDouble(f[5]); }
        String postal() { return f[6]; }
        String[] days() { return f[17].split(","); }

        boolean hasIp(String ip) {
            String[] range = f[7].split("/");
            int bits = Integer.parseInt(range[1]);
            long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
            return (toLong(ip) & mask) == (toLong(range[0]) & mask);
        }

        /** "Milan", "Milan, Italy" and "Milan, IT" all name this place. */
        boolean isNamed(String text) {
            String[] parts = text.split(",", 2);
            return parts[0].trim().equalsIgnoreCase(name()) && (parts.length == 1
                    || parts[1].trim().equalsIgnoreCase(country()) || parts[1].trim().equalsIgnoreCase(code()));
        }
    }

    private static final String STARTED = "servicesstub.started";
    private static final Pattern LIMIT = Pattern.compile("(?i)\\blimit\\s+(\\d+)");
    private static final Pattern BY_ID = Pattern.compile("woeid\\s*=\\s*(\\d+)");
    private static final Pattern BY_POSTAL = Pattern.compile("postalcode\\s*=\\s*'([^']*)'");
    private static final Pattern BY_IP = Pattern.compile("\\bip\\s*=\\s*'([^']*)'");
    private static final Pattern BY_NAME = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");

    private static List<Place> places;

    private ServicesStub() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "places.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                places.add(new Place(line));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/v1/public/yql", exchange -> answer(exchange, places(query(exchange).get("q"))));
        server.createContext("/feed/weather.ashx", exchange -> answer(exchange, weather(query(exchange))));
        server.createContext("/findNearbyPlaceNameJSON", exchange -> answer(exchange, nearby(query(exchange))));
        server.start();
        System.setProperty(STARTED, "true");
    }

    /** The places service: the places the YQL query selects, by id, postal code, IP address or name. */
    static String places(String yql) {
        Matcher id = BY_ID.matcher(yql);
        Matcher postal = BY_POSTAL.matcher(yql);
        Matcher ip = BY_IP.matcher(yql);
        Matcher name = BY_NAME.matcher(yql);
        // Only four kinds of filter are understood, tried in the order id, postal code, IP, name.
        // Unlike YQL, which runs any query, this gives no place for any other query, and so a
        // count of 0 with null results.
        Predicate<Place> selected = id.find() ? p -> p.id() == Long.parseLong(id.group(1))
                : postal.find() ? p -> p.postal().equals(postal.group(1))
                : ip.find() ? p -> p.hasIp(ip.group(1))
                : name.find() ? p -> p.isNamed(name.group(1))
                : p -> false;
        List<Place> found = places.stream().filter(selected).collect(Collectors.toList());
        Matcher limit = LIMIT.matcher(yql);
        if (limit.find() && found.size() > Integer.parseInt(limit.group(1))) {
            found = found.subList(0, Integer.parseInt(limit.group(1)));
        }
        List<String> json = new ArrayList<>();
        for (Place p : found) {
            json.add(String.format(Locale.US, "{\"woeid\":%d,\"name\":%s,\"country\":{\"code\":%s,\"type\":\"Country\","
                    + "\"content\":%s},\"centroid\":{\"latitude\":%s,\"longitude\":%s},\"postal\":%s}", p.id(),
                    quote(p.name()), quote(p.code()), quote(p.country()), p.f[4], p.f[5], quote(p.postal())));
        }
        String results = json.isEmpty() ? "null"
                : "{\"place\":" + (json.size() == 1 ? json.get(0) : "[" + String.join(",", json) + "]") + "}";
        return "{\"query\":{\"count\":" + json.size() + ",\"results\":" + results + "}}";
    }

    /** The forecast service: the weather of the place nearest to "lat,lon", days from today. */
    static String weather(Map<String, String> params) {
        String[] latLon = params.getOrDefault("q", "").split(",");
        // Unlike the forecast service, which also takes place names and postal codes, this stub
        // answers with the no-match error for any q that isn't two comma-separated parts.
        if (latLon.length != 2) {
            return "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
        }
        double lat = Double.parseDouble(latLon[0]);
        double lon = Double.parseDouble(latLon[1]);
        Place p = places.stream().min(Comparator.comparingDouble(x -> distance(lat, lon, x.lat(), x.lon()))).get();
        String current = String.format(Locale.US, "{\"temp_C\":%s,\"weatherCode\":%s,\"weatherIconUrl\":%s,"
                + "\"humidity\":%s,\"visibility\":%s,\"precipMM\":%s,\"pressure\":%s,\"cloudcover\":%s,"
                + "\"windspeedKmph\":%s,\"winddir16Point\":%s}", p.f[9], p.f[8], icon(p.f[8]), p.f[10], p.f[11],
                p.f[12], p.f[13], p.f[14], p.f[15], quote(p.f[16]));
        int days = Math.min(Integer.parseInt(params.getOrDefault("num_of_days", "1")), p.days().length);
        List<String> weather = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            String[] day = p.days()[i].split("/");
            weather.add(String.format(Locale.US, "{\"date\":\"%s\",\"tempMaxC\":%s,\"tempMinC\":%s,\"weatherCode\":%s,"
                    + "\"weatherIconUrl\":%s,\"precipMM\":%s,\"windspeedKmph\":%s,\"winddir16Point\":%s}",
                    LocalDate.now().plusDays(i), day[1], day[2], day[0], icon(day[0]), p.f[12], p.f[15], quote(p.f[16])));
        }
        return "{\"data\":{\"request\":[{\"type\":\"LatLon\",\"query\":" + quote(lat + "," + lon) + "}],"
                + "\"current_condition\":[" + current + "],\"weather\":[" + String.join(",", weather) + "]}}";
    }

    /** The nearby-places service: the places within radius km of lat/lng, nearest first. */
    static String nearby(Map<String, String> params) {
        double lat = Double.parseDouble(params.get("lat"));
        double lon = Double.parseDouble(params.get("lng"));
        double radius = Double.parseDouble(params.getOrDefault("radius", "10"));
        List<String> json = new ArrayList<>();
        places.stream().filter(p -> distance(lat, lon, p.lat(), p.lon()) <= radius)
                .sorted(Comparator.comparingDouble(p -> distance(lat, lon, p.lat(), p.lon())))
                .forEach(p -> json.add(String.format(Locale.US, "{\"geonameId\":%d,\"name\":%s,\"countryName\":%s,"
                        + "\"countryCode\":%s,\"lat\":%s,\"lng\":%s,\"distance\":\"%.4f\"}", p.id(), quote(p.name()),
                        quote(p.country()), quote(p.code()), p.f[4], p.f[5], distance(lat, lon, p.lat(), p.lon()))));
        return "{\"geonames\":[" + String.join(",", json) + "]}";
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String icon(String code) {
        return quote("http://free.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_" + code + ".png");
    }

    private static long toLong(String ip) {
        long value = 0;
        for (String part : ip.trim().split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
