package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;

import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.mediawiki.MediaWikiApi;

/**
 * Checks whether an article exists through a MediaWiki API and reports the result to the listener.
 */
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
        else {
            if (listener != null) {
                // Called on the background thread, unlike onQueryArticleInWikiResult, which runs
                // on the main thread.
                listener.onNoNetworkConnection();
            }
        }

        return true;
	}
	
	private void query() {
		final MediaWikiApi wiki = new MediaWikiApi(context, apiUrl);
		exists = wiki.isExistingPage(article);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            // Without network, exists stays false and this still runs, so the listener gets both
            // callbacks.
            listener.onQueryArticleInWikiResult(article, exists);
        }
    }

    public interface QueryArticleInWikiListener {
        void onQueryArticleInWikiResult(String query, boolean exists);
        void onNoNetworkConnection();
    }
}
