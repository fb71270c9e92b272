// Stand-in for the offline map download server: serves a folder of mapsforge .map files under /maps/ and
// (as its mirror, the app's second list address) /mirror/. A folder answers as an Apache-style autoindex
// table, one <tr> a line (type icon, link, date, size, description), and a file answers with its bytes and
// Content-Length.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

final class MapServer {

    private MapServer() {
    }

    static HttpServer start(int port, File root) throws IOException {
        final HttpServer server = StandInServers.create(port);
        for (String prefix : new String[]{"/maps/", "/mirror/"}) {
            server.createContext(prefix, exchange -> handle(exchange, root, prefix));
        }
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File root, String prefix) throws IOException {
        final String path = exchange.getRequestURI().getPath().substring(prefix.length());
        final File file = new File(root, path);
        if (path.contains("..") || !file.exists()) {
            StandInServers.send(exchange, 404, "text/plain", "Not Found");
        } else if (file.isFile()) {
            StandInServers.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            StandInServers.send(exchange, 200, "text/html;charset=UTF-8", listing(prefix + path, file, !path.isEmpty()));
        }
    }

    private static String listing(String urlPath, File dir, boolean withParent) {
        final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final StringBuilder html = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n"
                + "<html>\n <head>\n  <title>Index of " + urlPath + "</title>\n </head>\n <body>\n"
                + "<h1>Index of " + urlPath + "</h1>\n  <table>\n"
                + "   <tr><th valign=\"top\"><img src=\"/icons/blank.gif\" alt=\"[ICO]\"></th><th>Name</th>"
                + "<th>Last modified</th><th>Size</th><th>Description</th></tr>\n"
                + "   <tr><th colspan=\"5\"><hr></th></tr>\n");
        if (withParent) {
            html.append("<tr><td valign=\"top\"><img src=\"/icons/back.gif\" alt=\"[PARENTDIR]\"></td><td><a href=\"")
                    .append(urlPath.substring(0, urlPath.lastIndexOf('/', urlPath.length() - 2) + 1))
                    .append("\">Parent Directory</a></td><td>&nbsp;</td><td align=\"right\">  - </td><td>&nbsp;</td></tr>\n");
        }
        final File[] files = dir.listFiles();
        Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
        for (File f : files) {
            final String name = f.getName() + (f.isDirectory() ? "/" : "");
            html.append("<tr><td valign=\"top\"><img src=\"/icons/").append(f.isDirectory() ? "folder.gif\" alt=\"[DIR]" : "unknown.gif\" alt=\"[   ]")
                    .append("\"></td><td><a href=\"").append(name).append("\">").append(name).append("</a></td>")
                    .append("<td align=\"right\">").append(date.format(new Date(f.lastModified()))).append("  </td>")
                    .append("<td align=\"right\">").append(f.isDirectory() ? "  - " : size(f.length())).append("</td>")
                    .append("<td>&nbsp;</td></tr>\n");
        }
        return html.append("   <tr><th colspan=\"5\"><hr></th></tr>\n</table>\n</body></html>\n").toString();
    }

    /** Apache's short size: bytes, then K or M. */
    private static String size(long bytes) {
        return bytes < 1024 ? String.valueOf(bytes) : bytes < 1024 * 1024 ? (bytes / 1024) + "K" : (bytes / (1024 * 1024)) + "M";
    }
}
