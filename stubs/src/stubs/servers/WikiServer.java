// Stand-in for the hiking wiki (a MediaWiki site): its API at /w/api.php (query with meta=tokens or titles,
// login, edit, multipart upload, logout; the session kept in a cookie), its article pages at /wiki/<title>
// and the track-compiler page at /track-compiler, listing the wiki's articles. Pages are kept in
// <dir>/pages ("<page id> <title>.wiki"), uploaded files in <dir>/files. Sign-in is a plain stand-in: the
// app's bot user with any non-empty password.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class WikiServer {
    private static final String BOT_USER = "WalkTrackerApp@WalkTrackerAppBot";
    private static final String COOKIE = "wikiSession";
    private static final SecureRandom random = new SecureRandom();

    private static final class Session {
        final String loginToken = token(), csrfToken = token();
        String user;
    }

    private WikiServer() {
    }

    static HttpServer start(int port, File dir) throws IOException {
        final File pages = new File(dir, "pages"), files = new File(dir, "files");
        pages.mkdirs();
        files.mkdirs();
        final Map<String, Session> sessions = new ConcurrentHashMap<>();
        final HttpServer server = StandInServers.create(port);

        server.createContext("/w/api.php", exchange -> {
            final Map<String, String> params = StandInServers.query(exchange);
            final byte[] file = readForm(exchange, params);
            String id = cookie(exchange);
            if (id == null || !sessions.containsKey(id)) {
                id = token().substring(0, 32);
                sessions.put(id, new Session());
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; path=/; HttpOnly");
            }
            final Session session = sessions.get(id);
            final String action = params.getOrDefault("action", "");
            final boolean signedIn = session.user != null && session.csrfToken.equals(params.get("token"));
            final String answer;
            if (action.equals("query") && "tokens".equals(params.get("meta"))) {
                final StringBuilder tokens = new StringBuilder();
                for (String type : params.getOrDefault("type", "csrf").split("\\|")) {
                    tokens.append(tokens.length() == 0 ? "" : ",").append(StandInServers.json(type + "token")).append(':')
                            .append(StandInServers.json(type.equals("login") ? session.loginToken : session.csrfToken));
                }
                answer = "{\"batchcomplete\":\"\",\"query\":{\"tokens\":{" + tokens + "}}}";
            } else if (action.equals("query") && params.containsKey("titles")) {
                final StringBuilder found = new StringBuilder();
                int missing = 0;
                for (String title : params.get("titles").split("\\|")) {
                    final File page = page(pages, title(title));
                    found.append(found.length() == 0 ? "" : ",").append(page == null
                            ? "\"" + --missing + "\":{\"ns\":0,\"title\":" + StandInServers.json(title(title)) + ",\"missing\":\"\"}"
                            : "\"" + pageId(page) + "\":{\"pageid\":" + pageId(page) + ",\"ns\":0,\"title\":" + StandInServers.json(title(title)) + "}");
                }
                answer = "{\"batchcomplete\":\"\",\"query\":{\"pages\":{" + found + "}}}";
            } else if (action.equals("login")) {
                if (!session.loginToken.equals(params.get("lgtoken"))) {
                    answer = "{\"login\":{\"result\":\"WrongToken\"}}";
                } else if (BOT_USER.equals(params.get("lgname")) && !params.getOrDefault("lgpassword", "").isEmpty()) {
                    session.user = BOT_USER.substring(0, BOT_USER.indexOf('@'));
                    answer = "{\"login\":{\"result\":\"Success\",\"lguserid\":1,\"lgusername\":" + StandInServers.json(session.user) + "}}";
                } else {
                    answer = "{\"login\":{\"result\":\"Failed\",\"reason\":\"Incorrect username or password entered. Please try again.\"}}";
                }
            } else if ((action.equals("edit") || action.equals("upload") || action.equals("logout")) && !signedIn) {
                answer = "{\"error\":{\"code\":\"badtoken\",\"info\":\"Invalid CSRF token.\"}}";
            } else if (action.equals("edit")) {
                final String title = title(params.getOrDefault("title", ""));
                final File page = store(pages, title, params.getOrDefault("text", ""));
                answer = "{\"edit\":{\"result\":\"Success\",\"pageid\":" + pageId(page) + ",\"title\":" + StandInServers.json(title)
                        + ",\"contentmodel\":\"wikitext\"}}";
            } else if (action.equals("upload") && file != null) {
                final String name = title(params.getOrDefault("filename", "")).replace(' ', '_');
                Files.write(new File(files, name).toPath(), file);
                store(pages, "File:" + name.replace('_', ' '), params.getOrDefault("text", ""));
                answer = "{\"upload\":{\"result\":\"Success\",\"filename\":" + StandInServers.json(name) + "}}";
            } else if (action.equals("logout")) {
                sessions.remove(id);
                answer = "{}";
            } else {
                answer = "{\"error\":{\"code\":\"badvalue\",\"info\":\"Unrecognized or incomplete request.\"}}";
            }
            StandInServers.send(exchange, 200, "application/json; charset=utf-8", answer);
        });

        server.createContext("/wiki/", exchange -> {
            final String title = title(exchange.getRequestURI().getPath().substring("/wiki/".length()));
            final File page = page(pages, title);
            StandInServers.send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                            + html(title) + "</h1>" + (page == null ? "<p>There is currently no text in this page.</p>"
                            : "<pre>" + html(Files.readString(page.toPath())) + "</pre>") + "</body></html>");
        });

        server.createContext("/track-compiler", exchange -> {
            final StringBuilder list = new StringBuilder();
            for (File page : pages.listFiles()) {
                final String title = pageTitle(page);
                if (!title.startsWith("File:")) {
                    list.append("<li><a href=\"/wiki/").append(URLEncoder.encode(title.replace(' ', '_'), UTF_8)).append("\">")
                            .append(html(title)).append("</a></li>");
                }
            }
            StandInServers.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>Track compiler</title></head><body><h1>Tracks on the wiki</h1><ul>" + list + "</ul></body></html>");
        });
        server.start();
        return server;
    }

    /** Adds the fields of a multipart/form-data body to params; returns the bytes of its file part, if any. */
    private static byte[] readForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        byte[] file = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            final String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                final int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                final String headers = part.substring(0, headerEnd);
                final byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (headers.contains("filename=")) {
                    file = value;
                } else {
                    params.put(headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(value, UTF_8));
                }
            }
        }
        return file;
    }

    private static String cookie(HttpExchange exchange) {
        final String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";\\s*")) {
                if (c.startsWith(COOKIE + "=")) return c.substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    /** MediaWiki's title form: underscores as spaces, first letter upper case. */
    private static String title(String title) {
        final String t = title.replace('_', ' ').trim();
        return t.isEmpty() ? t : Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    /** The stored page of a title, or null. */
    private static File page(File pages, String title) {
        final String suffix = " " + URLEncoder.encode(title, UTF_8) + ".wiki";
        for (File f : pages.listFiles()) {
            if (f.getName().endsWith(suffix)) return f;
        }
        return null;
    }

    /** Stores the text of a page, a new page under the next page id. */
    private static synchronized File store(File pages, String title, String text) throws IOException {
        File page = page(pages, title);
        if (page == null) {
            page = new File(pages, (pages.listFiles().length + 1) + " " + URLEncoder.encode(title, UTF_8) + ".wiki");
        }
        Files.writeString(page.toPath(), text);
        return page;
    }

    private static int pageId(File page) {
        return Integer.parseInt(page.getName().substring(0, page.getName().indexOf(' ')));
    }

    private static String pageTitle(File page) {
        final String name = page.getName();
        return URLDecoder.decode(name.substring(name.indexOf(' ') + 1, name.length() - ".wiki".length()), UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String token() {
        final byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes) + "+\\";
    }
}
