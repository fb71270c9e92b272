/*
 * Defines the common shape of a directory listing: each subclass turns a relative path into a list
 * of Item values. Both subclasses shown may add a synthetic up-level Item, named by STR_UP_LEVEL,
 * whose path points at the parent. Each Item is an immutable record pairing a base location with a
 * path relative to it, so a caller can feed that path back into readDirectory to move through the
 * tree.
 */
package net.ixteto.directoryreader;

import java.util.Date;
import java.util.List;

public abstract class DirectoryListingReader {

    private static final String TAG = DirectoryListingReader.class.getSimpleName();

    protected static final String STR_UP_LEVEL = "^^^ --- UP ONE LEVEL --- ^^^";

    /**
     * Package-private, so only classes in this package can extend the reader.
     */
    DirectoryListingReader() {
    }

    /**
     * Item in a directory listing.
     */
    public static class Item {
        final String baseUrl;
        final String path;

        final boolean directory;
        final String name;

        /**
         * lastModified is null for the local up-level entry and for remote timestamps that do not
         * parse; size is -1 or null in those same cases.
         */
        final Date lastModified;
        final Number size;

        public Item(String baseUrl, String path, boolean directory, String name, Date lastModified, Number size) {
            this.baseUrl = baseUrl;
            this.path = path;
            this.directory = directory;
            this.name = name;
            this.lastModified = lastModified;
            this.size = size;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getPath() {
            return path;
        }

        public boolean isDirectory() {
            return directory;
        }

        public String getName() {
            return name;
        }

        public Date getLastModified() {
            return lastModified;
        }

        public Number getSize() {
            return size;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "directory=" + directory +
                    ", name='" + name + '\'' +
                    ", baseUrl='" + baseUrl + '\'' +
                    ", path='" + path + '\'' +
                    ", lastModified=" + lastModified +
                    ", size=" + size +
                    '}';
        }
    }

    /**
     * Method to retrieve the contents of a directory.
     *
     * @param path The path.
     *
     * @return A List of Items within the directory.
     */
    public abstract List<Item> readDirectory(String path);
}
