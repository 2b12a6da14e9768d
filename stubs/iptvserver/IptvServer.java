/*
 * Stand-in for the IPTV server the app talks to; not the real server, which can't be had. A small
 * HTTP server on this machine, at the address of the app's server_head setting, started by the
 * tests and by the start command. It answers in the formats the app's parsers read:
 * - activate.php and renew.php are the licence check and always refuse;
 * - obtainbycat.php builds live, movie and series lists and details from catalogue.txt;
 * - update.xml is built from update.properties, with the md5 of the apk it serves;
 * - the play urls and the apk are served from files/ (a missing file gives 404).
 * Data files are read relative to the working directory (the project root).
 */
package iptvserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class IptvServer {
    private static final Path DIR = Paths.get("stubs", "iptvserver");
    private static IptvServer running;

    private final String head;
    private final HttpServer server;
    private final List<String[]> catalogue = new ArrayList<>();
    /** Each request received: its path, then '?' and the decoded params when it has them. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the server for head (the server_head setting, e.g. "http://127.0.0.1:18080") on its
     * port, or returns the one already running for that head.
     */
    public static synchronized IptvServer start(String head) throws IOException {
        if (running == null || !running.head.equals(head)) {
            running = new IptvServer(head);
        }
        return running;
    }

    private IptvServer(String head) throws IOException {
        this.head = head;
        for (String line : Files.readAllLines(DIR.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                catalogue.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(head).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        synchronized (IptvServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String params = null;
        if (query != null && query.startsWith("params=")) {
            byte[] raw = Base64.getUrlDecoder().decode(URLDecoder.decode(query.substring(7), "UTF-8"));
            params = new String(raw, StandardCharsets.UTF_8);
        }
        requests.add(params == null ? path : path + "?" + params);
        if (path.equals("/activate.php")) {
            send(exchange, 200, "Invalid Access!!".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/renew.php")) {
            send(exchange, 200, "Illegal data!".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/obtainbycat.php")) {
            // mac|password|kind|arg: only the last two fields choose the reply.
            String[] p = params.split("\\|", -1);
            send(exchange, 200, obtain(p[p.length - 2], p[p.length - 1]).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/update.xml")) {
            send(exchange, 200, updateXml().getBytes(StandardCharsets.UTF_8));
        } else {
            // The player may append "&sub=true" to a play url; the file is named by what precedes it.
            int amp = path.indexOf('&');
            String[] seg = (amp < 0 ? path : path.substring(0, amp)).split("/");
            // /files/<name> is that file; any other /<seg>/<name> is the shared playlist <seg>.m3u8.
            Path file = null;
            if (seg.length == 3 && seg[1].equals("files")) {
                file = DIR.resolve("files").resolve(seg[2]);
            } else if (seg.length == 3) {
                file = DIR.resolve("files").resolve(seg[1] + ".m3u8");
            }
            if (file != null && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String obtain(String kind, String arg) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (kind.equals("live") && arg.equals("cath265")) {
            categories(sb, "livecat");
        } else if (kind.equals("live")) {
            sb.append("<channels>\n<md>").append(find("md", null)[1]).append("</md>\n");
            int n = 0;
            for (String[] r : catalogue) {
                if (r[0].equals("live")) {
                    n++;
                    if (r[1].equals(arg)) {
                        sb.append("<channel name=\"").append(r[2]).append("\" url=\"")
                                .append(encodeLive(head + "/" + r[3], 26 + 53 * (n - 1), 43 + 71 * (n - 1)))
                                .append("\" pic=\"\"/>\n");
                    }
                }
            }
            sb.append("</channels>\n");
        } else if (kind.equals("movie") && arg.equals("cat")) {
            categories(sb, "moviecat");
        } else if (kind.equals("movie")) {
            sb.append("<channels>\n");
            for (String[] r : catalogue) {
                if (r[0].equals("movie") && r[1].equals(arg)) {
                    sb.append("<channel name=\"").append(r[3]).append("\" url=\"").append(encodePu(r[4]))
                            .append("\" pic=\"\" rating=\"").append(r[5]).append("\" id=\"").append(r[2]).append("\"/>\n");
                }
            }
            sb.append("</channels>\n");
        } else if (kind.equals("movieinfo")) {
            // An unknown id (also "null") gets the line with empty values, which clears the old details.
            String[] v = find("movie", arg);
            String duration = "";
            if (v == null) {
                v = new String[13];
                Arrays.fill(v, "");
            } else {
                int secs = Integer.parseInt(v[11]);
                duration = String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
            }
            sb.append("<info movie_image=\"\" backdrop_path=\"\" genre=\"").append(v[6]).append("\" plot=\"").append(v[7])
                    .append("\" cast=\"").append(v[8]).append("\" rating=\"").append(v[5]).append("\" director=\"").append(v[9])
                    .append("\" releasedate=\"").append(v[10]).append("\" duration=\"").append(duration)
                    .append("\" duration_secs=\"").append(v[11]).append("\" tmdb_id=\"").append(v[12]).append("\"/>\n");
        } else if (kind.equals("series") && arg.equals("cat")) {
            categories(sb, "seriescat");
        } else if (kind.equals("series")) {
            sb.append("<list>\n");
            for (String[] r : catalogue) {
                if (r[0].equals("series") && r[1].equals(arg)) {
                    sb.append("<series name=\"").append(r[3]).append("\" series_id=\"").append(r[2]).append("\" cat_id=\"")
                            .append(r[1]).append("\" pic=\"\" rating=\"").append(r[4]).append("\"/>\n");
                }
            }
            sb.append("</list>\n");
        } else if (kind.equals("seriesinfo")) {
            sb.append("<serial>\n");
            String[] s = find("series", arg);
            if (s != null) {
                String fiveBased = String.format(Locale.US, "%.1f", Double.parseDouble(s[4]) / 2);
                sb.append("<info name=\"").append(s[3]).append("\" rating=\"").append(s[4]).append("\" rating_5based=\"")
                        .append(fiveBased).append("\" backdrop_path=\"\" releaseDate=\"").append(s[5])
                        .append("\" pic=\"\" director=\"").append(s[6]).append("\" cast=\"").append(s[7]).append("\" genre=\"")
                        .append(s[8]).append("\" plot=\"").append(s[9]).append("\"></info>\n");
            }
            for (String[] r : catalogue) {
                if (r[0].equals("episode") && r[1].equals(arg)) {
                    sb.append("<episodes name=\"").append(r[2]).append("\" url=\"").append(encodePu(r[3]))
                            .append("\" pic=\"\"></episodes>\n");
                }
            }
            sb.append("</serial>\n");
        }
        return sb.toString();
    }

    private void categories(StringBuilder sb, String kind) {
        sb.append("<categories>\n");
        for (String[] r : catalogue) {
            if (r[0].equals(kind)) {
                sb.append("<category name=\"").append(r[2]).append("\" id=\"").append(r[1]).append("\"/>\n");
            }
        }
        sb.append("</categories>\n");
    }

    /** The first entry of that kind whose id (third field) is key, or the first one for a null key. */
    private String[] find(String kind, String key) {
        for (String[] r : catalogue) {
            if (r[0].equals(kind) && (key == null || r[2].equals(key))) {
                return r;
            }
        }
        return null;
    }

    /** A VOD or episode url as LoadLibrary.decrypt_pu reads it: URL-safe Base64 of the play url. */
    private String encodePu(String path) {
        return Base64.getUrlEncoder().encodeToString((head + "/" + path).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A live url as LivePlayerActivity.playChannel reads it: the two keys as hex, then each char
     * XORed with k1 (even places, k1 += 17) or k2 (odd places, k2 += 18), as hex.
     */
    static String encodeLive(String url, int k1, int k2) {
        k1 &= 0xff;
        k2 &= 0xff;
        StringBuilder sb = new StringBuilder(String.format("%02x%02x", k1, k2));
        for (int i = 0; i < url.length(); i++) {
            if (i % 2 == 0) {
                sb.append(String.format("%02x", url.charAt(i) ^ k1));
                k1 = (k1 + 17) & 0xff;
            } else {
                sb.append(String.format("%02x", url.charAt(i) ^ k2));
                k2 = (k2 + 18) & 0xff;
            }
        }
        return sb.toString();
    }

    private String updateXml() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(DIR.resolve("update.properties"))) {
            p.load(in);
        }
        String url = p.getProperty("url");
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(DIR.resolve(url.substring(1))))) {
                md5.append(String.format("%02x", b));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return "<update><version>" + p.getProperty("version") + "</version><newota>" + p.getProperty("newota")
                + "</newota><force>" + p.getProperty("force") + "</force><url>" + head + url + "</url><md5>" + md5
                + "</md5><description>" + p.getProperty("description") + "</description><usediff>"
                + p.getProperty("usediff") + "</usediff></update>";
    }
}
