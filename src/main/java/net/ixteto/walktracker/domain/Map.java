/*
 * Describes one remote map entry, either a file or a directory, with its name, location,
 * modification time, size and optional local copy. Everything except the download time is fixed at
 * construction. That one mutable field decides whether the map counts as downloaded.
 */
package net.ixteto.walktracker.domain;

import java.io.File;
import java.util.Date;

public class Map
{
    private final boolean directory;
    private final String name;
    private final String baseUrl;
    private final String path;
    private final Date lastModified;
    /**
     * Declared as Number, so the caller may pass any numeric type or null.
     */
    private final Number size;
    private final File localFile;
    /**
     * The only non-final field; setDownloadedTime changes it after construction.
     */
    private Date downloadedTime;

    public Map(boolean directory, String name, String baseUrl, String path,
               Date lastModified, Number size, File localFile, Date downloadedTime)
    {
        this.directory = directory;
        this.name = name;
        this.baseUrl = baseUrl;
        this.path = path;
        this.lastModified = lastModified;
        this.size = size;
        this.localFile = localFile;
        this.downloadedTime = downloadedTime;
    }

    public boolean isDirectory()
    {
        return this.directory;
    }

    public String getName()
    {
        return this.name;
    }

    public File getLocalFile()
    {
        return this.localFile;
    }

    public Date getDownloadedTime()
    {
        return this.downloadedTime;
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public String getPath()
    {
        return this.path;
    }

    public Date getLastModified()
    {
        return this.lastModified;
    }

    public Number getSize()
    {
        return this.size;
    }

    public void setDownloadedTime(Date downloadedTime)
    {
        this.downloadedTime = downloadedTime;
    }

    /**
     * Joins the two parts with nothing in between, for example "base/" and "maps/a" give
     * "base/maps/a". A null part becomes the text "null".
     */
    public String getUrl()
    {
        return baseUrl + path;
    }

    /**
     * Looks only at downloadedTime and never checks whether localFile exists.
     */
    public boolean isDownloaded()
    {
        return downloadedTime != null;
    }

    @Override
    public String toString() {
        return "Map{" +
                "directory=" + directory +
                ", name='" + name + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", path='" + path + '\'' +
                ", lastModified=" + lastModified +
                ", size=" + size +
                ", localFile='" + localFile + '\'' +
                ", downloadedTime=" + downloadedTime +
                '}';
    }
}
