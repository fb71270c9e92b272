package net.ixteto.walktracker.fragments.internal;

import java.io.File;

/**
 * Contains the configuration which defines settings of the screenshot
 * like its size and output of the file.
 */
public class ScreenshotThumbnailSettings {
    /**
     * Output of the screenshot
     */
    private final File file;

    /**
     * The height of the screenshot
     */
    private final int height;

    /**
     * Constructor
     * @param file Output of the screenshot
     * @param height The height of the screenshot
     */
    public ScreenshotThumbnailSettings(final File file, final int height) {
        // Both fields are final and set only here, so instances never change. Neither file nor
        // height is checked.
        this.file = file;
        this.height = height;
    }

    /**
     * @return Output of the screenshot
     */
    public File getFile() {
        return file;
    }

    /**
     * @return The height of the screenshot
     */
    public int getHeight() {
        return height;
    }

}
