/*
 * Immutable holder for one upload: the local file, its parsed media type, the file name to use on
 * the wiki, and free-text fields. MediaWikiApi reads the file, media type, target name and text
 * when it builds the upload request.
 */
package net.ixteto.walktracker.mediawiki;

import java.io.File;

import okhttp3.MediaType;

public class UploadFile {
    private final File file;
    private final MediaType mediaType;
    private final String name,targetFileName,description,text;

    /**
     * The parameter order puts targetFileName before name, unlike the field declaration, so
     * callers must pass them in this order.
     */
    public UploadFile(File file, String mediaType,
                      String targetFileName, String name, String description, String text) {
        this.file = file;
        this.name = name;
        this.targetFileName = targetFileName;
        this.description = description;
        this.text = text;

        // MediaType.parse returns null for a malformed string, so getMediaType can be null even
        // when a string was given.
        if (mediaType != null)
            this.mediaType = MediaType.parse(mediaType);
        else
            this.mediaType = null;
    }

    public File getFile() {
        return file;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getTargetFileName() {
        return targetFileName;
    }
}
