/*
 * Reads an HTTP directory index page, laid out as an HTML table with one row per line, from the
 * first of several base URLs that yields entries. readDirectory fetches source plus path
 * synchronously through OkHttp, and parseResponse turns each matching table row into an Item. The
 * icon cell decides directory status, the link cell gives the relative href and the name, and the
 * next two cells give the timestamp and the size. Rows that don't match, or whose link can't be
 * read, are skipped.
 */
package net.ixteto.directoryreader;

import android.util.Log;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixteto.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class RemoteDirectoryListingReader extends DirectoryListingReader {

    private static final String TAG = RemoteDirectoryListingReader.class.getSimpleName();

    private final List<String> sources;
    /**
     * The row pattern needs all five cells on a single line; groups 1 to 4 are read and the fifth
     * is ignored.
     */
    private final Pattern patternEntry = Pattern.compile("<tr><td[^<]*>(.*)<\\/td><td[^<]*>(.*)<\\/td><td[^<]*>(.*)<\\/td><td[^<]*>(.*)<\\/td><td[^<]*>(.*)<\\/td><\\/tr>");
    /**
     * Group 1 is the href, which is appended to the current path; group 2 is the link text, used
     * as the name.
     */
    private final Pattern patternLink = Pattern.compile("<a href=\"(.*)\">(.*)<\\/a>");

    /**
     * "HH": autoindex pages give 24-hour times.
     */
    private final SimpleDateFormat FORMAT_LAST_MODIFIED = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final String userAgent;
    private final OkHttpClient client;

    public RemoteDirectoryListingReader(List<String> sources) {
        this.sources = sources;
        this.userAgent = Utils.createBrowserUserAgent(TAG);
        this.client = new OkHttpClient.Builder()
                .build();
    }

    @Override
    public List<Item> readDirectory(String path) {
        List<Item> result = null;

        // A source whose request failed, or whose page holds no entries, gives an empty list, so the
        // next source is tried. Null comes back only when every source is empty.
        for (int i=0; i<sources.size() && (result == null || result.isEmpty()); i++) {
            final String source = sources.get(i);

            // An empty source string is skipped without a request and leaves the previous result
            // in place.
            if (!source.isEmpty()) {
                // The URL is the source followed directly by path, with no separator added; the
                // call blocks, so readDirectory must run off the Android main thread.
                final String httpResult = doRequest(source+path);
                result = parseResponse(source, path, httpResult);
            }
        }

        return result;
    }

    private List<Item> parseResponse(String baseUrl, String path, String input) {
        final List<Item> result = new ArrayList<>();

        if (input != null && !input.isEmpty()) {
            final String[] lines = input.split("\n");

            for (String currentLine : lines) {
                final Matcher matcherEntry = patternEntry.matcher(currentLine);

                if (matcherEntry.matches()) {
                    final String fileType = matcherEntry.group(1);

                    boolean directory = false;
                    if (fileType != null) {
                        // "PARENTDIR" also contains "DIR", so the parent row counts as a
                        // directory.
                        directory = fileType.contains("DIR");
                    }

                    // fileName stays "NOT SET" only while subPath stays null, so that placeholder
                    // never reaches an Item.
                    String subPath = null;
                    String fileName = "NOT SET";

                    if (fileType != null && fileType.contains("PARENTDIR")) {
                        String[] tokens = path.split("/");

                        // No parent entry for a path starting with "/" or an empty path; the row
                        // is then dropped because subPath stays null. For example, "a/b/" yields
                        // the parent "a/".
                        if (tokens.length >= 1 && !tokens[0].isEmpty()) {
                            final StringBuilder sb = new StringBuilder();

                            for (int i = 0; i < tokens.length-1; i++) {
                                sb.append(tokens[i]).append("/");
                            }

                            subPath = sb.toString();
                            fileName = DirectoryListingReader.STR_UP_LEVEL;
                        }
                    } else {
                        final String linktag = matcherEntry.group(2); // e.g.: <a href="../some_dir/">some_dir</a>

                        if (linktag != null) {
                            final Matcher matcherLink = patternLink.matcher(linktag);

                            if (matcherLink.matches()) {
                                // With path "maps/" and href "europe/" this gives "maps/europe/".
                                subPath = path + matcherLink.group(1);
                                fileName = matcherLink.group(2);
                            }
                        }
                    }

                    Date lastModified = null;
                    final String ts = matcherEntry.group(3);

                    if (ts != null) {
                        try {
                            // Parsing uses the default time zone; a failed parse only logs a
                            // warning and leaves lastModified null.
                            lastModified = FORMAT_LAST_MODIFIED.parse(ts.trim());
                        } catch (ParseException e) {
                            Log.w(TAG, e);
                        }
                    }

                    Number size = null;
                    final String s = matcherEntry.group(4);

                    if (s != null) {
                        try {
                            // NumberFormat uses the default locale and reads only a leading
                            // number, so "12K" yields 12.
                            size = NumberFormat.getNumberInstance().parse(s.trim());
                        } catch (ParseException e) {
                            Log.w(TAG, e);
                        }
                    }

                    // A size that does not parse, such as "-" for a directory, stays null.
                    if (subPath != null)
                        result.add(new DirectoryListingReader.Item(baseUrl, subPath, directory, fileName, lastModified, size));
                } else {
                    Log.e(TAG, "No match on line: " + currentLine);
                }
            }
        }

        return result;
    }

    private String doRequest(String url) {
        if (url != null) {
            final Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent)
                    .build();

            try {
                // The body is returned whatever the HTTP status, and string() reads it fully and
                // closes it; a null return from any failure makes parseResponse yield an empty
                // list.
                final ResponseBody body = client.newCall(request).execute().body();
                if (body != null) {
                    return body.string();
                }
            } catch (IOException e) {
                Log.e(TAG, "doRequest - ", e);
            }
        }

        return null;
    }
}
