/*
 * Server stand-in for the hosts the app fetches from, none of which can be reached here:
 *  - srv-mapp.meteo.pl            forecast API: the latest model run (GET api/forecast/latest-timestamp, UNIX seconds)
 *                                 and a point's forecast (POST api/forecast/latest: 17 hourly series with
 *                                 first_timestamp, interval and the meteorogram grid x/y; 400 outside the model area)
 *  - photon.komoot.io             city search (GET api?q&bbox&limit&lang&osm_tag, GeoJSON features)
 *  - nominatim.openstreetmap.org  reverse geocoding (GET reverse?format=json&lat&lon&accept-language, JSON address)
 *  - old.meteo.pl                 latest run date (xml_um_date.php), meteogram images (um/metco/mgram_pict.php),
 *                                 a city's grid point (um/php/coordinates.php: 302 to a meteogram URL with row/col),
 *                                 the forecaster's comment page (komentarze/index1.php, the comment in the 4th div)
 *  - bardzotest.meteo.pl          map frames (um4/pict/<run>/<code><run>+<HH>00.png) and legends (get_leg)
 *  - api.forecast-dev.example     the FAQ text (pogodaicm/sendFeedbackFAQ.php?lang)
 * It copies none of those services' data: every answer is computed from the request by a plain made-up weather model
 * (deterministic values from point and time, a run every 6 hours by the clock, a regular grid of 0.036 x 0.06 degrees,
 * about 4 km, over the model area 44..58 N, 8..32 E), the city list cities.csv (stubs/server) and placeholder images.
 * One HTTPS server on 127.0.0.1:443, TLS on Conscrypt (as the clients use under Robolectric). The JVM options
 * -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore, both written by the build, point the host names at it and make
 * its key trusted. start() runs once per JVM (its state is a System property); the server is never stopped.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private static final String STATE = "stub.server";
    private static final long RUN_STEP = 6 * 3600;          // a model run every 6 hours (UTC 00, 06, 12, 18)
    private static final int HOURS = 121;                   // hourly values from the run to +120 h
    private static final double NORTH = 58, SOUTH = 44, WEST = 8, EAST = 32;               // model area, degrees
    private static final double GRID_NORTH = 66.85, GRID_WEST = 6.01, ROW_STEP = 0.036, COL_STEP = 0.06;   // row 0, col 0
    private static final String[] SERIES = {"airtmp_point", "grdtmp_point", "dwptmp_point", "wchill_point",
            "storm_strength_max", "pcpttl_aver", "pcpttl_max", "pcpttl_type_max", "pcpttlprob_point", "realhum_aver",
            "slpres_aver", "wind10_dr_deg_true_prev_point", "wind10_sd_true_prev_point", "wind_gust_max", "visibl_min",
            "cldtot_aver", "fog_max"};
    private static final double[] LOW = {-20, -20, -25, -30, 0, 0, 0, 0, 0, 25, 99500, 0, 0, 0, 0, 0, 0};
    private static final double[] HIGH = {35, 35, 25, 35, 3, 2, 3.2, 2, 100, 100, 103000, 360, 12, 22, 30000, 1, 1};
    private static final List<String> MAP_CODES = List.of("16222_", "03236_", "00024_", "PRECIP1H_", "PRECIPMAX1H_",
            "66300M", "66305M", "03225_", "03463S", "03281_", "03248_", "03245_", "03246_", "09202_", "09203_", "09204_",
            "09205_", "ALL_");
    private static final int[] MAP_SERIES = {0, 10, 15, 5, 6, 1, 2, 9, 12, 13, 11, 14, 16, 3, 8, 4, 7, 0};   // made up
    private static final List<Integer> LEGEND_IDS = List.of(0, 1, 2, 16, 17, 18, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
    private static final Pattern MAP_PATH = Pattern.compile("/um4/pict/(\\d{10})/(.+?)(\\d{10})\\+(\\d{2,})00\\.png");
    private static final Pattern PARAMETERS = Pattern.compile("\"parameters\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final DateTimeFormatter RUN_KEY = DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter RUN_TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH").withZone(ZoneOffset.UTC);

    private record City(String type, String name, String en, String de, String county, String state, String country,
                        String cc, double lat, double lon, String postcode) {
        /**
         * Any language but en and de gets the local name, where Photon and Nominatim also serve
         * other languages such as French.
         */
        String named(String lang) { return lang.equals("en") ? en : lang.equals("de") ? de : name; }
        String country(String lang) {
            return lang.equals("en") || lang.equals("de") ? new Locale("", cc).getDisplayCountry(new Locale(lang)) : country;
        }
        /**
         * Matching is by prefix of a name or of a word in it, case- and accent-blind, over the
         * fixed list only; Photon searches all of OpenStreetMap and tolerates typos.
         */
        boolean matches(String query) {
            String q = plain(query);
            return Arrays.asList(name, en, de).stream().map(StubServer::plain).anyMatch(n -> n.startsWith(q) || n.contains(" " + q));
        }
    }

    private record Reply(int status, String type, byte[] body, String location) {}

    private static final List<City> CITIES = loadCities();

    private StubServer() {}

    /** Starts the stand-in once per JVM; later calls, from any class loader, return at once. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STATE) != null) return;
            try {
                if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");     // the same file the clients trust
                try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                    keys.load(in, password);
                }
                Provider conscrypt = conscrypt();                   // SunJSSE fails once Robolectric put Conscrypt first
                KeyManagerFactory kmf = conscrypt != null ? KeyManagerFactory.getInstance("PKIX", conscrypt) : KeyManagerFactory.getInstance("PKIX");
                kmf.init(keys, password);
                SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                int port = Integer.getInteger("stub.port", 443);
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-https");
                    t.setDaemon(true);
                    return t;
                }));
                Thread starter = new Thread(server::start);         // the dispatcher inherits the daemon flag
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STATE, "https://127.0.0.1:" + port);
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in: " + e, e);
            }
        }
    }

    /** The latest model run, UNIX seconds. */
    public static long latestRun() {
        return Instant.now().getEpochSecond() / RUN_STEP * RUN_STEP;
    }

    /** Grid column and row of a point (meteorogram x and y). */
    public static int col(double lon) { return (int) Math.round((lon - GRID_WEST) / COL_STEP); }

    public static int row(double lat) { return (int) Math.round((GRID_NORTH - lat) / ROW_STEP); }

    private static double lonOf(int col) { return GRID_WEST + col * COL_STEP; }

    private static double latOf(int row) { return GRID_NORTH - row * ROW_STEP; }

    private static boolean inArea(double lat, double lon) { return lat >= SOUTH && lat <= NORTH && lon >= WEST && lon <= EAST; }

    /** The plain made-up weather model: a series' value at a point and time (UNIX seconds), in the API's units. */
    public static double value(String series, double lat, double lon, long time) {
        double day = time / 86400.0, phase = 0.7 * lat + 0.3 * lon;
        double diurnal = Math.sin(2 * Math.PI * ((time % 86400) / 3600.0 + lon / 15 - 9) / 24);   // +1 at 15 h solar time
        double season = -Math.cos(2 * Math.PI * (day % 365.2425 - 15) / 365.2425);                // -1 mid-January
        double front = Math.sin(2 * Math.PI * day / 3.3 + phase);                                  // passing pressure systems
        double wet = Math.sin(2 * Math.PI * day / 2.1 + 1.3 * phase);
        double temp = 8 + 11 * season - 0.7 * (lat - 50) + 4 * diurnal + 3 * front;
        double cloud = Math.max(0, Math.min(1, 0.55 + 0.5 * wet));
        double humidity = Math.max(25, Math.min(100, 70 + 25 * wet - 12 * diurnal));
        double rain = Math.max(0, wet - 0.5) * 4;                                                  // mm/h
        double wind = Math.max(0, 4 + 3 * Math.sin(2 * Math.PI * day / 1.7 + 0.7 * phase) + 1.5 * diurnal);   // m/s
        double fog = humidity >= 95 && diurnal < 0 ? 0.6 : 0;
        double gamma = Math.log(humidity / 100) + 17.62 * temp / (243.12 + temp), chill = Math.pow(wind * 3.6, 0.16);
        switch (series) {
            case "airtmp_point": return temp;
            case "grdtmp_point": return temp + 2.5 * diurnal - 0.5;
            case "dwptmp_point": return 243.12 * gamma / (17.62 - gamma);
            case "wchill_point": return temp <= 10 && wind * 3.6 > 4.8 ? 13.12 + 0.6215 * temp - 11.37 * chill + 0.3965 * temp * chill : temp;
            case "storm_strength_max": return rain > 1 && temp > 12 ? (rain > 1.8 ? 3 : rain > 1.4 ? 2 : 1) : 0;
            case "pcpttl_aver": return rain;
            case "pcpttl_max": return rain * 1.6;
            case "pcpttl_type_max": return rain == 0 ? 0 : temp < 0 ? 2 : 1;                       // none, rain, snow
            case "pcpttlprob_point": return Math.max(0, Math.min(100, (cloud - 0.6) * 250));
            case "realhum_aver": return humidity;
            case "slpres_aver": return 101325 - 1500 * front;                                      // Pa
            case "wind10_dr_deg_true_prev_point": return (250 + 80 * Math.sin(2 * Math.PI * day / 4.1 + phase) + 360) % 360;
            case "wind10_sd_true_prev_point": return wind;
            case "wind_gust_max": return wind * 1.5 + 1 + rain;
            case "visibl_min": return Math.max(200, 30000 - 25000 * fog - 5000 * rain - 300 * Math.max(0, humidity - 70));   // m
            case "cldtot_aver": return cloud;
            case "fog_max": return fog;
            default: throw new IllegalArgumentException("unknown series " + series);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Reply reply;
            try {
                reply = route(host, ex.getRequestMethod(), ex.getRequestURI(), body);
            } catch (IllegalArgumentException e) {                  // unreadable numbers in the query
                reply = text(400, "bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = text(500, "stand-in failed: " + e);
            }
            if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    private static Reply route(String host, String method, URI uri, String body) throws IOException {
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        boolean post = (host + path).equals("srv-mapp.meteo.pl/api/forecast/latest");
        if (!method.equals(post ? "POST" : "GET")) return text(405, method + " not allowed here");
        switch (host + path) {
            case "srv-mapp.meteo.pl/api/forecast/latest-timestamp": return json(200, String.valueOf(latestRun()));
            case "srv-mapp.meteo.pl/api/forecast/latest": return forecast(body);
            case "photon.komoot.io/api": return photon(q);
            case "nominatim.openstreetmap.org/reverse": return reverse(q);
            case "old.meteo.pl/xml_um_date.php":
                return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<um><date>"
                        + RUN_KEY.format(Instant.ofEpochSecond(latestRun())) + "</date></um>\n").getBytes(UTF_8), null);
            case "old.meteo.pl/um/metco/mgram_pict.php": return meteogram(q);
            case "old.meteo.pl/um/php/coordinates.php": return coordinates(q);
            case "old.meteo.pl/komentarze/index1.php": return comment();
            case "bardzotest.meteo.pl/get_leg": return legend(q);
            case "api.forecast-dev.example/pogodaicm/sendFeedbackFAQ.php": return faq(q.getOrDefault("lang", ""));
            default:
                Matcher map = MAP_PATH.matcher(path);
                if (host.equals("bardzotest.meteo.pl") && map.matches()) return map(map);
                return text(404, "no such page: " + host + path);
        }
    }

    /** POST {"date":<s>,"parameters":[...],"point":{"latitude":..,"longitude":..}}: the run's hourly series at the grid point. */
    private static Reply forecast(String body) {
        String date = number(body, "date"), lat = number(body, "latitude"), lon = number(body, "longitude");
        Matcher list = PARAMETERS.matcher(body);
        if (date == null || lat == null || lon == null || !list.find())
            return json(422, "{\"error\":\"expected {date, parameters, point: {latitude, longitude}}\"}");
        List<String> names = new ArrayList<>();
        for (Matcher name = QUOTED.matcher(list.group(1)); name.find(); ) names.add(name.group(1));
        for (String name : names)
            if (!Arrays.asList(SERIES).contains(name)) return json(422, "{\"error\":\"unknown parameter " + name + "\"}");
        double latitude = Double.parseDouble(lat), longitude = Double.parseDouble(lon);
        if (!inArea(latitude, longitude)) return json(400, "{\"error\":\"point outside the model area\"}");
        long run = (long) Double.parseDouble(date) / RUN_STEP * RUN_STEP;
        if (run > latestRun()) return json(404, "{\"error\":\"run not computed yet\"}");
        int x = col(longitude), y = row(latitude);
        StringJoiner data = new StringJoiner(",", "{\"data\":{", "}}");
        for (String name : names) {
            StringJoiner values = new StringJoiner(",", "[", "]");
            for (int h = 0; h < HOURS; h++) values.add(num(value(name, latOf(y), lonOf(x), run + 3600L * h)));
            data.add(str(name) + ":{\"data\":" + values + ",\"first_timestamp\":\"" + run + "\",\"interval\":3600,"
                    + "\"meteorogram\":{\"x\":" + x + ",\"y\":" + y + "}}");
        }
        return json(200, data.toString());
    }

    /** photon: the listed places whose name starts with q (in any language), inside bbox, of osm_tag, at most limit. */
    private static Reply photon(Map<String, String> q) {
        String query = q.getOrDefault("q", "").trim(), lang = q.getOrDefault("lang", "default"), tag = q.getOrDefault("osm_tag", "");
        if (query.isEmpty()) return json(400, "{\"message\":\"missing search term 'q'\"}");
        double[] box = q.containsKey("bbox") ? Arrays.stream(q.get("bbox").split(",")).mapToDouble(Double::parseDouble).toArray() : null;
        if (box != null && box.length != 4) return json(400, "{\"message\":\"bbox: minLon,minLat,maxLon,maxLat\"}");
        int limit = Integer.parseInt(q.getOrDefault("limit", "15"));
        StringJoiner features = new StringJoiner(",", "{\"type\":\"FeatureCollection\",\"features\":[", "]}");
        int count = 0;
        for (City c : CITIES) {
            // Only an empty tag, place or place:<type> can match here; Photon's osm_tag also takes
            // other keys and values, and exclusions written with a leading !.
            boolean tagged = tag.isEmpty() || tag.equals("place") || tag.equals("place:" + c.type());
            boolean inBox = box == null || c.lon() >= box[0] && c.lat() >= box[1] && c.lon() <= box[2] && c.lat() <= box[3];
            if (count == limit || !tagged || !inBox || !c.matches(query)) continue;
            count++;
            features.add("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + c.lon() + "," + c.lat()
                    + "]},\"properties\":{\"osm_key\":\"place\",\"osm_value\":" + str(c.type()) + ",\"type\":" + str(c.type())
                    + ",\"name\":" + str(c.named(lang)) + (c.county().isEmpty() ? "" : ",\"county\":" + str(c.county()))
                    + ",\"state\":" + str(c.state()) + ",\"country\":" + str(c.country(lang)) + ",\"countrycode\":" + str(c.cc())
                    + ",\"postcode\":" + str(c.postcode()) + "}}");
        }
        return json(200, features.toString());
    }

    /** nominatim reverse: the address of the nearest listed place. */
    private static Reply reverse(Map<String, String> q) {
        // Only format=json is served here; Nominatim also serves xml, jsonv2, geojson and
        // geocodejson.
        if (!"json".equals(q.get("format")) || !q.containsKey("lat") || !q.containsKey("lon"))
            return json(400, "{\"error\":\"expected format=json, lat and lon\"}");
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        // Only the first language of accept-language counts, cut to its primary subtag (de-AT
        // gives de); Nominatim goes down the whole list in order.
        String lang = q.getOrDefault("accept-language", "").split("[,;-]")[0];
        // The nearest listed place is chosen however far away it is; Nominatim answers with the
        // nearest mapped object, at its default zoom often a building or street, and with an error
        // object where none is found.
        City c = CITIES.stream().min((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon))).orElseThrow();
        StringJoiner address = new StringJoiner(",", "{", "}");
        if (c.type().equals("district")) address.add("\"suburb\":" + str(c.named(lang))).add("\"city\":" + str(c.county()));
        else address.add(str(c.type()) + ":" + str(c.named(lang)));
        if (!c.county().isEmpty() && !c.type().equals("district")) address.add("\"county\":" + str(c.county()));
        address.add("\"state\":" + str(c.state())).add("\"postcode\":" + str(c.postcode()))
                .add("\"country\":" + str(c.country(lang))).add("\"country_code\":" + str(c.cc().toLowerCase(Locale.ROOT)));
        return json(200, "{\"place_id\":" + (CITIES.indexOf(c) + 1) + ",\"lat\":\"" + c.lat() + "\",\"lon\":\"" + c.lon()
                + "\",\"display_name\":" + str(c.named(lang) + ", " + c.state() + ", " + c.country(lang)) + ",\"address\":" + address + "}");
    }

    /** coordinates.php?city&postal: 302 to the meteogram of the named (or postal-coded) city's grid point. */
    private static Reply coordinates(Map<String, String> q) {
        String city = plain(q.getOrDefault("city", "").trim()), postal = q.getOrDefault("postal", "").trim();
        for (City c : CITIES) {
            boolean named = !city.isEmpty() && Arrays.asList(c.name(), c.en(), c.de()).stream().map(StubServer::plain).anyMatch(city::equals);
            if ((named || !postal.isEmpty() && postal.equals(c.postcode())) && inArea(c.lat(), c.lon()))
                return new Reply(302, "text/html; charset=UTF-8", new byte[0],
                        "https://old.meteo.pl/um/metco/mgram_pict.php?ntype=0u&row=" + row(c.lat()) + "&col=" + col(c.lon()) + "&lang=pl");
        }
        return new Reply(404, "text/html; charset=UTF-8", "<html><body>Nie znaleziono miejscowości.</body></html>".getBytes(UTF_8), null);
    }

    /** mgram_pict.php?ntype=0u&fdate&row&col&lang: a 540x660 meteogram of the run at the grid point. */
    private static Reply meteogram(Map<String, String> q) throws IOException {
        long run = run(q.get("fdate"));
        int col = Integer.parseInt(q.getOrDefault("col", "-1")), row = Integer.parseInt(q.getOrDefault("row", "-1"));
        if (!"0u".equals(q.get("ntype")) || !List.of("pl", "en").contains(q.get("lang")) || run < 0
                || row < row(NORTH) || row > row(SOUTH) || col < col(WEST) || col > col(EAST))
            return text(404, "no meteogram for " + q);
        BufferedImage image = new BufferedImage(540, 660, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 540, 660);
        String[][] panels = {{"airtmp_point", "dwptmp_point"}, {"pcpttl_aver"}, {"slpres_aver"}, {"wind10_sd_true_prev_point", "wind_gust_max"}};
        Color[] colours = {Color.RED, new Color(0, 140, 0), Color.BLUE, Color.DARK_GRAY, new Color(0, 120, 200), Color.ORANGE};
        int hours = 85, colour = 0;
        for (int p = 0; p < panels.length; p++) {
            int top = 20 + 160 * p;
            g.setColor(new Color(245, 245, 245));
            g.fillRect(40, top, 480, 140);
            g.setColor(Color.LIGHT_GRAY);
            for (int h = 0; h < hours; h++)
                if ((run + 3600L * h) % 86400 == 0) g.drawLine(40 + h * 480 / (hours - 1), top, 40 + h * 480 / (hours - 1), top + 140);
            g.drawRect(40, top, 480, 140);
            double[][] v = new double[panels[p].length][hours];
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int s = 0; s < v.length; s++)
                for (int h = 0; h < hours; h++) {
                    v[s][h] = value(panels[p][s], latOf(row), lonOf(col), run + 3600L * h);
                    min = Math.min(min, v[s][h]);
                    max = Math.max(max, v[s][h]);
                }
            for (double[] series : v) {
                g.setColor(colours[colour++]);
                for (int h = 1; h < hours; h++)
                    g.drawLine(40 + (h - 1) * 480 / (hours - 1), top + 140 - (int) (130 * (series[h - 1] - min) / (max - min + 1e-9)) - 5,
                            40 + h * 480 / (hours - 1), top + 140 - (int) (130 * (series[h] - min) / (max - min + 1e-9)) - 5);
            }
        }
        g.dispose();
        return png(image);
    }

    /** um4/pict/<run>/<code><run>+<HH>00.png: a 600x500 frame of the category's series over the model area. */
    private static Reply map(Matcher m) throws IOException {
        long run = run(m.group(1));
        int category = MAP_CODES.indexOf(m.group(2)), hour = Integer.parseInt(m.group(4));
        if (run < 0 || category < 0 || !m.group(1).equals(m.group(3)) || hour > 72) return text(404, "no map " + m.group());
        int s = MAP_SERIES[category];
        BufferedImage image = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 500; y++)
            for (int x = 0; x < 600; x++) {
                double lat = NORTH - (y + 0.5) * (NORTH - SOUTH) / 500, lon = WEST + (x + 0.5) * (EAST - WEST) / 600;
                image.setRGB(x, y, colour((value(SERIES[s], lat, lon, run + 3600L * hour) - LOW[s]) / (HIGH[s] - LOW[s])));
            }
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        for (City c : CITIES)
            if (inArea(c.lat(), c.lon()))
                g.fillRect((int) ((c.lon() - WEST) * 600 / (EAST - WEST)) - 2, (int) ((NORTH - c.lat()) * 500 / (NORTH - SOUTH)) - 2, 5, 5);
        g.dispose();
        return png(image);
    }

    /** get_leg?model=0&date&cat: a 150x400 colour scale. */
    private static Reply legend(Map<String, String> q) throws IOException {
        String cat = q.getOrDefault("cat", "");
        if (!"0".equals(q.get("model")) || run(q.get("date")) < 0 || !cat.matches("\\d+") || !LEGEND_IDS.contains(Integer.parseInt(cat)))
            return text(404, "no legend for " + q);
        BufferedImage image = new BufferedImage(150, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 150, 400);
        for (int y = 20; y < 380; y++) {
            g.setColor(new Color(colour((380 - y) / 360.0)));
            g.drawLine(20, y, 60, y);
        }
        g.setColor(Color.BLACK);
        for (int y = 20; y <= 380; y += 40) g.drawLine(60, y, 75, y);
        g.dispose();
        return png(image);
    }

    /** The comment page: the latest run's next 24 hours over the listed Polish cities, the comment in the 4th div. */
    private static Reply comment() {
        long run = latestRun();
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE, gust = 0, rain = 0;
        String lowCity = "", highCity = "", rainCity = "";
        for (City c : CITIES) {
            if (!c.cc().equals("PL")) continue;
            for (int h = 0; h < 24; h++) {
                double lat = latOf(row(c.lat())), lon = lonOf(col(c.lon()));
                long t = run + 3600L * h;
                double temp = value("airtmp_point", lat, lon, t), r = value("pcpttl_aver", lat, lon, t);
                if (temp < low) { low = temp; lowCity = c.name(); }
                if (temp > high) { high = temp; highCity = c.name(); }
                if (r > rain) { rain = r; rainCity = c.name(); }
                gust = Math.max(gust, value("wind_gust_max", lat, lon, t));
            }
        }
        Locale pl = new Locale("pl");
        String text = "Prognoza z przebiegu modelu " + RUN_TEXT.format(Instant.ofEpochSecond(run)) + " UTC.<br>\n"
                + " W ciągu doby temperatura od " + Math.round(low) + " °C (" + lowCity + ") do " + Math.round(high) + " °C (" + highCity + ").<br>\n"
                + " Porywy wiatru do " + Math.round(gust) + " m/s. "
                + (rain > 0 ? "Najsilniejsze opady: " + rainCity + ", do " + String.format(pl, "%.1f", rain) + " mm/h." : "Bez opadów.") + "<br>\n"
                + " <b>Synoptyk dyżurny</b>";
        return new Reply(200, "text/html; charset=UTF-8", ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Komentarz synoptyka"
                + "</title></head><body>\n<div id=\"strona\">\n<div id=\"naglowek\">Komentarze synoptyków</div>\n<div id=\"menu\">"
                + "<a href=\"index1.php\">Najnowszy komentarz</a></div>\n<div id=\"komentarz\">" + text + "</div>\n</div>\n</body></html>\n")
                .getBytes(UTF_8), null);
    }

    /** The FAQ as a small HTML fragment, Polish for lang=pl, else English. */
    private static Reply faq(String lang) {
        String run = RUN_TEXT.format(Instant.ofEpochSecond(latestRun()));
        String body = lang.equals("pl")
                ? "<b>Skąd pochodzą prognozy?</b><br>Z numerycznego modelu pogody; najnowszy przebieg: " + run + " UTC.<br><br>"
                  + "<b>Jak często są odświeżane?</b><br>Co 6 godzin.<br><br><b>Jak zgłosić błąd?</b><br>Napisz do nas: kliknij kartę poniżej."
                : "<b>Where do the forecasts come from?</b><br>From a numerical weather model; latest run: " + run + " UTC.<br><br>"
                  + "<b>How often are they updated?</b><br>Every 6 hours.<br><br><b>How do I report a problem?</b><br>Write to us: tap the card below.";
        return new Reply(200, "text/html; charset=UTF-8", body.getBytes(UTF_8), null);
    }

    /** The run a yyyyMMddHH key names, UNIX seconds, or -1 if it is no run or not computed yet. */
    private static long run(String key) {
        if (key == null || !key.matches("\\d{10}")) return -1;
        long run = LocalDateTime.parse(key, DateTimeFormatter.ofPattern("yyyyMMddHH")).toEpochSecond(ZoneOffset.UTC);
        return run % RUN_STEP == 0 && run <= latestRun() ? run : -1;
    }

    private static int colour(double level) {
        return Color.HSBtoRGB((float) (0.66 * (1 - Math.max(0, Math.min(1, level)))), 0.75f, 0.95f);
    }

    private static double distance(City c, double lat, double lon) {
        double dx = (c.lon() - lon) * Math.cos(Math.toRadians(lat));
        return dx * dx + (c.lat() - lat) * (c.lat() - lat);
    }

    private static String plain(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace('ł', 'l'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static String number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String num(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        return q;
    }

    private static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(UTF_8), null); }

    private static Reply json(int status, String s) { return new Reply(status, "application/json; charset=UTF-8", s.getBytes(UTF_8), null); }

    private static Reply png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray(), null);
    }

    private static Provider conscrypt() throws ReflectiveOperationException {
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ClassNotFoundException e) {
            return null;                                            // a plain JVM without Conscrypt: the JDK's TLS
        }
    }

    private static List<City> loadCities() {
        try (InputStream resource = StubServer.class.getResourceAsStream("cities.csv");
             InputStream in = resource != null ? resource : Files.newInputStream(Paths.get("stubs/server/cities.csv"))) {
            return new String(in.readAllBytes(), UTF_8).lines().filter(l -> !l.isBlank() && !l.startsWith("#"))
                    .map(l -> l.split(";", -1))
                    .map(f -> new City(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], Double.parseDouble(f[8]), Double.parseDouble(f[9]), f[10]))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in: no cities.csv", e);
        }
    }
}
