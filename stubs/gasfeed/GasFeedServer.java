// Stand-in for the gas-price feed, an outside server that can't be had here. It answers
// GET /stations?lat=..&lng=.. with {"stations":[...]}: the stations of a CSV data file (columns
// id,station,address,city,region,country,lat,lng,reg_price,mid_price,diesel,reg_date) that lie
// within RADIUS_MILES of the point, nearest first, each with its great-circle distance as text.
// Start it by hand: java stubs/gasfeed/GasFeedServer.java 8765 stubs/gasfeed/stations.csv
package gasfeed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GasFeedServer {
  static final double RADIUS_MILES = 25;
  static final double EARTH_RADIUS_MILES = 3958.8;

  private GasFeedServer() { }

  /** Serves the stations of the data file on localhost at the given port until stopped. */
  public static HttpServer start(int port, Path data) throws IOException {
    final List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
    final String[] columns = lines.get(0).split(",");
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/stations", exchange -> {
      final Map<String, String> query = new HashMap<>();
      for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
        final String[] keyValue = pair.split("=", 2);
        query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
      }
      byte[] body;
      int status = 200;
      try {
        body = answer(columns, lines.subList(1, lines.size()),
            Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")))
            .getBytes(StandardCharsets.UTF_8);
      } catch (RuntimeException e) {
        status = 400;
        body = "lat and lng are required numbers".getBytes(StandardCharsets.UTF_8);
      }
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  static String answer(String[] columns, List<String> rows, double lat, double lng) {
    final List<double[]> near = new ArrayList<>(); // {distance, row index}
    for (int i = 0; i < rows.size(); i++) {
      final String[] fields = rows.get(i).split(",");
      final double miles = distanceMiles(lat, lng, Double.parseDouble(fields[6]), Double.parseDouble(fields[7]));
      if (miles <= RADIUS_MILES) {
        near.add(new double[] { miles, i });
      }
    }
    near.sort((a, b) -> Double.compare(a[0], b[0]));
    final StringBuilder json = new StringBuilder("{\"stations\":[");
    for (double[] station : near) {
      final String[] fields = rows.get((int) station[1]).split(",");
      json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
      for (int c = 0; c < columns.length; c++) {
        json.append(quote(columns[c])).append(':').append(quote(fields[c])).append(',');
      }
      json.append("\"distance\":").append(quote(String.format(Locale.US, "%.1f miles", station[0]))).append('}');
    }
    return json.append("]}").toString();
  }

  static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
    final double dLat = Math.toRadians(lat2 - lat1);
    final double dLng = Math.toRadians(lng2 - lng1);
    final double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
  }

  private static String quote(String text) {
    return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), Paths.get(args[1]));
  }
}
