/*
 * Process-wide singleton that starts TrackService in the foreground, binds to it, and fans out the
 * locations the service reports to registered TrackServiceManagerListener objects.
 * TrackServiceConnection receives the binder, stores the service in the shared trackService field,
 * and registers this manager as its location listener; onLocationReceived then forwards each
 * location to every listener. destroy reverses these steps: it drops all listeners, unbinds,
 * detaches from the service, and resets the trackService and isBound state that the connection
 * also writes.
 */
package net.ixteto.walktracker.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixteto.walktracker.listeners.LocationReceivedListener;

public class TrackServiceManager implements LocationReceivedListener
{
    private static final String TAG = "TrackServiceManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TrackServiceManager instance = null;

    private TrackService trackService;
    private ServiceConnection trackServiceConnection;
    private boolean isBound = false;
    /**
     * Copy-on-write, so a dispatch in progress is not disturbed by listeners being added or
     * removed.
     */
    private final List<TrackServiceManagerListener> listeners = new CopyOnWriteArrayList<>();

    private TrackServiceManager() {
        // Disallow instantiation
    }

    public static TrackServiceManager getInstance() {
        if (instance == null)
            instance = new TrackServiceManager();

        return instance;
    }

    public void addListener(TrackServiceManagerListener trackServiceManagerListener) {
        synchronized (listeners) {
            // The contains check ensures that a listener added twice is notified only once.
            if (!listeners.contains(trackServiceManagerListener))
                listeners.add(trackServiceManagerListener);
        }
    }

    public void removeListener(TrackServiceManagerListener trackServiceManagerListener) {
        synchronized (listeners) {
            listeners.remove(trackServiceManagerListener);
        }
    }

    public void startTrackService(final Context context) {
        // Explicitly start the service, so it keeps running when the last bound client is gone
        Intent serviceIntent = new Intent(context, TrackService.class);
        // A service started this way must call startForeground soon after it starts, or the system
        // stops it.
        ComponentName componentName = context.startForegroundService(serviceIntent);
        Log.d(TAG,"startTrackService - " + componentName);

        // Create a serviceConnection to connect with the TrackService
        trackServiceConnection = new TrackServiceConnection(this);

        // Bind to the now started service
        Intent bindIntent = new Intent(context, TrackService.class);
        // Binding completes asynchronously; until onServiceConnected runs, trackService stays
        // null.
        isBound = context.bindService(bindIntent, trackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isStarted() {
        // Reports whether the binding has connected, not merely whether startTrackService was
        // called.
        return (trackService != null);
    }

    /**
     * Only unbinds and detaches. The service was explicitly started, so destroy does not stop it.
     */
    public void destroy(Context context) {
        Log.d(TAG,"destroy");

        // No more listeners waiting to receive notifications
        synchronized (listeners) {
            listeners.clear();
        }

        if (trackServiceConnection != null) {
            if (context != null && isBound) {
                try {
                    context.unbindService(trackServiceConnection);
                    isBound = false;
                } catch (IllegalArgumentException e){
                    // Probably service is not registered anymore @ Android
                    Log.e(TAG,"destroy - unbind trackService", e);
                }
            }

            // The system does not call onServiceDisconnected on a normal unbind, so it is called
            // directly here to unregister the listener and reset the shared state.
            trackServiceConnection.onServiceDisconnected(null);
            trackServiceConnection = null;
        }

        // Covers the case where there is no connection left to clean up, but a service reference
        // is still set.
        if (trackService != null) {
            trackService.removeListener(this);
            trackService = null;
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        synchronized (listeners) {
            listeners.forEach((listener) -> listener.onLocationReceived(location));
        }
    }

    public interface TrackServiceManagerListener {
        void onLocationReceived(Location location);
    }

    /**
     * Inner class that writes the enclosing manager's trackService and isBound fields.
     */
    private class TrackServiceConnection implements ServiceConnection {
        /**
         * Registered on the service on connect and removed on disconnect; in this class it is
         * always the manager itself.
         */
        private LocationReceivedListener locationReceivedListener;

        TrackServiceConnection(final LocationReceivedListener locationReceivedListener) {
            this.locationReceivedListener = locationReceivedListener;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A binder of any other type is ignored, so isStarted stays false.
            if (iBinder instanceof TrackService.ServiceBinder) {
                // We've bound to TrackService, cast the IBinder and get TrackService instance
                TrackService.ServiceBinder binder = (TrackService.ServiceBinder) iBinder;
                trackService = binder.getService();
                // Bound to the service, register the listener to receive tracking info
                if (trackService != null) {
                    trackService.addListener(locationReceivedListener);
                    // Already set by bindService, so destroy also unbinds a bind that has not
                    // connected yet.
                    isBound = true;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (trackService != null) {
                trackService.removeListener(locationReceivedListener);
                trackService = null;
            }
            locationReceivedListener = null;
            // Reset so that a later destroy does not try to unbind a connection that is already
            // gone.
            isBound = false;
        }
    }
}
