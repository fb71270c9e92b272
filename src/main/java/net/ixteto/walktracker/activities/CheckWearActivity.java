/*
 * Asks the Wearable node client once, in onCreate, for the connected nodes. A successful answer
 * goes to openAtWear, while a failed query or an empty node list goes to noWatchFound. openAtWear
 * sends one remote open request per node and gives each its own store-page fallback. It then
 * finishes without waiting for any request to complete, so the outcome shows only in the log.
 */
package net.ixteto.walktracker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.Executors;

import net.ixteto.walktracker.R;

/**
 * Looks for a connected Wear OS watch. On each one found the app is opened, or, when the watch
 * can't open it because it is not installed there, its store page. Without a watch the user is
 * told so. Either way the screen closes again.
 */
public class CheckWearActivity extends FragmentActivity {
    private static final String TAG = CheckWearActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing the activity scopes both listeners to it, so the Tasks API drops them once the
        // activity stops and they never run against a finished screen.
        Wearable.getNodeClient(this).getConnectedNodes()
                .addOnSuccessListener(this, this::openAtWear)
                .addOnFailureListener(this, e -> {
                    Log.e(TAG, "getConnectedNodes - ", e);
                    noWatchFound();
                });
    }

    private void openAtWear(List<Node> nodes) {
        if (nodes.isEmpty()) {
            noWatchFound();
            return;
        }

        // The helper's executor delivers the remote results, so the store-page fallback runs on
        // that thread rather than the main thread.
        RemoteActivityHelper remoteActivityHelper = new RemoteActivityHelper(this, Executors.newSingleThreadExecutor());
        Intent openIntent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse(getString(R.string.uri_main_activity_at_wear)));
        Intent installIntent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse("market://details?id=" + getPackageName()));

        for (Node node : nodes) {
            ListenableFuture<Void> opened = remoteActivityHelper.startRemoteActivity(openIntent, node.getId());
            // opened.get() rethrows the failure of that node's open request, and only then is the
            // store intent sent to the same node id. Runnable::run runs this check on whichever
            // thread completes the future.
            opened.addListener(() -> {
                try {
                    opened.get();
                } catch (Exception e) {
                    Log.d(TAG, "Not opened at " + node.getDisplayName() + ", opening its store page.", e);
                    remoteActivityHelper.startRemoteActivity(installIntent, node.getId());
                }
            }, Runnable::run);
        }

        Toast.makeText(this, R.string.check_wear_opening_at_watch, Toast.LENGTH_LONG).show();
        // RESULT_OK is set only on this path; noWatchFound leaves the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    private void noWatchFound() {
        Toast.makeText(this, R.string.check_wear_no_watch, Toast.LENGTH_LONG).show();
        finish();
    }
}
