/*
 * Serves two loopback HTTP endpoints whose JSON answers are computed from the request, the
 * caller's address and the current UTC time, not from real location or weather data.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in, on this machine, for the two outside services the app asks (they can't be had here):
 * the IP-location service (pro.ip-api.com, path /json/) and the current-weather service
 * (api.openweathermap.org, path /data/2.5/weather). JDK only. Every answer is computed from the
 * request: the location from the caller's address, the weather from lat/lon and the date.
 * The app is pointed at it with the system property described in the README.
 *
 * Run: java stubs/server/WeatherStubServer.java [port]   (default port 8089)
 */
public final class WeatherStubServer {

    private WeatherStubServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("weather stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json/", WeatherStubServer::location);
        server.createContext("/data/2.5/weather", WeatherStubServer::weather);
        server.start();
        return server;
    }

    /** ip-api: lat, lon and city of the caller's address; a key is required. */
    static void location(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (query.getOrDefault("key", "").isEmpty()) {
            send(exchange, 403, "{\"status\":\"fail\",\"message\":\"invalid key\"}");
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        int hash = 0;
        for (byte b : caller.getAddress()) {
            hash = hash * 31 + (b & 0xff);
        }
        hash &= 0x7fffffff;
        double lat = (hash % 12000) / 100.0 - 60;
        double lon = (hash / 12000 % 36000) / 100.0 - 180;
        String city = caller.getCanonicalHostName();
        // Unlike ip-api, a successful answer here has no status field and holds only lat, lon and
        // city, with the caller's host name given as the city.
        send(exchange, 200, String.format(Locale.US, "{\"lat\":%.4f,\"lon\":%.4f,\"city\":\"%s\"}",
                lat, lon, city.replace("\"", "")));
    }

    /**
     * Current weather: the temperature follows the latitude and the season, the day or night icon
     * the local solar hour, the clouds and rain the humidity; units as asked (metric, imperial,
     * else kelvin).
     */
    static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (query.getOrDefault("appid", "").isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Northern summer peaks near day 172; the south is half a year apart.
        double season = Math.cos(2 * Math.PI * (now.getDayOfYear() - 172) / 365.0) * Math.signum(lat);
        double celsius = 28 - 0.45 * Math.abs(lat) + 10 * season * Math.abs(lat) / 90;
        double solarHour = (now.getHour() + now.getMinute() / 60.0 + lon / 15 + 24) % 24;
        boolean day = solarHour >= 6 && solarHour < 18;
        celsius += day ? 3 : -3;
        int humidity = (int) Math.round(55 + 35 * Math.sin(Math.toRadians(lat * 3 + lon)));
        double windMs = Math.round((2 + 6 * Math.abs(Math.sin(Math.toRadians(lon * 2 + now.getDayOfYear())))) * 100) / 100.0;
        String icon;
        if (humidity > 85) {
            icon = celsius < 0 ? "13" : "10";
        } else if (humidity > 70) {
            icon = "04";
        } else if (humidity > 55) {
            icon = "02";
        } else {
            icon = "01";
        }
        String units = query.getOrDefault("units", "standard");
        double temp = "metric".equals(units) ? celsius
                : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        double wind = "imperial".equals(units) ? windMs * 2.23694 : windMs;
        // Unlike OpenWeatherMap, each weather entry here has only an icon, and main and wind hold
        // only temp, humidity and speed, so fields such as id, description or feels_like never
        // appear.
        send(exchange, 200, String.format(Locale.US,
                "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"icon\":\"%s%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"humidity\":%d},\"wind\":{\"speed\":%.2f},"
                        + "\"dt\":%d,\"cod\":200}",
                lon, lat, icon, day ? "d" : "n", temp, humidity, wind, now.toEpochSecond()));
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
