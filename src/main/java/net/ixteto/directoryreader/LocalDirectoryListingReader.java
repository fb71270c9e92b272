/*
 * Lists one folder under a fixed local root. readDirectory resolves the relative path against that
 * root and first adds an up-level entry when the path has enough segments. It then adds one Item
 * per direct child, holding its name, relative subpath, modification time and length. An error
 * while reading the folder is logged, and the method returns whatever was collected before it.
 */
package net.ixteto.directoryreader;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class LocalDirectoryListingReader extends DirectoryListingReader {

    private static final String TAG = LocalDirectoryListingReader.class.getSimpleName();

    private final File localDirectory;

    public LocalDirectoryListingReader(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    @Override
    public List<Item> readDirectory(String path) {
        Log.d(TAG, "readDirectory - path: " + path);

        final List<Item> result = new ArrayList<>();

        /**
         * Compute and prepend parent directory if available.
         */
        String[] tokens = path.split("/");

        // For "a/b/c" the tokens are a, b and c, and the loop keeps all but the last two, giving
        // "a/"; a path with one segment, or an empty path, gets no up-level entry.
        if (tokens.length >= 2) {
            final StringBuilder sb = new StringBuilder();

            for (int i = 0; i < tokens.length-2; i++) {
                sb.append(tokens[i]).append("/");
            }

            result.add(new DirectoryListingReader.Item("", sb.toString(), true, DirectoryListingReader.STR_UP_LEVEL, null, -1));
        }

        /**
         * Add items found in this directory.
         */
        try (Stream<Path> entries = Files.list((new File(localDirectory, path)).toPath())) {
            entries.forEach(p -> {
                final File file = p.toFile();
                final String subPath = path + File.separator + file.getName() + (file.isDirectory() ? File.separator : "");
                result.add(new DirectoryListingReader.Item(localDirectory.toString(), subPath, file.isDirectory(), file.getName(), new Date(file.lastModified()), file.length()));
            });
        } catch (IOException e) {
            Log.e(TAG, "readDirectory - ", e);
        }

        return result;
    }
}
