/*
 * Checks on a background thread whether an article exists on a MediaWiki site reached through the
 * given API URL, but only if a network connection is available. The listener then receives either
 * the answer or a no-network notice.
 */
package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;

import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.mediawiki.MediaWikiApi;

public class QueryArticleInWikiTask extends AsyncTask<Void, Void, Boolean> {
	private boolean exists;

	private final Context context;

	private final String apiUrl;

    private final String article;

    private final QueryArticleInWikiListener listener;

    public QueryArticleInWikiTask(Context aContext, QueryArticleInWikiListener aListener, String aApiUrl, String aArticle) {
        context = aContext.getApplicationContext();
        listener = aListener;
        apiUrl = aApiUrl;
		article = aArticle;
    }
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
        // Check if we have network
        boolean networkConnection = Utils.haveNetworkConnection(context, true);
        if (networkConnection) {
            query();
        }

        // The result only says whether the network was available; the article's existence is kept
        // separately in exists, which stays false when no query was made.
        return networkConnection;
	}
	
	private void query() {
		final MediaWikiApi wiki = new MediaWikiApi(context, apiUrl);
		exists = wiki.isExistingPage(article);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            // Both callbacks run on the main thread; without network there is no result.
            if (result) {
                listener.onQueryArticleInWikiResult(article, exists);
            } else {
                listener.onNoNetworkConnection();
            }
        }
    }

    public interface QueryArticleInWikiListener {
        void onQueryArticleInWikiResult(String query, boolean exists);
        void onNoNetworkConnection();
    }
}
