/*
 * Holds the values for a single wiki upload: a caller fills it through the setters and an uploader
 * reads them back. Every field except the image list starts as null until it is set. The image
 * list is created once and final, and its getter hands out that same list, so images are added to
 * it directly.
 */
package net.ixteto.walktracker.mediawiki;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything one upload to the wiki needs: where and as whom, the article, and the files.
 */
public class WikiData {
    private String apiUrl;
    private String username;
    private String password;
    private UploadFile gpxFile;
    private String articleTitle;
    private String articleText;
    /**
     * Has no setter: getImageFiles returns this instance, and callers add to it in place.
     */
    private final List<UploadFile> imageFiles = new ArrayList<>();

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UploadFile getGpxFile() {
        return gpxFile;
    }

    public void setGpxFile(UploadFile gpxFile) {
        this.gpxFile = gpxFile;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleText() {
        return articleText;
    }

    public void setArticleText(String articleText) {
        this.articleText = articleText;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are kept here.
     */
    public List<UploadFile> getImageFiles() {
        return imageFiles;
    }
}
