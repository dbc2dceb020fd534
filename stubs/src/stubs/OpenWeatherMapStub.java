/*
 * Stand-in for the OpenWeatherMap API (api.openweathermap.org/data/2.5), which runs here cannot
 * reach. It answers the three calls WeatherLib's OpenWeatherMap provider makes: current weather by
 * city id, daily forecast by city id, and cities near a position, from the small data file
 * stubs/cities.txt. WeatherLib's URLs are fixed, so a run points the JVM's http.proxyHost and
 * http.proxyPort at this server on 127.0.0.1. Plain Java, no dependencies.
 *
 * Run on its own: java stubs/src/stubs/OpenWeatherMapStub.java [port] [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherMapStub {
    /** One line of the data file: a city's weather on one day. */
    private static final class Day {
        String id, name, country, main, description, icon;
        double lat, lon, temp, min, max, humidity, pressure, windSpeed, windDeg;
        long population;
        int day, weatherId, clouds;
    }

    private final Map<String, List<Day>> cities = new LinkedHashMap<>();
    private final HttpServer server;

    private OpenWeatherMapStub(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Day d = new Day();
            d.id = f[0];
            d.name = f[1];
            d.country = f[2];
            d.lat = Double.parseDouble(f[3]);
            d.lon = Double.parseDouble(f[4]);
            d.population = Long.parseLong(f[5]);
            d.day = Integer.parseInt(f[6]);
            d.temp = Double.parseDouble(f[7]);
            d.min = Double.parseDouble(f[8]);
            d.max = Double.parseDouble(f[9]);
            d.weatherId = Integer.parseInt(f[10]);
            d.main = f[11];
            d.description = f[12];
            d.icon = f[13];
            d.humidity = Double.parseDouble(f[14]);
            d.pressure = Double.parseDouble(f[15]);
            d.windSpeed = Double.parseDouble(f[16]);
            d.windDeg = Double.parseDouble(f[17]);
            d.clouds = Integer.parseInt(f[18]);
            cities.computeIfAbsent(d.id, k -> new ArrayList<>()).add(d);
        }
        cities.values().forEach(days -> days.sort(Comparator.comparingInt(d -> d.day)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, this::current));
        server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, this::forecast));
        server.createContext("/data/2.5/find", exchange -> answer(exchange, this::find));
        server.createContext("/", exchange -> answer(exchange, query -> null));
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static OpenWeatherMapStub start(int port, Path data) throws IOException {
        OpenWeatherMapStub stub = new OpenWeatherMapStub(port, data);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/cities.txt");
        System.out.println("OpenWeatherMap stand-in on 127.0.0.1:" + start(port, data).getPort());
    }

    private interface Handler {
        /** Returns the JSON answer, or null for 404. */
        String handle(Map<String, String> query);
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> query = new HashMap<>();
        // The appid parameter is never read, so any key or none gets an answer; the real
        // OpenWeatherMap service refuses a request without a valid key with 401.
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String body = handler.handle(query);
        int status = 200;
        if (body == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Celsius in the data; "imperial" asks Fahrenheit, "metric" Celsius, anything else Kelvin. */
    private static double temperature(double celsius, String units) {
        if ("imperial".equals(units)) {
            return celsius * 9 / 5 + 32;
        }
        return "metric".equals(units) ? celsius : celsius + 273.15;
    }

    private static String weatherArray(Day d) {
        return String.format(Locale.ROOT, "[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}]",
                d.weatherId, d.main, d.description, d.icon);
    }

    private String current(Map<String, String> query) {
        // Looks up by id only. A request by city name (q) or by lat and lon gets the 404 here,
        // while the real endpoint accepts those too.
        List<Day> days = cities.get(query.get("id"));
        if (days == null) {
            return null;
        }
        Day d = days.get(0);
        String units = query.get("units");
        // sunrise and sunset are always 0, where the real service sends that day's times.
        return String.format(Locale.ROOT,
                "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":%s,"
                        + "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%.0f,\"humidity\":%.0f},"
                        + "\"wind\":{\"speed\":%.1f,\"deg\":%.0f},\"clouds\":{\"all\":%d},"
                        + "\"sys\":{\"country\":\"%s\",\"sunrise\":0,\"sunset\":0},\"id\":%s,\"name\":\"%s\",\"cod\":200}",
                d.lon, d.lat, weatherArray(d), temperature(d.temp, units), temperature(d.min, units),
                temperature(d.max, units), d.pressure, d.humidity, d.windSpeed, d.windDeg, d.clouds,
                d.country, d.id, d.name);
    }

    private String forecast(Map<String, String> query) {
        List<Day> days = cities.get(query.get("id"));
        if (days == null) {
            return null;
        }
        String units = query.get("units");
        int count = Math.min(days.size(), query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : days.size());
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400 + 12 * 3600;
        StringBuilder list = new StringBuilder();
        for (Day d : days.subList(0, count)) {
            // night, eve and morn copy min, temp and min, where the real service gives separate
            // figures for each part of the day.
            list.append(list.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f,\"night\":%.2f,\"eve\":%.2f,\"morn\":%.2f},"
                            + "\"pressure\":%.0f,\"humidity\":%.0f,\"weather\":%s,\"speed\":%.1f,\"deg\":%.0f,\"clouds\":%d}",
                    today + d.day * 86400L, temperature(d.temp, units), temperature(d.min, units),
                    temperature(d.max, units), temperature(d.min, units), temperature(d.temp, units),
                    temperature(d.min, units), d.pressure, d.humidity, weatherArray(d), d.windSpeed, d.windDeg, d.clouds));
        }
        Day city = days.get(0);
        return String.format(Locale.ROOT,
                "{\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"country\":\"%s\",\"population\":%d},"
                        + "\"cod\":\"200\",\"cnt\":%d,\"list\":[%s]}",
                city.id, city.name, city.lon, city.lat, city.country, city.population, count, list);
    }

    /** The cities nearest the position first, as many as cnt asks. */
    private String find(Map<String, String> query) {
        double lat = Double.parseDouble(query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "0"));
        int count = Integer.parseInt(query.getOrDefault("cnt", "10"));
        List<Day> near = new ArrayList<>();
        cities.values().forEach(days -> near.add(days.get(0)));
        double lonScale = Math.cos(Math.toRadians(lat));
        near.sort(Comparator.comparingDouble(d -> Math.hypot(d.lat - lat, (d.lon - lon) * lonScale)));
        StringBuilder list = new StringBuilder();
        for (Day d : near.subList(0, Math.min(count, near.size()))) {
            // Each city carries only id, name, coordinates and country; the real find answer also
            // gives each city's current weather, such as main and weather.
            list.append(list.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"id\":%s,\"name\":\"%s\",\"coord\":{\"lat\":%.4f,\"lon\":%.4f},\"sys\":{\"country\":\"%s\"}}",
                    d.id, d.name, d.lat, d.lon, d.country));
        }
        return String.format(Locale.ROOT, "{\"message\":\"accurate\",\"cod\":\"200\",\"count\":%d,\"list\":[%s]}",
                Math.min(count, near.size()), list);
    }
}
