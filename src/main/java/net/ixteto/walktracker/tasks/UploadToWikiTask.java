package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.mediawiki.MediaWikiApi;
import net.ixteto.walktracker.mediawiki.UploadFile;
import net.ixteto.walktracker.mediawiki.WikiData;

/**
 * Task that first logs in to MediaWiki, then uploads file(s),
 * edits an article and after is possible logs out
 */
public class UploadToWikiTask extends AsyncTask<Void, Void, Boolean> {

    public interface UploadToWikiTaskListener {
        void onUploadedToWiki(String createdArticleTitle);

        void onNoNetworkConnection();
    }

    // Log tag to easily find statements made by this class
    private static final String TAG = "UploadToWikiTask";

    private static final String SUMMARY = "Created by bot";

    private final UploadToWikiTaskListener listener;
    private final WikiData wikiData;

    /**
     * Stays null unless the full create, upload and second edit sequence succeeds.
     */
    private String articleTitle;

    private final Context context;

    public UploadToWikiTask(final Context context,
                            final UploadToWikiTaskListener listener,
                            final WikiData wikiData) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.wikiData = wikiData;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        if (Utils.haveNetworkConnection(context, true)) {
            upload(wikiData);
        } else if (listener != null) {
            // Called on the background thread; onUploadedToWiki still follows from onPostExecute
            // with a null title.
            listener.onNoNetworkConnection();
        }

        return true;
    }

    private void upload(final WikiData wikiData) {
        final MediaWikiApi wiki = new MediaWikiApi(context, wikiData.getApiUrl());

        if (wiki.login(wikiData.getUsername(), wikiData.getPassword())) {

            // The page is created first with the planned file names; if this edit fails nothing is
            // uploaded and only logout follows.
            String editedTitle = wiki.edit(wikiData.getArticleTitle(), wikiData.getArticleText(),
                    SUMMARY + " - created page");

            if (editedTitle != null) {

                if (wikiData.getGpxFile() != null) {
                    // GPX Track
                    wiki.uploadFile(wikiData.getGpxFile(), SUMMARY);
                }

                // Images
                for (final UploadFile file : wikiData.getImageFiles()) {
                    // Upload file: The final filename could be different from the targetFileName
                    // It gets edited if there was a file with that filename.
                    final String finalFilename = wiki.uploadFile(file, SUMMARY);
                    // A null result leaves the text as is; every occurrence of the target name
                    // is replaced, as plain text.
                    if (finalFilename != null) {
                        // Replace targetFileName by final filename (if different)
                        wikiData.setArticleText(wikiData.getArticleText().replace(
                                file.getTargetFileName(), finalFilename));
                    }
                }

                // Update the created page with the real file name(s)
                editedTitle = wiki.edit(wikiData.getArticleTitle(), wikiData.getArticleText(),
                        SUMMARY + " - correct image name(s)");
                // A successful first edit alone does not set articleTitle.
                if (editedTitle != null) {
                    Log.d(TAG, "upload - Created/edited article: " + editedTitle);
                    // Give created/edited title back to the user
                    articleTitle = editedTitle;
                }
            }

            // Runs after any successful login, whatever the edits and uploads returned.
            wiki.logout();
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (listener != null) {
            listener.onUploadedToWiki(articleTitle);
        }
    }
}
