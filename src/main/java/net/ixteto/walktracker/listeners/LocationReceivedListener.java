/*
 * Callback that is handed one Location each time it is invoked.
 */
package net.ixteto.walktracker.listeners;

import android.location.Location;

public interface LocationReceivedListener {
	public void onLocationReceived(Location location);
}
