/*
 * Tests the two directory readers. The remote reader parses an Apache-style autoindex page served
 * by a JDK HttpServer on the loopback address. The local reader lists a temporary folder tree.
 * Both tests check the item paths the reader hands out and the up-level entry that leads back one
 * folder.
 */
package net.ixteto.directoryreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listing rules the map picker rests on: an Apache autoindex page and the local download folder. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListingReaderTest {
  /**
   * Fills an autoindex row from five values in order: icon file, alt text, link target, shown name
   * and last-modified time.
   */
  private static final String ROW = "<tr><td valign=\"top\"><img src=\"/icons/%s\" alt=\"[%s]\"></td><td><a href=\"%s\">%s</a></td>"
      + "<td align=\"right\">%s  </td><td align=\"right\">  - </td><td>&nbsp;</td></tr>\n";

  @Test
  public void remoteAutoindexRows() throws Exception {
    // The page has a header row, a parent link, one folder and one map file.
    String page = "<table>\n<tr><th valign=\"top\"><img src=\"/icons/blank.gif\" alt=\"[ICO]\"></th><th>Name</th></tr>\n"
        + String.format(ROW, "back.gif", "PARENTDIR", "/maps/", "Parent Directory", "&nbsp;")
        + String.format(ROW, "folder.gif", "DIR", "austria/", "austria/", "2024-05-01 09:15")
        + String.format(ROW, "unknown.gif", "   ", "vienna.map", "vienna.map", "2024-05-01 12:30") + "</table>\n";
    // Port 0 lets the system choose a free port, which is read back below to build the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = page.getBytes(StandardCharsets.UTF_8);
      // The body length is sent in the headers because the whole body is known before it is
      // written.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/";
      // An empty source is skipped, so is an unreachable one; the header row gives no item
      RemoteDirectoryListingReader reader = new RemoteDirectoryListingReader(List.of("", "http://127.0.0.1:1/", base));
      List<DirectoryListingReader.Item> items = reader.readDirectory("europe/");
      // Three items are expected: the up-level entry, the folder and the map.
      assertEquals(3, items.size());
      assertEquals(DirectoryListingReader.STR_UP_LEVEL, items.get(0).getName());
      // Going up from one folder below the base gives the empty path.
      assertEquals("", items.get(0).getPath());
      assertTrue(items.get(0).isDirectory());
      // The folder's relative link is prefixed with the requested directory.
      assertEquals("europe/austria/", items.get(1).getPath());
      assertTrue(items.get(1).isDirectory());
      DirectoryListingReader.Item map = items.get(2);
      // An item keeps the base URL of the source that served it, here the third source in the
      // list.
      assertEquals(base, map.getBaseUrl());
      assertEquals("europe/vienna.map", map.getPath());
      assertFalse(map.isDirectory());
      // autoindex times are 24-hour times
      assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 12:30"), map.getLastModified());
      // Two levels down, the way up leads one level up
      assertEquals("europe/", reader.readDirectory("europe/austria/").get(0).getPath());
    } finally {
      // Stopped in finally with no delay, so a failed assertion does not leave the port bound.
      server.stop(0);
    }
    // Unreachable server: an empty listing, no error
    assertEquals(List.of(), new RemoteDirectoryListingReader(List.of("http://127.0.0.1:1/")).readDirectory(""));
  }

  @Test
  public void localFolderParents() throws Exception {
    // A fresh temp folder per run, holding one folder chain and one map file two levels down.
    File root = Files.createTempDirectory("maps").toFile();
    new File(root, "europe/austria").mkdirs();
    // Two bytes are written, which the size check below expects.
    Files.write(new File(root, "europe/austria/vienna.map").toPath(), new byte[]{1, 2});
    LocalDirectoryListingReader reader = new LocalDirectoryListingReader(root);

    List<DirectoryListingReader.Item> top = reader.readDirectory("");
    assertEquals(1, top.size());
    // Local paths begin and end with a slash, and the top level has no up-level entry.
    assertEquals("/europe/", top.get(0).getPath());

    // Two levels down (the paths the reader hands out), the way up leads one level up
    List<DirectoryListingReader.Item> items = reader.readDirectory("/europe//austria/");
    assertEquals(DirectoryListingReader.STR_UP_LEVEL, items.get(0).getName());
    // The doubled slash in the request still leads up to /europe/.
    assertEquals("/europe/", items.get(0).getPath());
    assertEquals("vienna.map", items.get(1).getName());
    // The size is the file's byte count.
    assertEquals(2L, items.get(1).getSize());
  }
}
