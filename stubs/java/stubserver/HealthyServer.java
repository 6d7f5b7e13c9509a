/*
 * Stand-in for the "healthy" REST server and the weather API the app asks, plain Java on 127.0.0.1.
 * It keeps registered users, sport uploads and heart-rate/blood-oxygen records in memory and answers
 * from them; the software version and its URL are the ones it is started with, the weather comes from
 * a data file of cities, each with its weather rows.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthyServer {

    private final String latestVersion;
    private final String softwareUrl;
    private final File weatherData;
    private int port;
    private HttpServer server;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Map<String, String>> sport = new HashMap<>();
    private final Map<String, List<String[]>> records = new HashMap<>();

    public HealthyServer(String latestVersion, String softwareUrl, File weatherData) {
        this.latestVersion = latestVersion;
        this.softwareUrl = softwareUrl;
        this.weatherData = weatherData;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public String restBase() {
        return "http://127.0.0.1:" + port + "/healthy/rest/";
    }

    public String weatherBase() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The sport uploads stored for a phone: date (yyyyMMdd) to the strSport JSON. */
    public synchronized Map<String, String> sport(String phone) {
        return new TreeMap<>(sport.getOrDefault(phone, new HashMap<>()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath();
        String phone = p.get("strMobile");
        String answer;
        switch (path) {
        case "/healthy/rest/user/UserRegister":
            if (users.containsKey(phone)) {
                answer = refuse("This phone is already registered");
            } else {
                users.put(phone, p.get("strPW"));
                answer = "{\"status\":\"true\"}";
            }
            break;
        case "/healthy/rest/user/UserLogin":
            answer = users.containsKey(phone) && users.get(phone).equals(p.get("strPW"))
                    ? "{\"status\":\"true\"}" : refuse("Wrong phone or password");
            break;
        case "/healthy/rest/user/AppendUserSportInfo":
            sport.computeIfAbsent(phone, k -> new HashMap<>()).put(p.get("dataStr"), p.get("strSport"));
            answer = "{\"status\":\"true\"}";
            break;
        case "/healthy/rest/user/AppendUserHeartRateBloodOxInfo":
            records.computeIfAbsent(phone, k -> new ArrayList<>())
                    .add(new String[] { p.get("detectTime"), p.get("detectData") });
            answer = "{\"status\":\"true\"}";
            break;
        case "/healthy/rest/user/GetUserHeartRateBloodOxInfoByDate":
            String day = p.get("detectData").replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$1-$2-$3");
            StringBuilder items = new StringBuilder();
            for (String[] r : records.getOrDefault(phone, new ArrayList<>())) {
                if (r[0].startsWith(day)) {
                    items.append(items.length() > 0 ? "," : "").append("{\"detectTime\":").append(quote(r[0]))
                            .append(",\"data\":").append(r[1]).append('}');
                }
            }
            answer = "{\"strMobile\":" + quote(phone) + ",\"userData\":[" + items + "]}";
            break;
        case "/healthy/rest/system/GetLatestSoftwareEdition":
            answer = "{\"status\":\"true\",\"latestSoftwareEdition\":" + quote(latestVersion) + "}";
            break;
        case "/healthy/rest/system/GetSoftwareInfo":
            answer = "{\"status\":\"true\",\"softwareUpdate\":{\"url\":" + quote(softwareUrl) + "}}";
            break;
        case "/telematics/v3/weather":
            answer = weather(p.get("location"));
            break;
        default:
            answer = null;
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The city's rows of the data file as the weather API's answer; the file maps each city to a flat array of rows. */
    private String weather(String city) throws IOException {
        String data = new String(Files.readAllBytes(weatherData.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile(Pattern.quote(quote(city)) + "\\s*:\\s*(\\[[^\\[\\]]*\\])").matcher(data);
        if (!m.find()) {
            return "{\"error\":-3,\"status\":\"No result available\"}";
        }
        return "{\"error\":0,\"status\":\"success\",\"results\":[{\"currentCity\":" + quote(city)
                + ",\"weather_data\":" + m.group(1) + "}]}";
    }

    private static String refuse(String error) {
        return "{\"status\":\"false\",\"error\":" + quote(error) + "}";
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Arguments: [port [latestVersion [softwareUrl [weatherFile]]]]. */
    public static void main(String[] args) throws IOException {
        HealthyServer s = new HealthyServer(args.length > 1 ? args[1] : "1.0",
                args.length > 2 ? args[2] : "http://127.0.0.1/app.apk",
                new File(args.length > 3 ? args[3] : "stubs/weather.json"));
        s.port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        s.start();
        System.out.println("healthy.server=" + s.restBase() + " weather.server=" + s.weatherBase());
    }
}
