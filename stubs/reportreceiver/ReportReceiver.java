// Stand-in for the crash-report server: a small HTTP server on this machine that accepts the
// form-encoded reports the app posts and records each one (kept in memory and printed).
// Run: java stubs/reportreceiver/ReportReceiver.java [port]  (default 18765, the port of the
// app's mnstd_report_url setting).
package reportreceiver;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportReceiver {
    public final HttpServer server;
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public ReportReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> report = parseForm(new String(body, StandardCharsets.UTF_8));
            synchronized (reports) {
                reports.add(report);
                reports.notifyAll();
            }
            System.out.println("report received: " + report.keySet());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }

    public ReportReceiver start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to timeoutMs for a report and returns the first, or null. */
    public Map<String, String> awaitReport(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (reports.isEmpty() && System.currentTimeMillis() < end) {
                reports.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return reports.isEmpty() ? null : reports.get(0);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws Exception {
        new ReportReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 18765).start();
        System.out.println("report receiver listening");
    }
}
