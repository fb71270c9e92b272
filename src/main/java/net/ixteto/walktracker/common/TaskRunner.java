package net.ixteto.walktracker.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable off the main thread and hands its result to a callback on the main thread.
 * When the Callable throws, the error is logged and the callback gets null, so it still runs.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";

    /**
     * Shared by all runners; idle threads end after a minute.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                Log.e(TAG, "executeAsync - " + callable, e);
            }
            final R finalResult = result;
            handler.post(() -> callback.onComplete(finalResult));
        });
    }
}
